package com.melviria.launcherstyleoppof5theme.common.glext.drawable.filter;

/**
 * Enlarges the image about its centre by the value (below 1 it shrinks).
 */
public class ZoomEffect extends ValueEffect {

	public ZoomEffect() {
		this(1f);
	}

	public ZoomEffect(float value) {
		super("void main()\n"
				+ "{\n"
				+ "    gl_FragColor = texture2D(inputImageTexture, vec2(0.5) + (textureCoordinate - vec2(0.5)) / value);\n"
				+ "}\n", value);
	}
}

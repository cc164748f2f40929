package com.melviria.launcherstyleoppof5theme.common.glext.drawable.filter;

/**
 * Stretches the image across, about its centre, by the value.
 */
public class ScaleEffect extends ValueEffect {

	public ScaleEffect() {
		this(1f);
	}

	public ScaleEffect(float value) {
		super("void main()\n"
				+ "{\n"
				+ "    vec2 p = textureCoordinate;\n"
				+ "    p.x = 0.5 + (p.x - 0.5) / value;\n"
				+ "    gl_FragColor = texture2D(inputImageTexture, p);\n"
				+ "}\n", value);
	}
}

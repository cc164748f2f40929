package com.melviria.launcherstyleoppof5theme.common.glext.drawable.filter;

/**
 * Stretches the image up and down, about its centre, by the value.
 */
public class ShrinkEffect extends ValueEffect {

	public ShrinkEffect() {
		this(1f);
	}

	public ShrinkEffect(float value) {
		super("void main()\n"
				+ "{\n"
				+ "    vec2 p = textureCoordinate;\n"
				+ "    p.y = 0.5 + (p.y - 0.5) / value;\n"
				+ "    gl_FragColor = texture2D(inputImageTexture, p);\n"
				+ "}\n", value);
	}
}

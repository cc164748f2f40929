package com.melviria.launcherstyleoppof5theme.common.glext.drawable.filter;

/**
 * Draws the image as it is; the value is not used.
 */
public class ResetEffect extends ValueEffect {

	public ResetEffect() {
		this(0f);
	}

	public ResetEffect(float value) {
		super("void main()\n"
				+ "{\n"
				+ "    gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n"
				+ "}\n", value);
	}
}

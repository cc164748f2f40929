package com.melviria.launcherstyleoppof5theme.common.glext.drawable.filter;

/**
 * Fades the image out: value 0 leaves it, 1 makes it transparent.
 */
public class FadeEffect extends ValueEffect {

	public FadeEffect() {
		this(0.5f);
	}

	public FadeEffect(float value) {
		super("void main()\n"
				+ "{\n"
				+ "    gl_FragColor = texture2D(inputImageTexture, textureCoordinate) * (1.0 - value);\n"
				+ "}\n", value);
	}
}

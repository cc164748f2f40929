package com.melviria.launcherstyleoppof5theme.common.glext.drawable.filter;

/**
 * Draws the image as it is; the value is the delay, in frames, that the effect stands for.
 */
public class DelayEffect extends ValueEffect {

	public DelayEffect() {
		this(0f);
	}

	public DelayEffect(float value) {
		super("void main()\n"
				+ "{\n"
				+ "    gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n"
				+ "}\n", value);
	}

	public void setValue(int frames) {
		setValue((float) frames);
	}
}

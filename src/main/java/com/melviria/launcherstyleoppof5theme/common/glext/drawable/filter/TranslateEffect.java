package com.melviria.launcherstyleoppof5theme.common.glext.drawable.filter;

/**
 * Moves the image across by the value, in pixels.
 */
public class TranslateEffect extends ValueEffect {

	public TranslateEffect() {
		this(0f);
	}

	public TranslateEffect(float value) {
		super("void main()\n"
				+ "{\n"
				+ "    gl_FragColor = texture2D(inputImageTexture, textureCoordinate - vec2(value * texel.x, 0.0));\n"
				+ "}\n", value);
	}
}

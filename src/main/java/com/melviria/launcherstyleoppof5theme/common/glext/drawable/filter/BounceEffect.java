package com.melviria.launcherstyleoppof5theme.common.glext.drawable.filter;

/**
 * Moves the image up by the value, in pixels.
 */
public class BounceEffect extends ValueEffect {

	public BounceEffect() {
		this(0f);
	}

	public BounceEffect(float value) {
		super("void main()\n"
				+ "{\n"
				+ "    gl_FragColor = texture2D(inputImageTexture, textureCoordinate + vec2(0.0, value * texel.y));\n"
				+ "}\n", value);
	}
}

package com.melviria.launcherstyleoppof5theme.common.glext.drawable.filter;

/**
 * Mirrors the image left to right: value 0 leaves it, 1 mirrors it fully.
 */
public class FlipEffect extends ValueEffect {

	public FlipEffect() {
		this(0f);
	}

	public FlipEffect(float value) {
		super("void main()\n"
				+ "{\n"
				+ "    vec2 p = textureCoordinate;\n"
				+ "    p.x = mix(p.x, 1.0 - p.x, value);\n"
				+ "    gl_FragColor = texture2D(inputImageTexture, p);\n"
				+ "}\n", value);
	}
}

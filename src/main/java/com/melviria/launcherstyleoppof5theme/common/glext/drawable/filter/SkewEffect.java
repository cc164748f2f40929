package com.melviria.launcherstyleoppof5theme.common.glext.drawable.filter;

/**
 * Slants the image: each row moves across by value times its distance from the middle row.
 */
public class SkewEffect extends ValueEffect {

	public SkewEffect() {
		this(0f);
	}

	public SkewEffect(float value) {
		super("void main()\n"
				+ "{\n"
				+ "    vec2 p = textureCoordinate;\n"
				+ "    p.x += (p.y - 0.5) * value;\n"
				+ "    gl_FragColor = texture2D(inputImageTexture, p);\n"
				+ "}\n", value);
	}
}

package com.melviria.launcherstyleoppof5theme.common.glext.drawable.filter;

/**
 * Waves the rows across, as far as the value times one percent of the width.
 */
public class WaveEffect extends ValueEffect {

	public WaveEffect() {
		this(0f);
	}

	public WaveEffect(float value) {
		super("void main()\n"
				+ "{\n"
				+ "    vec2 p = textureCoordinate;\n"
				+ "    p.x += sin(p.y * 20.0) * 0.01 * value;\n"
				+ "    gl_FragColor = texture2D(inputImageTexture, p);\n"
				+ "}\n", value);
	}
}

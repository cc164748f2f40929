package com.melviria.launcherstyleoppof5theme.common.glext.drawable.filter;

/**
 * Multiplies the image's opacity by the value.
 */
public class AlphaEffect extends ValueEffect {

	public AlphaEffect() {
		this(1f);
	}

	public AlphaEffect(float value) {
		super("void main()\n"
				+ "{\n"
				+ "    vec4 c = texture2D(inputImageTexture, textureCoordinate);\n"
				+ "    gl_FragColor = vec4(c.rgb, c.a * value);\n"
				+ "}\n", value);
	}
}

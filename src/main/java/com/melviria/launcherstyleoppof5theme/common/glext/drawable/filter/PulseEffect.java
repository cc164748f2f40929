package com.melviria.launcherstyleoppof5theme.common.glext.drawable.filter;

/**
 * Brightens the image: value 0.05 makes it 5% brighter.
 */
public class PulseEffect extends ValueEffect {

	public PulseEffect() {
		this(0f);
	}

	public PulseEffect(float value) {
		super("void main()\n"
				+ "{\n"
				+ "    vec4 c = texture2D(inputImageTexture, textureCoordinate);\n"
				+ "    gl_FragColor = vec4(min(c.rgb * (1.0 + value), vec3(1.0)), c.a);\n"
				+ "}\n", value);
	}
}

package com.melviria.launcherstyleoppof5theme.common.glext.drawable.filter;

/**
 * Turns the image about its centre by the value, in degrees.
 */
public class RotateEffect extends ValueEffect {

	public RotateEffect() {
		this(0f);
	}

	public RotateEffect(float value) {
		super("void main()\n"
				+ "{\n"
				+ "    float a = radians(value);\n"
				+ "    vec2 p = textureCoordinate - vec2(0.5);\n"
				+ "    p = vec2(p.x * cos(a) + p.y * sin(a), -p.x * sin(a) + p.y * cos(a));\n"
				+ "    gl_FragColor = texture2D(inputImageTexture, p + vec2(0.5));\n"
				+ "}\n", value);
	}
}

/*
 * Scales the red, green and blue of each texel by three separate factors and writes alpha as 1.0,
 * so the output is opaque. The group constructs an RgbFilter. The filter keeps the three factors,
 * finds their uniform locations once the program links, and uploads them on each applyUniforms.
 * There is no setter, so the factors are fixed when the filter is constructed.
 */
package com.melviria.launcherstyleoppof5theme.common.glext.drawable;

import android.opengl.GLES20;

/**
 * Scales the red, green and blue channels of the texture.
 */
public class RgbFilterGroup extends EffectShader {

	public RgbFilterGroup() {
		filter = new RgbFilter();
	}

	public RgbFilterGroup(float red, float green, float blue) {
		filter = new RgbFilter(red, green, blue);
	}

	/**
	 * Being an inner, non-static class, each RgbFilter holds a reference to its enclosing group
	 * and can only be created through a group instance.
	 */
	public class RgbFilter extends EffectFilter {

		private float red;
		private float green;
		private float blue;

		private int redLocation;
		private int greenLocation;
		private int blueLocation;

		/**
		 * Factors of 1 leave the colour unchanged, apart from forcing alpha to 1.
		 */
		public RgbFilter() {
			this(1f, 1f, 1f);
		}

		/**
		 * Example: factors (1, 0.5, 0) turn a texel (0.8, 0.6, 0.4, 0.3) into (0.8, 0.3, 0, 1.0).
		 */
		public RgbFilter(float red, float green, float blue) {
			super("attribute vec4 aPosition;\n"
							+ "attribute vec2 aTexCoord;\n"
							+ "uniform mat4 uMVPMatrix;\n"
							+ " \n"
							+ "varying vec2 textureCoordinate;\n"
							+ " \n"
							+ "void main()\n"
							+ "{\n"
							+ "    gl_Position = uMVPMatrix * aPosition;\n"
							+ "    textureCoordinate = aTexCoord;\n"
							+ "}",
					"  varying highp vec2 textureCoordinate;\n"
							+ "  \n"
							+ "  uniform sampler2D inputImageTexture;\n"
							+ "  uniform highp float red;\n"
							+ "  uniform highp float green;\n"
							+ "  uniform highp float blue;\n"
							+ "  \n"
							+ "  void main()\n"
							+ "  {\n"
							+ "      highp vec4 textureColor = texture2D(inputImageTexture, textureCoordinate);\n"
							+ "      \n"
							+ "      gl_FragColor = vec4(textureColor.r * red, textureColor.g * green, textureColor.b * blue, 1.0);\n"
							+ "  }\n" + "");
			this.red = red;
			this.green = green;
			this.blue = blue;
		}

		@Override
		public void applyUniforms() {
			super.applyUniforms();

			GLES20.glUniform1f(redLocation, red);
			GLES20.glUniform1f(greenLocation, green);
			GLES20.glUniform1f(blueLocation, blue);
		}

		@Override
		protected boolean onProgramCreated() {
			if (!super.onProgramCreated())
				return false;

			// These names must match the uniform declarations in the fragment shader above.
			redLocation = getUniformLocation("red");
			greenLocation = getUniformLocation("green");
			blueLocation = getUniformLocation("blue");
			return true;
		}

	}

}

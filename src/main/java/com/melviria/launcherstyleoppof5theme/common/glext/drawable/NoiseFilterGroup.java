/*
 * Draws the input texture with each pixel sampled from a slightly shifted position, which gives
 * the image a grainy look. NoiseFilterGroup only creates a NoiseFilter and stores it in the
 * inherited filter field. The filter hands its shader sources to EffectFilter and adds no uniforms
 * of its own.
 */
package com.melviria.launcherstyleoppof5theme.common.glext.drawable;

/**
 * Samples the texture at a small pseudo-random offset per pixel.
 */
public class NoiseFilterGroup extends EffectShader {

	public NoiseFilterGroup() {
		filter = new NoiseFilter();
	}

	public NoiseFilterGroup(int level) {
		filter = new NoiseFilter(level);
	}

	public static class NoiseFilter extends EffectFilter {

		private int level;

		/**
		 * The fragment shader turns each texture coordinate into a value in [0, 1) with rand and
		 * divides it by 100, so the shift stays below 0.01. It moves x and y forward by that
		 * amount, backward when forward would reach 1.0, and leaves them unchanged when neither
		 * fits. For example, x = 0.995 with offset 0.008 gives 1.003, which is not below 1.0, so x
		 * becomes 0.987.
		 */
		public NoiseFilter(int level) {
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
					"uniform sampler2D inputImageTexture;\n"
							+ "varying highp vec2 textureCoordinate;\n"
							+ "\n"
							+ "highp float rand(highp vec2 co){\n"
							+ "\treturn fract(sin(dot(co, vec2(12.9898, 78.233))) * 43758.5453);\n"
							+ "}\n"
							+ "\n"
							+ "void main() {\n"
							+ "\thighp float offset = rand(textureCoordinate) / 100.0;\n"
							+ "\thighp float x = textureCoordinate.x;\n"
							+ "\thighp float y = textureCoordinate.y;\n"
							+ "\n"
							+ "\tif (textureCoordinate.x + offset < 1.0) {\n"
							+ "\t\tx = textureCoordinate.x + offset;\n"
							+ "\t} else {\n"
							+ "\t\tif (textureCoordinate.x - offset >= 0.0) {\n"
							+ "\t\t\tx = textureCoordinate.x - offset;\n"
							+ "\t\t}\n" + "\t}\n" + "\n"
							+ "\tif (textureCoordinate.y + offset < 1.0) {\n"
							+ "\t\ty = textureCoordinate.y + offset;\n"
							+ "\t} else {\n"
							+ "\t\tif (textureCoordinate.y - offset >= 0.0) {\n"
							+ "\t\t\ty = textureCoordinate.y - offset;\n"
							+ "\t\t}\n" + "\t}\n" + "\n"
							+ "\tgl_FragColor = texture2D(inputImageTexture, vec2(x, y));\n"
							+ "}");
			this.level = level;
		}

		public NoiseFilter() {
			this(3);
		}

		/**
		 * The shader reads only the texture and the varying coordinate, and this empty override
		 * does not call the superclass applyUniforms.
		 */
		@Override
		public void applyUniforms() {
		}

		/**
		 * There are no extra uniform locations to look up, so this only passes on the superclass
		 * result.
		 */
		@Override
		protected boolean onProgramCreated() {
			if (!super.onProgramCreated())
				return false;

			return true;
		}

	}

}

/*
 * Multiplies the alpha of each texel by an adjustable opacity and leaves RGB as it is. The group
 * creates an OpacityFilter and forwards setOpacity to it. The filter caches the opacity uniform
 * location once its program is created and uploads the stored value on every applyUniforms, so a
 * new opacity shows at the next draw.
 */
package com.melviria.launcherstyleoppof5theme.common.glext.drawable;

import android.opengl.GLES20;

/**
 * 透明度调节滤镜,设置纹理的透明(Alpha)值
 */
public class OpacityFilterGroup extends EffectShader {

	public OpacityFilterGroup() {
		filter = new OpacityFilter();
	}

	/**
	 * Relies on filter still holding the OpacityFilter set by the constructor.
	 */
	public void setOpacity(float opacity) {
		((OpacityFilter) filter).setOpacity(opacity);
	}

	public static class OpacityFilter extends EffectFilter {

		private float opacity;
		private int opacityLocation;

		/**
		 * An opacity of 1 keeps the texture's own alpha; for example, a texel alpha of 0.8 with
		 * opacity 0.5 draws at 0.4.
		 */
		public OpacityFilter() {
			this(1f);
		}

		public OpacityFilter(float opacity) {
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
							+ "  uniform lowp float opacity;\n"
							+ "  \n"
							+ "  void main()\n"
							+ "  {\n"
							+ "      lowp vec4 textureColor = texture2D(inputImageTexture, textureCoordinate);\n"
							+ "      \n"
							+ "      gl_FragColor = vec4(textureColor.rgb, textureColor.a * opacity);\n"
							+ "  }\n" + "");
			this.opacity = opacity;
		}

		public void setOpacity(float opacity) {
			this.opacity = opacity;
		}

		@Override
		public void applyUniforms() {
			super.applyUniforms();

			GLES20.glUniform1f(opacityLocation, opacity);
		}

		@Override
		protected boolean onProgramCreated() {
			if (!super.onProgramCreated())
				return false;

			// This lookup runs only after the superclass succeeds, because it needs the linked
			// program.
			opacityLocation = getUniformLocation("opacity");
			return true;
		}

	}

}

/*
 * Raises each color channel of a texture to a power and keeps alpha as it is; the default 1.2 maps
 * 0.5 to about 0.435. GammaEffect installs a GammaShader as its shader and forwards setGamma to
 * it. The shader looks up the gamma uniform once its program exists and uploads the stored value
 * whenever applyUniforms is called.
 */
package com.melviria.launcherstyleoppof5theme.common.glext.drawable;

import android.opengl.GLES20;

public class GammaEffect extends EffectShader {

	public GammaEffect() {
		shader = new GammaShader();
	}
	
	public void setGamma(float gamma) {
		((GammaShader)shader).setGamma(gamma);
	}
	
	public static class GammaShader extends TexelSizeShader {

		private int gammaLocation;
        private float gamma;
        
		public GammaShader() {
			this(1.2f);
		}
		
		public GammaShader(float g) {
			super("attribute vec4 aPosition;\n" +
					"attribute vec2 aTexCoord;\n" +
					"uniform mat4 uMVPMatrix;\n" +
					" \n" +
					"varying vec2 textureCoordinate;\n" +
					" \n" +
					"void main()\n" +
					"{\n" +
					"    gl_Position = uMVPMatrix * aPosition;\n" +
					"    textureCoordinate = aTexCoord;\n" +
					"}",
					"varying highp vec2 textureCoordinate;\n" +
					 " \n" +
					 " uniform sampler2D inputImageTexture;\n" +
					 " uniform lowp float gamma;\n" +
					 " \n" +
					 " void main()\n" +
					 " {\n" +
					 "     lowp vec4 textureColor = texture2D(inputImageTexture, textureCoordinate);\n" +
					 "     \n" +
					 "     gl_FragColor = vec4(pow(textureColor.rgb, vec3(gamma)), textureColor.w);\n" +
					 " }");
			gamma = g;
		}
		
		public void setGamma(float g) {
			// Only stores the value; it reaches the GPU at the next applyUniforms.
			gamma = g;
		}
		
		@Override
		public void applyUniforms() {
			GLES20.glUniform1f(gammaLocation, gamma);
		}
		
		@Override
		protected boolean onProgramCreated() {
			if(!super.onProgramCreated()) return false;
			 
			gammaLocation = getUniformLocation("gamma");
			return true;
		}

	}
	
}

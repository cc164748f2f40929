package com.melviria.launcherstyleoppof5theme.common.glext.drawable.filter;

import android.opengl.GLES20;

import com.melviria.launcherstyleoppof5theme.common.glext.drawable.EffectFilter;
import com.melviria.launcherstyleoppof5theme.common.glext.drawable.EffectShader;

/**
 * An effect with one setting. Its fragment shader gets the setting as the float uniform "value",
 * the size of one texel as "texel", and the image as "inputImageTexture" at "textureCoordinate".
 */
public class ValueEffect extends EffectShader {

	private static final String VERTEX_SHADER = "attribute vec4 aPosition;\n"
			+ "attribute vec2 aTexCoord;\n"
			+ "uniform mat4 uMVPMatrix;\n"
			+ "varying vec2 textureCoordinate;\n"
			+ "void main()\n"
			+ "{\n"
			+ "    gl_Position = uMVPMatrix * aPosition;\n"
			+ "    textureCoordinate = aTexCoord;\n"
			+ "}";

	/** The head of every fragment shader here. */
	protected static final String HEAD = "precision mediump float;\n"
			+ "varying highp vec2 textureCoordinate;\n"
			+ "uniform sampler2D inputImageTexture;\n"
			+ "uniform float value;\n"
			+ "uniform vec2 texel;\n";

	protected ValueEffect(String fragmentBody, float value) {
		filter = new ValueFilter(HEAD + fragmentBody, value);
	}

	public void setValue(float value) {
		((ValueFilter) filter).value = value;
	}

	private static class ValueFilter extends EffectFilter {
		private float value;
		private int valueLocation;
		private int texelLocation;

		ValueFilter(String fragmentShader, float value) {
			super(VERTEX_SHADER, fragmentShader);
			this.value = value;
		}

		@Override
		protected boolean onProgramCreated() {
			if (!super.onProgramCreated()) {
				return false;
			}
			valueLocation = getUniformLocation("value");
			texelLocation = getUniformLocation("texel");
			return true;
		}

		@Override
		public void applyUniforms() {
			GLES20.glUniform1f(valueLocation, value);
			GLES20.glUniform2f(texelLocation, 1f / getScaleWidth(), 1f / getScaleHeight());
		}
	}
}

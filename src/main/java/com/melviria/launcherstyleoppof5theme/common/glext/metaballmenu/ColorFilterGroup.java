/*
 * Pairs a caller-supplied fragment shader with a fixed vertex shader and feeds that shader a
 * colour and an alpha. The fragment shader must declare uniforms named color and alpha, whose
 * locations are read when the program is created. setColor and setAlpha only store values, and
 * applyUniforms uploads them on each draw.
 */
package com.melviria.launcherstyleoppof5theme.common.glext.metaballmenu;

import android.graphics.Color;
import android.opengl.GLES20;

import com.melviria.launcherstyleoppof5theme.common.glext.drawable.EffectFilter;
import com.melviria.launcherstyleoppof5theme.common.glext.drawable.EffectShader;

public class ColorFilterGroup extends EffectShader {

	public ColorFilterGroup(String fragmentShader) {
		filter = new ColorFilter(fragmentShader);
	}

	public void setColor(int color) {
		((ColorFilter) filter).setColor(color);
	}

	public static class ColorFilter extends EffectFilter {

		/**
		 * Stays all zero until setColor is called.
		 */
		private float[] colorValues = new float[4];
		private int colorLocation;
		private float alpha = 1f;
		private int alphaLocation;

		public ColorFilter(String fragmentShader) {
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
					fragmentShader);
		}

		@Override
		public void setAlpha(float alpha) {
			this.alpha = alpha;
		}

		/**
		 * Converts 0–255 channels to 0–1 floats and ignores the colour's own alpha; for example,
		 * 0xFF804000 gives (0.502, 0.251, 0, 1).
		 */
		public void setColor(int color) {
			colorValues[0] = Color.red(color) / 255f;
			colorValues[1] = Color.green(color) / 255f;
			colorValues[2] = Color.blue(color) / 255f;
			colorValues[3] = 1f;
		}

		/**
		 * Uploads only color and alpha and does not call the superclass applyUniforms.
		 */
		@Override
		public void applyUniforms() {
			GLES20.glUniform4fv(colorLocation, 1, colorValues, 0);
			GLES20.glUniform1f(alphaLocation, alpha);
		}

		@Override
		protected boolean onProgramCreated() {
			if (!super.onProgramCreated())
				return false;
			colorLocation = getUniformLocation("color");
			alphaLocation = getUniformLocation("alpha");
			return true;
		}

	}

}

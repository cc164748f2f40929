/*
 * Texture shader that stores a view size and a scale size for subclasses that work in texel units,
 * with a default pair of shaders that samples the texture unchanged. Both sizes start at 1, so
 * dividing by them before setViewSize or setScaleSize is not a division by zero. applyUniforms
 * does nothing here and is overridden by shaders with their own uniforms, such as GammaShader.
 */
package com.melviria.launcherstyleoppof5theme.common.glext.drawable;

import com.go.gl.graphics.TextureShader;

public class TexelSizeShader extends TextureShader {

	private int viewWidth = 1;
	private int viewHeight = 1;
	private int scaleWidth = 1;
	private int scaleHeight = 1;
	
	public TexelSizeShader() {
		this("attribute vec4 aPosition;\n" +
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
				"uniform sampler2D inputImageTexture;\n" +
				" \n" +
				"void main()\n" +
				"{\n" +
				 "     gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n" +
				"}");
	}
	
	public TexelSizeShader(String vertext, String fragment) {
		super(vertext, fragment);
	}
	
	public void setViewSize(int w, int h) {
		// EffectChain passes the canvas viewport size.
		viewWidth = w;
		viewHeight = h;
	}
	
	public int getViewWidth() {
		return viewWidth;
	}
	
	public int getViewHeight() {
		return viewHeight;
	}
	
	public void setScaleSize(int w, int h) {
		// EffectChain passes the source drawable's size, or for filter groups the reduced buffer
		// size.
		scaleWidth = w;
		scaleHeight = h;
	}
	
	public int getScaleWidth() {
		return scaleWidth;
	}
	
	public int getScaleHeight() {
		return scaleHeight;
	}
	
	public void applyUniforms() {
	}

}

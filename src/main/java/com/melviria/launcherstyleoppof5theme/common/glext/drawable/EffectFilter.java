package com.melviria.launcherstyleoppof5theme.common.glext.drawable;

/**
 * One GLSL pass of an effect. Subclasses look up their uniforms in onProgramCreated and set them
 * in applyUniforms.
 */
public class EffectFilter extends TexelSizeShader {

	public EffectFilter(String vertexShader, String fragmentShader) {
		super(vertexShader, fragmentShader);
	}

	/** The opacity of the filtered image; a filter without an alpha uniform ignores it. */
	public void setAlpha(float alpha) {
	}
}

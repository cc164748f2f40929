// Stand-in for the outside GL UI framework (com.go.gl), written from the project's callers: a GLSL
// program drawing a texture. Programs don't run on an android Canvas; the sources are not kept.
package com.go.gl.graphics;

public class TextureShader extends GLShaderWrapper {

	public TextureShader(String vertexSource, String fragmentSource) {
	}

	/** Called once the program is built, to look up its uniforms. */
	protected boolean onProgramCreated() {
		return true;
	}

	/** The location of a uniform of the program; -1, which GL ignores, as none is built here. */
	protected int getUniformLocation(String name) {
		return -1;
	}
}

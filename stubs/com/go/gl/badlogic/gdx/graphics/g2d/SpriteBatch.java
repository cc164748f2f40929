// Stand-in for the outside GL UI framework (com.go.gl), written from the project's callers: what
// particles are drawn with, between begin and end, on the GLCanvas given to begin.
package com.go.gl.badlogic.gdx.graphics.g2d;

import com.go.gl.graphics.GLCanvas;

public class SpriteBatch {
	GLCanvas mCanvas;

	public SpriteBatch(int size) {
	}

	public void begin(GLCanvas canvas) {
		mCanvas = canvas;
	}

	/** Takes the canvas transform; drawing goes through the canvas, which already has it. */
	public void setMVPMatrix(GLCanvas canvas) {
	}

	public void end() {
		mCanvas = null;
	}

	public void dispose() {
		mCanvas = null;
	}
}

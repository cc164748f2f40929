// Stand-in for the outside GL UI framework (com.go.gl), written from the project's callers: what an
// animation does to a view at one moment, a 2D matrix and an alpha.
package com.go.gl.animation;

import android.graphics.Matrix;

public class Transformation3D {
	private final Matrix mMatrix = new Matrix();
	private float mAlpha = 1f;

	public Matrix getMatrix() {
		return mMatrix;
	}

	public float getAlpha() {
		return mAlpha;
	}

	public void setAlpha(float alpha) {
		mAlpha = alpha;
	}

	public void clear() {
		mMatrix.reset();
		mAlpha = 1f;
	}

	/** Applies another transformation after this one. */
	public void compose(Transformation3D t) {
		mAlpha *= t.mAlpha;
		mMatrix.preConcat(t.mMatrix);
	}
}

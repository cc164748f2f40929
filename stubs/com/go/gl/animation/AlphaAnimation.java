// Stand-in for the outside GL UI framework (com.go.gl), written from the project's callers: fades
// a view between two alphas (0-1).
package com.go.gl.animation;

public class AlphaAnimation extends Animation {
	private final float mFromAlpha;
	private final float mToAlpha;

	public AlphaAnimation(float fromAlpha, float toAlpha) {
		mFromAlpha = fromAlpha;
		mToAlpha = toAlpha;
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation3D t) {
		t.setAlpha(mFromAlpha + (mToAlpha - mFromAlpha) * interpolatedTime);
	}
}

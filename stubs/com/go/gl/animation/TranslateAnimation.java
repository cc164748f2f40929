// Stand-in for the outside GL UI framework (com.go.gl), written from the project's callers: moves a
// view by offsets in pixels.
package com.go.gl.animation;

public class TranslateAnimation extends Animation {
	private final float mFromX;
	private final float mToX;
	private final float mFromY;
	private final float mToY;

	public TranslateAnimation(float fromXDelta, float toXDelta, float fromYDelta, float toYDelta) {
		mFromX = fromXDelta;
		mToX = toXDelta;
		mFromY = fromYDelta;
		mToY = toYDelta;
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation3D t) {
		t.getMatrix().setTranslate(mFromX + (mToX - mFromX) * interpolatedTime,
				mFromY + (mToY - mFromY) * interpolatedTime);
	}
}

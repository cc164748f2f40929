// Stand-in for the outside GL UI framework (com.go.gl), written from the project's callers: moves a
// view by offsets in pixels or relative to its own or its parent's size.
package com.go.gl.animation;

public class TranslateAnimation extends Animation {
	private final int[] mTypes;
	private final float[] mValues;
	private float mFromX;
	private float mToX;
	private float mFromY;
	private float mToY;

	public TranslateAnimation(float fromXDelta, float toXDelta, float fromYDelta, float toYDelta) {
		this(ABSOLUTE, fromXDelta, ABSOLUTE, toXDelta, ABSOLUTE, fromYDelta, ABSOLUTE, toYDelta);
	}

	public TranslateAnimation(int fromXType, float fromXValue, int toXType, float toXValue, int fromYType,
			float fromYValue, int toYType, float toYValue) {
		mTypes = new int[] { fromXType, toXType, fromYType, toYType };
		mValues = new float[] { fromXValue, toXValue, fromYValue, toYValue };
		initialize(0, 0, 0, 0);
	}

	@Override
	public void initialize(int width, int height, int parentWidth, int parentHeight) {
		mFromX = resolveSize(mTypes[0], mValues[0], width, parentWidth);
		mToX = resolveSize(mTypes[1], mValues[1], width, parentWidth);
		mFromY = resolveSize(mTypes[2], mValues[2], height, parentHeight);
		mToY = resolveSize(mTypes[3], mValues[3], height, parentHeight);
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation3D t) {
		t.getMatrix().setTranslate(mFromX + (mToX - mFromX) * interpolatedTime,
				mFromY + (mToY - mFromY) * interpolatedTime);
	}
}

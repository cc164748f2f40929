// Stand-in for the outside GL UI framework (com.go.gl), written from the project's callers: scales
// a view about a pivot given in pixels or relative to its own size.
package com.go.gl.animation;

public class ScaleAnimation extends Animation {
	private final float mFromX;
	private final float mToX;
	private final float mFromY;
	private final float mToY;
	private final int mPivotXType;
	private final float mPivotXValue;
	private final int mPivotYType;
	private final float mPivotYValue;
	private float mPivotX;
	private float mPivotY;

	public ScaleAnimation(float fromX, float toX, float fromY, float toY, float pivotX, float pivotY) {
		this(fromX, toX, fromY, toY, ABSOLUTE, pivotX, ABSOLUTE, pivotY);
	}

	public ScaleAnimation(float fromX, float toX, float fromY, float toY, int pivotXType, float pivotXValue,
			int pivotYType, float pivotYValue) {
		mFromX = fromX;
		mToX = toX;
		mFromY = fromY;
		mToY = toY;
		mPivotXType = pivotXType;
		mPivotXValue = pivotXValue;
		mPivotYType = pivotYType;
		mPivotYValue = pivotYValue;
		initialize(0, 0, 0, 0);
	}

	@Override
	public void initialize(int width, int height, int parentWidth, int parentHeight) {
		mPivotX = resolveSize(mPivotXType, mPivotXValue, width);
		mPivotY = resolveSize(mPivotYType, mPivotYValue, height);
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation3D t) {
		t.getMatrix().setScale(mFromX + (mToX - mFromX) * interpolatedTime,
				mFromY + (mToY - mFromY) * interpolatedTime, mPivotX, mPivotY);
	}
}

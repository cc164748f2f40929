// Stand-in for the outside GL UI framework (com.go.gl), written from the project's callers: an
// animator moving a float between two values.
package com.go.gl.animator;

public class FloatValueAnimator extends ValueAnimator {
	private float mFrom;
	private float mTo = 1f;
	private float mValue;

	public static FloatValueAnimator ofFloat(float from, float to) {
		FloatValueAnimator animator = new FloatValueAnimator();
		animator.setValues(from, to);
		return animator;
	}

	public void setValues(float from, float to) {
		mFrom = from;
		mTo = to;
		mValue = from;
	}

	public float getAnimatedValue() {
		return mValue;
	}

	@Override
	void onFraction(float fraction) {
		mValue = mFrom + (mTo - mFrom) * fraction;
	}
}

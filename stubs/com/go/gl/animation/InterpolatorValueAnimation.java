// Stand-in for the outside GL UI framework (com.go.gl), written from the project's callers: a value
// moved from one number to another over a duration, read each frame after animate().
package com.go.gl.animation;

import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

public class InterpolatorValueAnimation {
	private float mValue;
	private float mFrom;
	private float mTo;
	private long mStartTime;
	private long mDuration;
	private boolean mFinished = true;
	private boolean mFillAfter = true;
	private Interpolator mInterpolator = new LinearInterpolator();

	public InterpolatorValueAnimation(float value) {
		mValue = value;
	}

	public void setInterpolation(Interpolator interpolator) {
		mInterpolator = interpolator;
	}

	/** Whether the value stays at the end (else it goes back to the start) when finished. */
	public void setFillAfter(boolean fillAfter) {
		mFillAfter = fillAfter;
	}

	public void start(float from, float to, long duration) {
		mFrom = from;
		mTo = to;
		mValue = from;
		mDuration = duration;
		mStartTime = AnimationUtils.currentAnimationTimeMillis();
		mFinished = false;
	}

	/** Brings the value to the current time; false once finished (the frame that finishes gives true). */
	public boolean animate() {
		if (mFinished) {
			return false;
		}
		float t = mDuration <= 0 ? 1f
				: (float) (AnimationUtils.currentAnimationTimeMillis() - mStartTime) / mDuration;
		if (t >= 1f) {
			mFinished = true;
			mValue = mFillAfter ? mTo : mFrom;
		} else {
			mValue = mFrom + (mTo - mFrom) * mInterpolator.getInterpolation(Math.max(0f, t));
		}
		return true;
	}

	public float getValue() {
		return mValue;
	}

	public boolean isFinished() {
		return mFinished;
	}
}

// Stand-in for the outside GL UI framework (com.go.gl), written from the project's callers: a view
// animation as android.view.animation.Animation runs it, timed by
// AnimationUtils.currentAnimationTimeMillis. Besides advancing when its view is drawn, an
// animation started on a view ends on the main looper at its end time, so listeners and views
// reach the end state even when nothing is drawn.
package com.go.gl.animation;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;

import com.go.gl.view.GLView;

public abstract class Animation {
	public static final int INFINITE = -1;
	public static final int RESTART = 1;
	public static final int REVERSE = 2;
	public static final int START_ON_FIRST_FRAME = -1;
	public static final int ABSOLUTE = 0;
	public static final int RELATIVE_TO_SELF = 1;

	private static final Handler MAIN = new Handler(Looper.getMainLooper());

	public interface AnimationListener {
		void onAnimationStart(Animation animation);

		void onAnimationEnd(Animation animation);

		void onAnimationRepeat(Animation animation);
	}

	long mStartTime = START_ON_FIRST_FRAME;
	long mStartOffset;
	long mDuration;
	int mRepeatCount;
	int mRepeatMode = RESTART;
	private int mRepeated;
	private boolean mFillAfter;
	Interpolator mInterpolator = new AccelerateDecelerateInterpolator();
	private AnimationListener mListener;
	private boolean mStarted;
	private boolean mEnded;
	private GLView mView;
	private final Runnable mEndCheck = new Runnable() {
		public void run() {
			if (mView != null && !mEnded) {
				GLView view = mView;
				if (!getTransformation(AnimationUtils.currentAnimationTimeMillis(), new Transformation3D())) {
					view.finishAnimation(Animation.this);
				} else {
					schedule();
				}
			}
		}
	};

	public void setDuration(long duration) {
		mDuration = Math.max(0, duration);
	}

	public long getDuration() {
		return mDuration;
	}

	public void setStartOffset(long startOffset) {
		mStartOffset = startOffset;
	}

	public void setStartTime(long startTime) {
		mStartTime = startTime;
		mStarted = false;
		mEnded = false;
		mRepeated = 0;
	}

	public boolean hasEnded() {
		return mEnded;
	}

	public void setFillAfter(boolean fillAfter) {
		mFillAfter = fillAfter;
	}

	public boolean getFillAfter() {
		return mFillAfter;
	}

	public void setInterpolator(Interpolator interpolator) {
		mInterpolator = interpolator;
	}

	public void setInterpolator(Context context, int resId) {
		setInterpolator(AnimationUtils.loadInterpolator(context, resId));
	}

	public void setRepeatCount(int repeatCount) {
		mRepeatCount = repeatCount < 0 ? INFINITE : repeatCount;
	}

	public void setRepeatMode(int repeatMode) {
		mRepeatMode = repeatMode;
	}

	public void setAnimationListener(AnimationListener listener) {
		mListener = listener;
	}

	/** Ends the animation now; its listener hears the end if it had started. */
	public void cancel() {
		if (mStarted && !mEnded && mListener != null) {
			mListener.onAnimationEnd(this);
		}
		mEnded = true;
		if (mView != null) {
			mView.finishAnimation(this);
		}
	}

	/** Gives the sizes that relative values refer to. */
	public void initialize(int width, int height, int parentWidth, int parentHeight) {
	}

	static float resolveSize(int type, float value, int size) {
		return type == RELATIVE_TO_SELF ? value * size : value;
	}

	/** Fills in the transformation at the given time; false once the animation is over. */
	public boolean getTransformation(long currentTime, Transformation3D outTransformation) {
		if (mStartTime == START_ON_FIRST_FRAME) {
			mStartTime = currentTime;
		}
		outTransformation.clear();
		if (mEnded) {
			applyTransformation(interpolated(mRepeatMode == REVERSE && mRepeated % 2 == 1 ? 0f : 1f), outTransformation);
			return false;
		}
		long start = mStartTime + mStartOffset;
		float normalized = mDuration == 0 ? (currentTime < start ? 0f : 1f)
				: (float) (currentTime - start) / mDuration;
		if (normalized >= 0 && !mStarted) {
			mStarted = true;
			if (mListener != null) {
				mListener.onAnimationStart(this);
			}
		}
		boolean expired = normalized >= 1f;
		while (expired && (mRepeatCount == INFINITE || mRepeated < mRepeatCount)) {
			mRepeated++;
			mStartTime += mDuration;
			normalized -= 1f;
			expired = normalized >= 1f;
			if (mListener != null) {
				mListener.onAnimationRepeat(this);
			}
			if (mDuration == 0) {
				break;
			}
		}
		normalized = Math.max(0f, Math.min(1f, normalized));
		if (mRepeatMode == REVERSE && mRepeated % 2 == 1) {
			normalized = 1f - normalized;
		}
		applyTransformation(interpolated(normalized), outTransformation);
		if (expired && !mEnded) {
			mEnded = true;
			if (mListener != null) {
				mListener.onAnimationEnd(this);
			}
		}
		return !expired;
	}

	private float interpolated(float normalized) {
		return mInterpolator.getInterpolation(normalized);
	}

	protected void applyTransformation(float interpolatedTime, Transformation3D t) {
	}

	/** Runs on the view: ends there by the animation clock if nothing draws it. */
	public void attach(GLView view) {
		mView = view;
		schedule();
	}

	public void detach(GLView view) {
		if (mView == view) {
			mView = null;
			MAIN.removeCallbacks(mEndCheck);
		}
	}

	private void schedule() {
		MAIN.removeCallbacks(mEndCheck);
		if (mRepeatCount != INFINITE) {
			long now = AnimationUtils.currentAnimationTimeMillis();
			long start = mStartTime == START_ON_FIRST_FRAME ? now : mStartTime;
			long end = start + mStartOffset + mDuration * (mRepeatCount - mRepeated + 1);
			MAIN.postDelayed(mEndCheck, Math.max(0, end - now) + 1);
		}
	}
}

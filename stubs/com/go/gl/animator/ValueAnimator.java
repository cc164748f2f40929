// Stand-in for the outside GL UI framework (com.go.gl), written from the project's callers: an
// animator stepping every frame (16 ms) on the main looper, timed by
// AnimationUtils.currentAnimationTimeMillis.
package com.go.gl.animator;

import android.os.Handler;
import android.os.Looper;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;

import java.util.ArrayList;

public class ValueAnimator extends Animator {
	private static final Handler MAIN = new Handler(Looper.getMainLooper());
	private static final long FRAME = 16;

	private final ArrayList<AnimatorUpdateListener> mUpdateListeners = new ArrayList<AnimatorUpdateListener>();
	private long mDuration = 300;
	private long mStartTime;
	private float mFraction;
	private boolean mRunning;
	private Interpolator mInterpolator = new AccelerateDecelerateInterpolator();
	private final Runnable mFrame = new Runnable() {
		public void run() {
			float t = mDuration <= 0 ? 1f
					: (float) (AnimationUtils.currentAnimationTimeMillis() - mStartTime) / mDuration;
			step(Math.min(1f, t));
			if (t < 1f && mRunning) {
				MAIN.postDelayed(this, FRAME);
			} else if (mRunning) {
				finish();
			}
		}
	};

	public interface AnimatorUpdateListener {
		void onAnimationUpdate(ValueAnimator animation);
	}

	public void addUpdateListener(AnimatorUpdateListener listener) {
		mUpdateListeners.add(listener);
	}

	public void setDuration(long duration) {
		mDuration = duration;
	}

	public long getDuration() {
		return mDuration;
	}

	public void setInterpolator(Interpolator interpolator) {
		mInterpolator = interpolator;
	}

	/** Progress through the run after the interpolator, from 0 to 1. */
	public float getAnimatedFraction() {
		return mFraction;
	}

	/** Called with each new animated fraction, before the update listeners. */
	void onFraction(float fraction) {
	}

	private void step(float t) {
		mFraction = mInterpolator.getInterpolation(t);
		onFraction(mFraction);
		for (AnimatorUpdateListener listener : new ArrayList<AnimatorUpdateListener>(mUpdateListeners)) {
			listener.onAnimationUpdate(this);
		}
	}

	private void finish() {
		mRunning = false;
		MAIN.removeCallbacks(mFrame);
		for (AnimatorListener listener : new ArrayList<AnimatorListener>(mListeners)) {
			listener.onAnimationEnd(this);
		}
	}

	@Override
	public void start() {
		MAIN.removeCallbacks(mFrame);
		mRunning = true;
		mStartTime = AnimationUtils.currentAnimationTimeMillis();
		for (AnimatorListener listener : new ArrayList<AnimatorListener>(mListeners)) {
			listener.onAnimationStart(this);
		}
		step(0f);
		MAIN.postDelayed(mFrame, FRAME);
	}

	/** Jumps to the end, telling the listeners. */
	@Override
	public void end() {
		if (mRunning) {
			step(1f);
			finish();
		}
	}

	/** Stops where it is, telling the listeners that it ended. */
	public void cancel() {
		if (mRunning) {
			finish();
		}
	}

	@Override
	public boolean isRunning() {
		return mRunning;
	}
}

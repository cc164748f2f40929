// Stand-in for the outside GL UI framework (com.go.gl), written from the project's callers:
// animations run together, their transformations combined.
package com.go.gl.animation;

import java.util.ArrayList;

public class AnimationSet extends Animation {
	private final boolean mShareInterpolator;
	private final ArrayList<Animation> mAnimations = new ArrayList<Animation>();
	private boolean mDurationSet;
	private long mCurrentTime;

	public AnimationSet(boolean shareInterpolator) {
		mShareInterpolator = shareInterpolator;
	}

	public void addAnimation(Animation animation) {
		mAnimations.add(animation);
		if (!mDurationSet) {
			mDuration = Math.max(mDuration, animation.mStartOffset + animation.mDuration);
		}
	}

	@Override
	public void setDuration(long duration) {
		super.setDuration(duration);
		mDurationSet = true;
	}

	@Override
	public void setStartTime(long startTime) {
		super.setStartTime(startTime);
		for (Animation animation : mAnimations) {
			animation.setStartTime(START_ON_FIRST_FRAME);
		}
	}

	@Override
	public void initialize(int width, int height, int parentWidth, int parentHeight) {
		for (Animation animation : mAnimations) {
			animation.initialize(width, height, parentWidth, parentHeight);
		}
	}

	@Override
	public boolean getTransformation(long currentTime, Transformation3D outTransformation) {
		mCurrentTime = currentTime;
		return super.getTransformation(currentTime, outTransformation);
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation3D t) {
		Transformation3D child = new Transformation3D();
		for (Animation animation : mAnimations) {
			animation.mStartTime = mStartTime + mStartOffset;
			if (mShareInterpolator) {
				animation.mInterpolator = mInterpolator;
			}
			if (mDurationSet) {
				animation.mDuration = mDuration;
			}
			animation.getTransformation(Math.min(mCurrentTime, mStartTime + mStartOffset + mDuration), child);
			t.compose(child);
		}
	}
}

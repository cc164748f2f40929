// Stand-in for the outside GL UI framework (com.go.gl), written from the project's callers: pages a
// view through equal screens. It keeps the scroll and the current screen, follows drags, snaps
// or flings to a screen when the finger lifts, animates on the main looper (timed by
// AnimationUtils.currentAnimationTimeMillis) and tells its listener; the effector, if any, draws
// the screens.
package com.go.gl.scroller;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

import com.go.gl.graphics.GLCanvas;

public class ScreenScroller {
	private static final Handler MAIN = new Handler(Looper.getMainLooper());
	private static final long FRAME = 16;

	private final ScreenScrollerListener mListener;
	private final FastVelocityTracker mVelocityTracker = new FastVelocityTracker();
	private final int mTouchSlop;
	private final int mFlingVelocity;
	private ScreenScrollerEffector mEffector;
	private Interpolator mInterpolator = new DecelerateInterpolator(1.5f);
	private Drawable mBackground;
	private boolean mBackgroundAlwaysDrawn;
	private boolean mCycle;
	private int mScreenWidth;
	private int mScreenHeight;
	private int mScreenCount;
	private int mCurrentScreen;
	private int mScroll;
	private int mDuration = 500;
	// the running scroll animation
	private boolean mFinished = true;
	private int mFromScroll;
	private int mToScroll;
	private long mStartTime;
	private int mAnimationDuration;
	// the drag
	private float mLastTouch;
	private float mDownTouch;
	private boolean mDragging;
	private final Runnable mFrame = new Runnable() {
		public void run() {
			if (computeScrollOffset()) {
				MAIN.postDelayed(this, FRAME);
			}
		}
	};

	public ScreenScroller(Context context, ScreenScrollerListener listener) {
		mListener = listener;
		ViewConfiguration configuration = ViewConfiguration.get(context);
		mTouchSlop = configuration.getScaledTouchSlop();
		mFlingVelocity = configuration.getScaledMinimumFlingVelocity() * 4;
	}

	/** Whether scrolling past the last screen comes back to the first (and the other way). */
	public static void setCycleMode(ScreenScrollerListener listener, boolean cycle) {
		listener.getScreenScroller().mCycle = cycle;
	}

	public boolean isCircular() {
		return mCycle;
	}

	public void setEffector(ScreenScrollerEffector effector) {
		if (effector == mEffector) {
			return;
		}
		ScreenScrollerEffector old = mEffector;
		mEffector = effector;
		if (old != null) {
			old.onDetach();
		}
		if (effector != null) {
			effector.onAttach(mListener);
		}
	}

	/** Screens drawn with depth by 3D effects; flat here. */
	public void setDepthEnabled(boolean enabled) {
	}

	public void setInterpolator(Interpolator interpolator) {
		mInterpolator = interpolator;
	}

	/** Duration of a scroll over one screen, in milliseconds. */
	public void setDuration(int duration) {
		mDuration = duration;
	}

	public void setBackground(Drawable background) {
		mBackground = background;
		mListener.invalidate();
	}

	public Drawable getBackground() {
		return mBackground;
	}

	/** Whether onDraw draws the background under the screens. */
	public void setBackgroundAlwaysDrawn(boolean drawn) {
		mBackgroundAlwaysDrawn = drawn;
	}

	// ---- size and screens

	public void setScreenSize(int width, int height) {
		mScreenWidth = width;
		mScreenHeight = height;
		if (mEffector != null) {
			mEffector.onSizeChanged(width, height, 0);
		}
		invalidateScroll();
	}

	public int getScreenWidth() {
		return mScreenWidth;
	}

	public int getScreenHeight() {
		return mScreenHeight;
	}

	/** The size of a screen along the scroll. */
	public int getScreenSize() {
		return mScreenWidth;
	}

	public void setScreenCount(int count) {
		mScreenCount = count;
		if (mCurrentScreen >= count) {
			setCurrentScreen(Math.max(0, count - 1));
		}
	}

	public int getScreenCount() {
		return mScreenCount;
	}

	public int getCurrentScreen() {
		return mCurrentScreen;
	}

	public int getScroll() {
		return mScroll;
	}

	/** Jumps to the screen without animation. */
	public void setCurrentScreen(int screen) {
		abortAnimation();
		changeScreen(clampScreen(screen));
		scrollTo(mCurrentScreen * mScreenWidth);
	}

	/** Moves the scroll back onto the current screen (after a size change). */
	public void invalidateScroll() {
		if (mFinished) {
			scrollTo(mCurrentScreen * mScreenWidth);
		}
	}

	private int clampScreen(int screen) {
		if (mScreenCount <= 0) {
			return 0;
		}
		if (mCycle) {
			return (screen % mScreenCount + mScreenCount) % mScreenCount;
		}
		return Math.max(0, Math.min(screen, mScreenCount - 1));
	}

	private void changeScreen(int screen) {
		int old = mCurrentScreen;
		mCurrentScreen = screen;
		if (old != screen) {
			mListener.onScreenChanged(screen, old);
		}
	}

	private void scrollTo(int scroll) {
		int old = mScroll;
		if (old != scroll) {
			mScroll = scroll;
			mListener.scrollBy(scroll - old, 0);
			mListener.onScrollChanged(scroll, old);
			mListener.invalidate();
		}
	}

	// ---- animation

	/** Scrolls to the screen over the given time (negative: the default duration). */
	public boolean gotoScreen(int screen, int duration, boolean noElastic) {
		if (mScreenCount <= 0) {
			return false;
		}
		int target = mCycle ? screen : clampScreen(screen);
		startScroll(target * mScreenWidth, duration < 0 ? mDuration : duration);
		return true;
	}

	private void startScroll(int toScroll, int duration) {
		MAIN.removeCallbacks(mFrame);
		boolean wasFinished = mFinished;
		mFromScroll = mScroll;
		mToScroll = toScroll;
		mStartTime = AnimationUtils.currentAnimationTimeMillis();
		mAnimationDuration = Math.max(0, duration);
		mFinished = false;
		if (wasFinished && !mDragging) {
			mListener.onScrollStart();
			if (mEffector != null) {
				mEffector.onScrollStart();
			}
		}
		if (mEffector != null) {
			mEffector.onFlipStart();
		}
		changeScreen(clampScreen(mScreenWidth == 0 ? 0 : Math.round((float) toScroll / mScreenWidth)));
		if (!computeScrollOffset()) {
			return;
		}
		MAIN.postDelayed(mFrame, FRAME);
	}

	/** Brings the scroll to the current time; true while still scrolling. */
	public boolean computeScrollOffset() {
		if (mFinished) {
			return false;
		}
		long elapsed = AnimationUtils.currentAnimationTimeMillis() - mStartTime;
		if (elapsed >= mAnimationDuration) {
			finishScroll();
			return false;
		}
		float t = mInterpolator.getInterpolation((float) elapsed / mAnimationDuration);
		scrollTo(Math.round(mFromScroll + (mToScroll - mFromScroll) * t));
		return true;
	}

	private void finishScroll() {
		MAIN.removeCallbacks(mFrame);
		int wrapped = mScreenCount > 0 && mScreenWidth > 0 ? clampScreen(Math.round((float) mToScroll / mScreenWidth)) : 0;
		scrollTo(wrapped * mScreenWidth);
		mFinished = true;
		if (mEffector != null) {
			mEffector.onScrollEnd();
		}
		mListener.onScrollFinish(mCurrentScreen);
	}

	public boolean isFinished() {
		return mFinished;
	}

	/** Stops where it is; the screen is the nearest one. */
	public void abortAnimation() {
		if (!mFinished) {
			MAIN.removeCallbacks(mFrame);
			mFinished = true;
			if (mEffector != null) {
				mEffector.onFlipInterupted();
			}
		}
	}

	// ---- touch

	/** Follows a drag along the screens; on release, snaps or flings to a screen. */
	public boolean onTouchEvent(MotionEvent event, int action) {
		float position = event.getX();
		mVelocityTracker.addMovement(event);
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			mVelocityTracker.clear();
			mVelocityTracker.addMovement(event);
			mDownTouch = position;
			mLastTouch = position;
			mDragging = !mFinished;
			abortAnimation();
			break;
		case MotionEvent.ACTION_MOVE:
			if (!mDragging && Math.abs(position - mDownTouch) > mTouchSlop) {
				mDragging = true;
				mLastTouch = position;
				mListener.onScrollStart();
				if (mEffector != null) {
					mEffector.onScrollStart();
				}
			}
			if (mDragging) {
				int delta = Math.round(mLastTouch - position);
				mLastTouch -= delta;
				int min = mCycle ? Integer.MIN_VALUE / 2 : -mScreenWidth / 3;
				int max = mCycle ? Integer.MAX_VALUE / 2 : Math.max(0, mScreenCount - 1) * mScreenWidth + mScreenWidth / 3;
				scrollTo(Math.max(min, Math.min(max, mScroll + delta)));
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mVelocityTracker.computeCurrentVelocity(1000);
			float velocity = mVelocityTracker.getXVelocity();
			int screen = mScreenWidth == 0 ? mCurrentScreen : Math.round((float) mScroll / mScreenWidth);
			if (action == MotionEvent.ACTION_UP && Math.abs(velocity) > mFlingVelocity) {
				screen = (int) Math.floor((float) mScroll / Math.max(1, mScreenWidth)) + (velocity < 0 ? 1 : 0);
			}
			if (mDragging || mScroll != screen * mScreenWidth) {
				gotoScreen(screen, -1, false);
			}
			mDragging = false;
			break;
		default:
			break;
		}
		return true;
	}

	// ---- drawing

	public void onDraw(GLCanvas canvas) {
		if (mBackgroundAlwaysDrawn) {
			drawBackground(canvas, mScroll);
		}
		if (mEffector == null || !mEffector.onDraw(canvas)) {
			drawScreens(canvas);
		}
	}

	/** Draws the background over one screen at the given scroll. */
	public void drawBackground(GLCanvas canvas, int scroll) {
		if (mBackground != null) {
			mBackground.setBounds(scroll, 0, scroll + mScreenWidth, mScreenHeight);
			canvas.drawDrawable(mBackground);
		}
	}

	/** Draws the screens in view side by side, screen n at n times the screen width. */
	public void drawScreens(GLCanvas canvas) {
		if (mScreenCount <= 0 || mScreenWidth <= 0) {
			return;
		}
		int first = (int) Math.floor((float) mScroll / mScreenWidth);
		for (int position = first; position <= first + 1; position++) {
			int screen = mCycle ? clampScreen(position) : position;
			if (screen < 0 || screen >= mScreenCount || position * mScreenWidth >= mScroll + mScreenWidth) {
				continue;
			}
			int count = canvas.save();
			canvas.translate(position * mScreenWidth, 0);
			mListener.drawScreen(canvas, screen);
			canvas.restoreToCount(count);
		}
	}
}

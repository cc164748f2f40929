// Stand-in for the outside GL UI framework (com.go.gl), written from the project's callers: the
// scroller effector that hands drawing to the chosen grid effect (mEffector), or draws the
// screens plainly without one.
package com.go.gl.scroller.effector.gridscreeneffector;

import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

import com.go.gl.graphics.GLCanvas;
import com.go.gl.scroller.ScreenScroller;
import com.go.gl.scroller.ScreenScrollerEffector;
import com.go.gl.scroller.ScreenScrollerListener;

public class GridScreenEffector implements ScreenScrollerEffector {
	protected static final Interpolator DECELERATEINTERPOLATOR3 = new DecelerateInterpolator(1.5f);
	protected static final Interpolator DECELERATEINTERPOLATOR5 = new DecelerateInterpolator(2.5f);

	protected ScreenScroller mScroller;
	protected ScreenScrollerListener mContainer;
	protected MGridScreenEffector mEffector;
	protected MGridScreenEffector[] mRandomEffectors;
	protected int mType;
	protected int mCurrentIndex;
	protected int mQuality;

	public GridScreenEffector(ScreenScroller scroller) {
		mScroller = scroller;
	}

	public void onAttach(ScreenScrollerListener container) {
		mContainer = container;
		mScroller = container.getScreenScroller();
		if (mEffector != null) {
			mEffector.onAttach(container, mScroller);
		}
	}

	public void onDetach() {
		if (mEffector != null) {
			mEffector.onDetach();
		}
		mContainer = null;
	}

	public boolean onDraw(GLCanvas canvas) {
		if (mEffector != null) {
			mEffector.onDraw(canvas);
		} else {
			mScroller.drawScreens(canvas);
		}
		return true;
	}

	public void setType(int type) {
		mType = type;
	}

	public void setDrawQuality(int quality) {
		mQuality = quality;
		if (mEffector != null) {
			mEffector.setDrawQuality(quality);
		}
	}

	public void onSizeChanged(int width, int height, int orientation) {
	}

	public void setVerticalSlide(boolean vertical) {
	}

	public void setScreenGap(int gap) {
	}

	public void setTopPadding(int padding) {
	}

	public void onScrollStart() {
	}

	public void onScrollEnd() {
	}

	public void onFlipStart() {
	}

	public void onFlipInterupted() {
	}

	public int getMaxOvershootPercent() {
		return 0;
	}

	public boolean isAnimationing() {
		return false;
	}

	public boolean disableWallpaperScrollDelay() {
		return false;
	}

	public boolean isNeedEnableNextWidgetDrawingCache() {
		return true;
	}

	public Object getEffector() {
		return mEffector;
	}

	public void updateRandomEffect() {
	}

	public void onThemeSwitch() {
	}

	public void recycle() {
	}

	public void cleanup() {
		onDetach();
		mEffector = null;
	}
}

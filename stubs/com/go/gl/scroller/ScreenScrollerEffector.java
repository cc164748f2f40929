// Stand-in for the outside GL UI framework (com.go.gl), written from the project's callers.
package com.go.gl.scroller;

import com.go.gl.graphics.GLCanvas;

/** Draws the screens of a ScreenScroller while it scrolls (transition effects). */
public interface ScreenScrollerEffector {
	void onAttach(ScreenScrollerListener container);

	void onDetach();

	/** Draws the visible screens; false leaves that to the scroller. */
	boolean onDraw(GLCanvas canvas);

	void onSizeChanged(int width, int height, int orientation);

	void onScrollStart();

	void onScrollEnd();

	void onFlipStart();

	void onFlipInterupted();

	int getMaxOvershootPercent();

	boolean isAnimationing();

	boolean disableWallpaperScrollDelay();

	boolean isNeedEnableNextWidgetDrawingCache();

	Object getEffector();

	void setType(int type);

	void setVerticalSlide(boolean vertical);

	void setDrawQuality(int quality);

	void setScreenGap(int gap);

	void setTopPadding(int padding);

	void updateRandomEffect();

	void onThemeSwitch();

	void recycle();

	void cleanup();
}

// Stand-in for the outside GL UI framework (com.go.gl), written from the project's callers.
package com.go.gl.scroller;

import com.go.gl.graphics.GLCanvas;

/**
 * The view a ScreenScroller pages. The scroller moves it with scrollBy as the scroll changes, so
 * screen n, laid out at n times the screen size, shows when the scroll reaches it.
 */
public interface ScreenScrollerListener {
	ScreenScroller getScreenScroller();

	void scrollBy(int x, int y);

	void invalidate();

	/** Draws screen n with its left (top) edge at the canvas origin. */
	void drawScreen(GLCanvas canvas, int screen);

	void onScrollStart();

	void onScrollChanged(int newScroll, int oldScroll);

	void onScreenChanged(int newScreen, int oldScreen);

	void onScrollFinish(int currentScreen);
}

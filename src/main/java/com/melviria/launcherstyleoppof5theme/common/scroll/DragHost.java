package com.melviria.launcherstyleoppof5theme.common.scroll;

/**
 * A view scrolled by a ScrollController. The scroll methods are the view's own; the callbacks tell
 * it where the content went and whether it is being dragged (1), flung (2) or at rest (0).
 */
public interface DragHost {
	void scrollTo(int x, int y);

	int getScrollX();

	int getScrollY();

	void invalidate();

	void onScrollChanged(int scrollX, int scrollY);

	void onScrollStateChanged(int scrollState);
}

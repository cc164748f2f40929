package com.melviria.launcherstyleoppof5theme.common.effect.screen.subscreen;

/**
 * What a ScreenScroller2 tells the view it pages.
 */
public interface ScreenChangeListener {
    /** The scroll moved to (x, y); the view asks the scroller to apply it. */
    void onScrollUpdate(int x, int y);

    void onScreenChanged(int newScreen, int oldScreen);

    void onScrollFinished();

    /** The scroll came to rest on this screen; pages may now load what they deferred. */
    void refreshPages(int currentScreen);

    void redraw();

    /** Drops the focus of a page that left the screen. */
    void clearChildFocus();
}

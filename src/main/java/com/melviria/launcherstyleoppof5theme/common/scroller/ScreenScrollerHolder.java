package com.melviria.launcherstyleoppof5theme.common.scroller;

/**
 * A view paged by a ScreenScroller2, which reaches the scroller through it.
 */
public interface ScreenScrollerHolder {
    ScreenScroller2 getScreenScroller();

    void setScreenScroller(ScreenScroller2 screenScroller);
}

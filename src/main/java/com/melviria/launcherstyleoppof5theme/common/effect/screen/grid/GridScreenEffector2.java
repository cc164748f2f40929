package com.melviria.launcherstyleoppof5theme.common.effect.screen.grid;

import com.melviria.launcherstyleoppof5theme.common.effect.screen.subscreen.SubScreenEffector;
import com.melviria.launcherstyleoppof5theme.common.scroller.ScreenScroller2;

/**
 * Transition of a GridScreen, whose pages are grids of cells (GridScreen.drawCell).
 */
public class GridScreenEffector2 extends SubScreenEffector {
    public GridScreenEffector2(ScreenScroller2 scroller) {
        super(scroller);
    }
}

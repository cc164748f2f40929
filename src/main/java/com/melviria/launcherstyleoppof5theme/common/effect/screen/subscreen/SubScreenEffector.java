package com.melviria.launcherstyleoppof5theme.common.effect.screen.subscreen;

import com.melviria.launcherstyleoppof5theme.common.scroller.ScreenScroller2;

/**
 * The transition a ScreenScroller2 plays between pages, chosen by type. The pages slide; the type
 * is kept for the scroller the effector belongs to.
 */
public class SubScreenEffector {
    protected final ScreenScroller2 scroller;
    private int type;

    public SubScreenEffector(ScreenScroller2 scroller) {
        this.scroller = scroller;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}

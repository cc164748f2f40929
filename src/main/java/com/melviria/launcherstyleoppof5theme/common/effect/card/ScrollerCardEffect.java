package com.melviria.launcherstyleoppof5theme.common.effect.card;

import com.go.gl.scroller.ScreenScroller;
import com.go.gl.scroller.effector.gridscreeneffector.GridScreenEffector;

/**
 * The card transition: screens slide over one another as flat cards, drawn side by side by the
 * scroller.
 */
public class ScrollerCardEffect extends GridScreenEffector {

    public ScrollerCardEffect(ScreenScroller scroller) {
        super(scroller);
    }
}

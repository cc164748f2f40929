package com.melviria.launcherstyleoppof5theme.common.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The launcher's root android view: it holds the GL surface (the GLContentView) beneath the
 * android views laid over it.
 */
public class LauncherTopContainer extends FrameLayout {

    public LauncherTopContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

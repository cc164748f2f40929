package com.evlarix.lscreen;

import android.content.Context;
import android.util.AttributeSet;

import com.go.gl.view.GLView;

/**
 * Plain stand-in for an outside plug-in's page view (com.evlarix.lscreen.LSView) that the L screen
 * layout holds; the plug-in can't be had, so it shows nothing and resetting it does nothing.
 */
public class LSView extends GLView {
    public LSView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Resets the page. */
    public void d() {
    }
}

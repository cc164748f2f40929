/*
 * A GLFrameLayout with no behavior of its own; its three constructors pass straight to the
 * superclass, so it can be built in code or inflated from layout XML.
 */
package com.melviria.launcherstyleoppof5theme.workspace.xscreen.edit;

import android.content.Context;
import android.util.AttributeSet;

import com.go.gl.view.GLFrameLayout;

public class XToolPanelSettingView extends GLFrameLayout {

    public XToolPanelSettingView(Context context) {
        super(context);
    }

    public XToolPanelSettingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XToolPanelSettingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}

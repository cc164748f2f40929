/*
 * A linear-layout row for the layer list that keeps its pressed state from its child views.
 */
package com.melviria.launcherstyleoppof5theme.workspace.xscreen.edit;

import android.content.Context;
import android.util.AttributeSet;

import com.go.gl.view.GLLinearLayout;

public class XScreenLayerChildItemview extends GLLinearLayout {

    public XScreenLayerChildItemview(Context context) {
        super(context);
    }

    public XScreenLayerChildItemview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Left empty so that pressing the row does not pass the pressed state down to its children.
     */
    @Override
    protected void dispatchSetPressed(boolean pressed) {
        // Do nothing
    }

}

/*
 * A linear-layout group header for the layer list that keeps its pressed state from its child
 * views.
 */
package com.melviria.launcherstyleoppof5theme.workspace.xscreen.edit;

import android.content.Context;
import android.util.AttributeSet;

import com.go.gl.view.GLLinearLayout;

public class XScreenLayerGroupItemview extends GLLinearLayout {

    public XScreenLayerGroupItemview(Context context) {
        super(context);
    }

    public XScreenLayerGroupItemview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Left empty so that pressing the header does not pass the pressed state down to its children.
     */
    @Override
    protected void dispatchSetPressed(boolean pressed) {
        // Do nothing
    }

}

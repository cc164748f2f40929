/*
 * Wraps a GLModel3DView found by id and, unless that model has a folder effect, clips its children
 * to a rectangle inset 3 pixels on every side before drawing them.
 */
package com.melviria.launcherstyleoppof5theme.common.views.icon;

import android.content.Context;
import android.util.AttributeSet;

import com.go.gl.graphics.GLCanvas;
import com.go.gl.view.GLLinearLayout;
import com.melviria.launcherstyleoppof5theme.R;

public class ScreenIconView extends GLLinearLayout {
    private GLModel3DView model;

    public ScreenIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // dispatchDraw relies on this lookup finding the child.
        model = (GLModel3DView) findViewById(R.id.model);
    }

    @Override
    protected void dispatchDraw(GLCanvas canvas) {
        if (model.getFolderEffect() == null) {
            canvas.clipRect(3.0F, 3.0F, getWidth() - 3, getHeight() - 3);
        }
        super.dispatchDraw(canvas);
    }
}

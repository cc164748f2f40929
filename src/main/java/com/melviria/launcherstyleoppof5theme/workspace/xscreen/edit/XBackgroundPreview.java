/*
 * Draws a background drawable so that it fills the view with its aspect ratio kept, cropping
 * whatever overflows; setPreviewDrawable replaces the drawable and posts a redraw.
 */
package com.melviria.launcherstyleoppof5theme.workspace.xscreen.edit;

import android.content.Context;
import android.util.AttributeSet;

import com.go.gl.graphics.GLCanvas;
import com.go.gl.graphics.GLDrawable;
import com.go.gl.view.GLView;

/**
 * Defines a background preview
 */
public class XBackgroundPreview extends GLView {

    private GLDrawable backgroundDrawable;

    public XBackgroundPreview(Context context) {
        super(context);
    }

    public XBackgroundPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XBackgroundPreview(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setPreviewDrawable(GLDrawable dr) {
        backgroundDrawable = dr;
        postInvalidate();
    }

    @Override
    protected void onDraw(GLCanvas canvas) {
        super.onDraw(canvas);
        canvas.clipRect(0f, 0f, getWidth(), getHeight());
        if (backgroundDrawable != null) {
            // Takes the larger of the two axis ratios, so the drawable covers both dimensions and
            // the overflow is centered. For example, a 200x100 view and 100x100 bounds give scale
            // 2 and a 200x200 image at x 0 and y -50, and the clip cuts 50 pixels off the top and
            // bottom.
            float scale = Math.max(getWidth() * 1f / backgroundDrawable.getBounds().width(), getHeight() * 1f / backgroundDrawable.getBounds().height());
            float x = (getWidth() - backgroundDrawable.getBounds().width() * scale) / 2;
            float y = (getHeight() - backgroundDrawable.getBounds().height() * scale) / 2;
            canvas.save();
            canvas.translate(x, y);
            canvas.scale(scale, scale);
            backgroundDrawable.draw(canvas);
            canvas.restore();
        }
    }
}

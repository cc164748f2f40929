/*
 * Draws a content view stretched to fill this view's bounds, over a translucent white background.
 */
package com.melviria.launcherstyleoppof5theme.adding;

import android.content.Context;
import android.util.AttributeSet;

import com.go.gl.graphics.GLCanvas;
import com.go.gl.view.GLView;

public class ScreenPreview extends GLView {
    private float scaleX;
    private float scaleY;

    private GLView content;


    public ScreenPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        // ARGB color: white with alpha 0x33, about 20% opacity.
        setBackgroundColor(0x33ffffff);

    }

    @Override
    protected void onDraw(GLCanvas canvas) {
        if (content != null) {
            // Separate x and y factors stretch the content to this view's size without keeping its
            // aspect ratio.
            scaleX = (float) getWidth() / content.getWidth();
            scaleY = (float) getHeight() / content.getHeight();
            canvas.scale(scaleX, scaleY);
            content.draw(canvas);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {

    }


    @Override
    public void cleanup() {
        this.content = null;
        super.cleanup();
    }
}

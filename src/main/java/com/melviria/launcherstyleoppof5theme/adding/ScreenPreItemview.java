/*
 * Draws a scaled-down copy of another GL view as a thumbnail, then outlines it with a
 * two-rectangle border whose alpha is set from outside. The preview target and the border alpha
 * are plain fields that are read only in onDraw, so changes to them appear on the next redraw.
 */
package com.melviria.launcherstyleoppof5theme.adding;

import android.content.Context;
import android.util.AttributeSet;

import com.go.gl.graphics.GLCanvas;
import com.go.gl.view.GLView;

public class ScreenPreItemview extends GLView {
    protected float scaleX;
    protected float scaleY;

    protected GLView previewView;

    /**
     * Alpha passed to canvas.setAlpha for the border; it starts at 0 until setBorderAlpha changes
     * it.
     */
    private int borderAlpha = 0;

    public ScreenPreItemview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    protected void onDraw(GLCanvas canvas) {
        if (previewView != null) {
            // save and restore keep the thumbnail scale from carrying over into the border drawing
            // that follows.
            canvas.save();
            // Each axis is scaled on its own to map the source onto this view, e.g. a 1080x1920
            // source in a 270x480 thumbnail gives 0.25 on both axes.
            scaleX = (float) getWidth() / previewView.getWidth();
            scaleY = (float) getHeight() / previewView.getHeight();
            canvas.scale(scaleX, scaleY);
            previewView.draw(canvas);
            canvas.restore();
        }

        drawBorder(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    }


    private void drawBorder(GLCanvas canvas) {
        // Two nested rectangles one pixel apart form a two-pixel outline; alpha goes back to 255
        // afterwards so later drawing on the same canvas is not faded.
        canvas.setAlpha(borderAlpha);
        canvas.drawRect(0, 0, getWidth(), getHeight());
        canvas.drawRect(1, 1, getWidth() - 1, getHeight() - 1);
        canvas.setAlpha(255);
    }


    public void setPreviewView(GLView previewView) {
        this.previewView = previewView;
    }

    public void setBorderAlpha(int borderAlpha) {
        this.borderAlpha = borderAlpha;
    }

    @Override
    public void cleanup() {
        // Only the reference is dropped here; the previewed view itself is left untouched.
        previewView = null;
        super.cleanup();
    }
}

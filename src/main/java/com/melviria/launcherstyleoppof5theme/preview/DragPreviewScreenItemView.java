/*
 * Draws a scaled-down live copy of one workspace view inside a thumbnail, clipping off the part
 * that maps to that view's bottom padding.
 */
package com.melviria.launcherstyleoppof5theme.preview;

import android.content.Context;
import android.util.AttributeSet;

import com.go.gl.graphics.GLCanvas;
import com.go.gl.view.GLView;
import com.melviria.launcherstyleoppof5theme.adding.ScreenPreItemview;
import com.melviria.launcherstyleoppof5theme.workspace.screen.ScreenView;

public class DragPreviewScreenItemView extends ScreenPreItemview {

    public DragPreviewScreenItemView(Context context, AttributeSet attr) {
        super(context, attr);
        setBackgroundDrawable(null);
    }

    @Override
    public void setPreviewView(GLView view) {
        super.setPreviewView(view);
        if (view instanceof ScreenView) {
            // Only screen thumbnails get a background color, which
            // DragPreviewLayout.setBackgroundAlpha later fades.
            setBackgroundColor(0x33FFFFFF);
        }
    }

    @Override
    public void draw(GLCanvas canvas) {
        if (previewView != null) {
            // Clip away the part that maps to the previewed view's bottom padding
            int bottomSpace = previewView.getPaddingBottom();
            // The padding is scaled to thumbnail height; with a 400 px item, a 1920 px view and
            // 144 px padding, the clip ends at 400 - 30 = 370.
            float factor = getHeight() - (bottomSpace * getHeight()) / (float) previewView.getHeight();
            canvas.clipRect(0, 0, getWidth(), (int) factor);
        }
        super.draw(canvas);
    }

    @Override
    protected void onDraw(GLCanvas canvas) {
        // scale the canvas
        if (previewView != null) {
            // The two axes are scaled separately, so the view is drawn into the item's exact
            // bounds.
            scaleX = (float) getWidth() / previewView.getWidth();
            scaleY = (float) getHeight() / previewView.getHeight();
            canvas.scale(scaleX, scaleY);
            previewView.draw(canvas);
        }
    }
}

/*
 * Button view that draws one of two drawables depending on whether a touch is in progress. Touch
 * handling only flips the pressed flag and redraws; click delivery is left to GLView's own
 * dispatch. Both drawables are laid out as the largest square that fits inside the padding,
 * centered on the whole view, and their bounds are refreshed whenever the drawables or the view's
 * size change. cleanup releases the drawables and lets a ToggleAction tag release itself.
 */
package com.melviria.launcherstyleoppof5theme.controlcenter;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.go.gl.graphics.GLCanvas;
import com.go.gl.graphics.GLDrawable;
import com.go.gl.view.GLView;
import com.melviria.launcherstyleoppof5theme.controlcenter.toggle.ToggleAction;

public class SimpleButton extends GLView {

    /**
     * True from ACTION_DOWN until ACTION_UP or ACTION_CANCEL.
     */
    private boolean pressed = false;
    private GLDrawable pressedDrawable, normalDrawable;

    public SimpleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(GLCanvas canvas) {
        super.onDraw(canvas);
        if (pressed) {
            if (pressedDrawable != null) {
                pressedDrawable.draw(canvas);
            }
        } else {
            if (normalDrawable != null) {
                normalDrawable.draw(canvas);
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // ACTION_MASK strips the pointer index so multi-touch variants of the same action still
        // match.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                pressed = true;
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                pressed = false;
                invalidate();
                break;
        }
        // The pressed state is updated before the event is passed on, so the superclass still sees
        // every event and produces the click.
        return super.dispatchTouchEvent(event);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Bounds depend on the view size, so a button sized after setDrawables still gets
        // correctly placed icons.
        refreshBounds();
    }

    public void setDrawables(GLDrawable normal, GLDrawable pressed) {
        pressedDrawable = pressed;
        normalDrawable = normal;
        refreshBounds();
    }

    private void refreshBounds() {
        if (null != normalDrawable) {
            layoutDrawable(normalDrawable);
        }

        if (null != pressedDrawable) {
            layoutDrawable(pressedDrawable);
        }
        invalidate();
    }

    private void layoutDrawable(GLDrawable drawable) {
        int realW = getWidth() - getPaddingLeft() - getPaddingRight();
        int realH = getHeight() - getPaddingTop() - getPaddingBottom();
        // The side is the smaller of the padded width and height, e.g. a 120×100 view with padding
        // 10 on each side gives min(100, 80) = 80.
        int drawableSize = Math.min(realW, realH);
        // Centering uses the full width and height, not the padded box, so in the example the
        // square sits at (20, 10) to (100, 90).
        int startX = (getWidth() - drawableSize) / 2;
        int startY = (getHeight() - drawableSize) / 2;
        drawable.setBounds(startX, startY, startX + drawableSize, startY + drawableSize);
    }

    @Override
    public void cleanup() {
        if (null != normalDrawable) {
            normalDrawable.clear();
            normalDrawable = null;
        }

        if (null != pressedDrawable) {
            pressedDrawable.clear();
            pressedDrawable = null;
        }

        Object obj = getTag();
        if (null != obj && obj instanceof ToggleAction) {
            ((ToggleAction)obj).onDestroy();
            setTag(null);
        }

        super.cleanup();
    }
}

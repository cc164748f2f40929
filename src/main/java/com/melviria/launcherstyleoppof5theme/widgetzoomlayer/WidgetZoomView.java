/*
 * Resize frame drawn around a widget, made of a frame image and two control rods at the top-left
 * and bottom-right corners. A down touch near either rod starts a drag, and each move lays this
 * view out again from the bounds recorded at touch-down. Up or cancel applies the last position
 * and reports the start and new sizes to the ResizeListener. All sizes derive from the
 * widget_zoom_bottom_size dimension, and a resize never shrinks either side below twice that size.
 */
package com.melviria.launcherstyleoppof5theme.widgetzoomlayer;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.go.gl.view.GLView;
import com.go.gl.view.GLViewGroup;
import com.melviria.launcherstyleoppof5theme.R;

public class WidgetZoomView extends GLViewGroup {
    private GLView mBottomRightRod;
    /**
     * Set while the top-left rod is dragged; mUpdatingBottomRight plays the same role for the
     * bottom-right rod, and up or cancel clears both.
     */
    private boolean mCheckingTopLeft;
    /**
     * Bounds in the parent at touch-down; every move is computed from these plus the drag offset,
     * not from the current layout.
     */
    private Rect mStartBounds;
    private GLView mTopLeftRod;
    private int mTouchDownX;
    private int mTouchDownY;
    private boolean mUpdatingBottomRight;
    private GLView vFrame;
    private Rect vTopLeftHitRect;
    private ResizeListener mResizeListener = null;
    private Rect vBottomRightHitRect = new Rect();

    /**
     * Each callback receives the start width and height followed by the new width and height.
     */
    public interface ResizeListener {
        void onBottomRightResized(WidgetZoomView widgetZoomView, int i, int i2, int i3, int i4);

        void onTopLeftResized(WidgetZoomView widgetZoomView, int i, int i2, int i3, int i4);
    }

    public WidgetZoomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Drawable drawable;
        this.vTopLeftHitRect = new Rect();
        this.mCheckingTopLeft = false;
        this.mStartBounds = new Rect();
        this.vFrame = new GLView(context, attrs);
        drawable = getResources().getDrawable(R.drawable.widget_size_regulation);
        this.vFrame.setBackgroundDrawable(drawable);
        addView(this.vFrame);
        this.mBottomRightRod = new GLView(context, attrs);
        drawable = getResources().getDrawable(R.drawable.widget_size_regulation_control_rod);
        this.mBottomRightRod.setBackgroundDrawable(drawable);
        addView(this.mBottomRightRod);
        this.mTopLeftRod = new GLView(context, attrs);
        drawable = getResources().getDrawable(R.drawable.widget_size_regulation_control_rod);
        this.mTopLeftRod.setBackgroundDrawable(drawable);
        addView(this.mTopLeftRod);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int bottomSize = getHandleSize();
        // Example with a 60 px handle: the frame is inset 20 px on each side, and the rods are 60
        // px squares flush with the top-left and bottom-right corners.
        this.vFrame.layout(bottomSize / 3, bottomSize / 3, (r - l) - (bottomSize / 3), (b - t) - (bottomSize / 3));
        this.mBottomRightRod.layout((r - l) - bottomSize, (b - t) - bottomSize, r - l, b - t);
        this.mTopLeftRod.layout(0, 0, 0 + bottomSize, 0 + bottomSize);
    }

    public void setBounds(int left, int top, int right, int bottom) {
        // The view grows by half a handle less 5 px on every side so the rods straddle the
        // widget's edges; with a 60 px handle, bounds (100, 200, 300, 400) become (75, 175, 325,
        // 425).
        int offset = (getHandleSize() / 2) - 5;
        layout(left - offset, top - offset, right + offset, bottom + offset);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Masking with 255 drops the pointer index and leaves the action: 0 down, 1 up, 2 move, 3
        // cancel.
        int action = event.getAction() & 255;
        int x = (int) event.getX();
        int y = (int) event.getY();
        int newW;
        int newH;
        switch (action) {
            case 0:
                this.mTouchDownX = (int) event.getX();
                this.mTouchDownY = (int) event.getY();
                // hit areas extend one rod size around each rod
                int touchRectLeft = this.mBottomRightRod.getLeft() - this.mBottomRightRod.getWidth();
                int touchRectRight = this.mBottomRightRod.getRight() + this.mBottomRightRod.getWidth();
                int touchRectTop = this.mBottomRightRod.getTop() - this.mBottomRightRod.getHeight();
                int touchRectBottom = this.mBottomRightRod.getBottom() + this.mBottomRightRod.getHeight();
                // Example: a 60 px rod at (190, 190, 250, 250) gets the hit area (130, 130, 310,
                // 310), a 180 px square.
                this.vBottomRightHitRect.set(touchRectLeft, touchRectTop, touchRectRight, touchRectBottom);
                touchRectLeft = this.mTopLeftRod.getLeft() - this.mTopLeftRod.getWidth();
                touchRectRight = this.mTopLeftRod.getRight() + this.mTopLeftRod.getWidth();
                touchRectTop = this.mTopLeftRod.getTop() - this.mTopLeftRod.getHeight();
                touchRectBottom = this.mTopLeftRod.getBottom() + this.mTopLeftRod.getHeight();
                this.vTopLeftHitRect.set(touchRectLeft, touchRectTop, touchRectRight, touchRectBottom);
                this.mStartBounds.set(getLeft(), getTop(), getRight(), getBottom());
                // Bottom-right is tested first, so where the two hit areas overlap on a small
                // frame, the bottom-right rod wins; a down anywhere else still returns true so the
                // rest of the gesture keeps arriving.
                if (this.vBottomRightHitRect.contains(x, y)) {
                    this.mUpdatingBottomRight = true;
                    return true;
                } else if (this.vTopLeftHitRect.contains(x, y)) {
                    this.mCheckingTopLeft = true;
                    return true;
                } else {
                    return true;
                }
            case 1:
            case 3:
                // Up and cancel both apply the final position and notify, so a cancelled gesture
                // still commits its resize.
                if (this.mUpdatingBottomRight) {
                    resizeFromBottomRight(x, y);
                    newW = getRight() - getLeft();
                    newH = getBottom() - getTop();
                    if (this.mResizeListener != null) {
                        this.mResizeListener.onBottomRightResized(this, this.mStartBounds.width(), this.mStartBounds.height(), newW, newH);
                    }
                } else if (this.mCheckingTopLeft) {
                    resizeFromTopLeft(x, y);
                    newW = getRight() - getLeft();
                    newH = getBottom() - getTop();
                    if (this.mResizeListener != null) {
                        this.mResizeListener.onTopLeftResized(this, this.mStartBounds.width(), this.mStartBounds.height(), newW, newH);
                    }
                }
                this.mUpdatingBottomRight = false;
                this.mCheckingTopLeft = false;
                return true;
            case 2:
                // A move outside a drag is consumed and does nothing.
                if (this.mUpdatingBottomRight) {
                    resizeFromBottomRight(x, y);
                    return true;
                } else if (!this.mCheckingTopLeft) {
                    return true;
                } else {
                    resizeFromTopLeft(x, y);
                    return true;
                }
            default:
                return true;
        }
    }

    /**
     * Moves only the right and bottom edges by the drag distance. Example with a 60 px handle and
     * start (75, 175, 325, 425): dragging 200 px left gives r = 125, which is under the 120 px
     * minimum width, so r becomes 195.
     */
    private void resizeFromBottomRight(int eventX, int eventY) {
        int offsetX = eventX - this.mTouchDownX;
        int offsetY = eventY - this.mTouchDownY;
        int l = this.mStartBounds.left;
        int t = this.mStartBounds.top;
        int r = this.mStartBounds.right + offsetX;
        int b = this.mStartBounds.bottom + offsetY;
        int minSize = getHandleSize() * 2;
        if (r - l < minSize) {
            r = l + minSize;
        }
        if (b - t < minSize) {
            b = t + minSize;
        }
        layout(l, t, r, b);
    }

    /**
     * Mirrors resizeFromBottomRight with the right and bottom edges fixed; when the size would
     * fall below two handles, the left or top edge is pushed back instead.
     */
    private void resizeFromTopLeft(int eventX, int eventY) {
        int offsetX = eventX - this.mTouchDownX;
        int offsetY = eventY - this.mTouchDownY;
        int l = this.mStartBounds.left + offsetX;
        int t = this.mStartBounds.top + offsetY;
        int r = this.mStartBounds.right;
        int b = this.mStartBounds.bottom;
        int minSize = getHandleSize() * 2;
        if (r - l < minSize) {
            l = r - minSize;
        }
        if (b - t < minSize) {
            t = b - minSize;
        }
        layout(l, t, r, b);
    }

    /**
     * Read from resources on every call, so layout, setBounds and both resize clamps use the same
     * value.
     */
    private int getHandleSize() {
        return getResources().getDimensionPixelSize(R.dimen.widget_zoom_bottom_size);
    }

    public void setResizeListener(ResizeListener resizeListener) {
        this.mResizeListener = resizeListener;
    }
}

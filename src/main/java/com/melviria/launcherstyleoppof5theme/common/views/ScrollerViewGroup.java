package com.melviria.launcherstyleoppof5theme.common.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.go.gl.graphics.GLCanvas;
import com.go.gl.scroller.ScreenScroller;
import com.go.gl.scroller.ScreenScrollerListener;
import com.go.gl.view.GLView;
import com.go.gl.view.GLViewGroup;
import com.melviria.launcherstyleoppof5theme.common.GestureType;

/**
 * A group paged in equal screens by a ScreenScroller: child n (or page n) lies at n times the
 * screen width. A horizontal drag past the touch slop pages it; the scroll listener (a page
 * indicator) hears of every screen change and screen count.
 */
public class ScrollerViewGroup extends GLViewGroup implements ScreenScrollerListener {

    /** Told the current and the previous screen (equal for a refresh) with this group. */
    public interface OnScrollListener {
        void onPageChanged(int currentScreen, int previousScreen, ScrollerViewGroup scroller);

        void setAnimationEnabled(boolean enabled);
    }

    protected ScreenScroller scroller;
    protected GestureType gestureState = GestureType.RESET;
    /** The last touch, in this group's coordinates. */
    protected float touchX;
    protected float touchY;
    protected float touchDownX;
    protected float touchDownY;
    protected float deltaX;
    protected float deltaY;
    protected boolean scrolling;
    /** A drag pages when its vertical travel is at most this times the horizontal one. */
    protected float scrollRatio = 1f;
    private OnScrollListener scrollListener;

    public ScrollerViewGroup(Context context) {
        super(context);
        scroller = new ScreenScroller(context, this);
    }

    public ScrollerViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new ScreenScroller(context, this);
    }

    public void setScrollListener(OnScrollListener listener) {
        scrollListener = listener;
        if (listener != null) {
            listener.onPageChanged(getCurrentScreen(), getCurrentScreen(), this);
        }
    }

    public int getCurrentScreen() {
        return scroller.getCurrentScreen();
    }

    /** Jumps to the screen; the indicator follows without animating. */
    public void setCurrentScreen(int screen) {
        int old = scroller.getCurrentScreen();
        if (scrollListener != null) {
            scrollListener.setAnimationEnabled(false);
        }
        scroller.setCurrentScreen(screen);
        if (scrollListener != null) {
            if (old == scroller.getCurrentScreen()) {
                scrollListener.onPageChanged(old, old, this);
            }
            scrollListener.setAnimationEnabled(true);
        }
    }

    public int getScreenCount() {
        return scroller.getScreenCount();
    }

    public void setScreenCount(int count) {
        scroller.setScreenCount(count);
        if (scrollListener != null) {
            scrollListener.onPageChanged(getCurrentScreen(), getCurrentScreen(), this);
        }
    }

    /** The number of pages the indicator shows: one per screen. */
    public int getPageCount() {
        return getScreenCount();
    }

    /** Stops a running scroll on the screen it was heading for. */
    public void onPause() {
        if (!scroller.isFinished()) {
            scroller.setCurrentScreen(scroller.getCurrentScreen());
        }
    }

    public void onResume() {
        invalidate();
    }


    @Override
    public ScreenScroller getScreenScroller() {
        return scroller;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        scroller.setScreenSize(w, h);
    }

    @Override
    protected void dispatchDraw(GLCanvas canvas) {
        scroller.onDraw(canvas);
    }

    /** Draws child n, which lies at n screen widths, with its left edge at the canvas origin. */
    @Override
    public void drawScreen(GLCanvas canvas, int screen) {
        GLView child = getChildAt(screen);
        if (child != null) {
            canvas.translate(-child.getLeft(), 0);
            drawChild(canvas, child, getDrawingTime());
        }
    }

    public void drawScreen(GLCanvas canvas, int screen, int drawingTime) {
        drawScreen(canvas, screen);
    }

    @Override
    public void onScrollStart() {
    }

    @Override
    public void onScrollChanged(int newScroll, int oldScroll) {
    }

    @Override
    public void onScreenChanged(int newScreen, int oldScreen) {
        if (scrollListener != null) {
            scrollListener.onPageChanged(newScreen, oldScreen, this);
        }
    }

    @Override
    public void onScrollFinish(int currentScreen) {
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        touchX = ev.getX();
        touchY = ev.getY();
        return super.dispatchTouchEvent(ev);
    }

    /** Takes the touch once it moves past the slop mostly sideways. */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        switch (action) {
        case MotionEvent.ACTION_DOWN:
            gestureState = GestureType.RESET;
            touchDownX = ev.getX();
            touchDownY = ev.getY();
            deltaX = 0;
            deltaY = 0;
            // a touch during a scroll stops it and goes on paging
            scrolling = !scroller.isFinished();
            scroller.onTouchEvent(ev, action);
            return scrolling;
        case MotionEvent.ACTION_MOVE:
            deltaX = Math.abs(ev.getX() - touchDownX);
            deltaY = Math.abs(ev.getY() - touchDownY);
            if (!scrolling && Math.max(deltaX, deltaY) > getTouchSlop() && deltaY <= deltaX * scrollRatio) {
                scrolling = true;
                gestureState = GestureType.SCROLL;
                cancelLongPress();
                scroller.onTouchEvent(ev, action);
            }
            return scrolling;
        default:
            scrolling = false;
            gestureState = GestureType.RESET;
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        scroller.onTouchEvent(ev, action);
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            scrolling = false;
            gestureState = GestureType.RESET;
        }
        return true;
    }
}

package com.melviria.launcherstyleoppof5theme.llstore.view.page;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * Screens side by side, one view wide each: a sideways drag moves them, a release settles on the
 * nearest screen (the next one after a fling), and onScrollFinish then tells the screen shown. The
 * observer (the tab titles) hears the current screen and the count, and the scroll offset while
 * the screens move.
 */
public class ThemeStoreTabPageView extends ViewGroup {

    public interface OnScreenChangeListener {
        void updateScreenCount(int currentScreen, int screenCount, ThemeStoreTabPageView pageView);

        void onPageScrolled(int scrollX, int currentScreen, ThemeStoreTabPageView pageView);
    }

    private final Scroller scroller;
    private final int touchSlop;
    private final int flingVelocity;
    private VelocityTracker velocityTracker;
    private OnScreenChangeListener observer;
    private int screenCount;
    private int currentScreen;
    private float downX;
    private float downY;
    private float lastX;
    private boolean settling;

    public ThemeStoreTabPageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        ViewConfiguration config = ViewConfiguration.get(context);
        touchSlop = config.getScaledTouchSlop();
        flingVelocity = config.getScaledMinimumFlingVelocity() * 4;
    }

    public void setScrollerObserver(OnScreenChangeListener observer) {
        this.observer = observer;
        notifyScreen();
    }

    public int getScreenCount() {
        return screenCount;
    }

    public void setScreenCount(int count) {
        screenCount = count;
        notifyScreen();
    }

    public int getCurrentScreen() {
        return currentScreen;
    }

    /** Shows the screen at once. */
    public void setCurrentScreen(int screen) {
        scroller.forceFinished(true);
        settling = false;
        currentScreen = Math.max(0, Math.min(screen, screenCount - 1));
        scrollTo(currentScreen * getWidth(), 0);
        notifyScreen();
    }

    /** The screens have come to rest on this one. */
    public void onScrollFinish(int screen) {
    }

    private void notifyScreen() {
        if (observer != null) {
            observer.updateScreenCount(currentScreen, screenCount, this);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).layout(i * width, 0, (i + 1) * width, b - t);
        }
        if (changed && scroller.isFinished()) {
            scrollTo(currentScreen * width, 0);
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (observer != null) {
            observer.onPageScrolled(l, currentScreen, this);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            downX = lastX = ev.getX();
            downY = ev.getY();
            return false;
        case MotionEvent.ACTION_MOVE:
            float dx = Math.abs(ev.getX() - downX);
            return dx > touchSlop && dx > Math.abs(ev.getY() - downY);
        default:
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_MOVE:
            int max = Math.max(0, (screenCount - 1) * getWidth());
            scrollTo((int) Math.max(0, Math.min(max, getScrollX() + lastX - ev.getX())), 0);
            lastX = ev.getX();
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            velocityTracker.computeCurrentVelocity(1000);
            float velocity = velocityTracker.getXVelocity();
            int screen = (getScrollX() + getWidth() / 2) / Math.max(1, getWidth());
            if (velocity > flingVelocity && screen >= currentScreen) {
                screen = currentScreen - 1;
            } else if (velocity < -flingVelocity && screen <= currentScreen) {
                screen = currentScreen + 1;
            }
            velocityTracker.recycle();
            velocityTracker = null;
            snapToScreen(screen);
            break;
        default:
            break;
        }
        return true;
    }

    private void snapToScreen(int screen) {
        currentScreen = Math.max(0, Math.min(screen, screenCount - 1));
        int dx = currentScreen * getWidth() - getScrollX();
        scroller.startScroll(getScrollX(), 0, dx, 0, Math.min(500, Math.abs(dx) + 100));
        settling = true;
        notifyScreen();
        invalidate();
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), 0);
            postInvalidate();
        } else if (settling) {
            settling = false;
            onScrollFinish(currentScreen);
        }
    }
}

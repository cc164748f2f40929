package com.melviria.launcherstyleoppof5theme.common.scroller;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.OvershootInterpolator;

import com.melviria.launcherstyleoppof5theme.common.effect.screen.grid.GridScreen;
import com.melviria.launcherstyleoppof5theme.common.effect.screen.subscreen.ScreenChangeListener;
import com.melviria.launcherstyleoppof5theme.common.effect.screen.subscreen.SubScreenEffector;

/**
 * Pages an Android view through equal screens, laid out side by side. It follows drags, snaps or
 * flings to a screen when the finger lifts, and animates from the view's computeScroll. The view
 * takes each scroll (onScrollUpdate, then invalidateScroll) and draws its pages through onDraw.
 */
public class ScreenScroller2 {
    private final View view;
    private final ScreenChangeListener listener;
    private final GridScreen screens;
    private final int touchSlop;
    private final int flingVelocity;
    private VelocityTracker velocityTracker;
    private SubScreenEffector effector;
    private Interpolator snapInterpolator = new DecelerateInterpolator(1.5f);
    private Interpolator flingInterpolator = snapInterpolator;
    private boolean autoTweakElasticity;
    private boolean horizontal = true;
    private boolean cycle;
    private int duration = 500;
    private int screenSize;
    private int screenCount;
    private int currentScreen;
    private int scroll;
    // the running scroll animation
    private boolean finished = true;
    private Interpolator interpolator;
    private int fromScroll;
    private int toScroll;
    private long startTime;
    private int animationDuration;
    // the drag
    private boolean dragging;
    private float downTouch;
    private float lastTouch;

    public <T extends View & ScreenChangeListener & GridScreen> ScreenScroller2(Context context, T holder) {
        view = holder;
        listener = holder;
        screens = holder;
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        flingVelocity = configuration.getScaledMinimumFlingVelocity() * 4;
    }

    /** Whether scrolling past the last screen comes back to the first, and the other way. */
    public static void setCycleMode(ScreenScrollerHolder holder, boolean cycle) {
        holder.getScreenScroller().cycle = cycle;
    }

    public void setHorizontal(boolean horizontal) {
        this.horizontal = horizontal;
    }

    /** Duration of a scroll to the next screen, in milliseconds. */
    public void setDuration(int duration) {
        this.duration = duration;
    }

    /** How far a scroll overshoots its screen before settling; 40 gives the platform's usual 2.0 tension. */
    public void setOvershootAmount(int amount) {
        flingInterpolator = amount > 0 ? new OvershootInterpolator(amount / 20f) : snapInterpolator;
        if (!autoTweakElasticity) {
            snapInterpolator = flingInterpolator;
        }
    }

    /** With it, only flings overshoot; a drag let go settles on its screen without bounce. */
    public void setAutoTweakElasticity(boolean tweak) {
        autoTweakElasticity = tweak;
        snapInterpolator = tweak ? new DecelerateInterpolator(1.5f) : flingInterpolator;
    }

    public void setEffector(SubScreenEffector effector) {
        this.effector = effector;
    }

    public void setScreenSize(int width, int height) {
        screenSize = horizontal ? width : height;
        finished = true;
        scrollTo(currentScreen * screenSize);
        invalidateScroll();
    }

    public void setScreenCount(int count) {
        screenCount = count;
        if (currentScreen >= count) {
            setCurrentScreen(Math.max(0, count - 1));
        }
    }

    public int getCurrentScreen() {
        return currentScreen;
    }

    /** Jumps to the screen without animation. */
    public void setCurrentScreen(int screen) {
        finished = true;
        changeScreen(clampScreen(screen));
        scrollTo(currentScreen * screenSize);
    }

    /** Moves the view to the scroll and redraws it. */
    public void invalidateScroll() {
        view.scrollTo(horizontal ? scroll : 0, horizontal ? 0 : scroll);
        listener.redraw();
    }

    private int clampScreen(int screen) {
        if (screenCount <= 0) {
            return 0;
        }
        if (cycle) {
            return (screen % screenCount + screenCount) % screenCount;
        }
        return Math.max(0, Math.min(screen, screenCount - 1));
    }

    private void changeScreen(int screen) {
        int old = currentScreen;
        currentScreen = screen;
        if (old != screen) {
            listener.onScreenChanged(screen, old);
        }
    }

    private void scrollTo(int newScroll) {
        if (scroll != newScroll) {
            scroll = newScroll;
            listener.onScrollUpdate(horizontal ? scroll : 0, horizontal ? 0 : scroll);
        }
    }

    private void gotoScreen(int screen, Interpolator interpolator) {
        int target = cycle ? screen : clampScreen(screen);
        this.interpolator = interpolator;
        fromScroll = scroll;
        toScroll = target * screenSize;
        startTime = AnimationUtils.currentAnimationTimeMillis();
        animationDuration = duration;
        finished = false;
        listener.clearChildFocus();
        changeScreen(clampScreen(target));
        computeScrollOffset();
    }

    /** Brings the scroll to the current time; true while still scrolling. */
    public boolean computeScrollOffset() {
        if (finished) {
            return false;
        }
        long elapsed = AnimationUtils.currentAnimationTimeMillis() - startTime;
        if (elapsed >= animationDuration) {
            // a cycled scroll past either end lands on the same screen at the other end
            scrollTo(currentScreen * screenSize);
            finished = true;
            listener.onScrollFinished();
            listener.refreshPages(currentScreen);
            return false;
        }
        float t = interpolator.getInterpolation((float) elapsed / animationDuration);
        scrollTo(Math.round(fromScroll + (toScroll - fromScroll) * t));
        listener.redraw();
        return true;
    }

    public boolean isFinished() {
        return finished;
    }

    /** Follows a drag along the screens; on release, snaps or flings to a screen. */
    public boolean onTouchEvent(MotionEvent event, int action) {
        float position = horizontal ? event.getX() : event.getY();
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                velocityTracker.clear();
                downTouch = position;
                lastTouch = position;
                dragging = !finished;
                finished = true;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.abs(position - downTouch) > touchSlop) {
                    dragging = true;
                    lastTouch = position;
                    listener.clearChildFocus();
                }
                if (dragging) {
                    int delta = Math.round(lastTouch - position);
                    lastTouch -= delta;
                    int min = cycle ? Integer.MIN_VALUE / 2 : -screenSize / 3;
                    int max = cycle ? Integer.MAX_VALUE / 2 : Math.max(0, screenCount - 1) * screenSize + screenSize / 3;
                    scrollTo(Math.max(min, Math.min(max, scroll + delta)));
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                velocityTracker.addMovement(event);
                velocityTracker.computeCurrentVelocity(1000);
                float velocity = horizontal ? velocityTracker.getXVelocity() : velocityTracker.getYVelocity();
                int size = Math.max(1, screenSize);
                int screen = Math.round((float) scroll / size);
                boolean fling = action == MotionEvent.ACTION_UP && Math.abs(velocity) > flingVelocity;
                if (fling) {
                    screen = (int) Math.floor((float) scroll / size) + (velocity < 0 ? 1 : 0);
                }
                if (dragging || scroll != screen * screenSize) {
                    gotoScreen(screen, fling ? flingInterpolator : snapInterpolator);
                }
                dragging = false;
                return true;
            default:
                break;
        }
        velocityTracker.addMovement(event);
        return true;
    }

    /** Draws the pages in view side by side, page n at n screens from the origin. */
    public void onDraw(Canvas canvas) {
        if (screenCount <= 0 || screenSize <= 0) {
            return;
        }
        int first = (int) Math.floor((float) scroll / screenSize);
        for (int position = first; position <= first + 1; position++) {
            int page = cycle ? clampScreen(position) : position;
            if (page < 0 || page >= screenCount || position * screenSize >= scroll + screenSize) {
                continue;
            }
            int count = canvas.save();
            canvas.translate(horizontal ? position * screenSize : 0, horizontal ? 0 : position * screenSize);
            screens.drawPage(canvas, page);
            canvas.restoreToCount(count);
        }
    }
}

/*
 * Scrolls a row of workspace screens and paints each screen's background, overlay and bottom bar
 * itself, fading each layer by how far its screen is from the viewport so that adjacent screens
 * cross-fade while scrolling. dispatchDraw drives every frame. During a scroll it calls
 * drawScreens, which picks drawScreen or drawCircularScreen for each child and queues bottom bars
 * in deferredDrawables, then lets the scroller draw and finishes with drawDeferred. Once the
 * scroll ends, it turns the screens' own backgrounds back on and draws only the current screen. A
 * separately eased scrollPosition trails the scroller's real offset for the group background, and
 * a spinning loading indicator driven by spinAnimator is drawn centred on top until cleanup
 * cancels the animator.
 */
package com.melviria.launcherstyleoppof5theme.workspace;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;

import com.go.gl.graphics.BitmapGLDrawable;
import com.go.gl.graphics.GLCanvas;
import com.go.gl.graphics.GLDrawable;
import com.go.gl.view.GLView;
import com.melviria.launcherstyleoppof5theme.R;
import com.melviria.launcherstyleoppof5theme.common.callback.CountProvider;
import com.melviria.launcherstyleoppof5theme.common.manager.ModuleRegistry;
import com.melviria.launcherstyleoppof5theme.common.views.ScrollerViewGroup;
import com.melviria.launcherstyleoppof5theme.preview.DragPreview;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.XScreenView;

import java.util.ArrayList;
import java.util.List;

public class ScreenScrollerGroup extends ScrollerViewGroup {
    /**
     * Offset passed to scroller.drawBackground. With smoothScroll on, it eases toward
     * scroller.getScroll() over several frames instead of jumping, and dispatchDraw keeps it
     * within 0..scrollMax.
     */
    private int scrollPosition;
    private boolean smoothScroll = true;
    /**
     * Alpha applied to the canvas just before children are drawn in dispatchDraw; it is set
     * through setAlpha.
     */
    private int alpha = 255;
    /**
     * Runs from 0 to 1 every 1500 ms and repeats forever. Each update turns the value into
     * spinAngle degrees (0.5 gives 180) and invalidates, so the indicator redraws every frame
     * until cleanup cancels it.
     */
    protected ValueAnimator spinAnimator;
    protected float spinAngle = 0.0f;
    /**
     * Bottom bars queued by drawScreen and drawCircularScreen so they are drawn after the
     * scroller's content. drawScreens clears the list first, so a frame never redraws the bars of
     * the previous frame.
     */
    private List<GLDrawable> deferredDrawables = new ArrayList<GLDrawable>();
    /**
     * Only the attribute constructor creates these. With the one-argument constructor, these and
     * spinAnimator stay null and dispatchDraw skips the loading indicator.
     */
    GLDrawable loadingRotateDrawable;
    GLDrawable loadingStaticDrawable;

    /**
     * Creates neither the loading drawables nor spinAnimator, so an instance built this way draws
     * no loading indicator.
     */
    public ScreenScrollerGroup(Context context) {
        super(context);
    }

    public ScreenScrollerGroup(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Both resources must be BitmapDrawables, or the casts throw ClassCastException.
        loadingRotateDrawable =
                new BitmapGLDrawable(
                        (BitmapDrawable) getResources().getDrawable(R.drawable.loading_rotate));
        loadingStaticDrawable =
                new BitmapGLDrawable(
                        (BitmapDrawable) getResources().getDrawable(R.drawable.loading_static));

        spinAnimator = new ValueAnimator();
        spinAnimator.setFloatValues(0.0f, 1.0f);
        spinAnimator.setDuration(1500);
        spinAnimator.setRepeatCount(ValueAnimator.INFINITE);
        spinAnimator.setRepeatMode(ValueAnimator.RESTART);
        spinAnimator.addUpdateListener(
                new ValueAnimator.AnimatorUpdateListener() {
                    public void onAnimationUpdate(ValueAnimator animation) {
                        float rotation = (Float) animation.getAnimatedValue();
                        spinAngle = rotation * 360f; // 记录
                        invalidate();
                    }
                });
        // Started at construction, so the indicator shows from the first frame.
        spinAnimator.start();
    }


    @Override
    protected void dispatchDraw(GLCanvas canvas) {
        // Treating zero children as one keeps scrollMax from going negative. scrollMax is the
        // offset of the last screen: 4 screens of 1080 px give 3240.
        int childCount = getChildCount() < 1 ? 1 : getChildCount();
        int scrollMax = scroller.getScreenWidth() * (childCount - 1);
        // Without smoothing, the background position follows the scroller directly.
        if (!smoothScroll) {
            scrollPosition = scroller.getScroll();
            scrollPosition = scrollPosition > scrollMax ? scrollMax : scrollPosition;
        }

        if (childCount <= 2) {
            scrollPosition = scrollPosition > scrollMax ? scrollMax : scrollPosition;
        }

        if (!scroller.isFinished()) {
            // Background-always-drawn is switched off only for this one drawBackground call and
            // then turned back on.
            scroller.setBackgroundAlwaysDrawn(false);
            scroller.drawBackground(canvas, scrollPosition);
            scroller.setBackgroundAlwaysDrawn(true);
            // Order matters: screen backgrounds first, then the children through scroller.onDraw,
            // then the queued bottom bars, so the bars end up above screen content.
            drawScreens(canvas);
            canvas.setAlpha(alpha);
            scroller.onDraw(canvas);
            drawDeferred(canvas);

        } else {
            scrollPosition = scrollPosition > scrollMax ? scrollMax : scrollPosition;
            scroller.setBackgroundAlwaysDrawn(false);
            scroller.drawBackground(canvas, scrollPosition);
            scroller.setBackgroundAlwaysDrawn(true);
            // When idle, the screens draw their own backgrounds again; drawScreens had turned them
            // off.
            notifyScreens();
            // If the current screen is missing or not visible, only the group background is drawn.
            GLView v = getChildAt(scroller.getCurrentScreen());
            if (v != null && v.getVisibility() == View.VISIBLE) {
                canvas.setAlpha(alpha);
                drawChild(canvas, v, getDrawingTime());
            }
        }

        // Moves scrollPosition 8% of the remaining gap per frame toward the clamped scroller
        // offset, by at least one pixel so it always arrives. From 0 toward 1000 it goes to 80,
        // then to 154. With 5 px left, round(0.4) is 0, so it moves by 1. Each step invalidates to
        // schedule the next frame.
        if (smoothScroll) {
            int position = scroller.getScroll();
            position = position > scrollMax ? scrollMax : position;
            if (scrollPosition != position) {
                int finalOffset =
                        scroller.getScreenSize() * Math.max(scroller.getScreenCount() - 1, 1);
                int m =
                        (int) (scroller.getScreenSize() * 0.5);
                // move a fraction of the remaining distance, at least one pixel
                int d = Math.round(0.08f * (position - scrollPosition));
                scrollPosition +=
                        ((position > scrollPosition) ? Math.max(1, d) : Math.min(-1, d));
                // Keeps the eased position within 0..scrollMax.
                scrollPosition = (scrollPosition < 0) ? 0 : scrollPosition;
                scrollPosition =
                        (scrollPosition > scrollMax) ? scrollMax : scrollPosition;
                invalidate();
            }
        }

        // The square is sized by the rotating drawable's minimum height and centred on the visible
        // area (scroll offset plus half the view size). Only the rotating drawable is drawn under
        // the rotation; save and restore keep the static one upright on top of it.
        if (spinAnimator != null && spinAnimator.isRunning()
                && loadingRotateDrawable != null && loadingStaticDrawable != null) {
            int size = loadingRotateDrawable.getMinimumHeight();
            int left = getScrollX() + getWidth() / 2 - size / 2;
            int top = getScrollY() + getHeight() / 2 - size / 2;
            loadingRotateDrawable.setBounds(left, top, left + size, top + size);
            loadingStaticDrawable.setBounds(left, top, left + size, top + size);
            canvas.save();
            canvas.rotate(spinAngle, left + size / 2, top + size / 2);
            loadingRotateDrawable.draw(canvas);
            canvas.restore();
            loadingStaticDrawable.draw(canvas);

        }
    }

    /**
     * Draws the queued drawables in the order they were added, which follows child order.
     */
    public void drawDeferred(GLCanvas canvas) {
        int count = deferredDrawables.size();
        for (int i = 0; i < count; i++) {
            GLDrawable dw = deferredDrawables.get(i);
            dw.draw(canvas);
        }
    }

    @Override
    protected void onDraw(GLCanvas canvas) {
        super.onDraw(canvas);
    }

    /**
     * Turns the background back on for every XScreenView child; other children are left alone.
     */
    public void notifyScreens() {
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            GLView view = getChildAt(i);
            if (view instanceof XScreenView) {
                ((XScreenView) view).setBackgroundVisible(true);
            }
        }
    }

    /**
     * Draws nothing when module 9 is registered and its preview is visible. Otherwise, each
     * XScreenView has its own background switched off and its layers painted here, circular or
     * linear according to the scroller's mode.
     */
    public void drawScreens(GLCanvas canvas) {
        deferredDrawables.clear();
        CountProvider callback =
                ModuleRegistry.getInstance().getModule(9);
        if (callback != null ? !((DragPreview) callback).isPreviewVisible() : true) {
            int count = getChildCount();
            for (int i = 0; i < count; i++) {
                GLView view = getChildAt(i);
                if (view instanceof XScreenView) {
                    if (!scroller.isCircular()) {
                        ((XScreenView) view).setBackgroundVisible(false);
                        drawScreen((XScreenView) view, canvas);
                    } else {
                        ((XScreenView) view).setBackgroundVisible(false);
                        drawCircularScreen((XScreenView) view, canvas);
                    }
                }
            }
        }
    }

    /**
     * Paints one screen's layers only when its left edge is less than one view width from the
     * scroll offset. A screen without a background drawable is skipped entirely, including its
     * overlay and bar.
     */
    public void drawScreen(XScreenView view, GLCanvas canvas) {
        int offset = Math.abs(getScrollX() - view.getLeft());
        int width = getWidth();
        if (offset < width) {
            GLDrawable bg = view.getBackgroundDrawable();
            GLDrawable bd = view.getBottomBarDrawable();
            GLDrawable fd = view.getOverlayDrawable();
            int ba = view.getBackgroundAlpha();
            if (bg != null) {
                // n is the right neighbour. dr stays true unless that neighbour has a background
                // at full alpha 255.
                int n = indexOfChild(view) + 1;
                boolean hasRightBg = false;
                boolean dr = true;
                if (n < getChildCount() && getChildAt(n) instanceof XScreenView) {
                    XScreenView rv = (XScreenView) getChildAt(n);
                    if (rv.getBackgroundDrawable() != null) {
                        hasRightBg = true;
                        dr = (rv.getBackgroundAlpha() != 255);
                    }
                }

                // Layers stay fully opaque in three cases. First, the screen has slid left and its
                // right neighbour has an opaque background, which is drawn later and fades in over
                // it. Second, this is the first screen while scrolled before the start. Third,
                // this is the last screen while scrolled past the end. In these cases the overlay
                // keeps its own alpha ba.
                if ((((view.getLeft() - getScrollX() < 0)) && (n < getChildCount())
                        && (hasRightBg && (!dr)))
                        || (((view.getLeft() - getScrollX() > 0))
                        && (indexOfChild(view) == 0))
                        || (((view.getLeft() - getScrollX() < 0))
                        && n == getChildCount())
                ) {
                    bg.setAlpha(255);
                    if (fd != null) {
                        fd.setAlpha(ba);
                    }

                    if (bd != null) {
                        bd.setAlpha(255);
                    }

                } else {
                    // Otherwise the fade is linear: with width 1080 and offset 270, the background
                    // and bar get 255 - 63.75 = 191, and an overlay with ba 200 gets 150.
                    int alpha = (int) (255 - ((255 * offset) / (float) width));
                    bg.setAlpha(alpha);

                    int topAlpha =
                            (int) (ba - ((ba * offset) / (float) width));
                    if (fd != null) {
                        fd.setAlpha(topAlpha);
                    }
                    if (bd != null) {
                        bd.setAlpha(alpha);
                    }
                }

                // Every layer is placed over the viewport, not at the screen's own position. The
                // background runs from the top padding down to the bottom bar, the overlay covers
                // the full height, and the bar fills the bottom strip.
                bg.setBounds(
                        getScrollX(),
                        getPaddingTop(),
                        getScrollX() + getWidth(),
                        getHeight() - view.getBottomBarHeight());
                bg.draw(canvas);
                view.getBackgroundAlpha();

                if (fd != null) {
                    fd.setBounds(
                            getScrollX(),
                            0,
                            getScrollX() + getWidth(),
                            getHeight());
                    fd.draw(canvas);
                }

                if (bd != null) {
                    bd.setBounds(
                            getScrollX(),
                            getHeight() - view.getBottomBarHeight(),
                            getScrollX() + getWidth(),
                            getHeight());
                    // The bar is not drawn now; it is queued for drawDeferred.
                    deferredDrawables.add(bd);
                }
            }
        }
    }

    /**
     * Same as drawScreen but with wrap-around: past either end, the first and last screens are
     * treated as lying next to each other, and the first screen is the right neighbour of the
     * last.
     */
    public void drawCircularScreen(XScreenView view, GLCanvas canvas) {
        int sIdx = getChildCount() - 1;
        int max = getWidth() * sIdx;
        int cur = getScrollX();
        int lpos = view.getLeft();

        // the first and last screens wrap around past the ends
        if (indexOfChild(view) == 0 && (cur > max)) {
            // Example: 3 screens of 1000 px give max 2000. At scroll 2400 the first screen is
            // placed at 3000, its offset is 600, and it is drawn fading in at alpha 102.
            lpos = getChildCount() * getWidth();
        } else if (indexOfChild(view) == sIdx && (cur < 0)) {
            lpos = -getWidth();
        }

        int offset = Math.abs(cur - lpos);
        int width = getWidth();

        if (offset < width) {
            GLDrawable bg = view.getBackgroundDrawable();
            GLDrawable bd = view.getBottomBarDrawable();
            GLDrawable fd = view.getOverlayDrawable();
            int ba = view.getBackgroundAlpha();
            if (bg != null) {
                int n = indexOfChild(view) + 1;
                if (n >= getChildCount()) {
                    n = 0;
                }
                boolean hasRightBg = false;
                boolean dr = true;
                if (n < getChildCount() && getChildAt(n) instanceof XScreenView) {
                    XScreenView rv = (XScreenView) getChildAt(n);
                    if (rv.getBackgroundDrawable() != null) {
                        hasRightBg = true;
                        dr = (rv.getBackgroundAlpha() != 255);
                    }
                }

                // First screen lying right of the viewport: it stays opaque when
                // checkScreenBackground reports that the last screen has a background (occupy[0])
                // and occupy[1], created false, is still false; otherwise it fades.
                if (lpos - cur > 0 && indexOfChild(view) == 0) {
                    boolean[] occupy = new boolean[2];
                    checkScreenBackground(sIdx, occupy);

                    if (occupy[0] && (!occupy[1])) {
                        bg.setAlpha(255);
                        if (fd != null) {
                            fd.setAlpha(ba);
                        }
                        if (bd != null) {
                            bd.setAlpha(255);
                        }
                    } else {
                        int alpha = (int) (255 - ((255 * offset) / (float) width));
                        bg.setAlpha(alpha);
                        int topAlpha = (int) (ba - ((ba * offset) / (float) width));
                        if (fd != null) {
                            fd.setAlpha(topAlpha);
                        }
                        if (bd != null) {
                            bd.setAlpha(alpha);
                        }

                    }
                } else if (lpos - cur < 0 && indexOfChild(view) == sIdx) {
                    // The last screen left of the viewport always fades. This branch comes before
                    // the opaque-neighbour rule below, so that rule never applies to the last
                    // screen.
                    int alpha = (int) (255 - ((255 * offset) / (float) width));
                    bg.setAlpha(alpha);

                    int topAlpha =
                            (int) (ba - ((ba * offset) / (float) width));
                    if (fd != null) {
                        fd.setAlpha(topAlpha);
                    }
                    if (bd != null) {
                        bd.setAlpha(alpha);
                    }
                } else if (lpos - cur < 0 && n < getChildCount() && hasRightBg
                        && (!dr)) {
                    // Same opaque-neighbour rule as drawScreen. Since n has wrapped, n <
                    // getChildCount() always holds here.
                    bg.setAlpha(255);
                    if (fd != null) {
                        fd.setAlpha(ba);
                    }

                    if (bd != null) {
                        bd.setAlpha(255);
                    }
                } else {
                    int alpha = (int) (255 - ((255 * offset) / (float) width));
                    bg.setAlpha(alpha);

                    int topAlpha =
                            (int) (ba - ((ba * offset) / (float) width));
                    if (fd != null) {
                        fd.setAlpha(topAlpha);
                    }
                    if (bd != null) {
                        bd.setAlpha(alpha);
                    }
                }

                bg.setBounds(
                        getScrollX(),
                        getPaddingTop(),
                        getScrollX() + getWidth(),
                        getHeight() - view.getBottomBarHeight());
                bg.draw(canvas);
                view.getBackgroundAlpha();

                if (fd != null) {
                    fd.setBounds(
                            getScrollX(),
                            0,
                            getScrollX() + getWidth(),
                            getHeight());
                    fd.draw(canvas);
                }

                if (bd != null) {
                    bd.setBounds(
                            getScrollX(),
                            getHeight() - view.getBottomBarHeight(),
                            getScrollX() + getWidth(),
                            getHeight());
                    deferredDrawables.add(bd);
                }
            }
        }
    }

    /**
     * Sets occupy[0] to true when the child at idx is an XScreenView with a background drawable.
     * occupy[1] is only ever written false, when that background's alpha is 255. Nothing is
     * written for a missing or other child, so the caller's initial values stand.
     */
    public void checkScreenBackground(int idx, boolean[] occupy) {

        if (getChildAt(idx) != null && getChildAt(idx) instanceof XScreenView) {
            XScreenView v = (XScreenView) getChildAt(idx);
            if (v.getBackgroundDrawable() != null) {
                occupy[0] = true;
                if (v.getBackgroundAlpha() == 255) {
                    occupy[1] = false;
                }
            }
        }
    }

    @Override
    public void setAlpha(int alpha) {
        // Stores the alpha applied to children in dispatchDraw and redraws. It also calls clear on
        // both loading drawables when they exist.
        this.alpha = alpha;
        invalidate();
        if (loadingRotateDrawable != null) {
            loadingRotateDrawable.clear();
        }
        if (loadingStaticDrawable != null) {
            loadingStaticDrawable.clear();
        }
    }

    @Override
    public void cleanup() {
        // Cancelling ends the endless invalidate loop from the update listener before the parent
        // cleanup runs.
        if (spinAnimator != null) {
            spinAnimator.cancel();
        }
        super.cleanup();
    }
}

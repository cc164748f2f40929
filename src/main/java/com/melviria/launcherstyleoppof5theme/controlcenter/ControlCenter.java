/*
 * Hosts a slide-up panel that is inflated in the constructor and pinned to the bottom of this
 * frame. Drawing shifts the children down by maxOffset minus animatedOffset: an offset of 0 hides
 * the panel below the edge, and maxOffset shows it fully. A ScrollSwipeDetector feeds drag
 * callbacks that move the panel up to half way. Releasing the drag, dispatcher messages or the
 * back and home keys then animate it fully open or shut. While open it is registered as a key
 * handler, and it reports itself active only while visible.
 */
package com.melviria.launcherstyleoppof5theme.controlcenter;

import android.content.Context;
import android.graphics.RectF;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;

import com.go.gl.animation.InterpolatorFactory;
import com.go.gl.animator.Animator;
import com.go.gl.animator.FloatValueAnimator;
import com.go.gl.animator.ValueAnimator;
import com.go.gl.graphics.GLCanvas;
import com.go.gl.view.GLFrameLayout;
import com.go.gl.view.GLLayoutInflater;
import com.go.gl.view.GLView;
import com.melviria.launcherstyleoppof5theme.LauncherApplication;
import com.melviria.launcherstyleoppof5theme.R;
import com.melviria.launcherstyleoppof5theme.common.callback.ActionCallback;
import com.melviria.launcherstyleoppof5theme.common.callback.CountingHandler;
import com.melviria.launcherstyleoppof5theme.common.ScrollSwipeDetector;
import com.melviria.launcherstyleoppof5theme.common.glext.metaballmenu.MetaballAnimatorListener;
import com.melviria.launcherstyleoppof5theme.common.guide.GLGuideDemoView;
import com.melviria.launcherstyleoppof5theme.common.manager.KeyEventHandlerRegistry;
import com.melviria.launcherstyleoppof5theme.common.manager.MessageDispatcher;
import com.melviria.launcherstyleoppof5theme.common.manager.ModuleRegistry;
import com.melviria.launcherstyleoppof5theme.common.util.ScreenUtils;

public class ControlCenter extends GLFrameLayout implements GLView.OnTouchListener,
        ScrollSwipeDetector.ScrollListener, ActionCallback, CountingHandler {


    public ControlCenter(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHasPixelOverlayed(false);

        MessageDispatcher.getInstance().registerMessageReceiver(this);
        ModuleRegistry.getInstance().registerModule(this);

        // A release counts as a fling only when the upward speed is above four times the system's
        // scaled minimum fling speed.
        flingVelocity = ViewConfiguration.get(LauncherApplication.getAppContext()).getScaledMinimumFlingVelocity() * 4;

        setupPanel(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Adding the navigation bar height as bottom padding also raises maxOffset, since onLayout
        // adds getPaddingBottom.
        if (ScreenUtils.isNavigationBarVisible(mContext)) {
            setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), ScreenUtils.getNavigationBarHeight(mContext));
        }
    }

    private void setupPanel(Context context) {
        bottomPadding = context.getResources().getDimensionPixelSize(R.dimen.control_center_padding_bottom);
        panelView = GLLayoutInflater.from(getContext()).inflate(R.layout.control_center_layout, null);
        int containerPadding = getResources().getDimensionPixelSize(R.dimen.control_center_padding);
        // The panel's own bottom padding is offset by an equal negative bottom margin, so that
        // padded strip sits below this frame's bottom edge.
        panelView.setPadding(0, 0, 0, bottomPadding);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.BOTTOM;
        layoutParams.setMargins(containerPadding, 0, containerPadding, -bottomPadding);
        addView(panelView, layoutParams);
    }

    //-------------------------------------------------------------------------------------------------------------------
    // Touch interface & interactions
    //-------------------------------------------------------------------------------------------------------------------

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        // The distance that slides the panel's visible part fully below the bottom. Example: a
        // 900-pixel panel, 100 of bottom padding and a 48-pixel navigation bar give 848.
        maxOffset = panelView.getHeight() - bottomPadding + getPaddingBottom();

    }

    @Override
    public boolean onTouch(GLView view, MotionEvent event) {
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // All touches are swallowed while a drag or animation runs, so a tap cannot start a close
        // mid-motion.
        if (dragging || animating) {
            return true;
        }

        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                int y = (int) event.getY();
                GLView panel = getChildAt(0);
                // Uses the panel's laid-out top, not its drawn position; a tap above it while
                // shown closes the control center, and the event is consumed either way.
                if (panel != null && y < panel.getTop() && getVisibility() == VISIBLE) {
                    animateClose(250);
                }
                break;
        }

        return true;
    }

    private int dragOffset;


    @Override
    public void onScrollStart(MotionEvent event, int originX, int originY) {
        dragging = true;

        // dragOffset is negative for an upward drag and is clamped to at most half of maxOffset,
        // so a drag alone never opens the panel past half way.
        dragOffset = originY;
        clampOffset(-(maxOffset / 2), 0);

        // Example: with maxOffset 800, a dragOffset of -300 gives animatedOffset 300, so children
        // are drawn 500 pixels down.
        animatedOffset = Math.abs(dragOffset);
        setVisibility(VISIBLE);
        invalidate();
    }

    @Override
    public void onScroll(MotionEvent event, int scrollX, int scrollY) {
        dragOffset += scrollY;

        int maxDrag = maxOffset / 2;
        clampOffset(-maxDrag, 0);
        animatedOffset = Math.abs(dragOffset);
        invalidate();

        // Once the drag reaches the half-way limit, the detector is cancelled.
        if (-dragOffset >= maxDrag) {
            slideController.cancel();
        }
    }

    /**
     * Keeps dragOffset within [min, max].
     */
    private void clampOffset(int min, int max) {
        if (dragOffset > max) dragOffset = max;
        if (dragOffset < min) dragOffset = min;
    }

    @Override
    public void onScrollEnd(MotionEvent event, int x, int y, int velocityY) {
        dragging = false;

        int threshold = maxOffset / 2;
        // Because the drag is clamped to half of maxOffset, it opens only when it reached exactly
        // that limit or the release was a fast enough upward fling. Example: maxOffset 800,
        // dragOffset -300 and a slow release close it in 250 ms.
        if (Math.abs(dragOffset) < threshold && -velocityY <= flingVelocity) {
            animateClose(250);
        } else animateOpen(750);

        invalidate();
    }

    public void setSlideController(ScrollSwipeDetector slideController) {
        this.slideController = slideController;
    }


    @Override
    protected void dispatchDraw(GLCanvas canvas) {
        canvas.save();
        // The translation shrinks as animatedOffset grows, moving the panel up into view.
        canvas.translate(0, (maxOffset - animatedOffset));
        super.dispatchDraw(canvas);
        canvas.restore();
    }

    @Override
    protected boolean drawChild(GLCanvas canvas, GLView child, long drawingTime) {
        return super.drawChild(canvas, child, drawingTime);
    }

    @Override
    public int getCount() {
        return 5;
    }

    @Override
    public boolean handleMessage(int fromId, int message, Message msg) {
        // Message 0 opens the panel and message 1 closes it; the message is never reported as
        // consumed.
        switch (message) {
            case 0:
                animateOpen(750);
                break;

            case 1:
                animateClose(250);
                break;
        }

        return false;
    }

    public void animateOpen(long duration) {
        // Key handling is skipped while the guide demo is showing, though the panel still opens.
        if (!GLGuideDemoView.isShowing)
            KeyEventHandlerRegistry.getInstance().registerHandler(this);

        if (getVisibility() != VISIBLE) {
            setVisibility(VISIBLE);
        }

        // Starts from the current drag distance rather than animatedOffset and ends fully open at
        // maxOffset.
        final FloatValueAnimator animator = FloatValueAnimator.ofFloat(Math.abs(dragOffset), maxOffset);
        animator.setDuration(duration);
        animator.setInterpolator(easeInterpolator);
        animator.addListener(new MetaballAnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                animating = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                animating = false;
            }
        });

        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator a) {
                animatedOffset = ((FloatValueAnimator) a).getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    public void animateClose(long duration) {
        // Closing unregisters the key handler at once, before the animation finishes.
        KeyEventHandlerRegistry.getInstance().unregisterHandler(this);

        FloatValueAnimator animator = FloatValueAnimator.ofFloat(animatedOffset, 0);
        animator.setDuration(duration);
        animator.setInterpolator(accelerateInterpolator);
        animator.addListener(new MetaballAnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                animating = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Resetting the offset and hiding the view at the end of the animation makes
                // isVisible false, which turns off the key-handler checks.
                animatedOffset = 0;
                animating = false;

                setVisibility(INVISIBLE);
            }
        });
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator a) {
                animatedOffset = ((FloatValueAnimator) a).getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    public void cleanup() {
        // Undoes both constructor registrations and also the key-handler registration that
        // animateOpen may have made.
        MessageDispatcher.getInstance().unregisterMessageReceiver(this);
        ModuleRegistry.getInstance().unregisterModule(this);
        KeyEventHandlerRegistry.getInstance().unregisterHandler(this);

        super.cleanup();
    }

    /**
     * This and the other two handler checks all follow visibility, which animateOpen sets and
     * animateClose clears at its end.
     */
    @Override
    public boolean isHandlerActive() {
        return this.isVisible();
    }

    /**
     * Consumes the menu key without doing anything while the panel is handled.
     */
    @Override
    public boolean onMenuPressed() {
        return true;
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);

    }

    /**
     * Back and home both close the panel and report the key as consumed.
     */
    @Override
    public boolean onBackPressed() {
        animateClose(250);
        return true;
    }

    @Override
    public boolean isHandlerEnabled() {
        return this.isVisible();
    }

    @Override
    public boolean onHomePressed() {
        animateClose(250);
        return true;
    }

    @Override
    public boolean isHandlerVisible() {
        return this.isVisible();
    }


    private GLView panelView;
    private ScrollSwipeDetector slideController;

    private final Interpolator accelerateInterpolator = new AccelerateInterpolator();
    private final Interpolator easeInterpolator = InterpolatorFactory.getInterpolator(8, 0, new float[]{0.54F, 0.14F});

    private int bottomPadding;
    private boolean dragging;
    private boolean animating = false;
    /**
     * Current revealed distance in pixels, from 0 (hidden) to maxOffset (fully open); it is
     * written by drags and by the animators.
     */
    private float animatedOffset = 0;

    private RectF bounds = new RectF();
    private int flingVelocity;

    private int maxOffset;
}

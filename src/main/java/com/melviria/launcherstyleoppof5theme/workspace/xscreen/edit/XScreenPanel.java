/*
 * Base for edit-mode panels that switch between shown and hidden, optionally with an animation
 * supplied by subclasses. setShown records the target state, starts the enter or exit animation
 * and, when it ends, posts onShow or onHide 10 ms later; a 500 ms fallback task does the same if
 * the end callback has not cancelled it first. Without an animation the visibility changes at
 * once. The shown and animating flags are shared by these paths, and callers read them through
 * isPanelShown and isAnimating.
 */
package com.melviria.launcherstyleoppof5theme.workspace.xscreen.edit;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;

import com.go.gl.animation.Animation;
import com.go.gl.view.GLLinearLayout;

public class XScreenPanel extends GLLinearLayout {

    /**
     * Four times the platform's scaled minimum fling velocity; with a minimum of 50 px/s it is
     * 200.
     */
    protected int flingVelocity;

    protected boolean shown = false;
    protected boolean animating = false;
    protected int mode;
    /**
     * Fallback that ends a state change; it reads shown when it runs, so it applies whatever state
     * the most recent call asked for.
     */
    private Runnable finishTask = new Runnable() {
        @Override
        public void run() {
            animating = false;
            if (shown) {
                onShow();
            } else {
                onHide();
            }
        }
    };

    public XScreenPanel(Context context) {
        super(context);
        setupFlingVelocity(context);
    }

    public XScreenPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupFlingVelocity(context);
    }

    private void setupFlingVelocity(Context context) {
        final ViewConfiguration configuration = ViewConfiguration.get(context);
        flingVelocity =  configuration.getScaledMinimumFlingVelocity() * 4;
    }

    /**
     * 设置显示或者隐藏
     */
    public void setShown(boolean shown) {
        this.shown = shown;
        if (getHandler() != null) {
            // Cancels a fallback still pending from an earlier call so it cannot fire in the
            // middle of this transition.
            getHandler().removeCallbacks(finishTask);
        }
        if (shown) {
            final Animation animation = createEnterAnimation();
            if (animation != null) {
                animation.setDuration(getAnimationDuration());
                animation.setInterpolator(new DecelerateInterpolator());
                // Fill-after keeps the panel at the animation's end position once it stops.
                animation.setFillAfter(true);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        animating = false;
                        // Posting needs a handler; if getHandler returns null when the animation
                        // ends, onShow is skipped for that end.
                        if (getHandler() != null) getHandler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                onShow();
                            }
                        }, 10);

                        if (getHandler() != null) {
                            getHandler().removeCallbacks(finishTask);
                        }
                    }
                });
                animating = true;
                startAnimation(animation);
                if (getHandler() != null) {
                    // At the default 250 ms duration the end callback normally arrives first and
                    // removes this task; a subclass duration over 500 ms gets onShow from here
                    // first.
                    getHandler().postDelayed(finishTask, 500);
                }
            } else {
                // With no animation the visibility changes synchronously.
                onShow();
            }

        } else {
            final Animation animation = createExitAnimation();
            if (animation != null) {
                animation.setDuration(getAnimationDuration());
                animation.setInterpolator(new DecelerateInterpolator());
                animation.setFillAfter(true);
                animation.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        animating = false;
                        if (getHandler() != null) getHandler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                onHide();
                            }
                        }, 10);

                        if (getHandler() != null) {
                            getHandler().removeCallbacks(finishTask);
                        }
                    }
                });
                animating = true;
                startAnimation(animation);
                if (getHandler() != null) {
                    getHandler().postDelayed(finishTask, 500);
                }
            } else {
                onHide();
            }
        }
    }

    public void dismiss() {
        // Uses the exit animation unless a subclass overrides createDismissAnimation; when that
        // returns null, only the flag changes.
        Animation animation = createDismissAnimation();
        if (animation != null) {
            animation.setDuration(getAnimationDuration());
            animation.setInterpolator(new DecelerateInterpolator());
            animation.setFillAfter(true);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    animating = false;
                    if (getHandler() != null) getHandler().postDelayed(new Runnable() {

                        @Override
                        public void run() {
                        }
                    }, 10);

                    if (getHandler() != null) {
                        getHandler().removeCallbacks(finishTask);
                    }
                }
            });
            animating = true;
            startAnimation(animation);

            if (getHandler() != null) {
                getHandler().postDelayed(finishTask, 500);
            }
        }

        // Cleared after the animation is created so that createDismissAnimation still sees the
        // previous state.
        shown = false;
    }

    public boolean isPanelShown() {
        return shown;
    }

    /**
     * Changes the flag only, with no animation, visibility change or callback.
     */
    public void setShownState(boolean shown) {
        this.shown = shown;
    }

    protected void onShow() {
        setVisibility(VISIBLE);
    }

    protected void onHide() {
        setVisibility(INVISIBLE);
    }

    public boolean isAnimating() {
        return animating;
    }

    protected Animation createEnterAnimation() {
        return null;
    }

    protected Animation createExitAnimation() {
        return null;
    }

    protected Animation createDismissAnimation() {
        return createExitAnimation();
    }

    protected long getAnimationDuration() {
        return 250;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Always reports the event as handled, so touches inside the panel do not fall through to
        // views behind it, even when no child took them.
        super.dispatchTouchEvent(event);
        return true;
    }

}

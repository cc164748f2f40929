/*
 * Panel variant whose show and hide animations are staggered over its children, each child's
 * animation starting 75 ms after the previous one. setShown always staggers, while
 * setShownStaggered with false skips animation and changes visibility at once. The last child's
 * end callback posts onShow or onHide 10 ms later and cancels the fallback task, which otherwise
 * applies the current shown state after at least 500 ms.
 */
package com.melviria.launcherstyleoppof5theme.workspace.xscreen.edit;

import android.content.Context;
import android.util.AttributeSet;

import com.go.gl.animation.Animation;
import com.go.gl.view.GLLinearLayout;

public class XScreenPanel2 extends GLLinearLayout {

    protected boolean shown = false;
    /**
     * Set while a staggered transition runs; cleared by the last child's end callback or by
     * finishTask.
     */
    private boolean animating = false;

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

    public XScreenPanel2(Context context) {
        super(context);
    }

    public XScreenPanel2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setShown(boolean shown) {
        setShownStaggered(shown, true);
    }

    public void setShownStaggered(boolean shown, boolean staggered) {
        this.shown = shown;
        if (getHandler() != null) {
            // Drops a fallback left from an earlier call before this transition schedules its own.
            getHandler().removeCallbacks(finishTask);
        }
        if (shown) {
            // This first animation is only a probe: a non-null result means the subclass animates,
            // and each child then gets its own fresh instance from another call.
            final Animation animation = staggered ? createEnterAnimation() : null;
            if (animation != null) {
                long delay = 0;
                for (int i = 0; i < getChildCount(); ++i) {//每层的显示动画
                    final Animation itemAnimation = createEnterAnimation();
                    itemAnimation.setDuration(getAnimationDuration());
                    // Offsets run 0, 75, 150, ... With 250 ms each, four children end at 225 + 250
                    // = 475 ms, inside 500 ms. Five end at 550 ms, so the fallback waits longer.
                    itemAnimation.setStartOffset(delay);
                    itemAnimation.setFillAfter(true);
                    // Only the last child gets a listener; with equal durations and the largest
                    // offset it is the last to finish.
                    if (i == getChildCount() - 1) {
                        itemAnimation.setAnimationListener(new Animation.AnimationListener() {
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
                                        onShow();
                                    }
                                }, 10);

                                if (getHandler() != null) {
                                    getHandler().removeCallbacks(finishTask);
                                }
                            }
                        });
                    }
                    getChildAt(i).startAnimation(itemAnimation);
                    // After the loop, delay equals the child count times 75, one step past the
                    // last offset.
                    delay += 75;
                }

                // With no children no listener exists, so only finishTask ends the state change,
                // at least 500 ms later, if a handler is available.
                animating = true;
                if (getHandler() != null) {
                    // With six children delay is 450, so the fallback waits 700 ms while the last
                    // animation ends at 625 ms.
                    getHandler().postDelayed(finishTask, Math.max(500, delay + getAnimationDuration()));
                }
            } else {
                onShow();
            }
        } else {
            // Hiding mirrors showing, with exit animations and onHide.
            final Animation animation = staggered ? createExitAnimation() : null;
            if (animation != null) {
                long delay = 0;
                for (int i = 0; i < getChildCount(); ++i) {//每层的隐藏动画
                    final Animation itemAnimation = createExitAnimation();
                    itemAnimation.setDuration(getAnimationDuration());
                    itemAnimation.setStartOffset(delay);
                    itemAnimation.setFillAfter(true);
                    if (i == getChildCount() - 1) {
                        itemAnimation.setAnimationListener(new Animation.AnimationListener() {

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
                    }
                    getChildAt(i).startAnimation(itemAnimation);
                    delay += 75;
                }

                // As on the show path, an empty panel relies on finishTask alone to call onHide.
                animating = true;
                if (getHandler() != null) {
                    getHandler().postDelayed(finishTask, Math.max(500, delay + getAnimationDuration()));
                }
            } else {//没有动画直接隐藏
                onHide();
            }
        }
    }

    /**
     * Returns the requested state, which is set before any animation runs, not what is already on
     * screen.
     */
    public boolean isPanelShown() {
        return shown;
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

    /**
     * Per-child duration; the stagger offsets add to it, so the total time grows with the child
     * count.
     */
    protected long getAnimationDuration() {
        return 250;
    }

}

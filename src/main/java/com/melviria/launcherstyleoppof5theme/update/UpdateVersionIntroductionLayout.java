/*
 * A full-size page the user pushes upward to dismiss. All children are drawn shifted by offsetY,
 * which is 0 at rest and can go down to -height. Every touch is intercepted: an upward drag beyond
 * touchSlop starts sliding, later moves shift the page within that range, and release or dragging
 * past a third of the height starts a 450 ms settle either off the top or back to rest.
 * animateDismiss runs a 500 ms exit that the hosting view triggers on back or home. Either
 * completed exit calls onGuideDismissed, which sends message 1 to module 18 so the host removes
 * this page.
 */
package com.melviria.launcherstyleoppof5theme.update;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.go.gl.graphics.GLCanvas;
import com.go.gl.view.GLRelativeLayout;
import com.go.gl.widget.GLTextView;
import com.melviria.launcherstyleoppof5theme.LauncherApplication;
import com.melviria.launcherstyleoppof5theme.R;
import com.melviria.launcherstyleoppof5theme.common.manager.MessageDispatcher;

public class UpdateVersionIntroductionLayout extends GLRelativeLayout {
    /**
     * State flow: NONE becomes SLIDING on a drag, then DISMISSING or PLAYING when it settles;
     * PLAYING is the return to rest and goes back to NONE when it ends.
     */
    private static final int STATE_NONE = 0x00000000;
    private static final int STATE_SLIDING = 0x00000001;
    private static final int STATE_DISMISSING = 0x00000002;
    private static final int STATE_PLAYING = 0x00000003;

    private int state = STATE_NONE;
    private VelocityTracker velocityTracker;
    private int minFlingVelocity;
    private int touchSlop;
    private int slideThreshold;
    private int snapThreshold;

    private float touchDownY;
    /**
     * Vertical pixel shift applied in dispatchDraw; kept between -height and 0 by clampOffset.
     */
    private int offsetY;

    private GLTextView versionNameText;
    private GLTextView shortTipsText;
    private GLTextView updateTipsText;

    private ValueAnimator offsetAnimator;

    public UpdateVersionIntroductionLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        touchSlop = context.getResources().getDimensionPixelOffset(R.dimen.slide_move_slop);
        // Four times the system minimum fling speed, so only a quick upward flick dismisses a
        // short drag.
        minFlingVelocity = 4 * (ViewConfiguration.get(LauncherApplication.getAppContext()).getScaledMinimumFlingVelocity());
    }

    @Override
    protected void dispatchDraw(GLCanvas canvas) {
        canvas.save();
        canvas.translate(0, offsetY);
        super.dispatchDraw(canvas);
        canvas.restore();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Claiming every event keeps touches away from the text children and routes them all to
        // onTouchEvent.
        return true;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Thresholds follow the height; at 1200 px, slideThreshold is 400 and snapThreshold is
        // 133.
        slideThreshold = getHeight() / 3;
        snapThreshold = slideThreshold / 3;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float y = event.getY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                touchDownY = y;

                if (velocityTracker == null) {
                    velocityTracker = VelocityTracker.obtain();
                }

                velocityTracker.clear();
                velocityTracker.addMovement(event);

                break;
            }

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                // UP and CANCEL both settle, using the release velocity in pixels per second,
                // where negative means upward.
                velocityTracker.addMovement(event);
                int velocity = computeVelocity();
                animateSettle(velocity);
                break;
            }

            case MotionEvent.ACTION_MOVE: {
                velocityTracker.addMovement(event);

                // touchDownY is reset after each applied step, so offset is the movement since the
                // last applied move.
                int offset = (int) (y - touchDownY);

                if (state == STATE_NONE) {
                    // Only an upward drag longer than the slop starts sliding; downward drags from
                    // rest are ignored.
                    if (-offset > touchSlop) {
                        state = STATE_SLIDING;
                        offsetY = offset;
                        touchDownY = y;
                        clampOffset();
                        postInvalidate();
                    }

                } else if (state == STATE_SLIDING) {
                    // Moves of one pixel or less are not applied and touchDownY is kept, so they
                    // add up until they pass the cutoff.
                    if (Math.abs(offset) > 1) {
                        offsetY = offset + offsetY;
                        touchDownY = y;
                        clampOffset();
                        postInvalidate();
                    }
                }

                break;
            }

        }

        return true;
    }

    private int computeVelocity() {
        velocityTracker.computeCurrentVelocity(1000);
        int velocity = (int) velocityTracker.getYVelocity();
        return velocity;
    }

    private void animateSettle(int velocity) {
        if (state == STATE_SLIDING) {
            int toY = 0;
            // With snapThreshold 133, a release at -150 dismisses, and a release at -100 dismisses
            // only when the upward speed exceeds minFlingVelocity; anything else returns to 0.
            boolean isDradUp = offsetY <= -snapThreshold;
            if (isDradUp || -velocity > minFlingVelocity) {
                toY = -getHeight();
                state = STATE_DISMISSING;
            } else {
                state = STATE_PLAYING;
            }

            offsetAnimator = new ValueAnimator();
            offsetAnimator.setDuration(450);
            // Runs from wherever the page is now to the chosen target.
            offsetAnimator.setIntValues(offsetY, toY);
            offsetAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
            offsetAnimator.addListener(new Animator.AnimatorListener() {
                private boolean cancelled;

                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // A cancelled settle never reports dismissal; it returns to NONE unless a
                    // dismiss has taken over.
                    if (!cancelled) {
                        if (state == STATE_DISMISSING) {
                            onGuideDismissed();
                        } else {
                            state = STATE_NONE;
                        }
                    } else if (state != STATE_DISMISSING) {
                        state = STATE_NONE;
                    }
                    // The next settle or dismiss will create a new animator.
                    offsetAnimator = null;
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    cancelled = true;
                }

            });

            offsetAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    offsetY = (Integer) animation.getAnimatedValue();
                    postInvalidate();
                }

            });
            offsetAnimator.start();
        }

    }

    private void clampOffset() {
        int height = getHeight();
        // A page pulled down below rest is held at 0, and one pushed further than its own height
        // is held at -height.
        if (offsetY > 0) {
            offsetY = 0;
        } else if (offsetY < -height) {
            offsetY = -height;
        }

        // Passing slideThreshold settles right away with zero velocity; past it, the offset is
        // beyond snapThreshold, so the page always dismisses without waiting for release.
        if (offsetY < -slideThreshold) {
            animateSettle(0);
        }
    }

    public void animateDismiss() {
        // Once dismissing, repeated back or home presses are ignored.
        if (isDismissing()) {
            return;
        }

        // The state is set before the cancel below, so the cancelled settle's end callback sees
        // DISMISSING, leaves the state alone and does not report dismissal.
        state = STATE_DISMISSING;

        if (offsetAnimator != null) {
            offsetAnimator.cancel();
        }

        offsetAnimator = new ValueAnimator();
        offsetAnimator.setDuration(500);
        // Starts from the current offset, so a half-dragged page exits from where it is.
        offsetAnimator.setIntValues(offsetY, -getHeight());
        offsetAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        offsetAnimator.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                onGuideDismissed();
                offsetAnimator = null;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

        });

        offsetAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                offsetY = (Integer) animation.getAnimatedValue();
                postInvalidate();
            }

        });
        offsetAnimator.start();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        versionNameText = (GLTextView) findViewById(R.id.version_name);
        shortTipsText = (GLTextView) findViewById(R.id.short_tips);
        updateTipsText = (GLTextView) findViewById(R.id.update_tips);
    }

    public void bindVersionInfo(String versionName, int shortTipsResId, int updateTipsResId) {
        versionNameText.setText(versionName);
        // A resource id of 0, which getIdentifier yields for unknown names, hides the matching
        // text instead of setting it.
        if (shortTipsResId > 0) {
            shortTipsText.setText(shortTipsResId);
            shortTipsText.setVisibility(View.VISIBLE);
        } else {
            shortTipsText.setVisibility(View.GONE);
        }

        if (updateTipsResId > 0) {
            updateTipsText.setText(updateTipsResId);
            updateTipsText.setVisibility(View.VISIBLE);
        } else {
            updateTipsText.setVisibility(View.GONE);
        }
    }

    public void onGuideDismissed() {
        // Module 18 is UpdateVersionIntroductionView, whose message 1 removes and cleans up this
        // layout.
        MessageDispatcher.getInstance().sendMessage(-1, 18, 1, null);
    }

    public boolean isDismissing() {
        return state == STATE_DISMISSING;
    }

}

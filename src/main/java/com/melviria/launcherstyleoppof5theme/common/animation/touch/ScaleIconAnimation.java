/*
 * Press feedback for an icon. Event 0 shrinks it to 70% over 100 ms, and it then grows back to
 * full size over 180 ms once a follow-up event is known. onStateEnter starts the shrink. drawFrame
 * draws the icon scaled about its center, and each time the animation finishes it reports the
 * state through startAnimation and picks the next phase. That choice uses the manager's flags or
 * an event buffered during the shrink. onStateExit deactivates the animator for any event other
 * than -1 and 0.
 */
package com.melviria.launcherstyleoppof5theme.common.animation.touch;

import android.view.animation.AccelerateDecelerateInterpolator;

import com.go.gl.animation.InterpolatorValueAnimation;
import com.go.gl.graphics.GLCanvas;
import com.melviria.launcherstyleoppof5theme.common.views.icon.GLModel3DView;

public class ScaleIconAnimation extends AbstractIconAnimator {

    private InterpolatorValueAnimation animation;
    private int width, height;	
    private float scale = 1.0f;
    
	public ScaleIconAnimation(GLModel3DView view) {
        super(view);
        animation = new InterpolatorValueAnimation(1f);        
        animation.setInterpolation(new AccelerateDecelerateInterpolator());
    }

    @Override
    public void reset() {
        
    }

    @Override
    public void onStateEnter(int event) {
        if (event == 0) {
            this.state = event;
            this.active = true;
            // The size is captured at press time and used as the scaling pivot for every later
            // frame.
            this.width=this.view.getMeasuredWidth();
            this.height=this.view.getMeasuredHeight();
            this.animation.start(1f, 0.7f, 100l);
            invalidateView();
        }
        
    }

    @Override
    public void drawFrame(GLCanvas canvas) {
        // When animate returns false, scale keeps its value from the last frame.
        boolean animate = this.animation.animate();
        if (animate) {
            this.scale = this.animation.getValue();
        }
        int countBeforeTransform = canvas.save();
        // Translate, scale and translate back pivot on the center. For a 100x80 view the pivot is
        // (50,40).
        canvas.translate(this.width / 2, this.height / 2);
        canvas.scale(scale, scale);
        canvas.translate(-this.width / 2, -this.height / 2);
        this.drawView(canvas);
        canvas.restoreToCount(countBeforeTransform);
        // After the shrink finishes (state 0), the grow is chosen in this order: pending drop
        // (100), then moving (101), then a buffered event. With none of these, state becomes -1 so
        // later finished frames do not report again.
        if (this.animation.isFinished() && this.state != -1) {
            startAnimation(this.state);
            if (this.state == 0){
                if (TouchAnimationManager.getInstance().isPendingDrop()) {
                    this.state = 100;
                    this.animation.start(0.7f, 1f, 180l);
                }else if (TouchAnimationManager.getInstance().isMoving()) {
                    this.state = 101;
                    this.animation.start(0.7f, 1f, 180l);
                } else if (hasPendingEvent()) {
                    this.state = this.lastEvent;
                    this.animation.start(0.7f, 1f, 180l);
                    this.lastEvent = -1;
                } else {
                    this.state = -1;
                }
            }
        }
        invalidateView();
    }

    @Override
    public void onStateChange(int event) {

        // Events arriving during the shrink are buffered, and the latest one wins.
        if (this.state == 0) {
            this.lastEvent = event;
        }
        // Going from state 1 to event 100 only relabels the state and does not restart the grow.
        if (this.state == 1 && event == 100) {
            this.state = event;
        } else if (canStart(event)) {
            this.state = event;
            this.animation.start(0.7f, 1f, 180l);
        }
    }

    @Override
    public void onStateExit(int event) {
        // Event 0 is the shrink's own completion, so it must not end the animation. Only later
        // events clear the buffer and deactivate.
        if (event != -1 && event != 0) {
            this.lastEvent = -1;
            this.active = false;
        }
    }
    
    private boolean canStart(int event) {
        // A grow starts only from the idle state -1, and only for events 1, 100 or 101.
        return this.state == -1 && (event == 1 || event == 100 || event == 101);
    }

    private boolean hasPendingEvent() {
        return lastEvent == 1 
                || lastEvent == 100 || lastEvent == 101;
    }

    @Override
    public boolean isBusy() {
        // Always busy, so draw always reports true.
        return true;
    }
    
}

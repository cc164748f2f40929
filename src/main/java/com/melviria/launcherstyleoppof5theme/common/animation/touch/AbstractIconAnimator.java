/*
 * Base class for per-icon touch animations. It sends integer events to onStateEnter while the
 * animator is inactive and to onStateChange once it is active, and it copies some events into the
 * shared TouchAnimationManager flags. Subclasses call startAnimation when a phase completes. That
 * call posts onStateExit and the listener dispatch through TaskRunner, then resets the manager if
 * the subclass went inactive. Subclasses supply the four hooks and isBusy.
 */
package com.melviria.launcherstyleoppof5theme.common.animation.touch;

import com.go.gl.graphics.GLCanvas;
import com.melviria.launcherstyleoppof5theme.common.manager.TaskRunner;
import com.melviria.launcherstyleoppof5theme.common.views.icon.GLModel3DView;

import java.util.Random;

public abstract class AbstractIconAnimator implements IconAnimation {

    protected static Random random = new Random();

    /**
     * -1 means no state. Subclasses store event codes here.
     */
    protected int state = -1;
    protected int lastEvent = -1;

    protected GLModel3DView view;
    protected boolean active;

    public AbstractIconAnimator(GLModel3DView view) {
        this.view = view;
    }

    @Override
    public final boolean handleEvent(int event) {
        boolean handled = true;
        // While inactive, event 100 is only forwarded to the manager and reported as not handled.
        // Every other event goes to onStateEnter and returns true, even if the subclass ignores
        // it.
        if (!active) {
            if (event == 100) {
                TouchAnimationManager.getInstance().dispatchEvent(100);
                handled = false;
            } else {
                onStateEnter(event);
            }
        } else {
            // The manager flags are set before onStateChange runs, so the subclass and its later
            // frames can read them.
            if (event == 101) {
                TouchAnimationManager.getInstance().setMoving(true);
            } else if (event == 100) {
                TouchAnimationManager.getInstance().setPendingDrop(true);
            }
            onStateChange(event);
        }
        return handled;
    }

    public final void startAnimation(final int event) {
        // Event 0 is dispatched at once on the calling thread. Every other event is posted:
        // onStateExit runs first, then the dispatch, then a manager reset if this animator is no
        // longer active.
        if(event == 0){
            TouchAnimationManager.getInstance().dispatchEvent(event);
        }else{
            TaskRunner.post(new Runnable(){

                @Override
                public void run() {
                    onStateExit(event);
                    TouchAnimationManager.getInstance().dispatchEvent(event);
                    if(!AbstractIconAnimator.this.active && event != 0){
                        TouchAnimationManager.getInstance().reset();
                    }
                }
                
            });
        }
    }

    @Override
    public final boolean isActive() {
        return active;
    }

    @Override
    public final boolean draw(GLCanvas canvas) {
        if (this.active) {
            drawFrame(canvas);
        }
        // Returns isBusy whether or not a frame was drawn.
        return isBusy();
    }

    public abstract void onStateEnter(int event);

    public abstract void drawFrame(GLCanvas canvas);

    public abstract void onStateChange(int event);

    public abstract void onStateExit(int event);

    /**
     * Invalidation is posted through TaskRunner instead of being called directly. Nothing happens
     * when there is no view.
     */
    protected void invalidateView() {
        if (view != null) {
            TaskRunner.post(new Runnable() {
                @Override
                public void run() {
                    view.invalidate();
                }
            });
        }
    }

    protected void drawView(GLCanvas canvas) {
        if (view != null) {
            view.drawIcon(canvas);
        }
    }
}

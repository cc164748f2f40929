/*
 * Plays a full-screen clean-tasks animation on request and tears it down once it finishes, driven
 * only by messages. A message with what 256 carries an anchor view and a duration; it builds a
 * CleanTasksAnimationView, shows this overlay and registers it as a key handler. When the
 * animation's end runnable fires, the view unregisters from key handling and sends itself what 1
 * through the dispatcher. That what 1 message removes and cleans up the child and hides the
 * overlay, leaving it ready for the next 256.
 */
package com.melviria.launcherstyleoppof5theme.common.views.icon;

import android.content.Context;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.go.gl.view.GLFrameLayout;
import com.go.gl.view.GLView;
import com.melviria.launcherstyleoppof5theme.common.callback.CountingHandler;
import com.melviria.launcherstyleoppof5theme.common.callback.ActionCallback;
import com.melviria.launcherstyleoppof5theme.common.manager.KeyEventHandlerRegistry;
import com.melviria.launcherstyleoppof5theme.common.manager.MessageDispatcher;
import com.melviria.launcherstyleoppof5theme.common.manager.ModuleRegistry;
import com.melviria.launcherstyleoppof5theme.common.views.icon.clean.CleanTasksAnimationView;

/**
 * Full-screen overlay that plays the clean-tasks animation. Registered as module 25 and as a
 * message receiver on construction. Every key callback but onMenuPressed returns true, so back and
 * home stop here while it is registered.
 */
public class CustomFakeIconAnimationView extends GLFrameLayout implements ActionCallback, CountingHandler {

    /**
     * Non-null only between a start and the following reset, so it also acts as the flag that
     * makes a second start a no-op.
     */
    private CleanTasksAnimationView animationView;

    public CustomFakeIconAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        MessageDispatcher.getInstance().registerMessageReceiver(this);
        ModuleRegistry.getInstance().registerModule(this);
    }

    @Override
    public int getCount() {
        return 25;
    }

    @Override
    public boolean handleMessage(int sender, int what, Message message) {
        // Every what, known or not, is reported as handled by returning true.
        switch (what) {
            case 256:
                // Arguments: the view to animate from and the animation duration.
                Object[] args = (Object[]) message.obj;

                if (null != args) {
                    // args[0] must be a GLView and args[1] a Long, or these casts throw.
                    startAnimation((GLView) args[0], (Long) args[1]);
                }

                break;
            case 1:
                resetAnimation();
                break;

            default:
                break;

        }
        return true;
    }

    private void startAnimation(GLView anchorView, long duration) {
        // A repeated 256 while an animation is still playing is dropped instead of stacking a
        // second child view.
        if (animationView == null) {
            animationView = new CleanTasksAnimationView(getContext());

            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

            addView(animationView, lp);
            setVisibility(View.VISIBLE);
            // While registered, back and home are swallowed by this view until onCleanAnimationEnd
            // unregisters it.
            KeyEventHandlerRegistry.getInstance().registerHandler(this);
            // The end callback does not reset the view directly; it goes through the dispatcher,
            // so teardown happens in handleMessage.
            animationView.start(anchorView,
                    new Runnable() {
                        @Override
                        public void run() {
                            onCleanAnimationEnd();
                        }
                    },
                    duration);
        }
    }

    private void resetAnimation() {
        if (animationView != null) {
            // The child is detached before cleanup, and the field is nulled so the next 256 builds
            // a fresh view.
            removeView(animationView);

            animationView.cleanup();

            animationView = null;
        }
        // Runs even when no animation exists, so a stray what 1 still hides the overlay.
        setVisibility(View.INVISIBLE);
    }

    private void onCleanAnimationEnd() {
        // Ask this module to reset itself once the animation has finished.
        MessageDispatcher.getInstance().sendMessage(-1, 25, 1, null);
        // Key handling is released in the same call that queues the reset.
        KeyEventHandlerRegistry.getInstance().unregisterHandler(this);
    }

    @Override
    public boolean onMenuPressed() {
        return false;
    }

    @Override
    public boolean isHandlerActive() {
        return true;
    }

    @Override
    public boolean onBackPressed() {
        return true;
    }

    @Override
    public boolean isHandlerEnabled() {
        return true;
    }

    @Override
    public boolean onHomePressed() {
        return true;
    }

    @Override
    public boolean isHandlerVisible() {
        return true;
    }
}

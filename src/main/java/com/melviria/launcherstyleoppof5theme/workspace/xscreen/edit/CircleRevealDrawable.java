/*
 * Draws a drawable as a square that grows out from the centre of a target GLView and later fades
 * out at full size. start() runs a 150 ms expand animator from 0 to 1, and stopAnimation() swaps
 * in a 300 ms collapse animator from 1 to 0. draw() reads whichever animator is current, either to
 * size the content or to fade it. If hide() is called while the expand is still running, it only
 * sets pendingHide, and the expand animator's end listener then starts the collapse. Nothing is
 * drawn unless active is set, and the collapse end listener clears all three flags.
 */
package com.melviria.launcherstyleoppof5theme.workspace.xscreen.edit;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.drawable.Drawable;

import com.go.gl.graphics.GLCanvas;
import com.go.gl.graphics.GLDrawable;
import com.go.gl.view.GLView;

import java.lang.ref.WeakReference;

public class CircleRevealDrawable extends GLDrawable {

    /**
     * Held weakly, so draw() simply stops once the view has been collected.
     */
    private WeakReference<GLView> targetView;
    private Drawable content;

    private ValueAnimator animator;
    private boolean active = false;
    private boolean collapsing = false;
    private boolean pendingHide = false;

    /**
     * Clears the background of the previously targeted view, if that view is still alive, before
     * switching to the new one.
     */
    public void setTarget(GLView view) {
        if (targetView != null && targetView.get() != null)
            targetView.get().setBackgroundDrawable(null);

        targetView = new WeakReference<GLView>(view);
    }
    /**
     * Must be set before start(), because draw() calls setBounds on it without a null check.
     */
    public void setContent(Drawable content) {
        this.content = content;
    }

    /**
     * Listeners are removed before cancel(), because cancel() fires onAnimationEnd. Otherwise the
     * old end callback could act on pendingHide for the new run.
     */
    public void start() {
        if (animator != null) {
            animator.removeAllListeners();
            animator.cancel();
        }
        active = true;
        collapsing = false;
        pendingHide = false;

        animator = ValueAnimator.ofFloat(0.0F, 1.0F);
        animator.setDuration(150);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                invalidateSelf();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (pendingHide) {
                    pendingHide = false;
                    stopAnimation(false);
                }
            }
        });
        animator.start();
    }

    public void hide() {
        stopAnimation(true);
    }

    /**
     * active is set only by start(), which always creates animator, so animator is non-null past
     * the guard. A second stop while collapsing returns early.
     */
    public void stopAnimation(boolean manual) {
        if (!active || collapsing)
            return;

        if(manual && animator.isRunning()) {
            pendingHide = true;
        } else {
            collapsing = true;
            animator = ValueAnimator.ofFloat(1.0F, 0.0F);
            animator.setDuration(300);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    invalidateSelf();
                }
            });
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    active = false;
                    collapsing = false;
                    pendingHide = false;
                }
            });
            animator.start();
        }
    }

    @Override
    public void draw(GLCanvas canvas) {
        if (!active || targetView == null)
            return;

        GLView view = targetView.get();
        if (view == null)
            return;

        int vw = view.getWidth();
        if (vw <= 0)
            return;
        int vh = view.getHeight();
        if (vh <= 0)
            return;

        // Values outside (0, 1] draw nothing, so the expand's first frame at exactly 0 is skipped.
        float process = (Float)animator.getAnimatedValue();
        if (process <= 0 || process > 1)
            return;

        // Example: a 400×300 view at process 0.5 gives radius 400 × 0.5 × 1.414 ≈ 282.8 and offset
        // (58.6, 8.6). While collapsing, the radius stays at 565.6 and only the alpha changes: 255
        // × 0.5 gives 127.
        float radius;
        if (!collapsing)
            radius = Math.max(vw, vh) * process * 1.414F;
        else
            radius = Math.max(vw, vh) * 1.0F * 1.414F;

        canvas.save();
        canvas.clipRect(0, 0, vw, vh);
        canvas.translate((vw - radius) / 2, (vh - radius) / 2);

        // The canvas's current alpha is kept so it can be put back after the faded draw.
        int alpha = canvas.getAlpha();
        if (collapsing)
            canvas.setAlpha((int)(255 * process));

        content.setBounds(0, 0, (int)radius, (int)radius);
        canvas.drawDrawable(content);

        if (collapsing)
            canvas.setAlpha(alpha);

        canvas.restore();
    }

}

package com.melviria.launcherstyleoppof5theme.common.drag;

import android.content.Context;

import com.go.gl.animator.Animator;
import com.go.gl.animator.AnimatorListenerAdapter;
import com.go.gl.animator.FloatValueAnimator;
import com.go.gl.animator.ValueAnimator;
import com.go.gl.graphics.GLCanvas;
import com.go.gl.view.GLView;
import com.go.gl.view.GLViewGroup;
import com.go.gl.view.GLViewParent;
import com.melviria.launcherstyleoppof5theme.common.views.GLTopContainer;

/**
 * The image that follows the finger during a drag: the dragged view drawn over everything, scaled
 * about its centre. Its bounds keep the dragged view's own size.
 */
public class DragView extends GLView {
    private final GLView contentView;
    private float scale;
    private FloatValueAnimator animator;

    public DragView(Context context, GLView contentView, float scale) {
        super(context);
        this.contentView = contentView;
        this.scale = scale;
    }

    /** The view being dragged. */
    public GLView getContentView() {
        return contentView;
    }

    /** Places the drag view's top left corner in its parent. */
    public void moveTo(int left, int top) {
        GLTopContainer.ContainerLayoutParams lp = (GLTopContainer.ContainerLayoutParams) getLayoutParams();
        lp.left = left;
        lp.top = top;
        layout(left, top, left + lp.width, top + lp.height);
        invalidate();
    }

    @Override
    protected void onDraw(GLCanvas canvas) {
        canvas.save();
        canvas.scale(scale, scale, getWidth() / 2f, getHeight() / 2f);
        contentView.draw(canvas);
        canvas.restore();
    }

    /** Takes the drag view off the screen; doing it twice does nothing. */
    public void remove() {
        if (animator != null && animator.isRunning()) {
            animator.end();
        }
        GLViewParent parent = getGLParent();
        if (parent instanceof GLViewGroup) {
            ((GLViewGroup) parent).removeView(this);
        }
    }

    /** Moves the drag view to (x, y) at the dragged view's own size, then removes it. */
    public void animateTo(GLView target, int duration, int x, int y, Runnable onFinish) {
        animateToWithScale(target, duration, x, y, 1f, onFinish);
    }

    /**
     * Moves the drag view's top left corner to (x, y) while its scale turns into the given one,
     * then removes it and runs onFinish (if any).
     *
     * @param target the view the drag lands on
     */
    public void animateToWithScale(GLView target, int duration, final int x, final int y,
            final float toScale, final Runnable onFinish) {
        final int fromX = getLeft();
        final int fromY = getTop();
        final float fromScale = scale;
        animator = FloatValueAnimator.ofFloat(0, 1);
        animator.setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float f = animation.getAnimatedFraction();
                scale = fromScale + (toScale - fromScale) * f;
                moveTo(Math.round(fromX + (x - fromX) * f), Math.round(fromY + (y - fromY) * f));
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                animator = null;
                remove();
                if (onFinish != null) {
                    onFinish.run();
                }
            }
        });
        animator.start();
    }
}

/*
 * Draws a thin white track near the bottom edge, with a thicker pink segment one page-slot wide
 * that marks the current page of a ScrollerViewGroup. When onPageChanged is called, it stores the
 * old and new page, rebuilds the pink child at slot size if the page count changed, and starts a
 * 200 ms animator from 0 to 1. On each frame dispatchDraw reads that animator and draws the
 * segment part way between the old and new slots. It keeps invalidating until the value reaches 1.
 * The pink child is created in onFinishInflate, so inflation must finish before the first page
 * change.
 */
package com.melviria.launcherstyleoppof5theme.common.views.indicator;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;

import com.go.gl.graphics.GLCanvas;
import com.go.gl.view.GLRelativeLayout;
import com.go.gl.view.GLViewGroup;
import com.go.gl.widget.GLImageView;
import com.melviria.launcherstyleoppof5theme.R;
import com.melviria.launcherstyleoppof5theme.common.util.DensityUtils;
import com.melviria.launcherstyleoppof5theme.common.views.ScrollerViewGroup;

public class AppDrawerIndicatorView extends GLViewGroup implements ScrollerViewGroup.OnScrollListener {
    private GLImageView whiteIndicator;
    private GLImageView pinkIndicator;

    private int currentIndex;
    private int previousIndex;
    private int pageCount;

    private float itemWidth;

    /**
     * Horizontal sizes are given for a 720-pixel-wide reference screen and scaled to the real
     * width: at 1080 pixels the track is 600 pixels long and starts 213 pixels from the left.
     */
    private static final int indicatorWidth = (int) (400.0f * DensityUtils.screenWidth / 720.0f);
    private static final int startOffset = (int) (142.0f * DensityUtils.screenWidth / 720.0f);

    /**
     * Vertical sizes scale against a 1280-pixel-tall reference; the pink segment is three times as
     * thick as the white track, and both end bottomMargin above the view's bottom.
     */
    private static final int bottomMargin = (int) (32.0f * DensityUtils.screenHeight / 1280.0f);
    private static final int whiteHeight = (int) (2.0f * DensityUtils.screenHeight / 1280.0f);
    private static final int pinkHeight = (int) (6.0f * DensityUtils.screenHeight / 1280.0f);

    private boolean enabled = true;

    private boolean animationEnabled = true;

    private ValueAnimator animator;

    public AppDrawerIndicatorView(Context context) {
        super(context);
    }

    public AppDrawerIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AppDrawerIndicatorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Both children are built here; onPageChanged adds and resizes the pink one and calls
        // requestLayout on it, so it depends on this having run.
        whiteIndicator = new GLImageView(mContext);
        whiteIndicator.setBackgroundResource(R.drawable.appdrawer_indicator_white);
        pinkIndicator = new GLImageView(mContext);
        pinkIndicator.setBackgroundResource(R.drawable.appdrawer_indicator_pink);
        // Invisible, so the regular child pass skips the pink segment and dispatchDraw places it
        // itself.
        pinkIndicator.setVisibility(INVISIBLE);

        GLRelativeLayout.LayoutParams lp = new GLRelativeLayout.LayoutParams(indicatorWidth, whiteHeight);
        lp.leftMargin = startOffset;
        addView(whiteIndicator, lp);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        int height = bottom - top;

        if (whiteIndicator != null) {
            whiteIndicator.layout(startOffset, height - bottomMargin - whiteHeight, startOffset + indicatorWidth, height
                    - bottomMargin);
        }

        if (pinkIndicator != null) {
            // The last slot's right edge is the track's own end, not the slot formula, so the
            // segment ends flush with the track when itemWidth has a fraction, as with 7 pages on
            // a 600-pixel track (about 85.7 pixels per slot).
            if (currentIndex == pageCount - 1) {
                pinkIndicator.layout(
                        (int) (startOffset + currentIndex * itemWidth),
                        height - bottomMargin - pinkHeight,
                        startOffset + indicatorWidth,
                        height - bottomMargin);
            } else {
                pinkIndicator.layout(
                        (int) (startOffset + currentIndex * itemWidth),
                        height - bottomMargin - pinkHeight,
                        (int) (startOffset + currentIndex * itemWidth + itemWidth),
                        height - bottomMargin);
            }

        }
    }

    @Override
    public void onPageChanged(int newIndex, int lastIndex, ScrollerViewGroup scrollerViewGroup) {
        // With animation disabled the segment starts at the new slot, so it does not slide.
        previousIndex = animationEnabled ? lastIndex : newIndex;
        currentIndex = newIndex;
        // Slot width and the pink child's size are rebuilt only when the page count changes; 4
        // pages on a 600-pixel track give 150-pixel slots.
        int n = scrollerViewGroup.getPageCount();
        if (n != pageCount) {
            pageCount = n;
            itemWidth = (float) indicatorWidth / pageCount;

            // Removing and re-adding the pink child is how it gets layout params one slot wide.
            removeView(pinkIndicator);
            GLRelativeLayout.LayoutParams lp = new GLRelativeLayout.LayoutParams((int) itemWidth, pinkHeight);
            addView(pinkIndicator, lp);
        }
        animator = null;
        if (animator == null) {
            animator = new ValueAnimator();
            animator.setFloatValues(0f, 1f);
            animator.setDuration(200);
        }
        animator.start();
        // Requests a layout pass so onLayout moves the segment's bounds to the new slot.
        pinkIndicator.requestLayout();
    }

    @Override
    public void setAnimationEnabled(boolean enabled) {
        animationEnabled = enabled;
    }

    @Override
    protected void dispatchDraw(GLCanvas canvas) {
        super.dispatchDraw(canvas);

        if (pinkIndicator != null) {
            canvas.save();
            // The animator is created in onPageChanged; until then the segment sits at the current
            // slot.
            float interpolate = animator != null ? (Float) animator.getAnimatedValue() : 1f;
            // Linear blend between the previous and current slot starts: with startOffset 213 and
            // itemWidth 150, going from slot 0 to slot 2 at value 0.5 gives x = 213·0.5 + 513·0.5
            // = 363.
            float x = (startOffset + previousIndex * itemWidth) * (1 - interpolate) + (startOffset + currentIndex
                    * itemWidth)
                    * interpolate;
            float y = getHeight() - bottomMargin - pinkHeight;

            canvas.translate(x, y);
            pinkIndicator.draw(canvas);
            canvas.translate(-x, -y);

            canvas.restore();
            // Keeps requesting frames until the animator reaches 1, so the slide runs without
            // further input.
            if (interpolate < 1f) {
                invalidate();
            }
        }
    }

    @Override
    public void cleanup() {
        super.cleanup();
    }
}

/*
 * Draws a page indicator: a thin white track and a thicker pink segment, one page wide, that
 * slides along it. All sizes are fixed fractions of DensityUtils.screenWidth and screenHeight,
 * scaled from a 720 by 1280 reference. The white track is added in onFinishInflate.
 * updateIndicator adds or resizes the pink segment when the page count changes and starts a 200 ms
 * animator. dispatchDraw then draws the segment between the old and new page positions,
 * invalidating until the animation ends.
 */
package com.melviria.launcherstyleoppof5theme.common.iconreplace;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.melviria.launcherstyleoppof5theme.R;
import com.melviria.launcherstyleoppof5theme.common.util.DensityUtils;

public class IconEditIndicatorView extends ViewGroup {
    /**
     * On a 1080-wide screen this gives a 600-pixel track starting 240 pixels from the left.
     */
    private final static int indicatorWidth = (int) (DensityUtils.screenWidth * 400f / 720);
    private final static int leftMargin = (int) (DensityUtils.screenWidth * 160f / 720);
    private final static int bottomMargin = (int) (DensityUtils.screenHeight * 32f / 1280);

    private final static int barHeight = (int) (DensityUtils.screenHeight * 2f / 1280);
    private final static int activeBarHeight = (int) (DensityUtils.screenHeight * 6f / 1280);
    private boolean handlerScreenChanged;

    private ImageView whiteIndicator, pinkIndicator;
    private int screenCount;
    private int fromScreen, toScreen;
    private float stepWidth;
    private ValueAnimator animator;
    private boolean canAnimation;

    public IconEditIndicatorView(Context context) {
        super(context);
        handlerScreenChanged = true;
        canAnimation = true;
    }

    public IconEditIndicatorView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        handlerScreenChanged = true;
        canAnimation = true;
    }

    public IconEditIndicatorView(Context context, AttributeSet attributeSet, int paramInt) {
        super(context, attributeSet, paramInt);
        handlerScreenChanged = true;
        canAnimation = true;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        whiteIndicator = new ImageView(getContext());
        whiteIndicator.setBackgroundResource(R.drawable.appdrawer_indicator_white);
        pinkIndicator = new ImageView(getContext());
        pinkIndicator.setBackgroundResource(R.drawable.appdrawer_indicator_pink);
        // Kept INVISIBLE so the normal child pass skips it; dispatchDraw draws it by hand at the
        // animated position.
        pinkIndicator.setVisibility(View.INVISIBLE);
        MarginLayoutParams params = new MarginLayoutParams(indicatorWidth, barHeight);
        params.leftMargin = leftMargin;
        addView(whiteIndicator, params);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int startY = b - t;
        if (whiteIndicator != null) {
            whiteIndicator.layout(leftMargin, startY - bottomMargin - barHeight, leftMargin + indicatorWidth, startY
                    - bottomMargin);
        }
        if (pinkIndicator != null) {
            // On the last page the segment's right edge is pinned to the track end instead of
            // being computed from stepWidth.
            if (toScreen == screenCount - 1) {
                pinkIndicator.layout((int) (leftMargin + toScreen * stepWidth), startY - bottomMargin - activeBarHeight,
                        leftMargin + indicatorWidth, startY - bottomMargin);
            } else {
                pinkIndicator.layout((int) (leftMargin + toScreen * stepWidth), startY - bottomMargin - activeBarHeight,
                        (int) (leftMargin + toScreen * stepWidth + stepWidth), startY - bottomMargin);
            }
        }
    }

    public void updateIndicator(int newScreen, int oldScreen, int screenCount) {
        fromScreen = oldScreen;
        toScreen = newScreen;
        // Only a new page count resizes the segment. stepWidth is the track split evenly, e.g. 600
        // over 4 pages gives 150.
        if (screenCount != this.screenCount) {
            this.screenCount = screenCount;
            stepWidth = indicatorWidth / (float) screenCount;
            removeView(pinkIndicator);
            LayoutParams params = new LayoutParams((int) stepWidth, activeBarHeight);
            addView(pinkIndicator, params);
        }
        animator = null;
        if (animator == null) {
            animator = new ValueAnimator();
            animator.setFloatValues(0f, 1.0f);
            animator.setDuration(200);
        }
        // Each call starts a fresh 0-to-1 animation over 200 ms.
        animator.start();
        pinkIndicator.requestLayout();
    }

    public void setHandlerScreenChanged(boolean handlerScreenChanged) {
        this.handlerScreenChanged = handlerScreenChanged;
    }

    public void setCanAnimation(boolean canAnimation) {
        this.canAnimation = canAnimation;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (pinkIndicator != null && animator != null) {
            canvas.save();
            float value = (Float) animator.getAnimatedValue();

            // Linear interpolation of the segment's left edge. From page 1 to page 2, with
            // stepWidth 150 and leftMargin 240, value 0.5 gives 195 + 270 = 465, halfway between
            // 390 and 540.
            float fs = (1f - value) * (leftMargin + fromScreen * stepWidth);
            float ss = (leftMargin + toScreen * stepWidth) * value;
            // Same top edge that onLayout gives the segment.
            float cy = getHeight() - bottomMargin - activeBarHeight;
            canvas.translate((fs + ss), cy);
            pinkIndicator.draw(canvas);
            canvas.translate(-(fs + ss), -cy);
            canvas.restore();
            // Requests another frame until the animator reaches 1.
            if (value < 1)
                invalidate();
        }

    }

    public int getScreenCount() {
        return screenCount;
    }
}

/*
 * Draws a horizontal row of page-indicator dots, one per screen, and animates the selection moving
 * between two dots. setData or updateScreen builds the list of IndicatorDot objects, layoutItems
 * computes each dot's active and inactive rectangles from the view size, and dispatchDraw paints
 * the dots over an optional white bar. On a screen change, updateScreen runs three animators
 * together: one shrinks the dot at to, one grows the dot at from after a short delay, and one
 * stretches and retracts the bar between their centres. The animator fields and the animating flag
 * persist across calls, so a new change can finish the previous run first.
 */
package com.melviria.launcherstyleoppof5theme.guide;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;

import com.go.gl.animation.InterpolatorFactory;
import com.melviria.launcherstyleoppof5theme.R;

import java.util.ArrayList;
import java.util.List;

public class IndicatorView2D extends ViewGroup {
    private ValueAnimator moveAnimator;
    private ValueAnimator stretchAnimator;
    private ValueAnimator fadeOutAnimator = null;
    private AnimatorSet animatorSet;
    private float lineHeight;
    private float lineWidth;
    private float lineX;
    private float lineY;
    /**
     * Set when the animator set starts and cleared when the stretch animator ends; dispatchDraw
     * paints the bar only while it is true.
     */
    private boolean lineVisible = false;
    private List<IndicatorDot> items;
    private boolean animating = false;
    /**
     * When false, updateScreen ignores every call, leaving the dot list and the selection
     * untouched.
     */
    private boolean handlerScreenChanged = true;
    /**
     * When false, updateScreen selects the target dot at once instead of animating.
     */
    private boolean canAnimation = true;
    private TimeInterpolator interpolator = InterpolatorFactory.getInterpolator(8, 0, new float[]{0.4f, 0.3f});
    /**
     * Both are recomputed on every layout: maxWidth is three quarters of the view width, and gap
     * is the space between neighbouring dots.
     */
    private int maxWidth;
    private int gap;
    private int screenCount;
    protected Paint paint = new Paint();

    public IndicatorView2D(Context context, AttributeSet attrs) {
        super(context, attrs);
        items = new ArrayList<IndicatorDot>();
        paint.setColor(Color.WHITE);
    }

    /**
     * Replaces every dot with a fresh unselected one; the new dots get rectangles only at the next
     * layout, and none is selected until updateScreen runs.
     */
    public void setData(int count) {
        screenCount = count;
        items.clear();
        for (int i = 0; i < count; i++) {
            IndicatorDot indicatorDot = createItem();
            items.add(indicatorDot);
        }
    }

    public int getScreenCount() {
        return screenCount;
    }

    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        layoutItems(l, t, r, b);
    }

    /**
     * Dots are squares of the indicator_item_size dimension, spaced one dot size apart and centred
     * both ways. If that row is wider than three quarters of the view, the row is pinned to that
     * width and the gap shrinks. Example with width 1080 and size 20: five dots span 180, so
     * startX is 450; thirty dots would span 1180 against maxWidth 810, so startX becomes 135 and
     * gap becomes (810-600)/29 = 7.
     */
    private void layoutItems(int l, int t, int r, int b) {
        if (items != null && items.size() > 0) {
            int width = r - l;
            int height = b - t;
            int indicatorSize = getResources().getDimensionPixelSize(R.dimen.indicator_item_size);
            maxWidth = width * 3 / 4;
            gap = indicatorSize;
            int cols = items.size();
            int totalWidth = cols * indicatorSize + (cols - 1) * gap;
            int startX;
            if (totalWidth > maxWidth) {
                startX = (width - maxWidth) / 2;
                if (cols > 1) {
                    gap = (maxWidth - cols * indicatorSize) / (cols - 1);
                }
            } else {
                startX = (width - totalWidth) / 2;
            }
            int startY = (height - indicatorSize) / 2;
            int maxX = startX + indicatorSize;
            int maxY = startY + indicatorSize;
            for (int i = 0; i < cols; i++) {
                int x = startX + i * (indicatorSize + gap);
                IndicatorDot indicatorDot = items.get(i);
                indicatorDot.getActiveBounds().set(x, startY, x + indicatorSize, maxY);
                // The inactive rectangle is the active one shrunk to 65 percent about its centre;
                // set copies the values, so the dot keeps its own Rect instance.
                indicatorDot.getInactiveBounds().set(shrinkRect(indicatorDot.getActiveBounds()));
            }
            // The bar is 15 percent of a dot tall and is centred vertically in the view.
            lineHeight = indicatorSize * 0.15f;
            lineY = (getHeight() - lineHeight) / 2;
            invalidate();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        layoutItems(0, 0, w, h);
        int cols = items.size();
        // Layout only rewrites the dots' target rectangles, and a drawable keeps its own copy of
        // its bounds. Re-applying each dot's current selection pushes the new size into its
        // drawable.
        for (int i = 0; i < cols; i++) {
            IndicatorDot indicatorDot = items.get(i);
            indicatorDot.setSelected(indicatorDot.isSelected());
        }
    }

    /**
     * Paints the bar first, so the dots sit on top of it. No dots are drawn when there is at most
     * one, and any dot whose drawable has a left edge of 0 is skipped.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (lineVisible) {
            canvas.drawRect(lineX, lineY, lineX + lineWidth, lineY + lineHeight, paint);
        }
        if (items != null) {
            final int num = items.size();
            if (num > 1) {
                for (int i = 0; i < num; i++) {
                    if (items.get(i).getDrawable().getBounds().left != 0)
                        items.get(i).getDrawable().draw(canvas);
                }
            }
        }
    }

    /**
     * Every dot gets the drawable from its own getDrawable call, so setting one dot's bounds
     * leaves the others alone.
     */
    protected IndicatorDot createItem() {
        Drawable drawable = getResources().getDrawable(R.drawable.screen_preview_indicator_white_selected);
        IndicatorDot indicatorDot = new IndicatorDot();
        indicatorDot.setDrawable(drawable);
        return indicatorDot;
    }

    /**
     * Resizes the dot list to count, lays it out again and deselects every dot, then chooses how
     * to show the new selection. It jumps straight to the dot when from equals to or animation is
     * off, and otherwise starts the three-animator run.
     */
    public void updateScreen(final int from, final int to, final int count) {
        if (isHandlerScreenChanged()) {
            int indicatorCount = items.size();
            if (count > indicatorCount) {
                for (int i = 0; i < count - indicatorCount; i++) {
                    IndicatorDot indicatorDot = createItem();
                    items.add(indicatorDot);
                }
            } else if (count < indicatorCount) {
                // Removing from the end keeps the indices of the remaining dots unchanged.
                for (int i = indicatorCount - 1; i > count - 1; i--) {
                    items.remove(i);
                }
            }

            layoutItems(0, 0, getWidth(), getHeight());

            for (int i = 0; i < items.size(); i++) {
                items.get(i).setSelected(false);
            }
            // When from equals to, the index is clamped into 0..size-1. For example, from 7 with
            // count 5 selects index 4, while from 2 selects index 2.
            if (from == to) {
                IndicatorDot selectedDot = null;
                if (from >= count) {
                    int index = (count - 1) >= items.size() ? (items.size() - 1) : (count - 1);
                    index = index >= 0 ? index : 0;
                    selectedDot = items.get(index);
                } else {
                    int index = from >= items.size() ? (items.size() - 1) : from;
                    index = index >= 0 ? index : 0;
                    selectedDot = items.get(index);
                }
                if (null != selectedDot) {
                    selectedDot.setSelected(true);
                }
                invalidate();
                return;
            }

            // Without animation, a from at or past count selects the last dot; otherwise dot from
            // is selected.
            if (!isCanAnimation()) {
                if (from >= count) {
                    if ((count - 1) >= items.size()) {
                        items.get(items.size() - 1).setSelected(true);
                    } else {
                        items.get(count - 1).setSelected(true);
                    }

                } else {
                    items.get(from).setSelected(true);
                }
                invalidate();
                return;
            }
            if (animating) {//if animating set outcome value at first
                animatorSet.end();
            }

            // All three animators run from 0 to 1. Fade and move last 720 ms and move starts 100
            // ms late, so the set finishes after 820 ms, while the bar takes 400 ms.
            fadeOutAnimator = new ValueAnimator();
            fadeOutAnimator.setFloatValues(0.0f, 1.0f);
            fadeOutAnimator.setDuration(720);
            fadeOutAnimator.setInterpolator(interpolator);
            fadeOutAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                // Each frame deselects every dot, then moves dot to from its active toward its
                // inactive bounds as ratio rises.
                public void onAnimationUpdate(ValueAnimator animation) {
                    float ratio = (Float) animation.getAnimatedValue();
                    for (int i = 0; i < items.size(); i++) {
                        items.get(i).setSelected(false);
                    }
                    if (to < items.size()) {
                        items.get(to).interpolateBounds(1 - ratio);
                    }
                    invalidate();
                }
            });
            fadeOutAnimator.addListener(new AnimatorListenerAdapter() {
                // Snaps dot to onto its exact inactive bounds after any truncation during the
                // interpolation.
                public void onAnimationEnd(Animator animation) {
                    if (to < items.size()) {
                        items.get(to).setSelected(false);
                    }
                }
            });

            moveAnimator = new ValueAnimator();
            moveAnimator.setFloatValues(0.0f, 1.0f);
            moveAnimator.setDuration(720);
            moveAnimator.setInterpolator(interpolator);
            moveAnimator.setStartDelay(100);
            moveAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                // Grows dot from from its inactive toward its active bounds; during the 100 ms
                // delay it stays at inactive size.
                public void onAnimationUpdate(ValueAnimator animation) {
                    float ratio = (Float) animation.getAnimatedValue();
                    if (from < items.size()) {
                        items.get(from).interpolateBounds(ratio);
                    }
                    invalidate();
                }
            });
            moveAnimator.addListener(new AnimatorListenerAdapter() {
                // Leaves dot from as the only selected dot, on its exact active bounds.
                public void onAnimationEnd(Animator animation) {
                    for (int i = 0; i < items.size(); i++) {
                        items.get(i).setSelected(false);
                    }
                    if (from < items.size()) {
                        items.get(from).setSelected(true);
                    }
                    invalidate();
                }
            });

            stretchAnimator = new ValueAnimator();
            stretchAnimator.setFloatValues(0.0f, 1.0f);
            stretchAnimator.setDuration(400);
            // Uses raw play time in milliseconds. From 0 to 150 ms the bar grows, from 150 to 250
            // ms it holds its last values, and from 250 to 400 ms it retracts with acceleration.
            // Example: at 75 ms the width is half the distance between the two centres, and at
            // 325 ms the accelerated ratio is 0.5²=0.25. This listener never invalidates; the bar
            // is repainted by the other two animators' invalidate calls.
            stretchAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                public void onAnimationUpdate(ValueAnimator animation) {
                    long cpt = animation.getCurrentPlayTime();
                    float ratio;
                    // The bar is updated only when both indices are valid; otherwise it keeps its
                    // previous position and width.
                    if (from < items.size() && to < items.size()) {
                        // Here dot from lies right of dot to. The bar grows rightward from to's
                        // centre, then its left edge accelerates toward from's centre while the
                        // right edge stays put. Example with centres 460 and 540: at 75 ms lineX
                        // is 460 and the width is 40.
                        if (from > to) {
                            Rect bounds = items.get(to).getInactiveBounds();
                            float cx1 = bounds.left + bounds.width() / 2f;
                            bounds = items.get(from).getInactiveBounds();
                            float cx2 = bounds.left + bounds.width() / 2f;
                            if (cpt < 150) {
                                lineX = cx1;
                                lineWidth = (cx2 - cx1) * cpt / 150f;
                            } else if (cpt > 250) {
                                ratio = (cpt - 250f) / 150f;
                                AccelerateInterpolator interpolator = new AccelerateInterpolator();
                                ratio = interpolator.getInterpolation(ratio);
                                lineX = cx1 + (cx2 - cx1) * ratio;
                                lineWidth = cx2 - lineX;
                            }
                        }
                        // Here dot to lies right of dot from: the left edge moves from to's centre
                        // to from's centre, then the width shrinks from the full distance to 0.
                        if (from < to) {
                            Rect bounds = items.get(to).getInactiveBounds();
                            float cx1 = bounds.left + bounds.width() / 2f;
                            bounds = items.get(from).getInactiveBounds();
                            float cx2 = bounds.left + (bounds.width() / 2);
                            if (cpt < 150) {
                                ratio = cpt / 150f;
                                lineX = cx1 - (cx1 - cx2) * ratio;
                                lineWidth = cx1 - lineX;
                            } else if (cpt > 250) {
                                lineX = cx2;
                                ratio = (cpt - 250f) / 150f;
                                AccelerateInterpolator interpolator = new AccelerateInterpolator();
                                ratio = interpolator.getInterpolation(ratio);
                                lineWidth = (cx1 - cx2) * (1 - ratio);
                            }
                        }
                    }
                }
            });
            stretchAnimator.addListener(new AnimatorListenerAdapter() {
                // Hides the bar once it has retracted, while the set keeps running for the dot
                // animators.
                public void onAnimationEnd(Animator animation) {
                    lineVisible = false;
                }
            });

            animatorSet = new AnimatorSet();
            // playTogether starts all three at once, and the move animator's start delay still
            // applies.
            animatorSet.playTogether(fadeOutAnimator, stretchAnimator, moveAnimator);
            animatorSet.addListener(new AnimatorListenerAdapter() {
                public void onAnimationEnd(Animator animation) {
                    animating = false;
                }

                // Setting animating here makes a later call end this set, running its end
                // listeners, before new animators replace the fields.
                public void onAnimationStart(Animator animation) {
                    animating = true;
                    lineVisible = true;
                }
            });
            animatorSet.start();
        }
    }

    /**
     * Returns a new rectangle 65 percent of the input's size, centred inside it with integer
     * truncation. A 20 by 20 rectangle at left 450 gives width 13 and left 450 + 7/2 = 453.
     */
    private Rect shrinkRect(Rect rect) {
        final float SHRINK = 0.65f;
        int left = rect.left;
        int top = rect.top;
        int w = rect.width();
        int h = rect.height();
        int w1 = (int) (w * SHRINK);
        int h1 = (int) (h * SHRINK);
        int l1 = left + (w - w1) / 2;
        int t1 = top + (h - h1) / 2;
        return new Rect(l1, t1, l1 + w1, t1 + h1);
    }

    public boolean isHandlerScreenChanged() {
        return handlerScreenChanged;
    }

    public void setHandlerScreenChanged(boolean handlerScreenChanged) {
        this.handlerScreenChanged = handlerScreenChanged;
    }

    public boolean isCanAnimation() {
        return canAnimation;
    }

    public void setCanAnimation(boolean canAnimation) {
        this.canAnimation = canAnimation;
    }

}

/*
 * Draws a centred row of dots, one per page of a ScrollerViewGroup, with the current page's dot
 * shown at full size and the others shrunk. On each page change the dots are rebuilt and laid out
 * again. If the index did not move or animation is off, the new dot is simply selected. Otherwise
 * three animators run together in one AnimatorSet: the old dot shrinks, the new dot grows after a
 * 100 ms delay, and a thin highlight bar travels between the two dot centres in 400 ms. The
 * animating flag and animatorSet let a new page change end a running set before starting its own.
 * Bounds computed by layoutItems are what every draw and animator reads.
 */
package com.melviria.launcherstyleoppof5theme.common.views.indicator;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.animation.AccelerateInterpolator;

import com.go.gl.animation.InterpolatorFactory;
import com.go.gl.graphics.BitmapGLDrawable;
import com.go.gl.graphics.GLCanvas;
import com.go.gl.view.GLViewGroup;
import com.melviria.launcherstyleoppof5theme.R;
import com.melviria.launcherstyleoppof5theme.common.views.ScrollerViewGroup;

import java.util.ArrayList;
import java.util.List;

public class IndicatorView extends GLViewGroup implements ScrollerViewGroup.OnScrollListener{

    /**
     * Highlight bar geometry, written by the move animator and read by dispatchDraw while
     * highlightVisible is true.
     */
    protected boolean highlightVisible = false;
    protected float highlightX;
    protected float highlightY;
    protected float highlightWidth;
    protected float highlightHeight;
    
    private int maxWidth;
    private int itemSpacing;
    /**
     * Distance from one dot's left edge to the next; the leftward highlight shrinks from this
     * width.
     */
    protected float itemStride;

    protected TimeInterpolator interpolator;
    protected ValueAnimator selectAnimator;
    protected ValueAnimator deselectAnimator;
    protected ValueAnimator moveAnimator;
    private boolean enabled = true;

    private boolean animationEnabled = true;
    
    protected List<IndicatorItem> items = new ArrayList<IndicatorItem>();
    
    protected boolean animating = false;
    protected AnimatorSet animatorSet;

    public IndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Shared easing for the grow and shrink animators.
        interpolator = InterpolatorFactory.getInterpolator(8, 0, new float[] {0.4f, 0.3f});
    }
    
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        layoutItems(l, t, r, b);
    }
    
    /**
     * Dots are squares of the indicator_item_size dimension spaced one dot apart, centred in the
     * view. If that row is wider than three quarters of the width, it is fitted to that width by
     * shrinking the spacing. With width 720 and size 20, 10 dots need 380 pixels and start at 170;
     * 20 dots need 780 > 540, so spacing becomes (540 − 400)/19 = 7 and the row starts at 90. An
     * empty list does nothing.
     */
    protected void layoutItems(int l, int t, int r, int b) {
        if(items != null && items.size() > 0) {
            int width = r - l;
            int height = b - t;
            int preferredSize = getResources().getDimensionPixelSize(R.dimen.indicator_item_size);
            maxWidth = width * 3 /4;
            int itemSize = preferredSize;
            itemSpacing = itemSize;
            int n = items.size();
            int preferredWidth = n * itemSize + (n-1) * itemSpacing;
            int startX;
            if(preferredWidth > maxWidth) {
                // too wide: keep the items inside maxWidth by shrinking the spacing
                startX = (width - maxWidth) /2;
                // A single dot keeps its spacing, which avoids dividing by n − 1 = 0.
                itemSpacing = n > 1 ? (maxWidth - n * itemSize)/ (n-1) : itemSpacing;
            } else {
                startX = (width - preferredWidth) /2;
            }
            int startY = (height - itemSize) / 2;
            int right = startX + itemSize;
            int bottom = startY + itemSize;
            for(int i = 0; i < n; i++) {
                int sx = (itemSpacing + itemSize) * i + startX;
                int sy = startY;
                IndicatorItem item = items.get(i);
                item.getSelectedBounds().set(sx, sy, sx + itemSize, sy + itemSize);
                // Normal bounds are the selected square shrunk to 65% about its centre.
                item.getNormalBounds().set(shrinkRect(item.getSelectedBounds()));
            }
            
            highlightHeight = itemSize * 0.15f;
            // Uses the view's current height rather than the passed bounds, centring the bar
            // vertically.
            highlightY = (getHeight() - highlightHeight) / 2f;
            itemStride = itemSpacing + itemSize;
            
            invalidate();
        }
    }
    
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // After new bounds are computed, each item re-applies its current state so its drawable
        // picks up the new rectangle.
        layoutItems(0, 0, w, h);
        int n = items.size();
        for(int i = 0; i < n; i++) {
           IndicatorItem item = items.get(i);
           item.setSelected(item.isSelected());
        }
    }
    
    @Override
    protected void dispatchDraw(GLCanvas canvas) {
        // Drawn before the dots, so the dots paint over the bar.
        if(highlightVisible) {
            canvas.fillRect(highlightX, highlightY, highlightX + highlightWidth, highlightY + highlightHeight);
        }
        
        if(items != null) {
            int count = items.size();
            // With one page or none, no dots are drawn.
            if(count > 1){
                for(int i = 0; i < count; i++) {
                    // Any item whose drawable has a left edge of 0 is skipped.
                    if(items.get(i).getDrawable().getBounds().left != 0){
                        items.get(i).getDrawable().draw(canvas);
                    }
                }
            }
         
        }
    }
    
    /**
     * Flag 0 gives the white dot, 1 and 3 the same other dot, and 2 the add-screen dot, already
     * marked selected. Any other flag returns an item with no drawable.
     */
    protected IndicatorItem createItem(int flag) {
        IndicatorItem item = new IndicatorItem();
        if(flag == 0) {
            Drawable d = getResources().getDrawable(R.drawable.screen_preview_indicator_white_selected);
            BitmapGLDrawable gld = new BitmapGLDrawable((BitmapDrawable)d);
            item.setDrawable(gld);
        } else if(flag == 1) {
            Drawable d = getResources().getDrawable(R.drawable.screen_preview_indicator_xscreen_none_selected);
            BitmapGLDrawable gld = new BitmapGLDrawable((BitmapDrawable)d);
            item.setDrawable(gld);
        } else if (flag == 3){
        	Drawable d = getResources().getDrawable(R.drawable.screen_preview_indicator_xscreen_none_selected);
            BitmapGLDrawable gld = new BitmapGLDrawable((BitmapDrawable)d);
            item.setDrawable(gld);
        }else if(flag == 2) {
            Drawable d = getResources().getDrawable(R.drawable.screen_preview_indicator_add_screen);
            BitmapGLDrawable gld = new BitmapGLDrawable((BitmapDrawable)d);
            item.setDrawable(gld);
            item.setSelected(true);
        }
        return item;        
    }


    @Override
    public void onPageChanged(final int curIndex, final int pageCount, ScrollerViewGroup scroller) {
        // Selection indexes are clamped to the scroller's child count, while populateItems makes
        // one dot per page.
        final int count = scroller.getChildCount();

        if (this.isIndicatorEnabled()) {
            if (items == null) {
                items = new ArrayList<IndicatorItem>();
            }
            // Items are released and rebuilt on every call, so animators started here act on the
            // new list.
            populateItems(scroller);

            if (count > 0) {
                layoutItems(0, 0, getWidth(), getHeight());
                // Every dot starts shrunk; the branches below pick which one is shown full size.
                for (int i = 0; i < items.size(); i++) {
                    items.get(i).getNormalBounds().set(shrinkRect(items.get(i).getSelectedBounds()));
                    items.get(i).setSelected(false);
                }

                if (curIndex == pageCount) {
                    //Just Refresh highlight item
                    if (curIndex >= count) {
                        items.get(count - 1).setSelected(true);
                    } else {
                        items.get(curIndex).setSelected(true);
                    }
                    invalidate();
                } else if (!isAnimationEnabled()){
                    if (curIndex >= count) {
                        items.get(count - 1).setSelected(true);
                    } else {
                        items.get(curIndex).setSelected(true);
                    }
                    invalidate();
                } else {

                    // Ending the running set moves its animators to their end values and fires
                    // their end listeners, which resets animating and hides the previous highlight
                    // before the new set starts.
                    if (animating) {
                        animatorSet.end();
                    }
                    // Shrinks the dot being left over 720 ms by running interpolateBounds from 1
                    // down to 0.
                    deselectAnimator = new ValueAnimator();
                    deselectAnimator.setFloatValues(0f, 1f);
                    deselectAnimator.setDuration(720);
                    deselectAnimator.setInterpolator(interpolator);
                    deselectAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            float anim = ((Float) animation.getAnimatedValue()).floatValue();
                            if (items != null)
                            {
                                if (pageCount < items.size()) {
                                    items.get(pageCount).interpolateBounds(1 - anim);
                                }
                                invalidate();
                            }
                        }
                    });

                    deselectAnimator.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            super.onAnimationStart(animation);
                            for (int i = 0; i < items.size(); i++) {
                                items.get(i).setSelected(false);
                            }
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // At the end the old dot is snapped to its normal bounds, unless its
                            // index is outside the list.
                            if (items == null || pageCount >= items.size())
                                return;
                            items.get(pageCount).setSelected(false);
                        }
                    });

                    // Grows the new dot over 720 ms, starting 100 ms after the old one begins to
                    // shrink.
                    selectAnimator = new ValueAnimator();
                    selectAnimator.setFloatValues(0f, 1f);
                    selectAnimator.setDuration(720);
                    selectAnimator.setInterpolator(interpolator);
                    selectAnimator.setStartDelay(100);
                    selectAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            float anim = ((Float) animation.getAnimatedValue()).floatValue();
                            if (items != null) {

                                if (curIndex < items.size()) {
                                    items.get(curIndex).interpolateBounds(anim);
                                }
                                invalidate();
                            }
                        }
                    });
                    selectAnimator.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            if (items == null)
                                return;
                            for (int i = 0; i < items.size(); i++) {
                                items.get(i).setSelected(false);
                            }

                            if (curIndex < items.size()) {
                                items.get(curIndex).setSelected(true);
                            }
                            invalidate();
                        }
                    });

                    // highlight animation: stretch out (0-150ms), hold, then snap to the target (250-400ms)
                    moveAnimator = new ValueAnimator();
                    // Between 150 and 250 ms neither branch below writes, so the bar holds its
                    // shape. The accelerate interpolator makes the last phase speed up toward its
                    // end.
                    moveAnimator.setFloatValues(0f, 1f);
                    moveAnimator.setDuration(400);
                    moveAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            long currentPlayTime = animation.getCurrentPlayTime();
                            // Either index outside the list stops any update, leaving the bar
                            // where it was.
                            if (items == null || pageCount >= items.size() || curIndex >= items.size())
                                return;

                            // Moving right, the bar is anchored at the old dot's centre and grows
                            // to the target centre by 150 ms. It holds until 250 ms, then its left
                            // edge slides to the target centre while its right end stays at the
                            // target centre.
                            if (curIndex > pageCount) {
                                Rect currentRect = items.get(pageCount).getNormalBounds();
                                float currentX = currentRect.left + currentRect.width() / 2f;
                                float snapX = items.get(curIndex).getNormalBounds().left
                                        + items.get(curIndex).getNormalBounds().width() / 2f;
                                // Example moving right from centre 100 to centre 140: at 75 ms
                                // width is 40·75/150 = 20. At 325 ms the accelerated fraction is
                                // 0.25, so x is 110 and width 30. At 400 ms x is 140 and width 0.
                                if (currentPlayTime < 150) {
                                    highlightX = currentX;
                                    highlightWidth = (snapX - currentX) * currentPlayTime / 150f;
                                } else if (currentPlayTime > 250) {
                                    TimeInterpolator interpolator = new AccelerateInterpolator();
                                    float interpolate = interpolator.getInterpolation((float) (currentPlayTime - 250) / 150);
                                    highlightX = currentX + (snapX - currentX) * interpolate;
                                    highlightWidth = snapX - highlightX;
                                }
                            }

                            // Moving left, the bar's left edge runs from the old centre to the
                            // target centre during the first 150 ms, with its right end held at
                            // the old centre. After 250 ms the left edge stays at the target
                            // centre and the width shrinks from itemStride to 0.
                            if (curIndex < pageCount) {
                                Rect currentRect = items.get(pageCount).getNormalBounds();
                                float currentX = currentRect.left + currentRect.width() / 2f;
                                int snapX = items.get(curIndex).getNormalBounds().left
                                            + items.get(curIndex).getNormalBounds().width() / 2;
                                if (currentPlayTime < 150) {
                                    highlightX = currentX - (currentX - snapX) * currentPlayTime / 150f;
                                    highlightWidth = currentX - highlightX;
                                } else if (currentPlayTime > 250) {
                                    highlightX = snapX;
                                    TimeInterpolator interpolator = new AccelerateInterpolator();
                                    float interpolate = interpolator.getInterpolation((float) (currentPlayTime - 250) / 150);
                                    highlightWidth = itemStride * (1 - interpolate);
                                }
                            }

                        }
                    });
                    
                    moveAnimator.addListener(new AnimatorListenerAdapter() {

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // Hides the bar once its 400 ms run is over, even though the dot
                            // animators run on longer.
                            highlightVisible = false;
                        }
                    });

                    animatorSet = new AnimatorSet();
                    // All three start together; selectAnimator's own start delay staggers it.
                    animatorSet.playTogether(deselectAnimator, moveAnimator, selectAnimator);
                    animatorSet.addListener(new AnimatorListenerAdapter() {

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            animating = false;
                        }

                        @Override
                        public void onAnimationStart(Animator animation) {
                            // Raising animating here is what lets the next page change end this
                            // set first.
                            animating = true;
                            highlightVisible = true;
                        }
                    });

                    animatorSet.start();
                }
            }
        }
    }
    
    /**
     * Builds one white dot per scroller page after releasing the old ones.
     */
    protected void populateItems(ScrollerViewGroup scroller) {
        clearItems();
        for(int i = 0, n = scroller.getPageCount(); i < n; i++) {
            IndicatorItem item = createItem(0);
            items.add(item);
        }
    }
    
    /**
     * Keeps 65% of each side, centred: a 20×20 square at (100, 50) gives 13×13 with offset 3, i.e.
     * (103, 53, 116, 66).
     */
    protected Rect shrinkRect(Rect selectedBounds) {
        int sx = selectedBounds.left;
        int sy = selectedBounds.top;
        int w = selectedBounds.width();
        int h = selectedBounds.height();
        int dw = (int) (w * 0.65f);
        int dh = (int) (h * 0.65f);
        int offx = (w - dw)/2;
        int offy = (h - dh)/2;
        int newSx = sx + offx;
        int newSy = sy + offy;
        return new Rect(newSx, newSy, newSx + dw, newSy + dh);
    }
    
    public boolean isIndicatorEnabled() {
        return enabled;
    }
    
    public boolean isAnimationEnabled() {
        return animationEnabled;
    }

    @Override
    public void setAnimationEnabled(boolean enabled) {
        animationEnabled = enabled;
    }

    @Override
    public void cleanup() {
        // Dot drawables are released before the parent cleans up.
        clearItems();
        super.cleanup();
    }
    
    /**
     * Releases each item's drawable, then empties the list.
     */
    protected void clearItems() {
      if(items != null) {
       for(int i = 0; i < items.size(); i++) {
           IndicatorItem item = items.get(i);
           item.release();
       }
      }
      items.clear();
    }
}

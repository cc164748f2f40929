/*
 * Draws a coloured bar one tab wide along the bottom of a plain Android ViewGroup, following the
 * scroll of a ThemeStoreTabPageView. updateScreenCount sizes the bar as screen width divided by
 * the screen count and adds it as a child. onPageScrolled turns the page view's scroll offset into
 * the bar's horizontal offset, and dispatchDraw draws the bar there by translating the canvas. The
 * screen width, offset and height are static, so they are shared by every instance and reset by
 * each constructor.
 */
package com.melviria.launcherstyleoppof5theme.common.views.indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.melviria.launcherstyleoppof5theme.R;
import com.melviria.launcherstyleoppof5theme.common.util.DensityUtils;
import com.melviria.launcherstyleoppof5theme.llstore.view.page.ThemeStoreTabPageView;

public class ThemeStoreTabIndicatorView extends ViewGroup {

    private Context     context;

    private int         currentIndex;
    private int         screenCount;

    private float       itemWidth;
    private float       translationX;

    private ImageView   indicator;

    /**
     * Set from the display metrics when an instance is built.
     */
    private static int  screenWidth;

	private static int  offsetX              = 0;
    /**
     * Scaled from a 1280-pixel-tall reference: six pixels at that height, nine at 1920.
     */
    private static int  indicatorHeight      = (int) (6.0f * DensityUtils.screenHeight / 1280.0f);

    public ThemeStoreTabIndicatorView(Context context) {
        this(context, null);
    }

    public ThemeStoreTabIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // Refreshes the display metrics first, so the width and height read below match the
        // current display.
        DensityUtils.updateDisplayMetrics(context);
        screenWidth = DensityUtils.screenWidth;
        offsetX = 0;
        indicatorHeight = (int) (6.0f * DensityUtils.screenHeight / 1280.0f);
    }

    public ThemeStoreTabIndicatorView(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        indicator = new ImageView(getContext());
        int color = getContext().getResources().getColor(R.color.llstore_theme_store_tab_title_selected_color);
        indicator.setBackgroundColor(color);
        // Kept invisible; dispatchDraw draws it itself at the scroll-derived position.
        indicator.setVisibility(INVISIBLE);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (indicator != null) {
            // The last slot ends at the screen width instead of the slot formula, so a fractional
            // itemWidth cannot leave a gap at the right edge.
            if (currentIndex == screenCount - 1) {
                indicator.layout((int) (offsetX + currentIndex * itemWidth), b - indicatorHeight, offsetX + screenWidth, b);
            } else {
                indicator.layout((int) (offsetX + currentIndex * itemWidth), b - indicatorHeight, (int) (offsetX
                        + currentIndex * itemWidth + itemWidth), b);
            }
        }
    }

    public void updateScreenCount(int curIndex, int pageCount, ThemeStoreTabPageView scrollerViewGroup) {
        int n = scrollerViewGroup.getScreenCount();
        // The bar is rebuilt only when the screen count changes: a 1080-pixel screen with 3
        // screens gives 360-pixel slots.
        if (n != screenCount) {
            screenCount = n;
            itemWidth = (float) screenWidth / screenCount;
            removeView(indicator);
            LayoutParams lp = new LayoutParams((int) itemWidth, indicatorHeight);
            addView(indicator, lp);
        }
    }

    public void onPageScrolled(int scrollX, int currentScreen, ThemeStoreTabPageView pageView) {
        // The scroll position is scaled down by the screen count, in float to keep the remainder.
        translationX = (float) scrollX / screenCount;
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (indicator != null) {
            float ty = getHeight() - indicatorHeight;
            canvas.save();
            // Only translationX moves the bar sideways; its layout bounds are not used for the
            // horizontal position.
            canvas.translate(translationX, ty);
            indicator.draw(canvas);
            canvas.restore();
        }
    }

}

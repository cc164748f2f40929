package com.melviria.launcherstyleoppof5theme.llstore.view.page;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

import com.melviria.launcherstyleoppof5theme.guide.IndicatorView2D;

/**
 * Swipes through the pages of a PageAdapter, with a dot indicator that follows the shown page.
 */
public class PagerView extends ViewPager {

    public PagerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Space between two pages. */
    public void setHorizontalPageMargin(int margin) {
        setPageMargin(margin);
    }

    public void setIndicator(final IndicatorView2D indicator) {
        setOnPageChangeListener(new SimpleOnPageChangeListener() {
            private int shown = getCurrentItem();

            @Override
            public void onPageSelected(int position) {
                indicator.updateScreen(position, shown, getAdapter().getCount());
                shown = position;
            }
        });
    }
}

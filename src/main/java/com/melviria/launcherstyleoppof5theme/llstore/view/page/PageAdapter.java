package com.melviria.launcherstyleoppof5theme.llstore.view.page;

import android.support.v4.view.PagerAdapter;
import android.view.View;

/**
 * Pages of a PagerView: instantiateItem adds a page's view to the container and returns that view,
 * destroyItem takes it out again.
 */
public abstract class PageAdapter extends PagerAdapter {

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}

/*
 * Tab bar of three titles, featured, hot and new, that follows and drives a ThemeStoreTabPageView.
 * The page view reports screen changes through updateScreenCount, which forwards them to the
 * indicator, recolours the titles and stores the page view. Title clicks switch screens only after
 * that first callback has supplied the page view. Scroll progress is passed straight to the
 * indicator.
 */
package com.melviria.launcherstyleoppof5theme.llstore.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melviria.launcherstyleoppof5theme.R;
import com.melviria.launcherstyleoppof5theme.common.views.indicator.ThemeStoreTabIndicatorView;
import com.melviria.launcherstyleoppof5theme.llstore.view.page.ThemeStoreTabPageView;

public class TabTitleView extends LinearLayout implements View.OnClickListener,
        ThemeStoreTabPageView.OnScreenChangeListener {

    private TextView featuredTitle;
    private TextView hotTitle;
    private TextView newTitle;
    private int unselectedColor;
    private int selectedColor;
    private ThemeStoreTabIndicatorView indicator;
    private ThemeStoreTabPageView pageView;

    public TabTitleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TabTitleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        
        LayoutInflater li = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
        View titleLayout = li.inflate(R.layout.llstore_tab_title_view, this);
        
        featuredTitle = (TextView)titleLayout.findViewById(R.id.tab_featured_title);
        featuredTitle.setOnClickListener(this);
        hotTitle = (TextView)titleLayout.findViewById(R.id.tab_hot_title);
        hotTitle.setOnClickListener(this);
        newTitle = (TextView)titleLayout.findViewById(R.id.tab_new_title);
        newTitle.setOnClickListener(this);
        
        indicator = (ThemeStoreTabIndicatorView)titleLayout.findViewById(R.id.tab_indicator);
        
        unselectedColor = context.getResources().getColor(R.color.llstore_theme_store_tab_title_color);
        selectedColor = context.getResources().getColor(R.color.llstore_theme_store_tab_title_selected_color);
        
        // Featured starts highlighted, which matches screen 0 before any callback arrives.
        featuredTitle.setTextColor(selectedColor);
    }
    
    /**
     * Screens 0, 1 and 2 highlight featured, hot and new respectively; any other value leaves the
     * colours unchanged.
     */
    public void setTitleColor(int screen) {
        if (screen == 0) {
            featuredTitle.setTextColor(selectedColor);
            hotTitle.setTextColor(unselectedColor);
            newTitle.setTextColor(unselectedColor);
        } else if (screen == 1) {
            featuredTitle.setTextColor(unselectedColor);
            hotTitle.setTextColor(selectedColor);
            newTitle.setTextColor(unselectedColor);
        } else if (screen == 2) {
            featuredTitle.setTextColor(unselectedColor);
            hotTitle.setTextColor(unselectedColor);
            newTitle.setTextColor(selectedColor);
        }
    }

    public ThemeStoreTabIndicatorView getIndicator() {
        return indicator;
    }

    @Override
    public void updateScreenCount(int what, int currentScreen, ThemeStoreTabPageView pagerView) {
        indicator.updateScreenCount(what, currentScreen, pagerView);
        setTitleColor(what);
        // Storing the page view here is what makes onClick work; until this runs, title clicks do
        // nothing.
        pageView = pagerView;
    }

    public void setHandlerScreenChanged(boolean handlerScreenChanged) {
    }

    public void setCanAnimation(boolean canAnimated) {
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        
        // Each title sets its screen index directly and then calls onScrollFinish with the same
        // index.
        if (pageView != null) {
            pageView.getCurrentScreen();
            
            switch (id) {
                case R.id.tab_featured_title:
                        pageView.setCurrentScreen(0);
                        pageView.onScrollFinish(0);
                        break;
                case R.id.tab_hot_title:
                    pageView.setCurrentScreen(1);
                    pageView.onScrollFinish(1);
                    break;
                case R.id.tab_new_title:
                    pageView.setCurrentScreen(2);
                    pageView.onScrollFinish(2);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onPageScrolled(int scrollX, int currentScreen, ThemeStoreTabPageView pageView) {
        // Scroll position goes only to the indicator; the title colours change only through
        // updateScreenCount.
        indicator.onPageScrolled(scrollX, currentScreen, pageView);
    }
}

/*
 * Pages through three remote theme lists with tab types 1, 2 and 3. The first list is refreshed
 * during construction. The other two are refreshed the first time a scroll settles on their
 * screen, with one loaded flag per page so each refresh happens once. reloadAll and
 * refreshCurrentPage pass on to the lists' reset and notifyDataChanged.
 */
package com.melviria.launcherstyleoppof5theme.llstore.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import com.melviria.launcherstyleoppof5theme.R;
import com.melviria.launcherstyleoppof5theme.llstore.view.page.ThemeStoreTabPageView;

/**  
 * @ClassName: ThemeStoreTabViewLayout  
 * @Desc: 主题商店三页面
 */
public class ThemeStoreTabViewLayout extends ThemeStoreTabPageView {
    private ThemeStoreRemoteThemeListLayout remoteListOne;
    private ThemeStoreRemoteThemeListLayout remoteListTwo;
    private ThemeStoreRemoteThemeListLayout remoteListThree;

    /**
     * Set once a page's list has been refreshed, so onScrollFinish refreshes each page at most
     * once.
     */
    private boolean firstLoaded;
    private boolean secondLoaded;
    private boolean thirdLoaded;

    private Context context;

    public ThemeStoreTabViewLayout(Context context) {
        this(context, null);
    }

    public ThemeStoreTabViewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // Builds the pages during construction, before any XML children would be inflated.
        initPages();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    public void initPages() {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Pages are added as children 0, 1 and 2 in this order, which onScrollFinish relies on
        // when it calls getChildAt(screen).
        remoteListOne = (ThemeStoreRemoteThemeListLayout) inflater.inflate(
                R.layout.llstore_theme_store_remote_theme_list_layout, null);
        remoteListOne.setmType(1);
        // Only the first page starts loading at once; the others wait for a scroll.
        remoteListOne.refresh(true, 1);
        firstLoaded = true;
        remoteListTwo = (ThemeStoreRemoteThemeListLayout) inflater.inflate(
                R.layout.llstore_theme_store_remote_theme_list_layout, null);
        remoteListTwo.setmType(2);
        remoteListThree = (ThemeStoreRemoteThemeListLayout) inflater.inflate(
                R.layout.llstore_theme_store_remote_theme_list_layout, null);
        remoteListThree.setmType(3);

        addView(remoteListOne);
        addView(remoteListTwo);
        addView(remoteListThree);

        setScreenCount(3);
    }

    @Override
    public void onScrollFinish(int screen) {
        super.onScrollFinish(screen);

        // The child index matches the screen number because of the order in initPages.
        ThemeStoreRemoteThemeListLayout child = (ThemeStoreRemoteThemeListLayout) getChildAt(screen);
        if (screen == 0) {
            if (!firstLoaded) {
                child.refresh(true, 1);
                firstLoaded = true;
            }
        } else if (screen == 1) {
            if (!secondLoaded) {
                secondLoaded = true;
                child.refresh(true, 2);
            }
        } else if (screen == 2) {
            if (!thirdLoaded) {
                thirdLoaded = true;
                child.refresh(true, 3);
            }

        }
    }

    /**
     * Puts every page back into its loading state; the loaded flags stay set, so later scrolls do
     * not call refresh on these pages.
     */
    public void reloadAll() {
        remoteListOne.reset();
        remoteListTwo.reset();
        remoteListThree.reset();
    }

    /**
     * Refreshes install state only for the page on screen.
     */
    public void refreshCurrentPage() {
        int current = getCurrentScreen();
        if (current == 0) {
            remoteListOne.notifyDataChanged();
        } else if (current == 1) {
            remoteListTwo.notifyDataChanged();
        } else if (current == 2) {
            remoteListThree.notifyDataChanged();
        }

    }
}

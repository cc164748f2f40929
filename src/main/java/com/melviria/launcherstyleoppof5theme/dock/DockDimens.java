/*
 * Resolves the dock's pixel height and bottom padding from resources; the constructor loads them
 * once, and loadDimens can be called again to refresh both fields.
 */
package com.melviria.launcherstyleoppof5theme.dock;

import android.content.Context;

import com.melviria.launcherstyleoppof5theme.R;
import com.melviria.launcherstyleoppof5theme.common.util.ScreenUtils;

public class DockDimens {

    int height;
    int paddingBottom;

    public DockDimens(Context context) {
        loadDimens(context);
    }

    /**
     * load dockbar dimens
     */
    public void loadDimens(Context context){
        height = context.getResources().getDimensionPixelSize(R.dimen.dock_layout_height);
        // With the navigation bar visible its height replaces the resource padding; the two values
        // are never added together.
        if (ScreenUtils.isNavigationBarVisible(context)) {
            paddingBottom = ScreenUtils.getNavigationBarHeight(context);
        } else {
            paddingBottom = context.getResources().getDimensionPixelSize(R.dimen.dock_padding_bottom);
        }
    }
}

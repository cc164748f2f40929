package com.melviria.launcherstyleoppof5theme.settings.geture;

import com.melviria.launcherstyleoppof5theme.common.info.ItemInfo;

/**
 * Hears the pick made in an AppSelectedView2D.
 */
public interface AppSelectedListener {
    /**
     * @param actionId the id the view was bound with
     * @param selected the picked app or built-in shortcut, or null for no action
     */
    void onAppSelected(int actionId, ItemInfo selected);
}

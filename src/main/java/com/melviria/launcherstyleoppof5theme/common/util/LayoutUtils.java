package com.melviria.launcherstyleoppof5theme.common.util;

import android.content.Context;

import com.melviria.launcherstyleoppof5theme.common.manager.Preferences;

/**
 * Ids for new rows. Screens and items of every kind (apps, shortcuts, folders, screen, dock,
 * drawer and folder entries) share one counter, which is saved, so an id is never handed out
 * twice, across restarts too.
 */
public final class LayoutUtils {

    private static final String KEY_LAST_ID = "key_last_item_id";

    private LayoutUtils() {
    }

    public static synchronized int generateId(Context context) {
        Preferences prefs = Preferences.getInstance(context);
        int id = prefs.getInt(KEY_LAST_ID, 0) + 1;
        prefs.putInt(KEY_LAST_ID, id);
        return id;
    }
}

package com.melviria.launcherstyleoppof5theme;

import android.content.Context;

/**
 * Start-up state that the first-run loaders reach before any activity exists.
 */
public class LauncherInit {

    public static Context getContext() {
        return LauncherApplication.getContext();
    }
}

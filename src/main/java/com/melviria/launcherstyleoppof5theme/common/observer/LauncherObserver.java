/*
 * ContentObserver whose onChange only logs the selfChange flag when debug logging is enabled.
 */
package com.melviria.launcherstyleoppof5theme.common.observer;

import android.database.ContentObserver;
import android.os.Handler;

import com.melviria.launcherstyleoppof5theme.LauncherActivity;
import com.melviria.launcherstyleoppof5theme.common.util.Logger;

public class LauncherObserver extends ContentObserver {
    private LauncherActivity launcher = null;

    public LauncherObserver(LauncherActivity activity) {
        // new Handler() binds to the constructing thread's Looper, so the observer must be built
        // on a Looper thread such as the main thread. Change callbacks then run on that thread.
        super(new Handler());

        if (Logger.isDebug()) {
            Logger.debug(getClass(), "new", null);
        }
        launcher = activity;
    }

    @Override
    public void onChange(boolean selfChange) {
        if (Logger.isDebug()) {
            Logger.debug(getClass(), "onChange", "selfChange=" + selfChange);
        }
    }

}

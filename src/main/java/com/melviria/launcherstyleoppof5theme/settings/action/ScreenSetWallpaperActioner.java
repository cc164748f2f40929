/*
 * Opens the system wallpaper picker and closes the hosting activity once the wallpaper changes. A
 * change is detected in two ways. A receiver registered on the first runAction reacts to
 * ACTION_WALLPAPER_CHANGED, and initPreference compares the live wallpaper's package with the one
 * recorded on its previous call. Both paths set the timed "parent_activity_finish" flag before
 * finishing. onDestroy unregisters the receiver and resets firstCheck, so the next initPreference
 * records a fresh baseline.
 */
package com.melviria.launcherstyleoppof5theme.settings.action;

import android.app.Activity;
import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.melviria.launcherstyleoppof5theme.common.util.TimedFlags;
import com.melviria.launcherstyleoppof5theme.settings.view.PreferenceItemView;

public class ScreenSetWallpaperActioner extends AbstractPreferenceAcitoner {
    private BroadcastReceiver wallpaperReceiver;
    private Activity activity;
    /**
     * Stays true until the first initPreference records a baseline package; onDestroy sets it back
     * to true.
     */
    private boolean firstCheck = true;
    private String currentWallpaperPackage;

    @Override
    public void initPreference(Context context, PreferenceItemView view, Intent params) {
        if (firstCheck) {
            currentWallpaperPackage = getWallpaperPackage(context);
            firstCheck = false;
        } else {
            String lastedWallpaperPackage = getWallpaperPackage(context);
            // A null package is never treated as a change, but it is still stored as the new
            // baseline below.
            if (lastedWallpaperPackage != null && !lastedWallpaperPackage.equals(currentWallpaperPackage)) {
                TimedFlags.setFlag("parent_activity_finish", true, 0, 0);
                activity = (Activity) context;
                activity.finish();
            }
            currentWallpaperPackage = lastedWallpaperPackage;
        }
    }

    @Override
    public void runAction(Context context, PreferenceItemView view, Intent params) {
        activity = (Activity) context;
        // The receiver is registered at most once, on the activity, until onDestroy clears it;
        // later runs reuse it.
        if (wallpaperReceiver == null) {
            wallpaperReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context receiverContext, Intent broadcastIntent) {
                    // This check skips finishing when onDestroy has already cleared the activity
                    // or the activity is already finishing.
                    if (activity != null && !activity.isFinishing()) {
                        TimedFlags.setFlag("parent_activity_finish", true, 0, 0);
                        activity.finish();
                    }
                }
            };
            activity.registerReceiver(wallpaperReceiver, new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED));
        }
        Intent intent = new Intent(Intent.ACTION_SET_WALLPAPER);
        // This class's hash code is used as the request code.
        activity.startActivityForResult(intent, this.getClass().hashCode());
    }

    @Override
    public void onDestroy(Context context) {
        if (wallpaperReceiver != null) {
            // Unregisters from the same activity that registered the receiver; runAction always
            // sets activity before registering.
            activity.unregisterReceiver(wallpaperReceiver);
            wallpaperReceiver = null;
        }
        activity = null;
        firstCheck = true;
    }

    /**
     * Returns the live wallpaper's package name. For a static wallpaper getWallpaperInfo returns
     * null, and the resulting exception is swallowed, so the result is null.
     */
    private String getWallpaperPackage(Context context) {
        String currentWallpaperPackage = null;
        WallpaperManager manager = WallpaperManager.getInstance(context);
        WallpaperInfo info = null;
        try {
            info = manager.getWallpaperInfo();
            currentWallpaperPackage = info.getPackageName();
        } catch (Throwable e) {
        }
        return currentWallpaperPackage;
    }
}

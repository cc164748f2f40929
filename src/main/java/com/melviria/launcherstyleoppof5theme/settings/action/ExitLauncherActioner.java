/*
 * Exits when tapped from an Activity context, and does nothing otherwise. It saves the screen item
 * positions of the current app list through AppInfoDao, then after 200 ms finishes the activity
 * and calls LauncherApplication.exit(false).
 */
package com.melviria.launcherstyleoppof5theme.settings.action;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.melviria.launcherstyleoppof5theme.LauncherApplication;
import com.melviria.launcherstyleoppof5theme.common.database.AppInfoDao;
import com.melviria.launcherstyleoppof5theme.common.manager.AppManager;
import com.melviria.launcherstyleoppof5theme.common.manager.TaskRunner;
import com.melviria.launcherstyleoppof5theme.settings.view.PreferenceItemView;

public class ExitLauncherActioner extends AbstractPreferenceAcitoner {

    @Override
    public void initPreference(Context context, PreferenceItemView preferenceItem, Intent intent) {
    }

    @Override
    public void runAction(final Context context, PreferenceItemView preferenceItem, Intent intent) {
        if (context instanceof Activity) {
            // Positions are written on the calling thread before the delayed exit is scheduled.
            new AppInfoDao(LauncherApplication.getInstance().getContentResolver())
                    .updateScreenItemListPositions(AppManager.getInstance().getAppsCopy());

            // finish and exit run inside the Runnable passed to runInBackgroundDelayed with a 200L
            // delay.
            TaskRunner.runInBackgroundDelayed(new Runnable() {

                @Override
                public void run() {
                    ((Activity) context).finish();
                    LauncherApplication.exit(false);
                }

            }, 200L);
        }
    }

}

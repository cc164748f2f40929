/*
 * Turns package install, removal, change and external-storage availability broadcasts into
 * AppManager updates. onReceive extracts the action, the affected package names and the REPLACING
 * flag, then handleAppAction logs them and, only when the launcher activity exists and is fully
 * loaded, hands TaskRunner a task that picks one AppManager call by action. Broadcasts arriving
 * before the launcher has loaded are logged and dropped, not queued.
 */
package com.melviria.launcherstyleoppof5theme.common.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.melviria.launcherstyleoppof5theme.LauncherActivity;
import com.melviria.launcherstyleoppof5theme.LauncherApplication;
import com.melviria.launcherstyleoppof5theme.common.LoadState;
import com.melviria.launcherstyleoppof5theme.common.manager.AppManager;
import com.melviria.launcherstyleoppof5theme.common.manager.TaskRunner;
import com.melviria.launcherstyleoppof5theme.common.manager.ThemeManager;
import com.melviria.launcherstyleoppof5theme.common.util.Logger;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AppMonitor
  extends BroadcastReceiver
{
  private void handleAppAction(final Context context, final String action, final List<String> packageList, final boolean isReplacing)
  {
    // An empty list, as from an unrecognised action or a missing package-list extra, ends here
    // without any logging.
    if (packageList.size() > 0)
    {
      if (Logger.isEnabled()) {
        Logger.info(getClass(), "handleAppAction", MessageFormat.format("action={0},isReplacing={1},packageList={2}", new Object[] { action, Boolean.valueOf(isReplacing), packageList }));
      }
      final LauncherActivity launcherActivity = LauncherApplication.getInstance().getLauncherActivity();
      // The load state is checked once at receipt; the task later uses this same captured
      // activity.
      if ((launcherActivity != null) && (launcherActivity.getLoadState() == LoadState.LOADED)) {
        TaskRunner.execute(new Runnable()
        {
          @Override
          public void run()
          {
            AppManager appManager = AppManager.getInstance();
            // Branch order and the isReplacing tests matter: a new install adds, an update's ADDED
            // with REPLACING refreshes through the last branch, and a REMOVED with REPLACING set
            // matches no branch, so an update never removes the app's entries.
            if ((!isReplacing) && ("android.intent.action.PACKAGE_ADDED".equals(action))) {
              appManager.addAppsByPackageName(context, packageList);
            } else if ("android.intent.action.EXTERNAL_APPLICATIONS_AVAILABLE".equals(action)) {
              appManager.addAvailableAppsByPackageName(context, packageList);
            } else if ((!isReplacing) && ("android.intent.action.PACKAGE_REMOVED".equals(action))) {
              appManager.removeAppsByPackageName(context, packageList);
            } else if ("android.intent.action.EXTERNAL_APPLICATIONS_UNAVAILABLE".equals(action)) {
              // Storage going away also schedules a data check and resets the theme unless the
              // current theme is the launcher's own package.
              launcherActivity.scheduleDataCheck();
              appManager.markUnavailableByPackageName(context, packageList);
              if (!ThemeManager.getInstance().getCurrentTheme().getPackageName().equals("com.melviria.launcherstyleoppof5theme")) {
                ThemeManager.getInstance().resetTheme();
              }
            } else if (((isReplacing) && ("android.intent.action.PACKAGE_ADDED".equals(action))) || ("android.intent.action.PACKAGE_CHANGED".equals(action))) {
              appManager.refreshAppsByPackageName(context, packageList);
            }
          }
        });
      } else {
        Logger.info(getClass(), "handleAppAction", MessageFormat.format("Launcher is not loaded,do not handle,packageList={0}", new Object[] { packageList }));
      }
    }
  }
  
  @Override
  public void onReceive(Context context, Intent intent)
  {
    boolean isReplacing = false;
    if (intent != null)
    {
      if (Logger.isEnabled()) {
        Logger.info(getClass(), "onReceive", "intent=" + intent);
      }
      String action = intent.getAction();
      List<String> packageList = new ArrayList();
      if (("android.intent.action.PACKAGE_CHANGED".equals(action)) || ("android.intent.action.PACKAGE_REMOVED".equals(action)) || ("android.intent.action.PACKAGE_ADDED".equals(action)))
      {
        // Package actions carry the name as the scheme-specific part of the data URI, so
        // package:com.example.app gives com.example.app; only these actions set isReplacing, which
        // stays false for storage broadcasts.
        String pkg = intent.getData().getSchemeSpecificPart();
        packageList.add(pkg);
        isReplacing = intent.getBooleanExtra("android.intent.extra.REPLACING", false);
      }
      else if (("android.intent.action.EXTERNAL_APPLICATIONS_AVAILABLE".equals(action)) || ("android.intent.action.EXTERNAL_APPLICATIONS_UNAVAILABLE".equals(action)))
      {
        // Storage broadcasts list several packages in an extra; a missing array leaves the list
        // empty.
        String[] pkgs = intent.getStringArrayExtra("android.intent.extra.changed_package_list");
        if (pkgs != null) {
          packageList.addAll(Arrays.asList(pkgs));
        }
      }
      handleAppAction(context, action, packageList, isReplacing);
    }
  }
}

/*
 * On media mount, sends one message through MessageDispatcher per process and, if the launcher is
 * loaded, schedules a delayed reload. Other actions are only logged.
 */
package com.melviria.launcherstyleoppof5theme.common.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.melviria.launcherstyleoppof5theme.LauncherActivity;
import com.melviria.launcherstyleoppof5theme.LauncherApplication;
import com.melviria.launcherstyleoppof5theme.common.LoadState;
import com.melviria.launcherstyleoppof5theme.common.manager.MessageDispatcher;
import com.melviria.launcherstyleoppof5theme.common.manager.TaskRunner;
import com.melviria.launcherstyleoppof5theme.common.util.Logger;

public class SDCardMonitor
  extends BroadcastReceiver
{
  /**
   * Static, so the message is sent once per process however many receiver instances run; it resets
   * only when the process restarts.
   */
  private static boolean mediaMountHandled = false;
  
  @Override
  public void onReceive(final Context context, Intent intent)
  {
    if (Logger.isEnabled()) {
      Logger.info(getClass(), "onReceive", "intent=" + intent);
    }
    // Fetched before the action check; it may be null when no launcher activity exists, which
    // skips the reload.
    final LauncherActivity launcherActivity = LauncherApplication.getInstance().getLauncherActivity();
    if ("android.intent.action.MEDIA_MOUNTED".equals(intent.getAction()))
    {
      if (!mediaMountHandled)
      {
        mediaMountHandled = true;
        MessageDispatcher.getInstance().sendMessage(-1, 1, 48, null);
      }
      if ((launcherActivity != null) && (launcherActivity.getLoadState() == LoadState.LOADED)) {
        // reload runs 10 s (10000 ms) later on the activity captured at receipt, and only
        // if it was LOADED then.
        TaskRunner.executeDelayed(new Runnable()
        {
          @Override
          public void run()
          {
            launcherActivity.reload();
          }
        }, 10000L);
      }
    }
  }
}

/*
 * Reacts to connectivity changes by sending the launcher's statistics START broadcast, but only
 * when the network is connected and the launcher activity is loaded; otherwise it only logs.
 */
package com.melviria.launcherstyleoppof5theme.common.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.melviria.launcherstyleoppof5theme.LauncherActivity;
import com.melviria.launcherstyleoppof5theme.LauncherApplication;
import com.melviria.launcherstyleoppof5theme.common.LoadState;
import com.melviria.launcherstyleoppof5theme.common.util.Logger;

public class ConnChgBroacstReceiver
  extends BroadcastReceiver
{
  @Override
  public void onReceive(Context ctx, Intent intent)
  {
    if ((ctx != null) && (intent != null) && ("android.net.conn.CONNECTIVITY_CHANGE".equals(intent.getAction())))
    {
      // A missing noConnectivity extra defaults to false, so a change broadcast without it counts
      // as connected.
      boolean isConnected = !intent.getBooleanExtra("noConnectivity", false);
      Logger.info(getClass(), "onReceive", "isConnected=" + isConnected);
      LauncherActivity launcherActivity = LauncherApplication.getInstance().getLauncherActivity();
      if ((isConnected) && (launcherActivity != null) && (launcherActivity.getLoadState() == LoadState.LOADED)) {
        ctx.sendBroadcast(new Intent("com.melviria.launcherstyleoppof5theme.statistics.START"));
      }
    }
  }
}

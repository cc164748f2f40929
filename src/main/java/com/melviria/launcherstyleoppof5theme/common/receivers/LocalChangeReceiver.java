/*
 * Logs each received intent when logging is enabled and has no other effect; it changes no
 * launcher state.
 */
package com.melviria.launcherstyleoppof5theme.common.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.melviria.launcherstyleoppof5theme.common.util.Logger;

public class LocalChangeReceiver
  extends BroadcastReceiver
{
  @Override
  public void onReceive(Context context, Intent intent)
  {
    if (Logger.isEnabled()) {
      Logger.info(getClass(), "onReceive", "intent=" + intent);
    }
  }
}

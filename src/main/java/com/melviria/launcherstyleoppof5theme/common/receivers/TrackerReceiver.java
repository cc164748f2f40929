/*
 * Stores the referrer string extra of any broadcast with a non-null action in Preferences under
 * the key referrer, overwriting an earlier value; a missing referrer only logs a warning and
 * leaves the stored value unchanged.
 */
package com.melviria.launcherstyleoppof5theme.common.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.melviria.launcherstyleoppof5theme.common.manager.Preferences;
import com.melviria.launcherstyleoppof5theme.common.util.Logger;

public class TrackerReceiver
  extends BroadcastReceiver
{
  @Override
  public void onReceive(Context ctx, Intent intent)
  {
    if ((intent == null) || (intent.getAction() == null)) {
      return;
    }
    if (Logger.isEnabled()) {
      Logger.info(getClass(), "onReceive", "intent=" + intent);
    }
    String referrer = intent.getStringExtra("referrer");
    if (referrer != null) {
      Preferences.getInstance(ctx).putString("referrer", referrer);
    } else {
      Logger.warn(getClass(), "onReceive", "intent param referrer is null");
    }
  }
}

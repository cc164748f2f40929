/*
 * Category id 1 from dialer_app_package_names plus system apps answering the dial probe, with
 * their lowercased activity class names kept as hints. A query hint is a whole class name, so it
 * matches only that activity; the short dial hints for four contacts packages match any activity
 * name containing dial, separating the dialer screen from ContactsCategory's hints.
 */
package com.melviria.launcherstyleoppof5theme.common.defaultapps;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.melviria.launcherstyleoppof5theme.R;
import com.melviria.launcherstyleoppof5theme.common.util.DeviceConfig;

import java.util.List;

public class DialerCategory
  extends BaseAppCategory
{
  public DialerCategory(Context paramContext)
  {
    super(paramContext);
    // DeviceConfig.useDialAction picks DIAL or CALL_BUTTON as the probe.
    Intent localIntent = DeviceConfig.useDialAction ? new Intent("android.intent.action.DIAL") : new Intent("android.intent.action.CALL_BUTTON");
    List<ResolveInfo> localList = paramContext.getPackageManager().queryIntentActivities(localIntent, 65632);
    addFromResolveInfos(localList, true);
    addActivity("com.android.contacts", "dial");
    addActivity("com.google.android.contacts", "dial");
    addActivity("com.android.htccontacts", "dial");
    addActivity("com.sonyericsson.android.socialphonebook", "dial");
  }
  
  @Override
  public int getCategoryId()
  {
    return 1;
  }
  
  @Override
  protected int getArrayResId()
  {
    return R.array.dialer_app_package_names;
  }
}

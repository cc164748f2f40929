package com.melviria.launcherstyleoppof5theme.common.defaultapps;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.melviria.launcherstyleoppof5theme.R;
import com.melviria.launcherstyleoppof5theme.common.manager.FakeIconLauncher;
import com.melviria.launcherstyleoppof5theme.common.util.DeviceConfig;

import java.util.List;

public class MessagingCategory
  extends BaseAppCategory
{
  public MessagingCategory(Context paramContext)
  {
    super(paramContext);
    Intent localIntent = new Intent("android.intent.action.MAIN");
    // Probe by the mms-sms dir type. Only system apps are kept, with no hints.
    localIntent.setType("vnd.android-dir/mms-sms");
    List<ResolveInfo> localList = paramContext.getPackageManager().queryIntentActivities(localIntent, 65536);
    addFromResolveInfos(localList, false);
    // The default SMS package is added only when supportsDefaultSmsApp is set and a name comes back. It
    // skips the system-app check, so a user-installed app can count.
    if (DeviceConfig.supportsDefaultSmsApp)
    {
      String smsPkgName = FakeIconLauncher.getDefaultSmsPackage(paramContext);
      if (smsPkgName != null) {
        this.activityNames.add(smsPkgName);
      }
    }
  }
  
  @Override
  public int getCategoryId()
  {
    return 3;
  }
  
  @Override
  protected int getArrayResId()
  {
    return R.array.msg_app_package_names;
  }
}

/*
 * Category id 7 from setting_app_package_names plus system apps that handle the
 * android.settings.SETTINGS action. Only package names are recorded, so the registry places these
 * packages by set membership and category order, with no hints of their own.
 */
package com.melviria.launcherstyleoppof5theme.common.defaultapps;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.melviria.launcherstyleoppof5theme.R;

import java.util.List;

public class SettingsCategory
  extends BaseAppCategory
{
  public SettingsCategory(Context paramContext)
  {
    super(paramContext);
    Intent localIntent = new Intent("android.settings.SETTINGS");
    List<ResolveInfo> localList = paramContext.getPackageManager().queryIntentActivities(localIntent, 65536);
    addFromResolveInfos(localList, false);
  }
  
  @Override
  public int getCategoryId()
  {
    return 7;
  }
  
  @Override
  protected int getArrayResId()
  {
    return R.array.setting_app_package_names;
  }
}

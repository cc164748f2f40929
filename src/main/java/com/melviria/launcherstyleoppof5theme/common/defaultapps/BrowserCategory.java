/*
 * Category id 4: packages come from the browser_app_package_names array plus system apps that
 * handle VIEW on an about:blank URI. The query passes false, so only package names are kept and
 * this category has no activity hints.
 */
package com.melviria.launcherstyleoppof5theme.common.defaultapps;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.melviria.launcherstyleoppof5theme.R;

import java.util.List;

public class BrowserCategory
  extends BaseAppCategory
{
  public BrowserCategory(Context paramContext)
  {
    super(paramContext);
    Intent localIntent = new Intent("android.intent.action.VIEW");
    localIntent.setData(Uri.parse("about:blank"));
    List<ResolveInfo> localList = paramContext.getPackageManager().queryIntentActivities(localIntent, 65536);
    addFromResolveInfos(localList, false);
  }
  
  @Override
  public int getCategoryId()
  {
    return 4;
  }
  
  @Override
  protected int getArrayResId()
  {
    return R.array.browser_app_package_names;
  }
}

/*
 * Category id 11 from gallery_app_package_names plus system apps with a MAIN activity in the
 * APP_GALLERY category, kept as packages only. The gallery hint pairs with CameraCategory's camera
 * hint so com.android.gallery3d, if in both sets, resolves by activity name.
 */
package com.melviria.launcherstyleoppof5theme.common.defaultapps;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.melviria.launcherstyleoppof5theme.R;

import java.util.List;

public class GalleryCategory
  extends BaseAppCategory
{
  public GalleryCategory(Context paramContext)
  {
    super(paramContext);
    Intent localIntent = new Intent("android.intent.action.MAIN");
    localIntent.addCategory("android.intent.category.APP_GALLERY");
    List<ResolveInfo> localList = paramContext.getPackageManager().queryIntentActivities(localIntent, 65536);
    addFromResolveInfos(localList, false);
    addActivity("com.android.gallery3d", "gallery");
  }
  
  @Override
  public int getCategoryId()
  {
    return 11;
  }
  
  @Override
  protected int getArrayResId()
  {
    return R.array.gallery_app_package_names;
  }
}

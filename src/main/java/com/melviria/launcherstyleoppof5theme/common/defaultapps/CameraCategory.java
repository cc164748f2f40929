/*
 * Category id 5 from camera_app_package_names plus system apps resolving the still-image camera
 * action, added as packages only. The single fixed hint lets com.android.gallery3d resolve here
 * when its activity name contains camera.
 */
package com.melviria.launcherstyleoppof5theme.common.defaultapps;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.melviria.launcherstyleoppof5theme.R;

import java.util.List;

public class CameraCategory
  extends BaseAppCategory
{
  public CameraCategory(Context paramContext)
  {
    super(paramContext);
    Intent localIntent = new Intent("android.media.action.STILL_IMAGE_CAMERA");
    List<ResolveInfo> localList = paramContext.getPackageManager().queryIntentActivities(localIntent, 65536);
    addFromResolveInfos(localList, false);
    addActivity("com.android.gallery3d", "camera");
  }
  
  @Override
  public int getCategoryId()
  {
    return 5;
  }
  
  @Override
  protected int getArrayResId()
  {
    return R.array.camera_app_package_names;
  }
}

package com.melviria.launcherstyleoppof5theme.common.defaultapps;

import android.content.Context;

import com.melviria.launcherstyleoppof5theme.R;

/**
 * No intent query; packages come only from the resource array. Category id 8.
 */
public class EighthAppCategory
  extends BaseAppCategory
{
  public EighthAppCategory(Context paramContext)
  {
    super(paramContext);
  }
  
  @Override
  public int getCategoryId()
  {
    return 8;
  }
  
  @Override
  protected int getArrayResId()
  {
    return R.array.map_app_package_names;
  }
}

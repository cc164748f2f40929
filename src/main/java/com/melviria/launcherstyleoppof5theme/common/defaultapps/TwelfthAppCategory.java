package com.melviria.launcherstyleoppof5theme.common.defaultapps;

import android.content.Context;

import com.melviria.launcherstyleoppof5theme.R;

/**
 * No intent query; packages come only from the resource array. Category id 12.
 */
public class TwelfthAppCategory
  extends BaseAppCategory
{
  public TwelfthAppCategory(Context paramContext)
  {
    super(paramContext);
  }
  
  @Override
  public int getCategoryId()
  {
    return 12;
  }
  
  @Override
  protected int getArrayResId()
  {
    return R.array.music_app_package_names;
  }
}

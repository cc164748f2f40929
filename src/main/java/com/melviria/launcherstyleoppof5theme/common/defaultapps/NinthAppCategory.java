package com.melviria.launcherstyleoppof5theme.common.defaultapps;

import android.content.Context;

import com.melviria.launcherstyleoppof5theme.R;

/**
 * No intent query; packages come only from the resource array. Category id 9.
 */
public class NinthAppCategory
  extends BaseAppCategory
{
  public NinthAppCategory(Context paramContext)
  {
    super(paramContext);
  }
  
  @Override
  public int getCategoryId()
  {
    return 9;
  }
  
  @Override
  protected int getArrayResId()
  {
    return R.array.calendar_app_package_names;
  }
}

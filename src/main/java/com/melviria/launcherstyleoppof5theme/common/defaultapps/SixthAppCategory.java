package com.melviria.launcherstyleoppof5theme.common.defaultapps;

import android.content.Context;

import com.melviria.launcherstyleoppof5theme.R;

/**
 * No intent query; packages come only from the resource array. Category id 6.
 */
public class SixthAppCategory
  extends BaseAppCategory
{
  public SixthAppCategory(Context paramContext)
  {
    super(paramContext);
  }
  
  @Override
  public int getCategoryId()
  {
    return 6;
  }
  
  @Override
  protected int getArrayResId()
  {
    return R.array.email_app_package_names;
  }
}

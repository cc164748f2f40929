package com.melviria.launcherstyleoppof5theme.common.defaultapps;

import android.content.Context;

import com.melviria.launcherstyleoppof5theme.R;

/**
 * No intent query; packages come only from the resource array. Category id 13.
 */
public class ThirteenthAppCategory
  extends BaseAppCategory
{
  public ThirteenthAppCategory(Context paramContext)
  {
    super(paramContext);
  }
  
  @Override
  public int getCategoryId()
  {
    return 13;
  }
  
  @Override
  protected int getArrayResId()
  {
    return R.array.calculator_app_package_names;
  }
}

/*
 * Category id 15 built only from the amazon_app_package_names array loaded by the base
 * constructor; it runs no package query and adds no hints.
 */
package com.melviria.launcherstyleoppof5theme.common.defaultapps;

import android.content.Context;

import com.melviria.launcherstyleoppof5theme.R;

public class AmazonCategory
  extends BaseAppCategory
{
  public AmazonCategory(Context paramContext)
  {
    super(paramContext);
  }
  
  @Override
  public int getCategoryId()
  {
    return 15;
  }
  
  @Override
  protected int getArrayResId()
  {
    return R.array.amazon_app_package_names;
  }
}

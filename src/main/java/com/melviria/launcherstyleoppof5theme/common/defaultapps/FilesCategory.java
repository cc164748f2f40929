/*
 * Category id 14 filled only from files_app_package_names in the base constructor, with no package
 * query and no activity hints.
 */
package com.melviria.launcherstyleoppof5theme.common.defaultapps;

import android.content.Context;

import com.melviria.launcherstyleoppof5theme.R;

public class FilesCategory
  extends BaseAppCategory
{
  public FilesCategory(Context paramContext)
  {
    super(paramContext);
  }
  
  @Override
  public int getCategoryId()
  {
    return 14;
  }
  
  @Override
  protected int getArrayResId()
  {
    return R.array.files_app_package_names;
  }
}

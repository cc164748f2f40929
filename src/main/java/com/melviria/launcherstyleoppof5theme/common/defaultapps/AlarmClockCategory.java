/*
 * Category id 10, whose package set comes only from the alarm_clock_app_package_names array read
 * in the base constructor, with no query and no activity hints.
 */
package com.melviria.launcherstyleoppof5theme.common.defaultapps;

import android.content.Context;

import com.melviria.launcherstyleoppof5theme.R;

public class AlarmClockCategory
  extends BaseAppCategory
{
  public AlarmClockCategory(Context paramContext)
  {
    super(paramContext);
  }
  
  @Override
  public int getCategoryId()
  {
    return 10;
  }
  
  @Override
  protected int getArrayResId()
  {
    return R.array.alarm_clock_app_package_names;
  }
}

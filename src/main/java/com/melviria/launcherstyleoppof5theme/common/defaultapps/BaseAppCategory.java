/*
 * Holds one category's package set and per-package activity hints, filled in two steps: the
 * constructor loads package names from the subclass's string array, then the subclass constructor
 * adds query results through addFromResolveInfos and fixed hints through addActivity. Both getters
 * return the live collections without copying.
 */
package com.melviria.launcherstyleoppof5theme.common.defaultapps;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

abstract class BaseAppCategory
  extends CategoryFactory
  implements AppCategoryInfo
{
  protected HashMap<String, HashSet<String>> activitiesByPackage = new HashMap();
  protected HashSet<String> activityNames = new HashSet();
  protected Context context;
  
  public BaseAppCategory(Context context)
  {
    this.context = context;
    // Called before any subclass field is set, so overrides must return a constant; a value of
    // zero or less skips the array.
    int resId = getArrayResId();
    if (resId > 0)
    {
      String[] apkNames = context.getResources().getStringArray(resId);
      for (String name : apkNames) {
        if (!this.activityNames.contains(name)) {
          this.activityNames.add(name);
        }
      }
    }
  }
  
  /**
   * Hints must be lowercase, as resolveCategory tests them against a lowercased activity name;
   * this adds no package name, so a hint only counts for a package already in the set.
   */
  protected void addActivity(String packageName, String activityName)
  {
    HashSet<String> activities = this.activitiesByPackage.get(packageName);
    if (activities == null)
    {
      activities = new HashSet(4);
      this.activitiesByPackage.put(packageName, activities);
    }
    activities.add(activityName);
  }
  
  protected void addFromResolveInfos(List<ResolveInfo> resolveInfoList, boolean allowActivities)
  {
    if ((resolveInfoList != null) && (resolveInfoList.size() > 0)) {
      for (ResolveInfo info : resolveInfoList)
      {
        ActivityInfo activityInfo = info.activityInfo;
        // Only system applications are taken
        if ((activityInfo != null) && (activityInfo.packageName != null) && (activityInfo.name != null) && (activityInfo.applicationInfo != null) && ((activityInfo.applicationInfo.flags & 0x1) != 0))
        {
          this.activityNames.add(activityInfo.packageName);
          if (allowActivities) {
            addActivity(activityInfo.packageName, activityInfo.name.toLowerCase());
          }
        }
      }
    }
  }
  
  @Override
  public HashMap<String, HashSet<String>> getActivityNames()
  {
    return this.activitiesByPackage;
  }
  
  protected abstract int getArrayResId();
  
  @Override
  public HashSet<String> getPackageNames()
  {
    return this.activityNames;
  }
}

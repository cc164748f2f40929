/*
 * Maps a package, and optionally an activity name, to a category id. The constructor builds every
 * category once through CategoryFactory and indexes their package sets and hints; resolveCategory
 * then answers lookups from those two maps alone, with no further package-manager calls.
 */
package com.melviria.launcherstyleoppof5theme.common.defaultapps;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public class DefaultAppRegistry
{
  /**
   * Category ids per package in factory order; a package in several categories gets several
   * entries.
   */
  private HashMap<String, List<Integer>> categoriesByPackage = new HashMap();
  // Keyed by package name followed by category id
  private HashMap<String, HashSet<String>> activityHints = new HashMap();
  
  public DefaultAppRegistry(Context ctx)
  {
    AppCategoryInfo[] categories = CategoryFactory.createCategories(ctx);
    for (AppCategoryInfo category : categories)
    {
      int catId = category.getCategoryId();
      for (String packageName : category.getPackageNames()) {
        if (packageName != null)
        {
          List<Integer> list = this.categoriesByPackage.get(packageName);
          if (list == null) {
            list = new ArrayList(1);
          }
          list.add(Integer.valueOf(catId));
          this.categoriesByPackage.put(packageName, list);
        }
      }
      HashMap<String, HashSet<String>> activityMap = category.getActivityNames();
      for (String packageName : activityMap.keySet())
      {
        HashSet<String> activities = activityMap.get(packageName);
        if (activities != null) {
          // Key is package name plus id: "com.android.contacts" with id 2 gives
          // "com.android.contacts2". Each key holds all hints of that package in the category.
          this.activityHints.put(packageName + catId, activities);
        }
      }
    }
  }
  
  /**
   * Returns 0 for an unknown package. With one category or a null activity name the first id wins;
   * otherwise the first hint that is a substring of the lowercased activity name picks the
   * category. Example: a package listed under ids 1 and 2 with hints dial and people; activity
   * ...PeopleActivity gives 2, while ...SettingsActivity matches neither and falls back to 1.
   */
  public int resolveCategory(String packageName, String activityName)
  {
    int result = 0;
    List<Integer> list = this.categoriesByPackage.get(packageName);
    if ((list != null) && (!list.isEmpty()))
    {
      boolean disAbiguated = false;
      if ((activityName != null) && (list.size() > 1)) {
        for (Integer catId : list)
        {
          String key = packageName + catId;
          if (this.activityHints.containsKey(key))
          {
            for (String activityHint : this.activityHints.get(key)) {
              if (activityName.toLowerCase().contains(activityHint))
              {
                result = catId;
                disAbiguated = true;
                break;
              }
            }
            if (disAbiguated) {
              break;
            }
          }
        }
      }
      if (!disAbiguated) {
        result = list.get(0).intValue();
      }
    }
    return result;
  }
}

/*
 * Contract the registry reads from each category: its numeric id, its package-name set and its
 * per-package activity hints.
 */
package com.melviria.launcherstyleoppof5theme.common.defaultapps;

import java.util.HashMap;
import java.util.HashSet;

abstract interface AppCategoryInfo
{
  public abstract HashMap<String, HashSet<String>> getActivityNames();
  
  public abstract int getCategoryId();
  
  public abstract HashSet<String> getPackageNames();
}

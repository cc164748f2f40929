/*
 * Groups the widget providers and shortcut resolvers that one package offers, and supplies that
 * package's title and icon for display. Title and icon come from the first AppInfo that AppManager
 * knows for the package, looked up lazily. When there is none, they fall back to the label and
 * icon that PackageUtils reads for the package. Callers fill the two lists through the add methods
 * and read them back through the getters.
 */
package com.melviria.launcherstyleoppof5theme.common.model;

import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.go.gl.graphics.BitmapGLDrawable;
import com.go.gl.graphics.GLDrawable;
import com.melviria.launcherstyleoppof5theme.common.info.AppInfo;
import com.melviria.launcherstyleoppof5theme.common.manager.AppManager;
import com.melviria.launcherstyleoppof5theme.common.util.BitmapUtil;
import com.melviria.launcherstyleoppof5theme.common.util.PackageUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 部件列表和快捷列表组存放信息类
 * 
 */
public class WidgetGroupInfo {
  protected Context context = null;
  protected String packageName = null;
  /**
   * The getters return this list as it is, so callers see the live list and can change it.
   */
  protected List<AppWidgetProviderInfo> appWidgetProviders = new ArrayList<AppWidgetProviderInfo>();
  protected List<ResolveInfo> shortcutResolvers = new ArrayList<ResolveInfo>();
  /**
   * Cached AppInfo, which stays null until a lookup succeeds.
   */
  private AppInfo appInfo = null;
  
  /**
   * 构造函数
   * @param context Context
   * @param packageName package name
   */
  public WidgetGroupInfo(Context context, String packageName) {
    this.context = context;
    this.packageName = packageName;
  }
  
  @Override
  public String toString() {
	  StringBuilder sb = new StringBuilder("WidgetGroupInfo[");
	  sb.append("packageName=").append(getPackageName());
	  sb.append(",title=").append(getTitle());
	  sb.append(",mAppWidgeProviderList=").append(appWidgetProviders);
	  sb.append(",mShortcutResolverList=").append(shortcutResolvers);
	  sb.append(",mAppInfo=").append(appInfo);
	  sb.append("]");
	  
	  return sb.toString();
  }

  /**
   * 得到包名
   * @return 包名
   */
  public String getPackageName() {
    return packageName;
  }

  /**
   * 得到应用程序的标签
   * 
   * @return 应用程序的标签
   */
  public String getTitle() {
    String title = null;
    AppInfo appInfo = getAppInfo();
    if (appInfo != null) {
      title = appInfo.getTitle();
    } else {
      // Fallback used when AppManager returns no app for this package.
      title = PackageUtils.getPackageLabel(context, packageName);
    }

    return title;
  }

  /**
   * 得到应用程序的图标
   * 
   * @return 应用程序的图标
   */
  public GLDrawable getIcon() {
    GLDrawable glDrawable = null;

    AppInfo appInfo = getAppInfo();
    if (appInfo != null) {
      glDrawable = appInfo.getGLIcon();
    } else {
      // Without an AppInfo, the package icon is redrawn into a Bitmap and wrapped for GL; if
      // PackageUtils returns no drawable, the result is null.
      Drawable drawable = PackageUtils.getPackageIcon(context, packageName);
      if (drawable != null) {
          Bitmap icon = BitmapUtil.drawableToBitmap(drawable);
          glDrawable = new BitmapGLDrawable(new BitmapDrawable(icon));
      }
    }

    return glDrawable;
  }

  private AppInfo getAppInfo() {
    // A null result is not cached, so each later call repeats the AppManager lookup until one
    // succeeds.
    if (appInfo == null) {
      appInfo = AppManager.getInstance().getFirstAppByPackage(packageName);
    }

    return appInfo;
  }

  /**
   * 添加快捷列表信息
   * @param shortcutsResolver ResolveInfo
   */
  public void addShortcutResolver(ResolveInfo shortcutsResolver) {
    // Duplicates are kept; nothing checks whether the resolver is already listed.
    shortcutResolvers.add(shortcutsResolver);
  }

  /**
   * 添加部件列表信息
   * @param appWidgetProviderInfo AppWidgetProviderInfo
   */
  public void addAppWidgetProvider(AppWidgetProviderInfo appWidgetProviderInfo) {
    appWidgetProviders.add(appWidgetProviderInfo);
  }

  /**
   * 得到部件提供者信息的集合
   * @return 部件提供者信息的集合
   */
  public List<AppWidgetProviderInfo> getAppWidgetProviders() {
    return appWidgetProviders;
  }

  /**
   * 得到快捷列表信息的集合
   * @return 快捷列表信息的集合
   */
  public List<ResolveInfo> getShortcutResolvers() {
    return shortcutResolvers;
  }
}

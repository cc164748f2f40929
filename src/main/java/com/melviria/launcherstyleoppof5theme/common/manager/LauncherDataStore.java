/*
 * Declares, for use within this package only, the operations a launcher data store offers: looking
 * up apps by component or by package, updating one or many apps, saving folder items for a screen,
 * saving folders and widgets, and handing out the AppWidgetHost. It fixes no implementation and no
 * order of calls.
 */
package com.melviria.launcherstyleoppof5theme.common.manager;

import android.appwidget.AppWidgetHost;
import android.content.ComponentName;

import com.melviria.launcherstyleoppof5theme.common.info.AppInfo;
import com.melviria.launcherstyleoppof5theme.common.info.FolderInfo;
import com.melviria.launcherstyleoppof5theme.common.info.ShortcutInfo;
import com.melviria.launcherstyleoppof5theme.common.items.FolderItem;

import java.util.List;

interface LauncherDataStore {

	public AppInfo findAppInfo(ComponentName componentName, boolean checkDb);

	public AppInfo findAppInfoByPackage(String packageName);

	public void updateAppInfo(AppInfo appInfo);

	public void updateAppInfos(List<AppInfo> appInfos);

	public void saveFolderItems(List<FolderItem> itemList, int screenId);
	
	public AppWidgetHost getAppWidgetHost();

	public void saveFolder(FolderInfo folderInfo);
	
	public void saveWidget(ShortcutInfo shortcutInfo);
}

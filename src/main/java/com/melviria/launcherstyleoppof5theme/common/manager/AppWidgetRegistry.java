/*
 * Keeps the launcher's in-memory list of placed app widgets and mirrors each add, delete and
 * update into the database through WidgetInfoDao. bindWidget allocates a widget id from an
 * AppWidgetHost and asks AppWidgetManager to bind it, returning a record that is enabled only when
 * the bind succeeds. deleteWidget and releaseWidgetId later hand that id back to the launcher
 * activity's host. getWidgetGroups builds the grouped list of installed widget providers and
 * shortcut activities, one group per package, for choosing what to add. Methods that change the
 * list call TaskRunner.checkThread before touching it.
 */
package com.melviria.launcherstyleoppof5theme.common.manager;

import android.annotation.SuppressLint;
import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ResolveInfo;

import com.melviria.launcherstyleoppof5theme.LauncherApplication;
import com.melviria.launcherstyleoppof5theme.common.database.WidgetInfoDao;
import com.melviria.launcherstyleoppof5theme.common.model.FakeGroupInfo;
import com.melviria.launcherstyleoppof5theme.common.model.WidgetGroupInfo;
import com.melviria.launcherstyleoppof5theme.common.info.AppInfo;
import com.melviria.launcherstyleoppof5theme.common.info.AppWidgetInfo;
import com.melviria.launcherstyleoppof5theme.common.util.DeviceConfig;
import com.melviria.launcherstyleoppof5theme.common.util.Logger;
import com.melviria.launcherstyleoppof5theme.common.util.PackageUtils;
import com.melviria.launcherstyleoppof5theme.common.util.WidgetUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class AppWidgetRegistry {

	/**
	 * Declared volatile so that the double-checked locking in getInstance publishes a fully built
	 * instance to other threads.
	 */
	private static volatile AppWidgetRegistry sInstance;

	/**
	 * The same list object lives for the singleton's lifetime; setWidgetList replaces its contents
	 * rather than the reference.
	 */
	private List<AppWidgetInfo> widgets;

	private AppWidgetRegistry() {
		widgets = new ArrayList<AppWidgetInfo>();
		if (Logger.isEnabled()) {
			Logger.debug(getClass(), "new", null);
		}
	}

	/**
	 * The outer check avoids taking the lock once the instance exists; the inner check stops two
	 * threads that both saw null from each building an instance.
	 */
	public static AppWidgetRegistry getInstance() {
		if (sInstance == null) {
			synchronized (AppWidgetRegistry.class) {
				if (sInstance == null) {
					sInstance = new AppWidgetRegistry();
				}
			}
		}
		return sInstance;
	}

	/**
	 * A null list throws NullPointerException, from the logging loop or from addAll, before or
	 * after the old entries are cleared depending on whether logging is enabled.
	 */
	public void setWidgetList(List<AppWidgetInfo> list) {
		if (Logger.isEnabled()) {
			for (AppWidgetInfo widgetInfo : list) {
				Logger.debug(getClass(), "setAppWidgetList", "--"
						+ widgetInfo);
			}
		}
		TaskRunner.checkThread();
		widgets.clear();
		widgets.addAll(list);
	}

	/**
	 * Linear scan that returns the first record with a matching id, or null; if the same id was
	 * added twice, the earlier entry wins.
	 */
	public AppWidgetInfo findWidgetById(int widgetId) {
		for (Iterator<AppWidgetInfo> iterator = widgets.iterator(); iterator
				.hasNext();) {
			AppWidgetInfo widgetInfo = iterator.next();
			if (widgetId == widgetInfo.getId()) {
				return widgetInfo;
			}
		}
		return null;
	}

	@SuppressLint("NewApi")
	public AppWidgetInfo bindWidget(Context context, AppWidgetHost appWidgetHost,
			ComponentName provider) {
		// Passes allowBind as true, so only the device flag and the receiver check can stop the
		// bind.
		return bindWidget(context,appWidgetHost,provider, true);
	}
	
	@SuppressLint("NewApi")
	public AppWidgetInfo bindWidget(Context context, AppWidgetHost appWidgetHost,
			ComponentName provider,boolean allowBind) {
		
		// When the guard below fails, the record is built with id 0 and left disabled.
		boolean bindSuccess = false;
		int appWidgetId = 0;
		
		boolean hasReceiver = PackageUtils.hasReceiver(context, provider);
		
		if (DeviceConfig.widgetBindSupported && allowBind && hasReceiver) {
			
			AppWidgetManager appWidgetManager = AppWidgetManager
					.getInstance(context);
			
			appWidgetId = appWidgetHost.allocateAppWidgetId();
			
			if (Logger.isEnabled()) {
				Logger.debug(getClass(), "createAppWidgetInfo",
						"allocateAppWidgetId appWidgetId=" + appWidgetId);
			}

			// If the bind is refused, the id is still allocated and the returned record carries
			// it, so deleteWidget can later release it.
			bindSuccess = appWidgetManager.bindAppWidgetIdIfAllowed(
					appWidgetId, provider);
		}
		AppWidgetInfo widgetInfo = new AppWidgetInfo(appWidgetId, provider);
		if (bindSuccess) {
			widgetInfo.setEnabled(true);
		}
		return widgetInfo;
	}

	/**
	 * There is no duplicate check, so adding two records with one id gives two list entries and
	 * two inserted rows. A null argument is ignored.
	 */
	public void addWidget(AppWidgetInfo widgetInfo) {
		TaskRunner.checkThread();
		if (widgetInfo != null) {
			widgets.add(widgetInfo);
			WidgetInfoDao widgetInfoDao = new WidgetInfoDao(
					LauncherApplication.getInstance()
							.getContentResolver());
			widgetInfoDao.insertWidgetInfo(widgetInfo);
		}
	}

	/**
	 * Returning right after the remove means the iterator is never advanced past the structural
	 * change, which would otherwise throw ConcurrentModificationException. Only the first match is
	 * removed.
	 */
	private AppWidgetInfo removeWidgetById(int widgetId) {
		for (Iterator<AppWidgetInfo> iterator = widgets.iterator(); iterator
				.hasNext();) {
			AppWidgetInfo widgetInfo = iterator.next();
			if (widgetId == widgetInfo.getId()) {
				widgets.remove(widgetInfo);
				return widgetInfo;
			}
		}
		return null;
	}

	/**
	 * Matching is by id, so a different instance carrying the same id still removes the listed
	 * entry. The steps run in order: list, database row, host id, and then cleanup on the record.
	 */
	public void deleteWidget(AppWidgetInfo widgetInfo) {
		TaskRunner.checkThread();
		if (widgetInfo != null) {
			removeWidgetById(widgetInfo.getId());
			WidgetInfoDao widgetInfoDao = new WidgetInfoDao(
					LauncherApplication.getInstance()
							.getContentResolver());
			widgetInfoDao.deleteAppWidgetInfo(widgetInfo);
			releaseWidgetId(widgetInfo);
			widgetInfo.cleanup();
		}
	}

	/**
	 * Only the database row is rewritten; the in-memory list is left as is.
	 */
	public void updateWidget(AppWidgetInfo widgetInfo) {
		TaskRunner.checkThread();
		if (widgetInfo != null) {
			WidgetInfoDao widgetInfoDao = new WidgetInfoDao(
					LauncherApplication.getInstance()
							.getContentResolver());
			widgetInfoDao.updateWidgetInfo(widgetInfo);
		}
	}

	/**
	 * Uses the launcher activity's host rather than any host passed to bindWidget, and assumes
	 * that activity is available.
	 */
	public void releaseWidgetId(AppWidgetInfo widgetInfo) {
		if (widgetInfo != null) {
			LauncherApplication
					.getInstance().getLauncherActivity().getAppWidgetHost()
					.deleteAppWidgetId(widgetInfo.getId());
		}
	}

	/**
	 * Compares against ComponentName.toShortString, so the argument must use that form. For
	 * example, package com.example with class com.example.ClockProvider gives
	 * "{com.example/.ClockProvider}".
	 */
	public AppWidgetProviderInfo findProvider(Context context, String provider) {
		AppWidgetManager appWidgetManager = AppWidgetManager
				.getInstance(context);
		List<AppWidgetProviderInfo> appWidgetProviders = appWidgetManager.getInstalledProviders();
		for (Iterator<AppWidgetProviderInfo> iterator = appWidgetProviders.iterator(); iterator
				.hasNext();) {
			AppWidgetProviderInfo appWidgetProviderInfo = iterator.next();
			if (appWidgetProviderInfo.provider.toShortString().contentEquals(
					provider)) {
				return appWidgetProviderInfo;
			}
		}
		return null;
	}

	/**
	 * Providers are grouped first, then shortcut activities join the group of their package. A
	 * package with two widgets and one shortcut yields a single group holding two providers and
	 * one resolver. Because the groups come from a HashMap their order is arbitrary, apart from
	 * the FakeGroupInfo that is always placed at index 0.
	 */
	public List<WidgetGroupInfo> getWidgetGroups(Context context) {
		Map<String, WidgetGroupInfo> widgetGroupMap = new HashMap<String, WidgetGroupInfo>();
		List<WidgetGroupInfo> widgetGroupInfoList = new ArrayList<WidgetGroupInfo>();
		List<AppWidgetProviderInfo> appWidgetProviders = WidgetUtils.getInstalledProviders2(context);
		List<ResolveInfo> shortcutResolvers = PackageUtils.queryShortcutActivities(context);
		for (AppWidgetProviderInfo appWidgetProviderInfo : appWidgetProviders) {
			String packageName = appWidgetProviderInfo.provider
					.getPackageName();

			WidgetGroupInfo widgetGroupInfo = null;
			if (widgetGroupMap.containsKey(packageName)) {
				widgetGroupInfo = widgetGroupMap.get(packageName);
			}
			if (widgetGroupInfo == null) {
				widgetGroupInfo = new WidgetGroupInfo(context, packageName);
				widgetGroupMap.put(packageName, widgetGroupInfo);
			}
			widgetGroupInfo.addAppWidgetProvider(appWidgetProviderInfo);
		}

		for (ResolveInfo resolveInfo : shortcutResolvers) {
			String packageName = resolveInfo.activityInfo.applicationInfo.packageName;
			WidgetGroupInfo widgetGroupInfo = null;
			if (widgetGroupMap.containsKey(packageName)) {
				widgetGroupInfo = widgetGroupMap.get(packageName);
			}
			if (widgetGroupInfo == null) {
				widgetGroupInfo = new WidgetGroupInfo(context, packageName);
				widgetGroupMap.put(packageName, widgetGroupInfo);
			}
			widgetGroupInfo.addShortcutResolver(resolveInfo);
		}

		widgetGroupInfoList.addAll(widgetGroupMap.values());
		widgetGroupInfoList.add(0, new FakeGroupInfo(context));
		return widgetGroupInfoList;
	}

	/**
	 * Returns true as soon as any placed widget's package equals the app's package; an empty list
	 * gives false.
	 */
	public boolean hasWidget(AppInfo appInfo) {
		boolean result = false;
		if (widgets != null) {		
			for(int i = 0;i < widgets.size();i++){
				if(i >= widgets.size()){
					break;
				}
				AppWidgetInfo widget = widgets.get(i);
				if (widget.getPackageName().equals(appInfo.getPackageName())) {
					result = true;
					break;
				}
			}
		}
		return result;
	}
}

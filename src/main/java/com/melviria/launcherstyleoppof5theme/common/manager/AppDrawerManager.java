/*
 * Keeps the app drawer's sorted in-memory list of items in step with app changes from AppManager,
 * saves each change on a background task through AppDrawerItemDao, and passes it on to registered
 * LoadCallback observers. onLoaded sends ADD to insertApps and DELETE or HIDE to removeApps. It
 * sends UPDATE to updateApps, which sorts its input by app state and reuses the other two. Every
 * item's index is kept equal to its list position: inserts and removals re-number the changed tail
 * and write those positions to the database. setAppDrawerItems replaces the whole list and sends
 * RESET.
 */
package com.melviria.launcherstyleoppof5theme.common.manager;

import android.content.Context;

import com.melviria.launcherstyleoppof5theme.AppSettings;
import com.melviria.launcherstyleoppof5theme.LauncherApplication;
import com.melviria.launcherstyleoppof5theme.common.callback.LoadCallback;
import com.melviria.launcherstyleoppof5theme.common.callback.Request;
import com.melviria.launcherstyleoppof5theme.common.ActionType;
import com.melviria.launcherstyleoppof5theme.common.info.AppInfo;
import com.melviria.launcherstyleoppof5theme.common.items.AppDrawerItem;
import com.melviria.launcherstyleoppof5theme.common.database.AppDrawerItemDao;
import com.melviria.launcherstyleoppof5theme.common.util.LayoutUtils;
import com.melviria.launcherstyleoppof5theme.common.util.Logger;
import com.melviria.launcherstyleoppof5theme.common.util.PackageUtils;
import com.melviria.launcherstyleoppof5theme.common.util.SortUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用管理类
 */
public class AppDrawerManager implements LoadCallback, Request {
	/**
	 * Created lazily on first getInstance call, inside a lock on the class so concurrent first
	 * calls build only one manager.
	 */
	private static AppDrawerManager instance;
	
	/**
	 * Each element's index field matches its position here; insertItemSorted and removeApps
	 * re-number the tail after every change.
	 */
	private List<AppDrawerItem> appDrawerItems = new ArrayList<AppDrawerItem>();  // 全部的排好序的应用
	/**
	 * Duplicates and null are refused by attachObserver, so each observer is called once per
	 * notification.
	 */
	private List<LoadCallback> observers = new ArrayList<LoadCallback>();
	
	private AppDrawerManager() {
		if (Logger.isEnabled()) {
			Logger.debug(getClass(), "new", null);
		}
	}
	
	public static AppDrawerManager getInstance() {
		if (instance == null) {
			synchronized (AppDrawerManager.class) {
				if (instance == null) {
					instance = new AppDrawerManager();
				}
			}
		}
		
		return instance;
	}
	
	/**
	 * 注册加载回调对象
	 * 
	 * @param observer
	 */
	public void attachObserver(LoadCallback observer) {
		if (null != observer && !observers.contains(observer)) {
			if (Logger.isEnabled()) {
				Logger.debug(getClass(), "attach", "observer=" + observer);
			}
			
			observers.add(observer);
		}
	}
	
	/**
	 * 反注册加载回调对象
	 * 
	 * @param observer
	 */
	public void detachObserver(LoadCallback observer) {
		if (null != observer) {
			if (Logger.isEnabled()) {
				Logger.debug(getClass(), "detach", "observer=" + observer);
			}
			
			observers.remove(observer);
		}
	}

	/**
	 * Observers receive this manager as the Request target, so they can tell drawer changes from
	 * other sources.
	 */
	public void notifyObservers(ActionType actionType, List<?> itemList) {
		for (LoadCallback observer : observers) {
			observer.onLoaded(this, actionType, itemList);
		}
	}

	@Override
	public void onLoaded(Request target, ActionType actionType, List itemList) {
		// Only changes sent by AppManager are handled; any other target is ignored, and so is any
		// other action type.
		if (target instanceof AppManager) {
			if (actionType == ActionType.ADD) {
				insertApps((List<AppInfo>)itemList);
			} else if (actionType == ActionType.DELETE
					|| actionType == ActionType.HIDE) {
				removeApps((List<AppInfo>)itemList);
			} else if (actionType == ActionType.UPDATE) {
				updateApps((List<AppInfo>)itemList);
			}	
		}
	}
	
	/**
	 * 排好序的应用项列表
	 */
	public List<AppDrawerItem> getAppDrawerItems() {
		return appDrawerItems;
	}

	/**
	 * 设置系统应用列表
	 * 
	 * @param appdrawerItemList
	 */
	public void setAppDrawerItems(
			List<AppDrawerItem> appdrawerItemList) {
		if (Logger.isEnabled()) {
			for (AppDrawerItem item : appdrawerItemList) {
				Logger.debug(getClass(), "setAppdrawerItemList", "--" + item);
			}
		}
		
		this.appDrawerItems.clear();
		this.appDrawerItems.addAll(appdrawerItemList);
		
		// Observers get the caller's list, not the internal copy.
		notifyObservers(ActionType.RESET, appdrawerItemList);
	}
	
	public void handleAppDrawerItemClick(AppDrawerItem appdrawerItem) {
		if (Logger.isEnabled()) {
			Logger.debug(getClass(), "handleAppdrawerItemClick",
					"appdrawerItem=" + appdrawerItem);
		}
		
		// Only type 1 items are launched; they carry an AppInfo, and other item types do nothing
		// on click.
		if (appdrawerItem.getItemType() == 1) {
			AppInfo appInfo = (AppInfo) appdrawerItem.getItemInfo();
			AppManager.getInstance().launchApp(appInfo);
		}
	}
	
	public void uninstallApp(Context context,String str){
		PackageUtils.uninstallPackage(context,str);
	}

	/**
	 * Only type 1 items are compared, because only they hold an AppInfo.
	 */
	private boolean containsAppInfo(final AppInfo appInfo) {
		boolean contains = false;
		for (AppDrawerItem appdrawerItem : appDrawerItems) {
			if (appdrawerItem.getItemType() == 1 && 
					appInfo.equals(appdrawerItem.getItemInfo())) {
				contains = true;
				break;
			}
		}

		return contains;
	}
	
	/**
	 * 按排序插入未隐藏且未存在的应用, 再在数据库中插入并更新其它index
	 * 
	 * @param appList
	 */
	private void insertApps(final List<AppInfo> appList) {
		// TaskRunner is set up before the empty-list check, so it runs even when the method then
		// returns at once.
		TaskRunner.init();
		if (appList == null || appList.size() <= 0) {
			return;
		}
		
		if (Logger.isEnabled()) {
			Logger.debug(getClass(), "insertApps", "appList=" + appList);
		}       

		int type = AppSettings.getInstance().getInt(
				"appdrawer_sort_type", 0);
		int direction = AppSettings.getInstance().getInt(
				"appdrawer_sort_direction",
				0);
		final List<AppDrawerItem> addedItems = new ArrayList<AppDrawerItem>();
		// Starts at the current size and drops to the lowest insert position. For example, with 10
		// items and inserts at 7 then 3, startPos becomes 3.
		int startPos = appDrawerItems.size();
		for (AppInfo appInfo : appList) {
			// Hidden apps, apps already in the drawer and apps whose state is not 1 are skipped.
			if (appInfo.isHidden() || containsAppInfo(appInfo) || 1 != appInfo.getState()) {
				continue;
			}
			int itemIndex = LayoutUtils.generateId(appInfo.getContext());
			AppDrawerItem insertItem = new AppDrawerItem(itemIndex, appInfo);
			int index = insertItemSorted(insertItem, type, direction);
			// An earlier insert pushes later items back, so the lowest position marks where
			// re-numbering began. Everything from there on must be written again.
			if (index < startPos) {
				startPos = index;
			}
			addedItems.add(insertItem);
		}
		
		// Copied into a new list so the background task has its own list of the shifted items. In
		// the example, 12 items after two inserts give 9 items, from position 3 to 11, including
		// both new ones.
		final List<AppDrawerItem> shiftedItems = new ArrayList<AppDrawerItem>(
				appDrawerItems.subList(startPos, appDrawerItems.size()));
		
		TaskRunner.runInBackground(new Runnable() {
			@Override
			public void run() {
				AppDrawerItemDao appdrawerItemDao = new AppDrawerItemDao(
						LauncherApplication.getInstance().getContentResolver());
				appdrawerItemDao.bulkInsertAppDrawerItems(addedItems);
				appdrawerItemDao.updateAppDrawerItemListPositions(shiftedItems);
			}
		});
		
		// Observers are told at once with only the new items; they don't wait for the database
		// write.
		notifyObservers(ActionType.ADD, addedItems);
	}
	/**
	 * 
	 * @param item
	 *            插入项
	 * @param type
	 *            排序类型
	 * @param direction
	 *            排序方向
	 * @return 插入位置
	 */
	private int insertItemSorted(AppDrawerItem item, int type, int direction) {
		// Defaults to the end, so an item that sorts after every existing one is appended.
		int index = appDrawerItems.size();
		for (int i = 0; i < appDrawerItems.size(); i ++) {
			AppDrawerItem appdrawerItemN = appDrawerItems.get(i);
			// Finds the first item the new one sorts before. For example, if it sorts before the
			// item at 2 in a list of 4, it goes to 2. The old items at 2 and 3 move to 3 and 4,
			// and 2 is returned.
			if (SortUtils.compareAppEntries(item, appdrawerItemN, type, direction) < 0) {
				index = i;
				break;
			}
		}
		
		item.setIndex(index);
		appDrawerItems.add(index, item);
		for (int i = index + 1; i < appDrawerItems.size(); i ++) {
			AppDrawerItem tmp = appDrawerItems.get(i);
			tmp.setIndex(i);
		}
		
		return index;
	}

	/**
	 * 此时appInfos已不存在, 先从appdrawerItems查找一些信息, 再从数据库中一并清除同时更新其它index
	 * 
	 * @param appList
	 */
	private void removeApps(final List<AppInfo> appList) {
		TaskRunner.init();
		if (appList == null || appList.size() <= 0) {
			return;
		}
		
		if (Logger.isEnabled()) {
			Logger.debug(getClass(), "removeApps", "appList=" + appList);
		}
		
		final List<AppDrawerItem> removedItems = new ArrayList<AppDrawerItem>();
		int startPos = appDrawerItems.size();
		for (AppInfo appInfo : appList) {
			for (int i = 0; i < appDrawerItems.size(); i ++) {
				AppDrawerItem appdrawerItem = appDrawerItems.get(i);
				// Only the first match is removed for each app, then the scan moves to the next
				// app.
				if (appdrawerItem.getItemInfo().equals(appInfo)) {
					appDrawerItems.remove(appdrawerItem);
					removedItems.add(appdrawerItem);
					
					// i is the position in the list as it stands now, so earlier removals are
					// already counted. With 10 items, removals at 6 and then 2 leave startPos at
					// 2.
					if (i < startPos) {
						startPos = i;
					}
					
					break;
				}
			}
		}
		
		// Closes the gaps left by removals. In the example, the 8 remaining items are re-numbered
		// from position 2 to 7.
		for (int i = startPos; i < appDrawerItems.size(); i ++) {
			AppDrawerItem appdrawerItem = appDrawerItems.get(i);
			appdrawerItem.setIndex(i);
		}
		
		final List<AppDrawerItem> shiftedItems = new ArrayList<AppDrawerItem>(
				appDrawerItems.subList(startPos, appDrawerItems.size()));
		
		TaskRunner.runInBackground(new Runnable() {
			@Override
			public void run() {
				AppDrawerItemDao appdrawerItemDao = new AppDrawerItemDao(
						LauncherApplication.getInstance().getContentResolver());
				appdrawerItemDao.bulkRemoveAppDrawerItems(removedItems);
				appdrawerItemDao.updateAppDrawerItemListPositions(shiftedItems);
			}
		});

		// Observers get the removed drawer items, not the AppInfo list that came in.
		notifyObservers(ActionType.DELETE, removedItems);
	}
	
	/**
	 * 此时appInfos已更新, 按状态删除、插入或更新应用项
	 * 
	 * @param appList
	 */
	private void updateApps(List<AppInfo> appList) {
		TaskRunner.init();
		if (appList == null || appList.size() <= 0) {
			return;
		}
		
		if (Logger.isEnabled()) {
			Logger.debug(getClass(), "updateApps", "appList=" + appList);
		}
		final List<AppInfo> updatedAppdrawerItemList = new ArrayList<AppInfo>();  // 需要动态更新的appInfo列表
		final List<AppInfo> newAppInfoList = new ArrayList<AppInfo>();        // 需要新增的appInfo列表
		final List<AppInfo> removedAppInfoList = new ArrayList<AppInfo>(); // 需要删除的appInfo列表
		// A state 1 app that is not hidden is added if absent and refreshed if present. A hidden
		// app, or one in state 0 or 2, is removed, and any other state is ignored.
		for (AppInfo appInfo : appList) {
			int state = appInfo.getState();
			switch (state) {
			case 1:
				if (!appInfo.isHidden()) {
					if (!containsAppInfo(appInfo)) {
						newAppInfoList.add(appInfo);
					} else {
						updatedAppdrawerItemList.add(appInfo);
					}
				} else {
					removedAppInfoList.add(appInfo);
				}
				break;
			case 0:
			case 2:
				removedAppInfoList.add(appInfo);
				break;
			default:
				break;
			}
		}
		
		// 先删后加
		removeApps(removedAppInfoList);
		// Inserts run after removals, so their sorted positions and re-numbered tails use the
		// trimmed list. Each call returns early on an empty list, and then sends no notification.
		insertApps(newAppInfoList);
		
		// 构造需要更新的应用项列表
		List<AppDrawerItem> updateItems = new ArrayList<AppDrawerItem>();
		// Apps in this list were already in the drawer, so they are looked up in the list after
		// the removals and inserts above.
		for (AppInfo appInfo : updatedAppdrawerItemList) {
			for (int i = 0; i < appDrawerItems.size(); i ++) {
				AppDrawerItem appdrawerItem = appDrawerItems.get(i);
				if (appdrawerItem.getItemInfo().equals(appInfo)) {
					updateItems.add(appdrawerItem);
					
					break;
				}
			}
		}
		
		// Observers may see DELETE, then ADD, then UPDATE for a single incoming UPDATE.
		notifyObservers(ActionType.UPDATE, updateItems);
	}

}

/*
 * Holds the dock's in-memory item list, saves edits to desktop-item rows through DesktopItemDao on
 * a background task, and tells LoadCallback observers what changed. App changes from AppManager
 * arrive through onLoaded: DELETE and HIDE drop matching app items, while UPDATE only looks them
 * up and reports them. addDockItem, removeDockItem and changeItemPositions change the list at once
 * and write to the database later. Clicks are sent on by item type to FakeIconLauncher, AppManager
 * or ShortcutManager. setDockItemList replaces the list and sends RESET.
 */
package com.melviria.launcherstyleoppof5theme.common.manager;

import android.graphics.Rect;

import com.go.gl.view.GLView;
import com.melviria.launcherstyleoppof5theme.LauncherApplication;
import com.melviria.launcherstyleoppof5theme.common.callback.LoadCallback;
import com.melviria.launcherstyleoppof5theme.common.callback.Request;
import com.melviria.launcherstyleoppof5theme.common.ActionType;
import com.melviria.launcherstyleoppof5theme.common.info.AppInfo;
import com.melviria.launcherstyleoppof5theme.common.info.FakeInfo;
import com.melviria.launcherstyleoppof5theme.common.info.FolderInfo;
import com.melviria.launcherstyleoppof5theme.common.info.ItemInfo;
import com.melviria.launcherstyleoppof5theme.common.info.ShortcutInfo;
import com.melviria.launcherstyleoppof5theme.common.items.DockItem;
import com.melviria.launcherstyleoppof5theme.common.database.DesktopItemDao;
import com.melviria.launcherstyleoppof5theme.common.util.Logger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 主屏幕Dock管理类.
 */
public class DockManager implements LoadCallback, Request {
	/**
	 * Created lazily on first getInstance call, inside a lock on the class so concurrent first
	 * calls build only one manager.
	 */
	private static DockManager instance;
	
	private List<DockItem> dockItems = new ArrayList<DockItem>();
	private List<LoadCallback> observers = new ArrayList<LoadCallback>();
	
	private DockManager() {
		if (Logger.isEnabled()) {
			Logger.debug(getClass(), "new", null);
		}
	}
	
	public static DockManager getInstance() {
		if (instance == null) {
			synchronized (DockManager.class) {
				if (instance == null) {
					instance = new DockManager();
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
		// Null and already-attached observers are ignored, so each observer is notified once per
		// change.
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

	public void notifyObservers(ActionType actionType, List<?> dockItems) {
		for (LoadCallback observer : observers) {
			observer.onLoaded(this, actionType, dockItems);
		}
	}

	@Override
	public void onLoaded(Request target, ActionType actionType,
			List itemList) {
		// Empty or null change lists are dropped here, so the handlers below can assume at least
		// one app. ADD from AppManager is not acted on.
		if (itemList == null || itemList.size() <= 0) {
			return;
		} else {
			if (target instanceof AppManager) {
				if (actionType == ActionType.DELETE
						|| actionType == ActionType.HIDE) {
					removeDockItemsByApps((List<AppInfo>)itemList);
				} else if (actionType == ActionType.UPDATE) {
					updateDockItemsByApps((List<AppInfo>)itemList);
				}
			} 
		}
	}
	
	/**
	 * 此时appInfos已不存在, 从Dock列表和数据库中清除对应的应用项
	 * 
	 */
	private void removeDockItemsByApps(final List<AppInfo> appList) {
		if (Logger.isEnabled()) {
			Logger.debug(getClass(), "removeDockItemsByAppList",
					"appList=" + appList);
		}
		
		final List<DockItem> removedItems = new ArrayList<DockItem>();
		for (AppInfo appInfo : appList) {
			// The iterator's own remove is used so items can be dropped during the scan. All
			// matching items are removed, not just the first.
			Iterator<DockItem> iterator = dockItems.iterator();
			while(iterator.hasNext()) {
				DockItem dockItem = iterator.next();
				if (dockItem.getItemType() == 1 && 
						appInfo.equals((AppInfo)dockItem.getItemInfo())) {
					removedItems.add(dockItem);
					iterator.remove();
				}
			}
		}
		
		TaskRunner.runInBackground(new Runnable() {
			@Override
			public void run() {
				DesktopItemDao desktopItemDao = new DesktopItemDao(LauncherApplication
						.getInstance().getContentResolver());
				
				// Each removed item's row is deleted. Type 7 items also have their ShortcutInfo
				// removed through ShortcutManager.
				for (DockItem dockItem : removedItems) {
					desktopItemDao.deleteDesktopItem(dockItem);
					
					if (dockItem.getItemType() == 7) {
						ShortcutInfo shortcutInfo = (ShortcutInfo) dockItem.getItemInfo();
						ShortcutManager.getInstance().removeShortcut(shortcutInfo);
					}
				}
			}
		});
		
		// Observers are notified at once with the removed dock items, before the background
		// deletes finish.
		notifyObservers(ActionType.DELETE, removedItems);
	}
	
	/**
	 * 在数据库中更新dockitem, 文件夹同时更新文件夹信息
	 * 
	 * @param dockItem
	 */
	public void updateDockItemAndFolder(final DockItem dockItem) {
		// Items not in the dock list are ignored, so nothing is written for them.
		if (dockItem == null || !dockItems.contains(dockItem)) {
			return;
		}
		
		TaskRunner.runInBackground(new Runnable() {
			@Override
			public void run() {
				int itemType = dockItem.getItemType();
				DesktopItemDao desktopItemDaoItem = new DesktopItemDao(
						LauncherApplication.getInstance().getContentResolver());
				desktopItemDaoItem.updateDesktopItem(dockItem);
				
				// Type 3 items hold a FolderInfo, so the folder's own record is updated along with
				// the item row.
				if (3 == itemType) {
					FolderManager.getInstance().updateFolder((FolderInfo)dockItem.getItemInfo());
				}
			}
		});
	}
	
	/**
	 * 此时appInfos已更新, 查找对应的dockitem并通知更新
	 * 
	 * @param appList
	 */
	private void updateDockItemsByApps(List<AppInfo> appList) {
		if (Logger.isEnabled()) {
			Logger.debug(getClass(), "updateDockItemsByAppList",
					"appList=" + appList);
		}
		
		final List<DockItem> updatedItems = new ArrayList<DockItem>();
		
		// The size is read once; this loop only reads the list and never changes it.
		int listSize = dockItems.size();
		for (AppInfo appInfo : appList) {
			for (int i = 0; i < listSize; i ++) {
				DockItem dockItem = dockItems.get(i);
				if (dockItem.getItemType() == 1 && 
						appInfo.equals(dockItem.getItemInfo())) {
					updatedItems.add(dockItem);
				}
			}
		}

		// UPDATE goes out even when no dock item matched, with an empty list.
		notifyObservers(ActionType.UPDATE, updatedItems);
	}

	/**
	 * 设置Dock项
	 * 
	 * @param dockItemList
	 */
	public void setDockItemList(List<DockItem> dockItemList) {
		if (Logger.isEnabled()) {
			for (DockItem dockItem : dockItemList) {
				Logger.debug(getClass(), "setDockItemList", "--" + dockItem);
			}
		}

		dockItems.clear();
		dockItems.addAll(dockItemList);

		notifyObservers(ActionType.RESET, dockItemList);
	}

	/**
	 * 响应Dock项点击事件
	 * 
	 * @param dockItem
	 */
	public void handleDockItemClick(DockItem dockItem, GLView view, int rightFolderHotseatWidth) {
		// A null item is ignored. Types other than 2, 1 and 7 do nothing on click.
		if (dockItem == null) {
			return;
		}
		
		if (Logger.isEnabled()) {
			Logger.debug(getClass(), "handleDockItemClick", "dockItem=" + dockItem);
		}
		
		if (dockItem.getItemType() == 2) {
			FakeInfo fakeInfo = (FakeInfo) dockItem.getItemInfo();
			FakeIconLauncher.launch(fakeInfo, view); 
		} else if (dockItem.getItemType() == 1) {
			AppInfo appInfo = (AppInfo) dockItem.getItemInfo();
			AppManager.getInstance().launchApp(appInfo);
		} else if (dockItem.getItemType() == 7) {
			ShortcutInfo shortcutInfo = (ShortcutInfo) dockItem.getItemInfo();
			// The clicked view's left, top, right and bottom are passed as the source bounds for
			// the shortcut launch.
			Rect sourceBound = new Rect(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
			ShortcutManager.getInstance().launchShortcut(shortcutInfo, sourceBound);
		}
	}

	/**
	 * 改变Dock项顺序
	 * 
	 * @param dockItemList
	 */
	public void changeItemPositions(final List<DockItem> dockItemList) {
		if (dockItemList == null || dockItemList.size() <= 0) {
			return;
		}
		
		if (Logger.isEnabled()) {
			Logger.debug(getClass(), "chgItemListPositions", "dockItemList="
					+ dockItemList);
		}
		
		// The list is replaced in memory at once. The stored rows are rebuilt later by deleting
		// all desktop items and bulk-inserting this list.
		dockItems.clear();
		dockItems.addAll(dockItemList);
		
		TaskRunner.runInBackground(new Runnable() {
			@Override
			public void run() {
				DesktopItemDao desktopItemDao = new DesktopItemDao(LauncherApplication
						.getInstance().getContentResolver());
				desktopItemDao.deleteAllDesktopItems();
				desktopItemDao.bulkInsertDesktopItems(dockItemList);
			}
		});
	}
	
	/**
	 * 从其它地方拖放dockItem到Dock中
	 * 
	 * @param dockItem
	 */
	public void addDockItem(final DockItem dockItem) {
		if (dockItem == null) {
			return;
		}
		
		if (Logger.isEnabled()) {
			Logger.debug(getClass(), "addDockItem", "dockItem=" + dockItem);
		}
		
		int index = dockItem.getIndex();
		if (index < 0 || index > dockItems.size()) {
			Logger.warn(getClass(), "addDockItem", "Error insert index, please check it!");
		}
		dockItems.add(dockItem);
		
		TaskRunner.runInBackground(new Runnable() {
			@Override
			public void run() {
				ItemInfo itemInfo = dockItem.getItemInfo();
				// A dropped folder is registered with FolderManager before its row is inserted,
				// both on the background task.
				if (dockItem.getItemType() == 3) {
					FolderManager.getInstance().addFolder((FolderInfo) itemInfo);
				}
				
				DesktopItemDao desktopItemDao = new DesktopItemDao(LauncherApplication
						.getInstance().getContentResolver());
				desktopItemDao.insertDesktopItem(dockItem);
			}
		});
	}
	
	/**
	 * 从Dock拖出dockItem到外面
	 * 
	 * @param dockItem
	 */
	public void removeDockItem(final DockItem dockItem) {
		if (dockItem == null) {
			return;
		}
		if (Logger.isEnabled()) {
			Logger.debug(getClass(), "removeDockItem", "dockItem=" + dockItem);
		}
		
		int itemNum = dockItems.size();
		// Only the first equal item is removed. The database delete is queued even if no item
		// matched.
		for (int i = 0; i < itemNum; i ++) {
			DockItem item = dockItems.get(i);
			if (item.equals(dockItem)) {
				dockItems.remove(i);
				break;
			}
		}
		
		TaskRunner.runInBackground(new Runnable() {
			@Override
			public void run() {
				DesktopItemDao desktopItemDao = new DesktopItemDao(LauncherApplication
						.getInstance().getContentResolver());
				desktopItemDao.deleteDesktopItem(dockItem);
			}
		});
	}
}

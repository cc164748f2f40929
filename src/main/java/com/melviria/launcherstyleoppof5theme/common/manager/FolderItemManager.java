/*
 * Keeps the in-memory contents of every folder, keyed by folder id. Each change is written to the
 * folder database on a background task, and registered observers are told about it at once.
 * Through onLoaded it reacts to other managers: a folder deletion from FolderManager drops that
 * folder's whole list, and app deletions, hides or updates from AppManager remove or report the
 * matching folder entries. When entries are added or removed, every entry from the first changed
 * position onward gets its list position as its index. The map stays empty until
 * setFolderItemListMap or addFolderItems fills it, and getInstance hands out one shared instance.
 */
package com.melviria.launcherstyleoppof5theme.common.manager;

import android.graphics.Rect;

import com.go.gl.view.GLView;
import com.melviria.launcherstyleoppof5theme.LauncherApplication;
import com.melviria.launcherstyleoppof5theme.common.ActionType;
import com.melviria.launcherstyleoppof5theme.common.callback.LoadCallback;
import com.melviria.launcherstyleoppof5theme.common.callback.Request;
import com.melviria.launcherstyleoppof5theme.common.database.FolderDao;
import com.melviria.launcherstyleoppof5theme.common.info.AppInfo;
import com.melviria.launcherstyleoppof5theme.common.info.FakeInfo;
import com.melviria.launcherstyleoppof5theme.common.info.FolderInfo;
import com.melviria.launcherstyleoppof5theme.common.info.ItemInfo;
import com.melviria.launcherstyleoppof5theme.common.info.ShortcutInfo;
import com.melviria.launcherstyleoppof5theme.common.items.FolderItem;
import com.melviria.launcherstyleoppof5theme.common.util.Logger;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class FolderItemManager implements LoadCallback, Request {

	private static FolderItemManager instance;
	/** key:文件夹的ID，value:文件夹中的app list */
	private Map<Integer, List<FolderItem>> folderItemListMap;
	/**
	 * Callbacks are told of every change in the order they were added, and each one receives this
	 * manager as the request.
	 */
	private List<LoadCallback> observers;

	private FolderItemManager() {
		folderItemListMap = new HashMap<Integer, List<FolderItem>>();
		observers = new ArrayList<LoadCallback>();
		if (Logger.isDebugEnabled()) {
			Logger.log(this.getClass(), "new", null);
		}
	}

	/**
	 * Lazily creates the shared instance, checking again under the class lock so that concurrent
	 * first calls do not each build one.
	 */
	public static FolderItemManager getInstance() {
		if (instance == null) {
			synchronized (FolderItemManager.class) {
				if (instance == null) {
					instance = new FolderItemManager();
				}
			}
		}
		return instance;
	}

	/**
	 * 添加对象
	 * 
	 * @param callback
	 */
	public void addObserver(LoadCallback callback) {
		// Null and already registered callbacks are ignored, so each observer is called at most
		// once per notification.
		if (callback != null && !observers.contains(callback)) {
			if (Logger.isDebugEnabled()) {
				Logger.log(this.getClass(), "attach", "observer=" + callback);
			}
			observers.add(callback);
		}
	}

	/**
	 * 移除对象
	 * 
	 * @param callback
	 */
	public void removeObserver(LoadCallback callback) {
		if (callback != null) {
			if (Logger.isDebugEnabled()) {
				Logger.log(this.getClass(), "detach", "observer=" + callback);
			}
			observers.remove(callback);
		}
	}

	/**
	 * 通知对象
	 */
	public void notifyObservers(ActionType action, List info) {
		// Passing this manager as the request lets listeners tell which manager sent the change.
		for (LoadCallback callback : observers) {
			callback.onLoaded(this, action, info);
		}
	}

	/**
	 * Null or empty info is ignored, and any other source or action, such as an ADD from
	 * AppManager, leaves the folders unchanged.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void onLoaded(Request request, ActionType action, List info) {
		if (info != null && info.size() > 0) {
			if (request instanceof FolderManager) {
				if (action == ActionType.DELETE) {
					removeFolderLists(info);
				}
			} else if (request instanceof AppManager) {
				if (action == ActionType.DELETE || action == ActionType.HIDE) {
					removeFolderItems(info);
				} else if (action == ActionType.UPDATE) {
					// app更新的情况，更新文件夹内对应的app
					updateFolderItems(info);
				}
			}
		}
	}

	/**
	 * 更新文件夹内的app
	 * 
	 * @param modifyAppList
	 */
	private void updateFolderItems(List<AppInfo> modifyAppList) {
		if (Logger.isDebugEnabled()) {
			Logger.log(getClass(), "updateFolderItemsByAppList", "appList=" + modifyAppList);
		}
		// Entries are matched by equals against each app and are only collected, not changed;
		// observers get UPDATE with this list even when nothing matched.
		List<FolderItem> modifyItemList = new ArrayList<FolderItem>();
		for (AppInfo appInfo : modifyAppList) {
			// 更新文件夹内的事例
			Collection<List<FolderItem>> colToList = folderItemListMap.values();
			for (List<FolderItem> folderItemList : colToList) {
				for (FolderItem folderItem : folderItemList) {
					// 类型1为app
					if (folderItem.getItemType() == 1 && appInfo.equals(folderItem.getItemInfo())) {
						modifyItemList.add(folderItem);
					}
				}
			}
		}
		notifyObservers(ActionType.UPDATE, modifyItemList);

	}

	/**
	 * 移除文件夹内的app
	 * 
	 * @param delAppList
	 */
	private void removeFolderItems(List<AppInfo> delAppList) {
		if (Logger.isDebugEnabled()) {
			Logger.log(this.getClass(), "removeFolderItemsByAppList", "appList=" + delAppList);
		}

		final List<FolderItem> delItemList = new ArrayList<FolderItem>();
		// extractItemsByApp already takes each matching entry out of its folder list, so the lists
		// used below no longer hold the deleted items.
		for (AppInfo appInfo : delAppList) {
			if (appInfo != null) {
				// 移除文件夹内的事例
				List<FolderItem> tempList = extractItemsByApp(appInfo);
				delItemList.addAll(tempList);
			}
		}
		if (delItemList.size() > 0) {
			// 取出文件夹最小的index值
			Map<Integer, Integer> indexMap = new HashMap<Integer, Integer>();
			// Keeps the smallest stored index of the removed items for each folder; for example,
			// removing entries with index 2 and 5 from folder 10 gives indexMap {10: 2}.
			for (FolderItem folderItem : delItemList) {
				int folderId = folderItem.getFolderId();
				int index = folderItem.getIndex();
				if (!indexMap.containsKey(folderId)) {
					indexMap.put(folderId, index);
				} else if (index < indexMap.get(folderId)) {
					indexMap.put(folderId, index);
				}
			}
			// 更新minIndex到最后的数据
			final List<FolderItem> updateItemList = new ArrayList<FolderItem>();
			for (int folderId : indexMap.keySet()) {
				int minIndex = indexMap.get(folderId);
				List<FolderItem> folderItemList = folderItemListMap.get(folderId);
				// From that index to the end, every remaining entry gets its list position as its
				// index: [A,B,C,D,E,F] minus C and F leaves [A,B,D,E], so D becomes 2, E becomes
				// 3, and A and B keep 0 and 1.
				for (int i = minIndex; i < folderItemList.size(); i++) {
					FolderItem fi = folderItemList.get(i);
					fi.setIndex(i);
					updateItemList.add(fi);
				}
			}
			// The database delete and the position update run on one background task in that
			// order, while observers are told right away with the in-memory lists already changed.
			TaskRunner.runAsync(new Runnable() {
				@Override
				public void run() {
					FolderDao dao = new FolderDao(LauncherApplication.getInstance().getContentResolver());
					dao.deleteFolderItemList(delItemList);
					dao.updateFolderItemPositions(updateItemList);
				}
			});
			notifyObservers(ActionType.DELETE, delItemList);
		}

	}

	/**
	 * Uses the iterator so that removing during the loop is allowed, takes out of every folder
	 * list each entry whose info is an app equal to appInfo, and returns those entries; entries
	 * without info or of another type stay.
	 */
	private List<FolderItem> extractItemsByApp(AppInfo appInfo) {
		List<FolderItem> retList = new ArrayList<FolderItem>();
		Collection<List<FolderItem>> valueCollection = folderItemListMap.values();
		for (List<FolderItem> folderItemList : valueCollection) {
			// 取出文件夹内对应的app
			for (Iterator<FolderItem> iterator = folderItemList.iterator(); iterator.hasNext();) {
				FolderItem folderItem = iterator.next();
				ItemInfo itemInfo = folderItem.getItemInfo();
				if (itemInfo == null) {
					continue;
				}
				switch (itemInfo.getItemType()) {
					case 1 :
						if (appInfo.equals(itemInfo)) {
							iterator.remove();
							retList.add(folderItem);
						}
						break;
				}
			}
		}
		return retList;
	}

	/**
	 * 删除文件夹内容列表
	 * 
	 * @param delFolderList
	 */
	private void removeFolderLists(List<FolderInfo> delFolderList) {
		if (Logger.isDebugEnabled()) {
			Logger.log(this.getClass(), "removeFolderItemLists", "folderInfoList=" + delFolderList);
		}

		// removeFolderItemList skips null entries.
		for (FolderInfo folderInfo : delFolderList) {
			removeFolderItemList(folderInfo);
		}
	}

	/**
	 * Drops the folder's list from the map and deletes its rows by folder id on a background task;
	 * the delete is queued even when the map had no list for that id, and observers are not
	 * notified.
	 */
	private void removeFolderItemList(FolderInfo folderInfo) {
		if (folderInfo == null) {
			return;
		}
		if (Logger.isDebugEnabled()) {
			Logger.log(this.getClass(), "removeFolderItemList", "folderInfo=" + folderInfo);
		}
		final int folderId = folderInfo.getId();
		// 移除数据
		if (folderItemListMap.containsKey(folderId)) {
			folderItemListMap.remove(folderId);
		}
		TaskRunner.runAsync(new Runnable() {
			@Override
			public void run() {
				FolderDao dao = new FolderDao(LauncherApplication.getInstance().getContentResolver());
				dao.deleteFolderItemsByFolderId(folderId);
			}
		});
	}

	/**
	 * The map object itself is kept, but the folder lists are the caller's own, so later edits
	 * here reach them too; observers get RESET with one list per folder.
	 */
	public void setFolderItemListMap(Map<Integer, List<FolderItem>> folderItemListMap) {
		if (Logger.isDebugEnabled()) {
			Logger.log(this.getClass(), "setFolderItemListMap", "folderItemListMap=" + folderItemListMap);
		}
		this.folderItemListMap.clear();
		this.folderItemListMap.putAll(folderItemListMap);
		List<List<FolderItem>> items = new ArrayList<List<FolderItem>>();
		items.addAll(folderItemListMap.values());
		notifyObservers(ActionType.RESET, items);
	}

	/**
	 * Returns the live list, so callers see later changes, or null when no list was registered for
	 * that id.
	 */
	public List<FolderItem> getFolderItems(int folderId) {
		return folderItemListMap.get(folderId);
	}

	/**
	 * New items are appended and numbered after the existing ones. For example, 3 existing plus 2
	 * new gives indexes 3 and 4. Null input does nothing; an empty list is registered for a folder
	 * that has none, so that its holder shares it, and is otherwise ignored.
	 */
	public void addFolderItems(final List<FolderItem> folderItems, int folderId) {
		if (folderItems == null || folderItems.size() <= 0) {
			if (folderItems != null && !folderItemListMap.containsKey(folderId)) {
				folderItemListMap.put(folderId, folderItems);
			}
			return;
		}
		if (Logger.isDebugEnabled()) {
			String msg = MessageFormat.format("folderId={0},folderItems={1}", folderId, folderItems);
			Logger.log(this.getClass(), "addFolderItemList", msg);
		}
		List<FolderItem> originList = folderItemListMap.get(folderId);
		if (originList == null) {
			originList = new ArrayList<FolderItem>();
			folderItemListMap.put(folderId, originList);
		}
		// 执行更新处理
		int oldSize = originList.size();
		originList.addAll(oldSize, folderItems);
		for (int i = oldSize; i < originList.size(); i++) {
			FolderItem folderItem = originList.get(i);
			folderItem.setIndex(i);
		}
		// Only the new items are inserted into the database, on a background task; observers
		// receive the same items, already numbered, right away.
		TaskRunner.runAsync(new Runnable() {

			@Override
			public void run() {
				FolderDao dao = new FolderDao(LauncherApplication.getInstance().getContentResolver());
				dao.bulkInsertFolderItems(folderItems);
			}
		});
		notifyObservers(ActionType.ADD, folderItems);
	}

	/**
	 * 从文件夹中移除对应的item
	 * 
	 * @param foInfoList
	 * @param folderId
	 * @param notify
	 */
	public void removeItemsFromFolder(List<FolderItem> foInfoList, int folderId, boolean notify) {
		// Must run on the main thread; an empty request or an unknown folder id returns without
		// any database work.
		TaskRunner.assertMainThread();
		if (foInfoList == null || foInfoList.size() <= 0) {
			return;
		}
		if (Logger.isDebugEnabled()) {
			String msg = MessageFormat.format("folderId={0},folderItems={1}", folderId, foInfoList);
			Logger.log(this.getClass(), "removeFolderItemList", msg);
		}

		List<FolderItem> oldList = folderItemListMap.get(folderId);
		if (oldList == null) {
			return;
		}
		// minIndex starts past the end so that, if nothing matched, both the renumbering loop and
		// the subList below are empty.
		int minIndex = oldList.size();
		final List<FolderItem> delItemList = new ArrayList<FolderItem>();
		// 取出现有表数据
		for (FolderItem folderItem : foInfoList) {
			// Each requested item removes at most its first equal entry, and its position in the
			// list at that moment sets minIndex.
			for (int i = 0; i < oldList.size(); i++) {
				FolderItem targetObj = oldList.get(i);
				if (!targetObj.equals(folderItem)) {
					continue;
				}
				oldList.remove(targetObj);
				delItemList.add(targetObj);
				// 找到最小的index
				if (i < minIndex) {
					minIndex = i;
				}
				break;
			}
		}
		// For [A,B,C,D] minus B and D, B is found at 1 and D at 2 after B's removal, so minIndex
		// is 1 and only C is renumbered to 1 and written back.
		for (int i = minIndex; i < oldList.size(); i++) {
			FolderItem folderItem = oldList.get(i);
			folderItem.setIndex(i);
		}
		final List<FolderItem> updateItemList = new ArrayList<FolderItem>();
		updateItemList.addAll(oldList.subList(minIndex, oldList.size()));
		TaskRunner.runAsync(new Runnable() {

			@Override
			public void run() {
				FolderDao dao = new FolderDao(LauncherApplication.getInstance().getContentResolver());
				dao.deleteFolderItemList(delItemList);
				dao.updateFolderItemPositions(updateItemList);
			}
		});
		// With notify false the changes are still saved, but observers hear nothing.
		if (notify) {
			notifyObservers(ActionType.DELETE, delItemList);
		}
	}

	/**
	 * Launches the clicked entry according to its item type; type 1 with no info, and any other
	 * type, do nothing.
	 */
	public void handleItemClick(FolderItem item, GLView itemView) {
		if (Logger.isDebugEnabled()) {
			Logger.log(getClass(), "handleAppdrawerItemClick", "appdrawerItem=" + item);
		}
		// 类型 1:app 2:fake 7:shortcut
		if (item.getItemType() == 1) {
			AppInfo appInfo = (AppInfo) item.getItemInfo();
			if (appInfo != null) {
				AppManager.getInstance().launchApp(appInfo);
			}
		} else if (item.getItemType() == 2) {
			FakeIconLauncher.launch((FakeInfo) item.getItemInfo(), itemView);
		} else if (item.getItemType() == 7) {
			// The view's bounds are passed to the shortcut launch as a Rect.
			Rect rect = new Rect(itemView.getLeft(), itemView.getTop(), itemView.getRight(), itemView.getBottom());
			ShortcutInfo shortcutInfo = (ShortcutInfo) item.getItemInfo();
			ShortcutManager.getInstance().launchShortcut(shortcutInfo, rect);
		}
	}

}

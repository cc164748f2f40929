/*
 * Holds the list of folders in memory and keeps the folder table in line with it, writing to the
 * database on the calling thread. Loading, adding and deleting are checked to run on a worker
 * thread. A deletion is then announced to observers on the main thread, where a listener such as
 * FolderItemManager drops the deleted folder's items. getInstance hands out one shared instance.
 */
package com.melviria.launcherstyleoppof5theme.common.manager;

import com.melviria.launcherstyleoppof5theme.LauncherApplication;
import com.melviria.launcherstyleoppof5theme.common.ActionType;
import com.melviria.launcherstyleoppof5theme.common.callback.LoadCallback;
import com.melviria.launcherstyleoppof5theme.common.callback.Request;
import com.melviria.launcherstyleoppof5theme.common.database.FolderDao;
import com.melviria.launcherstyleoppof5theme.common.info.FolderInfo;
import com.melviria.launcherstyleoppof5theme.common.util.Logger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class FolderManager implements Request {

	private static FolderManager instance;
	private List<FolderInfo> folders;
	private List<LoadCallback> observers;

	private FolderManager() {
		folders = new ArrayList<FolderInfo>();
		observers = new ArrayList<LoadCallback>();
		if (Logger.isDebugEnabled()) {
			Logger.log(this.getClass(), "new", null);
		}
	}

	public static FolderManager getInstance() {
		if (instance == null) {
			synchronized (FolderManager.class) {
				if (instance == null) {
					instance = new FolderManager();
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
		// Null and duplicate callbacks are ignored.
		if (callback != null && !observers.contains(callback)) {
			if (Logger.isDebugEnabled()) {
				Logger.log(this.getClass(), "attach", "observer=" + callback);
			}
			observers.add(callback);
		}
	}

	/**
	 * Passes this manager as the request, which FolderItemManager.onLoaded checks to recognise
	 * folder deletions.
	 */
	public void notifyObservers(ActionType type, List data) {
		Iterator<LoadCallback> iterator = observers.iterator();
		while (iterator.hasNext()) {
			LoadCallback callback = iterator.next();
			callback.onLoaded(this, type, data);
		}
	}

	/**
	 * Replaces the contents of the kept list, so the caller's list is not held.
	 */
	public void setFolderList(List<FolderInfo> folderList) {
		TaskRunner.assertWorkerThread();
		if (Logger.isDebugEnabled()) {
			for (FolderInfo folderInfo : folderList) {
				Logger.log(this.getClass(), "setFolderList", "--" + folderInfo);
			}
		}
		folders.clear();
		folders.addAll(folderList);
	}

	/**
	 * Returning right after the removal keeps the for-each loop from advancing past a change to
	 * the list; null means no folder had that id.
	 */
	private FolderInfo removeFolderById(int id) {
		for (FolderInfo folderInfo : folders) {
			int folderId = folderInfo.getId();
			if (id == folderId) {
				folders.remove(folderInfo);
				return folderInfo;
			}
		}
		return null;
	}

	/**
	 * The instance found by id is the one deleted from the table and announced, while cleanup runs
	 * on the instance passed in; the table write happens before the main-thread notification is
	 * posted.
	 */
	public void deleteFolder(FolderInfo fInfo) {
		TaskRunner.assertWorkerThread();
		if (fInfo != null) {
			// 移除数据
			final FolderInfo removedFolder = removeFolderById(fInfo.getId());
			// 更新folder表
			FolderDao dao = new FolderDao(LauncherApplication.getInstance().getContentResolver());
			dao.deleteFolderInfo(removedFolder);
			// 回收文件夹的资源
			fInfo.cleanup();

			final List<FolderInfo> delFolderList = new ArrayList<FolderInfo>(1);
			delFolderList.add(removedFolder);
			TaskRunner.runOnMain(new Runnable() {

				@Override
				public void run() {
					notifyObservers(ActionType.DELETE, delFolderList);
				}
			});

		}
	}

	public void addFolder(FolderInfo folderInfo) {
		TaskRunner.assertWorkerThread();
		if (folderInfo != null) {
			folders.add(folderInfo);
			// 更新folder表
			FolderDao dao = new FolderDao(LauncherApplication.getInstance().getContentResolver());
			dao.insertFolderInfo(folderInfo);
		}
	}

	/**
	 * Writes only folders already in the list, compared with equals; unknown ones are ignored and
	 * observers are not told.
	 */
	public void updateFolder(FolderInfo folderInfo) {
		if (folderInfo != null && folders.contains(folderInfo)) {
			// 更新folder表
			FolderDao dao = new FolderDao(LauncherApplication.getInstance().getContentResolver());
			dao.updateFolderInfo(folderInfo);

		}
	}

	/**
	 * Linear search that returns the first folder with that id, or null.
	 */
	public FolderInfo getFolderById(int id) {
		Iterator<FolderInfo> iterator = folders.iterator();
		while (iterator.hasNext()) {
			FolderInfo next = iterator.next();
			if (id == next.getId()) {
				return next;
			}
		}
		return null;
	}
}

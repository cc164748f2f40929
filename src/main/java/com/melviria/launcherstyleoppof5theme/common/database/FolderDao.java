/*
 * Loads folders and their items from the launcher content provider and writes changes back through
 * the same ContentResolver, which every method shares. Folder rows become FolderInfo objects. Item
 * rows become FolderItem objects grouped by folder id, with each item's stored type and reference
 * id turned into a live ItemInfo through the app, fake icon or shortcut managers. Single-row
 * changes use insert, update or delete on a table URI. List changes go either through bulkInsert
 * or through one applyBatch of per-item operations sent to the provider authority. Deleting a
 * folder row and deleting its items are separate calls.
 */
package com.melviria.launcherstyleoppof5theme.common.database;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.melviria.launcherstyleoppof5theme.common.database.dbtables.FolderTable;
import com.melviria.launcherstyleoppof5theme.common.database.dbtables.FolderItemTable;
import com.melviria.launcherstyleoppof5theme.common.manager.AppManager;
import com.melviria.launcherstyleoppof5theme.common.manager.FakeIconLauncher;
import com.melviria.launcherstyleoppof5theme.common.manager.ShortcutManager;
import com.melviria.launcherstyleoppof5theme.common.info.FolderInfo;
import com.melviria.launcherstyleoppof5theme.common.info.ItemInfo;
import com.melviria.launcherstyleoppof5theme.common.items.FolderItem;
import com.melviria.launcherstyleoppof5theme.common.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads and writes folders and folder items through the content provider, using FolderTable for
 * folders and FolderItemTable for the items inside them.
 */
public class FolderDao {

	/**
	 * Set once by the constructor; every query and write in this class goes through it.
	 */
	private ContentResolver resolver = null;

	public FolderDao(ContentResolver resolver) {
		super();
		this.resolver = resolver;
	}

	public List<FolderInfo> queryFolderInfoList(Context ctx) {
		List<FolderInfo> folderInfoList = new ArrayList<FolderInfo>();
		// Null projection, selection and sort order fetch every column of every folder row, in
		// whatever order the provider returns them.
		Cursor cursor = resolver.query(FolderTable.CONTENT_URI, null, null, null, null);
		try {
			// A null cursor or one with no rows skips the loop, so the result is an empty list
			// rather than null.
			if (cursor != null && cursor.moveToFirst()) {
				// Column indexes are looked up once, before the loop; each name must be present in
				// the result, since getColumnIndex gives -1 for a missing column.
				int idColumnIndex = cursor
						.getColumnIndex("id");
				int folderTypeColumnIndex = cursor
						.getColumnIndex("folder_type");
				int titleColumnIndex = cursor.getColumnIndex("title");
				int createDateTimeColumnIndex = cursor
						.getColumnIndex("create_date_time");
				int sortTypeColumnIndex = cursor.getColumnIndex("sort_type");
				int sortDirectionColumnIndex = cursor.getColumnIndex("sort_direction");
				do {
					int id = cursor.getInt(idColumnIndex);
					long createDateTime = cursor.getLong(createDateTimeColumnIndex);
					int folderType = cursor.getInt(folderTypeColumnIndex);
					String title = cursor.getString(titleColumnIndex);
					int sortType = cursor.getInt(sortTypeColumnIndex);
					int sortDirection = cursor.getInt(sortDirectionColumnIndex);
					// FolderInfo takes id and type in its constructor; the remaining columns are
					// set on it afterwards.
					FolderInfo folderInfo = new FolderInfo(id, folderType);
					folderInfo.setTitle(title);
					folderInfo.setCreateDateTime(createDateTime);
					folderInfo.setSortType(sortType);
					folderInfo.setSortDirection(sortDirection);
					folderInfoList.add(folderInfo);
				} while (cursor.moveToNext());
			}
		} finally {
			// Runs even if reading a row throws, so the cursor is closed on every path.
			if (cursor != null) {
				cursor.close();
				cursor = null;
			}
		}
		return folderInfoList;
	}

	public Map<Integer, List<FolderItem>> queryFolderItemMap() {
		Map<Integer, List<FolderItem>> folderItemMap = new HashMap<Integer, List<FolderItem>>();
		List<FolderItem> folderItemList = null;
		// Sorting by folder_id and then idx means each folder's list is filled in ascending idx
		// order, because rows are appended in cursor order.
		String sortOrder = "folder_id asc,idx asc";
		Cursor cursor = resolver.query(FolderItemTable.CONTENT_URI, null, null,
				null, sortOrder);
		try {
			if (cursor != null && cursor.moveToFirst()) {
				int idColumnIndex = cursor
						.getColumnIndex("id");
				int folderIdColumnIndex = cursor
						.getColumnIndex("folder_id");
				int idxColumnIndex = cursor.getColumnIndex("idx");
				int itemTypeColumnIndex = cursor.getColumnIndex("item_type");
				int refIdColumnIndex = cursor.getColumnIndex("ref_id");
				int titleColumnIndex = cursor.getColumnIndex("title");
				int imgPathColumnIndex = cursor.getColumnIndex("img_path");
				do {
					int id = cursor.getInt(idColumnIndex);
					int folderId = cursor.getInt(folderIdColumnIndex);
					int idx = cursor.getInt(idxColumnIndex);
					int itemType = cursor.getInt(itemTypeColumnIndex);
					int refId = cursor.getInt(refIdColumnIndex);
					String title = cursor.getString(titleColumnIndex);
					String imgPath = cursor.getString(imgPathColumnIndex);
					// Type and ref_id are turned into a live item. Rows of an unknown type, or
					// whose reference resolves to null, are skipped, so a folder whose rows all
					// fail gets no key in the map.
					ItemInfo itemInfo = resolveItemType(itemType, refId);
					if (itemInfo != null) {
						FolderItem folderItem = new FolderItem(id, folderId, itemInfo, idx);
						folderItem.setTitle(title);
						folderItem.setImagePath(imgPath);
						// Lists are created lazily per folder id; for example rows (folder 3, idx
						// 0), (3, 1), (5, 0) give {3: [idx 0, idx 1], 5: [idx 0]}.
						folderItemList = folderItemMap.get(folderId);
						if (folderItemList == null) {
							folderItemList = new ArrayList<FolderItem>();
							folderItemMap.put(folderId, folderItemList);
						}
						folderItemList.add(folderItem);
					}
				} while (cursor.moveToNext());
			}
		} finally {
			if (cursor != null) {
				cursor.close();
				cursor = null;
			}
		}
		return folderItemMap;
	}

	/**
	 * Counts folder item rows of type 1 with the given ref_id; only the id column is fetched
	 * because only the row count is used.
	 */
	public int countItemsByRefId(int refId) {
		int itemCount = 0;
		String[] columns = new String[] { "id" };
		String selection = "item_type = ? and ref_id = ?";
		// item type 1 is an application entry
		String[] selectionArgs = new String[] { Integer.toString(1), Integer.toString(refId) };
		Cursor cursor = null;
		try {
			cursor = resolver.query(FolderItemTable.CONTENT_URI, columns, selection,
					selectionArgs, null);
			// A null cursor counts as zero matches.
			if (cursor == null) {
				itemCount = 0;
			} else {
				itemCount = cursor.getCount();
			}
		} finally {
			if (cursor != null) {
				cursor.close();
				cursor = null;
			}
		}
		return itemCount;
	}

	/**
	 * Returns 0 without touching the provider for a null or empty list; otherwise it returns
	 * whatever bulkInsert reports.
	 */
	public int bulkInsertFolderItems(List<FolderItem> folderItems) {
		int insertCount = 0;
		if (folderItems != null && folderItems.size() > 0) {
			if (Logger.isEnabled()) {
				Logger.debug(getClass(), "bulkInsertFolderItemList",
						"folderItemList=" + folderItems);
			}
			int size = folderItems.size();
			List<ContentValues> valuesList = new ArrayList<ContentValues>(size);
			FolderItem folderItem = null;
			for (int i = 0; i < size; i++) {
				folderItem = folderItems.get(i);
				ContentValues values = folderItem.toContentValues();
				// Items whose toContentValues gives null are left out, so the array sent can be
				// shorter than the input list.
				if (values != null) {
					valuesList.add(values);
				}
			}
			ContentValues[] valuesArr = valuesList
					.toArray(new ContentValues[valuesList.size()]);
			insertCount = resolver.bulkInsert(
					FolderItemTable.CONTENT_URI, valuesArr);
		}
		return insertCount;
	}

	/**
	 * Builds one delete operation per item and applies them all in a single batch to the provider
	 * authority.
	 */
	public boolean deleteFolderItemList(List<FolderItem> folderItems) {
		boolean isSuccess = false;
		if (folderItems != null && folderItems.size() > 0) {
			ArrayList<ContentProviderOperation> opList = new ArrayList<ContentProviderOperation>(
					folderItems.size());
			for (FolderItem folderItem : folderItems) {
				ContentProviderOperation op = folderItem.buildDeleteOperation();
				opList.add(op);
			}
			try {
				resolver.applyBatch("com.melviria.launcherstyleoppof5theme.provider.LauncherProvider", opList);
				// True means only that applyBatch threw nothing; the number of rows actually
				// deleted is not checked.
				isSuccess = true;
			} catch (Exception e) {
				Logger.error(getClass(), "bulkDeleteFolderItemList",
						e.getMessage(), e);
			}
		}
		return isSuccess;
	}

	public boolean deleteFolderItemsByFolderId(int folderId) {
		boolean isSuccess = false;
		if (Logger.isEnabled()) {
			Logger.debug(getClass(), "deleteFolderItemListByFolderId",
					"folderId=" + folderId);
		}
		String where = "folder_id = ?";
		String[] selectionArgs = new String[] { Integer.toString(folderId) };
		int deleteCount = resolver.delete(FolderItemTable.CONTENT_URI, where,
				selectionArgs);
		// Success means at least one row was removed, so a folder that had no items yields false
		// even though nothing failed.
		if (deleteCount > 0) {
			isSuccess = true;
		}
		return isSuccess;
	}

	/**
	 * Touches FolderTable only; the folder's rows in FolderItemTable are handled by
	 * deleteFolderItemsByFolderId.
	 */
	public boolean deleteFolderInfo(FolderInfo folderInfo){
		boolean isSuccess = false;
		if (Logger.isEnabled()) {
			Logger.debug(getClass(), "deleteFolderInfo", "--" + folderInfo);
		}
		if(folderInfo != null){
			String where = "id = ?";
			String[] selectionArgs = new String[] { Integer.toString(folderInfo.getId()) };
			int deleteCount = resolver.delete(FolderTable.CONTENT_URI, where,
					selectionArgs);
			// A null folder, or an id matching no row, returns false.
			if (deleteCount > 0) {
				isSuccess = true;
			}
		}
		return isSuccess;
	}
	
	/**
	 * A null folder is ignored; the Uri returned by insert is discarded, so the caller gets no new
	 * row id back.
	 */
	public void insertFolderInfo(FolderInfo folderInfo) {
		if(folderInfo != null){
			if (Logger.isEnabled()) {
				Logger.debug(getClass(), "insertFolderInfo", "--" + folderInfo);
			}
			resolver.insert(FolderTable.CONTENT_URI, folderInfo.toContentValues());
		}
	}

	/**
	 * Same batch pattern as deleteFolderItemList, but each item supplies the operation from
	 * buildIndexUpdate instead of a delete.
	 */
	public boolean updateFolderItemPositions(List<FolderItem> folderItems) {
		boolean isSuccess = false;
		if (folderItems != null && folderItems.size() > 0) {
			if (Logger.isEnabled()) {
				Logger.debug(getClass(), "updateFolderItemListPositions",
						"folderItemList=" + folderItems);
			}
			ArrayList<ContentProviderOperation> opList = new ArrayList<ContentProviderOperation>(
					folderItems.size());
			for (FolderItem folderItem : folderItems) {
				ContentProviderOperation op = folderItem.buildIndexUpdate();
				opList.add(op);
			}
			try {
				resolver.applyBatch("com.melviria.launcherstyleoppof5theme.provider.LauncherProvider", opList);
				// As with deletion, true only means the batch ran without an exception.
				isSuccess = true;
			} catch (Exception e) {
				Logger.error(getClass(), "updateFolderItemListPositions",
						e.getMessage(), e);
			}
		}
		return isSuccess;
	}
	
	/**
	 * Writes the folder's full content values over the row with its id; the updated-row count is
	 * discarded, so a missing row goes unnoticed.
	 */
	public void updateFolderInfo(FolderInfo folderInfo){
		if(folderInfo != null){
			String where = "id = ?";
			String[] selectionArgs = new String[] { Integer.toString(folderInfo.getId()) };
			resolver.update(FolderTable.CONTENT_URI,
					folderInfo.toContentValues(), where, selectionArgs);
		}
	}

	// item types: 1 = application, 2 = fake icon, 7 = shortcut
	private ItemInfo resolveItemType(int itemType, int refId) {
		// Starts as null so any type other than 1, 2 or 7 falls through, and queryFolderItemMap
		// then drops that row.
		ItemInfo itemInfo = null;
		if (1 == itemType) {
			itemInfo = AppManager.getInstance().getAppById(refId);
		} else if (2 == itemType) {
			itemInfo = FakeIconLauncher.getFakeIcon(refId);
		} else if (7 == itemType) {
			itemInfo = ShortcutManager.getInstance()
					.getShortcutById(refId);
		}
		return itemInfo;
	}

	
}

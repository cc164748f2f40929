/*
 * Reads and writes dock item rows through a ContentResolver. Reading sorts rows by idx and turns
 * each one into a DockItem by resolving its item type and ref_id through FakeIconLauncher,
 * AppManager, FolderManager or ShortcutManager. Those lookups must already be able to answer, or
 * the row is dropped from the result. Writes cover bulk and single inserts, update and delete by
 * id, and clearing the whole table. Deletes report whether any row was removed.
 */
package com.melviria.launcherstyleoppof5theme.common.database;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;

import com.melviria.launcherstyleoppof5theme.common.database.dbtables.DockItemTable;
import com.melviria.launcherstyleoppof5theme.common.manager.AppManager;
import com.melviria.launcherstyleoppof5theme.common.manager.FakeIconLauncher;
import com.melviria.launcherstyleoppof5theme.common.manager.FolderManager;
import com.melviria.launcherstyleoppof5theme.common.manager.ShortcutManager;
import com.melviria.launcherstyleoppof5theme.common.info.ItemInfo;
import com.melviria.launcherstyleoppof5theme.common.items.DockItem;

import java.util.ArrayList;
import java.util.List;

public class DesktopItemDao {

	/**
	 * Set once in the constructor; every read and write here uses it.
	 */
	private ContentResolver resolver = null;

	public DesktopItemDao(ContentResolver resolver) {
		this.resolver = resolver;
	}
	
	/**
	 * Returns DockItems in ascending idx order. A null cursor or no rows gives an empty list.
	 */
	public List<DockItem> queryDesktopItems() {
		List<DockItem> queryAllDesktopItemlist = new ArrayList<>();
		Cursor cursor = null;
		try {
			cursor = resolver.query(DockItemTable.CONTENT_URI, null, null,
					null, "idx asc");
			if (cursor != null && cursor.moveToFirst()) {
				int idIndex = cursor.getColumnIndex("id");
				int indexIndex = cursor.getColumnIndex("idx");
				int itemTypeIndex = cursor.getColumnIndex("item_type");
				int refIdIndex = cursor.getColumnIndex("ref_id");
				int imgPathIndex = cursor.getColumnIndex("img_path");
				int titleIndex = cursor.getColumnIndex("title");
				do {
					int id = cursor.getInt(idIndex);
					int index = cursor.getInt(indexIndex);
					int itemType = cursor.getInt(itemTypeIndex);
					int refId = cursor.getInt(refIdIndex);
					String imgPath = cursor.getString(imgPathIndex);
					String title = cursor.getString(titleIndex);
					
					// Null for an unknown type, or for an id its lookup does not know; such rows
					// are skipped but stay in the table.
					ItemInfo itemInfo = resolveItemInfo(itemType, refId);
					if(itemInfo != null){
						// The stored idx is passed to the constructor; image path and title are
						// copied from the row regardless of the resolved item.
						DockItem dockItem = new DockItem(id,itemInfo,index);
						dockItem.setImagePath(imgPath);
						dockItem.setTitle(title);
						queryAllDesktopItemlist.add(dockItem);
					}
				} while (cursor.moveToNext());
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return queryAllDesktopItemlist;
	}

	/**
	 * bulkInsertDesktopItems
	 * 批量插入dockitem
	 */
	public int bulkInsertDesktopItems(List<DockItem> dockItemList) {
		// Stays 0 for a null or empty list; otherwise it holds bulkInsert's returned count.
		int desktopItemCount = 0;
		if (dockItemList != null && dockItemList.size() > 0) {
			ContentValues[] values = new ContentValues[dockItemList.size()];
			for (int index = 0; index < values.length; index++) {
				values[index]= dockItemList.get(index).toContentValues();
			}
			desktopItemCount=resolver.bulkInsert(DockItemTable.CONTENT_URI,values);
		}
		return desktopItemCount;
	}
	/**
	 * insertDesktopItem
	 * 插入单个dockitem
	 */
	public void insertDesktopItem(DockItem dockItem) {
		if (dockItem != null) {
			// A null item is ignored, and the returned uri is discarded.
			resolver.insert(DockItemTable.CONTENT_URI,dockItem.toContentValues());
		}
	}
	
	/**
	 * 删除所有DOCK数据库记录
	 */
	public boolean deleteAllDesktopItems() {
		boolean res = false;
		// A null selection deletes every row; the result is true only if at least one row went
		// away, so an already empty table gives false.
		if (resolver.delete(DockItemTable.CONTENT_URI, null, null) > 0) {
			res = true;
		}
		return res;
	}
	
	/**
	 * 根据ID删除Dock数据库记录
	 */
	public boolean deleteDesktopItem(DockItem desktopItem) {
		boolean res = false;
		if (desktopItem != null) {
			String selection = "id = ?";
			// Matches on the item's id; the result is true only when the provider reports a
			// deleted row.
			String[] selectionArgs = { Integer.toString(desktopItem.getId()) };
			int count = resolver.delete(DockItemTable.CONTENT_URI, selection, selectionArgs);
			if (count > 0) {
				res = true;
			}
		}
		return res;
	}

	/**
	 * ItemInfo resolver by item type: 2 fake icon, 1 app, 3 folder, 7 shortcut
	 */
	private ItemInfo resolveItemInfo(int itemType, int refId) {
		// Worked case: type 3 with ref_id 5 returns FolderManager's folder 5, while a type such as
		// 4 falls through every branch and returns null.
		ItemInfo desktopItemInfo = null;
		if (2 == itemType) {
			desktopItemInfo = FakeIconLauncher.getFakeIcon(refId);
		}else if (1 == itemType) {
			desktopItemInfo = AppManager.getInstance().getAppById(refId);
		}else if (3 == itemType) {
			desktopItemInfo = FolderManager.getInstance().getFolderById(refId);
		} else if (7 == itemType) {
			desktopItemInfo = ShortcutManager.getInstance().getShortcutById(refId);
		}
		return desktopItemInfo;
	}

    /**
     * 更新桌面元素
     */
    public void updateDesktopItem(DockItem dockItem) {
        // Writes all of toContentValues onto the row with the matching id. A null item is ignored
        // and the updated row count is discarded.
        if (dockItem != null) {
            String where = "id = ?";
            String[] selectionArgs = { Integer.toString(dockItem.getId()) };
            resolver.update(DockItemTable.CONTENT_URI, dockItem.toContentValues(),where, selectionArgs);
        }
    }

}

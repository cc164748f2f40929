/*
 * Reads and writes app drawer rows through a ContentResolver given at construction. Reading turns
 * each row into an AppDrawerItem by looking up its referenced app in AppManager, so AppManager
 * must already hold those apps when queryAppDrawerItems runs, or their rows are left out. Inserts
 * go through bulkInsert. Position updates and deletes have each item build its own
 * ContentProviderOperation, and the operations are sent together in one applyBatch call to the
 * launcher provider authority.
 */
package com.melviria.launcherstyleoppof5theme.common.database;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.melviria.launcherstyleoppof5theme.common.database.dbtables.AppDrawerItemTable;
import com.melviria.launcherstyleoppof5theme.common.manager.AppManager;
import com.melviria.launcherstyleoppof5theme.common.info.ItemInfo;
import com.melviria.launcherstyleoppof5theme.common.items.AppDrawerItem;
import com.melviria.launcherstyleoppof5theme.common.util.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * 抽屉元素数据库访问类
 */
public class AppDrawerItemDao {

	/**
	 * Set once by the constructor; every query and write in this class goes through it.
	 */
	private ContentResolver resolver = null;
	public AppDrawerItemDao(ContentResolver resolver) {
		this.resolver = resolver;
	}
	
	/**
	 * Returns drawer items in ascending idx order, resolving each row's ref_id to an ItemInfo. A
	 * row whose item cannot be resolved is left out of the list but stays in the table. A null
	 * cursor or no rows gives an empty list.
	 */
	public List<AppDrawerItem> queryAppDrawerItems(Context context) {
		List<AppDrawerItem> queryAllAppdrawerItemList = new ArrayList<>();
		Cursor cursor = null;
		try {
			cursor = resolver.query(AppDrawerItemTable.CONTENT_URI, null, null,
					null, "idx asc");
			if (cursor != null && cursor.moveToFirst()) {
				// Column indexes are looked up once before the loop rather than for every row.
				int idIndex = cursor.getColumnIndex("id");
				int indexIndex = cursor.getColumnIndex("idx");
				int refIdIndex = cursor.getColumnIndex("ref_id");
				int itemTypeIndex = cursor.getColumnIndex("item_type");
				do {
					int id = cursor.getInt(idIndex);
					int itemType =  cursor.getInt(itemTypeIndex);
					int refId = cursor.getInt(refIdIndex);
					int index = cursor.getInt(indexIndex);
					
					// For example, a row with item_type 1 and ref_id 42 becomes an AppDrawerItem
					// wrapping AppManager's app with id 42; any other type gives null and the row
					// is skipped.
					ItemInfo itemInfo = resolveItemInfo(itemType, refId);
					if(itemInfo != null){
						AppDrawerItem appdrawerItem = new AppDrawerItem(id, itemInfo);
						// The index kept on the item is the stored idx value, so the list order
						// and the item indexes agree.
						appdrawerItem.setIndex(index);
						queryAllAppdrawerItemList.add(appdrawerItem);
					}
				} while (cursor.moveToNext());
			}
		} finally {
			// Closing in finally releases the cursor even if resolving an item throws.
			if (cursor != null) {
				cursor.close();
			}
		}
		return queryAllAppdrawerItemList;
	}
	
	/**
	 * 批量插入抽屉元素
	 */
	public int bulkInsertAppDrawerItems(List<AppDrawerItem> appDrawerItemList) {
		// Stays 0 for a null or empty list, and then no provider call is made; otherwise it holds
		// the count that bulkInsert returns.
		int drawerItemCount = 0;
		if (appDrawerItemList != null && appDrawerItemList.size() > 0) {
			if (Logger.isDebug()){
				Logger.debug(this.getClass(), "bulkInsertAppdrawerItemList", "appdrawerItemList="+appDrawerItemList);
			}
			// Builds one ContentValues per item in list order, using each item's own
			// toContentValues.
			ContentValues [] values=new ContentValues[appDrawerItemList.size()];
			for (int i = 0; i < values.length; i++) {
				values[i]= appDrawerItemList.get(i).toContentValues();
			}
			drawerItemCount = resolver.bulkInsert(AppDrawerItemTable.CONTENT_URI, values);
		}
		return drawerItemCount;
	}
	
	/**
	 * 批量更新抽屉元素
	 */
	public boolean updateAppDrawerItemListPositions(List<AppDrawerItem> itemList) {
		// A null or empty list returns false without touching the provider, which is the same
		// result as a failed batch.
		if (itemList != null && itemList.size() > 0) {
			if (Logger.isDebug()){
				Logger.debug(this.getClass(), "updateAppdrawerItemListPositions", "appdrawerItemList="+itemList);
			}
			ArrayList<ContentProviderOperation> cpoList = new ArrayList<ContentProviderOperation>(
					itemList.size());
			for (AppDrawerItem appDrawerItem : itemList) {
				// Each item builds its own index update, so what gets written is decided by
				// AppDrawerItem.
				cpoList.add(appDrawerItem.buildIndexUpdate());
			}
			try
			{
				// Every operation goes in one applyBatch call to the provider authority; any
				// exception is logged and the method returns false.
				resolver.applyBatch("com.melviria.launcherstyleoppof5theme.provider.LauncherProvider", cpoList);
			} catch (Exception e) {
				Logger.error(this.getClass(), "updateAppdrawerItemListPositions", e.getMessage(), e);
				return false;
			}
			return true;
		}
		return false;
	}
	
	/**
	 * 批量删除抽屉元素
	 */
	public boolean bulkRemoveAppDrawerItems(List<AppDrawerItem> itemList){
		if (itemList != null && itemList.size() > 0) {
			if (Logger.isDebug()){
				Logger.debug(this.getClass(), "bulkRemoveAppdrawerItemList", "appdrawerItemList="+itemList);
			}
			ArrayList<ContentProviderOperation> cpoList = new ArrayList<ContentProviderOperation>(
					itemList.size());
			for (AppDrawerItem appDrawerItem : itemList) {
				 // Each item builds its own delete operation, and the batch is sent the same way
				 // as the position update.
				 cpoList.add(appDrawerItem.buildDeleteOperation());
			}
			try
			{
				resolver.applyBatch("com.melviria.launcherstyleoppof5theme.provider.LauncherProvider", cpoList);
			} catch (Exception e) {
				Logger.error(this.getClass(), "updateAppdrawerItemListPositions", e.getMessage(), e);
				return false;
			}
			return true;
		}
		return false;
	}
	
	// only item type 1 (app) is resolved for the drawer
	private ItemInfo resolveItemInfo(int itemType, int refId) {
		ItemInfo drawerItemInfo = null;
		// Any type other than 1 yields null, which makes queryAppDrawerItems skip the row.
		if (1 == itemType) {
			drawerItemInfo = AppManager.getInstance().getAppById(refId);
		}
		return drawerItemInfo;
}
}

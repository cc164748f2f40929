/*
 * Stores app widget records through a ContentResolver and rebuilds AppWidgetInfo objects from
 * them. Each row holds a widget id, the widget's provider component, the screen item it sits on
 * and a configure flag. Deletes match rows by widget id, while updates match by screen item id, so
 * the two operations key on different columns.
 */
package com.melviria.launcherstyleoppof5theme.common.database;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;

import com.melviria.launcherstyleoppof5theme.common.database.dbtables.WidgetItemTable;
import com.melviria.launcherstyleoppof5theme.common.info.AppWidgetInfo;
import com.melviria.launcherstyleoppof5theme.common.util.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * App widget data access object
 */
public class WidgetInfoDao {

	private ContentResolver resolver = null;
	
	public WidgetInfoDao(ContentResolver resolver) {
		this.resolver = resolver;
	}

	/**
	 * Query widget infos
	 */
	public List<AppWidgetInfo> queryWidgetInfos() {
		// Reads all rows in provider order and turns every row into an AppWidgetInfo without
		// checking that the component still exists. A null cursor or no rows gives an empty list.
		Cursor cursor = null;
		List<AppWidgetInfo> queryAllAppWidgetInfoList = new ArrayList<>();
		try {
			cursor = resolver.query(WidgetItemTable.CONTENT_URI, null, null,
					null, null);
			if (cursor != null && cursor.moveToFirst()) {
				int screenItemIdIndex = cursor.getColumnIndex("screen_item_id");
				int widgetIdIndex = cursor.getColumnIndex("widget_id");
				int packageNameIndex = cursor.getColumnIndex("package_name");
				int classNameIndex = cursor.getColumnIndex("class_name");
				int hasConfigureIndex = cursor.getColumnIndex("has_configure");
				
				do {
					int screenItemId = cursor.getInt(screenItemIdIndex);
					int widgetId = cursor.getInt(widgetIdIndex);
					String packageName = cursor.getString(packageNameIndex);
					String className = cursor.getString(classNameIndex);
					// Stored as an integer, and only 1 counts as configured.
					boolean hasConfigure = (cursor.getInt(hasConfigureIndex)==1);
					ComponentName componentName = new ComponentName(packageName, className);
					// widget_id becomes the info's id, and deleteAppWidgetInfo later matches that
					// id against the widget_id column.
					AppWidgetInfo appWidgetInfo = new AppWidgetInfo(widgetId, componentName);
					appWidgetInfo.setScreenItemId(screenItemId);
					appWidgetInfo.setConfigured(hasConfigure);
					queryAllAppWidgetInfoList.add(appWidgetInfo);
				} while (cursor.moveToNext());
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return queryAllAppWidgetInfoList;
	}
	
	/**
	 * 插入窗口部件到App Widget表
	 */
	public void insertWidgetInfo(AppWidgetInfo appWidgetInfo) {
		if (appWidgetInfo != null) {
			resolver.insert(WidgetItemTable.CONTENT_URI,
					appWidgetInfo.toContentValues());
		}
	}
	
	/**
	 * 删除App Widget表中该窗口部件
	 */
	public boolean deleteAppWidgetInfo(AppWidgetInfo appWidgetInfo) {
		boolean res = false;
		// Logging happens before the null check, so a null argument is logged too.
		if (Logger.isDebug()) {
			Logger.debug(getClass(), "deleteAppWidgetInfo", "--" + appWidgetInfo);
		}
		if (appWidgetInfo != null) {
			String where = "widget_id = ?";
			// getId is compared with widget_id, the column the query loaded it from.
			String[] selectionArgs = { Integer.toString(appWidgetInfo.getId()) };
			int count = resolver.delete(WidgetItemTable.CONTENT_URI, where,
					selectionArgs);
			// True only when at least one row was removed; a null info or no match gives false.
			if (count > 0) {
				res = true;
			}
		}
		return res;
	}

    /**
     * Overwrites every row whose screen_item_id equals the info's with the values from
     * toContentValues. Returns the changed row count, which is 0 for a null info or when no row
     * matches.
     */
    public int updateWidgetInfo(AppWidgetInfo appWidgetInfo) {
        int rows = 0;
        if (appWidgetInfo != null) {
            String where = "screen_item_id = ?";
            String[] selectionArgs = {Integer.toString(appWidgetInfo.getScreenItemId()) };
            ContentValues values = appWidgetInfo.toContentValues();
            rows = resolver.update(WidgetItemTable.CONTENT_URI, values, where, selectionArgs);
        }
        return rows;
    }
}

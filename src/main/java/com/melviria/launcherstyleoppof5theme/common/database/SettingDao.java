/*
 * Reads and writes launcher settings as Param objects through the settings table of the content
 * provider, keyed by the setting name. querySettingMap loads all rows into a map, while
 * updateSetting and insertSetting each write back a single Param using the content values the
 * Param builds itself.
 */
package com.melviria.launcherstyleoppof5theme.common.database;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;

import com.melviria.launcherstyleoppof5theme.common.database.dbtables.LauncherSettingTable;
import com.melviria.launcherstyleoppof5theme.common.model.Param;

import java.util.HashMap;
import java.util.Map;

public class SettingDao {

	private ContentResolver resolver = null;

	public SettingDao(ContentResolver resolver) {
		super();
		this.resolver = resolver;
	}

	public Map<String, Param> querySettingMap(Context ctx) {
		Map<String, Param> paramMap = new HashMap<String, Param>();
		// All rows and all columns are fetched; a null or empty cursor leaves the map empty.
		Cursor cursor = resolver.query(LauncherSettingTable.CONTENT_URI, null, null, null, null);
		try {
			if (cursor != null && cursor.moveToFirst()) {
				int nameColumnIndex = cursor
						.getColumnIndex("name");
				int moduleColumnIndex = cursor.getColumnIndex("module");
				int typeColumnIndex = cursor
						.getColumnIndex("type");
				int valueColumnIndex = cursor.getColumnIndex("value");
				do {
					String name = cursor.getString(nameColumnIndex);
					int module = cursor.getInt(moduleColumnIndex);
					int type = cursor.getInt(typeColumnIndex);
					String value = cursor.getString(valueColumnIndex);
					Param param = new Param(name, module, type, value);
					// Keyed by name, so if two rows share a name, the later one in cursor order
					// replaces the earlier.
					paramMap.put(name, param);
				} while (cursor.moveToNext());
			}
		} finally {
			if (cursor != null) {
				cursor.close();
				cursor = null;
			}
		}
		return paramMap;
	}

	/**
	 * Matches the row by name and returns the provider's updated-row count; a null Param returns 0
	 * without any call to the provider.
	 */
	public int updateSetting(Param param) {
		int updateCount = 0;
		if (param != null) {
			String where = "name = ?";
			String[] selectionArgs = new String[] { param.getName() };
			updateCount = resolver.update(LauncherSettingTable.CONTENT_URI, param.toContentValues(),
					where, selectionArgs);
		}
		return updateCount;
	}

	public void insertSetting(Param param) {
		resolver.insert(LauncherSettingTable.CONTENT_URI, param.toContentValues());
	}

}

/*
 * Migration step that adds a numeric guide_selectaction column to x_screen_item, set to 0 in
 * existing rows, then inserts a version_code row with value "3" into launcher_setting.
 */
package com.melviria.launcherstyleoppof5theme.common.database.upgrade;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.melviria.launcherstyleoppof5theme.common.util.Logger;

/**
 * 
 * Version2:
 * 		- Add Guide action
 * 
 */
public class UpgradeToVersion2 extends DatabaseUpgradeStep {

	@Override
	public boolean upgrade(SQLiteDatabase db) {
		if (Logger.isEnabled()) {
			Logger.debug(getClass(), "onUpgradeDB", "Upgrade Database from version 1 to 2");
		}

		addColumn(db, "x_screen_item", "guide_selectaction", "numeric", "0");
				
		// Any exception from the insert is logged and not rethrown, so the step still returns
		// true.
		try {
		
			//Set version code
			ContentValues values = new ContentValues();
			values.put("name", "version_code");
			values.put("type", 1);
			values.put("module", -1);
			values.put("value", String.valueOf(3));
			db.insert("launcher_setting", null, values);
					
		}catch (Exception e){
			Logger.error(getClass(), "onUpgradeDB", "", e);						
		}
		
		return true;

	}

}

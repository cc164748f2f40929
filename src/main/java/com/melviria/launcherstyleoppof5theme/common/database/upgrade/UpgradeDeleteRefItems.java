package com.melviria.launcherstyleoppof5theme.common.database.upgrade;

import android.database.sqlite.SQLiteDatabase;

/**
 * Deletes the fake icon items (item type 2) with reference id 14 from all item tables.
 */
public class UpgradeDeleteRefItems extends DatabaseUpgradeStep {

	@Override
	public boolean upgrade(SQLiteDatabase db) {

		String[] whereArgs = new String[2];
		whereArgs[0] = Integer.toString(2);
		whereArgs[1] = Integer.toString(14);
		
		// Each delete takes effect on its own; this step opens no transaction across the four
		// tables.
		db.delete("screen_item", "item_type = ? and ref_id = ?", whereArgs);
		db.delete("x_screen_item", "item_type = ? and ref_id = ?", whereArgs);
		db.delete("dock_item", "item_type = ? and ref_id = ?", whereArgs);
		db.delete("folder_item", "item_type = ? and ref_id = ?", whereArgs);
			
		return true;
	}
	
	
}

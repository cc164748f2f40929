/*
 * Migration step that adds text columns img_path and title to folder_item and dock_item, skipping
 * any that already exist, and returns true unconditionally.
 */
package com.melviria.launcherstyleoppof5theme.common.database.upgrade;

import android.database.sqlite.SQLiteDatabase;

import com.melviria.launcherstyleoppof5theme.common.util.Logger;

public class UpgradeAddFolderDockColumns extends DatabaseUpgradeStep {

	@Override
	public boolean upgrade(SQLiteDatabase db) {
		if (Logger.isEnabled()) {
			Logger.debug(getClass(), "onUpgradeDB", "Upgrade Database from version 1 to 2");
		}

		// A null default leaves the new column NULL in existing rows.
		addColumn(db, "folder_item", "img_path", "text", null);
		addColumn(db, "folder_item", "title", "text", null);
		addColumn(db, "dock_item", "img_path", "text", null);
		addColumn(db, "dock_item", "title", "text", null);

		return true;

	}
}

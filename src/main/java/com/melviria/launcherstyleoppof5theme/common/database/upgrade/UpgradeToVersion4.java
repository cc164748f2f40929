package com.melviria.launcherstyleoppof5theme.common.database.upgrade;

import android.database.sqlite.SQLiteDatabase;

import com.melviria.launcherstyleoppof5theme.common.util.Logger;

/**
 * 
 * Version4:
 * 		- add locked column to display component
 * 
 */
public class UpgradeToVersion4 extends DatabaseUpgradeStep {

	@Override
	public boolean upgrade(SQLiteDatabase db) {
		if (Logger.isEnabled()) {
			Logger.debug(getClass(), "onUpgradeDB", "Upgrade Database from version 3 to 4");
		}
		//Add locked column in x_screen_item table
		addColumn(db, "x_screen_item", "locked", "numeric", "0");
		
		return true;
	}
	
}

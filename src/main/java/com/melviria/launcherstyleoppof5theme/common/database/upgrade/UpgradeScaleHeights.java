package com.melviria.launcherstyleoppof5theme.common.database.upgrade;

import android.database.sqlite.SQLiteDatabase;

import com.melviria.launcherstyleoppof5theme.common.util.DensityUtils;

/**
 * Divides the stored heights in the x_screen_item table by the usable height ratio.
 */
public class UpgradeScaleHeights extends DatabaseUpgradeStep {

	@Override
	public boolean upgrade(SQLiteDatabase db) {
		// This runs unconditionally, so applying it twice divides twice; e.g. a ratio of 1.25
		// turns 500 into 400.
		db.execSQL("update x_screen_item set height = height / '" + DensityUtils.usableHeightRatio + "'");
		return true;		
	}
	
}

/*
 * Base record for one home screen: its id, its position and a home-screen flag. It converts to a
 * full row, or to an update that moves the screen. Equality and hashing use only the id, so two
 * records at different positions still match. Subclasses change getScreenType and can add fields.
 */
package com.melviria.launcherstyleoppof5theme.common.model;

import android.content.ContentProviderOperation;
import android.content.ContentValues;

import com.go.gl.ICleanup;
import com.melviria.launcherstyleoppof5theme.common.database.dbtables.ScreenTable;

public class ScreenInfo implements ICleanup {
	protected int id = -1;
	protected int index = -1;
	protected boolean homeScreen = false;
	
	public ScreenInfo(int id, int index) {
		this.id = id;
		this.index = index;
	}
	
	@Override
	public boolean equals(Object o) {
		return (this == o) || 
				(o != null && o instanceof ScreenInfo && 
					id == ((ScreenInfo)o).getId());
	}

	@Override
	public int hashCode() {
		// Consistent with equals, which compares only id.
		return id;
	}

	@Override
	public void cleanup() {
	}

	public int getId() {
		return id;
	}
	
	public ContentValues toContentValues() {
		ContentValues cv = new ContentValues();
		cv.put("id", id);
		cv.put("idx", index);
		cv.put("is_home_screen", homeScreen);
		cv.put("screen_type", getScreenType());
		
		return cv;
	}
	
	/**
	 * Changes only the idx column of the row whose id matches; the home flag and the screen type
	 * are not written.
	 */
	public ContentProviderOperation toUpdateOperation() {
		String[] selectionArgs = new String[] { Integer.toString(id) };
		ContentProviderOperation.Builder builder = 
				 ContentProviderOperation.newUpdate(ScreenTable.CONTENT_URI)
	             .withSelection("id = ?", selectionArgs);
		builder.withValue("idx", index);
		
		return builder.build();
	}

	public int getScreenType() {
		// Base screens report type 0; XScreen overrides this with 1.
		return 0;
	}
	
	public boolean isHomeScreen() {
		return homeScreen;
	}

	public void setHomeScreen(boolean isHomeScreen) {
		this.homeScreen = isHomeScreen;
	}

	public int getIndex() {
		return index;
	}
	
	public void setIndex(int index) {
		this.index = index;
	}
	
	public void setHomeScreenFlag(boolean isHomeScreen) {
		this.homeScreen = isHomeScreen;
	}
	
	public boolean getHomeScreenFlag() {
		return homeScreen;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder("Screen[");
		sb.append("mId=").append(id);
		sb.append(",mIndex=").append(index);
		sb.append(",mIsHomeScreen=").append(homeScreen);
		sb.append("]");
		return sb.toString();
	}
}

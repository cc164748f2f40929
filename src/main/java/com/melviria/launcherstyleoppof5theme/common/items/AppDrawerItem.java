/*
 * Wraps an ItemInfo placed in the app drawer together with its row id and position. It turns that
 * into database values and content-provider operations on the drawer item table. Icon, label and
 * component data come back only when the wrapped info is an AppInfo. The index is -1 until
 * setIndex is called.
 */
package com.melviria.launcherstyleoppof5theme.common.items;

import android.content.ComponentName;
import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.go.gl.graphics.GLDrawable;
import com.melviria.launcherstyleoppof5theme.common.database.dbtables.AppDrawerItemTable;
import com.melviria.launcherstyleoppof5theme.common.info.AppInfo;
import com.melviria.launcherstyleoppof5theme.common.info.ItemInfo;

import junit.framework.Assert;

public final class AppDrawerItem implements ItemInfoProvider{
	private int itemId = -1;
	private ItemInfo itemInfo = null;
	private int index = -1;
	
	public AppDrawerItem(int id, ItemInfo item) {
		// A null item fails here, which is why toContentValues can call itemInfo.getId() without a
		// check.
		Assert.assertNotNull(item);
		
		itemId = id;
		itemInfo = item;
	}
	
	public int getIndex() {
		return index;
	}
	
	public void setIndex(int idx) {
		index = idx;
	}
	
	/**
	 * 获取项目类型
	 * @return
	 */
	public int getItemType() {
		return itemInfo == null ? 0 : itemInfo.getItemType();
	}
	
	/**
	 * 获取对应的ItemInfo
	 * @return
	 */
	@Override
	public ItemInfo getItemInfo() {
		return itemInfo;
	}
	
	public ContentValues toContentValues() {
		ContentValues values = new ContentValues();
		values.put("id", itemId);
		values.put("idx", index);
		values.put("item_type", getItemType());
		// ref_id stores the wrapped info's own id, while id is this drawer row's id.
		values.put("ref_id", itemInfo.getId());
		
		return values;
	}
	
	public ContentProviderOperation buildIndexUpdate() {
		String id = Integer.toString(itemId);
		Uri url = AppDrawerItemTable.CONTENT_URI;
		ContentProviderOperation.Builder builder = ContentProviderOperation.newUpdate(url).withSelection("id = ?", new String[]{id});
		// Only the idx column of the row with this id is updated, and index is read at build time,
		// so call setIndex first.
		builder.withValue("idx", index);
		return builder.build();
	}
	
	public ContentProviderOperation buildDeleteOperation() {
		String id = Integer.toString(itemId);
		Uri url = AppDrawerItemTable.CONTENT_URI;
		// Only the drawer row with this id is targeted.
		return ContentProviderOperation.newDelete(url).withSelection("id = ?", new String[]{id}).build();
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("AppdrawerItem[");
		sb.append("mId=");sb.append(itemId);
		sb.append(",mIndex=");sb.append(index);
		sb.append(",mItemInfo=");sb.append(itemInfo);
		sb.append(']');
		return sb.toString();
	}

	public GLDrawable createDrawable(Context context) {
		// Any non-app item gives null here, as in the label and component getters below, so
		// callers must handle a missing icon or label.
		return itemInfo != null && itemInfo instanceof AppInfo ? ((AppInfo)itemInfo).getGLIcon() : null;
	}

	public String getLabel(Context context) {
		return itemInfo != null && itemInfo instanceof AppInfo ? ((AppInfo)itemInfo).getTitle() : null;
	}

	public String getPackageName(){
		String pName = null;
		if(itemInfo != null && itemInfo instanceof AppInfo){
			ComponentName componentName = ((AppInfo) itemInfo).getComponentName();
			// A null component gives a null package name instead of throwing.
			pName = componentName != null ? componentName.getPackageName() : null;
		}
		return pName;
	}
	
	public ComponentName getComponentName(){
		return itemInfo != null && itemInfo instanceof AppInfo? ((AppInfo) itemInfo).getComponentName() : null;
	}

	public int getItemSpan() {
		// An app item reports its getState() value as its span, and any other item falls back to
		// 2.
		return itemInfo != null && itemInfo instanceof AppInfo ? ((AppInfo)itemInfo).getState() : 2;
	}
}

/*
 * Represents one entry inside a folder: its row id, the owning folder's id, its position there and
 * the ItemInfo it points to, with optional image path and title overrides. It builds content
 * values plus delete and index-update operations on the folder item table, keyed by row id. Icons
 * come from IconCache by image path, or otherwise from an app, shortcut or fake icon info. Titles
 * come from the override or those same infos. There is no folder branch, so a FolderInfo entry
 * gets neither an icon nor a title from its info.
 */
package com.melviria.launcherstyleoppof5theme.common.items;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.go.gl.graphics.BitmapGLDrawable;
import com.go.gl.graphics.GLDrawable;
import com.melviria.launcherstyleoppof5theme.common.database.dbtables.FolderItemTable;
import com.melviria.launcherstyleoppof5theme.common.manager.IconCache;
import com.melviria.launcherstyleoppof5theme.common.info.AppInfo;
import com.melviria.launcherstyleoppof5theme.common.info.FakeInfo;
import com.melviria.launcherstyleoppof5theme.common.info.ItemInfo;
import com.melviria.launcherstyleoppof5theme.common.info.ShortcutInfo;

public final class FolderItem implements ItemInfoProvider {
	private int id = -1;
	private int folderId = -1;
	private ItemInfo itemInfo = null;
	private int index = -1;
	private String imagePath = null;
	private String title = null;
	
	public FolderItem(int itemId, int folderId, ItemInfo item, int idx) {
		// Nothing is validated here. A null item is accepted; getItemType then returns 0 and
		// toContentValues returns null.
		itemInfo = item;
		id = itemId;
		this.folderId = folderId;
		index = idx;
	}
	
	
	@Override
	public boolean equals(Object o) {
		// Equality uses the row id alone; folderId and index are ignored.
		return this == o || o != null && o instanceof FolderItem && ((FolderItem)o).getId() == id;
	}
	
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("FolderItem[");
		sb.append("mId=");sb.append(id);
		sb.append(",mFolderId=");sb.append(folderId);
		sb.append(",mIndex=");sb.append(index);
		sb.append(",mItemInfo=");sb.append(itemInfo);
		sb.append(']');
		return sb.toString();
	}
	
	public int getId() {
		return id;
	}
	
	public String getImagePath() {
		return imagePath;
	}
	
	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}
	
	public void setTitle(String title) {
		this.title = title;
	}
	
	public String getTitle() {
		// The null context passed here is never read by resolveTitle.
		return title != null ? title :  resolveTitle(null);
	}
	
	/**
	 * 获取对应的ItemInfo
	 * @return
	 */
	public ItemInfo getItemInfo() {
		return itemInfo;
	}
	
	/**
	 * 获取项目类型
	 * @return
	 */
	public int getItemType() {
		return itemInfo == null ? 0 : itemInfo.getItemType();
	}
	
	public int getFolderId() {
		return folderId;
	}
	
	public int getIndex() {
		return index;
	}
	
	public void setIndex(int idx) {
		index = idx;
	}
	
	public ContentValues toContentValues() {
		ContentValues values;
		// Without an ItemInfo there is no ref_id to store, so callers get null instead of a
		// partial row.
		if(itemInfo == null) {
			values = null;
		}else{
			values = new ContentValues();
			values.put("id", id);
			values.put("item_type", getItemType());
			values.put("ref_id", itemInfo.getId());
			values.put("folder_id", folderId);
			values.put("idx", index);
			values.put("img_path", imagePath);
			values.put("title", title);
		}
		
		return values;
	}
	
	public ContentProviderOperation buildDeleteOperation() {
		String id = Integer.toString(this.id);
		Uri url = FolderItemTable.CONTENT_URI;
		// Only the folder item row with this id is targeted.
		return ContentProviderOperation.newDelete(url).withSelection("id = ?", new String[] {id}).build();
	}
	
	public ContentProviderOperation buildIndexUpdate() {
		String id = Integer.toString(this.id);
		Uri url = FolderItemTable.CONTENT_URI;
		ContentProviderOperation.Builder builder = ContentProviderOperation.newUpdate(url).withSelection("id = ?", new String[]{id});
		// index is read when the operation is built, so setIndex must come first for the new
		// position to be written.
		builder.withValue("idx", index);
		return builder.build();
	}
	
	public GLDrawable createDrawable(Context context) {
		Drawable dr = loadDrawable(context);
		return dr != null && dr instanceof BitmapDrawable ? new BitmapGLDrawable((BitmapDrawable)dr) : null;
	}

	
	public Drawable loadDrawable(Context context) {
		Bitmap bmp = loadBitmap(context);
		// A null bitmap gives a null drawable, which createDrawable passes on as null.
		return bmp != null ? new BitmapDrawable(bmp) : null;
	}
	
	
	public Bitmap loadBitmap(Context context) {
		Bitmap bmp = IconCache.getInstance().getCachedIcon(imagePath);
		// 项目类型: 1 应用, 7 快捷方式, 2 伪图标
		if(bmp != null) {
			// A cached image for an app still passes through processIconBitmap; other types use it
			// as is.
			bmp = getItemType() == 1 ? ((AppInfo)itemInfo).processIconBitmap(bmp) : bmp;
		}else{
			if (getItemType() == 1) {
				bmp = ((AppInfo) itemInfo).getIconBitmap();
			} else if (getItemType() == 7) {
				bmp = ((ShortcutInfo) itemInfo).getIconBitmap();
			} else if (getItemType() == 2){
				// The fake icon's drawable must be a BitmapDrawable; any other type throws
				// ClassCastException.
				bmp = ((BitmapDrawable) ((FakeInfo)itemInfo).getIcon()).getBitmap();
			}
		}
		
		// The result is null when nothing is cached and the type is not 1, 7 or 2, for example a
		// folder info of type 3.
		return bmp;
	}
	
	/**
	 * The context parameter is never read. The instanceof order picks the first matching name
	 * source.
	 */
	public String resolveTitle(Context context) {
		String ret;
		
		if(title != null) {
			ret = title;
		}else{
			if (itemInfo == null) {
	            ret = null;
	        } else if (itemInfo instanceof AppInfo) {
	        	ret = ((AppInfo) itemInfo).getTitle();
	        } else if(itemInfo instanceof ShortcutInfo) {
	        	ret = ((ShortcutInfo)itemInfo).getShortcutName();
	        } else if(itemInfo instanceof FakeInfo) {
	            ret = ((FakeInfo)itemInfo).getName();
	        }else{
	        	ret = null;
	        }
		}
		
		return ret;
	}
}

/*
 * Represents one dock slot: a row id, its position and the ItemInfo it shows, plus an optional
 * image path and title that override what the info supplies. The icon comes from IconCache by
 * image path when cached, or otherwise from the info chosen by item type. It is then wrapped into
 * a BitmapDrawable and then a GL drawable. The title prefers the override and otherwise reads the
 * app, folder, shortcut or fake icon name. toContentValues saves both overrides with the info's
 * id.
 */
package com.melviria.launcherstyleoppof5theme.common.items;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.go.gl.graphics.BitmapGLDrawable;
import com.go.gl.graphics.BitmapTexture;
import com.go.gl.graphics.GLDrawable;
import com.melviria.launcherstyleoppof5theme.common.manager.IconCache;
import com.melviria.launcherstyleoppof5theme.common.info.AppInfo;
import com.melviria.launcherstyleoppof5theme.common.info.FakeInfo;
import com.melviria.launcherstyleoppof5theme.common.info.FolderInfo;
import com.melviria.launcherstyleoppof5theme.common.info.ItemInfo;
import com.melviria.launcherstyleoppof5theme.common.info.ShortcutInfo;

import junit.framework.Assert;

public final class DockItem extends BaseItem {
	private int itemId = -1;
	private ItemInfo itemInfo = null;
	private int index = -1;
	private String imagePath = null;
	private String title = null; 

	public DockItem(int id, ItemInfo item, int idx) {
		itemId = id;
		itemInfo = item;
		index = idx;

		// This runs after all fields are set, so a zero id, a negative index or a null info fails
		// at construction.
		checkValid();
	}
	
	private void checkValid() {
        Assert.assertTrue(itemId != 0);
		Assert.assertTrue(index >= 0);
		Assert.assertNotNull(itemInfo);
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
	public ItemInfo getItemInfo() {
		return itemInfo;
	}
	
	@Override
	public String getImagePath() {
		return imagePath;
	}
	
	/**
	 * 设置图片路径
	 * @param imagePath
	 */
	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	/**
	 * 设置标题
	 * @param title
	 */
	public void setTitle(String title) {
			this.title = title;
			// For a folder the new title is also passed to the FolderInfo; for other item types it
			// is kept only in this slot.
			if(itemInfo != null && itemInfo instanceof FolderInfo) {
				((FolderInfo)itemInfo).setTitle(title);
			}
	}
	
	@Override
	public String getTitle() {
		// Passing a null context works because resolveTitle never reads it.
		return title != null ? title :  resolveTitle(null);
	}
	
	@Override
	public boolean equals(Object o) {
		// Equality uses the row id alone, so two slots with the same id but a different info or
		// index compare equal.
		return this == o || o != null && o instanceof DockItem && ((DockItem)o).getId() == itemId;
	}
	
	public int getId() {
		return itemId;
	}
	
	public ContentValues toContentValues() {
		ContentValues values = new ContentValues();
		values.put("id", itemId);
		values.put("idx", index);
		values.put("item_type", getItemType());
		values.put("ref_id", itemInfo.getId());
		// img_path and title stay null when no override was set.
		values.put("img_path", imagePath);
		values.put("title", title);
		
		return values;
	}
	
	public void setIndex(int idx) {
		index = idx;
	}
	
	public int getIndex() {
		return index;
	}
	
	@Override
	public GLDrawable createDrawable(Context context) {
		Drawable dr = loadDrawable(context);
		return dr != null && dr instanceof BitmapDrawable ? new BitmapGLDrawable((BitmapDrawable)dr) : null;
	}

	
	public Drawable loadDrawable(Context context) {
		Bitmap bmp = loadBitmap(context);
		// A recycled bitmap cannot be drawn, so it is restored through BitmapTexture before it is
		// wrapped.
		if (bmp!=null && bmp.isRecycled()) {
			bmp = BitmapTexture.restoreBitmapFromNativeMemory(bmp);
		}
		return bmp != null ? new BitmapDrawable(bmp) : null;
	}
	
	
	public Bitmap loadBitmap(Context context) {
		Bitmap bmp = IconCache.getInstance().getCachedIcon(imagePath);
		// 项目类型: 1 应用, 3 文件夹, 7 快捷方式, 2 伪图标
		if(bmp != null) {
			// A cached image for an app still goes through processIconBitmap; other types use it
			// as is.
			bmp = getItemType() == 1 ? ((AppInfo)itemInfo).processIconBitmap(bmp) : bmp;

		}else{
			if (getItemType() == 1) {
				bmp = ((AppInfo) itemInfo).getIconBitmap();
			} else if (getItemType() == 3) {
				bmp = ((FolderInfo) itemInfo).createPreviewBitmap();
			} else if (getItemType() == 7) {
				bmp = ((ShortcutInfo) itemInfo).getIconBitmap();
			} else if (getItemType() == 2){
				// This requires the fake icon's drawable to be a BitmapDrawable; any other
				// drawable type throws ClassCastException.
				bmp = ((BitmapDrawable) ((FakeInfo)itemInfo).getIcon()).getBitmap();
			}
		}
			
		// The result is null when nothing is cached and the type is none of 1, 3, 7 or 2.
		return bmp;
	}
	

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("DockItem[");
		sb.append("mId=");sb.append(itemId);
		sb.append(",mIndex=");sb.append(index);
		sb.append(",mItemInfo=");sb.append(itemInfo.toString());
		sb.append(']');
		return sb.toString();
	}

	/**
	 * The context is not used. The first instanceof branch that matches picks the name source.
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
	        } else if (itemInfo instanceof FolderInfo) {
	        	ret = ((FolderInfo) itemInfo).getFolderName();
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

/*
 * Represents one freely placed screen item. It refers to an ItemInfo and holds x, y, width,
 * height, z order, group id, visibility, lock and guide flags, plus an optional title and cached
 * image path. toContentValues turns these into a database row. toGLDrawable → toDrawable →
 * loadBitmap renders the icon, preferring the IconCache entry under imgPath over the icon drawn
 * from the ItemInfo by type. cleanup drops that cache entry and deletes its file.
 */
package com.melviria.launcherstyleoppof5theme.common.items;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.go.gl.ICleanup;
import com.go.gl.graphics.BitmapGLDrawable;
import com.go.gl.graphics.GLDrawable;
import com.melviria.launcherstyleoppof5theme.LauncherApplication;
import com.melviria.launcherstyleoppof5theme.common.manager.AppManager;
import com.melviria.launcherstyleoppof5theme.common.manager.IconCache;
import com.melviria.launcherstyleoppof5theme.common.manager.TaskRunner;
import com.melviria.launcherstyleoppof5theme.common.info.AppInfo;
import com.melviria.launcherstyleoppof5theme.common.info.AppWidgetInfo;
import com.melviria.launcherstyleoppof5theme.common.info.FakeInfo;
import com.melviria.launcherstyleoppof5theme.common.info.FolderInfo;
import com.melviria.launcherstyleoppof5theme.common.info.ItemInfo;
import com.melviria.launcherstyleoppof5theme.common.info.ShortcutInfo;
import com.melviria.launcherstyleoppof5theme.common.util.BitmapUtil;
import com.melviria.launcherstyleoppof5theme.common.util.FileUtils;

import java.io.File;

public class XScreenItem implements ICleanup, ItemInfoProvider {
	/**
	 * Numeric fields start at -1, except zOrder at 0, and are written to the row exactly as they
	 * stand.
	 */
	protected int itemId = -1;
	protected ItemInfo itemInfo = null;

	protected int screenId = -1;
	protected int cellX = -1;
	protected int cellY = -1;
	protected int width = -1;
	protected int height = -1;
	/**
	 * Private, unlike the other layout fields, so subclasses such as XGroupItem reach it only
	 * through getGroupId.
	 */
	private int groupId = -1;
	protected int zOrder = 0;

	protected String title = null;
	/**
	 * IconCache key for the custom image, and the file that cleanup may delete.
	 */
	private String imgPath = null;

	protected boolean visible = true;
	protected boolean locked = false;
	protected boolean guideSelectAction = false;

	public XScreenItem(int id, int screenId, ItemInfo itemInfo) {
		this.itemInfo = itemInfo;
		this.itemId = id;
		this.screenId = screenId;
	}

	@Override
	public String toString() {
		StringBuilder buf = new StringBuilder();
		buf.append("XScreenItem[");
		buf.append("mId=").append(itemId);
		buf.append(",mScreenId=").append(screenId);
		buf.append(",mGroup=").append(groupId);
		buf.append(",mZOrder=").append(zOrder);
		buf.append(",mHeight=").append(height);
		buf.append(",mWidth=").append(width);
		buf.append(",mX=").append(cellX);
		buf.append(",mY=").append(cellY);
		buf.append(",mVisible=").append(visible);
		buf.append(",mLocked=").append(locked);
		buf.append(",mNeedGuideSelectAction=").append(guideSelectAction);
		buf.append(",mTitle=").append(title);
		buf.append(",mImgPath=").append(imgPath);
		buf.append(",mItemInfo=").append(itemInfo);
		buf.append("]");
		return buf.toString();
	}

	@Override
	public void cleanup() {
		IconCache cache = IconCache.getInstance();
		cache.removeByKey(imgPath);

		// Cache removal is immediate; the delete runs later and reads imgPath at that time,
		// touching only files inside the app directory.
		TaskRunner.runInBackground(new Runnable() {
			@Override
			public void run() {
				if (FileUtils.isInAppDir(imgPath)) {
					FileUtils.deleteFile(new File(imgPath));
				}
			}
		});
	}

	public int getItemId() {
		return itemId;
	}
	public void setItemId(int id)
	{
		this.itemId = id;
	};

	public int getScreenId() {
		return screenId;
	}

	public void setScreenId(int screenId) {
		this.screenId = screenId;
	}

	public int getCellX() {
		return cellX;
	}

	public int getCellY() {
		return cellY;
	}

	public void setCellPosition(int x, int y) {
		this.cellX = x;
		this.cellY = y;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int w) {
		this.width = w;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int h) {
		this.height = h;
	}

	public int getGroupId() {
		return groupId;
	}

	public void setGroupId(int id) {
		this.groupId = id;
	}

	public int getZOrder() {
		return zOrder;
	}

	public void setZOrder(int z) {
		this.zOrder = z;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean v) {
		this.visible = v;
	}

	public boolean isLocked() {
		return locked;
	}
	public void setLocked(boolean locked) {
		this.locked = locked;
	}
	public boolean isGuideSelectAction() {
		return guideSelectAction;
	}
	public void setGuideSelectAction(boolean guide) {
		this.guideSelectAction = guide;
	}
	public String getTitle() {
		// An explicit title wins; otherwise the ItemInfo's own name is used, and it may be null.
		return title != null ? title : resolveTitle(null);
	}

	public void setTitle(String t) {
		this.title = t;
		// Folder titles are mirrored into FolderInfo so both copies stay the same.
		if (itemInfo != null && itemInfo instanceof FolderInfo) {
			((FolderInfo) itemInfo).setTitle(t);
		}
	}

	public String getImgPath() {
		return imgPath;
	}

	public void setImgPath(String p) {
		this.imgPath = p;
	}

	public Bitmap loadCachedBitmap(String imgPath) {
		// The path is stored even when the reload returns null.
		this.imgPath = imgPath;

		IconCache cache = IconCache.getInstance();
		return cache.reloadIconFromFile(imgPath);
	}

	public int getItemType() {
		// Returns 0 when no info is attached, and that value matches no branch in loadBitmap or
		// getRawBitmap.
		return itemInfo == null ? 0 : itemInfo.getItemType();
	}

	@Override
	public ItemInfo getItemInfo() {
		return itemInfo;
	}

	public ContentValues toContentValues() {
		// Without an ItemInfo there is no ref_id, so no row is built and callers get null.
		if (itemInfo == null) {
			return null;
		}

		ContentValues cv = new ContentValues();

		cv.put("id", itemId);
		cv.put("item_type", getItemType());
		cv.put("ref_id", itemInfo.getId());

		cv.put("height", height);
		cv.put("width", width);
		cv.put("x", cellX);
		cv.put("y", cellY);
		cv.put("group_id", groupId);
		cv.put("z_order", zOrder);

		cv.put("screen_id", screenId);

		// Booleans are stored as 1 or 0.
		cv.put("visible", visible ? 1 : 0);
		cv.put("locked", locked ? 1 : 0);
		cv.put("guide_selectaction", guideSelectAction ? 1 : 0);

		cv.put("title", title);
		cv.put("img_path", imgPath);

		return cv;
	}

	public String getComponentString() {
		String componentStr = null;
		if (itemInfo != null) {
			if (itemInfo instanceof AppInfo) {
				ComponentName component = ((AppInfo) itemInfo)
						.getComponentName();
				componentStr = component != null ? component.toShortString()
						: null;

			} else if (itemInfo instanceof AppWidgetInfo) {
				ComponentName component = ((AppWidgetInfo) itemInfo)
						.getComponentName();
				componentStr = component != null ? component.toShortString()
						: null;
			}
		}
		return componentStr;
	}

	public String resolveTitle(Context context) {
		String title = null;
		if (itemInfo != null) {
			if (itemInfo instanceof AppInfo) {
				title = ((AppInfo) itemInfo).getTitle();
			} else if (itemInfo instanceof FolderInfo) {
				title = ((FolderInfo) itemInfo).getFolderName();
			} else if (itemInfo instanceof ShortcutInfo) {
				title = ((ShortcutInfo) itemInfo).getShortcutName();
			} else if (itemInfo instanceof FakeInfo) {
				title = ((FakeInfo) itemInfo).getName();
			} else if (itemInfo instanceof AppWidgetInfo) {
				String pkg = ((AppWidgetInfo) itemInfo).getPackageName();
				// A widget's title is "Widget_" plus the title of the first app in its package, so
				// an app titled Clock gives Widget_Clock. The result is null when no app matches.
				AppInfo app = AppManager.getInstance().getFirstAppByPackage(pkg);
				if (app != null) {
					title = "Widget_" + app.getTitle();
				}
			}
		}
		return title;
	};

	public int getIconMode() {
		// Only apps report a state here. Shortcuts, unlike in ScreenItem, fall to mode 2 along
		// with every other item, so they never get the download mark.
		return itemInfo != null && itemInfo instanceof AppInfo ? ((AppInfo) itemInfo)
				.getState() : 2;
	}

	public GLDrawable toGLDrawable(Context context) {
		Drawable dr = toDrawable(context);
		// A missing bitmap and a non-bitmap drawable both yield null.
		return dr != null && dr instanceof BitmapDrawable ? new BitmapGLDrawable(
				(BitmapDrawable) dr) : null;
	}

	public Drawable toDrawable(Context context) {
		Bitmap bm = loadBitmap(context);
		return bm != null ? new BitmapDrawable(bm) : null;
	}

	public Bitmap loadBitmap(Context context) {
		IconCache cache = IconCache.getInstance();
		// A cached image under imgPath wins. On that path only app icons get AppInfo's processing,
		// and cached images are never marked.
		Bitmap bm = cache.getCachedIcon(imgPath);
		if (bm != null) {
			if (getItemType() == 1) {
				bm = ((AppInfo) itemInfo).processIconBitmap(bm);
			}
		} else {

			// item types: 1 app, 3 folder, 7 shortcut, 2 fake app
			if (getItemType() == 1) {
				// Each branch casts itemInfo by type, so the type code must match its class, and a
				// FakeInfo's icon must be a BitmapDrawable. Other types leave bm null and return
				// null.
				bm = ((AppInfo) itemInfo).getIconBitmap();
			} else if (getItemType() == 3) {
				bm = ((FolderInfo) itemInfo).createPreviewBitmap();
			} else if (getItemType() == 7) {
				bm = ((ShortcutInfo) itemInfo).getIconBitmap();
			} else if (getItemType() == 2) {
				bm = ((BitmapDrawable) ((FakeInfo) itemInfo).getIcon())
						.getBitmap();
			}

			// icon mode 0 gets the download mark
			if (bm != null && getIconMode() == 0) {
				// For example, an app whose state is 0 gets its icon marked, while a folder (mode
				// 2) never does.
				bm = BitmapUtil.addDownloadMark(bm, LauncherApplication.getContext());
			}
		}
		return bm;
	}

	/**
	 * Load the item's own bitmap, ignoring the cached image; icon mode 0
	 * still gets the download mark.
	 */
	public Bitmap getRawBitmap(Context context) {
		// Uses the same type dispatch and casts as loadBitmap, but never consults IconCache.
		Bitmap bm = null;
		if (getItemType() == 1) {
			bm = ((AppInfo) itemInfo).getIconBitmap();
		} else if (getItemType() == 3) {
			bm = ((FolderInfo) itemInfo).createPreviewBitmap();
		} else if (getItemType() == 7) {
			bm = ((ShortcutInfo) itemInfo).getIconBitmap();
		} else if (getItemType() == 2) {
			bm = ((BitmapDrawable) ((FakeInfo) itemInfo).getIcon()).getBitmap();
		}
		return getIconMode() == 0 ? BitmapUtil
				.addDownloadMark(bm, LauncherApplication.getContext()) : bm;
	}
}

/*
 * Represents one item placed on a launcher screen grid: a reference to its ItemInfo, plus cell
 * position, span, screen, ad and user-defined flags, and an optional image and title.
 * toContentValues builds the item's full database row, and toUpdateOperation writes back only the
 * layout columns after a move. Rendering runs createDrawable → toDrawable → loadBitmap. loadBitmap
 * prefers an IconCache image keyed by imgPath and otherwise draws an icon from the ItemInfo
 * according to its type. cleanup drops that cached image and deletes its file.
 */
package com.melviria.launcherstyleoppof5theme.common.items;

import android.content.ComponentName;
import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.go.gl.ICleanup;
import com.go.gl.graphics.BitmapGLDrawable;
import com.go.gl.graphics.BitmapTexture;
import com.go.gl.graphics.GLDrawable;
import com.melviria.launcherstyleoppof5theme.LauncherApplication;
import com.melviria.launcherstyleoppof5theme.common.database.dbtables.ScreenItemTable;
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
import com.melviria.launcherstyleoppof5theme.common.util.Logger;
import com.melviria.launcherstyleoppof5theme.common.util.ResourceUtil;

import java.io.File;

public final class ScreenItem extends BaseItem implements ICleanup, Cloneable {
    /**
     * Stays -1 until the constructor sets it. Both equality and the row selection in
     * toUpdateOperation rest on this id alone.
     */
    private int itemId = -1;
    private ItemInfo itemInfo = null;

    /**
     * Screen, cell and span values are -1 until set, and toContentValues and toUpdateOperation
     * write them exactly as they stand.
     */
    private int screenId = -1;
    private int cellX = -1;
    private int cellY = -1;
    private int spanX = -1;
    private int spanY = -1;

    /**
     * When set, loadBitmap tries the imgRes drawable first and adds the download mark to it.
     */
    private boolean isAd = false;
    private boolean isUserDef = false;

    /**
     * Written to the row as a resource name, and read by loadResourceBitmap only for ad items.
     */
    private int imgRes = -1;
    /**
     * Key into IconCache for a custom image, and the file that cleanup deletes when it lies inside
     * the app directory.
     */
    private String imgPath = null;

    private int titleRes = -1;
    private String title = null;

    private boolean pending = false;
    
    @Override
    public Object clone() throws CloneNotSupportedException{
    	// Delegates to copy, so a failed clone logs the error and yields null instead of throwing.
    	return copy();
    }
    
    public ScreenItem(int id, int screenId, ItemInfo itemInfo) {
        this.itemId = id;
        this.screenId = screenId;
        this.itemInfo = itemInfo;
    }

    @Override
    public boolean equals(Object o) {
        // Two items are equal whenever their ids match, whatever their position, screen or info.
        return this == o || o != null && o instanceof ScreenItem &&
                ((ScreenItem) o).getItemId() == this.itemId;
    }

    public void setCellPosition(int x, int y) {
        this.cellX = x;
        this.cellY = y;
    }

    public void setSpan(int spanX, int spanY) {
        this.spanX = spanX;
        this.spanY = spanY;
    }

    public int getItemId() {
        return itemId;
    }

    public int getItemType() {
        // 0 is returned when no ItemInfo is attached, and that value matches none of the type
        // branches in loadBitmap.
        return itemInfo == null ? 0 : itemInfo.getItemType();
    }

    public boolean isAd() {
        return isAd;
    }

    public void setAd(boolean isAd) {
        this.isAd = isAd;
    }

    public boolean isUserDef() {
        return isUserDef;
    }

    public void setUserDef(boolean isUserDef) {
        this.isUserDef = isUserDef;
    }

    public int getImgRes() {
        return imgRes;
    }

    public void setImgRes(int imgRes) {
        this.imgRes = imgRes;
    }

    @Override
    public String getImagePath() {
        return imgPath;
    }

    public void setImgPath(String imgPath) {
        this.imgPath = imgPath;
    }

    public Bitmap loadCachedBitmap(String imgPath) {
        // The path is stored even if the reload returns null, so later loadBitmap and cleanup
        // calls use it.
        this.imgPath = imgPath;

        IconCache cache = IconCache.getInstance();
        return cache.reloadIconFromFile(imgPath);
    }

    public void setPending(boolean pending) {
        this.pending = pending;
    }

    public void setTitleRes(int titleRes) {
        this.titleRes = titleRes;
    }

    public void setTitle(String title) {
        this.title = title;
        // Folders keep their own title in FolderInfo, so the new title is copied there as well.
        if (itemInfo != null && itemInfo instanceof FolderInfo) {
        	((FolderInfo) itemInfo).setTitle(title);
        }
    }

    @Override
    public String getTitle() {
        // An explicit title wins; otherwise the name comes from the ItemInfo, and it may be null.
        return title != null ? title : resolveTitle(null);
    }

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

    public int getSpanX() {
        return spanX;
    }

    public int getSpanY() {
        return spanY;
    }

    @Override
    public ItemInfo getItemInfo() {
        return itemInfo;
    }

    public ContentValues toContentValues(Context context) {
        ContentValues cv = new ContentValues();

        cv.put("id", itemId);
        cv.put("item_type", getItemType());
        // ref_id links the row to the referenced info by that info's id.
        cv.put("ref_id", itemInfo.getId());

        cv.put("cell_x", cellX);
        cv.put("cell_y", cellY);
        cv.put("span_x", spanX);
        cv.put("span_y", spanY);

        cv.put("screen_id", screenId);

        cv.put("is_ad", isAd);
        cv.put("is_user_def", isUserDef);

        // Resource ids are stored as resource names, looked up through the context's Resources.
        cv.put("img_res",
                ResourceUtil.getResourceName(context.getResources(), imgRes));
        cv.put("img_path", imgPath);

        cv.put("title_res",
                ResourceUtil.getResourceName(context.getResources(), titleRes));
        cv.put("title", title);

        return cv;
    }

    public ContentProviderOperation toUpdateOperation() {
        // Selects this item's row by id and writes only position, span and screen; type, flags,
        // image and title stay as stored.
        String where = "id = ?";
        String[] params = new String[] {Integer.toString(itemId)};

        ContentProviderOperation.Builder builder =
                ContentProviderOperation.newUpdate(ScreenItemTable.CONTENT_URI)
                        .withSelection(where, params);

        builder.withValue("cell_x", cellX);
        builder.withValue("cell_y", cellY);
        builder.withValue("span_x", spanX);
        builder.withValue("span_y", spanY);
        builder.withValue("screen_id", screenId);

        return builder.build();
    }

    @Override
    public String toString() {
        StringBuilder buf = new StringBuilder();
        buf.append("ScreenItem[");
        buf.append("mId=").append(itemId);
        buf.append(",mScreenId=").append(screenId);
        buf.append(",mCellX=").append(cellX);
        buf.append(",mCellY=").append(cellY);
        buf.append(",mSpanX=").append(spanX);
        buf.append(",mSpanY=").append(spanY);
        buf.append(",mIsAd=").append(isAd);
        buf.append(",mIsUserDef=").append(isUserDef);
        buf.append(",mImgRes=").append(imgRes);
        buf.append(",mImgPath=").append(imgPath);
        buf.append(",mTitleRes=").append(titleRes);
        buf.append(",mTitle=").append(title);
        buf.append(",mItemInfo=").append(itemInfo);
        buf.append("]");
        return buf.toString();
    }

    @Override
    public void cleanup() {
        IconCache cache = IconCache.getInstance();
        cache.removeByKey(imgPath);

        // The cache entry is removed at once, while the file delete runs on a background task.
        // That task reads imgPath when it runs, not when cleanup is called, and only removes files
        // inside the app directory.
        TaskRunner.runInBackground(new Runnable() {
            @Override
            public void run() {
                if (FileUtils.isInAppDir(imgPath)) {
                    FileUtils.deleteFile(new File(imgPath));
                }
            }
        });
    }

    public ScreenItem copy(){
    	ScreenItem cp = null;
    	try{
    		// super.clone is BaseItem's clone; on failure the error is logged and null is
    		// returned.
    		cp = (ScreenItem)super.clone();
    	} catch (CloneNotSupportedException e){
    		Logger.error(this.getClass(),"clone", e.getMessage(), e);
    	}
    	return cp;
    	
    }
    
    @Override
    public GLDrawable createDrawable(Context context) {
        Drawable dr = toDrawable(context);
        // Only bitmap-backed drawables can be wrapped for GL; any other drawable yields null.
        return dr != null && dr instanceof BitmapDrawable ?
                new BitmapGLDrawable((BitmapDrawable) dr) :
                null;
    }

    public Drawable toDrawable(Context context) {
    	Bitmap bitmap = loadBitmap(context);
    	// A recycled bitmap cannot be drawn, so its pixels are restored from native memory through
    	// BitmapTexture before wrapping.
    	if(bitmap!=null && bitmap.isRecycled()){
    		bitmap = BitmapTexture.restoreBitmapFromNativeMemory(bitmap);
    	}
        return bitmap != null ? new BitmapDrawable(bitmap) : null;
    }

    public Bitmap loadBitmap(Context context) {
        IconCache cache = IconCache.getInstance();
        // A cache hit under imgPath replaces the item's own icon. App icons (type 1) still pass
        // through AppInfo's processing; other types use the cached image unchanged.
        Bitmap bm = cache.getCachedIcon(imgPath);
        if (bm != null) {
            if (getItemType() == 1) {
                bm = ((AppInfo) itemInfo).processIconBitmap(bm);
            }
        } else {
            if (isAd) {
                // Ad items try their imgRes drawable first and mark it. If that gives no bitmap,
                // they fall through to the type-based icon below.
                bm = loadResourceBitmap(context);
                if (bm != null) {
                    bm = BitmapUtil.addDownloadMark(bm, context);
                }
            }

            if (bm == null) {
                // item types: 1 app, 3 folder, 7 shortcut, 2 fake app
                if (getItemType() == 1) {
                    // Each branch casts itemInfo by type: 1 must hold an AppInfo, 3 a FolderInfo,
                    // 7 a ShortcutInfo, and 2 a FakeInfo whose icon is a BitmapDrawable. Any other
                    // type, including 0, leaves bm null.
                    bm = ((AppInfo) itemInfo).getIconBitmap();
                } else if (getItemType() == 3) {
                    bm = ((FolderInfo) itemInfo).createPreviewBitmap();
                } else if (getItemType() == 7) {
                    bm = ((ShortcutInfo) itemInfo).getIconBitmap();
                }else if(getItemType() == 2){
               	 bm = ((BitmapDrawable)((FakeInfo) itemInfo).getIcon()).getBitmap();
                }

                // icon mode 0 gets the download mark
                if (bm != null && getIconMode() == 0) {
                    // getIconMode is 2 for anything that is neither an app nor a shortcut, so a
                    // folder preview, for example, is never marked. An ad bitmap that loaded
                    // already carries its mark and skips this block.
                    bm = BitmapUtil.addDownloadMark(bm, LauncherApplication.getContext());
                }
            }
        }
        return bm;
    }

    /**
     * Load original bitmap without adding any tag on it.
     */
    public Bitmap getRawBitmap(Context context) {
        // Uses the same type dispatch as loadBitmap but skips the cache and the ad resource;
        // unknown types return null.
        Bitmap bm = null;
        if (getItemType() == 1) {
            bm = ((AppInfo)itemInfo).getIconBitmap();
        } else if (getItemType() == 3) {
            bm = ((FolderInfo)itemInfo).createPreviewBitmap();
        } else if (getItemType() == 7) {
            bm = ((ShortcutInfo)itemInfo).getIconBitmap();
        }else if(getItemType() == 2){
       	 bm = ((BitmapDrawable)((FakeInfo) itemInfo).getIcon()).getBitmap();
        }
        return bm;
    }

    private Bitmap loadResourceBitmap(Context context) {
        Drawable d = ResourceUtil.loadDrawable(context, imgRes);
        // Returns null when the resource does not resolve to a BitmapDrawable, which lets
        // loadBitmap fall back to the type-based icon.
        return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;
    }

    public String resolveTitle(Context context) {
        String title = null;
        // Each info class gives its own name. A widget is named "Widget_" plus the title of the
        // first app in its package, so an app titled Clock gives Widget_Clock. The result is null
        // when no class matches or no app is found.
        if (itemInfo != null) {
            if (itemInfo instanceof AppInfo) {
                title = ((AppInfo) itemInfo).getTitle();
            } else if (itemInfo instanceof FolderInfo) {
                title = ((FolderInfo) itemInfo).getFolderName();
            } else if (itemInfo instanceof ShortcutInfo) {
                title = ((ShortcutInfo) itemInfo).getShortcutName();
            } else if(itemInfo instanceof FakeInfo){
            	title = ((FakeInfo)itemInfo).getName();
            } else if (itemInfo instanceof AppWidgetInfo) {
            	String pkg = ((AppWidgetInfo) itemInfo).getPackageName();
            	AppInfo app = AppManager.getInstance().getFirstAppByPackage(pkg);
            	if (app != null) {
            		title = "Widget_" + app.getTitle();
            	}
            }
        }
        return title;
    }

    /**
     * 返回类似“{com.xx.xx/com.xx.xx.xx.xx.ClassName}”的字符串形式的组件名称. 
     * 该组件名称只有在类型为BaseItem.ITEM_TYPE_APP和BaseItem.ITEM_TYPE_APPWIDGET时有用.
     * @return 如果当前项是{@code BaseItem.ITEM_TYPE_APP}或{@code BaseItem.ITEM_TYPE_APPWIDGET}, 则
     * 返回组件名称，否则返回null.
     */
    public String getComponentString() {
        String componentStr = null;
        if (this.itemInfo != null) {
            if (this.itemInfo instanceof AppInfo) {
                ComponentName component = ((AppInfo)this.itemInfo).getComponentName();
                componentStr = component != null ? component.toShortString() : null;

            } else if (this.itemInfo instanceof AppWidgetInfo) {
                ComponentName component = ((AppWidgetInfo)this.itemInfo).getComponentName();
                componentStr = component != null ? component.toShortString() : null;
            }
        }
        return componentStr;
    }
    
    public int getIconMode() {
    	// Apps and shortcuts report their own state. Any other item, or no info at all, is mode 2,
    	// which loadBitmap never marks.
    	return itemInfo != null  && itemInfo instanceof AppInfo? ((AppInfo)itemInfo).getState() : 
        		itemInfo != null && itemInfo instanceof ShortcutInfo ? ((ShortcutInfo)itemInfo).getState() :
            		2;
    }
}

/*
 * Holds one widget's component, screen slot, configure flag, image path and enabled flag, and
 * turns them into database column values. On cleanup it drops the cached image at once and deletes
 * the image file later on a posted task, but only when the path lies inside the app directory.
 * Copies from clone are shallow, so the copy shares the same ComponentName.
 */
package com.melviria.launcherstyleoppof5theme.common.info;

import android.content.ComponentName;
import android.content.ContentValues;

import com.melviria.launcherstyleoppof5theme.common.manager.IconCache;
import com.melviria.launcherstyleoppof5theme.common.manager.TaskRunner;
import com.melviria.launcherstyleoppof5theme.common.util.FileUtils;
import com.melviria.launcherstyleoppof5theme.common.util.Logger;

import java.io.File;

/**
 * Widget entry. mId is stored as the widget id; mScreenItemId ties the widget to its screen slot.
 */
public class AppWidgetInfo extends ItemInfo implements Cloneable{
    protected ComponentName mComponentName = null;
    /**
     * Stays -1 until setScreenItemId is called, and that value is what toContentValues writes to
     * screen_item_id.
     */
    protected int mScreenItemId = -1;
    protected boolean mHasConfigure = false;
    protected String mImgPath = null;
    /**
     * Not written by toContentValues or toString, so this flag exists only in memory and is lost
     * when the entry is rebuilt from the database.
     */
    protected boolean mIsWidgetEnabled = false;

    /**
     * Delegates to cloneWidget, so this never throws; a failed copy comes back as null instead.
     */
    public Object clone() throws CloneNotSupportedException {
        return cloneWidget();
    }

    public AppWidgetInfo(int id, ComponentName comp) {
        super(id);
        mComponentName = comp;
    }

    public boolean isConfigured() {
        return mHasConfigure;
    }

    public void setConfigured(boolean hasConfigure) {
        mHasConfigure = hasConfigure;
    }

    public void setScreenItemId(int id) {
        mScreenItemId = id;
    }

    public int getScreenItemId() {
        return mScreenItemId;
    }

    public String getImgPath() {
        return mImgPath;
    }

    public void setImgPath(String imgPath) {
        mImgPath = imgPath;
    }

    public boolean isEnabled() {
        return mIsWidgetEnabled;
    }

    public void setEnabled(boolean enable) {
        mIsWidgetEnabled = enable;
    }

    /**
     * Requires a non-null component name. Unlike the other items, mId goes to widget_id, not id.
     */
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put("screen_item_id", mScreenItemId);
        values.put("package_name", mComponentName.getPackageName());
        values.put("class_name", mComponentName.getClassName());
        values.put("has_configure", mHasConfigure);
        values.put("widget_id", mId);
        values.put("img_path", mImgPath);
        return values;
    }

    @Override
    public int getItemType() {
        // Widget code from the list in ItemInfo: app 1, fake 2, folder 3, widget 4, shortcut 7.
        return 4;
    }

    @Override
    public void cleanup() {
        // The cache entry is removed on the calling thread; only the file deletion is deferred to
        // the posted task.
        IconCache.getInstance().removeByKey(mImgPath);
        TaskRunner.post(new Runnable() {
            public void run() {
                // mImgPath is read when the task runs, not when it is posted, so the path must not
                // change after cleanup.
                if (FileUtils.isInAppDir(mImgPath)) {
                    FileUtils.deleteFile(new File(mImgPath));
                }
            }
        });
    }

    /**
     * Shallow copy; null if copying fails.
     */
    public AppWidgetInfo cloneWidget() {
        AppWidgetInfo wi = null;
        try {
            wi = (AppWidgetInfo)super.clone();
        } catch (CloneNotSupportedException e) {
            Logger.error(getClass(), "clone", e.getMessage(), e);
        }
        return wi;
    }

    public String toString() {
        StringBuilder result = new StringBuilder();
        result.append("AppWidgetInfo[");
        result.append("mId=").append(mId);
        result.append(",mScreenItemId=").append(mScreenItemId);
        result.append(",mComponentName=").append(mComponentName);
        result.append(",mHasConfigure=").append(mHasConfigure);
        result.append(",mImgPath=").append(mImgPath);
        result.append("]");
        return result.toString();
    }

    public ComponentName getComponentName() {
        return mComponentName;
    }

    public String getPackageName() {
        // Null when the entry was built without a component, unlike toContentValues, which needs
        // one.
        return mComponentName == null ? null : mComponentName.getPackageName();
    }
}

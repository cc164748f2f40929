/*
 * Holds one launchable app's identity and launcher state, keyed by its component name, and turns
 * that state into icons and database rows. Icons are looked up in the shared IconCache by
 * component first, then by image path, then taken from the default icon, and are then altered
 * according to the app's state. The same fields are written either as a ContentValues row or as a
 * provider update selected on the id column. cleanup drops both cache entries that the two icon
 * lookups may have filled.
 */
package com.melviria.launcherstyleoppof5theme.common.info;

import android.content.ComponentName;
import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.format.DateFormat;

import com.go.gl.ICleanup;
import com.go.gl.graphics.BitmapGLDrawable;
import com.go.gl.graphics.BitmapTexture;
import com.go.gl.graphics.GLDrawable;
import com.melviria.launcherstyleoppof5theme.LauncherApplication;
import com.melviria.launcherstyleoppof5theme.common.database.dbtables.AppTable;
import com.melviria.launcherstyleoppof5theme.common.manager.IconCache;
import com.melviria.launcherstyleoppof5theme.common.util.BitmapUtil;
import com.melviria.launcherstyleoppof5theme.common.util.Logger;
import com.melviria.launcherstyleoppof5theme.common.util.PackageUtils;

/**
 * Item type 1. Clones are shallow, so a copy shares its intent, resolve info and component with
 * its source.
 */
public class AppInfo extends ItemInfo implements ICleanup,Cloneable{

    protected Context mContext = null;
    protected ResolveInfo mResolveInfo = null;
    protected ComponentName mComponentName = null;
    protected boolean mIsSystemApp = false;
    protected long mInstallDateTime = 0;
    protected int mLaunchCount = 0;
    protected Intent mIntent = null;
    protected boolean mIsHide = false;
    /**
     * Defaults to 1, which processIconBitmap passes through unchanged. ShortcutInfo also reads
     * this value through AppManager to decide its own state.
     */
    protected int mState = 1;
    /**
     * Fallback label, returned by getTitle only when no label can be read from the resolve info.
     */
    protected String mTitle = null;
    /**
     * Key of a path-based IconCache entry, used when the component lookup yields no bitmap.
     */
    protected String mImgPath = null;
    protected boolean mIsNewInstalled = false;

    /**
     * Delegates to cloneInfo, so a CloneNotSupportedException is logged there and null is returned
     * instead of thrown.
     */
    public Object clone() throws CloneNotSupportedException {
        return cloneInfo();
    }

    public AppInfo(int id, ComponentName comp) {
        super(id);
        mComponentName = comp;
    }

    @Override
    public int getItemType() {
        return 1;
    }

    @Override
    public boolean equals(Object o) {
        boolean result = false;
        if (this == o) {
            result = true;
        }
        else if (o != null && o instanceof AppInfo) {
            AppInfo ti = (AppInfo)o;
            if (mComponentName != null && mComponentName.equals(ti.getComponentName())) {
                result = true;
            }
        }
        return result;
    }

    public String toString() {
        StringBuilder result = new StringBuilder();
        result.append("AppInfo[");
        result.append("mId=").append(mId);
        result.append(",mComponentName=").append(mComponentName);
        result.append(",mIsSystemApp=").append(mIsSystemApp);
        result.append(",mIsHide=").append(mIsHide);
        result.append(",mLaunchCount=").append(mLaunchCount);
        result.append(",mTitle=").append(mTitle);
        result.append(",mState=").append(mState);
        result.append(",mImgPath=").append(mImgPath);
        // Logs the intent as its URI string, or null when no intent is set.
        result.append(",mIntent=").append(getIntentUri());
        // The install time is epoch milliseconds, so an unset value of 0 prints as the epoch start
        // in local time.
        result.append(",mInstallDateTime=").append(DateFormat.format("yyyy-MM-dd HH:mm:ss", mInstallDateTime));
        result.append(",mIsNewInstalled=").append(mIsNewInstalled);
        result.append("]");
        return result.toString();
    }

    /**
     * Removes both the component-keyed entry and the path-keyed entry, matching the two lookups
     * getIconBitmap makes.
     */
    public void cleanup() {
        IconCache.getInstance().removeByComponent(mComponentName);
        IconCache.getInstance().removeByKey(mImgPath);
    }

    /**
     * Shallow copy through Object.clone. It returns null only if cloning fails, and that failure
     * is logged.
     */
    public AppInfo cloneInfo() {
        AppInfo ai = null;
        try {
            ai = (AppInfo)super.clone();
        } catch (CloneNotSupportedException e) {
            Logger.error(getClass(), "clone", e.getMessage(), e);
        }
        return ai;
    }

    public Context getContext() {
        return mContext;
    }

    public void setContext(Context context) {
        mContext = context;
    }

    public void setResolveInfo(ResolveInfo info) {
        mResolveInfo = info;
    }

    public ResolveInfo getResolveInfo() {
        return mResolveInfo;
    }

    public ComponentName getComponentName() {
        return mComponentName;
    }

    public String getPackageName() {
        return mComponentName == null ? null : mComponentName.getPackageName();
    }


    public boolean isSystemApp() {
        return mIsSystemApp;
    }

    public void setSystemApp(boolean isSystemApp) {
        mIsSystemApp = isSystemApp;
    }

    public long getInstallDateTime() {
        return mInstallDateTime;
    }

    public void setInstallDateTime(long time) {
        mInstallDateTime = time;
    }

    public int getLaunchCount() {
        return mLaunchCount;
    }

    public void setLaunchCount(int count) {
        mLaunchCount = count;
    }

    /**
     * Prefers the live label from PackageUtils and falls back to the stored title when that
     * returns null.
     */
    public String getTitle() {
        String label = PackageUtils.getLabel(mContext, mResolveInfo);
        return label == null ? mTitle : label;
    }

    /**
     * A recycled bitmap is restored from native memory before wrapping, because Android cannot
     * draw a recycled bitmap. The default icon is returned only when no bitmap exists at all.
     */
    public Drawable getIcon() {
        Bitmap bitmap = getIconBitmap();
        if (bitmap != null && bitmap.isRecycled()) {
            bitmap = BitmapTexture.restoreBitmapFromNativeMemory(bitmap);
        }
        return bitmap == null ? PackageUtils.getDefaultIcon(mContext) : new BitmapDrawable(bitmap);
    }

    /**
     * Returns null when getIcon yields a drawable that is not a BitmapDrawable, for example a
     * default icon of another drawable kind.
     */
    public GLDrawable getGLIcon() {
        GLDrawable icon = null;
        Drawable drawable = getIcon();
        if (drawable != null && drawable instanceof BitmapDrawable) {
            icon = new BitmapGLDrawable((BitmapDrawable)drawable);
        }
        return icon;
    }

    /**
     * Tries three sources in order: the component lookup, the path lookup, then the bitmap inside
     * the default icon. Every result goes through processIconBitmap, so the state-based change
     * applies whatever the source.
     */
    public Bitmap getIconBitmap() {
        Bitmap bitmap = IconCache.getInstance().getIcon(mComponentName, mResolveInfo);
        if (bitmap == null) {
            bitmap = IconCache.getInstance().getCachedIcon(mImgPath);
        }
        if (bitmap == null) {
            Drawable d = PackageUtils.getDefaultIcon(mContext);
            if (d instanceof BitmapDrawable) {
                bitmap = ((BitmapDrawable)d).getBitmap();
            }
        }
        return processIconBitmap(bitmap);
    }

    // state 2 turns the icon gray, state 0 adds the download mark
    public Bitmap processIconBitmap(Bitmap bitmap) {
        if (bitmap != null) {
            // A recycled bitmap is restored first so that the grayscale and mark helpers receive a
            // usable bitmap; any other state returns the bitmap as is.
            if (getState() == 2) {
                if (bitmap.isRecycled()) {
                    bitmap = BitmapTexture.restoreBitmapFromNativeMemory(bitmap);
                }
                bitmap = BitmapUtil.toGrayscale(bitmap);
            } else if (getState() == 0) {
                if (bitmap.isRecycled()) {
                    bitmap = BitmapTexture.restoreBitmapFromNativeMemory(bitmap);
                }
                bitmap = BitmapUtil.addDownloadMark(bitmap, LauncherApplication.getInstance());
            }
        }
        return bitmap;
    }

    public Intent getIntent() {
        return mIntent;
    }

    public String getIntentUri() {
        return mIntent == null ? null : mIntent.toUri(0);
    }

    public void setIntent(Intent intent) {
        mIntent = intent;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public int getState() {
        return mState;
    }

    public void setState(int state) {
        mState = state;
    }

    public boolean isHidden() {
        return mIsHide;
    }

    public void setHidden(boolean hide) {
        mIsHide = hide;
    }

    public boolean isNewInstalled() {
        return mIsNewInstalled;
    }

    public void setNewInstalled(boolean isNewInstalled) {
        mIsNewInstalled = isNewInstalled;
    }

    /**
     * Drops this object's old path-keyed icon and reloads the icon for the incoming component
     * before taking over the fields. The id, launch count and new-install flag remain this
     * object's own.
     */
    public void copyFrom(AppInfo info) {
        IconCache.getInstance().removeByKey(mImgPath);
        IconCache.getInstance().reloadIcon(info.getComponentName(), info.getResolveInfo());

        mIntent = info.mIntent;
        mIsHide = info.mIsHide;
        mIsSystemApp = info.mIsSystemApp;
        mResolveInfo = info.mResolveInfo;
        mComponentName = info.mComponentName;
        mState = info.mState;
        mContext = info.mContext;
        mInstallDateTime = info.mInstallDateTime;
        mTitle = info.mTitle;
        mImgPath = info.mImgPath;
    }

    public String getImgPath() {
        return mImgPath;
    }

    public void setImgPath(String imgPath) {
        mImgPath = imgPath;
    }

    public String getIconFilePath() {
        return PackageUtils.getVersionName(mContext, getPackageName());
    }

    public String getThumbnailPath() {
        return PackageUtils.getVersionCode(mContext, getPackageName());
    }

    /**
     * Needs a non-null component, because the package and class columns read it directly. The
     * intent is stored as its URI string.
     */
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put("id", mId);
        values.put("package_name", mComponentName.getPackageName());
        values.put("class_anme", mComponentName.getClassName());
        values.put("install_date_time", mInstallDateTime);
        values.put("is_hide", mIsHide);
        values.put("is_system", mIsSystemApp);
        values.put("intent", getIntentUri());
        values.put("launch_count", mLaunchCount);
        values.put("state", mState);
        values.put("title", mTitle);
        values.put("img_path", mImgPath);
        return values;
    }

    /**
     * Builds an update for the row whose id column equals mId, writing the same columns as
     * toContentValues.
     */
    public ContentProviderOperation toContentProviderOperation() {
        // The id is bound as a string argument to the placeholder in the selection.
        String[] whereArgs = { Integer.toString(mId) };
        ContentProviderOperation.Builder builder = ContentProviderOperation.newUpdate(AppTable.CONTENT_URI).withSelection("id = ?", whereArgs);
        builder.withValue("id", mId);
        builder.withValue("package_name", mComponentName.getPackageName());
        builder.withValue("class_anme", mComponentName.getClassName());
        builder.withValue("install_date_time", mInstallDateTime);
        builder.withValue("is_hide", mIsHide);
        builder.withValue("is_system", mIsSystemApp);
        builder.withValue("intent", getIntentUri());
        builder.withValue("launch_count", mLaunchCount);
        builder.withValue("title", mTitle);
        builder.withValue("state", mState);
        builder.withValue("img_path", mImgPath);
        return builder.build();
    }
}

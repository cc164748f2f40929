/*
 * Holds a launcher shortcut (item type 7): its intent, title, stored icon path, owning screen item
 * and target component. It turns these into icons and a database row. Its icon comes only from the
 * path-keyed IconCache entry, with the default icon as fallback. Its state is taken from the first
 * AppManager entry that has the same package.
 */
package com.melviria.launcherstyleoppof5theme.common.info;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.go.gl.ICleanup;
import com.go.gl.graphics.BitmapGLDrawable;
import com.go.gl.graphics.BitmapTexture;
import com.go.gl.graphics.GLDrawable;
import com.melviria.launcherstyleoppof5theme.common.manager.AppManager;
import com.melviria.launcherstyleoppof5theme.common.manager.IconCache;
import com.melviria.launcherstyleoppof5theme.common.util.Logger;
import com.melviria.launcherstyleoppof5theme.common.util.PackageUtils;

public class ShortcutInfo extends ItemInfo implements ICleanup, Cloneable {

    protected Context mContext = null;
    /**
     * Written to the screen_item_id column; it stays -1 until setScreenItemId is called.
     */
    protected int mScreenItemId = -1;
    protected ComponentName mComponentName = null;
    protected Intent mIntent = null;
    protected String mTitle = null;
    protected String mImgPath = null;

    /**
     * Delegates to cloneShortcut. The copy is shallow and shares its intent and component with the
     * source.
     */
    public Object clone() throws CloneNotSupportedException {
        return cloneShortcut();
    }

    public ShortcutInfo(int id, ComponentName comp) {
        super(id);
        mComponentName = comp;
    }

    @Override
    public int getItemType() {
        return 7;
    }

    public String toString() {
        StringBuilder result = new StringBuilder();
        result.append("ShortcutInfo[");
        result.append("mId=").append(mId);
        result.append(",mComponentName=").append(mComponentName);
        result.append(",mIntent=").append(getIntentUri());
        result.append(",mTitle=").append(mTitle);
        result.append(",mImgPath=").append(mImgPath);
        result.append("]");
        return result.toString();
    }

    @Override
    public void cleanup() {
        // Only the path-keyed entry is removed, because getIconBitmap here never looks icons up by
        // component.
        IconCache.getInstance().removeByKey(mImgPath);
    }

    public ShortcutInfo cloneShortcut() {
        ShortcutInfo si = null;
        try {
            si = (ShortcutInfo)super.clone();
        } catch (CloneNotSupportedException e) {
            Logger.error(getClass(), "clone", e.getMessage(), e);
        }
        return si;
    }

    public void setContext(Context context) {
        mContext = context;
    }

    public ComponentName getComponentName() {
        return mComponentName;
    }

    public String getPackageName() {
        return mComponentName == null ? null : mComponentName.getPackageName();
    }

    public String getClassName() {
        return mComponentName == null ? null : mComponentName.getClassName();
    }

    /**
     * Prefers the shortcut-name extra from the intent and falls back to the stored title. The
     * intent must be set before calling.
     */
    public String getShortcutName() {
        String shortcut = mIntent.getStringExtra(Intent.EXTRA_SHORTCUT_NAME);
        return shortcut == null ? mTitle : shortcut;
    }

    /**
     * Unlike AppInfo, this does no component lookup and applies no state-based gray or download
     * mark.
     */
    public Bitmap getIconBitmap() {
        Bitmap bitmap = null;
        if (bitmap == null) {
            bitmap = IconCache.getInstance().getCachedIcon(mImgPath);
        }
        if (bitmap == null) {
            Drawable d = PackageUtils.getDefaultIcon(mContext);
            if (d instanceof BitmapDrawable) {
                bitmap = ((BitmapDrawable)d).getBitmap();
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

    public String getImgPath() {
        return mImgPath;
    }

    public void setImgPath(String imgPath) {
        mImgPath = imgPath;
    }

    public void setScreenItemId(int id) {
        mScreenItemId = id;
    }

    /**
     * A null component writes null package and class names instead of failing.
     */
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put("id", mId);
        values.put("screen_item_id", mScreenItemId);
        values.put("package_name", getPackageName());
        values.put("class_name", getClassName());
        values.put("intent", getIntentUri());
        values.put("title", mTitle);
        values.put("img_path", mImgPath);
        return values;
    }

    public Drawable getIcon() {
        Bitmap bitmap = getIconBitmap();
        if (bitmap != null && bitmap.isRecycled()) {
            bitmap = BitmapTexture.restoreBitmapFromNativeMemory(bitmap);
        }
        // Falls back to the default icon only when no bitmap was found at all.
        return bitmap == null ? PackageUtils.getDefaultIcon(mContext) : new BitmapDrawable(bitmap);
    }

    /**
     * Returns null when getIcon yields a drawable that is not a BitmapDrawable.
     */
    public GLDrawable getGLIcon() {
        GLDrawable icon = null;
        Drawable drawable = getIcon();
        if (drawable != null && drawable instanceof BitmapDrawable) {
            icon = new BitmapGLDrawable((BitmapDrawable)drawable);
        }
        return icon;
    }

    // state of the app owning this shortcut's package, 2 if none is known
    public int getState() {
        // Also 2 when the component is null. Otherwise the first matching app's state is returned
        // as is, for example 0 when that app's icon would carry the download mark.
        int state = 2;
        if (mComponentName != null) {
            AppInfo info = AppManager.getInstance().getFirstAppByPackage(mComponentName.getPackageName());
            if (info != null) {
                state = info.getState();
            }
        }
        return state;
    }
}

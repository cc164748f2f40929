/*
 * Describes a resource-backed launcher entry (item type 2) that carries an action string instead
 * of an app component. Its name, icon and badge icon are resolved from resource ids through the
 * application's Resources on every call, so nothing is cached and cleanup has nothing to release.
 */
package com.melviria.launcherstyleoppof5theme.common.info;

import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.go.gl.graphics.BitmapGLDrawable;
import com.go.gl.graphics.GLDrawable;
import com.melviria.launcherstyleoppof5theme.LauncherApplication;

public class FakeInfo extends ItemInfo {
    protected int mNameResId = -1;
    protected int mIconResId = -1;
    /**
     * Holds a real resource only when the full constructor was given one; the short constructor
     * leaves it at 0.
     */
    protected int mBadgeIconResId;
    protected String mAction = null;
    protected int mBadgeCount;

    /**
     * The fifth argument is stored as the badge count, so any positive value makes hasBadge true.
     */
    public FakeInfo(int id, int nameResId, int iconResId, String action, int hasBadge, int badgeIconResId) {
        super(id);
        mNameResId = nameResId;
        mIconResId = iconResId;
        mAction = action;
        mBadgeCount = hasBadge;
        mBadgeIconResId = badgeIconResId;
    }

    /**
     * Shorthand that sets both the badge count and the badge icon id to 0, so hasBadge is false.
     */
    public FakeInfo(int id, int nameResId, int iconResId, String action) {
        this(id, nameResId, iconResId, action, 0, 0);
    }

    @Override
    public int getItemType() {
        return 2;
    }

    public String toString() {
        StringBuilder result = new StringBuilder();
        result.append("FakeInfo[");
        result.append("mId=").append(mId);
        result.append("mNameResId=").append(mNameResId);
        result.append(",mIconResId=").append(mIconResId);
        result.append(",mAction=").append(mAction);
        result.append("]");
        return result.toString();
    }

    @Override
    public void cleanup() {
        //do nothing
    }

    public String getAction() {
        return mAction;
    }

    public String getName() {
        Resources res = LauncherApplication.getInstance().getResources();
        return res.getString(mNameResId);
    }

    public Drawable getIcon() {
        Resources res = LauncherApplication.getInstance().getResources();
        // Resources.getDrawable throws NotFoundException for an unknown id, including the -1
        // default.
        return res.getDrawable(mIconResId);
    }

    public Drawable getBadgeIcon() {
        Resources res = LauncherApplication.getInstance().getResources();
        return res.getDrawable(mBadgeIconResId);
    }

    /**
     * Returns null unless the resource loads as a BitmapDrawable. A shape or vector resource, for
     * example, yields null.
     */
    public GLDrawable getGLIcon() {
        GLDrawable icon = null;
        Drawable drawable = getIcon();
        if (drawable != null && drawable instanceof BitmapDrawable) {
            icon = new BitmapGLDrawable((BitmapDrawable)drawable);
        }
        return icon;
    }

    public boolean hasBadge() {
        return mBadgeCount > 0;
    }

    public int getBadgeCount() {
        return mBadgeCount;
    }
}

package com.melviria.launcherstyleoppof5theme.common.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

/**
 * Resources are stored in the database by entry name, so the rows stay valid when the generated
 * ids change between builds.
 */
public final class ResourceUtil {

    private ResourceUtil() {
    }

    /** The entry name of resId, or null for 0 or an unknown id. */
    public static String getResourceName(Resources res, int resId) {
        if (resId == 0) {
            return null;
        }
        try {
            return res.getResourceEntryName(resId);
        } catch (Resources.NotFoundException e) {
            return null;
        }
    }

    private static int getIdentifier(Context context, String name, String type) {
        return name == null ? 0 : context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    /** The drawable id for a stored name, 0 when there is none. */
    public static int getImageResource(Context context, String name) {
        return getIdentifier(context, name, "drawable");
    }

    /** The string id for a stored name, 0 when there is none. */
    public static int getTitleResource(Context context, String name) {
        return getIdentifier(context, name, "string");
    }

    /** Null for 0 or an unknown id. */
    public static Drawable loadDrawable(Context context, int resId) {
        if (resId == 0) {
            return null;
        }
        try {
            return context.getResources().getDrawable(resId);
        } catch (Resources.NotFoundException e) {
            return null;
        }
    }
}

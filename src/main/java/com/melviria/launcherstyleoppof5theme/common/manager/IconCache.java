package com.melviria.launcherstyleoppof5theme.common.manager;

import android.content.ComponentName;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.melviria.launcherstyleoppof5theme.common.util.BitmapUtil;
import com.melviria.launcherstyleoppof5theme.common.util.PackageUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Icon bitmaps in memory: app icons by component, in the current theme, and custom images by file
 * path. A miss loads the icon and keeps it until it is removed.
 */
public class IconCache {

    private static IconCache instance;

    private final Map<Object, Bitmap> icons = new HashMap<Object, Bitmap>();
    private Bitmap defaultIcon;

    public static synchronized IconCache getInstance() {
        if (instance == null) {
            instance = new IconCache();
        }
        return instance;
    }

    /** The app's icon from the current theme; null without a component or its ResolveInfo. */
    public synchronized Bitmap getIcon(ComponentName component, ResolveInfo info) {
        Bitmap icon = component == null ? null : icons.get(component);
        if (icon == null && component != null && info != null) {
            icon = ThemeManager.getInstance().getIconBitmap(component, info);
            if (icon != null) {
                icons.put(component, icon);
            }
        }
        return icon;
    }

    /** Loads the app's icon again, e.g. after the app or the theme changed. */
    public synchronized Bitmap reloadIcon(ComponentName component, ResolveInfo info) {
        removeByComponent(component);
        return getIcon(component, info);
    }

    /** The image saved at path; null without a path or when the file is not an image. */
    public synchronized Bitmap getCachedIcon(String path) {
        Bitmap icon = path == null ? null : icons.get(path);
        if (icon == null && path != null) {
            icon = BitmapFactory.decodeFile(path);
            if (icon != null) {
                icons.put(path, icon);
            }
        }
        return icon;
    }

    /** Reads the image at path again, after the file was rewritten. */
    public synchronized Bitmap reloadIconFromFile(String path) {
        removeByKey(path);
        return getCachedIcon(path);
    }

    public synchronized void removeByKey(String path) {
        if (path != null) {
            icons.remove(path);
        }
    }

    public synchronized void removeByComponent(ComponentName component) {
        if (component != null) {
            icons.remove(component);
        }
    }

    /** The system's default app icon. */
    public synchronized Bitmap getDefaultIconBitmap() {
        if (defaultIcon == null) {
            defaultIcon = BitmapUtil.drawableToBitmap(PackageUtils.getDefaultIcon(null));
        }
        return defaultIcon;
    }
}

package com.melviria.launcherstyleoppof5theme.common.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Parcelable;

import com.melviria.launcherstyleoppof5theme.common.info.ShortcutInfo;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.data.ElementFactory;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.data.XElement;

import java.io.File;

/**
 * Shortcuts from the result of an ACTION_CREATE_SHORTCUT activity.
 */
public final class ShortcutFactory {

    private ShortcutFactory() {
    }

    /**
     * The shortcut's intent and name, and its icon, which is saved as a PNG named after the new
     * id. An icon given as a resource is read from the app that owns it.
     */
    public static ShortcutInfo fromIntent(Context context, Intent data) {
        Intent target = data.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        ShortcutInfo info = new ShortcutInfo(LayoutUtils.generateId(context), target.getComponent());
        info.setContext(context);
        info.setIntent(target);
        info.setTitle(data.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        Parcelable icon = data.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON);
        Parcelable iconResource = data.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE);
        if (!(icon instanceof Bitmap) && iconResource instanceof Intent.ShortcutIconResource) {
            Intent.ShortcutIconResource res = (Intent.ShortcutIconResource) iconResource;
            try {
                Resources resources = context.getPackageManager().getResourcesForApplication(res.packageName);
                icon = BitmapUtil.drawableToBitmap(resources.getDrawable(
                        resources.getIdentifier(res.resourceName, null, null)));
            } catch (PackageManager.NameNotFoundException | Resources.NotFoundException e) {
                Logger.error(ShortcutFactory.class, "fromIntent", res.resourceName, e);
            }
        }
        if (icon instanceof Bitmap) {
            File file = new File(FileUtils.getWallpaperDir(), String.valueOf(info.getId()));
            if (FileUtils.saveBitmapDefault((Bitmap) icon, file)) {
                info.setImgPath(file.getPath());
            }
        }
        return info;
    }

    /** An image element on a custom screen that opens the shortcut. */
    public static XElement createElement(Context context, Intent data) {
        XElement element = ElementFactory.createElementOfType(1);
        element.setShortcutInfo(fromIntent(context, data));
        return element;
    }
}

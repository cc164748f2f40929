/*
 * Serializes an app item as an app element that carries the base attributes plus its package,
 * class and title, and copies its icon into the export's res/drawable folder. exportImages must
 * run before writeAttributes, because it registers the generated file name against the item, and
 * the base writer adds the img reference only when that registration exists. The icon comes from
 * an image file when one exists, and otherwise from the app's in-memory bitmap.
 */
package com.melviria.launcherstyleoppof5theme.common.xscreen.export;

import android.content.ComponentName;
import android.content.Context;
import android.graphics.Bitmap;

import com.go.gl.graphics.BitmapTexture;
import com.melviria.launcherstyleoppof5theme.common.info.AppInfo;
import com.melviria.launcherstyleoppof5theme.common.items.XScreenItem;
import com.melviria.launcherstyleoppof5theme.common.util.FileUtils;

import java.io.File;
import java.io.IOException;

import org.xmlpull.v1.XmlSerializer;

class AppWriter extends BaseWriter {

    @Override
    public void writeStartTag(final Context context, XmlSerializer serializer, XScreenItem item) throws Exception {
        serializer.startTag(null, "app");
    }

    @Override
    public void writeAttributes(final File launcherFolder, final Context context, XmlSerializer serializer,
            XScreenItem item) throws Exception {
        super.writeAttributes(launcherFolder, context, serializer, item);
        AppInfo appItem = (AppInfo) item.getItemInfo();
        ComponentName component = appItem.getComponentName();
        // With no component, package_name and class_name are left out entirely. Title is always
        // written, and becomes an empty string through escapeText when it is null.
        if (component != null) {
            serializer.attribute(null, "package_name", escapeText(component.getPackageName()));
            serializer.attribute(null, "class_name", escapeText(component.getClassName()));
        }
        serializer.attribute(null, "title", escapeText(item.getTitle()));
    }

    @Override
    public void writeEndTag(final Context context, XmlSerializer serializer, XScreenItem item) throws Exception {
        serializer.endTag(null, "app");
    }

    @Override
    public void exportImages(final File launcherFolder, final Context context, XScreenItem item) throws Exception {
        AppInfo appInfo = (AppInfo) item.getItemInfo();
        String resFolder = "res" + File.separator + "drawable" + File.separator;
        File resFolderFile = new File(launcherFolder, resFolder);
        File icon = null;
        // uniqueName reserves the name in usedNames right away, even if nothing ends up exported
        // under it.
        String filename = uniqueName("exported_");
        File target = new File(resFolderFile, filename);
        String imgPath = item.getImgPath();
        // The item's own image path wins, and the app's path is used only as a fallback.
        if (imgPath == null) {
            imgPath = appInfo.getImgPath();
        }
        if (imgPath != null) {
            icon = new File(imgPath);
        }
        boolean exported = false;
        if (icon != null && icon.exists()) {
            if (FileUtils.copyFile(icon, target)) {
                exported = true;
            } else {
                // A failed copy is raised as an exception rather than quietly leaving the item
                // without an image.
                throw new IOException();
            }
        } else {
            Bitmap bitmap = appInfo.getIconBitmap();
            // A recycled bitmap cannot be encoded, so it is restored from the texture's native
            // memory first. The result is null-checked again below.
            if (bitmap != null && bitmap.isRecycled()) {
                bitmap = BitmapTexture.restoreBitmapFromNativeMemory(bitmap);
            }
            if (bitmap != null) {
                if (FileUtils.saveBitmapDefault(bitmap, target)) {
                    exported = true;
                } else {
                    throw new IOException();
                }
            }
        }
        // With neither an image file nor a bitmap, nothing is registered, so writeAttributes emits
        // no img attribute for this item.
        if (exported) {
            register(item, filename);
        }
    }
}

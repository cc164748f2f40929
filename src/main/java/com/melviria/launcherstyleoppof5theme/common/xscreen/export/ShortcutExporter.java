/*
 * Writes a shortcut item as a shortcut element with title, package, class and intent attributes,
 * and exports its icon under res/drawable. A file named by the item's image path, or else by the
 * shortcut info's path, is copied. Failing that, the shortcut's icon bitmap is saved, after being
 * restored first if it was recycled. A failed copy or save throws and so fails the whole save; an
 * item with no image gets no registered name.
 */
package com.melviria.launcherstyleoppof5theme.common.xscreen.export;

import android.content.Context;
import android.graphics.Bitmap;

import com.go.gl.graphics.BitmapTexture;
import com.melviria.launcherstyleoppof5theme.common.info.ShortcutInfo;
import com.melviria.launcherstyleoppof5theme.common.items.XScreenItem;
import com.melviria.launcherstyleoppof5theme.common.util.FileUtils;

import java.io.File;
import java.io.IOException;

import org.xmlpull.v1.XmlSerializer;

class ShortcutExporter extends BaseWriter {
    @Override
    public void writeStartTag(Context context, XmlSerializer xmlSerializer, XScreenItem xScreenItem) throws Exception {
        xmlSerializer.startTag(null, "shortcut");
    }

    @Override
    public void writeAttributes(File file, Context context, XmlSerializer xmlSerializer, XScreenItem xScreenItem) throws Exception {
        super.writeAttributes(file, context, xmlSerializer, xScreenItem);
        // The cast relies on XScreenExporter routing only item type 7 here.
        ShortcutInfo shortcutInfo = (ShortcutInfo) xScreenItem.getItemInfo();
        // The title comes from the screen item, while package, class and intent come from the
        // shortcut info. All four attributes are written on every call, each passed through
        // escapeText.
        String title = xScreenItem.getTitle();
        String packageName = shortcutInfo.getPackageName();
        String className = shortcutInfo.getClassName();
        String intentUri = shortcutInfo.getIntentUri();
        xmlSerializer.attribute(null, "title", escapeText(title));
        xmlSerializer.attribute(null, "package_name", escapeText(packageName));
        xmlSerializer.attribute(null, "class_name", escapeText(className));
        xmlSerializer.attribute(null, "intent", escapeText(intentUri));
    }

    @Override
    public void writeEndTag(Context context, XmlSerializer xmlSerializer, XScreenItem xScreenItem) throws Exception {
        xmlSerializer.endTag(null, "shortcut");
    }

    @Override
    public void exportImages(File file, Context context, XScreenItem xScreenItem) throws Exception {
        ShortcutInfo shortcutInfo = (ShortcutInfo) xScreenItem.getItemInfo();
        File drawableDir = new File(file, "res" + File.separator + "drawable" + File.separator);
        // The name is reserved up front but registered only if an image file ends up being
        // written.
        String uniqueName = uniqueName("exported_");
        File exportedFile = new File(drawableDir, uniqueName);
        String imgPath = xScreenItem.getImgPath();
        if (imgPath == null) {
            imgPath = shortcutInfo.getImgPath();
        }
        File imgFile;
        if (imgPath == null) {
            imgFile = null;
        } else {
            imgFile = new File(imgPath);
        }
        int written;
        // A path that names a missing file is handled the same as no path, so the icon bitmap is
        // used instead.
        if (imgFile != null && imgFile.exists()) {
            if (!FileUtils.copyFile(imgFile, exportedFile)) {
                throw new IOException();
            }
            written = 1;
        } else {
            Bitmap iconBitmap = shortcutInfo.getIconBitmap();
            // Android cannot compress a recycled bitmap, so it is passed to
            // BitmapTexture.restoreBitmapFromNativeMemory before it is saved.
            if (iconBitmap != null && iconBitmap.isRecycled()) {
                iconBitmap = BitmapTexture.restoreBitmapFromNativeMemory(iconBitmap);
            }
            // If there was no icon, or restoring returned null, the shortcut is exported without
            // an image.
            if (iconBitmap != null) {
                if (!FileUtils.saveBitmapDefault(iconBitmap, exportedFile)) {
                    throw new IOException();
                }
                written = 1;
            } else {
                written = 0;
            }
        }
        // The reserved name is registered only after a copy or save succeeded.
        if (written != 0) {
            register(xScreenItem, uniqueName);
        }
    }
}

/*
 * Serializes a fake item as a fake element with the base attributes, its info id and its title,
 * and copies the item's image file into res/drawable when that file exists. Unlike the app writer,
 * there is no bitmap fallback: without an existing image file nothing is registered and no img
 * attribute is written. exportImages must run before writeAttributes for the img reference to
 * appear.
 */
package com.melviria.launcherstyleoppof5theme.common.xscreen.export;

import android.content.Context;

import com.melviria.launcherstyleoppof5theme.common.info.FakeInfo;
import com.melviria.launcherstyleoppof5theme.common.items.XScreenItem;
import com.melviria.launcherstyleoppof5theme.common.util.FileUtils;

import java.io.File;
import java.io.IOException;

import org.xmlpull.v1.XmlSerializer;

class FakeWriter extends BaseWriter {

    @Override
    public void writeStartTag(final Context context, XmlSerializer serializer, XScreenItem item) throws Exception {
        serializer.startTag(null, "fake");
    }

    @Override
    public void writeAttributes(final File launcherFolder, final Context context, XmlSerializer serializer, XScreenItem item) throws Exception {
        super.writeAttributes(launcherFolder, context, serializer, item);
        FakeInfo info = (FakeInfo) item.getItemInfo();
        // This id is the fake info's own id, separate from the xid written by the base class.
        serializer.attribute(null, "id", String.valueOf(info.getId()));
        serializer.attribute(null, "title", escapeText(item.getTitle()));
    }

    @Override
    public void writeEndTag(final Context context, XmlSerializer serializer, XScreenItem item) throws Exception {
        serializer.endTag(null, "fake");
    }

    @Override
    public void exportImages(final File launcherFolder, final Context context, XScreenItem item) throws Exception {
        String resFolder = "res" + File.separator + "drawable" + File.separator;
        File resFolderFile = new File(launcherFolder, resFolder);
        File icon = null;
        // The name is reserved even when no image is found, so each call uses up one name.
        String filename = uniqueName("exported_");
        File target = new File(resFolderFile, filename);
        String imgPath = item.getImgPath();
        if (imgPath != null) {
            icon = new File(imgPath);
        }
        boolean exported = false;
        if (icon != null && icon.exists()) {
            if (FileUtils.copyFile(icon, target)) {
                exported = true;
            } else {
                // A failed copy throws rather than dropping the image.
                throw new IOException();
            }
        }
        if (exported) {
            register(item, filename);
        }
    }
}

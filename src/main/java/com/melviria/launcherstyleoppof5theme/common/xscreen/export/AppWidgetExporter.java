/*
 * Writes an app-widget item into an exported screen template as an app_widget element and as one
 * image file under res/drawable. XScreenExporter calls exportImages while it writes resources,
 * then calls writeStartTag, writeAttributes and writeEndTag in that order while it writes the XML.
 * The image comes from the item's own image path, then from the widget info's path, and last from
 * the provider's preview image or icon loaded through the package manager. The reserved file name
 * is registered only when a file was actually written.
 */
package com.melviria.launcherstyleoppof5theme.common.xscreen.export;

import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.melviria.launcherstyleoppof5theme.common.manager.AppWidgetRegistry;
import com.melviria.launcherstyleoppof5theme.common.info.AppWidgetInfo;
import com.melviria.launcherstyleoppof5theme.common.items.XScreenItem;
import com.melviria.launcherstyleoppof5theme.common.util.FileUtils;
import com.melviria.launcherstyleoppof5theme.common.util.WidgetUtils;

import java.io.File;
import java.io.IOException;

import org.xmlpull.v1.XmlSerializer;

class AppWidgetExporter extends BaseWriter {
    @Override
    public void writeStartTag(Context context, XmlSerializer xmlSerializer, XScreenItem xScreenItem) throws Exception {
        xmlSerializer.startTag(null, "app_widget");
    }

    @Override
    public void writeAttributes(File file, Context context, XmlSerializer xmlSerializer, XScreenItem xScreenItem) throws Exception {
        super.writeAttributes(file, context, xmlSerializer, xScreenItem);
        // The cast relies on XScreenExporter sending only item type 4 to this writer. If the
        // component name is null, the element keeps only the attributes the base class writes.
        ComponentName componentName = ((AppWidgetInfo) xScreenItem.getItemInfo()).getComponentName();
        if (componentName != null) {
            xmlSerializer.attribute(null, "package_name", escapeText(componentName.getPackageName()));
            xmlSerializer.attribute(null, "class_name", escapeText(componentName.getClassName()));
        }
    }

    @Override
    public void writeEndTag(Context context, XmlSerializer xmlSerializer, XScreenItem xScreenItem) throws Exception {
        xmlSerializer.endTag(null, "app_widget");
    }

    @Override
    public void exportImages(File file, Context context, XScreenItem xScreenItem) throws Exception {
        AppWidgetInfo appWidgetInfo = (AppWidgetInfo) xScreenItem.getItemInfo();
        String path = "res" + File.separator + "drawable" + File.separator;
        File drawableDir = new File(file, path);
        // The name is reserved before anyone knows whether an image will exist. It is passed to
        // register only at the end, once a file has really been written.
        String uniqueName = uniqueName("exported_");
        File exportedFile = new File(drawableDir, uniqueName);
        // The item's own image path wins over the widget info's path. The info's path is used only
        // when the item has none.
        path = xScreenItem.getImgPath();
        if (path == null) {
            path = appWidgetInfo.getImgPath();
        }
        File imgFile;
        if (path == null) {
            imgFile = null;
        } else {
            imgFile = new File(path);
        }
        int written;
        // A path whose file is missing falls through to the provider lookup, exactly as if there
        // were no path.
        if (imgFile != null && imgFile.exists()) {
            if (!FileUtils.copyFile(imgFile, exportedFile)) {
                // A failed copy throws. This aborts resource writing for the whole screen, so the
                // save reports failure.
                throw new IOException();
            }
            written = 1;
        } else {
            PackageManager packageManager = context.getPackageManager();
            AppWidgetProviderInfo providerInfo = AppWidgetRegistry.getInstance().findProvider(context, xScreenItem.getComponentString());
            if (providerInfo == null) {
                // An unknown provider is not treated as an error: the widget is simply exported
                // with no image and no registered name.
                return;
            }
            int previewImage = WidgetUtils.getPreviewImage(providerInfo);
            // Fall back to the widget icon when there is no preview image
            int resId = previewImage == 0 ? providerInfo.icon : previewImage;
            // Only BitmapDrawable resources are handled here; any other drawable type, or none,
            // leaves the widget without an exported image.
            Drawable drawable = packageManager.getDrawable(providerInfo.provider.getPackageName(), resId, null);
            Bitmap bitmap = drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
            if (bitmap != null) {
                // Saving goes to the same reserved name under res/drawable. As with the copy path,
                // a failed write aborts the save.
                if (!FileUtils.saveBitmapDefault(bitmap, exportedFile)) {
                    throw new IOException();
                }
                written = 1;
            } else {
                written = 0;
            }
        }
        // written is 0 only when no bitmap was available. In that case nothing is registered for
        // the item.
        if (written != 0) {
            register(xScreenItem, uniqueName);
        }
    }
}

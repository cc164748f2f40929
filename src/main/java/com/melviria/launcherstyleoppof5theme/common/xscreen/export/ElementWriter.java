/*
 * Serializes a generic element as an xelement tag whose attributes are written as nested
 * xattribute children, each with an id and a value. An element whose info id is 10000 produces
 * nothing: no tag, no attributes and no exported image. Depending on the attribute id, the value
 * is one of: an app, shortcut or folder turned into JSON by ItemActionJsonWriter; a @drawable
 * reference to an image exported earlier; escaped text; a size passed through toDp; or the raw
 * value. exportImages must run before writeAttributes so that image attributes can find their
 * registered file names.
 */
package com.melviria.launcherstyleoppof5theme.common.xscreen.export;

import android.content.Context;
import android.text.TextUtils;

import com.melviria.launcherstyleoppof5theme.common.info.AppInfo;
import com.melviria.launcherstyleoppof5theme.common.info.ElementInfo;
import com.melviria.launcherstyleoppof5theme.common.info.FolderInfo;
import com.melviria.launcherstyleoppof5theme.common.info.ShortcutInfo;
import com.melviria.launcherstyleoppof5theme.common.items.XScreenItem;
import com.melviria.launcherstyleoppof5theme.common.itemjson.ItemActionJsonWriter;
import com.melviria.launcherstyleoppof5theme.common.manager.AppManager;
import com.melviria.launcherstyleoppof5theme.common.manager.FolderManager;
import com.melviria.launcherstyleoppof5theme.common.manager.ShortcutManager;
import com.melviria.launcherstyleoppof5theme.common.model.XAttribute;
import com.melviria.launcherstyleoppof5theme.common.util.FileUtils;

import java.io.File;
import java.io.IOException;

import org.json.JSONObject;
import org.xmlpull.v1.XmlSerializer;

class ElementWriter extends BaseWriter {

    /**
     * One JSON helper is kept per writer and reused for every element, and it is handed this
     * writer on each call.
     */
    private ItemActionJsonWriter buffer = new ItemActionJsonWriter();

    @Override
    public void writeStartTag(final Context context, XmlSerializer serializer, XScreenItem item) throws Exception {
        // The same 10000 check appears in all four of the item methods, which keeps the start and
        // end tags balanced.
        if (((ElementInfo) item.getItemInfo()).getId() != 10000) {
            serializer.startTag(null, "xelement");
        }
    }

    @Override
    public void writeAttributes(final File launcherFolder, final Context context, XmlSerializer serializer, XScreenItem item) throws Exception {
        ElementInfo info = (ElementInfo) item.getItemInfo();
        if (info.getId() != 10000) {
            super.writeAttributes(launcherFolder, context, serializer, item);
            // The type attribute carries the element id. It must come before the xattribute
            // children, because the serializer accepts attributes only until nested content
            // begins.
            serializer.attribute(null, "type", String.valueOf(info.getId()));
            writeChildren(launcherFolder, context, serializer, info);
        }
    }

    protected void writeChildren(final File launcherFolder, final Context context, XmlSerializer serializer, ElementInfo info) throws Exception {
        for (XAttribute xa : info.getElements()) {
            switch (xa.getAttrId()) {
                case 62: {
                    // The -1 default marks a missing id, and any negative id skips the attribute.
                    int appId = xa.getIntValue(-1);
                    if (appId > -1) {
                        AppInfo ds = AppManager.getInstance().getAppById(appId);
                        // A null JSON result from the helper drops the xattribute entirely.
                        JSONObject json = buffer.getAppItemJson(launcherFolder, this, ds);
                        String action = json == null ? null : json.toString();
                        if (action != null) {
                            serializer.startTag(null, "xattribute");
                            serializer.attribute(null, "id", String.valueOf(xa.getAttrId()));
                            serializer.attribute(null, "value", action);
                            serializer.endTag(null, "xattribute");
                        }
                    }
                    break;
                }
                case 64: {
                    int shId = xa.getIntValue(-1);
                    if (shId > -1) {
                        ShortcutInfo si = ShortcutManager.getInstance().getShortcutById(shId);
                        // This follows the same flow as for apps, with the shortcut looked up by
                        // its id.
                        JSONObject json = buffer.getShortcutItemJson(launcherFolder, this, si);
                        String action = json == null ? null : json.toString();
                        if (action != null) {
                            serializer.startTag(null, "xattribute");
                            serializer.attribute(null, "id", String.valueOf(xa.getAttrId()));
                            serializer.attribute(null, "value", action);
                            serializer.endTag(null, "xattribute");
                        }
                    }
                    break;
                }

                case 65: {
                    int folderId = xa.getIntValue(-1);
                    if (folderId > -1) {
                        FolderInfo fi = FolderManager.getInstance().getFolderById(folderId);
                        // This follows the same flow again, for a folder looked up by its id.
                        JSONObject json = buffer.getFolderItemJson(launcherFolder, this, fi);
                        String action = json == null ? null : json.toString();
                        if (action != null) {
                            serializer.startTag(null, "xattribute");
                            serializer.attribute(null, "id", String.valueOf(xa.getAttrId()));
                            serializer.attribute(null, "value", action);
                            serializer.endTag(null, "xattribute");
                        }
                    }
                    break;
                }

                default:
                    // Valid attributes hold image paths. Each value is replaced by the file name
                    // that exportImages registered under that path, and the attribute is skipped
                    // if no name was registered.
                    if (xa.isValidAttr()) {
                        String filename = lookup(xa.getValue());
                        if (filename != null) {
                            serializer.startTag(null, "xattribute");
                            serializer.attribute(null, "id", String.valueOf(xa.getAttrId()));
                            serializer.attribute(null, "value", "@drawable/" + String.valueOf(filename));
                            serializer.endTag(null, "xattribute");
                        }
                    } else if (XAttribute.isAttrInSetB(xa.getAttrId())) {
                        serializer.startTag(null, "xattribute");
                        serializer.attribute(null, "id", String.valueOf(xa.getAttrId()));
                        serializer.attribute(null, "value", escapeText(xa.getValue()));
                        serializer.endTag(null, "xattribute");
                    } else if (xa.getAttrId() == 77 || xa.getAttrId() == 78
                            || xa.getAttrId() == 79 || xa.getAttrId() == 80) {
                        // these attributes hold sizes that are written in dp
                        int dpValue = xa.getIntValue(-10000);
                        // The -10000 default detects a value that could not be read as an int, and
                        // in that case nothing is written.
                        if (dpValue != -10000) {
                            String dp = XScreenExporter.toDp(dpValue);
                            serializer.startTag(null, "xattribute");
                            serializer.attribute(null, "id", String.valueOf(xa.getAttrId()));
                            serializer.attribute(null, "value", dp);
                            serializer.endTag(null, "xattribute");
                        }
                    } else {
                        // Any other attribute is written exactly as stored, without escaping.
                        serializer.startTag(null, "xattribute");
                        serializer.attribute(null, "id", String.valueOf(xa.getAttrId()));
                        serializer.attribute(null, "value", xa.getValue());
                        serializer.endTag(null, "xattribute");
                    }
                    break;
            }
        }
    }

    @Override
    public void writeEndTag(final Context context, XmlSerializer serializer, XScreenItem item) throws Exception {
        if (((ElementInfo) item.getItemInfo()).getId() != 10000) {
            serializer.endTag(null, "xelement");
        }
    }

    @Override
    public void exportImages(final File launcherFolder, final Context context, XScreenItem item) throws Exception {
        ElementInfo info = (ElementInfo) item.getItemInfo();
        if (info.getId() != 10000) {
            String path = null;
            for (XAttribute xa : info.getElements()) {
                // Only the first valid attribute supplies a path, so at most one image is exported
                // per element. An empty path exports nothing.
                if (xa.isValidAttr()) {
                    path = xa.getValue();
                    break;
                }
            }
            if (!TextUtils.isEmpty(path)) {
                String filename = uniqueName("exported_");
                String resFolder = "res" + File.separator + "drawable" + File.separator;
                File resFolderFile = new File(launcherFolder, resFolder);
                File target = new File(resFolderFile, filename);
                File icon = new File(path);
                // When the file does not exist, no copy is made, but the path is still registered
                // under the new name.
                if (icon.exists()) {
                    // A successful copy needs no further step, and a failed one throws.
                    if (FileUtils.copyFile(icon, target)) {
                    } else {
                        throw new IOException();
                    }
                }
                // The name is registered by path rather than by item, which is the key that
                // writeChildren's lookup(xa.getValue()) uses.
                register(path, filename);
            }
        }
    }
}

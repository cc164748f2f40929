/*
 * Serializes a folder as a folder element whose children are written as nested elements by
 * per-type writers for item types 1, 2 and 7. exportImages does the preparation: it copies the
 * folder's own image, then builds an XScreenItem for each folder child, exports that child's
 * image, and caches the list under the folder id. writeAttributes later writes the cached children
 * and removes the cache entry, so it depends on exportImages having run first for the same folder,
 * and writing that folder a second time emits no children. clear resets the cache and every child
 * writer.
 */
package com.melviria.launcherstyleoppof5theme.common.xscreen.export;

import android.content.Context;
import android.util.SparseArray;

import com.melviria.launcherstyleoppof5theme.common.info.FolderInfo;
import com.melviria.launcherstyleoppof5theme.common.info.ItemInfo;
import com.melviria.launcherstyleoppof5theme.common.items.FolderItem;
import com.melviria.launcherstyleoppof5theme.common.items.XScreenItem;
import com.melviria.launcherstyleoppof5theme.common.manager.FolderItemManager;
import com.melviria.launcherstyleoppof5theme.common.util.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xmlpull.v1.XmlSerializer;

class FolderWriter extends BaseWriter {

    /**
     * This cache is filled by exportImages and consumed by writeAttributes, keyed by the folder
     * info id.
     */
    private HashMap<Integer, List<XScreenItem>> childrenByFolder = new HashMap<Integer, List<XScreenItem>>();
    /**
     * The child writers keep their own image name maps, so each child must be exported and written
     * through these same writer instances.
     */
    private SparseArray<ItemWriter> writers = new SparseArray<ItemWriter>();

    public FolderWriter() {
        writers.put(1, new AppWriter());
        writers.put(2, new FakeWriter());
        writers.put(7, new ShortcutExporter());
    }

    @Override
    public void writeStartTag(final Context context, XmlSerializer serializer, XScreenItem item) throws Exception {
        serializer.startTag(null, "folder");
    }

    @Override
    public void writeAttributes(final File launcherFolder, final Context context, XmlSerializer serializer,
            XScreenItem item) throws Exception {
        super.writeAttributes(launcherFolder, context, serializer, item);
        // The title goes before the children because the serializer accepts attributes only until
        // nested content starts.
        serializer.attribute(null, "title", escapeText(item.getTitle()));
        FolderInfo info = (FolderInfo) item.getItemInfo();
        List<XScreenItem> children = childrenByFolder.get(info.getId());
        if (children != null && children.size() > 0) {
            for (XScreenItem child : children) {
                ItemInfo childInfo = child.getItemInfo();
                if (childInfo == null) {
                    continue;
                }
                // A child type with no registered writer is skipped without output.
                ItemWriter writer = writers.get(childInfo.getItemType());
                if (writer != null) {
                    writer.writeStartTag(context, serializer, child);
                    writer.writeAttributes(launcherFolder, context, serializer, child);
                    writer.writeEndTag(context, serializer, child);
                }
            }
            // Removing the entry after writing means each folder's children are written at most
            // once per export.
            childrenByFolder.remove(info.getId());
        }
    }

    @Override
    public void writeEndTag(final Context context, XmlSerializer serializer, XScreenItem item) throws Exception {
        serializer.endTag(null, "folder");
    }

    @Override
    public void exportImages(final File launcherFolder, final Context context, XScreenItem item) throws Exception {
        FolderInfo info = (FolderInfo) item.getItemInfo();
        String resFolder = "res" + File.separator + "drawable" + File.separator;
        File resFolderFile = new File(launcherFolder, resFolder);
        File icon = null;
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
                throw new IOException();
            }
        }
        if (exported) {
            register(item, filename);
        }
        List<FolderItem> children = FolderItemManager.getInstance().getFolderItems(info.getId());
        if (children != null && children.size() > 0) {
            List<XScreenItem> newChildren = new ArrayList<XScreenItem>();
            for (FolderItem child : children) {
                ItemInfo childInfo = child.getItemInfo();
                if (childInfo == null) {
                    continue;
                }
                // Each child reuses the folder's item id and screen id, and takes its own image
                // path and title from the folder item.
                XScreenItem xitem = new XScreenItem(item.getItemId(), item.getScreenId(), childInfo);
                xitem.setImgPath(child.getImagePath());
                xitem.setTitle(child.getTitle());
                // These same instances are cached, so the registrations the child writers made
                // against these objects are found again at write time.
                newChildren.add(xitem);
                ItemWriter writer = writers.get(childInfo.getItemType());
                if (writer != null) {
                    writer.exportImages(launcherFolder, context, xitem);
                }
            }
            // A folder with no children gets no entry, so writeAttributes writes the folder tag
            // without nested items.
            childrenByFolder.put(info.getId(), newChildren);
        }
    }

    @Override
    public void clear() {
        childrenByFolder.clear();
        // The child writers are cleared as well, because their name maps and sets are separate
        // from this instance's.
        for (int i = 0; i < writers.size(); i++) {
            writers.valueAt(i).clear();
        }
        super.clear();
    }
}

/*
 * Serializes a group as an xgroup element: first its own element attributes as xattribute
 * children, then each child item, written by a writer chosen by item type. It owns a separate set
 * of child writers, including a FolderWriter, so children must have their images exported through
 * this writer's exportImages before writeAttributes runs. clear cascades to all of these child
 * writers.
 */
package com.melviria.launcherstyleoppof5theme.common.xscreen.export;

import android.content.Context;
import android.util.SparseArray;

import com.melviria.launcherstyleoppof5theme.common.info.ElementInfo;
import com.melviria.launcherstyleoppof5theme.common.items.XGroupItem;
import com.melviria.launcherstyleoppof5theme.common.items.XScreenItem;

import java.io.File;
import java.util.List;

import org.xmlpull.v1.XmlSerializer;

class GroupWriter extends ElementWriter {

    /**
     * Keyed by item type. Types 5, 1, 4, 2, 7 and 3 are handled, and a child of any other type is
     * skipped.
     */
    private SparseArray<ItemWriter> writers = new SparseArray<ItemWriter>();

    public GroupWriter() {
        writers.put(5, new ElementWriter());
        writers.put(1, new AppWriter());
        writers.put(4, new AppWidgetExporter());
        writers.put(2, new FakeWriter());
        writers.put(7, new ShortcutExporter());
        writers.put(3, new FolderWriter());
    }

    @Override
    public void writeStartTag(final Context context, XmlSerializer serializer, XScreenItem item) throws Exception {
        serializer.startTag(null, "xgroup");
    }

    @Override
    public void writeAttributes(final File launcherFolder, final Context context, XmlSerializer serializer,
            XScreenItem item) throws Exception {
        // Only state and id attributes are written here. Position, size and img are not, because
        // super.writeAttributes is not called.
        serializer.attribute(null, "visible", String.valueOf(item.isVisible()));
        serializer.attribute(null, "xid", String.valueOf(item.getItemId()));
        serializer.attribute(null, "z_order", String.valueOf(item.getZOrder()));
        serializer.attribute(null, "locked", String.valueOf(item.isLocked()));
        ElementInfo info = (ElementInfo) item.getItemInfo();
        // The group's own attributes come from ElementWriter.writeChildren, written as xattribute
        // children before the nested items.
        writeChildren(launcherFolder, context, serializer, info);
        // The cast requires every item passed to this writer to be an XGroupItem.
        List<XScreenItem> children = ((XGroupItem) item).getChildren();
        if (children != null && children.size() > 0) {
            for (XScreenItem child : children) {
                ItemWriter writer = writers.get(child.getItemType());
                if (writer != null) {
                    writer.writeStartTag(context, serializer, child);
                    writer.writeAttributes(launcherFolder, context, serializer, child);
                    writer.writeEndTag(context, serializer, child);
                }
            }
        }
    }

    @Override
    public void writeEndTag(final Context context, XmlSerializer serializer, XScreenItem item) throws Exception {
        serializer.endTag(null, "xgroup");
    }

    @Override
    public void exportImages(final File launcherFolder, final Context context, XScreenItem item) throws Exception {
        // ElementWriter.exportImages exports the group's own image and skips groups whose info id
        // is 10000. The children below are exported either way.
        super.exportImages(launcherFolder, context, item);
        List<XScreenItem> children = ((XGroupItem) item).getChildren();
        if (children != null && children.size() > 0) {
            for (XScreenItem child : children) {
                ItemWriter writer = writers.get(child.getItemType());
                if (writer != null) {
                    writer.exportImages(launcherFolder, context, child);
                }
            }
        }
    }

    @Override
    public void clear() {
        // The child writers are cleared before this writer's own maps.
        for (int i = 0; i < writers.size(); i++) {
            writers.valueAt(i).clear();
        }
        super.clear();
    }
}

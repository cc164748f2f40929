/*
 * Holds the state shared by every item writer during one export: a map from an exported object to
 * its drawable file name, and a set of names already handed out. Subclasses call uniqueName and
 * register while exporting images, and writeAttributes and lookup later read the map to emit
 * @drawable references, so image export has to come first. clear resets both collections between
 * exports.
 */
package com.melviria.launcherstyleoppof5theme.common.xscreen.export;

import android.content.Context;

import com.melviria.launcherstyleoppof5theme.common.items.XScreenItem;
import com.melviria.launcherstyleoppof5theme.common.util.XmlUtils;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Random;

import org.xmlpull.v1.XmlSerializer;

public abstract class BaseWriter implements ItemWriter {

    /**
     * Keys are items, or image path strings in the case of elements. Values are file names under
     * res/drawable.
     */
    protected HashMap<Object, String> imageNames = new HashMap<Object, String>();
    protected HashSet<String> usedNames = new HashSet<String>();
    protected Random random = new Random();

    // Builds a name from the prefix and the current time, appending random digits until it is unused.
    public String uniqueName(String prefix) {
        StringBuilder name = new StringBuilder(prefix).append(System.currentTimeMillis());
        // Collisions only happen when two names are requested in the same millisecond. For
        // example, if exported_123 is taken it becomes exported_123457, and random digits (0 to
        // 998) keep being appended until the name is free.
        while (usedNames.contains(name.toString())) {
            name.append(random.nextInt(999));
        }
        String newname = name.toString();
        usedNames.add(newname);
        return newname;
    }

    protected void register(Object item, String filename) {
        imageNames.put(item, filename);
        // Adding the name again also reserves names that did not come from uniqueName. For names
        // from uniqueName it changes nothing.
        usedNames.add(filename);
    }

    protected String lookup(Object item) {
        return imageNames.get(item);
    }
    @Override
    public void writeAttributes(final File launcherFolder, final Context context, XmlSerializer serializer, XScreenItem item) throws Exception {
        // Position and size pass through XScreenExporter.toDp, while flags and ids are written as
        // plain strings.
        serializer.attribute(null, "x", XScreenExporter.toDp(item.getCellX()));
        serializer.attribute(null, "y", XScreenExporter.toDp(item.getCellY()));
        serializer.attribute(null, "width", XScreenExporter.toDp(item.getWidth()));
        serializer.attribute(null, "height", XScreenExporter.toDp(item.getHeight()));
        serializer.attribute(null, "visible", String.valueOf(item.isVisible()));
        serializer.attribute(null, "xid", String.valueOf(item.getItemId()));
        serializer.attribute(null, "z_order", String.valueOf(item.getZOrder()));
        serializer.attribute(null, "locked", String.valueOf(item.isLocked()));
        // An img attribute appears only when exportImages has registered this exact item
        // beforehand.
        String filename = imageNames.get(item);
        if (filename != null) {
            serializer.attribute(null, "img", "@drawable/" + String.valueOf(filename));
        }
    }

    protected String escapeText(String raw) {
        // Null text becomes an empty string instead of being passed on to the serializer.
        if (raw == null) {
            return "";
        }
        return XmlUtils.escapeXml(raw);
    }

    @Override
    public void clear() {
        imageNames.clear();
        usedNames.clear();
    }
}

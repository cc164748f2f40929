/*
 * Contract for writing one screen item to XML: open its tag, write its attributes and nested
 * content, and close the tag. It also covers exporting the item's images beforehand and clearing
 * per-export state afterwards.
 */
package com.melviria.launcherstyleoppof5theme.common.xscreen.export;

import android.content.Context;

import com.melviria.launcherstyleoppof5theme.common.items.XScreenItem;

import java.io.File;

import org.xmlpull.v1.XmlSerializer;

interface ItemWriter {

    void writeStartTag(final Context context, XmlSerializer serializer, XScreenItem item) throws Exception;

    void writeAttributes(final File launcherFolder, final Context context, XmlSerializer serializer, XScreenItem item) throws Exception;

    void writeEndTag(final Context context, XmlSerializer serializer, XScreenItem item) throws Exception;

    void exportImages(final File launcherFolder, final Context context, XScreenItem item) throws Exception;

    void clear();
}

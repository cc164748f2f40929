package com.melviria.launcherstyleoppof5theme.common.xscreen.export;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.Xml;

import com.melviria.launcherstyleoppof5theme.common.manager.ScreenItemManager;
import com.melviria.launcherstyleoppof5theme.common.manager.ScreenManager;
import com.melviria.launcherstyleoppof5theme.common.manager.TaskRunner;
import com.melviria.launcherstyleoppof5theme.common.model.XScreen;
import com.melviria.launcherstyleoppof5theme.common.info.ItemInfo;
import com.melviria.launcherstyleoppof5theme.common.items.XGroupItem;
import com.melviria.launcherstyleoppof5theme.common.items.XScreenItem;
import com.melviria.launcherstyleoppof5theme.common.util.DensityUtils;
import com.melviria.launcherstyleoppof5theme.common.util.FileUtils;
import com.melviria.launcherstyleoppof5theme.common.util.Logger;
import com.melviria.launcherstyleoppof5theme.common.util.ScreenUtils;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.data.LevelTable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.xmlpull.v1.XmlSerializer;

/**
 * Exports one XScreen as a template directory holding drawable resources and xscreen.xml. The
 * directory is built under temp/<version> and then moved to the cache dir under the same numeric
 * name.
 */
public class XScreenExporter {
    private final Context context;
    private SparseArray<ItemWriter> exporters;
    private final File localDir;
    private final File tempDir;

    /**
     * Writers are keyed by item type. Items whose type has no writer are skipped both when
     * exporting images and when writing XML.
     */
    public XScreenExporter(Context context) {
        this.context = context;
        File iconDir = FileUtils.getIconDir();
        this.localDir = FileUtils.getCacheDir();
        this.tempDir = new File(iconDir, "temp");
        this.exporters = new SparseArray();
        this.exporters.put(5, new ElementWriter());
        this.exporters.put(1, new AppWriter());
        this.exporters.put(4, new AppWidgetExporter());
        this.exporters.put(6, new GroupWriter());
        this.exporters.put(2, new FakeWriter());
        this.exporters.put(7, new ShortcutExporter());
        this.exporters.put(3, new FolderWriter());
    }

    /**
     * A screen without a background file always gets a fresh version number. Otherwise its
     * existing package screen index is overwritten in place, and the XScreen record is left
     * untouched.
     */
    public boolean save(XScreen xScreen) {
        if (xScreen != null) {
            if (!xScreen.hasBackgroundFile()) {
                return saveAsNewVersion(xScreen);
            }
            return persistTemplate(xScreen, xScreen.getXPkgScreenIndex(), false);
        }
        return false;
    }

    public boolean saveAsNewVersion(XScreen xScreen) {
        if (xScreen == null) {
            return false;
        }
        return persistTemplate(xScreen, nextVersionNumber(), true);
    }

    /**
     * i names the version directory; z is true for a new version. A failed overwrite restores the
     * previous template from backup_<i>. A failed new version also deletes its local directory.
     */
    private boolean persistTemplate(XScreen xScreen, int i, boolean z) {
        boolean result;
        int i2 = 0;
        if (!this.localDir.exists()) {
            this.localDir.mkdirs();
        }
        if (!this.tempDir.exists()) {
            this.tempDir.mkdirs();
        }
        List<XScreenItem> filterRedundantElements = filterRedundantElements(ScreenItemManager.getInstance().getItemsForScreen(xScreen));
        // A staging directory left by an earlier failed run is removed so its files cannot end up
        // in this template.
        File file = new File(this.tempDir, String.valueOf(i));
        if (file.exists()) {
            FileUtils.deleteFileOrDirectory(file);
        }
        file.mkdirs();
        boolean z2;
        try {
            // Resources must be written first: the XML only emits img and background attributes
            // for files that already exist in the drawable directory.
            writeResources(file, xScreen, filterRedundantElements, i);
            writeXmlFile(file, xScreen, filterRedundantElements, i);
            z2 = true;
        } catch (Exception e) {
            Logger.logException(XScreenExporter.class, "saveTemplate", "Can not create template", e);
            z2 = false;
        }
        File file2 = new File(this.localDir, String.valueOf(i));
        File file3 = new File(this.tempDir, "backup_" + String.valueOf(i));
        FileUtils.deleteFileOrDirectory(file3);
        // Move the existing template aside, then put the new one in its place
        if (z2 && file2.exists()) {
            z2 = file2.renameTo(file3);
        }
        if (z2 && file.renameTo(file2)) {
            z2 = true;
        } else {
            z2 = false;
        }
        // On success the backup is discarded. On failure it is renamed back, so the previous
        // template survives.
        if (file3.exists()) {
            if (z2) {
                FileUtils.deleteFileOrDirectory(file3);
            } else {
                file3.renameTo(file2);
            }
        }
        // updateXScreenData only queues work and returns true, so for a new version the result
        // follows z2.
        if (z) {
            result = z2 && updateXScreenData(xScreen, i);
        } else {
            result = z2;
        }
        // After a successful move the staging directory is gone; it remains only when something
        // failed.
        if (file.exists()) {
            FileUtils.deleteFileOrDirectory(file);
        }
        if (z && !result) {
            if (file2.exists()) {
                FileUtils.deleteFileOrDirectory(file2);
            }
            Logger.e(XScreenExporter.class, "saveTemplate", "Can not move template from temp dir to local dir");
        }
        // Writers are cleared whatever the outcome, so names registered in this export do not leak
        // into the next one.
        while (i2 < this.exporters.size()) {
            this.exporters.valueAt(i2).clear();
            i2++;
        }
        return result;
    }

    /**
     * Drops top-level items whose id also appears as a child of a group (type 6), so each grouped
     * item is written once, through its group. The input list is copied, not modified.
     */
    private List<XScreenItem> filterRedundantElements(List<XScreenItem> list) {
        HashSet hashSet = new HashSet();
        for (XScreenItem xScreenItem : list) {
            if (xScreenItem.getItemType() == 6) {
                for (XScreenItem xScreenItem2 : ((XGroupItem) xScreenItem).getChildren()) {
                    hashSet.add(xScreenItem2.getItemId());
                }
            }
        }
        List arrayList = new ArrayList(list);
        if (arrayList.size() > 0) {
            // Walks backwards so each removal does not shift the indices still to be visited.
            for (int size = arrayList.size() - 1; size >= 0; size--) {
                XScreenItem xScreenItem22 = (XScreenItem) arrayList.get(size);
                if (isExportable(xScreenItem22.getItemType()) && hashSet.contains(xScreenItem22.getItemId())) {
                    arrayList.remove(size);
                }
            }
        }
        return arrayList;
    }

    private boolean isExportable(int i) {
        return true;
    }

    /**
     * Returns the next free version number, or 0 when the cache dir is missing, empty or cannot be
     * listed.
     */
    private int nextVersionNumber() {
        if (!this.localDir.exists()) {
            this.localDir.mkdirs();
        } else {
            String[] names = this.localDir.list();
            if (names != null && names.length > 0) {
                return maxVersionOf(names);
            }
        }
        return 0;
    }

    /**
     * Names that do not parse as integers are ignored. For example, entries "0", "3" and "tmp"
     * give 4; if nothing parses, the result is 0.
     */
    private int maxVersionOf(String[] strArr) {
        int i = Integer.MIN_VALUE;
        for (int i2 = 0; i2 < strArr.length; i2++) {
            String str = strArr[i2];
            try {
                int valueOf = Integer.valueOf(str.substring(str.lastIndexOf("/") + 1));
                if (valueOf > i) {
                    i = valueOf;
                }
            } catch (Exception e) {
            }
        }
        return i != Integer.MIN_VALUE ? i + 1 : 0;
    }

    /**
     * mkdirs must create the drawable dir here; the freshly created staging directory ensures it
     * does not exist yet.
     */
    private void writeResources(File file, XScreen xScreen, List<XScreenItem> list, int i) throws Exception {
        String str = "res" + File.separator + "drawable" + File.separator;
        File file2 = new File(file, str);
        if (!file2.mkdirs()) {
            throw new IOException();
        }
        // The background image is copied, so the original stays in place.
        str = xScreen.getBgImgPath();
        if (!TextUtils.isEmpty(str)) {
            File file3 = new File(str);
            if (file3.exists() && !FileUtils.copyFile(file3, new File(file2, "exported_xscreen_background"))) {
                throw new IOException();
            }
        }
        // The preview file is moved rather than copied, so it is gone from its original path after
        // export.
        str = xScreen.getExtra();
        if (!TextUtils.isEmpty(str)) {
            File file3 = new File(str);
            if (file3.exists() && !file3.renameTo(new File(file2, "exported_xscreen_preview"))) {
                throw new IOException();
            }
        }
        for (XScreenItem xScreenItem : list) {
            ItemWriter itemWriter = this.exporters.get(xScreenItem.getItemType());
            if (itemWriter != null) {
                itemWriter.exportImages(file, this.context, xScreenItem);
            }
        }
    }

    /**
     * Any serializer error is logged and rethrown only after the stream is closed, so the caller
     * still sees the failure.
     */
    private void writeXmlFile(File file, XScreen xScreen, List<XScreenItem> list, int i) throws Exception {
        Exception exception = null;
        File file2 = new File(file, "xscreen.xml");
        if (!file2.createNewFile()) {
            throw new IOException();
        }
        OutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(file2);
            XmlSerializer createSerializer = createSerializer();
            createSerializer.setOutput(fileOutputStream, "UTF-8");
            createSerializer.startDocument("UTF-8", Boolean.valueOf(true));
            writeXScreenTag(file, xScreen, list, createSerializer, i);
            createSerializer.endDocument();
            createSerializer.flush();
        } catch (Exception e) {
            Logger.logException(XScreenExporter.class, "tryExportXScreenXml", "", e);
            exception = e;
        } finally {
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                    Logger.logException(XScreenExporter.class, "tryExportXScreenXml", "", e);
                }
            }
        }
        if (exception != null) {
            throw exception;
        }
    }

    /**
     * Indentation is optional; a serializer that rejects the feature is still used, unindented.
     */
    private XmlSerializer createSerializer() {
        XmlSerializer newSerializer = Xml.newSerializer();
        try {
            newSerializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
        } catch (Exception e) {
        }
        return newSerializer;
    }

    /**
     * max_xelement_version is the highest LevelTable index among type-5 items, or 0 when there are
     * none.
     */
    private void writeXScreenTag(File file, XScreen xScreen, List<XScreenItem> list, XmlSerializer xmlSerializer, int i) throws Exception {
        int maxLevelIndex;
        xmlSerializer.startTag(null, "xscreen");
        File file2 = new File(file, "res" + File.separator + "drawable" + File.separator);
        int i2 = 0;
        for (XScreenItem itemInfo : list) {
            ItemInfo itemInfo2 = itemInfo.getItemInfo();
            if (itemInfo2 != null && itemInfo2.getItemType() == 5) {
                maxLevelIndex = LevelTable.getLevelIndex(itemInfo2.getId());
                if (maxLevelIndex <= i2) {
                    maxLevelIndex = i2;
                }
                i2 = maxLevelIndex;
            }
        }
        maxLevelIndex = 2;
        xmlSerializer.attribute(null, "xscreen_version", String.valueOf(maxLevelIndex));
        xmlSerializer.attribute(null, "max_xelement_version", String.valueOf(i2));
        i2 = ScreenUtils.getScreenWidth(this.context);
        i = ScreenUtils.getScreenHeight(this.context);
        String formatSize = formatSize(i2, 0);
        String formatSize2 = formatSize(i, 0);
        String valueOf = String.valueOf(ScreenUtils.getDensity());
        xmlSerializer.attribute(null, "device_screen_width", formatSize);
        xmlSerializer.attribute(null, "device_screen_height", formatSize2);
        xmlSerializer.attribute(null, "device_screen_density", valueOf);
        // The title puts height before width. For example, density 3.0 on a 1080x2340 screen gives
        // xscreen_3.0_2340x1080.
        xmlSerializer.attribute(null, "title", "xscreen_" + valueOf + "_" + i + "x" + i2);
        if (new File(file2, "exported_xscreen_preview").exists()) {
            xmlSerializer.attribute(null, "img", "@drawable/exported_xscreen_preview");
        }
        if (new File(file2, "exported_xscreen_background").exists()) {
            xmlSerializer.attribute(null, "background", "@drawable/exported_xscreen_background");
        }
        // The device size above is written in px, while the display size is written in dp.
        xmlSerializer.attribute(null, "width", toDp(ScreenUtils.getDisplayWidth(this.context)));
        xmlSerializer.attribute(null, "height", toDp(ScreenUtils.getDisplayHeight(this.context)));
        writeElements(file, list, xmlSerializer);
        xmlSerializer.endTag(null, "xscreen");
    }

    private void writeElements(File file, List<XScreenItem> list, XmlSerializer xmlSerializer) throws Exception {
        for (XScreenItem xScreenItem : list) {
            ItemWriter itemWriter = this.exporters.get(xScreenItem.getItemType());
            if (itemWriter != null) {
                itemWriter.writeStartTag(this.context, xmlSerializer, xScreenItem);
                itemWriter.writeAttributes(file, this.context, xmlSerializer, xScreenItem);
                itemWriter.writeEndTag(this.context, xmlSerializer, xScreenItem);
            }
        }
    }

    /**
     * The screen is marked as an unpackaged (id 0) template at index i before queuing. The
     * database write runs asynchronously and its failures are only logged, so true is returned
     * regardless.
     */
    private boolean updateXScreenData(XScreen xScreen, int i) {
        xScreen.setXPkgId(0L);
        xScreen.setXPkgScreenIndex(i);
        final XScreen xScreen2 = xScreen;
        TaskRunner.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    ScreenManager.getInstance().updateXScreen(xScreen2);
                } catch (Exception e) {
                    Logger.logException(XScreenExporter.class, "tryUpdateXScreeData", "", e);
                }
            }
        });
        return true;
    }

    /**
     * Resolves the same temp path the constructor uses, creating it when absent.
     */
    public static final File getTempDir() {
        File file = new File(FileUtils.getIconDir(), "temp");
        if (!file.exists()) {
            file.mkdirs();
        }
        return file;
    }

    public static final String toDp(int i) {
        return formatSize(i, 1);
    }

    /**
     * Mode 1 converts to dp; any other mode keeps raw pixels. For example, formatSize(1080, 0)
     * gives "1080px".
     */
    public static final String formatSize(int i, int i2) {
        StringBuilder stringBuilder = new StringBuilder();
        if (i2 == 1) {
            stringBuilder.append(DensityUtils.pxToDp(i)).append("dp");
        } else {
            stringBuilder.append(i).append("px");
        }
        return stringBuilder.toString();
    }
}

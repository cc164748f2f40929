/*
 * Saves the current screen as a template directory: an xscreen.xml plus images under res/drawable,
 * with one directory per version number under the cache directory. Each item type maps to a writer
 * that first exports that item's images and later writes that item's XML element. A save builds
 * everything in a staging directory under the icon directory's temp folder, then swaps it into
 * place. The previous template is kept as a backup and put back if the swap fails. After every
 * attempt, successful or not, each writer's clear method is called.
 */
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

public class XScreenExporter {
    /**
     * Used for screen metrics and handed to every writer call.
     */
    private final Context context;
    /**
     * Keyed by item type. Items whose type has no entry are skipped both when exporting images and
     * when writing XML.
     */
    private SparseArray<ItemWriter> exporters;
    /**
     * Cache directory that holds one finished template directory per version number.
     */
    private final File localDir;
    /**
     * Working area under the icon directory. It holds both the staging directory for a version and
     * its backup_<version> directory.
     */
    private final File tempDir;

    public XScreenExporter(Context context) {
        this.context = context;
        File iconDir = FileUtils.getIconDir();
        this.localDir = FileUtils.getCacheDir();
        this.tempDir = new File(iconDir, "temp");
        this.exporters = new SparseArray();
        // Only types 1 to 7 have writers. Type 6 is the group type, which filterRedundantElements
        // handles, and types 4 and 7 go to the widget and shortcut exporters.
        this.exporters.put(5, new ElementWriter());
        this.exporters.put(1, new AppWriter());
        this.exporters.put(4, new AppWidgetExporter());
        this.exporters.put(6, new GroupWriter());
        this.exporters.put(2, new FakeWriter());
        this.exporters.put(7, new ShortcutExporter());
        this.exporters.put(3, new FolderWriter());
    }

    public boolean save(XScreen xScreen) {
        if (xScreen != null) {
            // When hasBackgroundFile is false, the screen gets a fresh version number. Otherwise
            // its existing template at XPkgScreenIndex is overwritten.
            if (!xScreen.hasBackgroundFile()) {
                return saveAsNewVersion(xScreen);
            }
            return persistTemplate(xScreen, xScreen.getXPkgScreenIndex(), false);
        }
        // A null screen saves nothing and reports failure.
        return false;
    }

    public boolean saveAsNewVersion(XScreen xScreen) {
        if (xScreen == null) {
            return false;
        }
        return persistTemplate(xScreen, nextVersionNumber(), true);
    }

    /**
     * version names the version directory; isNewVersion is true for a new version. A failed
     * overwrite restores the previous template from backup_<version>. A failed new version also
     * deletes its local directory.
     */
    private boolean persistTemplate(XScreen xScreen, int version, boolean isNewVersion) {
        boolean result;
        int index = 0;
        if (!this.localDir.exists()) {
            this.localDir.mkdirs();
        }
        if (!this.tempDir.exists()) {
            this.tempDir.mkdirs();
        }
        // Group children are removed before any writer runs, so both images and XML see the same
        // filtered list.
        List<XScreenItem> items = filterRedundantElements(ScreenItemManager.getInstance().getItemsForScreen(xScreen));
        File stagingDir = new File(this.tempDir, String.valueOf(version));
        // Leftovers from an earlier attempt at the same version are removed. This is needed
        // because writeResources fails if res/drawable already exists.
        if (stagingDir.exists()) {
            FileUtils.deleteFileOrDirectory(stagingDir);
        }
        stagingDir.mkdirs();
        boolean success;
        try {
            writeResources(stagingDir, xScreen, items, version);
            writeXmlFile(stagingDir, xScreen, items, version);
            success = true;
        } catch (Exception e) {
            Logger.logException(XScreenExporter.class, "saveTemplate", "Can not create template", e);
            success = false;
        }
        File templateDir = new File(this.localDir, String.valueOf(version));
        File backupDir = new File(this.tempDir, "backup_" + String.valueOf(version));
        // Any stale backup is cleared so that a later backupDir.exists() check only ever sees this
        // save's backup. For example, overwriting version 3 moves cache/3 to temp/backup_3, moves
        // temp/3 to cache/3, and then deletes backup_3.
        FileUtils.deleteFileOrDirectory(backupDir);
        // Move the existing template aside, then put the new one in its place
        if (success && templateDir.exists()) {
            success = templateDir.renameTo(backupDir);
        }
        // If staging could not be renamed, the backup made just before is renamed back to
        // cache/<version> below. If moving the old template aside had failed, no backup exists and
        // the old template simply stays where it was.
        if (success && stagingDir.renameTo(templateDir)) {
            success = true;
        } else {
            success = false;
        }
        if (backupDir.exists()) {
            if (success) {
                FileUtils.deleteFileOrDirectory(backupDir);
            } else {
                backupDir.renameTo(templateDir);
            }
        }
        // updateXScreenData only queues work and returns true, so for a new version the result
        // follows success.
        if (isNewVersion) {
            result = success && updateXScreenData(xScreen, version);
        } else {
            result = success;
        }
        // The staging directory is removed after every attempt, so failed output is never left
        // behind.
        if (stagingDir.exists()) {
            FileUtils.deleteFileOrDirectory(stagingDir);
        }
        // A failed new version must not leave a half-registered directory behind, because
        // nextVersionNumber would count it.
        if (isNewVersion && !result) {
            if (templateDir.exists()) {
                FileUtils.deleteFileOrDirectory(templateDir);
            }
            Logger.e(XScreenExporter.class, "saveTemplate", "Can not move template from temp dir to local dir");
        }
        // Clearing happens on every path, including failures, so nothing registered during this
        // save carries into the next one.
        while (index < this.exporters.size()) {
            this.exporters.valueAt(index).clear();
            index++;
        }
        return result;
    }

    private List<XScreenItem> filterRedundantElements(List<XScreenItem> items) {
        // Collects the ids of every child of a type-6 item. The cast to XGroupItem relies on that
        // type.
        HashSet groupedIds = new HashSet();
        for (XScreenItem xScreenItem : items) {
            if (xScreenItem.getItemType() == 6) {
                for (XScreenItem child : ((XGroupItem) xScreenItem).getChildren()) {
                    groupedIds.add(child.getItemId());
                }
            }
        }
        List filtered = new ArrayList(items);
        if (filtered.size() > 0) {
            // The loop walks backward so that removing an element does not shift the indices still
            // to be visited. It works on a copy, so the caller's list is left untouched.
            for (int i = filtered.size() - 1; i >= 0; i--) {
                XScreenItem item = (XScreenItem) filtered.get(i);
                // isExportable accepts every type, so any item whose id belongs to a group child
                // is dropped from the top-level list.
                if (isExportable(item.getItemType()) && groupedIds.contains(item.getItemId())) {
                    filtered.remove(i);
                }
            }
        }
        return filtered;
    }

    private boolean isExportable(int itemType) {
        return true;
    }

    private int nextVersionNumber() {
        if (!this.localDir.exists()) {
            this.localDir.mkdirs();
        } else {
            String[] names = this.localDir.list();
            // An empty or unreadable directory listing falls through to version 0.
            if (names != null && names.length > 0) {
                return maxVersionOf(names);
            }
        }
        return 0;
    }

    /**
     * Returns one more than the largest name that parses as an integer, or 0 if none parse. For
     * example, {"0", "3", "tmp"} gives 4. Names from File.list have no slash, so lastIndexOf
     * returns -1 and the whole name is parsed.
     */
    private int maxVersionOf(String[] names) {
        int maxVersion = Integer.MIN_VALUE;
        for (int i = 0; i < names.length; i++) {
            String name = names[i];
            try {
                int version = Integer.valueOf(name.substring(name.lastIndexOf("/") + 1));
                if (version > maxVersion) {
                    maxVersion = version;
                }
            } catch (Exception e) {
            }
        }
        return maxVersion != Integer.MIN_VALUE ? maxVersion + 1 : 0;
    }

    private void writeResources(File dir, XScreen xScreen, List<XScreenItem> items, int version) throws Exception {
        String path = "res" + File.separator + "drawable" + File.separator;
        File drawableDir = new File(dir, path);
        // The staging directory is always fresh, so mkdirs returning false here means the
        // directory could not be created. That stops the save.
        if (!drawableDir.mkdirs()) {
            throw new IOException();
        }
        // The background is copied under a fixed name. writeXScreenTag later adds the background
        // attribute only if that file exists.
        path = xScreen.getBgImgPath();
        if (!TextUtils.isEmpty(path)) {
            File backgroundFile = new File(path);
            if (backgroundFile.exists() && !FileUtils.copyFile(backgroundFile, new File(drawableDir, "exported_xscreen_background"))) {
                throw new IOException();
            }
        }
        path = xScreen.getExtra();
        if (!TextUtils.isEmpty(path)) {
            File previewFile = new File(path);
            // The preview is moved rather than copied, so its source path is gone after a
            // successful export.
            if (previewFile.exists() && !previewFile.renameTo(new File(drawableDir, "exported_xscreen_preview"))) {
                throw new IOException();
            }
        }
        for (XScreenItem xScreenItem : items) {
            ItemWriter itemWriter = this.exporters.get(xScreenItem.getItemType());
            if (itemWriter != null) {
                // Each writer places its images in dir's res/drawable and registers names. This
                // has to happen before writeXmlFile so the writers know what was exported when
                // they write attributes.
                itemWriter.exportImages(dir, this.context, xScreenItem);
            }
        }
    }

    private void writeXmlFile(File dir, XScreen xScreen, List<XScreenItem> items, int version) throws Exception {
        Exception exception = null;
        File xmlFile = new File(dir, "xscreen.xml");
        // createNewFile returns false if xscreen.xml already exists, and that also fails the save.
        if (!xmlFile.createNewFile()) {
            throw new IOException();
        }
        OutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(xmlFile);
            XmlSerializer serializer = createSerializer();
            serializer.setOutput(fileOutputStream, "UTF-8");
            serializer.startDocument("UTF-8", Boolean.valueOf(true));
            writeXScreenTag(dir, xScreen, items, serializer, version);
            serializer.endDocument();
            serializer.flush();
        } catch (Exception e) {
            Logger.logException(XScreenExporter.class, "tryExportXScreenXml", "", e);
            // The exception is kept so the stream can be closed in finally first. It is then
            // rethrown, so persistTemplate treats the save as failed. A failure in close is only
            // logged.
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

    private XmlSerializer createSerializer() {
        XmlSerializer serializer = Xml.newSerializer();
        try {
            // Indented output is optional; a serializer that rejects the feature is still used as
            // is.
            serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
        } catch (Exception e) {
        }
        return serializer;
    }

    private void writeXScreenTag(File dir, XScreen xScreen, List<XScreenItem> items, XmlSerializer xmlSerializer, int i) throws Exception {
        int maxLevelIndex;
        xmlSerializer.startTag(null, "xscreen");
        File drawableDir = new File(dir, "res" + File.separator + "drawable" + File.separator);
        int i2 = 0;
        // Finds the highest LevelTable index among type-5 items, starting from 0. For example,
        // items at levels 1 and 3 give max_xelement_version "3", and with no type-5 items it is
        // "0".
        for (XScreenItem xScreenItem : items) {
            ItemInfo itemInfo = xScreenItem.getItemInfo();
            if (itemInfo != null && itemInfo.getItemType() == 5) {
                maxLevelIndex = LevelTable.getLevelIndex(itemInfo.getId());
                if (maxLevelIndex <= i2) {
                    maxLevelIndex = i2;
                }
                i2 = maxLevelIndex;
            }
        }
        // The schema version is always written as 2.
        maxLevelIndex = 2;
        xmlSerializer.attribute(null, "xscreen_version", String.valueOf(maxLevelIndex));
        xmlSerializer.attribute(null, "max_xelement_version", String.valueOf(i2));
        i2 = ScreenUtils.getScreenWidth(this.context);
        // The version parameter i is reused for the screen height from here on, so the version is
        // never written to the XML.
        i = ScreenUtils.getScreenHeight(this.context);
        String deviceWidth = formatSize(i2, 0);
        String deviceHeight = formatSize(i, 0);
        String density = String.valueOf(ScreenUtils.getDensity());
        xmlSerializer.attribute(null, "device_screen_width", deviceWidth);
        xmlSerializer.attribute(null, "device_screen_height", deviceHeight);
        xmlSerializer.attribute(null, "device_screen_density", density);
        // The title joins the density with height then width. For example, a density that prints
        // as 3.0 on a 1080 by 2340 screen gives xscreen_3.0_2340x1080.
        xmlSerializer.attribute(null, "title", "xscreen_" + density + "_" + i + "x" + i2);
        // These checks look at the files writeResources just put in the staging directory, so they
        // reflect what was actually exported.
        if (new File(drawableDir, "exported_xscreen_preview").exists()) {
            xmlSerializer.attribute(null, "img", "@drawable/exported_xscreen_preview");
        }
        if (new File(drawableDir, "exported_xscreen_background").exists()) {
            xmlSerializer.attribute(null, "background", "@drawable/exported_xscreen_background");
        }
        // Width and height are written in dp through toDp, while the device size above is written
        // in px.
        xmlSerializer.attribute(null, "width", toDp(ScreenUtils.getDisplayWidth(this.context)));
        xmlSerializer.attribute(null, "height", toDp(ScreenUtils.getDisplayHeight(this.context)));
        writeElements(dir, items, xmlSerializer);
        xmlSerializer.endTag(null, "xscreen");
    }

    private void writeElements(File dir, List<XScreenItem> items, XmlSerializer xmlSerializer) throws Exception {
        for (XScreenItem xScreenItem : items) {
            ItemWriter itemWriter = this.exporters.get(xScreenItem.getItemType());
            if (itemWriter != null) {
                // Each element is opened, given attributes and closed by the same writer. Items
                // are written in the filtered list's order.
                itemWriter.writeStartTag(this.context, xmlSerializer, xScreenItem);
                itemWriter.writeAttributes(dir, this.context, xmlSerializer, xScreenItem);
                itemWriter.writeEndTag(this.context, xmlSerializer, xScreenItem);
            }
        }
    }

    /**
     * The screen is marked as an unpackaged (id 0) template at index version before queuing. The
     * database write runs asynchronously and its failures are only logged, so true is returned
     * regardless.
     */
    private boolean updateXScreenData(XScreen xScreen, int version) {
        xScreen.setXPkgId(0L);
        xScreen.setXPkgScreenIndex(version);
        TaskRunner.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    ScreenManager.getInstance().updateXScreen(xScreen);
                } catch (Exception e) {
                    Logger.logException(XScreenExporter.class, "tryUpdateXScreeData", "", e);
                }
            }
        });
        return true;
    }

    public static final File getTempDir() {
        // Builds the same temp path that the constructor stores in tempDir, and creates it if it
        // is missing.
        File dir = new File(FileUtils.getIconDir(), "temp");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    public static final String toDp(int px) {
        return formatSize(px, 1);
    }

    public static final String formatSize(int size, int mode) {
        StringBuilder stringBuilder = new StringBuilder();
        // Mode 1 converts through DensityUtils.pxToDp and appends "dp". Any other mode appends the
        // raw value with "px", so formatSize(1080, 0) gives "1080px".
        if (mode == 1) {
            stringBuilder.append(DensityUtils.pxToDp(size)).append("dp");
        } else {
            stringBuilder.append(size).append("px");
        }
        return stringBuilder.toString();
    }
}

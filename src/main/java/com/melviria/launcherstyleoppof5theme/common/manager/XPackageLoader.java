/*
 * Reads theme packages kept as numbered directories, plus one named local_xpackage, under an
 * "xpackages" root, each with a manifest.xml and numbered screen directories holding an
 * xscreen.xml, and builds package summaries, screen previews and screen items from them. Listing
 * runs from listXPackageDirs through listPackageFiles and the manifest and screen parsers, and
 * arrangeXPackageInfos puts the user, special and default packages first. loadXScreenItems walks
 * one screen file and hands each child tag to a loader that scales its position through a shared
 * ScaleInfo, copies referenced images and registers apps, widgets, shortcuts or folders. Storage
 * calls go to the optional delegate, else to app-wide managers.
 */
package com.melviria.launcherstyleoppof5theme.common.manager;

import android.appwidget.AppWidgetHost;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.text.TextUtils;

import com.melviria.launcherstyleoppof5theme.LauncherApplication;
import com.melviria.launcherstyleoppof5theme.common.info.AppInfo;
import com.melviria.launcherstyleoppof5theme.common.info.AppWidgetInfo;
import com.melviria.launcherstyleoppof5theme.common.info.ElementInfo;
import com.melviria.launcherstyleoppof5theme.common.info.FakeInfo;
import com.melviria.launcherstyleoppof5theme.common.info.FolderInfo;
import com.melviria.launcherstyleoppof5theme.common.info.ItemInfo;
import com.melviria.launcherstyleoppof5theme.common.info.ShortcutInfo;
import com.melviria.launcherstyleoppof5theme.common.items.FolderItem;
import com.melviria.launcherstyleoppof5theme.common.items.XGroupItem;
import com.melviria.launcherstyleoppof5theme.common.items.XScreenItem;
import com.melviria.launcherstyleoppof5theme.common.itemjson.ItemActionInfo;
import com.melviria.launcherstyleoppof5theme.common.itemjson.ItemActionJsonParser;
import com.melviria.launcherstyleoppof5theme.common.model.LocalXPackageInfo;
import com.melviria.launcherstyleoppof5theme.common.model.XAttribute;
import com.melviria.launcherstyleoppof5theme.common.model.XPackageInfo;
import com.melviria.launcherstyleoppof5theme.common.model.XScreen;
import com.melviria.launcherstyleoppof5theme.common.model.XScreenPreInfo;
import com.melviria.launcherstyleoppof5theme.common.util.FileUtils;
import com.melviria.launcherstyleoppof5theme.common.util.ImageUtils;
import com.melviria.launcherstyleoppof5theme.common.util.LayoutUtils;
import com.melviria.launcherstyleoppof5theme.common.util.Logger;
import com.melviria.launcherstyleoppof5theme.common.util.PackageUtils;
import com.melviria.launcherstyleoppof5theme.common.util.ScreenUtils;
import com.melviria.launcherstyleoppof5theme.common.util.ScreenUtils.ScaleInfo;
import com.melviria.launcherstyleoppof5theme.common.util.SortUtils;
import com.melviria.launcherstyleoppof5theme.common.util.ThreadUtil;
import com.melviria.launcherstyleoppof5theme.common.util.XmlUtils;
import com.melviria.launcherstyleoppof5theme.common.xscreen.export.XScreenExporter;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.data.LevelTable;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import junit.framework.Assert;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 本地桌面主题加载实现
 */
public class XPackageLoader implements LauncherDataStore {

    /**
     * Used for id generation, screen metrics, the package manager and resources; every loader that
     * calls LayoutUtils.generateId or findAppInfo depends on it.
     */
    protected Context context = null;
    /**
     * Optional store; when null, each LauncherDataStore method below falls back to AppManager,
     * FolderManager, ShortcutManager, FolderItemManager or the launcher's widget host.
     */
    private LauncherDataStore delegate;

    /**
     * Writes screens back to disk for saveXScreen and saveXScreenAsNewVersion; built once per
     * loader from the same context.
     */
    private XScreenExporter fileHelper;

    /**
     * Passing a store routes every find, save and update call through it instead of the global
     * managers, so one loader can fill a separate data set.
     */
    public XPackageLoader(Context context, LauncherDataStore ds) {
        this.delegate = ds;
        this.context = context;
        this.fileHelper = new XScreenExporter(context);
    }

    /**
     * Without a delegate all storage goes straight to the singleton managers, and saveFolderItems
     * runs on TaskRunner instead of the calling thread.
     */
    public XPackageLoader(Context context) {
        this(context, null);
    }

    /**
     * Resolves package id and screen index to the screen definition; null if the package
     * directory, the screen directory or its xscreen.xml is absent, so callers need only one null
     * check.
     */
    public File getXScreenFile(long pkgDirId, int xscreenDirId) {
        File xscreenDir = getScreenDir(pkgDirId, xscreenDirId);
        return getXScreenXmlFile(xscreenDir);
    }

    /**
     * Returns null for a null or missing directory and for a directory without an xscreen.xml,
     * never a File that does not exist.
     */
    public File getXScreenXmlFile(File xscreenDir) {
        File xscreenDef = null;
        if (xscreenDir != null && xscreenDir.exists()) {
            xscreenDef = new File(xscreenDir, "xscreen.xml");
            if (xscreenDef != null && !xscreenDef.exists()) {
                xscreenDef = null;
            }
        }

        return xscreenDef;
    }

    /**
     * Matches the exact name manifest.xml among the direct children, so a manifest in a subfolder
     * or with other letter case is not found; yields null if the directory is null, absent or
     * cannot be listed (listFiles returns null).
     */
    public File getManifestFile(File pkgDir) {
        File manifestFile = null;
        if (pkgDir != null && pkgDir.exists()) {
            File[] files = pkgDir.listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String filename) {
                    return "manifest.xml".equals(filename);
                }
            });
            if (files != null && files.length > 0) {
                manifestFile = files[0];
            }
        }
        return manifestFile;
    }

    /**
     * Screen directories are named by their decimal index, e.g. index 3 maps to the child "3" of
     * the package directory; null when either directory is missing.
     */
    public File getScreenDir(long pkgDirId, int xscreenDirId) {
        File xscreenDir = null;
        File pkgDir = getPackageDir(pkgDirId);
        if (pkgDir != null) {
            xscreenDir = new File(pkgDir, Integer.toString(xscreenDirId));
            if (xscreenDir != null && !xscreenDir.exists()) {
                xscreenDir = null;
            }
        }
        return xscreenDir;
    }

    /**
     * Keeps only children that ThreadUtil.isNumericName accepts, which leaves out manifest.xml;
     * null when rootDir is null or absent, and possibly an empty array.
     */
    public File[] listPackageFiles(File rootDir) {
        File[] files = null;
        if (rootDir != null && rootDir.exists()) {
            files = rootDir.listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String filename) {
                    return ThreadUtil.isNumericName(filename);
                }
            });
        }
        return files;
    }

    /**
     * Integer.parseInt on the name, so a name that is not numeric or exceeds int range throws
     * NumberFormatException; callers pass only entries filtered by listPackageFiles.
     */
    public int parseDirId(File dir) {
        return Integer.parseInt(dir.getName());
    }

    /**
     * Same cache directory that isDefaultXPackageMissing scans.
     */
    public File getRootDir() {
        return FileUtils.getCacheDir();
    }

    /**
     * The xpackages root is only a gate here: the directory returned comes from
     * FileUtils.getItemDir, and null is returned when the root or that directory does not exist.
     */
    public File getPackageDir(long dirId) {
        File pkgDir = null;

        File root = FileUtils.getRootDir();
        File pkgRoot = new File(root, "xpackages");
        if (pkgRoot.exists()) {
            pkgDir = FileUtils.getItemDir(dirId);
            if (pkgDir != null && !pkgDir.exists()) {
                pkgDir = null;
            }
        }

        return pkgDir;
    }

    /**
     * When the xpackages root is absent it is created and null is returned instead of an empty
     * array, so callers must handle null; once it exists, entries with numeric names plus
     * local_xpackage are listed.
     */
    public File[] listXPackageDirs() {
        File xpackageDirs[] = null;
        File root = FileUtils.getRootDir();
        File pkgRoot = new File(root, "xpackages");
        if (pkgRoot != null && !pkgRoot.exists()) {
            pkgRoot.mkdirs();
        } else {
            xpackageDirs = pkgRoot.listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String filename) {
                    return ThreadUtil.isNumericName(filename) || "local_xpackage".equals(filename);
                }
            });
        }

        return xpackageDirs;
    }

    /**
     * local_xpackage maps to id 0, the id isDefaultPackageInfo checks; any other name goes through
     * Long.parseLong, e.g. "17" gives 17.
     */
    public long parseXPackageId(File pDir) {
        String name = pDir.getName();
        return ("local_xpackage".equals(name)) ? 0L : Long.parseLong(name);
    }

    /**
     * Stops at the first xscreen start tag and builds the preview from its title and img
     * attributes, resolving the image alias against the screen directory. A file without that tag,
     * or one that fails to parse, gives null, the failure being logged.
     */
    public XScreenPreInfo loadXScreenPreInfo(long packageId, int screenIndex, File xscreenFile) {
        if (xscreenFile == null) {
            return null;
        }
        try {
            XmlPullParser parser = XmlUtils.createParserFromFile(xscreenFile);
            while (true) {
                int next = parser.next();
                if (next == XmlPullParser.END_DOCUMENT) {
                    break;
                }
                String tag = parser.getName();
                if (next == XmlPullParser.START_TAG) {
                    if ("xscreen".equals(tag)) {
                        String title = XmlUtils.unescapeXml(XmlUtils.getStringAttribute(parser,
                                "title"));
                        String img = XmlUtils.getStringAttribute(parser,
                                "img");
                        // A missing img attribute leaves the path null rather than resolving an
                        // alias.
                        String imgPath = (img != null) ? FileUtils.getDrawablePath(xscreenFile.getParentFile(), img) : null;

                        return new XScreenPreInfo(packageId, screenIndex, imgPath, title);
                    }
                }
            }
        } catch (Exception e) {
            Logger.logError(getClass(), "genXScreenPreInfoFromXScreenFile", e.getMessage(), e);
        }

        return null;
    }

    /**
     * Returns as soon as the manifest start tag is read; a document that ends without one yields
     * null, and a parse error is logged and returns whatever was built before it, which is null
     * unless the tag had been reached.
     */
    public XPackageInfo loadXPackageInfo(long packageId, File manifestFile) {
        if (manifestFile == null) {
            return null;
        }

        XPackageInfo pkgInfo = null;
        try {
            XmlPullParser parser = XmlUtils.createParserFromFile(manifestFile);
            while (true) {
                int next = parser.next();
                if (next == XmlPullParser.END_DOCUMENT) {
                    return pkgInfo;
                }

                String tag = parser.getName();
                if (next == XmlPullParser.START_TAG) {
                    if ("manifest".equals(tag)) {
                        String xPackageName = XmlUtils.getStringAttribute(parser, "xpackage_name");
                        String strColor = XmlUtils.getStringAttribute(parser, "color");
                        // "#FF8800" splits into "" and "FF8800", which parses as hex to 16746496.
                        // A value without '#', or with two of them, stays -1; an eight-digit value
                        // such as "#FFFFFFFF" overflows int, is logged, and also stays -1.
                        String colorSplit[] = (strColor != null) ? strColor.split("\\#") : null;
                        int color = -1;
                        if (colorSplit != null && colorSplit.length == 2) {
                            try {
                                color = Integer.parseInt(colorSplit[1], 16);
                            } catch (Exception e) {
                                Logger.logError(getClass(), "getXPkgInfoFromXPkgFile-getColor", e.getMessage(), e);
                            }
                        }
                        pkgInfo = new XPackageInfo(packageId, xPackageName, color);
                        break;
                    }
                }
            }
        } catch (Exception e) {
            Logger.logError(getClass(), "getXPkgInfoFromXPkgFile", e.getMessage(), e);
        }
        return pkgInfo;
    }


    /**
     * The flag goes to listXPackageInfos: true keeps only packages that have at least one screen
     * preview and attaches those previews; false keeps every readable package. The list is then
     * reordered by arrangeXPackageInfos.
     */
    public List<XPackageInfo> loadXPackageInfoListWithScreens(boolean includePreInfo) {
        List<XPackageInfo> xPkgInfos = listXPackageInfos(includePreInfo);
        return arrangeXPackageInfos(xPkgInfos);
    }

    /**
     * Rebuilds everything from disk on each call. Previews are grouped per package in the order
     * listFiles returns directories, and each group is sorted before it is appended; the scratch
     * list is cleared between packages so groups never mix. Screens whose xscreen.xml is missing
     * or unreadable are left out.
     */
    public List<XScreenPreInfo> loadAllXScreenPreInfos() {
        List<XScreenPreInfo> screenPreInfoList = new ArrayList<XScreenPreInfo>();

        ArrayList<XScreenPreInfo> pkgScreenPreList = new ArrayList<XScreenPreInfo>();
        File pkgDirs[] = listXPackageDirs();
        if (pkgDirs != null) {
            for (File pkg : pkgDirs) {
                long pkgId = parseXPackageId(pkg);

                File scrFiles[] = listPackageFiles(pkg);
                if (scrFiles != null && scrFiles.length > 0) {
                    for (File scr : scrFiles) {
                        File xml = getXScreenXmlFile(scr);
                        XScreenPreInfo screenPre = loadXScreenPreInfo(pkgId, parseDirId(scr), xml);
                        if (screenPre != null) {
                            pkgScreenPreList.add(screenPre);
                        }
                    }

                    // Package 0 sorts by screen index descending, others ascending, e.g. indices
                    // 1, 3, 2 become 3, 2, 1 for package 0 and 1, 2, 3 otherwise.
                    sortXScreenPreInfos(pkgScreenPreList, pkgId);
                    screenPreInfoList.addAll(pkgScreenPreList);
                    pkgScreenPreList.clear();
                }
            }
        }


        return screenPreInfoList;
    }

    /**
     * Returns null, not an empty list, when the package has no screens, and rescans every package
     * directory on each call.
     */
    public List<XScreenPreInfo> loadXScreenPreInfosOf(long packageId) {
        List<XScreenPreInfo> xScreenPreInfoList = null;
        List<XScreenPreInfo> screenPreInfoList = loadAllXScreenPreInfos();
        for (XScreenPreInfo pre : screenPreInfoList) {
            if (pre.getXPkgId() == packageId) {
                if (xScreenPreInfoList == null) {
                    xScreenPreInfoList = new ArrayList<XScreenPreInfo>();
                }
                xScreenPreInfoList.add(pre);
            }
        }
        // sortXScreenPreInfos ignores null, so a package without screens reaches the caller as
        // null.
        sortXScreenPreInfos(xScreenPreInfoList, packageId);
        return xScreenPreInfoList;
    }

    /**
     * Counts only the screens of package 0; no screens reads as 0.
     */
    public int countXScreens() {
        List<XScreenPreInfo> xScreenPreInfos = loadXScreenPreInfosOf(0L);
        int count = (xScreenPreInfos == null) ? 0 : xScreenPreInfos.size();
        return  count;
    }

    /**
     * Same matching as loadXScreenPreInfosOf but over a list already in memory, so
     * listXPackageInfos scans the disk once for all packages; null input or no match gives null.
     */
    private List<XScreenPreInfo> filterXScreenPreInfos(List<XScreenPreInfo> screenPreInfoList, long packageId) {
        List<XScreenPreInfo> xScreenPreInfoList = null;
        if (screenPreInfoList != null) {
            for (XScreenPreInfo pre : screenPreInfoList) {
                if (pre.getXPkgId() == packageId) {
                    if (xScreenPreInfoList == null) {
                        xScreenPreInfoList = new ArrayList<XScreenPreInfo>();
                    }
                    xScreenPreInfoList.add(pre);
                }
            }
        }
        sortXScreenPreInfos(xScreenPreInfoList, packageId);
        return xScreenPreInfoList;
    }

    /**
     * Sorts in place by getXPkgScreenIndex: descending for package 0, ascending for any other id;
     * null or empty lists are left alone. The raw Comparator is why unchecked warnings are
     * suppressed.
     */
    @SuppressWarnings("unchecked")
    private void sortXScreenPreInfos(List<XScreenPreInfo> screenPreInfoList, long packageId) {
        if (screenPreInfoList != null && !screenPreInfoList.isEmpty()) {
            boolean reverse = packageId == 0L;
            if (reverse) {
                Collections.sort(screenPreInfoList, new Comparator() {
                    @Override
                    public int compare(Object lhs, Object rhs) {
                        return compareItems((XScreenPreInfo) lhs, (XScreenPreInfo) rhs);
                    }

                    public int compareItems(XScreenPreInfo lhs, XScreenPreInfo rhs) {
                        int indexLhs = lhs.getXPkgScreenIndex();
                        int indexRhs = rhs.getXPkgScreenIndex();
                        // Returns 1 when lhs has the smaller index, so larger indices come first.
                        return indexLhs < indexRhs ? 1 : (indexLhs > indexRhs ? -1 : 0);
                    }
                });
            } else {
                Collections.sort(screenPreInfoList, new Comparator() {
                    @Override
                    public int compare(Object lhs, Object rhs) {
                        return compareItems((XScreenPreInfo) lhs, (XScreenPreInfo) rhs);
                    }

                    public int compareItems(XScreenPreInfo lhs, XScreenPreInfo rhs) {
                        int indexLhs = lhs.getXPkgScreenIndex();
                        int indexRhs = rhs.getXPkgScreenIndex();
                        return indexLhs < indexRhs ? -1 : (indexLhs > indexRhs ? 1 : 0);
                    }
                });
            }
        }
    }

    /**
     * Lists every readable package without attaching screens, then removes the user (id 1),
     * default (id 0) and special (id 2) packages, leaving only the rest in listing order.
     */
    public List<XPackageInfo> loadXPackageInfoList() {
        List<XPackageInfo> xPackageInfos = listXPackageInfos(false);
        Iterator<XPackageInfo> iter = xPackageInfos.iterator();
        while (iter.hasNext()) {
            XPackageInfo pkg = iter.next();
            if (isUserPackageInfo(pkg) || isDefaultPackageInfo(pkg) || isSpecialPackageInfo(pkg)) {
                iter.remove();
            }
        }

        return xPackageInfos;
    }

    /**
     * When noLocal is true, one scan of all screen previews is shared by every package and
     * packages with no previews are skipped. When false, previews are not attached, and package 0
     * is dropped only if isDefaultXPackageMissing finds no xscreen.xml in the cache directory.
     * Packages whose manifest is absent or has no manifest tag produce null and are skipped.
     */
    private List<XPackageInfo> listXPackageInfos(boolean noLocal) {
        List<XPackageInfo> packageInfoList = new ArrayList<XPackageInfo>();

        File[] pkgDirs = listXPackageDirs();
        if (pkgDirs != null) {
            List<XScreenPreInfo> screenPreInfoList = null;
            if (noLocal) {
                screenPreInfoList = loadAllXScreenPreInfos();
            }

            for (File fDir : pkgDirs) {
                XPackageInfo pkg = null;
                // local_xpackage needs no manifest; it yields a LocalXPackageInfo.
                if ("local_xpackage".equals(fDir.getName())) {
                    pkg = new LocalXPackageInfo();
                } else {
                    long xPkgId = parseXPackageId(fDir);
                    File manifest = getManifestFile(fDir);
                    pkg = loadXPackageInfo(xPkgId, manifest);
                }

                if (pkg != null) {
                    if (noLocal) {
                        List<XScreenPreInfo> holds = filterXScreenPreInfos(screenPreInfoList, pkg.getXPkgId());
                        if (holds == null || holds.size() <= 0) {
                            continue;
                        } else {
                            pkg.setScreens(holds);
                        }
                    } else {
                        if (pkg.getXPkgId() == 0L && isDefaultXPackageMissing()) {
                            continue;
                        }
                    }

                    packageInfoList.add(pkg);
                }
            }
        }

        return packageInfoList;
    }

    /**
     * Mutates the input: the user, special and default entries are removed from it and the
     * remainder is sorted and appended. Lists shorter than two come back as the same instance.
     * Example with ids 5, 0, 1, 2, 7: arranged becomes 1, 2, 0 and then 5 and 7 in
     * SortUtils.sortFilesByModified order.
     */
    private List<XPackageInfo> arrangeXPackageInfos(List<XPackageInfo> xPackageInfos) {
        List<XPackageInfo> arranged = xPackageInfos;
        if (xPackageInfos != null && xPackageInfos.size() >= 2) {
            arranged = new ArrayList<XPackageInfo>(xPackageInfos.size());
            Iterator<XPackageInfo> iter = xPackageInfos.iterator();
            while (iter.hasNext()) {
                XPackageInfo pkg = iter.next();
                if (isUserPackageInfo(pkg)) {
                    iter.remove();
                    arranged.add(pkg);
                    // Only the first user package is taken; a second one would stay with the
                    // remainder.
                    break;
                }
            }

            iter = xPackageInfos.iterator();
            while (iter.hasNext()) {
                XPackageInfo pkg = iter.next();
                if (isSpecialPackageInfo(pkg)) {
                    iter.remove();
                    long id = pkg.getXPkgId();
                    // At this point arranged holds at most the user package, so the loop body does
                    // not run: with one entry index is 0 and the special package lands at position
                    // 1, with none index is -1 and it lands at position 0.
                    int index = arranged.size() - 1;
                    for (; index > 0; index--) {
                        XPackageInfo back = arranged.get(index);
                        if (id > back.getXPkgId()) {
                            arranged.add(index + 1, pkg);
                            break;
                        }
                    }

                    if (index <= 0) {
                        arranged.add(index + 1, pkg);
                    }

                    // Only one special package is moved even if SPECIAL_TYPES lists more ids.
                    break;
                }
            }

            iter = xPackageInfos.iterator();
            while (iter.hasNext()) {
                XPackageInfo pkg = iter.next();
                if (isDefaultPackageInfo(pkg)) {
                    iter.remove();
                    arranged.add(pkg);
                    break;
                }
            }

            // The remaining packages are ordered by SortUtils.sortFilesByModified before being
            // appended after the fixed entries.
            SortUtils.sortFilesByModified(xPackageInfos);
            arranged.addAll(xPackageInfos);
        }

        return arranged;
    }

    /**
     * Id 0 marks the default package; parseXPackageId also gives local_xpackage this id, and the
     * descending screen sort applies to it.
     */
    public boolean isDefaultPackageInfo(XPackageInfo xPackageInfo) {
        return xPackageInfo != null && xPackageInfo.getXPkgId() == 0L;
    }

    /**
     * Id 1 marks the user package, which arrangeXPackageInfos places first and
     * loadXPackageInfoList removes.
     */
    public boolean isUserPackageInfo(XPackageInfo xPackageInfo) {
        return xPackageInfo != null && xPackageInfo.getXPkgId() == 1L;
    }

    /**
     * Ids that isSpecialPackageInfo treats as special, here only 2.
     */
    public static final long SPECIAL_TYPES[] = { 2L, };
    /**
     * Linear scan over SPECIAL_TYPES; null input is not special.
     */
    public boolean isSpecialPackageInfo(XPackageInfo xPackageInfo) {
        boolean special = false;

        if (xPackageInfo != null) {
            long id = xPackageInfo.getXPkgId();
            for (long specialId : SPECIAL_TYPES) {
                if (id == specialId) {
                    special = true;
                    break;
                }
            }
        }

        return special;
    }

    /**
     * Returns null when screen is null or its xscreen.xml cannot be found, otherwise a flat list
     * in document order in which each group is followed by its children. Parse errors propagate to
     * the caller. The folderItems map, when non-null, is filled with the stored children of every
     * folder found, keyed by folder id.
     */
    public List<XScreenItem> loadXScreenItems(XScreen screen, HashMap<Integer, List<FolderItem>> folderItems) throws XmlPullParserException, IOException {
        List<XScreenItem> xscreenItems = null;
        if (screen != null) {
            File screenFile = getXScreenFile(screen.getXPkgId(), screen.getXPkgScreenIndex());
            if (screenFile != null) {
                xscreenItems = new ArrayList<XScreenItem>();

                XmlPullParser parser = XmlUtils.createParserFromFile(screenFile);
                // Positions the parser on the root element so its attributes can be read before
                // the child loop.
                XmlUtils.skipToStartTag(parser);

                ScaleInfo scaleInfo = null;
                if ("xscreen".equals(parser.getName())) {
                    String background = XmlUtils.getStringAttribute(parser, "background");
                    if (background != null) {
                        File bgSrc = FileUtils.getDrawableFile(screenFile.getParentFile(), background);
                        if (bgSrc != null && bgSrc.exists()) {
                            // The background is copied into the wallpaper directory under a name
                            // from FileUtils.getUniqueFile, and the screen stores the copy's
                            // absolute path; if the copy fails the path is left unchanged.
                            // assertNotNull throws junit's AssertionFailedError when no file is
                            // returned.
                            File bgDst = FileUtils.getUniqueFile(new File(FileUtils.getWallpaperDir(), bgSrc.getName()));
                            Assert.assertNotNull(bgDst);
                            if (FileUtils.copyFile(bgSrc, bgDst)) {
                                screen.setBgImgPath(bgDst.getAbsolutePath());
                            }
                        }
                    }

                    // Missing device attributes default to the current device's width, height and
                    // density, so a file without them is scaled against the device itself; the
                    // version defaults to 1.
                    int screenVersion = XmlUtils.getIntAttribute(parser, "xscreen_version", 1);
                    int defaultWidth = ScreenUtils.getScreenWidth(context);
                    int defaultHeight = ScreenUtils.getScreenHeight(context);
                    float defaultDensity = ScreenUtils.getDensity();
                    int baseWidth = XmlUtils.getDimensionAttribute(parser, "device_screen_width", defaultWidth);
                    int baseHeight = XmlUtils.getDimensionAttribute(parser, "device_screen_height", defaultHeight);
                    float baseDensity = XmlUtils.getFloatAttribute(parser, "device_screen_density", defaultDensity);

                    scaleInfo = ScreenUtils.createScale(baseWidth, baseHeight, baseDensity, defaultWidth, defaultHeight, defaultDensity, screenVersion);
                }

                // Depth of the root element; an end tag at this depth or above ends the loop,
                // while end tags of nested items are passed over by the START_TAG check.
                final int outerDepth = parser.getDepth();
                while (true) {
                    final int type = parser.next();
                    if ((type == XmlPullParser.END_TAG
                            && parser.getDepth() <= outerDepth) || type == XmlPullParser.END_DOCUMENT) {
                        break;
                    }

                    String tag = parser.getName();
                    if ("xscreen".equals(tag)) {
                        continue;
                    }

                    // Only start tags are dispatched; tags nested inside an unrecognised element
                    // are not skipped and still reach this dispatch.
                    if (type != XmlPullParser.START_TAG) {
                        continue;
                    }


                    XScreenItem newItem = null;
                    if ("app".equals(tag)) {
                        newItem = loadXApp(parser, screen.getId(), screenFile.getParentFile(), scaleInfo);
                    } else if ("app_widget".equals(tag)) {
                        newItem = loadXAppWidget(parser, screen.getId(), screenFile.getParentFile(), scaleInfo);
                    } else if ("xelement".equals(tag)) {
                        newItem = loadXElement(parser, screen.getId(), screenFile.getParentFile(), scaleInfo);
                    } else if ("xgroup".equals(tag)) {
                        // Groups add themselves and their children to the list directly, so
                        // newItem stays null here and addScreenItem adds nothing.
                        loadXGroup(xscreenItems, parser, screen.getId(), screenFile.getParentFile(), scaleInfo, folderItems);
                    } else if ("fake".equals(tag)) {
                        newItem = loadXFake(parser, screen.getId(), screenFile.getParentFile(), scaleInfo);
                    } else if ("shortcut".equals(tag)) {
                        newItem = loadXShortcut(parser, screen.getId(), screenFile.getParentFile(), scaleInfo);
                    } else if ("folder".equals(tag)) {
                        newItem = loadXFolder(parser, screen.getId(), screenFile.getParentFile(), scaleInfo, folderItems);
                    }
                    // Drops null items and items whose info could not be built, such as a fake
                    // item for which FakeIconLauncher.getFakeIcon returned null.
                    addScreenItem(xscreenItems, newItem);
                }
            }
        }

        return xscreenItems;
    }

    /**
     * Builds an XGroupItem of element type 10000 and adds it to the list before parsing its
     * children, so every child follows its group in the list and carries the group's item id.
     * xattribute children go into the group's ElementInfo instead of the list.
     */
    public void loadXGroup(List<XScreenItem> xscreenItems, XmlPullParser parser, int screenId, File screenDir,
                           ScaleInfo scaleInfo, HashMap<Integer, List<FolderItem>> folderItems) throws XmlPullParserException, IOException {
        float defaultBaseDensity = scaleInfo.getBaseDensity();
        int x = XmlUtils.getScaledDimensionAttribute(parser, "x", defaultBaseDensity, 0);
        int y = XmlUtils.getScaledDimensionAttribute(parser, "y", defaultBaseDensity, 0);
        int w = XmlUtils.getScaledDimensionAttribute(parser, "width", defaultBaseDensity, 0);
        int h = XmlUtils.getScaledDimensionAttribute(parser, "height", defaultBaseDensity, 0);
        int zOrder = XmlUtils.getIntAttribute(parser, "z_order", 0);
        boolean v = XmlUtils.getBooleanAttribute(parser, "visible", true);
        boolean l = XmlUtils.getBooleanAttribute(parser, "locked", false);
        // Position uses scaleWidth and scaleHeight like other items, while size uses
        // scaleWidthByRatio and scaleHeightForMode, the same pair loadXElement uses for its size.
        int baseX = scaleInfo.scaleWidth(x);
        int baseY = scaleInfo.scaleHeight(y);
        int baseWidth = scaleInfo.scaleWidthByRatio(w);
        int baseHeight = scaleInfo.scaleHeightForMode(h);
        int itemId = LayoutUtils.generateId(context);
        ElementInfo elementInfo = new ElementInfo(10000);
        XGroupItem xGroupItem = new XGroupItem(itemId, screenId, elementInfo);
        xGroupItem.setZOrder(zOrder);
        xGroupItem.setCellPosition(baseX, baseY);
        xGroupItem.setWidth(baseWidth);
        xGroupItem.setHeight(baseHeight);
        xGroupItem.setVisible(v);
        xGroupItem.setLocked(l);
        xscreenItems.add(xGroupItem);
        if (Logger.isLogEnabled()) {
            Logger.logDebug(getClass(), "loadXGroup", "xGroupItem=" + xGroupItem);
        }

        // Depth of the xgroup tag; the loop ends at its end tag, so the outer loop in
        // loadXScreenItems resumes at the next sibling.
        final int outerDepth = parser.getDepth();
        List<XAttribute> attributes = elementInfo.getElements();
        while(true) {
            XAttribute newAttr = null;
            int type = parser.next();
            if ((type == XmlPullParser.END_TAG && parser.getDepth() <= outerDepth)
                    || type == XmlPullParser.END_DOCUMENT) {
                break;
            }
            String name = parser.getName();

            XScreenItem newItem = null;
            if (type == XmlPullParser.START_TAG) {
                if ("xattribute".equals(name)) {
                    int index = -1;
                    String id = null;
                    index = XmlUtils.getIntAttribute(parser, "id", index);
                    id = XmlUtils.getStringAttribute(parser, "value");
                    // Attribute 12 with a value is treated as an image alias: the file is copied
                    // into the wallpaper directory and the value becomes the copy's absolute path.
                    // If the alias does not resolve or the copy fails, the alias is kept as is.
                    if (12 == index && id != null) {
                        File oldFile = FileUtils.getDrawableFile(screenDir, id);
                        if (oldFile != null && oldFile.exists()) {
                            File imgPath = FileUtils.getUniqueFile(new File(FileUtils.getWallpaperDir(), oldFile.getName()));
                            Assert.assertNotNull(imgPath);
                            if (FileUtils.copyFile(oldFile, imgPath)) {
                                id = imgPath.getAbsolutePath();
                            }
                        }
                    }
                    // The attribute is keyed by the group's item id; a missing id attribute gives
                    // index -1.
                    newAttr  = new XAttribute(itemId, index, id);
                } else if("app".equals(name)) {
                    newItem = loadXApp(parser, screenId, xGroupItem, screenDir, scaleInfo);
                } else if("app_widget".equals(name)) {
                    newItem = loadXAppWidget(parser, screenId, xGroupItem, screenDir, scaleInfo);
                } else if("xelement".equals(name)) {
                    newItem = loadXElement(parser, screenId, xGroupItem, screenDir, scaleInfo);
                } else if("fake".equals(name)) {
                    newItem = loadXFake(parser, screenId, xGroupItem, screenDir, scaleInfo);
                } else if("shortcut".equals(name)) {
                    newItem = loadXShortcut(parser, screenId, xGroupItem, screenDir, scaleInfo);
                } else if("folder".equals(name)) {
                    newItem = loadXFolder(parser, screenId, xGroupItem, screenDir, scaleInfo, folderItems);
                }
                // Both helpers ignore null, so only the branch that matched adds anything.
                addAttribute(attributes, newAttr);
                addScreenItem(xscreenItems, newItem);
            }
        }
    }

    // folder
    public XScreenItem loadXFolder(XmlPullParser parser, int screenId,
                                   File screenDir, ScaleInfo scaleInfo, HashMap<Integer, List<FolderItem>> folderItems) throws XmlPullParserException, IOException {
        // Top-level folder: no group id is set.
        return loadXFolder(parser, screenId, null, screenDir, scaleInfo, folderItems);
    }

    /**
     * Builds a folder screen item with its own FolderInfo id and collects app, fake and shortcut
     * children as FolderItems. Position is scaled but width and height are read without scaling.
     * Children are built with the overloads that set no group id and are not added to the screen
     * list; they exist only as entries in folderItems.
     */
    public XScreenItem loadXFolder(XmlPullParser parser, int screenId,
                                   XGroupItem xGroupItem, File screenDir, ScaleInfo scaleInfo,
                                   HashMap<Integer, List<FolderItem>> folderItems) throws XmlPullParserException, IOException {

        String title = XmlUtils.unescapeXml(XmlUtils.getStringAttribute(parser,
                "title"));
        String img = XmlUtils.getStringAttribute(parser,
                "img");
        float defaultBaseDensity = scaleInfo.getBaseDensity();
        int x = XmlUtils.getScaledDimensionAttribute(parser, "x", defaultBaseDensity, 0);
        int y = XmlUtils.getScaledDimensionAttribute(parser, "y", defaultBaseDensity, 0);
        int w = XmlUtils.getDimensionAttribute(parser, "width", 0);
        int h = XmlUtils.getDimensionAttribute(parser, "height", 0);

        int zOrder = XmlUtils.getIntAttribute(parser, "z_order", 0);
        boolean v = XmlUtils.getBooleanAttribute(parser, "visible", true);
        boolean l = XmlUtils.getBooleanAttribute(parser, "locked", false);

        int baseX = scaleInfo.scaleWidth(x);
        int baseY = scaleInfo.scaleHeight(y);
        int baseWidth = w;
        int baseHeight = h;

        // The folder id and the screen item id come from separate generateId calls; folderItems is
        // keyed by the folder id, not the item id.
        int folderId = LayoutUtils.generateId(context);
        FolderInfo folderInfo = new FolderInfo(folderId, 0);
        folderInfo.setTitle(title);

        String imgPath = copyLocalFileOrNull(screenDir, img);
        int itemId = LayoutUtils.generateId(context);
        XScreenItem newItem = new XScreenItem(itemId, screenId, folderInfo);
        newItem.setTitle(title);
        newItem.setImgPath(imgPath);

        newItem.setZOrder(zOrder);
        newItem.setCellPosition(baseX, baseY);
        newItem.setWidth(baseWidth);
        newItem.setHeight(baseHeight);
        newItem.setVisible(v);
        newItem.setLocked(l);

        if (xGroupItem != null) {
            newItem.setGroupId(xGroupItem.getItemId());
        }

        if (Logger.isLogEnabled()) {
            Logger.logDebug(getClass(), "loadXFolder", newItem.toString());
        }

        // index is the child's position in the folder and counts only children actually stored,
        // e.g. app, unknown tag, shortcut gives positions 0 and 1.
        int index = 0;
        final int outerDepth = parser.getDepth();
        List<FolderItem> folderItemList = new ArrayList<>();

        while (true) {
            XScreenItem childItem = null;
            int type = parser.next();
            if ((type == XmlPullParser.END_TAG
                    && parser.getDepth() <= outerDepth)
                    || type == XmlPullParser.END_DOCUMENT) {
                break;
            }
            String name = parser.getName();
            if (type != XmlPullParser.START_TAG) {
                continue;
            }

            if ("app".equals(name)) {
                childItem = loadXApp(parser, screenId, screenDir, scaleInfo);
            } else if ("fake".equals(name)) {
                childItem = loadXFake(parser, screenId, screenDir, scaleInfo);
            } else if ("shortcut".equals(name)) {
                childItem = loadXShortcut(parser, screenId, screenDir, scaleInfo);
                if (childItem != null) {
                    ShortcutInfo shortcutInfo = (ShortcutInfo) childItem.getItemInfo();
                    if (shortcutInfo != null) {
                        // Shortcut children are registered with ShortcutManager here. Top-level
                        // shortcuts are not registered by loadXShortcut.
                        ShortcutManager.getInstance().addShortcut(shortcutInfo);
                    }
                }
            } else {
                continue;
            }

            if (childItem != null && childItem.getItemInfo() != null) {
                // With a null map the children are still parsed and shortcuts still registered,
                // but nothing is recorded for the folder.
                if (folderItems != null) {
                    FolderItem folderItem = new FolderItem(LayoutUtils.generateId(context),
                            folderInfo.getId(), childItem.getItemInfo(), index);
                    folderItem.setImagePath(childItem.getImgPath());
                    folderItem.setTitle(childItem.getTitle());
                    folderItemList.add(folderItem);
                    // Puts the same list object under the folder id after each child, so the map
                    // holds the growing list; a folder with no stored children gets no entry.
                    folderItems.put(folderInfo.getId(), folderItemList);
                    index++;
                }
            }
        }
        return newItem;
    }

    // shortcut
    public XScreenItem loadXShortcut(XmlPullParser parser, int screenId,
                                     File screenDir, ScaleInfo scaleInfo) {
        // Top-level shortcut: no group id is set.
        return loadXShortcut(parser, screenId, null, screenDir, scaleInfo);
    }

    /**
     * Builds a ShortcutInfo and its screen item. The component is set only when both package_name
     * and class_name are present, and the intent only when the intent attribute parses with
     * Intent.parseUri; a bad URI is logged and leaves the intent null. Position is scaled, size is
     * not.
     */
    public XScreenItem loadXShortcut(XmlPullParser parser, int screenId,
                                     XGroupItem xGroupItem, File screenDir, ScaleInfo scaleInfo) {

        String pkgName = XmlUtils.getStringAttribute(parser,
                "package_name");
        String clsName = XmlUtils.getStringAttribute(parser,
                "class_name");
        String title = XmlUtils.unescapeXml(XmlUtils.getStringAttribute(parser,
                "title"));
        String img = XmlUtils.getStringAttribute(parser,
                "img");
        String intentUri = XmlUtils.getStringAttribute(parser, "intent");

        float defaultBaseDensity = scaleInfo.getBaseDensity();
        int x = XmlUtils.getScaledDimensionAttribute(parser, "x", defaultBaseDensity, 0);
        int y = XmlUtils.getScaledDimensionAttribute(parser, "y", defaultBaseDensity, 0);
        int w = XmlUtils.getDimensionAttribute(parser, "width", 0);
        int h = XmlUtils.getDimensionAttribute(parser, "height", 0);

        int zOrder = XmlUtils.getIntAttribute(parser, "z_order", 0);
        boolean v = XmlUtils.getBooleanAttribute(parser, "visible", true);
        boolean l = XmlUtils.getBooleanAttribute(parser, "locked", false);

        int baseX = scaleInfo.scaleWidth(x);
        int baseY = scaleInfo.scaleHeight(y);
        int baseWidth = w;
        int baseHeight = h;

        ComponentName cmp = null;
        if (pkgName != null && clsName != null) {
            cmp = new ComponentName(pkgName, clsName);
        }

        Intent intent = null;
        if (intentUri == null) {
            intent = null;
        } else {
            try {
                intent = Intent.parseUri(intentUri, 0);
            } catch (URISyntaxException e) {
                //cannot be happen if intent is right format.
                Logger.logError(getClass(), "loadXShortcut", "Parse shortcut intent Uri error, please check!", e);
            }
        }

        String imgPath = copyLocalFileOrNull(screenDir, img);
        int itemId = LayoutUtils.generateId(context);
        // The shortcut info and the screen item get separate ids, and setScreenItemId links the
        // info back to the item.
        int shortcutId = LayoutUtils.generateId(context);
        ShortcutInfo shortcutInfo = new ShortcutInfo(shortcutId, cmp);
        shortcutInfo.setContext(context);
        shortcutInfo.setTitle(title);
        shortcutInfo.setImgPath(imgPath);
        shortcutInfo.setIntent(intent);
        shortcutInfo.setScreenItemId(itemId);
        XScreenItem newItem = new XScreenItem(itemId, screenId, shortcutInfo);

        newItem.setZOrder(zOrder);
        newItem.setCellPosition(baseX, baseY);
        newItem.setWidth(baseWidth);
        newItem.setHeight(baseHeight);
        newItem.setVisible(v);
        newItem.setLocked(l);

        if (xGroupItem != null) {
            newItem.setGroupId(xGroupItem.getItemId());
        }

        if (Logger.isLogEnabled()) {
            Logger.logDebug(getClass(), "loadXShortcut", newItem.toString());
        }

        return newItem;
    }

    /**
     * Resolves an image alias inside rootDir and copies the file into the wallpaper directory
     * under a unique name, returning the copy's absolute path. A null rootDir or alias, an alias
     * that does not resolve to an existing file, or a failed copy all give null; a null from
     * getUniqueFile fails the assertion with AssertionFailedError.
     */
    public static String copyLocalFileOrNull(File rootDir, String filealias) {
        String imgPath = null;
        if (rootDir != null && filealias != null) {
            File oldFile = FileUtils.getDrawableFile(rootDir, filealias);
            if (oldFile != null && oldFile.exists()) {
                File imgFile = FileUtils.getUniqueFile(new File(FileUtils.getWallpaperDir(), oldFile.getName()));
                Assert.assertNotNull(imgFile);
                if (FileUtils.copyFile(oldFile, imgFile)) {
                    imgPath = imgFile.getAbsolutePath();
                }
            }
        }
        return imgPath;
    }

    public XScreenItem loadXFake(XmlPullParser parser, int screenId,
                                 File screenDir, ScaleInfo scaleInfo) {
        // Top-level fake item: no group id is set.
        return loadXFake(parser, screenId, null, screenDir, scaleInfo);
    }

    /**
     * The item's info comes from FakeIconLauncher.getFakeIcon for the id attribute (default -1);
     * if that is null the item is still returned but addScreenItem and loadXFolder drop it. Title
     * and image go on the screen item, not on the fake info.
     */
    public XScreenItem loadXFake(XmlPullParser parser, int screenId,
                                 XGroupItem xGroupItem, File screenDir, ScaleInfo scaleInfo) {
        int fakeId = XmlUtils.getIntAttribute(parser,
                "id", -1);
        String title = XmlUtils.unescapeXml(XmlUtils.getStringAttribute(parser,
                "title"));
        String img = parser.getAttributeValue(null, "img");
        float defaultBaseDensity = scaleInfo.getBaseDensity();
        int x = XmlUtils.getScaledDimensionAttribute(parser, "x", defaultBaseDensity, 0);
        int y = XmlUtils.getScaledDimensionAttribute(parser, "y", defaultBaseDensity, 0);
        int w = XmlUtils.getDimensionAttribute(parser, "width", 0);
        int h = XmlUtils.getDimensionAttribute(parser, "height", 0);

        int zOrder = XmlUtils.getIntAttribute(parser, "z_order", 0);
        boolean v = XmlUtils.getBooleanAttribute(parser, "visible", true);
        boolean l = XmlUtils.getBooleanAttribute(parser, "locked", false);

        int baseX = scaleInfo.scaleWidth(x);
        int baseY = scaleInfo.scaleHeight(y);
        int baseWidth = w;
        int baseHeight = h;

        String imgPath = copyLocalFileOrNull(screenDir, img);
        int itemId = LayoutUtils.generateId(context);
        FakeInfo fakeInfo = FakeIconLauncher.getFakeIcon(fakeId);
        XScreenItem newItem = new XScreenItem(itemId, screenId, fakeInfo);
        newItem.setTitle(title);
        newItem.setImgPath(imgPath);

        newItem.setZOrder(zOrder);
        newItem.setCellPosition(baseX, baseY);
        newItem.setWidth(baseWidth);
        newItem.setHeight(baseHeight);
        newItem.setVisible(v);
        newItem.setLocked(l);

        if (xGroupItem != null) {
            newItem.setGroupId(xGroupItem.getItemId());
        }

        if (Logger.isLogEnabled()) {
            Logger.logDebug(getClass(), "loadXFake", newItem.toString());
        }
        return newItem;
    }

    public XScreenItem loadXElement(XmlPullParser parser, int screenId,
                                    File screenDir, ScaleInfo scaleInfo) throws XmlPullParserException, IOException {
        // Top-level element: no group id is set.
        return loadXElement(parser, screenId, null, screenDir, scaleInfo);
    }

    /**
     * Builds a generic element described by its xattribute children. Several attribute ids are
     * rewritten while loading: image aliases become copied paths, JSON actions become ids of apps,
     * shortcuts or folders found or created now, and some unresolved targets set the guide-select
     * flag. Attributes whose target cannot be resolved are dropped by continue. Position and size
     * are all scaled, as in loadXGroup.
     */
    public XScreenItem loadXElement(XmlPullParser parser, int screenId,
                                    XGroupItem xGroupItem, File screenDir, ScaleInfo scaleInfo) throws XmlPullParserException, IOException {
        int type = XmlUtils.getIntAttribute(parser, "type", 0);
        float defaultBaseDensity = scaleInfo.getBaseDensity();
        int x = XmlUtils.getScaledDimensionAttribute(parser, "x", defaultBaseDensity, 0);
        int y = XmlUtils.getScaledDimensionAttribute(parser, "y", defaultBaseDensity, 0);
        int w = XmlUtils.getScaledDimensionAttribute(parser, "width", defaultBaseDensity, 0);
        int h = XmlUtils.getScaledDimensionAttribute(parser, "height", defaultBaseDensity, 0);

        int zOrder = XmlUtils.getIntAttribute(parser, "z_order", 0);
        boolean v = XmlUtils.getBooleanAttribute(parser, "visible", true);
        boolean l = XmlUtils.getBooleanAttribute(parser, "locked", false);

        int baseX = scaleInfo.scaleWidth(x);
        int baseY = scaleInfo.scaleHeight(y);
        int baseWidth = scaleInfo.scaleWidthByRatio(w);
        int baseHeight = scaleInfo.scaleHeightForMode(h);

        int itemId = LayoutUtils.generateId(context);
        ElementInfo elementInfo = new ElementInfo(type);
        XScreenItem newItem = null;
        // Type 10000 is the type loadXGroup gives its own ElementInfo, so such an element becomes
        // an XGroupItem; its xattribute children are read here like any element's.
        if (type == 10000) {
            newItem = new XGroupItem(itemId, screenId, elementInfo);
        } else {
            newItem = new XScreenItem(itemId, screenId, elementInfo);
        }

        newItem.setZOrder(zOrder);
        newItem.setCellPosition(baseX, baseY);
        newItem.setWidth(baseWidth);
        newItem.setHeight(baseHeight);
        newItem.setVisible(v);
        newItem.setLocked(l);

        if (xGroupItem != null) {
            newItem.setGroupId(xGroupItem.getItemId());
        }

        final int outerDepth = parser.getDepth();
        List<XAttribute> attributes = elementInfo.getElements();
        while(true) {
            int ptype = parser.next();
            // Ends at this element's end tag; unlike the other loops it does not also stop on
            // END_DOCUMENT.
            if (ptype == XmlPullParser.END_TAG && parser.getDepth() <= outerDepth) {
                break;
            }
            String ttag = parser.getName();

            if (ptype == XmlPullParser.START_TAG) {
                if ("xattribute".equals(ttag)) {
                    int index = -1;
                    String id = null;
                    index = XmlUtils.getIntAttribute(parser, "id", index);
                    // Same two-step scaling as the item's x: density conversion in
                    // getScaledDimensionAttribute, then scaleWidth; the result is stored as a
                    // decimal string.
                    if (index != 77 && index != 78 && index != 79 && index != 80) {
                        id = XmlUtils.getStringAttribute(parser, "value");
                    } else {
                        // these attributes hold positions that have to be scaled like the item itself
                        id = String.valueOf(scaleInfo.scaleWidth(XmlUtils.getScaledDimensionAttribute(parser, "value",
                                defaultBaseDensity, 0)));
                    }

                    // Set A values are image aliases, copied and replaced by an absolute path, or
                    // kept unchanged if the file is missing or the copy fails. Set B values are
                    // only XML-unescaped.
                    if (XAttribute.isAttrInSetA(index)) {
                        File oldFile = FileUtils.getDrawableFile(screenDir, id);
                        if (oldFile != null && oldFile.exists()) {
                            File imgPath = FileUtils.getUniqueFile(new File(FileUtils.getWallpaperDir(), oldFile.getName()));
                            Assert.assertNotNull(imgPath);
                            if (FileUtils.copyFile(oldFile, imgPath)) {
                                id = imgPath.getAbsolutePath();
                            }
                        }
                    } else if (XAttribute.isAttrInSetB(index)) {
                        id = XmlUtils.unescapeXml(id);
                    } else if (63 == index) {
                        // A value that is not an integer parses to -1; any id without a fake icon
                        // is stored as "-1" and the item is flagged for guide selection, yet the
                        // attribute is kept.
                        int stickId = -1;
                        try {
                            stickId = Integer.parseInt(id);
                        } catch (Exception e) {
                        }
                        if (FakeIconLauncher.getFakeIcon(stickId) == null) {
                            id = Integer.toString(-1);
                            newItem.setGuideSelectAction(true);
                        }
                    } else if (62 == index) {
                        // findAppInfo is called with realLoad false, which it replaces by whether
                        // the package is installed; failing that, resolveItemInfo is tried without
                        // a screen directory and only an AppInfo result counts. A found app stores
                        // its id. An action without a component drops the attribute; one whose app
                        // cannot be resolved drops it and sets the guide flag.
                        int appkey = -1;
                        ItemActionInfo actionInfo = ItemActionJsonParser.parseItemAction(id);
                        if (actionInfo != null && actionInfo.componentName != null) {
                            AppInfo appInfo = findAppInfo(actionInfo.componentName, false);
                            if (appInfo == null) {
                                ItemInfo itemInfo = resolveItemInfo(actionInfo, context, null,false);
                                if (itemInfo != null && itemInfo instanceof AppInfo) {
                                    appInfo = (AppInfo) itemInfo;
                                }
                            }
                            if (appInfo != null) {
                                appkey = appInfo.getId();
                            } else {
                                newItem.setGuideSelectAction(true);
                            }
                        }
                        if (appkey == -1) {
                            continue;
                        }
                        id = Integer.toString(appkey);
                    } else if (65 == index) {
                        // Creates and saves a folder named by the action title, then resolves each
                        // sub-action with realLoad true and the screen directory for images.
                        // Positions follow the sub-action index, so failures leave gaps: with
                        // three sub-actions where the second fails, items sit at positions 0 and
                        // 2. An unparseable action drops the attribute before any folder is made.
                        int folderId = -1;
                        ItemActionInfo action = ItemActionJsonParser.parseItemAction(id);
                        FolderInfo folderInfo;
                        if (action != null) {
                            folderInfo = createFolderInfo(action.title);
                            folderId = folderInfo.getId();
                        }
                        if (folderId == -1) {
                            continue;
                        }

                        List<ItemActionInfo> subActions = action.subItems;
                        if (subActions != null) {
                            List<FolderItem> items = new ArrayList<>();
                            for (int i = 0; i < subActions.size(); i++) {
                                ItemActionInfo subAction = subActions.get(i);
                                ItemInfo subItemInfo = resolveItemInfo(subAction, context, screenDir, true);
                                if (subItemInfo != null) {
                                    FolderItem folderItem = new FolderItem(LayoutUtils.generateId(LauncherApplication.getInstance()),
                                            folderId, subItemInfo, i);
                                    items.add(folderItem);
                                }
                            }
                            saveFolderItems(items, folderId);
                        }
                        // The attribute value becomes the new folder's id, the same id passed to
                        // saveFolderItems.
                        id = Integer.toString(folderId);
                    } else if (64 == index) {
                        // Requires an intent and a title in the action; only a ShortcutInfo result
                        // counts, which among resolveItemInfo's cases comes from type 7, and its
                        // id becomes the value. Missing fields drop the attribute without the
                        // guide flag; an unresolved shortcut drops it with the flag.
                        int itemId2 = -1;
                        ItemActionInfo actionInfo = ItemActionJsonParser.parseItemAction(id);
                        if (actionInfo != null && actionInfo.intent !=null && actionInfo.title !=null) {
                            ItemInfo itemInfo = resolveItemInfo(actionInfo, context, null,false);
                            ShortcutInfo shortcutInfo = null;
                            if (itemInfo != null && itemInfo instanceof ShortcutInfo) {
                                shortcutInfo = (ShortcutInfo) itemInfo;
                            }
                            if (shortcutInfo != null) {
                                itemId2 = shortcutInfo.getId();
                            } else {
                                newItem.setGuideSelectAction(true);
                            }
                        }
                        if (itemId2 == -1) {
                            continue;
                        }
                        id = Integer.toString(itemId2);
                    } else if (88 == index) {
                        int groupId = -1;
                        ItemActionInfo actionInfo = ItemActionJsonParser.parseItemAction(id);
                        if (actionInfo == null) {
                            continue;
                        }

                        // Package names come from the string-array resource named by
                        // packageNamesRes in this app's resources; if no name is given or the
                        // lookup fails (logged), the inline packageNames list is used. Each
                        // package resolves to one app through findAppInfoByPackage.
                        String packageArrayName = actionInfo.packageNamesRes;
                        List<String> packageNames = actionInfo.packageNames;
                        String[] packages = null;
                        if (packageArrayName != null) {
                            Resources res = context.getResources();
                            try {
                                packages = res.getStringArray(res.getIdentifier(packageArrayName, "array", context.getPackageName()));
                            } catch (Exception e) {
                                Logger.logError(getClass(), "loadXElement", "", e);
                            }
                        }
                        if (packages == null && packageNames != null) {
                            packages = (String[])packageNames.toArray(new String[0]);
                        }
                        List<AppInfo> appInfos = resolveAppInfos(packages);
                        FolderInfo folderInfo;
                        // resolveAppInfos never returns null, so a folder is created and saved
                        // whenever the action parses, even if no package resolved and the folder
                        // stays empty.
                        if (appInfos != null) {
                            folderInfo = createFolderInfo(actionInfo.title);
                            groupId = folderInfo.getId();
                        }
                        if (groupId == -1) {
                            continue;
                        }
                        List<FolderItem> items = new ArrayList<>();
                        for (int i = 0; i < appInfos.size(); i++) {
                            AppInfo appInfo = appInfos.get(i);
                            if (appInfo != null) {
                                // Positions follow the resolved list, which has no null entries,
                                // so they run 0, 1, 2 without gaps.
                                FolderItem folderItem = new FolderItem(LayoutUtils.generateId(LauncherApplication.getInstance()),
                                        groupId, appInfo, i);
                                items.add(folderItem);
                            }
                        }
                        saveFolderItems(items, groupId);
                        // stored as a plain folder attribute
                        index = 65;
                        id = Integer.toString(groupId);
                    }
                    attributes.add(new XAttribute(itemId, index, id));
                }
            }
        }

        if (Logger.isLogEnabled()) {
            Logger.logDebug(getClass(), "loadXElement", newItem.toString());
        }
        // Elements whose type ranks above LevelTable's maximum level are returned as null and
        // dropped by addScreenItem; folders saved and images copied while reading them have
        // already been made by then.
        return (LevelTable.getLevelIndex(type) > LevelTable.getMaxLevel()) ? null : newItem;
    }

    /**
     * One entry per package that findAppInfoByPackage resolves, in input order; unknown packages
     * are skipped and null input gives an empty list.
     */
    public List<AppInfo> resolveAppInfos(String[] packages) {
        List<AppInfo> appInfoList = new ArrayList<>();
        if (packages != null) {
            for (String pkg : packages) {
                AppInfo appInfo = findAppInfoByPackage(pkg);
                if (appInfo != null) {
                    appInfoList.add(appInfo);
                }
            }
        }
        return appInfoList;
    }

    public FolderInfo createFolderInfo(String title) {
        //创建文件夹
        int id = LayoutUtils.generateId(LauncherApplication.getInstance());
        // The folder is persisted through saveFolder before returning, so it exists even if no
        // items are ever added to it.
        FolderInfo folderInfo = new FolderInfo(id, 0);
        folderInfo.setTitle(title);
        saveFolder(folderInfo);
        return folderInfo;
    }

    /**
     * Maps an action to an item by its type: 1 finds or creates an app, 2 looks up a fake icon, 7
     * builds and saves a shortcut; any other type gives null. screenDir only supplies images, and
     * a null one means none are copied.
     */
    private ItemInfo resolveItemInfo(ItemActionInfo actionInfo, Context context,
                                     File screenDir, boolean realLoad) {
        ItemInfo info = null;
        switch (actionInfo.type) {
            case 1:
                AppInfo appInfo = findAppInfo(actionInfo.componentName, realLoad);
                // A missing app is created as a placeholder in state 0, the same state loadXApp
                // gives apps it has to create, and stored through updateAppInfo.
                if (appInfo == null) {
                    String imgPath = copyLocalFileOrNull(screenDir, actionInfo.image);
                    appInfo = PackageUtils.createShortcutItem(context, actionInfo.componentName);
                    appInfo.setState(0);
                    appInfo.setImgPath(imgPath);
                    appInfo.setTitle(actionInfo.title);
                    updateAppInfo(appInfo);
                } else if (appInfo.getState() == 0) {
                    String imgPath = copyLocalFileOrNull(screenDir, actionInfo.image);
                    appInfo.setImgPath(imgPath);
                    List<AppInfo> appInfos = new ArrayList<>();
                    appInfos.add(appInfo);
                    updateAppInfos(appInfos);
                }
                info = appInfo;
                break;
            case 2:
                info = FakeIconLauncher.getFakeIcon(actionInfo.fakeItemId);
                break;
            case 7:
                ActivityInfo activityInfo = null;
                if (actionInfo.componentName != null) {
                    PackageManager pm = this.context.getPackageManager();
                    try {
                        activityInfo = pm.getActivityInfo(actionInfo.componentName, 0);
                    } catch (PackageManager.NameNotFoundException e) {
                    }
                }
                // A named component must resolve to an activity through PackageManager or the
                // result is null; an action without a component still gets a shortcut built from
                // its intent.
                if (actionInfo.componentName != null && activityInfo == null) {
                    break;
                }
                String imgPath = copyLocalFileOrNull(screenDir, actionInfo.image);
                // Two fresh ids: one for the ShortcutInfo itself and one recorded as its screen
                // item id, though no screen item is built here.
                int screenWidgetId = LayoutUtils.generateId(context);
                int itemId = LayoutUtils.generateId(context);
                ShortcutInfo shortcutInfo = new ShortcutInfo(itemId, actionInfo.componentName);
                info = shortcutInfo;
                shortcutInfo.setContext(context);
                shortcutInfo.setTitle(actionInfo.title);
                shortcutInfo.setImgPath(imgPath);
                shortcutInfo.setIntent(actionInfo.intent);
                shortcutInfo.setScreenItemId(screenWidgetId);
                saveWidget(shortcutInfo);
                break;
            default:
                break;
        }
        return info;
    }

    /**
     * Top-level widget: no group id is set.
     */
    public XScreenItem loadXAppWidget(XmlPullParser parser, int screenId,
                                      File screenDir, ScaleInfo scaleInfo) {
        return loadXAppWidget(parser, screenId, null, screenDir, scaleInfo);
    }

    /**
     * Binds the widget named by package_name and class_name through AppWidgetRegistry using the
     * host from getAppWidgetHost, links it to the new screen item id and registers it. Position is
     * scaled, size is not.
     */
    public XScreenItem loadXAppWidget(XmlPullParser parser, int screenId,
                                      XGroupItem xGroupItem, File screenDir, ScaleInfo scaleInfo) {
        String pkgName = XmlUtils.getStringAttribute(parser,
                "package_name");
        String clsName = XmlUtils.getStringAttribute(parser,
                "class_name");
        String img = parser.getAttributeValue(null,
                "img");
        float defaultBaseDensity = scaleInfo.getBaseDensity();
        int x = XmlUtils.getScaledDimensionAttribute(parser, "x", defaultBaseDensity, 0);
        int y = XmlUtils.getScaledDimensionAttribute(parser, "y", defaultBaseDensity, 0);
        int w = XmlUtils.getDimensionAttribute(parser, "width", 0);
        int h = XmlUtils.getDimensionAttribute(parser, "height", 0);

        int zOrder = XmlUtils.getIntAttribute(parser, "z_order", 0);
        boolean v = XmlUtils.getBooleanAttribute(parser, "visible", true);
        boolean l = XmlUtils.getBooleanAttribute(parser, "locked", false);

        int baseX = scaleInfo.scaleWidth(x);
        int baseY = scaleInfo.scaleHeight(y);
        int baseWidth = w;
        int baseHeight = h;

        int itemId = LayoutUtils.generateId(context);
        ComponentName componentName = new ComponentName(pkgName, clsName);
        String imgPath = copyLocalFileOrNull(screenDir, img);
        AppWidgetInfo appWidget = AppWidgetRegistry.getInstance().bindWidget(context, getAppWidgetHost(), new ComponentName(pkgName, clsName));
        appWidget.setScreenItemId(itemId);
        appWidget.setImgPath(imgPath);
        AppWidgetRegistry.getInstance().addWidget(appWidget);
        XScreenItem newItem = new XScreenItem(itemId, screenId, appWidget);

        newItem.setZOrder(zOrder);
        newItem.setCellPosition(baseX, baseY);
        newItem.setWidth(baseWidth);
        newItem.setHeight(baseHeight);
        newItem.setVisible(v);
        newItem.setLocked(l);

        if (xGroupItem != null) {
            newItem.setGroupId(xGroupItem.getItemId());
        }

        if (Logger.isLogEnabled()) {
            Logger.logDebug(getClass(), "loadXAppWidget", newItem.toString());
        }
        return newItem;
    }

    /**
     * Top-level app: no group id is set.
     */
    public XScreenItem loadXApp(XmlPullParser parser, int screenId,
                                File screenDir, ScaleInfo scaleInfo) {
        return loadXApp(parser, screenId, null, screenDir, scaleInfo);
    }

    /**
     * Looks up the app with realLoad true; if none is found a placeholder from
     * PackageUtils.createShortcutItem is created in state 0 and added straight to AppManager, even
     * when a delegate is set. The title and copied image are set on the screen item, not on the
     * AppInfo.
     */
    public XScreenItem loadXApp(XmlPullParser parser, int screenId,
                                XGroupItem xGroupItem, File screenDir, ScaleInfo scaleInfo) {
        String pkgName = XmlUtils.getStringAttribute(parser,
                "package_name");
        String clsName = XmlUtils.getStringAttribute(parser,
                "class_name");
        String title = XmlUtils.unescapeXml(XmlUtils.getStringAttribute(parser,
                "title"));
        String img = parser.getAttributeValue(null,
                "img");
        float defaultBaseDensity = scaleInfo.getBaseDensity();
        int x = XmlUtils.getScaledDimensionAttribute(parser, "x", defaultBaseDensity, 0);
        int y = XmlUtils.getScaledDimensionAttribute(parser, "y", defaultBaseDensity, 0);
        int w = XmlUtils.getDimensionAttribute(parser, "width", 0);
        int h = XmlUtils.getDimensionAttribute(parser, "height", 0);

        int zOrder = XmlUtils.getIntAttribute(parser, "z_order", 0);
        boolean v = XmlUtils.getBooleanAttribute(parser, "visible", true);
        boolean l = XmlUtils.getBooleanAttribute(parser, "locked", false);

        int baseX = scaleInfo.scaleWidth(x);
        int baseY = scaleInfo.scaleHeight(y);
        int baseWidth = w;
        int baseHeight = h;

        int itemId = LayoutUtils.generateId(context);
        ComponentName componentName = new ComponentName(pkgName, clsName);
        String imgPath = copyLocalFileOrNull(screenDir, img);
        AppInfo appInfo = findAppInfo(componentName, true);
        if (appInfo == null) {
            appInfo = PackageUtils.createShortcutItem(context, componentName);
            appInfo.setState(0);
            AppManager.getInstance().addApp(appInfo);
        }
        XScreenItem newItem = new XScreenItem(itemId, screenId, appInfo);

        newItem.setZOrder(zOrder);
        newItem.setCellPosition(baseX, baseY);
        newItem.setWidth(baseWidth);
        newItem.setHeight(baseHeight);
        newItem.setTitle(title);
        newItem.setImgPath(imgPath);

        newItem.setVisible(v);
        newItem.setLocked(l);

        if (xGroupItem != null) {
            newItem.setGroupId(xGroupItem.getItemId());
        }

        if (Logger.isLogEnabled()) {
            Logger.logDebug(getClass(), "loadXApp", newItem.toString());
        }
        return newItem;
    }

    /**
     * Scans each direct child of the cache directory for an xscreen.xml and reports false at the
     * first one found; true when the directory is missing, empty, cannot be listed or has no such
     * child.
     */
    public boolean isDefaultXPackageMissing() {
        File root = FileUtils.getCacheDir();
        if (root.exists()) {
            File[] defPkgDir = root.listFiles();
            if (defPkgDir != null && defPkgDir.length > 0) {
                for (File dir : defPkgDir) {
                    File manifest = new File(dir, "xscreen.xml");
                    if (manifest.exists()) {
                        return false;
                    }
                }
                return true;
            } else {
                return true;
            }
        }

        return true;
    }

    /**
     * Hands writing to XScreenExporter and returns its success flag.
     */
    public boolean saveXScreen(XScreen xScreen) {
        return fileHelper.save(xScreen);
    }

    /**
     * Same exporter, through its saveAsNewVersion path.
     */
    public boolean saveXScreenAsNewVersion(XScreen xScreen) {
        return fileHelper.saveAsNewVersion(xScreen);
    }

    /**
     * Only builds the path under the exporter's temp directory; the directory is not created here.
     */
    public static File getExportPreviewDir() {
        File dir = XScreenExporter.getTempDir();
        File preView = new File(dir, "exported_xscreen_preview");
        return preView;
    }

    /**
     * Reads the bundled asset xpackages/version_code.txt whole and parses it as a decimal int; a
     * missing asset, an empty file or any failure gives 0. Integer.valueOf does not trim, so
     * content "12\n" fails, is logged, and also yields 0.
     */
    public static int getCurrentDefaultXpackageVersionCode(Context context) {
        int versionCode = 0;
        Assert.assertNotNull(context);
        AssetManager assetManager = context.getResources().getAssets();
        InputStream input = null;
        try {
            input = assetManager.open("xpackages" + File.separator + "version_code.txt");
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                byte[] buff = new byte[64];
                for(int b = input.read(buff); b >= 0; b = input.read(buff)) {
                    out.write(buff, 0, b);
                }
                // Decoded with the platform default charset.
                String versionCodeStr = new String(out.toByteArray());
                if (!TextUtils.isEmpty(versionCodeStr)) {
                    try {
                        versionCode = Integer.valueOf(versionCodeStr);
                    } catch (Exception e) {
                        Logger.logError(XPackageLoader.class, "getCurrentDefaultXpackageVersionCode", "", e);
                    }
                }
            } finally {
                out.close();
            }
        } catch (Exception e) {
            Logger.logError(XPackageLoader.class, "getCurrentDefaultXpackageVersionCode", "", e);
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                }
            }
        }
        return versionCode;
    }

    /**
     * Reads the stored copy written by saveCurrentDefaultXpackageVersionCode. If the
     * dxpkg_versioncode directory does not exist it is created and 0 is returned without reading;
     * a missing file, unparsable content or a null app root also give 0. Parsing matches the asset
     * reader, so surrounding whitespace makes the result 0.
     */
    public static int getSavedXpackageVersionCode(Context context) {
        int versionCode = 0;
        File root = FileUtils.getAppRootDir(context);
        if (root != null) {
            File subRoot = new File(root, "dxpkg_versioncode");
            if (!subRoot.exists()) {
                subRoot.mkdirs();
            } else {
                File versionCodeFileDst = new File(subRoot, "dxpkg_versioncode.txt");
                if (versionCodeFileDst.exists()) {
                    InputStream input = null;
                    try {
                        input = new FileInputStream(versionCodeFileDst);
                        ByteArrayOutputStream out = new ByteArrayOutputStream();
                        try {
                            byte[] buff = new byte[64];
                            for (int b = input.read(buff); b >= 0; b = input.read(buff)) {
                                out.write(buff, 0, b);
                            }
                            String versionCodeStr = new String(out.toByteArray());
                            if (!TextUtils.isEmpty(versionCodeStr)) {
                                try {
                                    versionCode = Integer.valueOf(versionCodeStr);
                                } catch (Exception e) {
                                    Logger.logError(XPackageLoader.class, "getCurrentDefaultXpackageVersionCode", "", e);
                                }
                            }
                        } finally {
                            out.close();
                        }
                    } catch (Exception e) {
                        Logger.logError(XPackageLoader.class, "getCurrentDefaultXpackageVersionCode", "", e);
                    } finally {
                        if (input != null) {
                            try {
                                input.close();
                            } catch (IOException e) {
                            }
                        }
                    }
                }
            }
        }
        return versionCode;
    }

    /**
     * Copies the asset version file byte for byte into the app's dxpkg_versioncode directory,
     * replacing any earlier copy. Errors are logged, not thrown.
     */
    public static void saveCurrentDefaultXpackageVersionCode(int versionCode, Context context) {
        File root = FileUtils.getAppRootDir(context);
        File subRoot = new File(root, "dxpkg_versioncode");
        if (!subRoot.exists()) {
            subRoot.mkdirs();
        }
        File versionCodeFileDst = new File(subRoot, "dxpkg_versioncode.txt");
        // Deleting first means length() below is 0, so the copy runs whenever available() reports
        // a non-zero count; an asset for which available() gives 0 leaves no file.
        if (versionCodeFileDst.exists()) {
            versionCodeFileDst.delete();
        }
        InputStream input = null;
        FileOutputStream ouput = null;
        try {
            Assert.assertNotNull(context);
            AssetManager assetManager = context.getResources().getAssets();
            input = assetManager.open("xpackages" + File.separator + "version_code.txt");
            if (versionCodeFileDst.length() != input.available()) {
                ouput = new FileOutputStream(versionCodeFileDst);
                byte[] buff = new byte[4096];
                for (int b = input.read(buff); b != -1; b = input.read(buff)) {
                    ouput.write(buff, 0, b);
                }
                ouput.close();
            }
            input.close();
        } catch (Exception e) {
            Logger.logError(XPackageLoader.class, "saveCurrentDefaultXpackageVersionCode", "", e);
        } finally {
            ImageUtils.closeQuietly(input);
            ImageUtils.closeQuietly(ouput);
        }
    }

    /**
     * realLoad false is replaced by whether the package is installed, so callers passing false get
     * realLoad true for installed packages. The query then goes to the delegate or to
     * AppManager.findAppByComponent.
     */
    @Override
    public AppInfo findAppInfo(ComponentName name, boolean realLoad) {
        if (!realLoad) {
            realLoad = PackageUtils.isPackageInstalled(context, name.getPackageName());
        }
        AppInfo info = null;
        if (delegate != null) {
            info = delegate.findAppInfo(name, realLoad);
        } else {
            info = AppManager.getInstance().findAppByComponent(name, realLoad);
        }
        return info;
    }

    /**
     * Forwards to the delegate or to AppManager.getFirstAppByPackage, so one app per package is
     * returned.
     */
    @Override
    public AppInfo findAppInfoByPackage(String pkg) {
        AppInfo info = null;
        if (delegate != null) {
            info = delegate.findAppInfoByPackage(pkg);
        } else {
            info = AppManager.getInstance().getFirstAppByPackage(pkg);
        }
        return info;
    }

    /**
     * Without a delegate the items are added on TaskRunner, so they may not be stored yet when
     * this returns and the list must not be changed afterwards.
     */
    @Override
    public void saveFolderItems(final List<FolderItem> items, final int folderId) {
        if (delegate != null) {
            delegate.saveFolderItems(items, folderId);
        } else {
            TaskRunner.execute(new Runnable() {
                @Override
                public void run() {
                    FolderItemManager.getInstance().addFolderItems(items, folderId);
                }
            });
        }
    }

    /**
     * Without a delegate this reads the widget host of the launcher held by LauncherApplication,
     * so that launcher must exist.
     */
    @Override
    public AppWidgetHost getAppWidgetHost() {
        if (delegate != null) {
            return delegate.getAppWidgetHost();
        } else {
            return LauncherApplication.getInstance().getLauncher().getAppWidgetHost();
        }
    }
    /**
     * Null-tolerant add used by the xattribute loop in loadXGroup.
     */
    public static void addAttribute(List<XAttribute> list, XAttribute attr) {
        if (attr != null) {
            list.add(attr);
        }
    }

    /**
     * Adds only items with a built info, so loaders can return items whose lookup failed without
     * the caller checking.
     */
    public static void addScreenItem(List<XScreenItem> items, XScreenItem item) {
        if (item != null && item.getItemInfo() != null) {
            items.add(item);
        }
    }

    /**
     * Without a delegate the app goes to AppManager.addApp, the same call loadXApp makes directly.
     */
    @Override
    public void updateAppInfo(AppInfo appInfo) {
        if (delegate != null) {
            delegate.updateAppInfo(appInfo);
        } else {
            AppManager.getInstance().addApp(appInfo);
        }
    }

    /**
     * Without a delegate the shortcut is registered with ShortcutManager; resolveItemInfo calls
     * this for every shortcut it builds.
     */
    @Override
    public void saveWidget(ShortcutInfo shortcutInfo) {
        if (delegate != null) {
            delegate.saveWidget(shortcutInfo);
        } else {
            ShortcutManager.getInstance().addShortcut(shortcutInfo);
        }
    }

    /**
     * Without a delegate the folder goes to FolderManager; createFolderInfo calls this before any
     * items exist.
     */
    @Override
    public void saveFolder(FolderInfo folder) {
        if (delegate != null) {
            delegate.saveFolder(folder);
        } else {
            FolderManager.getInstance().addFolder(folder);
        }
    }

    /**
     * Without a delegate the batch goes to AppManager.updateApps.
     */
    @Override
    public void updateAppInfos(List<AppInfo> appInfos) {
        if (delegate != null) {
            delegate.updateAppInfos(appInfos);
        } else {
            AppManager.getInstance().updateApps(appInfos);
        }
    }
}

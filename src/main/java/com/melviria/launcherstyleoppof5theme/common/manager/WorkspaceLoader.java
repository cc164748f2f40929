/*
 * Builds the launcher's first layout in memory and then writes it into SQLite. loadDefaults copies
 * the bundled xpackage files from assets into the data folder, at most once per process.
 * loadAppInfoList fills the apps list and the appsByKey index. loadFavorites parses a favorites
 * XML resource into setting params, screens, screen items, dock items and app-drawer items. For
 * xscreen entries, item parsing is handed to XPackageLoader, which calls back through the
 * LauncherDataStore methods here. saveAppInfos and saveFavorites then insert each list into its
 * own table, each in its own transaction. loadAppInfoList must run before loadFavorites, because
 * the dock, app, app-group, auto-app and app-drawer loaders all look up apps.
 */
package com.melviria.launcherstyleoppof5theme.common.manager;

import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ResolveInfo;
import android.content.res.AssetManager;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.Xml;

import com.melviria.launcherstyleoppof5theme.R;
import com.melviria.launcherstyleoppof5theme.LauncherInit;
import com.melviria.launcherstyleoppof5theme.test.ABTest;
import com.melviria.launcherstyleoppof5theme.common.defaultapps.DefaultAppRegistry;
import com.melviria.launcherstyleoppof5theme.common.items.AppDrawerItem;
import com.melviria.launcherstyleoppof5theme.common.items.DockItem;
import com.melviria.launcherstyleoppof5theme.common.items.FolderItem;
import com.melviria.launcherstyleoppof5theme.common.items.ScreenItem;
import com.melviria.launcherstyleoppof5theme.common.items.XScreenItem;
import com.melviria.launcherstyleoppof5theme.common.model.Param;
import com.melviria.launcherstyleoppof5theme.common.model.ScreenInfo;
import com.melviria.launcherstyleoppof5theme.common.model.XAttribute;
import com.melviria.launcherstyleoppof5theme.common.model.XScreen;
import com.melviria.launcherstyleoppof5theme.common.info.AppInfo;
import com.melviria.launcherstyleoppof5theme.common.info.AppWidgetInfo;
import com.melviria.launcherstyleoppof5theme.common.info.ElementInfo;
import com.melviria.launcherstyleoppof5theme.common.info.FakeInfo;
import com.melviria.launcherstyleoppof5theme.common.info.FolderInfo;
import com.melviria.launcherstyleoppof5theme.common.info.ShortcutInfo;
import com.melviria.launcherstyleoppof5theme.common.util.FileUtils;
import com.melviria.launcherstyleoppof5theme.common.util.LayoutUtils;
import com.melviria.launcherstyleoppof5theme.common.util.Logger;
import com.melviria.launcherstyleoppof5theme.common.util.PackageUtils;
import com.melviria.launcherstyleoppof5theme.common.util.ScreenUtils;
import com.melviria.launcherstyleoppof5theme.common.util.SortUtils;
import com.melviria.launcherstyleoppof5theme.common.util.WidgetUtils;
import com.melviria.launcherstyleoppof5theme.common.util.XmlUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import junit.framework.Assert;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Loads the default launcher layout from the XML resources and the default xpackages,
 * and saves it to the database.
 */
public class WorkspaceLoader implements LauncherDataStore {

    /**
     * Used for resources, styled attributes and id generation throughout; it is also passed to
     * XPackageLoader and DefaultAppRegistry in the constructor.
     */
    private Context context = null;
    /**
     * Widgets are bound against this host in loadAppWidget and loadAutoAppWidget, and
     * XPackageLoader can reach it through getAppWidgetHost.
     */
    private AppWidgetHost appWidgetHost = null;
    /**
     * Every AppInfo passed to updateAppInfo, in the order it arrived. This includes the shortcut
     * items that loadApp creates for missing components, and saveAppInfos writes each entry.
     * Nothing prevents the same component from being appended twice.
     */
    private List<AppInfo> apps = new ArrayList<AppInfo>();
    /**
     * Holds each app under two keys: its ComponentName string and its bare package name. The
     * component key is overwritten by a later app with the same component, while the package key
     * keeps the first app registered for that package.
     */
    private HashMap<String, AppInfo> appsByKey = new HashMap<String, AppInfo>();

    /**
     * Rank of each dock item equals its position in this list at the time it was added.
     */
    private List<DockItem> dockItems = new ArrayList<DockItem>();
    /**
     * Keyed by param name, so a later put with the same key replaces an earlier one. The workspace
     * and appdrawer loaders put their row, column and sort params here and can override a global
     * param with the same key, depending on which section comes later in the XML.
     */
    private Map<String, Param> settingParams = new HashMap<String, Param>();
    /**
     * Holds both plain ScreenInfo and XScreen entries; each screen's rank is this list's size when
     * the screen was added.
     */
    private List<ScreenInfo> screens = new ArrayList<ScreenInfo>();
    /**
     * Items from plain screen elements; saveScreenItems writes these to screen_item.
     */
    private List<ScreenItem> screenItems = new ArrayList<ScreenItem>();
    /**
     * Items from xscreen package files, filled by XPackageLoader.addScreenItem and by loadXGroup.
     */
    private List<XScreenItem> xScreenItems = new ArrayList<XScreenItem>();
    /**
     * Rebuilt from scratch on each loadAppdrawerDefault run.
     */
    private List<AppDrawerItem> appdrawerItems = new ArrayList<AppDrawerItem>();
    /**
     * Filled only through the saveFolder callback; saveFolders writes these.
     */
    private List<FolderInfo> folders = new ArrayList<FolderInfo>();
    /**
     * Filled only through the saveWidget callback; saveShortcuts writes these.
     */
    private List<ShortcutInfo> shortcuts = new ArrayList<ShortcutInfo>();
    /**
     * Folder contents keyed by folder id, filled by saveFolderItems and the xscreen parsers.
     */
    HashMap<Integer,List<FolderItem>> folderItems = new HashMap<Integer,List<FolderItem>>();
    
    
    /**
     * Created with this object as its LauncherDataStore, so what it parses comes back through
     * updateAppInfo, saveFolderItems, saveWidget and saveFolder.
     */
    private XPackageLoader itemParser;
    
    private DefaultAppRegistry componentIdResolver;

    /**
     * No loading happens here; the caller drives loadDefaults, loadAppInfoList, loadFavorites and
     * the save methods.
     */
    public WorkspaceLoader(Context context, AppWidgetHost appWidgetHost) {
        this.context = context;
        this.appWidgetHost = appWidgetHost;
        this.itemParser = new XPackageLoader(context, this);
        componentIdResolver = new DefaultAppRegistry(context);
    }

    /**
     * Static, so it is shared by every instance and guarded by the class lock in loadDefaults.
     * Once it is true, later calls skip all file work for the life of the process.
     */
    private static boolean defaultsLoaded = false;
    
    /**
     * Resets the item folders, copies the bundled xpackages out of assets and records the bundled
     * version code. Does nothing after the first successful run in a process.
     */
    public void loadDefaults() {
    	// synchronized to prevent the multi-thread from collision
    	synchronized(WorkspaceLoader.class) {
	    	if (Logger.isDebug()) Logger.debug(getClass(), "loadDefaultXPackage", null);
	    	// The flag is checked inside the lock, so two threads calling at once run the copy
	    	// only once.
	    	if (!defaultsLoaded) {
	    		Log.d("lun", "loadDefaultXPackage");
	    		// clean the original file
	    		FileUtils.deleteFileOrDirectory(FileUtils.getItemDir(1L));
	    		// clean the tmp folder
	    		long[] spTypes = XPackageLoader.SPECIAL_TYPES;
	    		// Each special type's item folder is removed as well before the assets are copied
	    		// in.
	    		for (long spType : spTypes) {
	    			FileUtils.deleteFileOrDirectory(FileUtils.getItemDir(spType));
	    		}
		        // copy the default xpackages from the assets to the data folder
		        copyAssets(context, "xpackages", "xpackages");
		        itemParser.getRootDir();
		        // Runs after the copy: it records the bundled version code as the saved one, so
		        // isExtraScreenEnabled returns false from then on until the bundled code rises.
		        applyDefaultScreen();
		        // Set only after the copy and version save return. An unchecked exception before
		        // this point leaves the flag false, so the next call retries.
		        defaultsLoaded = true;
	    	}
    	}
    }

    /**
     * Copy everything under the given assets folder into the root data folder
     */
    private void copyAssets(Context context, String assetPath, String userDir) {
        // Precondition: all three arguments are non-null; a null fails the assertion with an
        // Error.
        Assert.assertNotNull(context);
        Assert.assertNotNull(assetPath);
        Assert.assertNotNull(userDir);
        AssetManager assets = context.getResources().getAssets();
        // Output is always placed under FileUtils' root dir, and userDir mirrors assetPath beneath
        // it.
        File outDir = FileUtils.getRootDir();
        File fullOutPath = new File(outDir, userDir);
        // If the folder is missing and cannot be created, the error is logged and nothing in this
        // folder is copied.
        if (!fullOutPath.exists() && !fullOutPath.mkdirs()) {
            Logger.error(FileUtils.class, "copyAssets",
                    "Create out direction error! fail to copy files");
        } else {
            try {
                String[] files = assets.list(assetPath);
                for (String fileName : files) {
                    // The dot test is the only file/folder test. A dotted folder name would be
                    // opened as a file, and an undotted file name would be listed as a folder.
                    if (fileName.contains(".")) {
                        String outName = fileName;
                        // XML files keep their full name; any other file loses everything from its
                        // first dot, so bg.jpg is written as bg.
                        if (FileUtils.isXmlFile(fileName) == false) {
                            outName = FileUtils.getBeforeFirstDot(fileName);
                        }
                        File outFile = new File(fullOutPath, outName);
                        // An existing output file is removed first so the new copy replaces it
                        // entirely.
                        if (outFile.exists()) {
                            outFile.delete();
                        }
                        // A host that lists a folder's files with their inner paths
                        // ("0/xscreen.xml") needs the inner folders made here.
                        outFile.getParentFile().mkdirs();
                        OutputStream myOutput = new FileOutputStream(outFile);
                        InputStream myInput = null;
                        // if RootPath.
                        if (assetPath.length() == 0) {
                            // file name
                            myInput = assets.open(fileName);
                        } else {
                            // inner folder
                            myInput = assets.open(assetPath + File.separator + fileName);
                        }
                        try {
                            // Copies in 1 KB chunks; read returns -1 at the end of the stream,
                            // which stops the loop.
                            byte[] buffer = new byte[1024];
                            int length;
                            while ((length = myInput.read(buffer)) > 0) {
                                myOutput.write(buffer, 0, length);
                            }
                        } finally {
                            if (myInput != null) {
                                myInput.close();
                            }
                            if (myOutput != null) {
                                myOutput.close();
                            }
                        }
                    } else {
                        // The child asset path and output path grow by one segment together, so
                        // the output tree mirrors the asset tree.
                        if (assetPath.length() == 0) {
                            copyAssets(context, fileName, userDir + File.separator + fileName);
                        } else {
                            copyAssets(context, assetPath + File.separator + fileName, userDir
                                    + File.separator + fileName);
                        }
                    }
                }
            } catch (IOException e) {
                // An IOException ends this folder's loop only. A recursive call catches its own
                // exception and returns normally, so the parent carries on with its next entry.
                Logger.exception(FileUtils.class, "copyAssets", e.getMessage(), e);
            }
        }
    }

    /**
     * Rebuilds the app list from the launcher activities the package manager reports. Both
     * collections are cleared first, so repeated calls do not pile up entries.
     */
    public void loadAppInfoList() {
        if (Logger.isDebug())
            Logger.debug(getClass(), "loadAppInfoList", null);
        List<ResolveInfo> rs = PackageUtils.queryLauncherActivities(context);
        // clear
        this.apps.clear();
        this.appsByKey.clear();
        for (ResolveInfo ri : rs) {
            AppInfo appInfo = PackageUtils.createAppItem(this.context, ri);
            // Going through updateAppInfo sets both the component key and the package key for each
            // app.
            updateAppInfo(appInfo);
        }
    }

    /**
     * One transaction for all apps. A failed insert (insert returns -1) is only logged, and the
     * transaction is still marked successful, so the other rows commit.
     */
    public void saveAppInfos(SQLiteDatabase db) {
        if (Logger.isDebug())
            Logger.debug(getClass(), "saveAppInfoList2DB", null);
        try {
            db.beginTransaction();
            for (AppInfo appInfo : apps) {
                long rs = db.insert("app", null, appInfo.toContentValues()); 
                if (rs <= 0) {
                    Logger.error(getClass(), "saveAppInfoList2DB",
                            MessageFormat.format("Insert {0} to DB error, please check!", appInfo));
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Picks the favorites resource by the A/B user: "a" gets defualt_favorite_a, and every other
     * value, including "b" and empty, gets defualt_favorite. The chosen resource is then walked,
     * and each top-level section goes to its loader.
     */
    public void loadFavorites() {
        if (Logger.isDebug())
            Logger.debug(getClass(), "loadFavorites", null);
        XmlResourceParser parser = null;
        LauncherInit.getContext();
        // customise the desktop from xml
        String thisUser = ABTest.getInstance(context).getUser();
        if (!TextUtils.isEmpty(thisUser)
                && thisUser.equals("a")) {
            parser = context.getResources().
                    getXml(R.xml.defualt_favorite_a);
        } else if (!TextUtils.isEmpty(thisUser)
                && thisUser.equals("b")) {
            parser = context.getResources().
                    getXml(R.xml.defualt_favorite);
        } else {
            parser = context.getResources().getXml(R.xml.defualt_favorite);
        }
        
        // The AttributeSet follows the parser. obtainStyledAttributes in any helper therefore
        // reads the attributes of whatever tag the parser is on at that moment, which is why
        // helpers read attributes before calling next.
        AttributeSet attrs = Xml.asAttributeSet(parser);
        try {
            XmlUtils.skipToStartTag(parser);
            int startDepth = parser.getDepth();
            int type = 0;
            // Stops at the closing tag at root depth or at the end of the document. Nested
            // sections are walked by the helpers, each of which returns on its own closing tag, so
            // the depth check keeps this loop running past them.
            while (((type = parser.next()) != XmlPullParser.END_TAG || parser.getDepth() > startDepth)
                    && type != XmlPullParser.END_DOCUMENT) {
                String item = parser.getName();
                // The root tag's name is skipped, whatever its event type.
                if ("favorite".equals(item)) {
                    continue;
                } else if (type == XmlPullParser.START_TAG) {
                    if ("global".equals(item)) {
                        loadGlobalParams(parser, attrs);
                    } else if ("workspace".equals(item)) {
                        loadWorkspaceDefault(parser, attrs);
                    } else if ("dock".equals(item)) {
                        loadDockDefault(parser, attrs);
                    } else if ("appdrawer".equals(item)) {
                        loadAppdrawerDefault(parser, attrs);
                    }
                }
            }
        } catch (Exception e) {
            // Parsing stops at the first exception, and whatever the lists already hold is kept.
            // Assertion failures from the helpers are Errors, so they are not caught here and
            // propagate to the caller.
            Logger.exception(getClass(), "loadFavorites", e.getMessage(), e);
        } finally {
            // The resource parser is closed whether parsing finished or failed.
            if (parser != null) {
                parser.close();
            }
        }
    }

    /**
     * Writes the parsed layout table by table, each step in its own transaction, so one failing
     * step does not roll back the ones before it. Call it only after loadFavorites. Folder rows
     * come from three places: saveFolders, and type-3 items in saveScreenItems and
     * saveXScreenItems.
     */
    public void saveFavorites(SQLiteDatabase db) {
        if (Logger.isDebug())
            Logger.debug(getClass(), "saveFavorites2DB", null);
        this.saveSettingParams(db);
        this.saveDockItems(db);
        this.saveAppdrawerItems(db);
        this.saveScreens(db);
        this.saveFolders(db);
        this.saveShortcuts(db);
        this.saveScreenItems(db);
        this.saveXScreenItems(db);
        this.saveFolderItems(db);
    }

    /**
     * Writes every folder's contents. The map is filled by the saveFolderItems(List, int) callback
     * and by the xscreen parsers, which receive the map directly.
     */
    private void saveFolderItems(SQLiteDatabase db) {
        if (Logger.isDebug())
            Logger.debug(getClass(), "saveFolderItems2DB", null);
        try {
            db.beginTransaction();
            Iterator<Integer> folders = folderItems.keySet().iterator();
            while(folders.hasNext()){
            	Integer fid = folders.next();
            	// One list per folder id; saveFolderItems replaces the list for an id that is
            	// already present.
            	List<FolderItem> items = folderItems.get(fid);
                // Null lists are skipped. The callback never stores null, but XPackageLoader
                // writes into the map directly.
                if (items != null) {
                    for (FolderItem item : items) {
                        long rs = db.insert("folder_item", null, item.toContentValues());
                        if (rs <= 0) {
                            Logger.error(getClass(), "saveFolderItems2DB", MessageFormat
                                    .format("Insert {0} to DB error, please check!", item));
                        }
                    }
                }
            }
            
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
    
    /**
     * Writes the ShortcutInfo rows gathered through the saveWidget callback.
     */
    private void saveShortcuts(SQLiteDatabase db) {
        if (Logger.isDebug())
            Logger.debug(getClass(), "saveShortcuts2DB", null);
        try {
            db.beginTransaction();
            for (ShortcutInfo shortcut : shortcuts) {
                long rs = db.insert("shortcut", null, shortcut.toContentValues());
                if (rs <= 0) {
                    Logger.error(getClass(), "saveShortcuts2DB", MessageFormat
                            .format("Insert {0} to DB error, please check!", shortcut));
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Writes the folders gathered through the saveFolder callback.
     */
    private void saveFolders(SQLiteDatabase db) {
        if (Logger.isDebug())
            Logger.debug(getClass(), "saveFolders2DB", null);
        try {
            db.beginTransaction();
            for (FolderInfo fb : folders) {
                long rs = db.insert("folder", null, fb.toContentValues());
                if (rs <= 0) {
                    Logger.error(getClass(), "saveFolders2DB", MessageFormat
                            .format("Insert {0} to DB error, please check!", fb));
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Writes each xscreen item row, then its payload into the table for its type. A payload is
     * written only when the item row itself was inserted.
     */
    private void saveXScreenItems(SQLiteDatabase db) {
        if (Logger.isDebug())
            Logger.debug(getClass(), "saveXScreenItems2DB", null);
        try {
            db.beginTransaction();
            for (XScreenItem si : xScreenItems) {
                long rs = db.insert("x_screen_item", null, si.toContentValues());
                if (rs <= 0) {
                    Logger.error(getClass(), "saveScreenItems2DB", MessageFormat.format(
                            "Insert ScreenItem[{0}] to DB error, please check!", si));
                } else {
                    // item types: 4 widget, 7 shortcut, 5/6 element or group, 3 folder
                    if (4 == si.getItemType()) {
                        rs = db.insert("widget_item", null,
                                ((AppWidgetInfo) si.getItemInfo()).toContentValues());
                    } else if (7 == si.getItemType()) {
                        rs = db.insert("shortcut", null,
                                ((ShortcutInfo) si.getItemInfo()).toContentValues());
                    } else if (5 == si.getItemType() 
                    		|| 6 == si.getItemType()) {
                    	// Each attribute of the element or group gets its own x_attribute row; an
                    	// empty element list adds none.
                    	for (XAttribute a : ((ElementInfo) si.getItemInfo()).getElements()) {
                    		rs = db.insert("x_attribute", null, a.toContentValues());
                    	}
                    } else if (3 == si.getItemType()) {
                        rs = db.insert("folder", null,
                                ((FolderInfo) si.getItemInfo()).toContentValues());
                    }
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Same pattern as saveXScreenItems, but only widgets and folders have a payload table; app and
     * fake items get only their screen_item row. These items need the context to build their
     * values.
     */
    private void saveScreenItems(SQLiteDatabase db) {
        if (Logger.isDebug())
            Logger.debug(getClass(), "saveScreenItems2DB", null);
        try {
            db.beginTransaction();
            for (ScreenItem si : screenItems) {
                long rs = db.insert("screen_item", null, si.toContentValues(context));
                if (rs <= 0) {
                    Logger.error(getClass(), "saveScreenItems2DB", MessageFormat.format(
                            "Insert ScreenItem[{0}] to DB error, please check!", si));
                } else {
                    if (4 == si.getItemType()) {
                        rs = db.insert("widget_item", null,
                                ((AppWidgetInfo) si.getItemInfo()).toContentValues());
                    } else if (3 == si.getItemType()) {
                        rs = db.insert("folder", null,
                                ((FolderInfo) si.getItemInfo()).toContentValues());
                    }
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * A screen's base row goes in first. An XScreen gets a second row in x_screen, but only if the
     * base insert succeeded.
     */
    private void saveScreens(SQLiteDatabase db) {
        if (Logger.isDebug())
            Logger.debug(getClass(), "saveScreens2DB", null);
        try {
            db.beginTransaction();
            for (ScreenInfo s : screens) {
                long rs = db.insert("screen", null, s.toContentValues());
                if (rs <= 0) {
                    Logger.error(getClass(), "saveScreens2DB", MessageFormat.format(
                            "Insert Screen[{0}] to DB error, please check!", s));
                } else if (s instanceof XScreen) {
                    XScreen xs = (XScreen) s;
                    rs = db.insert("x_screen", null, xs.toScreenValues());
                    if (rs <= 0) {
                        Logger.error(getClass(), "saveScreens2DB", MessageFormat.format(
                                "Insert XScreen[{0}] to DB error, please check!", xs));
                    }
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Writes the drawer items in list order; each item carries its sorted index from
     * loadAppdrawerDefault.
     */
    private void saveAppdrawerItems(SQLiteDatabase db) {
        if (Logger.isDebug())
            Logger.debug(getClass(), "saveAppdraweItems2DB", null);
        try {
            db.beginTransaction();
            for (AppDrawerItem item : appdrawerItems) {
                long rs = db.insert("appdrawer_item", null, item.toContentValues());
                if (rs <= 0) {
                    Logger.error(getClass(), "saveAppdraweItems2DB", MessageFormat.format(
                            "Insert AppdrawerItem[{0}] to DB error, please check!", item));
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * One row per distinct key, because the map keeps only the last Param put under each key.
     */
    private void saveSettingParams(SQLiteDatabase db) {
        if (Logger.isDebug())
            Logger.debug(getClass(), "saveSettingParam2DB", null);
        try {
            db.beginTransaction();
            Collection<Param> params = settingParams.values();
            for (Param p : params) {
                long rs = db.insert("launcher_setting", null, p.toContentValues());
                if (rs <= 0) {
                    Logger.error(getClass(), "saveSettingParam2DB", MessageFormat.format(
                            "Insert Param[{0}] to DB error, please check!", p));
                } else if (Logger.isDebug()) {
                    Logger.debug(getClass(), "saveSettingParam2DB", MessageFormat.format(
                            "Insert Param[{0}] to DB.", p));
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Writes the dock items; each carries the rank it was given when it was added.
     */
    private void saveDockItems(SQLiteDatabase db) {
        if (Logger.isDebug())
            Logger.debug(getClass(), "saveDockItems2DB", null);
        try {
            db.beginTransaction();
            for (DockItem d : dockItems) {
                long rs = db.insert("dock_item", null, d.toContentValues());
                if (rs <= 0) {
                    Logger.error(getClass(), "saveDockItems2DB", MessageFormat.format(
                            "Insert DockItem[{0}] to DB error, please check!", d));
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Reads param children into settingParams. value_string wins over value: value=3 with no
     * string gives "3", and neither attribute gives "-1". value_type defaults to 1.
     */
    private void loadGlobalParams(XmlResourceParser parser, AttributeSet attrs)
            throws XmlPullParserException, IOException {
        if (Logger.isDebug())
            Logger.debug(getClass(), "loadGlobalParams", null);
        int startDepth = parser.getDepth();
        int type = 0;
        // Unlike loadFavorites, this loop has no end-of-document check, so it relies on the
        // section being closed.
        while ((type = parser.next()) != XmlPullParser.END_TAG || parser.getDepth() > startDepth) {
            String item = parser.getName();
            // Obtained for every event, including text and end tags, and recycled at the end of
            // each pass.
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.launcher);
            if (type == XmlPullParser.START_TAG && a != null) {
                if ("param".equals(item)) {
                    String key = a.getString(R.styleable.launcher_key);
                    int valueType = a.getInt(R.styleable.launcher_value_type, 1);
                    int value = a.getInt(R.styleable.launcher_value, -1);
                    String valueString = a.getString(R.styleable.launcher_value_string);
                    Param param = new Param(key, -1, valueType, valueString != null ? valueString : String.valueOf(value));
                    // A repeated key replaces the earlier Param.
                    settingParams.put(key, param);
                    Logger.debug(getClass(), "loadGlobalParams", param.toString());
                }
            }
            a.recycle();
        }
    }

    /**
     * Fills the dock from fake and app children, capped by dock_size. The cap defaults to 0, so a
     * dock tag without dock_size adds nothing. With dock_size=4 and six accepted children, only
     * the first four are added.
     */
    private void loadDockDefault(XmlResourceParser parser, AttributeSet attrs)
            throws XmlPullParserException, IOException {
        if (Logger.isDebug())
            Logger.debug(getClass(), "loadDockDefault", null);
        TypedArray dockSizeAttrs = context.obtainStyledAttributes(attrs, R.styleable.launcher);
        int dockSize = dockSizeAttrs.getInt(R.styleable.launcher_dock_size, 0);
        dockSizeAttrs.recycle();
        int startDepth = parser.getDepth();
        int type = 0;
        // clear
        dockItems.clear();
        while ((type = parser.next()) != XmlPullParser.END_TAG || parser.getDepth() > startDepth) {
            String item = parser.getName();
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.launcher);
            // The cap counts accepted items only, so a skipped app leaves room for a later child.
            if (type == XmlPullParser.START_TAG && a != null && dockItems.size() < dockSize) {
                if ("fake".equals(item)) {
                    int id = LayoutUtils.generateId(context);
                    int fakeIconId = a.getInteger(R.styleable.launcher_fake_icon_id, -1);
                    // Rank is the current size, which keeps ranks contiguous (0, 1, 2, …) over
                    // accepted items.
                    int rank = dockItems.size();
                    FakeInfo fakeInfo = FakeIconLauncher.getFakeIcon(fakeIconId);
                    DockItem d = new DockItem(id, fakeInfo, rank);
                    dockItems.add(d);
                    if (Logger.isDebug())
                        Logger.debug(getClass(), "loadDockDefault", d.toString());
                } else if ("app".equals(item)) {
                    int id = LayoutUtils.generateId(context);
                    String pn = a.getString(R.styleable.launcher_package_name);
                    String cn = a.getString(R.styleable.launcher_class_name);
                    // Only an app in state 1 is used. If none matches, the child is dropped
                    // without a placeholder, unlike loadApp.
                    AppInfo appInfo = this.findInstalledApp(new ComponentName(pn, cn));
                    if (null != appInfo) {
                        int rank = dockItems.size();
                        DockItem d = new DockItem(id, appInfo, rank);
                        dockItems.add(d);
                        if (Logger.isDebug())
                            Logger.debug(getClass(), "loadDockDefault", d.toString());
                    }
                }
            }
            a.recycle();
        }
    }

    /**
     * Stores the grid size as screen_row and screen_col params, then loads each screen or xscreen
     * child in document order. Missing attributes fall back to the def_screen_row and
     * def_screen_col integer resources.
     */
    private void loadWorkspaceDefault(XmlResourceParser parser, AttributeSet attrs)
            throws XmlPullParserException, IOException {
        if (Logger.isDebug()) {
            Logger.debug(getClass(), "loadWorkspaceDefault", null);
        }
        // Attributes must be read before the first next(), because the AttributeSet moves with the
        // parser.
        TypedArray screenRowAttrs = context.obtainStyledAttributes(attrs, R.styleable.launcher);
        int defRow = context.getResources().getInteger(R.integer.def_screen_row);
        int defCol = context.getResources().getInteger(R.integer.def_screen_col);
        int workspaceRows = screenRowAttrs.getInt(R.styleable.launcher_workspace_row, defRow);
        int workspaceCols = screenRowAttrs.getInt(R.styleable.launcher_workspace_col, defCol);
        Param paramRow = new Param("screen_row", 1, workspaceRows);
        Param paramCol = new Param("screen_col", 1, workspaceCols);
        settingParams.put("screen_row", paramRow);
        settingParams.put("screen_col", paramCol);
        if (Logger.isDebug()) {
            Logger.debug(getClass(), "loadWorkspaceDefault", "paramRow=" + paramRow);
            Logger.debug(getClass(), "loadWorkspaceDefault", "paramCol=" + paramCol);
        }
        int startDepth = parser.getDepth();
        int type = 0;
        // Only screen and xscreen start tags are acted on; the events of any other child pass
        // through without effect.
        while (((type = parser.next()) != XmlPullParser.END_TAG || parser.getDepth() > startDepth)) {
            String item = parser.getName();
            if (type == XmlPullParser.START_TAG) {
                if ("screen".equals(item)) {
                    loadScreen(parser, attrs);
                } else if ("xscreen".equals(item)) {
                    loadXScreen(parser, attrs);
                }
            }
        }

        screenRowAttrs.recycle();
    }

    /**
     * Adds a screen with a fresh id and rank equal to the current screen count, then hands each
     * child tag to its loader with that screen's id.
     */
    private void loadScreen(XmlResourceParser parser, AttributeSet attrs)
            throws XmlPullParserException, IOException {
        // is_home_screen is read before the loop, while the parser still sits on the screen tag.
        TypedArray inflater = context.obtainStyledAttributes(attrs, R.styleable.launcher);
        boolean isHomeScreen = inflater.getBoolean(R.styleable.launcher_is_home_screen, false);
        inflater.recycle();

        int screenId = LayoutUtils.generateId(context);
        int rank = screens.size();
        ScreenInfo s = new ScreenInfo(screenId, rank);
        s.setHomeScreen(isHomeScreen);
        screens.add(s);
        if (Logger.isDebug())
            Logger.debug(getClass(), "loadScreen", s.toString());
        int startDepth = parser.getDepth();
        int type = 0;
        // Most child loaders do not advance the parser, so this loop meets their end tags itself;
        // the depth check keeps it going until the screen's own end tag.
        while ((type = parser.next()) != XmlPullParser.END_TAG || parser.getDepth() > startDepth) {
            String item = parser.getName();
            if (type == XmlPullParser.START_TAG) {
                if ("app".equals(item)) {
                    loadApp(parser, attrs, screenId);
                } else if ("app_widget".equals(item)) {
                    loadAppWidget(parser, attrs, screenId);
                } else if ("app_group".equals(item)) {
                    loadAppGroup(parser, attrs, screenId);
                } else if ("fake".equals(item)) {
                    loadFake(parser, attrs, screenId);
                } else if ("folder".equals(item)) {
                	loadFolder(parser, attrs, screenId);
                } else if ("auto_app".equals(item)) {
                    loadAutoApp(parser, attrs, screenId);
                } else if ("auto_app_widget".equals(item)) {
                    loadAutoAppWidget(parser, attrs, screenId);
                }
            }
        }
    }

    /**
     * Places an empty 1x1 folder titled from the name resource (title null when there is none).
     * Child tags of the folder element are not read here, so the loadScreen loop meets them next
     * and handles them as its own.
     */
    private void loadFolder(XmlResourceParser parser, AttributeSet attrs,
            int screenId) {
    	TypedArray inflater = context.obtainStyledAttributes(attrs, R.styleable.launcher);
    	int cellX = inflater.getInt(R.styleable.launcher_cell_x, 0);
        int cellY = inflater.getInt(R.styleable.launcher_cell_y, 0);
        int nameRes = inflater.getResourceId(R.styleable.launcher_name, 0);
        String title = null;
        if (nameRes != 0) {
        	title = context.getResources().getString(nameRes);
        }
        int fi = LayoutUtils.generateId(context);
        FolderInfo folder = new FolderInfo(fi, 0);
        folder.setTitle(title);
        
        int id = LayoutUtils.generateId(context);
        // The folder object is the item's payload, so saveScreenItems writes it to the folder
        // table as type 3.
        ScreenItem item = new ScreenItem(id, screenId, folder);
        item.setCellPosition(cellX, cellY);
        item.setSpan(1, 1);
        // The item keeps the folder's title too: loading it back sets the folder's from it.
        item.setTitle(title);
        
        screenItems.add(item);
        if (Logger.isDebug()) {
            Logger.debug(getClass(), "loadFolder", item.toString());
        }
        
        inflater.recycle();
	}

	/**
	 * Places a 1x1 placeholder icon chosen by fake_icon_id, which is -1 when absent.
	 */
	private void loadFake(XmlResourceParser parser, AttributeSet attrs,
            int screenId) {
        TypedArray inflater = context.obtainStyledAttributes(attrs, R.styleable.launcher);
        int id = LayoutUtils.generateId(context);
        int cellX = inflater.getInt(R.styleable.launcher_cell_x, 0);
        int cellY = inflater.getInt(R.styleable.launcher_cell_y, 0);
        int fakeId = inflater.getInteger(R.styleable.launcher_fake_icon_id, -1);

        FakeInfo fi = FakeIconLauncher.getFakeIcon(fakeId);
        // An unknown fake id fails this assertion. The resulting Error is not caught by
        // loadFavorites and propagates out of the whole load.
        Assert.assertNotNull("fakeInfoId=" + fakeId, fi);

        ScreenItem item = new ScreenItem(id, screenId, fi);
        item.setCellPosition(cellX, cellY);
        item.setSpan(1, 1);
        
        screenItems.add(item);
        if (Logger.isDebug()) {
            Logger.debug(getClass(), "loadFake", item.toString());
        }

        inflater.recycle();
    }

    /**
     * Binds the named provider through AppWidgetRegistry and places it with the given span (1x1 by
     * default). package_name and class_name are both required, because ComponentName rejects null.
     */
    private void loadAppWidget(XmlResourceParser parser, AttributeSet attrs, int screenId) {
        TypedArray inflater = context.obtainStyledAttributes(attrs, R.styleable.launcher);
        int id = LayoutUtils.generateId(context);
        int cellX = inflater.getInt(R.styleable.launcher_cell_x, 0);
        int cellY = inflater.getInt(R.styleable.launcher_cell_y, 0);
        int spanX = inflater.getInt(R.styleable.launcher_w_span, 1);
        int spanY = inflater.getInt(R.styleable.launcher_h_span, 1);
        String pn = inflater.getString(R.styleable.launcher_package_name);
        String cn = inflater.getString(R.styleable.launcher_class_name);
        int imgRes = inflater.getResourceId(R.styleable.launcher_img, 0);

        AppWidgetRegistry widgetInfoRegistry = AppWidgetRegistry.getInstance();
        AppWidgetInfo aw = widgetInfoRegistry.bindWidget(context, appWidgetHost,
                new ComponentName(pn, cn));
        // The widget takes the layout id, so the screen_item row and the widget_item row share one
        // id.
        aw.setId(id);

        ScreenItem item = new ScreenItem(id, screenId, aw);
        item.setCellPosition(cellX, cellY);
        item.setSpan(spanX, spanY);
        // Only a widget that is not enabled is marked pending here; loadAutoAppWidget marks every
        // widget pending.
        if (!aw.isEnabled()) {
            item.setPending(true);
        }
        item.setImgRes(imgRes);
        screenItems.add(item);
        if (Logger.isDebug())
            Logger.debug(getClass(), "loadAppWidget", item.toString());
        inflater.recycle();
    }

    /**
     * Places a 1x1 app icon. If the component is not in appsByKey, a shortcut item is created with
     * the XML title, registered through updateAppInfo so saveAppInfos writes it, and the screen
     * item is marked pending.
     */
    private void loadApp(XmlResourceParser parser, AttributeSet attrs, int screenId) {
        TypedArray inflater = context.obtainStyledAttributes(attrs, R.styleable.launcher);
        int id = LayoutUtils.generateId(context);
        int cellX = inflater.getInt(R.styleable.launcher_cell_x, 0);
        int cellY = inflater.getInt(R.styleable.launcher_cell_y, 0);
        String pn = inflater.getString(R.styleable.launcher_package_name);
        String cn = inflater.getString(R.styleable.launcher_class_name);
        inflater.getBoolean(R.styleable.launcher_highlight, false);
        int nameRes = inflater.getResourceId(R.styleable.launcher_name, 0);
        int imgRes = inflater.getResourceId(R.styleable.launcher_img, 0);
        ComponentName cmp = new ComponentName(pn, cn);

        String title = null;
        if (nameRes != 0) {
            title = context.getResources().getString(nameRes);
        }
        // The lookup ignores state, so an app known under this component is used even if it is not
        // state 1.
        AppInfo appInfo = this.findAppByComponent(cmp);
        boolean isInserted = false;
        if (appInfo == null) {
            appInfo = PackageUtils.createShortcutItem(context, cmp);
            appInfo.setTitle(title);
            this.updateAppInfo(appInfo);
            isInserted = true;
        }
        ScreenItem item = new ScreenItem(id, screenId, appInfo);
        item.setCellPosition(cellX, cellY);
        item.setSpan(1, 1);
        item.setPending(isInserted);
        // The title and image resource ids are kept on the item whether the app was found or
        // created.
        item.setTitleRes(nameRes);
        item.setImgRes(imgRes);
        screenItems.add(item);
        if (Logger.isDebug())
            Logger.debug(getClass(), "loadApp", item.toString());
        inflater.recycle();
    }

    /**
     * Shows the first package from the auto_app_id string array that has an entry in appsByKey. If
     * none does, it shows the fake icon instead. For example, with ["p1", "p2"] and only p2 known,
     * p2's app is placed.
     */
    private void loadAutoApp(XmlResourceParser parser, AttributeSet attrs, int screenId) {
        TypedArray inflater = context.obtainStyledAttributes(attrs, R.styleable.launcher);
        int id = LayoutUtils.generateId(context);
        int fakeId = inflater.getInteger(R.styleable.launcher_fake_icon_id, -1);
        int cellX = inflater.getInt(R.styleable.launcher_cell_x, 0);
        int cellY = inflater.getInt(R.styleable.launcher_cell_y, 0);
        int resId = inflater.getResourceId(R.styleable.launcher_auto_app_id, 0);
        String[] pkgs = null;
        // With no array resource, the list is empty and the fake icon is used.
        if (resId > 0) {
            pkgs = context.getResources().getStringArray(resId);
        } else {
            pkgs = new String[0];
        }
        AppInfo app = null;
        for (String pkg : pkgs) {
            // This package lookup also matches shortcut items created by loadApp, because
            // updateAppInfo gives them a package key when none exists.
            app = this.findAppInfoByPackage(pkg);
            if (app != null) {
                break;
            }
        }
        ScreenItem item = null;
        if (app != null) {
            item = new ScreenItem(id, screenId, app);
            item.setCellPosition(cellX, cellY);
            item.setSpan(1, 1);
        } else {
            FakeInfo fakeInfo = FakeIconLauncher.getFakeIcon(fakeId);
            // The fake fallback must resolve; a null result fails the assertion with an Error.
            Assert.assertNotNull("fakeInfoId=" + fakeId, fakeInfo);
            item = new ScreenItem(id, screenId, fakeInfo);
            item.setCellPosition(cellX, cellY);
            item.setSpan(1, 1);
        }
        screenItems.add(item);
        if (Logger.isDebug())
            Logger.debug(getClass(), "loadAutoApp", item.toString());
        inflater.recycle();
    }

    /**
     * Chooses a widget from the auto_app_id packages and places it pending. The candidate
     * providers are the installed ones grouped by package, tried in array order.
     */
    private void loadAutoAppWidget(XmlResourceParser parser, AttributeSet attrs, int screenId) {
        TypedArray inflater = context.obtainStyledAttributes(attrs, R.styleable.launcher);
        int id = LayoutUtils.generateId(context);
        int cellX = inflater.getInt(R.styleable.launcher_cell_x, 0);
        int cellY = inflater.getInt(R.styleable.launcher_cell_y, 0);
        int spanX = inflater.getInt(R.styleable.launcher_w_span, 1);
        int spanY = inflater.getInt(R.styleable.launcher_h_span, 1);
        int imgRes = inflater.getResourceId(R.styleable.launcher_img, 0);
        int resId = inflater.getResourceId(R.styleable.launcher_auto_app_id, 0);
        String[] pkgs = null;
        if (resId > 0) {
            pkgs = context.getResources().getStringArray(resId);
        } else {
            pkgs = new String[0];
        }
        // The set is used only to filter installed providers; array order is kept by looping over
        // pkgs below.
        HashSet<String> setPkgs = new HashSet<String>(Arrays.asList(pkgs));
        List<AppWidgetProviderInfo> installedWidgets = WidgetUtils.getInstalledProviders2(context);
        Map<String, List<AppWidgetProviderInfo>> validWidgets = new HashMap<String, List<AppWidgetProviderInfo>>();
        for (AppWidgetProviderInfo a : installedWidgets) {
            String pkgName = a.provider.getPackageName();
            if (setPkgs.contains(pkgName)) {
                List<AppWidgetProviderInfo> hasAdd = validWidgets.get(pkgName);
                if (hasAdd == null) {
                    hasAdd = new ArrayList<AppWidgetProviderInfo>(1);
                    validWidgets.put(pkgName, hasAdd);
                }
                hasAdd.add(a);
            }
        }
        /** Try to find the tallest widget with the same width that fits the given height */
        ComponentName cn = null;
        boolean needConfig = false;
        for (String pn : pkgs) {
            List<AppWidgetProviderInfo> ls = validWidgets.get(pn);
            if (ls == null || ls.isEmpty()) {
                continue;
            }
            // Example: spanX=4, spanY=2, and providers of 4x1, 4x2 and 4x3. The 4x3 is too tall,
            // and 4x2 beats 4x1, so 4x2 is chosen. With only a 4x1 available, spanY shrinks to 1.
            int matchedH = 0;
            for (AppWidgetProviderInfo a : ls) {
                int[] span = WidgetUtils.getWidgetCellSpan(context, a);
                // Width must match exactly and height may not exceed spanY. The strict > keeps the
                // first provider on a tie.
                if (span[0] == spanX && span[1] <= spanY && span[1] > matchedH) {
                    matchedH = span[1];
                    cn = a.provider;
                    needConfig = (a.configure != null);
                }
            }
            // The first package with any fitting provider wins; later packages are not examined.
            if (cn != null) {
                spanY = matchedH;
                break;
            }
        }
        // needConfig stays false on this path, so the fallback widget is never marked for
        // configuration.
        if (cn == null) {
            // Fall back to the given component, or to a default weather widget if none is given
            String pn = inflater.getString(R.styleable.launcher_package_name);
            String cName = inflater.getString(R.styleable.launcher_class_name);
            if ((pn == null) || (cName == null)) {
                pn = "com.gau.go.launcherex.gowidget.weatherwidget";
                cName = "com.gau.go.launcherex.gowidget.weather.systemwidget.AppWidget42Provider";
            }
            cn = new ComponentName(pn, cName);
        }
        AppWidgetRegistry widgetInfoRegistry = AppWidgetRegistry.getInstance();
        AppWidgetInfo aw = widgetInfoRegistry.bindWidget(context, appWidgetHost, cn, false);
        // mark the widget for configuration if its provider has a configure activity
        aw.setConfigured(needConfig);
        aw.setId(id);
        ScreenItem item = new ScreenItem(id, screenId, aw);
        item.setCellPosition(cellX, cellY);
        item.setSpan(spanX, spanY);
        // Always pending, whether or not a provider was matched.
        item.setPending(true);
        item.setImgRes(imgRes);
        screenItems.add(item);
        if (Logger.isDebug()) {
            Logger.debug(getClass(), "loadAppWidget", item.toString());
        }
        inflater.recycle();
    }
    /**
     * Places the first installed app listed in the group at the group's cell, as 1x1. If no listed
     * app is installed, nothing is added.
     */
    private void loadAppGroup(XmlResourceParser parser, AttributeSet attrs, int screenId)
            throws XmlPullParserException, IOException {
        if (Logger.isDebug())
            Logger.debug(getClass(), "loadAppGroup", null);
        TypedArray ga = context.obtainStyledAttributes(attrs, R.styleable.launcher);
        int cellX = ga.getInt(R.styleable.launcher_cell_x, 0);
        int cellY = ga.getInt(R.styleable.launcher_cell_y, 0);
        // The cell attributes are read before the loop moves the parser onto the children.
        ga.recycle();
        int startDepth = parser.getDepth();
        int type = 0;
        // Only the first installed app of the group is added
        AppInfo showedApp = null;
        while ((type = parser.next()) != XmlPullParser.END_TAG || parser.getDepth() > startDepth) {
            String item = parser.getName();
            // Once an app is found, later children are still consumed but ignored, so the loop
            // ends on the group's own closing tag.
            if (type == XmlPullParser.START_TAG && showedApp == null) {
                if ("app".equals(item)) {
                    TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.launcher);
                    String pn = a.getString(R.styleable.launcher_package_name);
                    String cn = a.getString(R.styleable.launcher_class_name);
                    Logger.debug(getClass(), "loadAppGroup",
                            MessageFormat.format("App[pkgName={0},clsName={1}]", pn, cn));
                    showedApp = this.findInstalledApp(new ComponentName(pn, cn));
                    a.recycle();
                }
            }
        }
        if (showedApp != null) {
            int id = LayoutUtils.generateId(context);
            ScreenItem s = new ScreenItem(id, screenId, showedApp);
            s.setCellPosition(cellX, cellY);
            s.setSpan(1, 1);
            screenItems.add(s);
            Logger.debug(getClass(), "loadAppGroup", s.toString());
        }
    }

    /**
     * Adds an XScreen built from item_id and year, then reads that xpackage's screen file through
     * a separate file parser. It copies the file's background into the wallpaper folder and hands
     * each child tag to XPackageLoader, along with the file's folder and a scale factor. The
     * resource parser is not advanced.
     */
    private void loadXScreen(XmlResourceParser parser, AttributeSet attrs)
            throws XmlPullParserException, IOException {
        if (Logger.isDebug())
            Logger.debug(getClass(), "loadXScreen", null);
        TypedArray inflater = context.obtainStyledAttributes(attrs, R.styleable.launcher);
        boolean isHomeScreen = inflater.getBoolean(R.styleable.launcher_is_home_screen, false);
        int iid = inflater.getInt(R.styleable.launcher_item_id, 0);
        int year = inflater.getInt(R.styleable.launcher_year, 0);
        int screenId = LayoutUtils.generateId(context);
        int rank = screens.size();
        XScreen xs = new XScreen(screenId, rank, iid, year);
        xs.setHomeScreen(isHomeScreen);
        // The screen is listed before the file lookup, so a missing file still leaves an empty
        // screen in the layout.
        screens.add(xs);
        File th = itemParser.getXScreenFile(xs.getXPkgId(), xs.getXPkgScreenIndex());
        if (th != null) {
            ScreenUtils.ScaleInfo scale = null;
            XmlPullParser xmlThemeDecr = XmlUtils.createParserFromFile(th);
            XmlUtils.skipToStartTag(xmlThemeDecr);
            String xn = xmlThemeDecr.getName();
            // If the file's root tag is not xscreen, no wallpaper is taken and scale stays null,
            // which is passed on to every item loader.
            if ("xscreen".equals(xn)) {
                // Get wallpaper
                String wall = XmlUtils.getStringAttribute(xmlThemeDecr, "background");
                if (wall != null) {
                    File drawer = FileUtils.getDrawableFile(th.getParentFile(), wall);
                    if (drawer != null && drawer.exists()) {
                        // The destination is built by getUniqueFile inside the wallpaper folder.
                        // The screen gets the path only if the copy reported success.
                        File destFile = FileUtils.getUniqueFile(new File(FileUtils
                                .getWallpaperDir(), drawer.getName()));
                        Assert.assertNotNull(destFile);
                        boolean isSave = FileUtils.copyFile(drawer, destFile);
                        if (isSave) {
                            xs.setBgImgPath(destFile.getAbsolutePath());
                        }
                    }
                }
                int defSW = ScreenUtils.getScreenWidth(context);
                int defSH = ScreenUtils.getScreenHeight(context);
                float density = ScreenUtils.getDensity();

                // Each design value defaults to the current device's value, so a file without
                // these attributes is compared with the current device's own size and density.
                int sw = XmlUtils.getDimensionAttribute(xmlThemeDecr, "device_screen_width", defSW);
                int sh = XmlUtils.getDimensionAttribute(xmlThemeDecr, "device_screen_height", defSH);
                float sX = XmlUtils.getFloatAttribute(xmlThemeDecr, "device_screen_density",
                        density);
                scale = ScreenUtils.createScale(sw, sh, sX, defSW, defSH, density, 2);
            }
            int startDepth = xmlThemeDecr.getDepth();
            int type = 0;
            // This loop also stops at the end of the document, so a truncated file ends parsing
            // instead of looping.
            while (((type = xmlThemeDecr.next()) != XmlPullParser.END_TAG || xmlThemeDecr.getDepth() > startDepth)
                    && type != XmlPullParser.END_DOCUMENT) {
                String item = xmlThemeDecr.getName();
                XScreenItem si = null;
                if ("xscreen".equals(item)) {
                    continue;
                }
                if (type == XmlPullParser.START_TAG) {
                    if ("app".equals(item)) {
                        si = itemParser.loadXApp(xmlThemeDecr, screenId, th.getParentFile(), scale);
                    } else if ("app_widget".equals(item)) {
                        si = itemParser.loadXAppWidget(xmlThemeDecr, screenId, th.getParentFile(), scale);
                    } else if ("xelement".equals(item)) {
                        si = itemParser.loadXElement(xmlThemeDecr, screenId, th.getParentFile(), scale);
                    } else if ("xgroup".equals(item)){
                    	// loadXGroup adds its items straight into xScreenItems and folderItems, so
                    	// si stays null for this tag.
                    	itemParser.loadXGroup(xScreenItems, xmlThemeDecr, screenId, th.getParentFile(), scale, folderItems);
                    } else if ("fake".equals(item)){
                    	si = itemParser.loadXFake(xmlThemeDecr, screenId, th.getParentFile(), scale);
                    } else if ("shortcut".equals(item)) {
                    	si = itemParser.loadXShortcut(xmlThemeDecr, screenId, th.getParentFile(), scale);
                    } else if ("folder".equals(item)) {
                    	si = itemParser.loadXFolder(xmlThemeDecr, screenId, th.getParentFile(), scale, folderItems);
                    }
                    // Also reached with si null, for xgroup and for unrecognised tags.
                    XPackageLoader.addScreenItem(xScreenItems, si);
                }

            }
            inflater.recycle();
        }
    }

    /**
     * Find app by given package name.
     * @return Return then corresponding AppInfo, null if no one can be found.
     */
    @Override
    public AppInfo findAppInfoByPackage(String packageName) {
        // Returns the first app registered for the package, because updateAppInfo never replaces a
        // package key.
        return packageName != null ? appsByKey.get(packageName) : null;
    }

    private AppInfo findAppByComponent(ComponentName componentName) {
        // Looks up the component key, the ComponentName string such as ComponentInfo{pkg/cls}.
        return componentName != null ? appsByKey.get(componentName.toString()) : null;
    }

    /**
     * Linear scan of apps in insertion order; only a state-1 app with an equal component matches,
     * and the first match is returned.
     */
    private AppInfo findInstalledApp(ComponentName componentName) {
        for (AppInfo appInfo : this.apps) {
            // state 1: installed
            if (appInfo.getState() == 1 && //
                    appInfo.getComponentName().equals(componentName)) {
                return appInfo;
            }
        }
        return null;
    }

    @Override
    public AppInfo findAppInfo(ComponentName componentName, boolean needFindSameId) {
        // Starts with the exact component match, whatever its state.
        AppInfo insertedAppInfo = this.findAppByComponent(componentName);

        if (	// mean need to find the same id app
        		needFindSameId == true &&
                // shortcut's component name is null
                componentName != null &&
                // cannot find this app
                (insertedAppInfo == null || insertedAppInfo.getState() != 1)
                ) {
            AppInfo similarApp = this.findAppWithSameId(componentName);
            if (similarApp != null) {
                insertedAppInfo = similarApp;
            }
        }
        return insertedAppInfo;
    }

    /**
     * Finds another app in the same category as the given component. Apps with the same component
     * and apps whose category is 0 are skipped, and the first match in apps order is returned. The
     * matched app's state is not checked.
     */
    private AppInfo findAppWithSameId(ComponentName component) {
        String packageName = null;
        String className = null;
        if (component == null) {
            return null;
        }
        packageName = component.getPackageName();
        className = component.getClassName();
        int basicComponentId = componentIdResolver.resolveCategory(packageName, className);
        // 0 means the component has no known category
        if (basicComponentId != 0) {
            for (AppInfo appInfo : apps) {
                ComponentName otherComponent = appInfo.getComponentName();
                if (component.equals(otherComponent)) {
                    continue;
                }
                int otherComponentId = componentIdResolver.resolveCategory(otherComponent
                        .getPackageName(), otherComponent.getClassName());
                if (otherComponentId == 0) {
                    continue;
                }
                if (basicComponentId == otherComponentId) {
                    return appInfo;
                }
            }
        }
        return null;
    }

    @Override
    public AppWidgetHost getAppWidgetHost() {
        return this.appWidgetHost;
    }

    @Override
    public void updateAppInfo(AppInfo newApp) {
        // Null is ignored. The component key always points to the newest app for that component,
        // while the package key is set only if the package has none yet.
        if (newApp != null) {
            apps.add(newApp);
            appsByKey.put(newApp.getComponentName().toString(), newApp);
            String packageName = newApp.getComponentName().getPackageName();
            // If they only have the packageName
            if (!appsByKey.containsKey(packageName)) {
                appsByKey.put(packageName, newApp);
            }
        }
    }

    @Override
    public void saveFolderItems(List<FolderItem> items, int folderId) {
        if (items != null) {
            folderItems.put(folderId, items);
        }
    }

    @Override
    public void saveWidget(ShortcutInfo shortcut) {
        shortcuts.add(shortcut);
    }

    @Override
    public void saveFolder(FolderInfo folder) {
        folders.add(folder);
    }

    @Override
    public void updateAppInfos(List<AppInfo> apps) {

    }

    /**
     * Reads the drawer's grid size and sort settings into four params, then builds drawer items
     * from every state-1 app, sorted. The row and column come from the workspace_row and
     * workspace_col attributes on the appdrawer tag, with def_appdrawer_row and def_appdrawer_col
     * as defaults. Sort type and direction default to 0.
     */
    private void loadAppdrawerDefault(XmlResourceParser parser, AttributeSet attrs)
            throws XmlPullParserException, IOException {
        if (Logger.isDebug())
            Logger.debug(getClass(), "loadAppdrawerDefault", null);
        TypedArray appdrawerSizeAttrs = context.obtainStyledAttributes(attrs, R.styleable.launcher);
        int defRow = context.getResources().getInteger(R.integer.def_appdrawer_row);
        int defCol = context.getResources().getInteger(R.integer.def_appdrawer_col);
        int appdrawerRows = appdrawerSizeAttrs.getInt(R.styleable.launcher_workspace_row,
                defRow);
        int appdrawerCols = appdrawerSizeAttrs.getInt(R.styleable.launcher_workspace_col,
                defCol);
        Param paramRow = new Param("appdrawer_row", 2, appdrawerRows);
        Param paramCol = new Param("appdrawer_col", 2, appdrawerCols);
        settingParams.put("appdrawer_row", paramRow);
        settingParams.put("appdrawer_col", paramCol);

        int sortType = appdrawerSizeAttrs.getInt(R.styleable.launcher_sort_type, 0);
        int sortDirection = appdrawerSizeAttrs.getInt(R.styleable.launcher_sort_direction, 0);
        Param paramSortType = new Param("appdrawer_sort_type", 2, sortType);
        Param paramSortDirection = new Param("appdrawer_sort_direction", 2, sortDirection);
        settingParams.put("appdrawer_sort_type", paramSortType);
        settingParams.put("appdrawer_sort_direction", paramSortDirection);
        if (Logger.isDebug()) {
            Logger.debug(getClass(), "loadAppdrawerDefault", "paramRow=" + paramRow);
            Logger.debug(getClass(), "loadAppdrawerDefault", "paramCol=" + paramCol);
            Logger.debug(getClass(), "loadAppdrawerDefault", "paramSortType=" + paramSortType);
            Logger.debug(getClass(), "loadAppdrawerDefault", "paramSortDirection=" + paramSortDirection);
        }

        // sort for app drawer items
        List<AppInfo> sortAppInfos = new ArrayList<AppInfo>();
        for (AppInfo appInfo : this.apps) {
            // only installed app can be added to app drawer
            if (appInfo.getState() == 1) {
                sortAppInfos.add(appInfo);
            }
        }
        SortUtils.sortAppItems(sortAppInfos, sortType, sortDirection);
        // clear
        appdrawerItems.clear();
        // Each index is the app's position after sorting, so indexes run 0 to n-1 with no gaps.
        for (int index = 0; index < sortAppInfos.size(); index++) {
            AppInfo appInfo = sortAppInfos.get(index);
            int id = LayoutUtils.generateId(context);
            AppDrawerItem ad = new AppDrawerItem(id, appInfo);
            ad.setIndex(index);
            appdrawerItems.add(ad);
        }
        appdrawerSizeAttrs.recycle();
    }

	/**
	 * True only when the bundled default xpackage version code is higher than the saved one. For
	 * example, bundled 5 and saved 4 gives true, and equal codes give false. After loadDefaults
	 * has run, the two codes are equal, so it returns false.
	 */
	public boolean isExtraScreenEnabled() {
		int currentVersoinCode = XPackageLoader.getCurrentDefaultXpackageVersionCode(context);
		int oldVersoinCode = XPackageLoader.getSavedXpackageVersionCode(context);
		 
		 // this means the default screens updated
		if (currentVersoinCode > oldVersoinCode) {
			return true;
		} else {
			return false;
		}
	}
	
	// we mark current package version code as the old version code now
	private void applyDefaultScreen() {
		XPackageLoader.saveCurrentDefaultXpackageVersionCode(XPackageLoader.getCurrentDefaultXpackageVersionCode(context),context);
	}

}

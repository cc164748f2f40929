package com.melviria.launcherstyleoppof5theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import com.melviria.launcherstyleoppof5theme.common.callback.LoadCallback;
import com.melviria.launcherstyleoppof5theme.common.callback.Request;
import com.melviria.launcherstyleoppof5theme.common.info.AppInfo;
import com.melviria.launcherstyleoppof5theme.common.info.FakeInfo;
import com.melviria.launcherstyleoppof5theme.common.database.dbtables.AppDrawerItemTable;
import com.melviria.launcherstyleoppof5theme.common.database.dbtables.AppTable;
import com.melviria.launcherstyleoppof5theme.common.database.dbtables.DockItemTable;
import com.melviria.launcherstyleoppof5theme.common.database.dbtables.FolderTable;
import com.melviria.launcherstyleoppof5theme.common.database.dbtables.ScreenItemTable;
import com.melviria.launcherstyleoppof5theme.common.database.dbtables.ScreenTable;
import com.melviria.launcherstyleoppof5theme.common.database.DatabaseHelper;
import com.melviria.launcherstyleoppof5theme.common.ActionType;
import com.melviria.launcherstyleoppof5theme.common.items.DockItem;
import com.melviria.launcherstyleoppof5theme.common.items.ScreenItem;
import com.melviria.launcherstyleoppof5theme.common.manager.AppDrawerManager;
import com.melviria.launcherstyleoppof5theme.common.manager.AppManager;
import com.melviria.launcherstyleoppof5theme.common.manager.DockManager;
import com.melviria.launcherstyleoppof5theme.common.manager.FolderItemManager;
import com.melviria.launcherstyleoppof5theme.common.manager.ScreenItemManager;
import com.melviria.launcherstyleoppof5theme.common.manager.ScreenItemManager2;
import com.melviria.launcherstyleoppof5theme.common.manager.ScreenManager;
import com.melviria.launcherstyleoppof5theme.common.manager.TaskRunner;
import com.melviria.launcherstyleoppof5theme.common.model.ScreenInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The layout database through the real LauncherProvider: first run from res/xml, loading it back,
 * upgrading a version 1 database and removing an uninstalled app.
 */
@RunWith(RobolectricTestRunner.class)
public class LauncherDataTest {

    private static final ComponentName SETTINGS =
            new ComponentName("com.android.settings", "com.android.settings.Settings");
    private static final ComponentName CAMERA =
            new ComponentName("com.android.camera2", "com.android.camera.CameraLauncher");

    private Context context;
    private ContentResolver resolver;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        resolver = context.getContentResolver();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        StartedLauncher.installApp(SETTINGS);
        StartedLauncher.installApp(CAMERA);
        StartedLauncher.drain();
    }

    @Test
    public void firstRunWritesTheDefaultLayout() throws Exception {
        firstRun("b");

        assertEquals(2, HomeUser.rows(ScreenTable.CONTENT_URI, null));
        assertEquals(1, HomeUser.rows(ScreenTable.CONTENT_URI, "idx = 0 and is_home_screen = 1"));
        // dock: fake icons phone, messages, apps, browser, camera in this order
        assertEquals(Arrays.asList(0, 3, 2, 4, 5), HomeUser.ids(DockItemTable.CONTENT_URI, "ref_id", "item_type = 2", "idx asc"));
        int settingsId = appId(SETTINGS);
        assertEquals(1, HomeUser.rows(ScreenItemTable.CONTENT_URI,
                "item_type = 1 and cell_x = 0 and cell_y = 0 and ref_id = " + settingsId));
        // no gallery app installed: the auto_app falls back to fake icon 16
        assertEquals(1, HomeUser.rows(ScreenItemTable.CONTENT_URI, "item_type = 2 and ref_id = 16"));
        assertEquals(1, HomeUser.rows(FolderTable.CONTENT_URI, "title = 'Tools'"));
        assertEquals(1, HomeUser.rows(AppDrawerItemTable.CONTENT_URI, "item_type = 1 and ref_id = " + settingsId));
    }

    @Test
    public void abTestUserAGetsItsOwnLayout() throws Exception {
        firstRun("a");

        assertEquals(1, HomeUser.rows(ScreenTable.CONTENT_URI, null));
        assertEquals(1, HomeUser.rows(DockItemTable.CONTENT_URI, "item_type = 1 and idx = 3 and ref_id = " + appId(CAMERA)));
    }

    @Test
    public void secondLoadReturnsTheSavedLayout() throws Exception {
        firstRun("b");
        final List<DockItem> dock = new ArrayList<>();
        DockManager.getInstance().attachObserver(new LoadCallback() {
            @Override
            public void onLoaded(Request req, ActionType action, List items) {
                if (action == ActionType.RESET) {
                    dock.clear();
                    dock.addAll(items);
                }
            }
        });
        final boolean[] completed = {false};
        LauncherLoader loader = new LauncherLoader();
        loader.setListener(new LauncherLoader.LoadListener() {
            @Override
            public void onLoadCompleted() {
                completed[0] = true;
            }
        });

        loader.load(context, true);
        StartedLauncher.drain();

        assertTrue(completed[0] && loader.isLoaded());
        assertEquals(5, dock.size());
        assertEquals(3, ((FakeInfo) dock.get(1).getItemInfo()).getId());
        List<ScreenInfo> screens = ScreenManager.getInstance().getScreenList();
        assertEquals(2, screens.size());
        assertTrue(screens.get(0).isHomeScreen());
        ScreenItem settings = null;
        for (ScreenItem item : ScreenItemManager2.getInstance().getScreenItemsByScreen(screens.get(0))) {
            if (item.getItemType() == 1) {
                settings = item;
            }
        }
        assertNotNull(settings);
        assertEquals(SETTINGS, ((AppInfo) settings.getItemInfo()).getComponentName());
    }

    @Test
    public void upgradeFromVersion1EndsAtTheVersion6Schema() throws Exception {
        context.deleteDatabase("launcherlab.db");
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("launcherlab.db"), null);
        old.execSQL("create table dock_item (id numeric, idx numeric, ref_id numeric, item_type numeric)");
        old.execSQL("create table folder_item (id numeric, idx numeric, ref_id numeric, item_type numeric, folder_id numeric)");
        old.execSQL("create table screen_item (id numeric, screen_id numeric, item_type numeric, ref_id numeric, "
                + "cell_x numeric, cell_y numeric, span_x numeric, span_y numeric, is_ad numeric, is_user_def numeric, "
                + "title text, title_res text, img_res text, img_path text)");
        old.execSQL("create table x_screen_item (id numeric, screen_id numeric, item_type numeric, ref_id numeric, "
                + "x numeric, y numeric, width numeric, height numeric, group_id numeric, z_order numeric, visible numeric, "
                + "title text, img_path text)");
        old.execSQL("create table launcher_setting (name text, type numeric, value numeric, module numeric)");
        old.insert("dock_item", null, row(1, 14, 2));   // the dropped fake icon 14
        old.insert("dock_item", null, row(2, 14, 1));   // an app that happens to have id 14
        old.setVersion(1);
        old.close();

        new DatabaseHelper(context);
        StartedLauncher.drain();

        SQLiteDatabase db = SQLiteDatabase.openDatabase(context.getDatabasePath("launcherlab.db").getPath(), null, 0);
        try {
            assertEquals(6, db.getVersion());
            assertTrue(hasColumn(db, "x_screen_item", "guide_selectaction"));
            assertTrue(hasColumn(db, "x_screen_item", "locked"));
            assertTrue(hasColumn(db, "dock_item", "img_path"));
            assertTrue(hasColumn(db, "folder_item", "title"));
            Cursor c = db.query("dock_item", new String[] {"id"}, null, null, null, null, null);
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals(2, c.getInt(0));
            c.close();
            c = db.query("launcher_setting", null, "name = ?", new String[] {"version_code"}, null, null, null);
            assertEquals(1, c.getCount());
            c.close();
        } finally {
            db.close();
        }
    }

    @Test
    public void uninstalledAppLeavesTheLayout() throws Exception {
        firstRun("b");
        LauncherLoader loader = new LauncherLoader();
        loader.load(context, true);
        StartedLauncher.drain();
        // as LauncherActivity.registerDataObserver joins them
        AppManager.getInstance().addObserver(ScreenItemManager2.getInstance());
        AppManager.getInstance().addObserver(ScreenItemManager.getInstance());
        AppManager.getInstance().addObserver(DockManager.getInstance());
        AppManager.getInstance().addObserver(AppDrawerManager.getInstance());
        AppManager.getInstance().addObserver(FolderItemManager.getInstance());
        int settingsId = appId(SETTINGS);

        shadowOf(context.getPackageManager()).removePackage(SETTINGS.getPackageName());
        // what AppMonitor runs for PACKAGE_REMOVED
        TaskRunner.execute(new Runnable() {
            @Override
            public void run() {
                AppManager.getInstance().removeAppsByPackageName(context,
                        Collections.singletonList(SETTINGS.getPackageName()));
            }
        });
        StartedLauncher.drain();

        assertEquals(0, HomeUser.rows(AppTable.CONTENT_URI, "id = " + settingsId));
        assertEquals(0, HomeUser.rows(ScreenItemTable.CONTENT_URI, "item_type = 1 and ref_id = " + settingsId));
        assertEquals(0, HomeUser.rows(AppDrawerItemTable.CONTENT_URI, "item_type = 1 and ref_id = " + settingsId));
        assertFalse(HomeUser.rows(ScreenItemTable.CONTENT_URI, null) == 0);
    }

    /**
     * Starts from an empty database, as a fresh install does, with the given AB test user.
     */
    private void firstRun(String user) throws Exception {
        HomeUser.useLayout(user);
        context.deleteDatabase("launcherlab.db");
        StartedLauncher.openDatabase();
    }

    private int appId(ComponentName component) {
        Cursor c = resolver.query(AppTable.CONTENT_URI, new String[] {"id"},
                "package_name = ? and class_anme = ?",
                new String[] {component.getPackageName(), component.getClassName()}, null);
        try {
            assertTrue(c.moveToFirst());
            return c.getInt(0);
        } finally {
            c.close();
        }
    }

    private static ContentValues row(int id, int refId, int itemType) {
        ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("idx", id);
        values.put("ref_id", refId);
        values.put("item_type", itemType);
        return values;
    }

    private static boolean hasColumn(SQLiteDatabase db, String table, String column) {
        Cursor c = db.rawQuery("pragma table_info(" + table + ")", null);
        try {
            while (c.moveToNext()) {
                if (column.equals(c.getString(c.getColumnIndex("name")))) {
                    return true;
                }
            }
            return false;
        } finally {
            c.close();
        }
    }
}

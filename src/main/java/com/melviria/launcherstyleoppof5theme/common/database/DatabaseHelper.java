/*
 * Opens the launcher's SQLite file, launcherlab.db at version 6, and keeps its schema and
 * first-run data in step with the app. On first creation it builds fourteen empty tables in one
 * transaction, releases the app-widget host's ids, and hands off two jobs to TaskRunner: a wipe of
 * stored launcher files, apart from a few kept directories, and a job in which WorkspaceLoader
 * fills the new database with default apps and favorites. On upgrade it runs an ordered list of
 * step objects from the stored version up to the new one. The data load and the accepted upgrade
 * each finish by posting a change notice for a LauncherProvider URI on the main thread, retried
 * until the launcher activity is resumed.
 */
package com.melviria.launcherstyleoppof5theme.common.database;

import android.appwidget.AppWidgetHost;
import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.melviria.launcherstyleoppof5theme.LauncherActivity;
import com.melviria.launcherstyleoppof5theme.LauncherApplication;
import com.melviria.launcherstyleoppof5theme.LauncherProvider;
import com.melviria.launcherstyleoppof5theme.common.constants.StoragePaths;
import com.melviria.launcherstyleoppof5theme.common.database.upgrade.DatabaseUpgradeStep;
import com.melviria.launcherstyleoppof5theme.common.database.upgrade.UpgradeAddFolderDockColumns;
import com.melviria.launcherstyleoppof5theme.common.database.upgrade.UpgradeDeleteRefItems;
import com.melviria.launcherstyleoppof5theme.common.database.upgrade.UpgradeScaleHeights;
import com.melviria.launcherstyleoppof5theme.common.database.upgrade.UpgradeToVersion2;
import com.melviria.launcherstyleoppof5theme.common.database.upgrade.UpgradeToVersion4;
import com.melviria.launcherstyleoppof5theme.common.manager.Preferences;
import com.melviria.launcherstyleoppof5theme.common.manager.TaskRunner;
import com.melviria.launcherstyleoppof5theme.common.manager.WorkspaceLoader;
import com.melviria.launcherstyleoppof5theme.common.manager.XPackageLoader;
import com.melviria.launcherstyleoppof5theme.common.util.FileUtils;
import com.melviria.launcherstyleoppof5theme.common.util.Logger;

import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * Used by Preferences, by WorkspaceLoader and by the content resolver that sends the change
     * notices.
     */
    private Context context = null;

    /**
     * Host id 1022; the same instance is cleared in clearAppWidgetHost and handed to
     * WorkspaceLoader, so both work on one set of widget ids.
     */
    private final AppWidgetHost appWidgetHost;

    public DatabaseHelper(Context context) {
        // Version 6 must equal one plus the number of steps in getUpgradeSteps, and it must match
        // the upper bound checked in onUpgrade.
        super(context, "launcherlab.db", null, 6);
        if (Logger.isEnabled()) {
            Logger.debug(getClass(), "DatabaseHelper", "new");
        }
        this.context = context;
        // Built before getWritableDatabase below, because opening a new database runs onCreate,
        // which uses this host.
        this.appWidgetHost = new AppWidgetHost(context, 1022);
        // Opens the database now rather than on first query, so onCreate or onUpgrade runs inside
        // this constructor on the calling thread.
        getWritableDatabase();
    }

    @Override
    public void onCreate(final SQLiteDatabase db) {
        if (Logger.isEnabled()) Logger.debug(getClass(), "onCreate", null);
        // Without a mounted SD card no tables are created, and the failure is recorded by setting
        // the flag_storage_enable preference to false.
        if (!FileUtils.isSdCardMounted()) {
            Logger.warn(getClass(), "onCreate",
                    "SD card is not unavaible, Do not create database, Please check it!");
            Preferences.getInstance(context).putBoolean("flag_storage_enable", false);
        } else {
            // Order: tables, then widget and file wipes, then default data, which notifies the
            // launcher once it is saved.
            createTables(db);
            clearAppWidgetHost();
            clearLauncherData();
            loadDeviceInfo(db);
            loadFavorites(db);
        }
    }


    @Override
    public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
        // Rejects a stored version below 1, a downgrade, or a target above 6, the last version the
        // step list can reach; nothing runs and no notice is sent in that case.
        if (oldVersion < 1 || oldVersion > newVersion || newVersion > 6) {
            Logger.warn(getClass(), "onUpgrade", "Do not upgrade, please check!");
        } else {
            if (Logger.isEnabled()) {
                Logger.debug(DatabaseHelper.class, "onUpgrade", MessageFormat.format(
                  "oldVersion={0}, newVersion={1}", oldVersion, newVersion));
            }
            List<DatabaseUpgradeStep> upgradeSteps = getUpgradeSteps();
            // Step i moves the schema from version i + 1 to version i + 2
            for (int i = oldVersion - 1, end = newVersion - 1; i < end; i++) {
                // Example: oldVersion 3 and newVersion 6 give i = 2, 3, 4, running
                // UpgradeToVersion4, UpgradeScaleHeights and UpgradeDeleteRefItems in that order.
                DatabaseUpgradeStep step = upgradeSteps.get(i);
                if (!step.upgrade(db)) {
                    Logger.error(getClass(), "onUpgrade", MessageFormat.format(
                      "Upgrade Database from version {0} to version {1} failed,please check!", i, i + 1));
                    // A failed step stops the loop, so no later step runs; the settings notice
                    // below is still posted.
                    break;
                }
            }
            notifyLauncherSettingsChanged();
        }

    }

    /**
     * The five entries cover versions 1 to 6 by list position, so a new schema version needs a
     * step appended at the end and both 6s in this class raised to match.
     */
    private List<DatabaseUpgradeStep> getUpgradeSteps() {
        List<DatabaseUpgradeStep> upgradeSteps = new ArrayList<DatabaseUpgradeStep>();
        upgradeSteps.add(new UpgradeToVersion2());
        upgradeSteps.add(new UpgradeAddFolderDockColumns());
        upgradeSteps.add(new UpgradeToVersion4());
        upgradeSteps.add(new UpgradeScaleHeights());
        upgradeSteps.add(new UpgradeDeleteRefItems());
        return upgradeSteps;
    }

    @Override
    public void onOpen(final SQLiteDatabase db) {
        if (Logger.isEnabled()) Logger.debug(getClass(), "onOpen", null);
        super.onOpen(db);
    }

    private void createTables(final SQLiteDatabase db) {
        if (Logger.isEnabled())
            Logger.debug(DatabaseHelper.class, "execCreateSQL", null);
        // All fourteen tables share one transaction: if any statement throws,
        // setTransactionSuccessful is skipped and endTransaction rolls back every table made so
        // far.
        db.beginTransaction();
        try {
            // Columns carry only numeric or text affinity with no keys or constraints, so unique
            // ids and links such as ref_id depend on the code that writes the rows.
            db.execSQL("create table app" + " (" +
                    "id numeric, package_name text, class_anme text, intent text, install_date_time numeric, " +
                    "launch_count numeric, is_hide numeric, is_system numeric, state numeric, title text, img_path text)");

            db.execSQL("create table appdrawer_item" + " (" +
                    "id numeric, idx numeric, ref_id numeric, item_type numeric)");

            db.execSQL("create table dock_item" + " (" +
                    "id numeric, idx numeric, ref_id numeric, item_type numeric, img_path text, title text)");

            db.execSQL("create table folder" + " (" +
                    "id numeric, folder_type numeric, title text, create_date_time numeric, sort_type numeric, sort_direction numeric)");

            db.execSQL("create table folder_item" + " (" +
                    "id numeric, idx numeric, ref_id numeric, item_type numeric, folder_id numeric, img_path text, title text)");

            db.execSQL("create table launcher_setting" + " (" +
                    "name text, type numeric, value numeric, module numeric)");

            db.execSQL("create table screen" + " (" +
                    "id numeric, idx numeric, screen_type numeric, is_home_screen numeric)");

            db.execSQL("create table screen_item" + " (" +
                    "id numeric, screen_id numeric, item_type numeric, ref_id numeric, " +
                    "cell_x numeric, cell_y numeric, span_x numeric, span_y numeric, " +
                    "is_ad numeric, is_user_def numeric, " +
                    "title text, title_res text, img_res text, img_path text)");

            db.execSQL("create table widget_item" + " (" +
                    "screen_item_id numeric, widget_id numeric, has_configure numeric, " +
                    "package_name text, class_name text, img_path text)");

            db.execSQL("create table x_attribute" + " (" +
                    "x_screen_item_id numeric, attr_id numeric, attr_value text)");

            db.execSQL("create table x_screen" + " (" +
                    "screen_id numeric, x_pkg_id numeric, x_pkg_screen_index numeric, back_ground text)");

            db.execSQL("create table x_screen_item" + " (" +
                    "id numeric, screen_id numeric, item_type numeric, " +
                    "ref_id numeric, x numeric, y numeric, width numeric, height numeric, " +
                    "group_id numeric, z_order numeric, visible numeric, locked numeric, " +
                    "guide_selectaction numeric, title text, img_path text)");

            db.execSQL("create table shortcut" + " (" +
                    "screen_item_id numeric, id numeric, package_name text, " +
                    "class_name text, intent text, title text, img_path text)");

            db.execSQL("create table statistics" + " (" +
                    "oper_key text, value numeric)");

            db.setTransactionSuccessful();
        } catch (SQLException ex) {
            // The exception is logged and not rethrown, so onCreate continues with the steps that
            // follow createTables.
            Logger.exception(getClass(), "execCreateSQL", "create tables error!", ex);
        } finally {
            db.endTransaction();
        }
    }

    private void clearAppWidgetHost() {
        if (this.appWidgetHost != null) {
            if (Logger.isEnabled())
                Logger.debug(getClass(), "clearAppWidget", "DeleteHost hostId=" + 1022);
            // deleteHost releases every widget id allocated under host 1022, so widgets bound
            // before the database was recreated do not stay registered.
            this.appWidgetHost.deleteHost();
            onAfterCreate();
        }
    }

    private void onAfterCreate() {
    }

    private void clearLauncherData() {
        TaskRunner.execute(new Runnable() {

            @Override
            public void run() {
                if (Logger.isEnabled()) Logger.debug(DatabaseHelper.class, "clearLauncherData", null);
                File root = new File(StoragePaths.root);
                // With no data root there is nothing to delete, and the icon folders below are
                // left alone as well.
                if (!root.exists()) {
                    return;
                }

                // Paths kept while the rest of the data directory is deleted
                HashSet<String> fixedFilePaths = new HashSet<String>();
                fixedFilePaths.add(StoragePaths.backupDir);
                fixedFilePaths.add(StoragePaths.xpackagesDir);
                fixedFilePaths.add(StoragePaths.debugLogDir);
                // Deletes everything under the root except the backup, xpackages and debug log
                // paths in the set.
                FileUtils.deleteDirectoryExcept(root, true, fixedFilePaths);

                File iconRoot = FileUtils.getIconDir();

                // String.valueOf(1L) names the folder "1"; it, each SPECIAL_TYPES id folder and
                // "temp" under the icon directory are removed.
                File firstTypeDir = new File(iconRoot, String.valueOf(1L));
                FileUtils.deleteDirectory(firstTypeDir, true);

                for (long xpackageId : XPackageLoader.SPECIAL_TYPES) {
                    File xpackageDir = new File(iconRoot, String.valueOf(xpackageId));
                    FileUtils.deleteDirectory(xpackageDir, true);
                }

                File tempDir = new File(iconRoot, "temp");
                FileUtils.deleteDirectory(tempDir, true);

            }
        });
    }

    private void loadDeviceInfo(SQLiteDatabase db) {
        if (Logger.isEnabled()) Logger.debug(getClass(), "loadDeviceInfo", null);
    }

    private void loadFavorites(final SQLiteDatabase db) {
        TaskRunner.execute(new Runnable() {

            @Override
            public void run() {
                if (Logger.isEnabled()) Logger.debug(DatabaseHelper.class, "loadFavorites", null);
                // Uses this helper's appWidgetHost, so widgets placed by the defaults get ids from
                // the host that onCreate cleared just before.
                WorkspaceLoader workspaceLoader = new WorkspaceLoader(context, appWidgetHost);
                // The three loads run before both saves write to the database passed into
                // onCreate, and the launcher is notified only after both saves.
                workspaceLoader.loadDefaults();
                workspaceLoader.loadAppInfoList();
                workspaceLoader.loadFavorites();
                workspaceLoader.saveAppInfos(db);
                workspaceLoader.saveFavorites(db);
                notifyLauncherChanged();
            }

        });
    }

    private void notifyLauncherChanged() {
        // Posted to the main thread; while the activity is not resumed, this same Runnable reposts
        // itself every 200 ms with no retry limit, and notifyChange on CONTENT_URI goes out once
        // it is resumed.
        TaskRunner.runOnMain(new Runnable() {
            @Override
            public void run() {

                // Retry until the launcher activity is ready
                if (isLauncherActive()) {
                    context.getContentResolver().notifyChange(LauncherProvider.CONTENT_URI, null);
                } else {
                    TaskRunner.postDelayed(this, 200);
                }
            }
        });
    }

    private void notifyLauncherSettingsChanged() {
        // Same retry pattern as notifyLauncherChanged, but every 1000 ms and for SETTINGS_URI.
        TaskRunner.runOnMain(new Runnable() {
            @Override
            public void run() {

                // Retry until the launcher activity is ready
                if (isLauncherActive()) {
                    context.getContentResolver().notifyChange(LauncherProvider.SETTINGS_URI, null);
                } else {
                    TaskRunner.postDelayed(this, 1000);
                }
            }
        });
    }

    /**
     * True only when the application instance exists, holds an activity, and that activity reports
     * isResumed; a null at either step yields false.
     */
    private boolean isLauncherActive() {
        boolean active = false;

        LauncherApplication application = LauncherApplication.getInstance();
        if (application != null) {
            LauncherActivity activity = application.getActivity();
            if (activity != null) {
                active = activity.isResumed();
            }
        }

        return active;
    }
}

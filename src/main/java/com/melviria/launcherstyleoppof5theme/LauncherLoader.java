package com.melviria.launcherstyleoppof5theme;

import android.content.ContentResolver;
import android.content.Context;

import com.melviria.launcherstyleoppof5theme.common.database.AppDrawerItemDao;
import com.melviria.launcherstyleoppof5theme.common.database.AppInfoDao;
import com.melviria.launcherstyleoppof5theme.common.database.DesktopItemDao;
import com.melviria.launcherstyleoppof5theme.common.database.FolderDao;
import com.melviria.launcherstyleoppof5theme.common.database.LauncherDataAccess;
import com.melviria.launcherstyleoppof5theme.common.database.ShortcutDao;
import com.melviria.launcherstyleoppof5theme.common.database.WidgetInfoDao;
import com.melviria.launcherstyleoppof5theme.common.manager.AppDrawerManager;
import com.melviria.launcherstyleoppof5theme.common.manager.AppManager;
import com.melviria.launcherstyleoppof5theme.common.manager.AppWidgetRegistry;
import com.melviria.launcherstyleoppof5theme.common.manager.DockManager;
import com.melviria.launcherstyleoppof5theme.common.manager.FolderItemManager;
import com.melviria.launcherstyleoppof5theme.common.manager.FolderManager;
import com.melviria.launcherstyleoppof5theme.common.manager.ScreenItemManager;
import com.melviria.launcherstyleoppof5theme.common.manager.ScreenItemManager2;
import com.melviria.launcherstyleoppof5theme.common.manager.ScreenManager;
import com.melviria.launcherstyleoppof5theme.common.manager.ShortcutManager;
import com.melviria.launcherstyleoppof5theme.common.manager.TaskRunner;
import com.melviria.launcherstyleoppof5theme.common.util.Logger;

/**
 * Reads the saved layout through the DAOs, after the work the database queued on its first run,
 * and hands each part to its manager, which tells its observers (RESET).
 * Apps, widgets, shortcuts and folders go first, because the item rows are resolved against them.
 * The listener hears on the main thread once everything is in place.
 */
public class LauncherLoader {

    public interface LoadListener {
        void onLoadCompleted();
    }

    private LoadListener listener = null;
    private volatile boolean loaded = false;
    private volatile boolean loading = false;

    public void setListener(LoadListener listener) {
        this.listener = listener;
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * With force false a finished load is not repeated; a load under way is never started twice.
     */
    public void load(final Context context, boolean force) {
        if (loading || (loaded && !force)) {
            return;
        }
        loading = true;
        loaded = false;
        // Opening the database here queues a first run's work ahead of the reads below.
        context.getContentResolver().call(LauncherProvider.CONTENT_URI, "open", null, null);
        // Queued on the worker behind a first run's work, then read on the main thread, where the
        // managers' setters expect to be and their observers (views) are told.
        TaskRunner.execute(new Runnable() {
            @Override
            public void run() {
                TaskRunner.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            loadAll(context);
                            loaded = true;
                        } catch (RuntimeException e) {
                            Logger.error(LauncherLoader.class, "load", e.getMessage(), e);
                        } finally {
                            loading = false;
                        }
                        if (loaded && listener != null) {
                            listener.onLoadCompleted();
                        }
                    }
                });
            }
        });
    }

    /**
     * Loads again when no load has finished yet, e.g. after a failed one.
     */
    public void checkData(Context context) {
        load(context, false);
    }

    private void loadAll(Context context) {
        ContentResolver resolver = context.getContentResolver();
        AppManager.getInstance().setApps(new AppInfoDao(resolver).queryAppInfos(context));
        AppWidgetRegistry.getInstance().setWidgetList(new WidgetInfoDao(resolver).queryWidgetInfos());
        ShortcutManager.getInstance().setShortcutList(new ShortcutDao(resolver).queryShortcutList(context));
        FolderDao folderDao = new FolderDao(resolver);
        FolderManager.getInstance().setFolderList(folderDao.queryFolderInfoList(context));
        FolderItemManager.getInstance().setFolderItemListMap(folderDao.queryFolderItemMap());

        LauncherDataAccess dataAccess = new LauncherDataAccess(resolver);
        ScreenManager.getInstance().setScreenList(dataAccess.loadScreens(context));
        ScreenItemManager2.getInstance().setScreenItemList(dataAccess.loadItems(context));
        ScreenItemManager.getInstance().setScreenItems(dataAccess.loadWidgets(context));
        DockManager.getInstance().setDockItemList(new DesktopItemDao(resolver).queryDesktopItems());
        AppDrawerManager.getInstance().setAppDrawerItems(new AppDrawerItemDao(resolver).queryAppDrawerItems(context));
    }
}

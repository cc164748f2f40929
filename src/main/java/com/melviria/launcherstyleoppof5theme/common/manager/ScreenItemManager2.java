/*
 * Holds one process-wide list of screen items, each with a screen id, cell position and span, and
 * keeps it in step with the launcher database. Callers change the in-memory list at once on their
 * own thread, while the database writes and the matching widget, folder and shortcut bookkeeping
 * are wrapped in runnables handed to TaskRunner.post. App changes reach it through onLoaded from
 * AppManager; it matches them against the stored items by app or package and passes the affected
 * items to registered observers, with itself as the request. The removal entry points call
 * TaskRunner.flush before they touch the list.
 */
package com.melviria.launcherstyleoppof5theme.common.manager;

import android.graphics.Rect;

import com.go.gl.view.GLView;
import com.melviria.launcherstyleoppof5theme.LauncherApplication;
import com.melviria.launcherstyleoppof5theme.common.ActionType;
import com.melviria.launcherstyleoppof5theme.common.callback.LoadCallback;
import com.melviria.launcherstyleoppof5theme.common.callback.Request;
import com.melviria.launcherstyleoppof5theme.common.database.LauncherDataAccess;
import com.melviria.launcherstyleoppof5theme.common.model.ScreenInfo;
import com.melviria.launcherstyleoppof5theme.common.info.AppInfo;
import com.melviria.launcherstyleoppof5theme.common.info.AppWidgetInfo;
import com.melviria.launcherstyleoppof5theme.common.info.FakeInfo;
import com.melviria.launcherstyleoppof5theme.common.info.FolderInfo;
import com.melviria.launcherstyleoppof5theme.common.info.ItemInfo;
import com.melviria.launcherstyleoppof5theme.common.info.ShortcutInfo;
import com.melviria.launcherstyleoppof5theme.common.items.ScreenItem;
import com.melviria.launcherstyleoppof5theme.common.util.FileUtils;
import com.melviria.launcherstyleoppof5theme.common.util.Logger;
import com.melviria.launcherstyleoppof5theme.common.util.PackageUtils;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ScreenItemManager2 implements LoadCallback, Request {
    /**
     * The single owned copy of the items: every lookup scans it in order, and every add, remove
     * and position change goes through this class.
     */
    private List<ScreenItem> screenItems = new ArrayList<ScreenItem>();
    /**
     * Created lazily by getInstance and then never replaced.
     */
    private static ScreenItemManager2 instance;
    /**
     * Kept free of duplicates and nulls by addObserver; observers are called in the order they
     * were added.
     */
    private List<LoadCallback> observers = new ArrayList<LoadCallback>();

    private ScreenItemManager2() {
        if (Logger.isEnabled()) {
            Logger.log(this.getClass(), "new", null);
        }
    }

    /**
     * The lock is taken only while no instance exists yet; the second null check inside it stops
     * two threads that both saw null from each building one.
     */
    public static ScreenItemManager2 getInstance() {
        if (instance == null) {
            synchronized (ScreenItemManager2.class) {
                if (instance == null) {
                    instance = new ScreenItemManager2();
                }
            }
        }
        return instance;
    }

    public void addObserver(LoadCallback observer) {
        if (null != observer && !observers.contains(observer)) {
            if (Logger.isEnabled()) {
                Logger.log(this.getClass(), "attach", "observer=" + observer);
            }
            observers.add(observer);
        }

    }

    public void removeObserver(LoadCallback observer) {
        if (null != observer) {
            if (Logger.isEnabled()) {
                Logger.log(this.getClass(), "detach", "observer=" + observer);
            }
            observers.remove(observer);
        }

    }

    /**
     * Every observer gets this manager as the request, so an observer can tell these callbacks
     * apart from those of other sources.
     */
    @SuppressWarnings("unchecked")
    public void notifyObservers(ActionType actionType, List screenItems) {
        for (LoadCallback callback : observers) {
            callback.onLoaded(this, actionType, screenItems);
        }
    }

    /**
     * Only non-empty lists from an AppManager are acted on. DELETE drops app items and
     * package-matched widgets, HIDE drops only app items, UPDATE changes nothing stored and just
     * reports matches; other action types are ignored.
     */
    @Override
    public void onLoaded(Request request, ActionType actionType, List list) {
        if (list != null && list.size() > 0) {
            if (request instanceof AppManager) {
                if (actionType == ActionType.DELETE) {
                    removeScreenItemsByAppList(list, false);
                } else if (actionType == ActionType.UPDATE) {
                    updateScreenItemsByAppList(list);
                } else if (actionType == ActionType.HIDE) {
                    removeScreenItemsByAppList(list, true);
                }
            }
        }
    }

    /**
     * Finds the stored items touched by the changed apps and sends them to observers as UPDATE.
     * Nothing in the list is modified and nothing is written to the database. An item whose info
     * equals an app counts, as does any type 4 item whose widget package equals the app's package
     * name. A type 4 item can be reported once per app in appList that shares its package.
     */
    private void updateScreenItemsByAppList(List<AppInfo> appList) {
        if (Logger.isEnabled()) {
            Logger.log(this.getClass(), "updateScreenItemsByAppList", "appList=" + appList);
        }
        List<ScreenItem> updateList = new ArrayList<ScreenItem>();
        int size = screenItems.size();
        for (AppInfo app : appList) {
            for (int i = 0; i < size; i++) {
                ScreenItem item = screenItems.get(i);
                if (item.getItemType() == 1 && app.equals(item.getItemInfo())) {
                    updateList.add(item);
                } else if (item.getItemType() == 4) {
                    AppWidgetInfo widgetInfo = (AppWidgetInfo) item.getItemInfo();
                    String packageName = app.getPackageName();
                    if (packageName != null && packageName.equals(widgetInfo.getPackageName())) {
                        updateList.add(item);
                    }
                }
            }
        }

        notifyObservers(ActionType.UPDATE, updateList);
    }

    // when removeWidget is true, only application items are removed and widgets stay
    private void removeScreenItemsByAppList(List<AppInfo> appList, boolean removeWidget) {
        if (Logger.isEnabled()) {
            Logger.log(this.getClass(), "removeScreenItemByAppList", "appList=" + appList);
        }
        final List<ScreenItem> removeList = new ArrayList<ScreenItem>();
        for (AppInfo app : appList) {
            // The iterator's own remove is used so that items can be dropped from the live list
            // while it is being walked.
            Iterator<ScreenItem> iter = screenItems.iterator();
            while (iter.hasNext()) {
                ScreenItem item = iter.next();
                if (item.getItemType() == 1) {
                    if (app.equals(item.getItemInfo())) {
                        removeList.add(item);
                        iter.remove();
                    }
                } else if (item.getItemType() == 4 && !removeWidget) {
                    AppWidgetInfo widgetInfo = (AppWidgetInfo) item.getItemInfo();
                    String packageName = app.getPackageName();
                    if (packageName != null && packageName.equals(widgetInfo.getPackageName())) {
                        removeList.add(item);
                        iter.remove();
                    }
                }
            }
        }

        // The database rows are deleted inside the posted task, along with registry entries for
        // removed type 4 items. The in-memory removal above has already happened by then.
        TaskRunner.post(new Runnable() {
            @Override
            public void run() {
                LauncherDataAccess dataAccess = new LauncherDataAccess(LauncherApplication.getAppContext()
                        .getContentResolver());
                for (ScreenItem item : removeList) {
                    dataAccess.deleteItem(item);
                    if (item.getItemType() == 4) {
                        AppWidgetInfo widgetInfo = (AppWidgetInfo) item.getItemInfo();
                        AppWidgetRegistry.getInstance().deleteWidget(widgetInfo);
                    }
                }
            }
        });

        // Observers are told right after the task is posted, with the same list the task walks.
        notifyObservers(ActionType.DELETE, removeList);
    }

    /**
     * The elements are copied into the owned list, so later changes to the caller's list don't
     * reach it; observers, though, receive the caller's list itself. The list must not be null,
     * since addAll would throw.
     */
    public void setScreenItemList(List<ScreenItem> screenItemList) {
        if (Logger.isEnabled()) {
            for (ScreenItem screenItem : screenItemList) {
                Logger.log(this.getClass(), "setScreenItemList", "--" + screenItem);
            }
        }
        screenItems.clear();
        screenItems.addAll(screenItemList);

        notifyObservers(ActionType.RESET, screenItemList);
    }

    /**
     * Linear scan that returns the first item with the id, or null when no item has it.
     */
    public ScreenItem findScreenItemById(int itemId) {
        for (ScreenItem item : screenItems) {
            if (itemId == item.getItemId()) {
                return item;
            }
        }
        return null;
    }

    /**
     * Membership here is by item id, not by object, so a separate object carrying a stored id
     * counts as contained.
     */
    public boolean containsScreenItem(ScreenItem screenItem) {
        return screenItem != null && findScreenItemById(screenItem.getItemId()) != null;
    }

    public List<ScreenItem> getScreenItemsByScreen(ScreenInfo screen) {
        // A null screen yields null, while getScreenItemsByScreenId always returns a new list,
        // empty when no item is on that screen.
        return (screen == null) ? null : getScreenItemsByScreenId(screen.getId());
    }

    public List<ScreenItem> getScreenItemsByScreenId(int screenId) {
        List<ScreenItem> returnItems = new ArrayList<ScreenItem>();
        for (int i = 0; i < screenItems.size(); i++) {
            ScreenItem item = screenItems.get(i);
            if (screenId == item.getScreenId()) {
                returnItems.add(item);
            }
        }
        return returnItems;
    }

    /**
     * Only items found by equals in the list are written. A type 3 item also has its FolderInfo
     * passed to FolderManager, after the row update in the same task.
     */
    public void updateScreenItemAndFolder(final ScreenItem item) {
        if (item != null && screenItems.contains(item)) {
            TaskRunner.post(new Runnable() {
                @Override
                public void run() {
                    int itemType = item.getItemType();
                    LauncherDataAccess dataAccess = new LauncherDataAccess(LauncherApplication.getAppContext()
                            .getContentResolver());
                    dataAccess.updateItem(item);

                    if (3 == itemType) {
                        FolderManager.getInstance().updateFolder((FolderInfo) item.getItemInfo());
                    }
                }
            });
        }
    }

    public void updateScreenItem(final ScreenItem item) {
        // An item with an image path is written only if that file exists; an item without an image
        // path passes this check.
        if (item != null && screenItems.contains(item) && (item.getImagePath() == null || FileUtils.isExistingFile(item.getImagePath()))) {
            TaskRunner.post(new Runnable() {

                @Override
                public void run() {
                    LauncherDataAccess dataAccess = new LauncherDataAccess(LauncherApplication.getAppContext()
                            .getContentResolver());
                    dataAccess.updateItem(item);
                }
            });
        }
    }

    /**
     * Unlike the other update methods, this one does not check that the item is in the list, only
     * that it is type 4. The registry update runs after the row update in the same task.
     */
    public void updateAppWidgetInfo(final ScreenItem screenItem) {
        if (screenItem != null && 4 == screenItem.getItemType()) {
            if (Logger.isEnabled()) {
                Logger.log(this.getClass(), "updateAppWidgetInfo", "screenItem=" + screenItem);
            }
            TaskRunner.post(new Runnable() {
                @Override
                public void run() {
                    LauncherDataAccess dataAccess = new LauncherDataAccess(LauncherApplication.getAppContext()
                            .getContentResolver());
                    dataAccess.updateItem(screenItem);

                    if (screenItem.getItemType() == 4) {
                        AppWidgetRegistry.getInstance().updateWidget((AppWidgetInfo) screenItem.getItemInfo());
                    }
                }
            });
        }
    }

    /**
     * It returns right after removing, so the for-each loop never steps on past the changed list.
     */
    private ScreenItem removeScreenItemById(int itemId) {
        for (ScreenItem item : screenItems) {
            if (itemId == item.getItemId()) {
                screenItems.remove(item);
                return item;
            }
        }
        return null;
    }

    /**
     * The stored instance is found by id, so a copy with the same id removes the real entry. Its
     * cleanup runs at once on the calling thread; when nothing matches, nothing is posted.
     */
    public void removeScreenItem(final ScreenItem screenItem) {
        TaskRunner.flush();
        if (screenItem != null) {
            if (Logger.isEnabled()) {
                Logger.log(this.getClass(), "removeScreenItem", "screenItem=" + screenItem);
            }
            final ScreenItem removedScreenItem = removeScreenItemById(screenItem.getItemId());
            if (removedScreenItem != null) {
                removedScreenItem.cleanup();
                TaskRunner.post(new Runnable() {
                    @Override
                    public void run() {
                        LauncherDataAccess dataAccess = new LauncherDataAccess(LauncherApplication.getAppContext()
                                .getContentResolver());
                        // The row goes first, then the per-type state: type 4 from the widget
                        // registry, type 3 from FolderManager and type 7 from ShortcutManager.
                        dataAccess.deleteItem(removedScreenItem);

                        int itemType = removedScreenItem.getItemType();
                        ItemInfo info = removedScreenItem.getItemInfo();
                        if (itemType == 4) {
                            AppWidgetRegistry.getInstance().deleteWidget((AppWidgetInfo) info);

                        } else if (itemType == 3) {
                            FolderManager.getInstance().deleteFolder((FolderInfo) info);

                        } else if (itemType == 7) {
                            ShortcutManager.getInstance().removeShortcut((ShortcutInfo) info);
                        }
                    }
                });
            }

        }
    }


    /**
     * The item is dropped from memory by id and its row deleted. Unlike removeScreenItem, there is
     * no cleanup call and no widget, folder or shortcut bookkeeping, and the task is posted
     * whether or not the id was found.
     */
    public void removeScreenItemFromDatabase(final ScreenItem screenItem, final boolean withBindDatabase) {
        TaskRunner.flush();
        if (screenItem != null) {
            if (Logger.isEnabled()) {
                Logger.log(this.getClass(), "removeScreenItem", "screenItem=" + screenItem);
            }
            final ScreenItem removedScreenItem = removeScreenItemById(screenItem.getItemId());

            TaskRunner.post(new Runnable() {
                @Override
                public void run() {
                    LauncherDataAccess dataAccess = new LauncherDataAccess(LauncherApplication.getAppContext()
                            .getContentResolver());
                    dataAccess.deleteItem(removedScreenItem);
                }
            });
        }
    }

    public void removeScreenItemsByScreen(ScreenInfo screen) {
        if (screen != null) {
            int screenId = screen.getId();
            // walk backwards because removeScreenItem shrinks the list
            for (int i = screenItems.size() - 1; i >= 0; i--) {
                ScreenItem item = screenItems.get(i);
                if (screenId == item.getScreenId()) {
                    // Each match goes through removeScreenItem, so each one gets its own flush,
                    // cleanup and posted delete.
                    removeScreenItem(item);
                }

            }
        }
    }

    /**
     * screenItem must not be null; isAd is called on it.
     */
    public void handleScreenItemClick(ScreenItem screenItem, GLView glView) {
        if (Logger.isEnabled()) {
            Logger.log(this.getClass(), "handleScreenItemClick", "screenItem=" + screenItem);
        }
        // For an ad whose info is an AppInfo, the market detail page opens first. The type checks
        // below still run afterwards, so an ad of type 1 is also launched.
        if (screenItem.isAd() && screenItem.getItemInfo() instanceof AppInfo) {
            AppInfo appInfo = (AppInfo) screenItem.getItemInfo();
            PackageUtils.openMarketForDetail(LauncherApplication.getAppContext(), appInfo.getPackageName());
        }
        // The type picks the launch path: type 1 goes to AppManager, type 2 to FakeIconLauncher
        // with the view, and type 7 to ShortcutManager with the view's bounds as a Rect. Any other
        // type does nothing.
        if (screenItem.getItemType() == 1) {
            AppInfo appInfo = (AppInfo) screenItem.getItemInfo();
            if (appInfo != null) {
                AppManager.getInstance().launchApp(appInfo);
            }

        } else if (screenItem.getItemType() == 2) {
            FakeIconLauncher.launch((FakeInfo) screenItem.getItemInfo(), glView);

        } else if (screenItem.getItemType() == 7) {
            // launch shortcut
            Rect rect = new Rect(glView.getLeft(), glView.getTop(), glView.getRight(), glView.getBottom());
            ShortcutInfo info = (ShortcutInfo) screenItem.getItemInfo();
            ShortcutManager.getInstance().launchShortcut(info, rect);
        }
    }

    /**
     * The given items only carry new positions; each one is matched by id to the stored item, and
     * that stored instance is changed in place. Example: if the list holds ids 5 and 9 but only 5
     * is stored, stored item 5 takes the new cell, span and screen, id 9 is skipped, and the batch
     * holds one item.
     */
    public void changeItemListPositions(List<ScreenItem> screenItemList) {
        if (screenItemList != null && screenItemList.size() > 0) {
            if (Logger.isEnabled()) {
                Logger.log(this.getClass(), "chgItemListPositions", "screenItemList=" + screenItemList);
            }
            final List<ScreenItem> updatedItems = new ArrayList<ScreenItem>(screenItemList.size());

            for (ScreenItem newItem : screenItemList) {
                ScreenItem currentItem = findScreenItemById(newItem.getItemId());
                if (currentItem != null) {
                    if (Logger.isEnabled()) {
                        Logger.log(
                                this.getClass(),
                                "chgItemListPositions",
                                MessageFormat
                                        .format("Change ScreenItem[mId={0},mCellX={1},mCellY={2},mSpanX={3},mSpanY={4}] to new Position[mCellX={5},mCellY={6},mSpanX={7},mSpanY={8}]",
                                                new Object[]{currentItem.getItemId(), currentItem.getCellX(), currentItem.getCellY(),
                                                        currentItem.getSpanX(), currentItem.getSpanY(), newItem.getCellX(),
                                                        newItem.getCellY(), newItem.getSpanX(), newItem.getSpanY()}));
                    }

                    currentItem.setCellPosition(newItem.getCellX(), newItem.getCellY());
                    currentItem.setSpan(newItem.getSpanX(), newItem.getSpanY());
                    currentItem.setScreenId(newItem.getScreenId());

                    // Only matched items reach the batch write, and the task is posted even when
                    // no item matched.
                    updatedItems.add(currentItem);
                }
            }

            TaskRunner.post(new Runnable() {
                @Override
                public void run() {
                    LauncherDataAccess dataAccess = new LauncherDataAccess(LauncherApplication.getAppContext()
                            .getContentResolver());
                    dataAccess.applyItemBatch(updatedItems);
                }
            });
        }

    }

    /**
     * There is no duplicate check, so adding an item twice stores it twice. The item is in the
     * list at once; its registry, folder or shortcut entry and then its database row follow in the
     * posted task.
     */
    public void addScreenItem(final ScreenItem item) {
        if (item != null) {
            if (Logger.isEnabled()) {
                Logger.log(this.getClass(), "addScreenItem", "screenItem=" + item);
            }
            screenItems.add(item);
            TaskRunner.post(new Runnable() {
                @Override
                public void run() {
                    ItemInfo info = item.getItemInfo();
                    // Type 4 items are registered with the widget registry, type 3 with
                    // FolderManager and type 7 with ShortcutManager, all before the row is
                    // inserted.
                    if (item.getItemType() == 4) {
                        AppWidgetRegistry.getInstance().addWidget((AppWidgetInfo) info);
                    } else if (item.getItemType() == 3) {
                        FolderManager.getInstance().addFolder((FolderInfo) info);
                    } else if (item.getItemType() == 7) {
                        ShortcutManager.getInstance().addShortcut((ShortcutInfo) info);
                    }
                    LauncherDataAccess dataAccess = new LauncherDataAccess(LauncherApplication.getAppContext()
                            .getContentResolver());
                    dataAccess.insertItem(item);
                }
            });
        }
    }

}

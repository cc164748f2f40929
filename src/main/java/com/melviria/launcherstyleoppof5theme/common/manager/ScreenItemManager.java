/*
 * Keeps the in-memory list of desktop items in one lazily created shared instance. It copies each
 * add, remove and update into the launcher database through LauncherDataAccess tasks handed to
 * TaskRunner, and reports changes to attached LoadCallback observers through onLoaded. Callers
 * change the list through the public add, remove and set methods. onLoaded reacts to AppManager
 * reports by finding the items tied to the changed apps, either by equal AppInfo or by matching
 * package name. List changes and observer notifications happen on the calling thread, while the
 * database rows and the widget, folder and shortcut registries are updated inside the queued
 * tasks.
 */
package com.melviria.launcherstyleoppof5theme.common.manager;

import android.os.Process;

import com.melviria.launcherstyleoppof5theme.LauncherApplication;
import com.melviria.launcherstyleoppof5theme.common.ActionType;
import com.melviria.launcherstyleoppof5theme.common.callback.LoadCallback;
import com.melviria.launcherstyleoppof5theme.common.callback.Request;
import com.melviria.launcherstyleoppof5theme.common.model.XAttribute;
import com.melviria.launcherstyleoppof5theme.common.model.XScreen;
import com.melviria.launcherstyleoppof5theme.common.info.AppInfo;
import com.melviria.launcherstyleoppof5theme.common.info.AppWidgetInfo;
import com.melviria.launcherstyleoppof5theme.common.info.ElementInfo;
import com.melviria.launcherstyleoppof5theme.common.info.FolderInfo;
import com.melviria.launcherstyleoppof5theme.common.info.ItemInfo;
import com.melviria.launcherstyleoppof5theme.common.info.ShortcutInfo;
import com.melviria.launcherstyleoppof5theme.common.items.XScreenItem;
import com.melviria.launcherstyleoppof5theme.common.database.LauncherDataAccess;
import com.melviria.launcherstyleoppof5theme.common.util.Logger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 管理系统当中存在的所有桌面项。
 */
public class ScreenItemManager implements LoadCallback, Request {

    /**
     * The single shared instance, created on the first getInstance call.
     */
    private static ScreenItemManager instance;
    /**
     * Items from every screen, kept in insertion order and searched by linear scans; the queued
     * background tasks never read or change this list.
     */
    private List<XScreenItem> screenItems = new ArrayList<XScreenItem>();
    /**
     * Observers in attach order, with no duplicates because attach checks contains before adding.
     */
    private List<LoadCallback> observers = new ArrayList<LoadCallback>();


    private ScreenItemManager() {
        if (Logger.isEnabled()) {
            Logger.log(getClass(), "new", null);
        }
    }

    /**
     * The outer null check skips the lock once the instance exists, and the second check inside
     * the lock stops two racing threads from each creating one.
     */
    public static ScreenItemManager getInstance() {
        if (instance == null) {
            synchronized (ScreenItemManager.class) {
                if (instance == null) {
                    instance = new ScreenItemManager();
                }
            }
        }
        return instance;
    }

    /**
     * Attach a new observer to the Screen. Observer will be notified when some content in
     * the Screen changed.
     *
     * @param observer the observer to attach; ignored when null or already attached.
     */
    public void attach(LoadCallback observer) {
        if (null != observer && !observers.contains(observer)) {
            if (Logger.isEnabled()) {
                Logger.log(getClass(), "attach", "observer=" + observer);
            }
            observers.add(observer);
        }
    }

    /**
     * Detach an observer from the Screen.
     *
     * @param observer the observer to detach; ignored when null.
     */
    public void detach(LoadCallback observer) {
        if (null != observer) {
            if (Logger.isEnabled()) {
                Logger.log(getClass(), "detach", "observer=" + observer);
            }
            observers.remove(observer);
        }
    }

    /**
     * Every observer receives the same objs list object. An observer must not attach or detach
     * from inside onLoaded, because the for-each over observers would then throw
     * ConcurrentModificationException.
     */
    public void notifyObservers(ActionType type, List objs) {
        for (LoadCallback observer : observers) {
            observer.onLoaded(this, type, objs);
        }
    }

    @Override
    public void onLoaded(Request who, ActionType type, List objs) {
        // Reacts only to non-empty lists reported by an AppManager, and casts them unchecked to
        // AppInfo lists. DELETE and HIDE both go to removeItemsByApps, differing only in the
        // isHide flag; RESET, ADD and other senders are ignored.
        if (objs != null && objs.size() > 0) {
            if (who instanceof AppManager) {
                if (type == ActionType.DELETE) {
                    removeItemsByApps((List<AppInfo>) objs, false);
                } else if (type == ActionType.UPDATE) {
                    updateItemsByApps((List<AppInfo>) objs);
                } else if (type == ActionType.HIDE) {
                    removeItemsByApps((List<AppInfo>) objs, true);
                }
            }
        }
    }

    /**
     * 当程序发生改变时，自动更新桌面项。
     */
    private void updateItemsByApps(List<AppInfo> appList) {
        if (Logger.isEnabled()) {
            Logger.log(getClass(), "updateXScreenItemsByAppList", "appList=" + appList);
        }

        // Only collects matches and never changes screenItems. Type 1 items match by AppInfo
        // equality, type 4 by widget package, and type 5 through the item that resolveTarget
        // returns. For example, if two type-5 items target the same app and its state is not 1,
        // updateApps gets that app twice and updateItems gets both items.
        List<XScreenItem> updateItems = new ArrayList<XScreenItem>();
        List<AppInfo> updateApps = null;
        for (AppInfo appInfo : appList) {
            for (XScreenItem item : screenItems) {
                if (item.getItemType() == 1) {
                    if (appInfo.equals((AppInfo) item.getItemInfo())) {
                        updateItems.add(item);
                    }
                } else if (item.getItemType() == 4) {
                    AppWidgetInfo appWidgetInfo = (AppWidgetInfo) item.getItemInfo();
                    String pkg = appInfo.getPackageName();
                    if (pkg!=null && pkg.equals(appWidgetInfo.getPackageName())) {
                        updateItems.add(item);
                    }
                } else if (item.getItemType() == 5) {
                    ElementInfo elementInfo = (ElementInfo) item.getItemInfo();
                    ItemInfo theItem = elementInfo.resolveTarget();
                    if (theItem != null) {
                        if (theItem instanceof AppInfo) {
                            if (appInfo.equals(theItem)) {
                                if (appInfo.getState() != 1) {
                                    if (updateApps == null) {
                                        updateApps = new ArrayList<AppInfo>();
                                    }

                                    updateApps.add(appInfo);
                                }
                                updateItems.add(item);
                            }
                        } else if (theItem instanceof ShortcutInfo) {
                            ShortcutInfo shortcutInfo = (ShortcutInfo) theItem;
                            String pkg = appInfo.getPackageName();
                            if (pkg!=null && pkg.equals(shortcutInfo.getPackageName())) {
                                updateItems.add(item);
                            }
                        }
                    }
                }
            }
        }

        // Sends two UPDATE notifications with different element types, first AppInfo objects and
        // then XScreenItem objects, so observers must check what the list holds. The item list is
        // sent even when it is empty.
        if (updateApps != null) {
            notifyObservers(ActionType.UPDATE, updateApps);
        }

        notifyObservers(ActionType.UPDATE, updateItems);
    }

    /**
     * 当程序发生变化时，自动从业务中删除。
     *
     * @param isHide 为true，表示当App被隐藏的时候，从桌面移除
     */
    private void removeItemsByApps(List<AppInfo> appList, boolean isHide) {
        if (Logger.isEnabled()) {
            Logger.log(getClass(), "removeXScreenItemsByAppList", "appList=" + appList);
        }

        // Type 1 and type 4 items are taken out of screenItems, while type 5 items stay and only
        // their attributes are queued for deletion. With isHide true, type 4 items are skipped, so
        // a hidden app's widgets remain.
        final List<XScreenItem> deleteItems = new ArrayList<XScreenItem>();
        final List<XAttribute> deleteAttributes = new ArrayList<XAttribute>();
        for (AppInfo appInfo : appList) {
            // The list is scanned again for each app, and itor.remove keeps the removal from
            // breaking the iteration.
            Iterator<XScreenItem> itor = screenItems.iterator();
            while (itor.hasNext()) {
                XScreenItem item = itor.next();
                if (item.getItemType() == 1) {
                    if (appInfo.equals((AppInfo) item.getItemInfo())) {
                        deleteItems.add(item);
                        itor.remove();
                    }
                } else if (item.getItemType() == 4 && !isHide) {
                    AppWidgetInfo appWidgetInfo = (AppWidgetInfo) item.getItemInfo();
                    String pkg = appInfo.getPackageName();
                    if (pkg!=null && pkg.equals(appWidgetInfo.getPackageName())) {
                        deleteItems.add(item);
                        itor.remove();
                    }
                } else if (item.getItemType() == 5) {
                    ElementInfo elementInfo = (ElementInfo) item.getItemInfo();
                    ItemInfo theItem = elementInfo.resolveTarget();
                    if (theItem != null) {
                        if (theItem instanceof AppInfo) {
                            if (appInfo.equals(theItem)) {
                                // Queues all of the element's attributes, not only the one whose
                                // target matched.
                                deleteAttributes.addAll(elementInfo.getElements());
                            }
                        } else if (theItem instanceof ShortcutInfo) {
                            ShortcutInfo shortcutInfo = (ShortcutInfo) theItem;
                            String pkg = appInfo.getPackageName();
                            if (pkg!=null && pkg.equals(shortcutInfo.getPackageName())) {
                                deleteAttributes.addAll(elementInfo.getElements());
                            }
                        }
                    }
                }
            }
        }

        // In the background, deletes each removed item's row and then its registry entry, and
        // deletes the collected attributes in one batch only when there are any.
        TaskRunner.execute(new Runnable() {
            @Override
            public void run() {
                LauncherDataAccess dao = new LauncherDataAccess(LauncherApplication.getInstance().getContentResolver());
                for (XScreenItem item : deleteItems) {
                    dao.deleteWidget(item);

                    if (item.getItemType() == 4) {
                        AppWidgetInfo appWidgetInfo = (AppWidgetInfo) item.getItemInfo();
                        AppWidgetRegistry.getInstance().deleteWidget(appWidgetInfo);
                    } else if (item.getItemType() == 7) {
                        ShortcutInfo shortcutInfo = (ShortcutInfo) item.getItemInfo();
                        ShortcutManager.getInstance().removeShortcut(shortcutInfo);
                    }
                }
                if (deleteAttributes.size() > 0) {
                    dao.applyAttributeDeleteBatch(deleteAttributes);
                }
            }
        });

        // Observers get the removed items as DELETE and then the original app list as UPDATE,
        // without waiting for the queued database task.
        notifyObservers(ActionType.DELETE, deleteItems);
        notifyObservers(ActionType.UPDATE, appList);
    }

    /**
     * 设置当前的 ScreenItem 列表。
     */
    public void setScreenItems(List<XScreenItem> screenItems) {
        if (Logger.isEnabled()) {
            for (XScreenItem item : screenItems) {
                Logger.log(getClass(), "setXScreenItemList", "--" + item);
            }
        }
        // The internal list holds its own copy of the references, yet observers are handed the
        // caller's list. A null argument throws at addAll.
        this.screenItems.clear();
        this.screenItems.addAll(screenItems);
        notifyObservers(ActionType.RESET, screenItems);
    }

    /**
     * 用于更新桌面的切换
     */
    public void resetItemsForScreen(XScreen screen) {
        // Sends RESET with just this screen's items, whereas setScreenItems sends RESET with the
        // full list.
        List<XScreenItem> currentmodel = getItemsForScreen(screen);
        notifyObservers(ActionType.RESET, currentmodel);
    }

    /**
     * 添加一个数据模型到业务中。
     */
    public void addItems(final List<XScreenItem> models, boolean refreshUI) {
        if (models != null) {
            // The items are visible in memory at once, while their rows are written later by the
            // queued task; a null list does nothing.
            screenItems.addAll(models);

            TaskRunner.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Lowers priority for the inserts, and the finally block restores the
                        // default even if an insert throws.
                        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                        LauncherDataAccess dao = new LauncherDataAccess(LauncherApplication.getInstance().getContentResolver());
                        for (XScreenItem m : models) {
                            dao.insertWidget(m);

                            ItemInfo theItem = m.getItemInfo();
                            // Dispatches on the ItemInfo's own type, whereas addScreenItem
                            // dispatches on the XScreenItem's type.
                            if (theItem.getItemType() == 4) {
                                AppWidgetRegistry.getInstance().addWidget((AppWidgetInfo) theItem);
                            } else if (theItem.getItemType() == 3) {
                                FolderManager.getInstance().addFolder((FolderInfo) theItem);
                            } else if (theItem.getItemType() == 7) {
                                ShortcutManager.getInstance().addShortcut((ShortcutInfo) theItem);
                            }
                        }
                    } finally {
                        Process.setThreadPriority(Process.THREAD_PRIORITY_DEFAULT);
                    }
                }
            });

            // With refreshUI false, the list and database are still updated, but observers are not
            // told.
            if (refreshUI) {
                notifyObservers(ActionType.ADD, models);
            }
        }
    }

    /**
     * 获取一个屏幕上的所有数据模型。
     */
    public List<XScreenItem> getItemsForScreen(XScreen screen) {
        // Returns a fresh list in stored order, so callers may change it freely. A null screen
        // throws at getId.
        List<XScreenItem> items = new ArrayList<XScreenItem>();
        int screenId = screen.getId();
        for (int i = 0; i < screenItems.size(); i++) {
            XScreenItem item = screenItems.get(i);
            if (screenId == item.getScreenId()) {
                items.add(item);
            }
        }
        return items;
    }

    /**
     * 获取指定类型的桌面项
     */
    public List<XScreenItem> getItemsByType(int type) {
        List<XScreenItem> items = new ArrayList<XScreenItem>();
        for (int i = 0; i < screenItems.size(); i++) {
            XScreenItem item = screenItems.get(i);
            // Matches on the group id, so a group's id gives its children.
            if (type == item.getGroupId()) {
                items.add(item);
            }
        }
        return items;
    }

    /**
     * Returns the first item with the given id, or null. item is reset to null on each miss, so a
     * scan with no match ends with null. The list is changed directly rather than through the
     * iterator, and the break stops the iterator from advancing afterward.
     */
    private XScreenItem removeItemById(int id) {
        XScreenItem item = null;
        for (Iterator<XScreenItem> itor = screenItems.iterator(); itor.hasNext(); ) {
            item = itor.next();
            if (id == item.getItemId()) {
                screenItems.remove(item);
                break;
            } else {
                item = null;
            }
        }

        return item;
    }


    /**
     * 删除一个屏幕上的桌面项。
     */
    public void removeScreenItem(final XScreenItem xScreenItem) {
        if (xScreenItem != null) {
            if (Logger.isEnabled()) {
                Logger.log(getClass(), "removeScreenItem", "xScreenItem=" + xScreenItem);
            }
            // Looks the item up by id, so another instance with the same id removes the stored
            // one. If no item matches, nothing is cleaned up or deleted.
            final XScreenItem item = removeItemById(xScreenItem.getItemId());
            if (item != null) {
                // Cleanup runs at once on the calling thread. The row and registry deletion run in
                // the background, and type 5 items also clean up their ItemInfo and delete their
                // attribute rows by item id.
                item.cleanup();

                TaskRunner.execute(new Runnable() {
                    @Override
                    public void run() {
                        LauncherDataAccess dao = new LauncherDataAccess(LauncherApplication.getInstance().getContentResolver());
                        dao.deleteWidget(item);

                        int type = item.getItemType();
                        ItemInfo itemInfo = item.getItemInfo();
                        if (type == 4) {
                            AppWidgetInfo appWidgetInfo = (AppWidgetInfo) itemInfo;
                            AppWidgetRegistry.getInstance().deleteWidget(appWidgetInfo);
                        } else if (type == 3) {
                            FolderInfo folderInfo = (FolderInfo) itemInfo;
                            FolderManager.getInstance().deleteFolder(folderInfo);
                        } else if (type == 5) {
                            item.getItemInfo().cleanup();
                            dao.removeAttributesByItemId(item.getItemId());
                        }
                    }
                });
            }
        }
    }

    /**
     * Unlike removeScreenItem, this only drops the item from memory and deletes its row. It makes
     * no cleanup calls, leaves registries and attribute rows alone, and sends no notification.
     */
    public void removeScreenItemFromDb(final XScreenItem xScreenItem, boolean refreshUI) {
        if (xScreenItem != null) {
            if (Logger.isEnabled()) {
                Logger.log(getClass(), "removeScreenItem", "xScreenItem=" + xScreenItem);
            }
             final XScreenItem item = removeItemById(xScreenItem.getItemId());
            if (item != null) {
                TaskRunner.execute(new Runnable() {
                    @Override
                    public void run() {
                        LauncherDataAccess dao = new LauncherDataAccess(LauncherApplication.getInstance().getContentResolver());
                        dao.deleteWidget(item);
                    }
                });
            }
        }
    }

    /**
     * 删除一个屏幕上的所有桌面项。
     */
    public void removeItemsForScreen(XScreen screen) {
        if (screen != null) {
            if (Logger.isEnabled()) {
                Logger.log(getClass(), "removeXScreenItems", "xScreen=" + screen);
            }
            int screenId = screen.getId();
            // Collects the matches first because removeScreenItem shrinks screenItems. Removing
            // inside the index loop would skip items: if items at indexes 0 and 1 are both on this
            // screen, removing index 0 moves the second item to 0 while i moves on to 1.
            List<XScreenItem> sItems = new ArrayList<XScreenItem>();
            for (int i = 0; i < screenItems.size(); i++) {
                XScreenItem item = screenItems.get(i);
                if (screenId == item.getScreenId()) {
                    sItems.add(item);
                }
            }

            for (XScreenItem item : sItems) {
                removeScreenItem(item);
            }
        }
    }

    /**
     * Adds to memory and queues the row insert and registry update; it sends no notification, and
     * null is ignored.
     */
    public void addScreenItem(final XScreenItem xScreenItem) {
        if (xScreenItem != null) {
            screenItems.add(xScreenItem);
            TaskRunner.execute(new Runnable() {
                @Override
                public void run() {
                    LauncherDataAccess dao = new LauncherDataAccess(LauncherApplication.getInstance().getContentResolver());
                    dao.insertWidget(xScreenItem);

                    ItemInfo itemInfo = xScreenItem.getItemInfo();
                    if (xScreenItem.getItemType() == 4) {
                        AppWidgetRegistry.getInstance().addWidget((AppWidgetInfo) itemInfo);
                    } else if (xScreenItem.getItemType() == 3) {
                        FolderManager.getInstance().addFolder((FolderInfo) itemInfo);
                    } else if (xScreenItem.getItemType() == 7) {
                        ShortcutManager.getInstance().addShortcut((ShortcutInfo) itemInfo);
                    }
                }
            });
        }
    }

    /**
     * Removes each item through removeScreenItem, so items not found by id are skipped; no
     * observers are notified.
     */
    public void removeScreenItems(List<XScreenItem> models) {
        if (models != null) {
            final int size = models.size();
            for (int i = 0; i < size; i++) {
                XScreenItem model = models.get(i);
                removeScreenItem(model);
            }
        }
    }

    /**
     * Leaves screenItems untouched and writes the object's current state to its row; type 3 items
     * also refresh their FolderManager entry.
     */
    public void updateScreenItem(final XScreenItem xScreenItem) {
        if (xScreenItem != null) {
            TaskRunner.execute(new Runnable() {
                @Override
                public void run() {
                    LauncherDataAccess dao = new LauncherDataAccess(LauncherApplication.getInstance().getContentResolver());
                    dao.updateWidget(xScreenItem);

                    if (3 == xScreenItem.getItemType()) {
                        FolderInfo folderInfo = (FolderInfo) xScreenItem.getItemInfo();
                        FolderManager.getInstance().updateFolder(folderInfo);
                    }
                }
            });
        }
    }

    /**
     * Accepts only type 4 items, then writes the row and refreshes the AppWidgetRegistry entry.
     */
    public void updateWidgetInfo(final XScreenItem xScreenItem) {
        if (xScreenItem != null && 4 == xScreenItem.getItemType()) {
            if (Logger.isEnabled()) {
                Logger.log(getClass(), "updateAppWidgetInfo", "screenItem=" + xScreenItem);
            }
            TaskRunner.execute(new Runnable() {
                @Override
                public void run() {
                    LauncherDataAccess dao = new LauncherDataAccess(LauncherApplication.getInstance().getContentResolver());
                    dao.updateWidget(xScreenItem);

                    if (xScreenItem.getItemType()==4) {
                        AppWidgetRegistry.getInstance().updateWidget((AppWidgetInfo) xScreenItem.getItemInfo());
                    }
                }
            });
        }
    }

    /**
     * Accepts type 5 or 6 items, and both are read as ElementInfo. Each attribute is given the
     * owner's item id before containsType is checked, so its stored row refers to this item. For
     * example, if A's type is already present and B's is not, A is updated and B is added, and the
     * database gets one insert of [B] and one update batch of [A].
     */
    public void addGroupChildren(XScreenItem screenItem, List<XAttribute> attributes) {
        if (screenItem != null && (screenItem.getItemType()==5 || screenItem.getItemType()==6)) {
            if (attributes != null && attributes.size() > 0) {
                final List<XAttribute> addChildren = new ArrayList<XAttribute>();
                final List<XAttribute> updateChildren = new ArrayList<XAttribute>();
                ElementInfo elementInfo = (ElementInfo) screenItem.getItemInfo();
                for (XAttribute attribute : attributes) {
                    attribute.setXScreenItemId(screenItem.getItemId());
                    if (elementInfo.containsType(attribute)) {
                        elementInfo.updateElement(attribute);
                        updateChildren.add(attribute);
                    } else {
                        elementInfo.addElement(attribute);
                        addChildren.add(attribute);
                    }
                }

                TaskRunner.execute(new Runnable() {
                    @Override
                    public void run() {
                        LauncherDataAccess dao = new LauncherDataAccess(LauncherApplication.getInstance().getContentResolver());
                        if (addChildren.size() > 0) {
                            dao.insertAttributes(addChildren);
                        }
                        if (updateChildren.size() > 0) {
                            dao.applyAttributeUpdateBatch(updateChildren);
                        }
                    }
                });
            }
        }
    }

    /**
     * Accepts only type 5 items. Only attributes that removeElement reports as removed are deleted
     * from the database, and when none are, the queued task does nothing.
     */
    public void removeGroupChildren(XScreenItem screenItem, List<XAttribute> attributes) {
        if (screenItem != null && screenItem.getItemType()==5) {
            if (attributes != null && attributes.size() > 0) {

                final List<XAttribute> deleteChildren = new ArrayList<XAttribute>();
                ElementInfo elementInfo = (ElementInfo) screenItem.getItemInfo();
                for (XAttribute attribute : attributes) {
                    if (elementInfo.removeElement(attribute)) {
                        deleteChildren.add(attribute);
                    }
                }

                TaskRunner.execute(new Runnable() {
                    @Override
                    public void run() {
                        LauncherDataAccess dao = new LauncherDataAccess(LauncherApplication.getInstance().getContentResolver());
                        if (deleteChildren.size() > 0) {
                            dao.applyAttributeDeleteBatch(deleteChildren);
                        }
                    }
                });
            }
        }
    }
}

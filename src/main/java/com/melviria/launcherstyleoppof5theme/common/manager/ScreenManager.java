/*
 * Holds the launcher's ordered, in-memory list of screens and keeps the database in step with it.
 * Each mutating method changes the list on the calling thread, most of them after
 * TaskRunner.checkThread. It then copies what changed and hands the write to
 * TaskRunner.runInBackground, where a fresh LauncherDataAccess performs it. Only setScreenList
 * notifies the registered LoadCallback observers, with a RESET action; the other mutations are
 * silent. Adding an XScreen also loads its items in the background and posts the resulting folder
 * and screen items back to FolderItemManager and ScreenItemManager through
 * TaskRunner.runOnUiThread.
 */
package com.melviria.launcherstyleoppof5theme.common.manager;

import android.os.Process;

import com.melviria.launcherstyleoppof5theme.LauncherApplication;
import com.melviria.launcherstyleoppof5theme.common.ActionType;
import com.melviria.launcherstyleoppof5theme.common.callback.LoadCallback;
import com.melviria.launcherstyleoppof5theme.common.callback.Request;
import com.melviria.launcherstyleoppof5theme.common.database.LauncherDataAccess;
import com.melviria.launcherstyleoppof5theme.common.model.ScreenInfo;
import com.melviria.launcherstyleoppof5theme.common.model.XScreen;
import com.melviria.launcherstyleoppof5theme.common.items.FolderItem;
import com.melviria.launcherstyleoppof5theme.common.items.XScreenItem;
import com.melviria.launcherstyleoppof5theme.common.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Keeps the list of screens, notifies registered observers about changes and
 * writes screen changes to the database in the background.
 */
public class ScreenManager implements Request {

    /**
     * Created lazily by getInstance; the null check is repeated inside the class lock so two
     * threads racing past the first check still create only one instance.
     */
    private static ScreenManager instance = null;

    /**
     * Screens in display order; addScreen, addXScreen and removeScreen renumber the entries after
     * the changed position so their stored index follows their place in this list.
     */
    private List<ScreenInfo> screens = new ArrayList<>();

    private List<LoadCallback> observers = new ArrayList<>();

    private ScreenManager() {
        if (Logger.isLoggable())
            Logger.debug(getClass(), "new", null);
    }

    public static ScreenManager getInstance() {
        if (instance == null) {
            synchronized (ScreenManager.class) {
                if (instance == null) {
                    instance = new ScreenManager();
                }
            }
        }

        return instance;
    }

    /**
     * Null and duplicates are ignored, so an observer added twice still gets one callback per
     * notification.
     */
    public void addObserver(LoadCallback observer) {
        TaskRunner.checkThread();
        if (observer != null && !observers.contains(observer)) {
            if (Logger.isLoggable())
                Logger.debug(getClass(), "attach", "observer=" + observer);
            observers.add(observer);
        }
    }

    public void removeObserver(LoadCallback observer) {
        TaskRunner.checkThread();
        if (observer != null) {
            if (Logger.isLoggable())
                Logger.debug(getClass(), "detach", "observer=" + observer);
            observers.remove(observer);
        }
    }

    /**
     * Calls every registered observer synchronously in registration order, passing this manager as
     * the request.
     */
    public void notifyObservers(ActionType action, List screenList) {
        for (LoadCallback observer : observers) {
            observer.onLoaded(this, action, screenList);
        }
    }

    /**
     * Replaces the whole list with the given entries and notifies observers with RESET; unlike the
     * other mutators it writes nothing to the database.
     */
    public void setScreenList(List<ScreenInfo> screens) {
        TaskRunner.checkThread();
        if (Logger.isLoggable()) {
            for (ScreenInfo info : screens) {
                Logger.debug(getClass(), "setScreenList", "--" + info);
            }
        }
        this.screens.clear();
        this.screens.addAll(screens);
        notifyObservers(ActionType.RESET, screens);
    }

    public void addScreen(final ScreenInfo screen) {
        TaskRunner.checkThread();
        if (Logger.isLoggable())
            Logger.debug(getClass(), "addScreen", "--" + screen);
        int index = screen.getIndex();
        // An index past the end becomes an append: with three screens and index 5 the screen goes
        // to position 3 and tail holds only it. With index 1 it goes to position 1, the old
        // screens at 1 and 2 become 2 and 3, and tail holds positions 1 to 3.
        if (index > screens.size()) {
            index = screens.size();
            screens.add(screen);
        } else {
            screens.add(index, screen);
        }

        for (int i = index + 1; i < screens.size(); i++) {
            screens.get(i).setIndex(i);
        }
        // subList is a view backed by screens, so it is copied; the background write then sees the
        // list as it stood at this call even if the UI thread changes screens first.
        final List<ScreenInfo> tail = new ArrayList<>(screens.subList(index, screens.size()));

        TaskRunner.runInBackground(new Runnable() {

            @Override
            public void run() {
                LauncherDataAccess dataAccess = new LauncherDataAccess(LauncherApplication.getInstance().getContentResolver());
                // The insert runs first, then the batch for the tail, which also contains the new
                // screen.
                dataAccess.insertScreen(screen);
                dataAccess.applyScreenBatch(tail);
            }

        });
    }

    /**
     * Null is ignored. The screen is removed and cleaned up, and the background task deletes its
     * row before writing the renumbered remainder.
     */
    public void removeScreen(final ScreenInfo screen) {
        TaskRunner.checkThread();
        if (screen != null) {
            if (Logger.isLoggable())
                Logger.debug(getClass(), "removeScreen", "--" + screen);
            screens.remove(screen);
            screen.cleanup();

            final List<ScreenInfo> tail = new ArrayList<>();
            // Renumbering from 0 closes the gap: removing the second of four screens turns indices
            // 0, 2, 3 into 0, 1, 2, and tail holds every remaining screen.
            for (int i = 0; i < screens.size(); i++) {
                ScreenInfo info = screens.get(i);
                info.setIndex(i);
                tail.add(info);
            }

            TaskRunner.runInBackground(new Runnable() {

                @Override
                public void run() {
                    LauncherDataAccess dataAccess = new LauncherDataAccess(LauncherApplication.getInstance().getContentResolver());
                    dataAccess.deleteScreen(screen);
                    dataAccess.applyScreenBatch(tail);
                }

            });

            // Items on the removed screen are cleared by the manager matching its type:
            // ScreenItemManager for an XScreen, ScreenItemManager2 for any other ScreenInfo.
            if (screen instanceof XScreen) {
                ScreenItemManager.getInstance().removeItemsForScreen((XScreen) screen);
            } else if (screen instanceof ScreenInfo) {
                ScreenItemManager2.getInstance().removeScreenItemsByScreen(screen);
            }
        }
    }

    /**
     * Same insertion and renumbering as addScreen, but the background task also loads the
     * XScreen's items and writes the screen together with its layout.
     */
    public void addXScreen(final XScreen xScreen) {
        TaskRunner.checkThread();
        if (Logger.isLoggable())
            Logger.debug(getClass(), "addXScreen", "--" + xScreen);
        int index = xScreen.getIndex();
        if (index > screens.size()) {
            index = screens.size();
            screens.add(xScreen);
        } else {
            screens.add(index, xScreen);
        }

        for (int i = index + 1; i < screens.size(); i++) {
            screens.get(i).setIndex(i);
        }
        final List<ScreenInfo> tail = new ArrayList<>(screens.subList(index, screens.size()));

        TaskRunner.runInBackground(new Runnable() {

            @Override
            public void run() {
                List<XScreenItem> screenItems = null;
                try {
                    // Loading runs at background priority; the finally block puts the thread back
                    // to default priority even if a load or write throws.
                    Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                    LauncherDataAccess dataAccess = new LauncherDataAccess(LauncherApplication.getInstance().getContentResolver());
                    XPackageLoader packageLoader = new XPackageLoader(LauncherApplication.getInstance());
                    HashMap<Integer, List<FolderItem>> folderItemMap = null;
                    // A loading failure is only logged: screenItems stays null, so no screen items
                    // are posted, but the screen row and tail batch are still written.
                    try {
                        folderItemMap = new HashMap<>();
                        screenItems = packageLoader.loadXScreenItems(xScreen, folderItemMap);
                    } catch (Exception e) {
                        Logger.error(getClass(), "insertXScreen", e.getMessage(), e);
                    }

                    // The map exists before loading starts, so folders collected before a failure
                    // are still handed to FolderItemManager on the UI thread, one call per screen
                    // id key.
                    final HashMap<Integer, List<FolderItem>> folderItemMapCopy = folderItemMap;
                    TaskRunner.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            if (folderItemMapCopy != null) {
                                Set<Map.Entry<Integer, List<FolderItem>>> entries = folderItemMapCopy.entrySet();
                                for (Map.Entry<Integer, List<FolderItem>> entry : entries) {
                                    int screenId = entry.getKey();
                                    List<FolderItem> folderItems = entry.getValue();
                                    FolderItemManager.getInstance().addFolderItems(folderItems, screenId);
                                }
                            }
                        }

                    });

                    dataAccess.insertScreenWithLayout(xScreen);
                    dataAccess.applyScreenBatch(tail);

                    if (screenItems != null) {
                        final List<XScreenItem> finalScreenItems = screenItems;
                        TaskRunner.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                ScreenItemManager.getInstance().addItems(finalScreenItems, true);
                            }

                        });
                    }
                } finally {
                    Process.setThreadPriority(Process.THREAD_PRIORITY_DEFAULT);
                }
            }

        });
    }

    /**
     * Replaces the list with the caller's order and persists those entries as given; it neither
     * renumbers indices nor notifies observers, so each entry keeps whatever index it already
     * carries.
     */
    public void updateScreenPositions(final List<ScreenInfo> screenList) {
        if (Logger.isLoggable())
            Logger.debug(getClass(), "chgScreenListPositions", "screenList=" + screenList);

        screens.clear();
        screens.addAll(screenList);

        TaskRunner.runInBackground(new Runnable() {

            @Override
            public void run() {
                LauncherDataAccess dataAccess = new LauncherDataAccess(LauncherApplication.getInstance().getContentResolver());
                dataAccess.applyScreenBatch(screenList);
            }

        });
    }

    /**
     * Copies the argument's values into the stored XScreen that equals it, so holders of the
     * stored object see the change. The layout is written only when such a match exists; a null or
     * unmatched screen does nothing.
     */
    public void updateXScreen(XScreen screen) {
        if (screen != null) {
            TaskRunner.checkThread();
            XScreen target = null;
            Iterator<ScreenInfo> iter = screens.iterator();
            while (iter.hasNext()) {
                ScreenInfo info = iter.next();
                if (info instanceof XScreen && info.equals(screen)) {
                    target = (XScreen) info;
                    target.copyFrom(screen);
                    break;
                }
            }

            if (target != null) {
                final XScreen finalTarget = target;

                TaskRunner.runInBackground(new Runnable() {

                    @Override
                    public void run() {
                        LauncherDataAccess dataAccess = new LauncherDataAccess(LauncherApplication.getInstance().getContentResolver());
                        dataAccess.updateScreenLayout(finalTarget);
                    }

                });
            }
        }
    }

    /**
     * Ignored unless an equal screen is in the list; every other screen has its home flag cleared
     * in the same pass.
     */
    public void setCurrentScreen(ScreenInfo screen) {
        if (screen != null && screens.contains(screen)) {
            // Mark only the matching screen as home screen
            ScreenInfo target = null;
            for (ScreenInfo info : screens) {
                if (info.equals(screen)) {
                    info.setHomeScreen(true);
                    target = info;
                } else {
                    info.setHomeScreen(false);
                }
            }

            // target cannot be null here because contains found an equal entry; the id is read now
            // so the background write uses the value from this call.
            final int id = target.getId();
            TaskRunner.runInBackground(new Runnable() {

                @Override
                public void run() {
                    LauncherDataAccess dataAccess = new LauncherDataAccess(LauncherApplication.getInstance().getContentResolver());
                    dataAccess.setHomeScreen(id);
                }

            });
        }
    }

    /**
     * Returns a new list with the same elements, so callers can reorder or resize it without
     * touching the manager's list; the ScreenInfo objects themselves are shared.
     */
    public List<ScreenInfo> getScreenList() {
        List<ScreenInfo> screenList = new ArrayList<>(screens.size());
        screenList.addAll(screens);

        return screenList;
    }
}

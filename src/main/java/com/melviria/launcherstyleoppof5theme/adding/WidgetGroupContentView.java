/*
 * Shows the device's widget groups as icon tiles, using rowCount 3 and columnCount 4, and opens a
 * group's list in the AddingViewLayout when a tile is tapped. loadGroups reads the groups on the
 * calling thread, builds tiles in the background and adds them on the main thread, dropping a
 * result when a newer load has started. The view registers with AppManager when it is built and
 * reacts to its callbacks: UPDATE refreshes the icon and title of matching tiles, DELETE removes
 * them, and ADD rebuilds everything. cleanup unregisters the observer.
 */
package com.melviria.launcherstyleoppof5theme.adding;

import android.content.Context;
import android.util.AttributeSet;

import com.go.gl.graphics.GLDrawable;
import com.go.gl.view.GLView;
import com.melviria.launcherstyleoppof5theme.R;
import com.melviria.launcherstyleoppof5theme.common.ActionType;
import com.melviria.launcherstyleoppof5theme.common.callback.LoadCallback;
import com.melviria.launcherstyleoppof5theme.common.callback.Request;
import com.melviria.launcherstyleoppof5theme.common.manager.AppManager;
import com.melviria.launcherstyleoppof5theme.common.manager.AppWidgetRegistry;
import com.melviria.launcherstyleoppof5theme.common.manager.TaskRunner;
import com.melviria.launcherstyleoppof5theme.common.model.FakeGroupInfo;
import com.melviria.launcherstyleoppof5theme.common.model.WidgetGroupInfo;
import com.melviria.launcherstyleoppof5theme.common.info.AppInfo;
import com.melviria.launcherstyleoppof5theme.common.util.Logger;
import com.melviria.launcherstyleoppof5theme.common.views.factory.IconViewFactory;
import com.melviria.launcherstyleoppof5theme.common.views.icon.GLModel3DView;
import com.melviria.launcherstyleoppof5theme.common.views.icon.IconView;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

public class WidgetGroupContentView extends LineContentView implements GLView.OnClickListener, LoadCallback {
    /**
     * Must be set through setAddingLayout before taps can open a group; while it is null, onClick
     * does nothing.
     */
    public AddingViewLayout addingLayout;
    /**
     * Incremented by each loadGroups call; a background result is applied only if no later load
     * has started in the meantime, so overlapping rebuilds do not add tiles twice.
     */
    private int loadGeneration;

    public WidgetGroupContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The observer is registered before the first load, so app changes during loading still
        // reach onLoaded; cleanup must be called to unregister it.
        AppManager.getInstance().addObserver(this);
        rowCount = 3;
        columnCount = 4;
        loadGroups();
    }

    public void setAddingLayout(AddingViewLayout addingLayout) {
        this.addingLayout = addingLayout;
    }

    /**
     * 获取系统widget分组及分组对应的widget列表
     */
    private void loadGroups() {
        // Groups are read on the calling thread; only creating the tiles moves to the background.
        final List<WidgetGroupInfo> groups = AppWidgetRegistry.getInstance().getWidgetGroups(getContext());
        final int generation = ++loadGeneration;
        if (Logger.isEnabled()) {
            for (int i = 0, size = groups.size(); i < size; i++) {
                Logger.debug(getClass(), "initViews", MessageFormat.format("widgetGroupList[{0}]:{1}", i, groups.get(i)));
            }
        }
        TaskRunner.runInBackground(new Runnable() {
            @Override
            public void run() {
                // Tiles are built off the main thread, and only adding them to this view happens
                // on the main thread.
                final List<GLView> views = createGroupViews(groups);
                TaskRunner.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // A stale load is dropped, e.g. load 1 finishing after rebuildViews has
                        // started load 2.
                        if (generation != loadGeneration) {
                            return;
                        }
                        for (int i = 0; i < views.size(); i++) {
                            final GLView item = views.get(i);
                            addItem(item, i);
                        }
                        // The page count is reset once all tiles are in, so scrolling reaches the
                        // last page.
                        setScreenCount(getPageCount());
                    }
                });
            }
        });
    }

    /**
     * 创建widget分组视图列表
     */
    private List<GLView> createGroupViews(List providers) {
        final List<GLView> views = new ArrayList<GLView>();
        if (providers != null) {
            for (int i = 0; i < providers.size(); i++) {
                Object info = providers.get(i);
                if (info instanceof WidgetGroupInfo) {
                    WidgetGroupInfo providerGroupInfo = (WidgetGroupInfo) info;
                    GLView modelview = IconViewFactory.createIconView(getContext(), null, 1);
                    IconView iconView = (IconView) modelview.findViewById(R.id.model_icon);
                    GLDrawable drawable = providerGroupInfo.getIcon();
                    // A group without an icon gets no tile.
                    if (drawable != null) {
                        GLModel3DView viewById = (GLModel3DView) modelview.findViewById(R.id.model);
                        if (viewById != null) {
                            // The 3D model part, when the tile has one, is put into static mode.
                            viewById.setStaticMode(true);
                        }
                        iconView.setIcon(drawable);
                        iconView.setTitle(providerGroupInfo.getTitle());
                        // The group info is kept as the tag so onClick and findViewByPackage can
                        // recover it.
                        modelview.setTag(providerGroupInfo);
                        modelview.setOnClickListener(this);
                        views.add(modelview);
                    }
                }
            }
        }
        return views;
    }

    @Override
    public void onClick(GLView view) {
        final Object info = view.getTag();
        if (info != null && info instanceof WidgetGroupInfo) {
            WidgetGroupInfo providerGroupInfo = (WidgetGroupInfo) info;
            if (addingLayout != null) {
                // A FakeGroupInfo opens the custom-entry list; any other group opens the widget
                // list.
                if (providerGroupInfo instanceof FakeGroupInfo) {
                    addingLayout.showFakeList(providerGroupInfo);
                } else {
                    addingLayout.showWidgetList(providerGroupInfo);
                }
            }
        }
    }

    @Override
    public void onLoaded(Request request, ActionType action, List data) {
        // Any other action type is ignored.
        if (action == ActionType.UPDATE) {
            updateGroupViews(data);
        } else if (action == ActionType.DELETE) {
            removeGroupViews(data);
        } else if (action == ActionType.ADD) {
            rebuildViews(data);
        }
    }

    /**
     * ADD rebuilds from scratch: every tile is cleaned up and removed, then loadGroups reads all
     * groups again and bumps the generation, so a load still in flight is dropped.
     */
    private void rebuildViews(List data) {
        List<GLView> iconViews = new ArrayList<GLView>();
        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            iconViews.add(getChildAt(i));
        }
        for (GLView iconView : iconViews) {
            iconView.cleanup();
        }
        removeAllViews();
        loadGroups();
    }

    /**
     * Matching tiles are collected first and removed afterwards; each AppInfo removes at most one
     * tile, the first whose group has the same package.
     */
    private void removeGroupViews(List updateData) {
        List<GLView> removes = new ArrayList<GLView>();
        if (updateData != null) {
            for (int i = 0; i < updateData.size(); i++) {
                Object info = updateData.get(i);
                if (info instanceof AppInfo) {
                    AppInfo appInfo = (AppInfo) info;
                    GLView findView = findViewByPackage(appInfo);
                    if (findView != null) {
                        removes.add(findView);
                    }
                }
            }
        }
        for (GLView removed : removes) {
            removeView(removed);
            removed.cleanup();
        }
        // The page count is recomputed, since removing tiles can shrink the last page.
        setScreenCount(getPageCount());
    }

    private void updateGroupViews(List updatedData) {
        if (updatedData != null) {
            for (int i = 0; i < updatedData.size(); i++) {
                Object info = updatedData.get(i);
                if (info instanceof AppInfo) {
                    AppInfo appInfo = (AppInfo) info;
                    GLView findView = findViewByPackage(appInfo);
                    if (findView != null && findView.getTag() != null) {
                        // Icon and title are read again from the tile's own group info, not from
                        // the AppInfo, so they show whatever that info object now returns.
                        WidgetGroupInfo providerGroupInfo = (WidgetGroupInfo) findView.getTag();
                        IconView iconView = (IconView) findView.findViewById(R.id.model_icon);
                        iconView.setIcon(providerGroupInfo.getIcon());
                        iconView.setTitle(providerGroupInfo.getTitle());
                    }
                }
            }
        }
    }

    public GLView findViewByPackage(AppInfo appInfo) {
        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            GLView child = getChildAt(i);
            Object tag = child.getTag();
            if (tag != null && tag instanceof WidgetGroupInfo) {
                WidgetGroupInfo groupInfo = (WidgetGroupInfo) tag;
                // Matches on package name alone and returns the first such tile.
                if (groupInfo.getPackageName().equals(appInfo.getComponentName().getPackageName())) {
                    return child;
                }
            }
        }
        return null;
    }

    @Override
    public void cleanup() {
        AppManager.getInstance().removeObserver(this);
        super.cleanup();
    }

}

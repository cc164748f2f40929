/*
 * Lists apps as checkable icons for choosing a folder's contents, with the folder's current
 * members first and pre-checked, followed by the remaining visible apps in sorted order.
 * reloadItems builds the first page at once and keeps the rest in a pending runnable that
 * runPendingUpdate executes later, deriving the page count from the total item count. Checking or
 * unchecking an icon is reported to the owning FolderLayout, which reloadItems also reads, so
 * setFolderLayout must be called first. Touches pass through only once alpha is exactly 255, and
 * drawing is clipped to the visible page and faded by that alpha.
 */
package com.melviria.launcherstyleoppof5theme.folder;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.go.gl.graphics.GLCanvas;
import com.go.gl.graphics.GLDrawable;
import com.go.gl.view.GLView;
import com.melviria.launcherstyleoppof5theme.R;
import com.melviria.launcherstyleoppof5theme.adding.LineContentView;
import com.melviria.launcherstyleoppof5theme.common.manager.AppManager;
import com.melviria.launcherstyleoppof5theme.common.manager.TaskRunner;
import com.melviria.launcherstyleoppof5theme.common.info.AppInfo;
import com.melviria.launcherstyleoppof5theme.common.info.FakeInfo;
import com.melviria.launcherstyleoppof5theme.common.info.ItemInfo;
import com.melviria.launcherstyleoppof5theme.common.info.ShortcutInfo;
import com.melviria.launcherstyleoppof5theme.common.items.AppDrawerItem;
import com.melviria.launcherstyleoppof5theme.common.util.SortUtils;
import com.melviria.launcherstyleoppof5theme.common.views.factory.IconViewFactory;
import com.melviria.launcherstyleoppof5theme.common.views.icon.GLModel3DView;
import com.melviria.launcherstyleoppof5theme.common.views.icon.IconView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class FolderAppContentView extends LineContentView implements GLView.OnClickListener, FolderAppIconView.OnCheckedChangeListener {

    /**
     * Source of the folder's member list and receiver of check changes; while null, check changes
     * are dropped.
     */
    private FolderLayout folderLayout;
    /**
     * Deferred creation of icons beyond the first page; cleared after running, so a second
     * runPendingUpdate does nothing.
     */
    private Runnable pendingUpdate;

    /**
     * Shared by every instance; computeGridSize derives the grid from these two values.
     */
    public static int columns = 5, rows = 4;

    public FolderAppContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // rowCount takes columns (5) and columnCount takes rows (4), the same pair computeGridSize
        // later produces.
        rowCount = columns;
        columnCount = rows;
    }

    /**
     * reload items
     */
    public void reloadItems() {
        // Existing icons are cleaned up and removed, so each reload starts from an empty view.
        removeAllItems();
        List folderItems = folderLayout.getAppInfos();
        List apps = AppManager.getInstance().getVisibleApps();
        // Hidden apps are removed from this list in place before sorting.
        Iterator<AppInfo> iterator = apps.iterator();
        while(iterator.hasNext()) {
            AppInfo appInfo = iterator.next();
            if(appInfo.isHidden()) {
                iterator.remove();
            }
        }
        SortUtils.sortAppItems(apps, 0, 0);
        // Drops folder members from the app list by identity; i steps back after a removal so the
        // element shifted into slot i is still checked, e.g. after removing index 3 of 10, the old
        // index 4 is checked next as 3.
        for (int i = 0; i < apps.size(); i++) {
            AppInfo app = (AppInfo) apps.get(i);
            for (int j = 0; j < folderItems.size(); j++) {
                if (app == folderItems.get(j)) {
                    apps.remove(app);
                    i--;
                    break;
                }
            }
        }

        List<ItemInfo> foldAppIds = new ArrayList<>();
        List<ItemInfo> newApps = new ArrayList<>();
        // Slots on the first page, 5 x 4 = 20 with the initial grid; members fill the first slots
        // and apps follow from index 0, so with 3 members slots 3 to 19 take apps 0 to 16.
        int totalPage = rowCount * columnCount;
        for (int i = 0; i < totalPage; i++) {

            if (folderItems.size() > i) {
                ItemInfo folderApp = (ItemInfo) folderItems.get(i);
                if (folderApp != null) {
                    foldAppIds.add(folderApp);
                }
            } else {
                int index2 = i - folderItems.size();
                if (index2 < apps.size() && index2 >= 0) {
                    AppInfo app = (AppInfo) apps.get(index2);
                    if (app != null) {
                        newApps.add(app);
                    }
                }
            }
        }

        final List<ItemInfo> foldAppIds2 = folderItems;
        final List<ItemInfo> newApps2 = apps;
        // Members come first and are pre-checked quietly, so building the page reports nothing to
        // folderLayout.
        List<GLView> items = createAllIconViews(foldAppIds, newApps);
        for (int i = 0; i < items.size(); i++) {
            GLView view = items.get(i);
            addItem(view, getChildCount());
        }
        setCurrentScreen(0);
        int currentSize = folderItems.size() + apps.size();
        // Pages are the total divided by the slots per page, rounded up: 0 items give 0 pages, 20
        // give 1, 21 give 2.
        int count = currentSize == 0 ? 0 : ((currentSize - 1) / (rowCount * columnCount)) + 1;
        setScreenCount(count);

        // foldAppIds2 and newApps2 are these same lists, so after the first page's items are
        // removed the deferred runnable sees only the overflow.
        folderItems.removeAll(foldAppIds);
        apps.removeAll(newApps);
        // Not run here; runPendingUpdate appends the overflow icons after the first page and
        // recomputes the screen count from getPageCount.
        pendingUpdate = new Runnable() {
            @Override
            public void run() {
                List<GLView> items = createAllIconViews(foldAppIds2, newApps2);
                for (int i = 0; i < items.size(); i++) {
                    GLView view = items.get(i);
                    addItem(view, getChildCount());
                }
                int count = getPageCount();
                setScreenCount(count);
                pendingUpdate = null;
            }
        };
    }

    /**
     * Builds one checkable icon per AppInfo, ShortcutInfo or FakeInfo, titled from its title,
     * shortcut name or name; other entries are skipped and a null list yields an empty result.
     * Each icon is tagged with its info, which removeItem, uncheckItem and updateItem match by
     * identity.
     */
    private List<GLView> createIconViews(List apps) {
        List<GLView> iconViews = new ArrayList<GLView>();
        if (apps != null) {
            for (int i = 0; i < apps.size(); i++) {
                Object app = apps.get(i);
                if (app instanceof AppInfo) {
                    AppInfo info = (AppInfo) app;
                    FolderAppIconView gl = (FolderAppIconView) IconViewFactory.createIconView(getContext(), info, 4);
                    IconView textView = (IconView) gl.findViewById(R.id.model_icon);
                    textView.reset();
                    textView.setIcon(info.getGLIcon());
                    textView.setTitle(info.getTitle());
                    gl.setTag(info);
                    gl.setOnCheckedChangeListener(this);
                    gl.setOnClickListener(this);
                    iconViews.add(gl);
                } else if (app instanceof ShortcutInfo) {
                    ShortcutInfo info = (ShortcutInfo) app;
                    FolderAppIconView gl = (FolderAppIconView) IconViewFactory.createIconView(getContext(), info, 4);
                    IconView textView = (IconView) gl.findViewById(R.id.model_icon);
                    textView.reset();
                    textView.setIcon(info.getGLIcon());
                    textView.setTitle(info.getShortcutName());
                    gl.setTag(info);
                    gl.setOnCheckedChangeListener(this);
                    gl.setOnClickListener(this);
                    iconViews.add(gl);
                } else if (app instanceof FakeInfo) {
                    FakeInfo info = (FakeInfo) app;
                    FolderAppIconView gl = (FolderAppIconView) IconViewFactory.createIconView(getContext(), info, 4);
                    IconView textView = (IconView) gl.findViewById(R.id.model_icon);
                    textView.reset();
                    textView.setIcon(info.getGLIcon());
                    textView.setTitle(info.getName());
                    gl.setTag(info);
                    gl.setOnCheckedChangeListener(this);
                    gl.setOnClickListener(this);
                    iconViews.add(gl);
                }
            }
        }
        return iconViews;
    }

    private List<GLView> createAllIconViews(List ids, List apps) {
        List<GLView> allItemViews = new ArrayList<GLView>();
        List<GLView> iconViews1 = createIconViews(ids);
        for (GLView iconView : iconViews1) {
            ((FolderAppIconView) iconView).setCheckedQuietly(true);
        }
        allItemViews.addAll(iconViews1);
        List<GLView> iconViews2 = createIconViews(apps);
        allItemViews.addAll(iconViews2);
        return allItemViews;
    }

    public void setFolderLayout(FolderLayout folderLayout) {
        this.folderLayout = folderLayout;
    }

    public void runPendingUpdate() {
        if (pendingUpdate != null) {
            pendingUpdate.run();
        }
    }

    @Override
    public void onClick(GLView view) {
        Object tag = view.getTag();
        if (tag != null && tag instanceof AppInfo) {

        }
    }

    /**
     * Starts at 0, so touches are swallowed until setAlpha(255) is called.
     */
    private int alpha = 0;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Any alpha other than exactly 255 consumes the event without reaching the children.
        if (alpha != 255) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onCheckedChanged(FolderAppIconView view, boolean checked) {
        // Only changes made through setChecked arrive here; setCheckedQuietly never notifies.
        if (folderLayout != null) {
            if (checked) {
                folderLayout.onAppChecked(view);
            } else {
                folderLayout.onAppUnchecked(view);
            }
        }
    }

    @Override
    public void setAlpha(int a) {
        this.alpha = a;
        invalidate();
    }

    @Override
    protected void dispatchDraw(GLCanvas canvas) {
        // Clips to the page currently scrolled into view so neighbouring pages are not drawn.
        canvas.clipRect(getScrollX(), 0, getScrollX() + getWidth(), getHeight());
        canvas.setAlpha(alpha);
        super.dispatchDraw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The incoming specs are not read: the size comes from computeGridSize, and every non-gone
        // child gets the icon cell width and height.
        int iconHeight = getIconHeight(), iconWidth = getIconWidth();
        int[] gridSize = computeGridSize();
        int selfWidth = gridSize[0], selfHeight = gridSize[1];
        setMeasuredDimension(selfWidth, selfHeight);
        for (int i = 0, count = getChildCount(); i < count; i++) {
            GLView child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                this.measureChild(child, iconWidth, iconHeight);
            }
        }
    }

    private int getIconWidth() {
        int w = GLModel3DView.iconSize;
        int h = GLModel3DView.iconSize;
        // w and h are the same value, so sx is 1, scale stays 1.0 and the width is the
        // folder_icon_total_width dimension as is.
        float sx = (float) w / h;
        float scale = 1.0F;
        if (sx >= 1.15F) {
            scale = (float) w / h;
        }
        float iconWidth = (float) getResources().getDimensionPixelSize(R.dimen.folder_icon_total_width);
        return ((int) (iconWidth * scale));
    }

    private int getIconHeight() {
        int w = GLModel3DView.iconSize;
        int h = GLModel3DView.iconSize;
        // As in getIconWidth, scale stays 1.0 and the dimension is returned unchanged.
        float sx = (float) w / h;
        float scale = 1.0F;
        if (sx >= 1.15F) {
            scale = (float) w / h;
        }
        float iconHeight = (float) getResources().getDimensionPixelSize(R.dimen.folder_icon_total_height);
        return ((int) (iconHeight * scale));
    }

    public int[] computeGridSize() {
        int iconHeight = getIconHeight(), iconWidth = getIconWidth();
        int selfWidth, selfHeight;
        // With rows 4 and columns 5: count is 20, rowTemp is 20 / 4 = 5 with no remainder and not
        // above 5, and columnTemp is 4 since count >= rows, so the view is 4 icons wide and 5
        // tall; a count below 2 would be raised to 2.
        int count = rows * columns;

        if (count <= 2) {
            count = 2;
        }

        int rowTemp = count / rows;
        if (count % rows != 0) {
            rowTemp++;
        }

        if (rowTemp > columns) {
            rowTemp = columns;
        }

        int columnTemp = count;
        if (count >= rows) {
            columnTemp = rows;
        }

        // Overwrites the grid fields, so later page arithmetic in reloadItems uses these values.
        rowCount = rowTemp;
        columnCount = columnTemp;
        selfWidth = columnCount * iconWidth;
        selfHeight = rowCount * iconHeight;
        return new int[]{selfWidth, selfHeight};
    }

    /**
     * Unchecks first, which notifies folderLayout through onAppUnchecked, then removes and cleans
     * up the first child tagged with the same object; breaking there keeps the loop off the shrunk
     * child list.
     */
    public void removeItem(ItemInfo item) {
        if (item != null) {
            int count = getChildCount();
            for (int i = 0; i < count; i++) {
                GLView child = getChildAt(i);
                if (item == (ItemInfo) child.getTag()) {
                    ((FolderAppIconView) child).setChecked(false);
                    removeView(child);
                    child.cleanup();
                    break;
                }
            }
        }
    }

    /**
     * Like removeItem but keeps the icon; the uncheck still reaches folderLayout.
     */
    public void uncheckItem(ItemInfo item) {
        if (item != null) {
            int count = getChildCount();
            for (int i = 0; i < count; i++) {
                GLView child = getChildAt(i);
                if (item == (ItemInfo) child.getTag()) {
                    ((FolderAppIconView) child).setChecked(false);
                    break;
                }
            }
        }
    }

    /**
     * Refreshes the icon and label of the first child tagged with the item's info object; a null
     * item or info does nothing.
     */
    public void updateItem(AppDrawerItem item) {
        if (item != null && item.getItemInfo() != null) {
            int count = getChildCount();
            for (int i = 0; i < count; i++) {
                GLView child = getChildAt(i);
                Object tag = child.getTag();
                if (item.getItemInfo() == tag) {
                    GLDrawable drawable = item.createDrawable(getContext());
                    String label = item.getLabel(getContext());
                    IconView textView = (IconView) child.findViewById(R.id.model_icon);
                    textView.setIcon(drawable);
                    textView.setTitle(label);
                    break;
                }
            }
        }
    }

    public void removeAllItems() {
        int count = getChildCount();
        // Each child is cleaned up before detaching; for icon views that clears the tag.
        for (int i = 0; i < count; i++) {
            GLView child = getChildAt(i);
            child.cleanup();
        }
        removeAllViews();
    }

    /**
     * The insertion index is the first child whose AppInfo sorts after the new app, else the end;
     * the search and view creation run in the task given to runAsync, and the insertion and screen
     * count update go through runOnMainThread.
     */
    public void addItem(final AppInfo appInfo) {
        TaskRunner.runAsync(new Runnable() {
            @Override
            public void run() {
                int index = getChildCount(), currentCount = getChildCount();
                for (int i = 0; i < currentCount; i++) {
                    GLView child = getChildAt(i);
                    Object tag = child.getTag();
                    if (tag != null && tag instanceof AppInfo) {
                        AppInfo info = (AppInfo) tag;
                        if (SortUtils.compareAppInfos(appInfo, info, 0, 0) < 0) {
                            index = i;
                            break;
                        }
                    }
                }
                final GLView view = createIconView(appInfo);
                final int position = index;
                TaskRunner.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // Never beyond the child count on the main thread, which may have changed
                        // since the read.
                        addItem(view, position > getChildCount() ? getChildCount() : position);
                        int count = getPageCount();
                        setScreenCount(count);
                    }
                });
            }
        });
    }

    /**
     * Same setup as the AppInfo branch of createIconViews, for a single app.
     */
    private GLView createIconView(AppInfo info) {
        FolderAppIconView gl = (FolderAppIconView) IconViewFactory.createIconView(getContext(), info, 4);
        IconView textView = (IconView) gl.findViewById(R.id.model_icon);
        textView.reset();
        textView.setIcon(info.getGLIcon());
        textView.setTitle(info.getTitle());
        gl.setTag(info);
        gl.setOnCheckedChangeListener(this);
        gl.setOnClickListener(this);
        return gl;
    }
}

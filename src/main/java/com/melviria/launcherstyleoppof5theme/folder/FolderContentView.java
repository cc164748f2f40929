/*
 * Shows a folder's items as a paged grid of icon views, at most columns by maxRows per page, and
 * keeps that grid, FolderItemManager and the folder's icon elsewhere on screen in step.
 * bindFolderInfo builds one icon view per stored FolderItem and tags each view with its item;
 * later lookups, removals and refreshes find children through that tag. Duplicating or removing an
 * item recomputes the page count and then redraws the folder icon through refreshFolderIcon, which
 * needs setFolderIcon to have been called. Clicks open an item, long clicks start a drag that
 * takes the icon out of the folder, and onDropCompleted deletes the folder icon when the folder
 * ends up empty.
 */
package com.melviria.launcherstyleoppof5theme.folder;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.go.gl.animation.Animation;
import com.go.gl.animation.ScaleAnimation;
import com.go.gl.graphics.BitmapGLDrawable;
import com.go.gl.graphics.GLCanvas;
import com.go.gl.graphics.GLDrawable;
import com.go.gl.view.GLView;
import com.go.gl.view.GLViewGroup;
import com.go.gl.view.GLViewParent;
import com.melviria.launcherstyleoppof5theme.LauncherApplication;
import com.melviria.launcherstyleoppof5theme.R;
import com.melviria.launcherstyleoppof5theme.adding.LineContentView;
import com.melviria.launcherstyleoppof5theme.common.info.FolderInfo;
import com.melviria.launcherstyleoppof5theme.common.info.ItemInfo;
import com.melviria.launcherstyleoppof5theme.common.items.BaseItem;
import com.melviria.launcherstyleoppof5theme.common.items.DockItem;
import com.melviria.launcherstyleoppof5theme.common.items.FolderItem;
import com.melviria.launcherstyleoppof5theme.common.items.ScreenItem;
import com.melviria.launcherstyleoppof5theme.common.drag.DragController;
import com.melviria.launcherstyleoppof5theme.common.drag.DragSource;
import com.melviria.launcherstyleoppof5theme.common.drag.DragSource.DragInfo;
import com.melviria.launcherstyleoppof5theme.common.animation.touch.IconViewActionListener;
import com.melviria.launcherstyleoppof5theme.common.animation.touch.TouchAnimationManager;
import com.melviria.launcherstyleoppof5theme.common.manager.DockManager;
import com.melviria.launcherstyleoppof5theme.common.manager.FolderItemManager;
import com.melviria.launcherstyleoppof5theme.common.manager.MessageDispatcher;
import com.melviria.launcherstyleoppof5theme.common.manager.ScreenItemManager2;
import com.melviria.launcherstyleoppof5theme.common.util.LayoutUtils;
import com.melviria.launcherstyleoppof5theme.common.views.factory.IconViewFactory;
import com.melviria.launcherstyleoppof5theme.common.util.DensityUtils;
import com.melviria.launcherstyleoppof5theme.common.views.icon.IconView;
import com.melviria.launcherstyleoppof5theme.statistics.UsageReporter;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.XScreenView;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.data.HostedViewInfo;

import java.util.ArrayList;
import java.util.List;

public class FolderContentView extends LineContentView implements GLView.OnClickListener,
        GLView.OnLongClickListener, DragSource, IconViewActionListener {
    /**
     * Set by bindFolderInfo and cleared by cleanup; its id keys the item list in FolderItemManager
     * and the new FolderItems made by duplicateItemView.
     */
    private FolderInfo mFolderInfo;
    /**
     * columns and maxRows are static, so changing them affects every folder. They also cap
     * getDrawables and getNameViews at the first columns * maxRows (4 * 5 = 20) children.
     */
    public static int columns = 4;
    public static int maxRows = 5;
    /**
     * The list obtained from, or newly registered with, FolderItemManager for this folder; this
     * class never adds to or removes from it directly, so whether it becomes empty depends on
     * FolderItemManager.
     */
    private List<FolderItem> items;
    /**
     * The folder's icon outside this view; its tag decides how it is redrawn and how it is removed
     * once the folder is empty.
     */
    private GLView mFolderIcon;
    /**
     * Opacity from 0 to 255, stored by setAlpha and applied in dispatchDraw.
     */
    private int mAlpha = 255;
    private boolean mLocked = false;
    private DragController mDragController;
    /**
     * The item most recently opened by openItem, returned by getLastDropped.
     */
    private FolderItem lastDrop;
    /**
     * True from startDrag until 700 ms after onDropCompleted.
     */
    private boolean dragging = false;
    /**
     * Starts with the full grid size; computeMeasuredSize later shrinks rowCount and columnCount
     * to fit the children.
     */
    public FolderContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.rowCount = maxRows;
        this.columnCount = columns;
        dragging = false;
    }

    /**
     * Appends, without clearing existing children, one icon view per FolderItem in stored order,
     * with this view as click and long-click listener. A folder with no stored list gets an empty
     * list registered with FolderItemManager under its id.
     */
    public void bindFolderInfo(FolderInfo info){
        mFolderInfo = info;

        items = FolderItemManager.getInstance().getFolderItems(mFolderInfo.getId());
        if(items == null){
            items = new ArrayList<FolderItem>();
            FolderItemManager.getInstance().addFolderItems(items, mFolderInfo.getId());
        }
        if(items != null) {

            for(int i = 0 ; i < items.size() ; i++) {
                FolderItem item = items.get(i);

                GLDrawable d = item.createDrawable(getContext());
                String title = item.resolveTitle(getContext());
                GLView iconView = IconViewFactory.createIconView(getContext(), item.getItemInfo(), 2);
                iconView.setOnLongClickListener(this);
                iconView.setOnClickListener(this);
                IconView icon = (IconView) iconView.findViewById(R.id.model_icon);
                icon.reset();
                icon.setIcon(d);
                icon.setTitle(title);
                // The tag links the view to its item; removeItem, refreshItemIcon, getDrawables
                // and openItem all rely on it.
                iconView.setTag(item);

                addItem(iconView, getChildCount());
            }
        }
        // The page count follows the number of children just added.
        setScreenCount(getPageCount());
    }

    public FolderInfo getFolderInfo() {
        return mFolderInfo;
    }

    /**
     * Adds a copy of an existing icon view to this folder. The icon bitmap and title are copied
     * from the shown view rather than rebuilt from the item, and a new FolderItem with a freshly
     * generated id wraps the ItemInfo taken from the source view's tag. The new item is registered
     * with FolderItemManager before its view is added.
     */
    public void duplicateItemView(GLView itemView) {

        IconView oldIconView = (IconView)itemView.findViewById(R.id.model_icon);
        BitmapDrawable bmpDrawable = new BitmapDrawable(oldIconView.getIcon().getBitmap());
        BitmapGLDrawable bmpGLDrawable = new BitmapGLDrawable(bmpDrawable);
        String title = oldIconView.getTitle();

        GLView iconView = IconViewFactory.createIconView(getContext(), null, 2);
        iconView.setOnLongClickListener(this);
        iconView.setOnClickListener(this);
        IconView icon = (IconView) iconView.findViewById(R.id.model_icon);
        icon.reset();
        icon.setIcon(bmpGLDrawable);
        icon.setTitle(title);

        int id = LayoutUtils.generateId(mContext);
        // The index given is the current child count, so the copy belongs after the last icon.
        FolderItem item = new FolderItem(id, mFolderInfo.getId(), (ItemInfo)itemView.getTag(), getChildCount());
        iconView.setTag(item);
        List<FolderItem> list = new ArrayList<FolderItem>();
        list.add(item);
        FolderItemManager.getInstance().addFolderItems(list, mFolderInfo.getId());

        // Clamps the index to the child count; with the index just set to getChildCount() this
        // appends, e.g. with 7 children the copy goes to position 7.
        int idx = item.getIndex() > getChildCount() ? getChildCount() : item.getIndex();
        addItem(iconView, idx);

        // The page count is updated after the add, so a 21st item shows a new page dot.
        setScreenCount(getPageCount());
        refreshFolderIcon();

    }


    /**
     * Acts only when the view's tag is an ItemInfo; the child is then matched by ItemInfo identity
     * in removeItemByApp.
     */
    public void removeItemOfView(GLView iconView) {
        Object tag = iconView.getTag();
        if(tag != null && tag instanceof ItemInfo) {
            removeItemByApp((ItemInfo)tag);
        }
    }

    /**
     * Finds the child whose tag is this exact FolderItem instance, removes it from the view and
     * from FolderItemManager, and frees its view. Page count, current page and folder icon are
     * updated even when no child matched; a null item or one without ItemInfo changes nothing.
     */
    public void removeItem(FolderItem item) {

        if(item != null && item.getItemInfo() != null) {
            int childCount = getChildCount();
            for (int i = 0; i < childCount; i++) {
                GLView child = getChildAt(i);

                if (item == child.getTag()) {
                    removeView(child);
                    List<FolderItem> list = new ArrayList<FolderItem>();
                    list.add(item);
                    FolderItemManager.getInstance().removeItemsFromFolder(list, item.getFolderId(), false);
                    child.cleanup();
                    break;
                }
            }

            setScreenCount(getPageCount());
            // If the current page no longer exists, moves to the last page; pageNo is floored at 0
            // so an empty folder never gets a negative page.
            if (getCurrentScreen() >= getPageCount()) {
                int pageNo = getPageCount() - 1;
                setCurrentScreen(pageNo > 0 ? pageNo : 0);
            }
            refreshFolderIcon();
        }
    }

    /**
     * Like removeItem, but matches the child whose FolderItem wraps this exact ItemInfo instance;
     * every child's tag is taken to be a FolderItem.
     */
    private void removeItemByApp(ItemInfo info) {
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            GLView child = getChildAt(i);
            FolderItem item = (FolderItem) child.getTag();
            if (info == item.getItemInfo()) {
                removeView(child);
                List<FolderItem> list = new ArrayList<FolderItem>();
                list.add(item);
                FolderItemManager.getInstance().removeItemsFromFolder(list, item.getFolderId(), false);
                child.cleanup();
                break;
            }
        }

        setScreenCount(getPageCount());
        if (getCurrentScreen() >= getPageCount()) {
            int pageNo = getPageCount() - 1;
            setCurrentScreen(pageNo > 0 ? pageNo : 0);
        }
        refreshFolderIcon();
    }

    /**
     * Rebuilds the drawable and title of the single view tagged with this item; other children are
     * left as they are.
     */
    public void refreshItemIcon(FolderItem item) {
        if(item != null && item.getItemInfo() != null) {
            int childCount = getChildCount();
            for (int i = 0; i < childCount; i++) {
                GLView child = getChildAt(i);

                if (item == child.getTag()) {
                    GLDrawable d = item.createDrawable(getContext());
                    String title = item.resolveTitle(getContext());
                    IconView icon = (IconView) child.findViewById(R.id.model_icon);
                    icon.setIcon(d);
                    icon.setTitle(title);
                    break;
                }
            }
        }
    }

    /**
     * Removes the given view and, if it is tagged with a FolderItem, that item from
     * FolderItemManager. Unlike removeItem it does not call cleanup on the view; startDrag calls
     * this for the view it has just handed to the drag controller.
     */
    public void removeItemView(GLView iconView) {
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            GLView child = getChildAt(i);
            if (iconView == child) {
                removeView(iconView);

                Object tag = child.getTag();
                if(tag instanceof FolderItem) {
                    FolderItem item = (FolderItem) tag;
                    List<FolderItem> list = new ArrayList<FolderItem>();
                    list.add(item);
                    FolderItemManager.getInstance().removeItemsFromFolder(list, item.getFolderId(), false);
                }
                break;
            }
        }

        setScreenCount(getPageCount());
        if (getCurrentScreen() >= getPageCount()) {
            int pageNo = getPageCount() - 1;
            setCurrentScreen(pageNo > 0 ? pageNo : 0);
        }

        refreshFolderIcon();
    }

    /**
     * Redraws the folder icon from its tag: a BaseItem builds a new drawable, a HostedViewInfo
     * converts its attrs; any other tag, or no folder icon, leaves it unchanged. The removal
     * methods and duplicateItemView call this after changing children.
     */
    public void refreshFolderIcon() {
        if (mFolderIcon != null) {
            Object obj = mFolderIcon.getTag();
            IconView icon = (IconView) mFolderIcon.findViewById(R.id.model_icon);
            if (obj != null) {
                if (obj instanceof BaseItem) {
                    GLDrawable gld = ((BaseItem)obj).createDrawable(getContext());
                    icon.setIcon(gld);
                } else if (obj instanceof HostedViewInfo) {
                    HostedViewInfo info = (HostedViewInfo) obj;
                    icon.setIcon(info.attrs.toGLDrawable(getContext()));
                }
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }



    /**
     * Only stores the value; the fade is applied at draw time.
     */
    @Override
    public void setAlpha(int alpha) {
        mAlpha = alpha;
        invalidate();
    }

    /**
     * Clips drawing to the visible page: left starts at the horizontal scroll offset, so icons on
     * neighbouring pages are not drawn.
     */
    @Override
    protected void dispatchDraw(GLCanvas canvas) {
        float left = getScrollX();
        float top = 0;
        float right = left + getWidth();
        float bottom = top + getHeight();
        canvas.clipRect(left, top, right, bottom);

        // mAlpha replaces the canvas alpha only when the canvas is fully opaque; if a parent
        // already lowered it, that lower value is kept.
        if (canvas.getAlpha() == 255) {
            canvas.setAlpha(mAlpha);
        }

        super.dispatchDraw(canvas);
    }

    public void setLocked(boolean locked) {
        mLocked = locked;
    }

    public void reflowLayout() {
        // Caps the counts at maxRows and columns without ever raising them.
        this.rowCount = rowCount > maxRows ? maxRows : rowCount;
        this.columnCount = columnCount < columns ? columnCount : columns;
        setScreenCount(getPageCount());
    }

    /**
     * Every event is reported to TouchAnimationManager both before and after normal dispatch, so
     * those calls bracket the click and long-click handling.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        TouchAnimationManager.getInstance().onTouchDown(this, ev);
        boolean r = super.dispatchTouchEvent(ev);
        TouchAnimationManager.getInstance().onTouchUp(this, ev);
        return r;
    }

    /**
     * Ignores the incoming measure specs: the view's own size comes from computeMeasuredSize, and
     * each visible child is given the fixed item width and height.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int childHeight = getItemHeight();
        int childWidth = getItemWidth();
        int[] size = computeMeasuredSize();
        setMeasuredDimension(size[0], size[1]);

        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            GLView child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;

            measureChild(child, childWidth, childHeight);
        }
    }

    /**
     * Item width from the folder_icon_total_width dimension, scaled by 1.3 when the screen is at
     * least 1.15 times wider than tall. E.g. 1080 by 1920 gives a ratio of 0.5625 and rate 1; 1920
     * by 1080 gives about 1.78 and rate 1.3.
     */
    private int getItemWidth() {
        float rate = 1f;
        float f = 1.15f;
        float screenRate = (float) DensityUtils.screenWidth / DensityUtils.screenHeight;
        rate = screenRate < f ? 1f : 1.3f;
        return (int) (rate * getResources().getDimensionPixelSize(R.dimen.folder_icon_total_width));
    }

    /**
     * Same screen-ratio scaling as getItemWidth, applied to folder_icon_total_height.
     */
    private int getItemHeight() {
        float rate = 1f;
        float f = 1.15f;
        float screenRate = (float) DensityUtils.screenWidth / DensityUtils.screenHeight;
        rate = screenRate < f ? 1f : 1.3f;
        return (int) (rate * getResources().getDimensionPixelSize(R.dimen.folder_icon_total_height));
    }

    /**
     * Sizes the grid to the children, treating fewer than 2 as 2, and overwrites rowCount and
     * columnCount. Rows are n / columns rounded up and capped at maxRows; columns are n capped at
     * columns. E.g. 5 children: 5 / 4 = 1 remainder 1, so 2 rows and 4 columns, width 4 item
     * widths and height 2 item heights. With 0 or 1 child: 1 row of 2 columns. With 30: 8 rows
     * capped to 5.
     */
    public int[] computeMeasuredSize() {
        int childHeight = getItemHeight();
        int childWidth = getItemWidth();

        int childCount = getChildCount();
        int adjNum = 2; //adjust number
        int n = childCount > adjNum ? childCount : adjNum;
        this.rowCount = n / columns;
        if (n % columns != 0) {
            this.rowCount++;
        }
        this.rowCount = rowCount > maxRows ? maxRows : rowCount;
        this.columnCount = n;
        this.columnCount = columnCount < columns ? columnCount : columns;
        int width = columnCount * childWidth;
        int height = rowCount * childHeight;

        return new int[] { width, height };
    }

    /**
     * Same calculation as computeMeasuredSize, but for a full columns * maxRows grid (4 by 5). It
     * overwrites rowCount and columnCount in the same way.
     */
    public int[] computeFullSize() {
        int childHeight = getItemHeight();
        int childWidth = getItemWidth();

        int childCount = columns * maxRows;
        int adjNum = 2; //adjust number
        int n = childCount > adjNum ? childCount : adjNum;
        this.rowCount = n / columns;
        if (n % columns != 0) {
            this.rowCount++;
        }
        this.rowCount = rowCount > maxRows ? maxRows : rowCount;
        this.columnCount = n;
        this.columnCount = columnCount < columns ? columnCount : columns;
        int width = columnCount * childWidth;
        int height = rowCount * childHeight;

        return new int[] { width, height };
    }

    /**
     * Drops the folder reference before the base cleanup; getFolderInfo returns null afterwards.
     */
    @Override
    public void cleanup() {
        mFolderInfo = null;
        super.cleanup();
    }

    /**
     * Creates new drawables on every call, for at most the first maxRows * columns children.
     */
    public List<GLDrawable> getDrawables() {
        List<GLDrawable> list = new ArrayList<GLDrawable>();
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            if (i >= maxRows * columns) break;
            GLView child = getChildAt(i);
            Object tag = child.getTag();
            if (tag != null && tag instanceof FolderItem) {
                GLDrawable d = ((FolderItem) tag).createDrawable(mContext);
                list.add(d);
            }
        }
        return list;
    }

    /**
     * Returns one entry per child in order, found by R.id.app_name and capped like getDrawables;
     * children are not filtered by tag.
     */
    public List<GLView> getNameViews() {
        List<GLView> list = new ArrayList<GLView>();
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            if (i >= maxRows * columns) break;
            GLView child = getChildAt(i);
            GLView name = child.findViewById(R.id.app_name);
            list.add(name);
        }
        return list;
    }

    /**
     * Must be set before removals or drops for refreshFolderIcon and the empty-folder removal to
     * reach the icon.
     */
    public void setFolderIcon(GLView folderIcon) {
        mFolderIcon = folderIcon;
    }

    /**
     * If TouchAnimationManager takes the click (action 100), opening waits for onViewAction with
     * the same code.
     */
    @Override
    public void onClick(GLView view) {
        if (!TouchAnimationManager.dispatchToIcon(view, 100))
            openItem(view);
    }

    /**
     * Only views tagged with a FolderItem open. A message carrying cleanup = true goes out first,
     * then the manager handles the click, and the item is remembered as lastDrop before usage is
     * reported.
     */
    private void openItem(GLView view) {
        Object tag = view.getTag();
        if(tag != null && tag instanceof FolderItem) {

            Message message = new Message();
            Bundle data = new Bundle();
            data.putBoolean("cleanup", true);
            message.setData(data);
            MessageDispatcher.getInstance().sendMessage(-1, 11, 1, message);
            FolderItemManager.getInstance().handleItemClick((FolderItem) tag, view);
            setLastDropped((FolderItem) tag);
            UsageReporter.reportFolderClick(mFolderInfo, view);
        }
    }

    private void setLastDropped(FolderItem tag) {
        lastDrop = tag;
    }

    /**
     * Collects the ItemInfo of every child tagged with a FolderItem, in child order and without
     * the maxRows * columns cap; items without ItemInfo are skipped.
     */
    public List<ItemInfo> getAppInfos() {
        List<ItemInfo> list = new ArrayList<ItemInfo>();
        int childCount = getChildCount();
        for(int i = 0; i < childCount; i++) {
            GLView child = getChildAt(i);
            Object tag = child.getTag();
            if(tag != null && tag instanceof FolderItem) {
                FolderItem item = (FolderItem) tag;
                ItemInfo appInfo = item.getItemInfo();
                if(appInfo != null) {
                    list.add(appInfo);
                }
            }
        }
        return list;
    }

    /**
     * Runs when a drag started here ends. The dragging flag clears after 700 ms, 100 ms after the
     * drag view is cleaned up at 600 ms, so isDragging stays true until the drag view is gone. The
     * message sent with arg 1 pairs with the one startDrag sends with arg 0, and fullscreen
     * entered by startDrag is left here.
     */
    @Override
    public void onDropCompleted(GLView dropTarget, DragInfo dragInfo, boolean success, boolean hideDeleteDialog) {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                dragging = false;
            }
        }, 700);
        final GLView dragView = dragInfo.dragView.getContentView();
        postDelayed(new Runnable() {
            @Override
            public void run() {
                dragView.cleanup();
            }
        }, 600);
        MessageDispatcher.getInstance().sendMessage(-1, 6, 1, null);
        LauncherApplication.getInstance().getLauncher().exitFullscreen();

        // An empty folder is checked again 200 ms later; only if it is still empty does its icon
        // shrink away and get removed.
        if(items.size() == 0) {
            postDelayed(new Runnable() {

                @Override
                public void run() {
                    if(items.size() == 0) {
                        if(mFolderIcon != null) {
                            // shrink the emptied folder icon, then remove it
                            ScaleAnimation animation=new ScaleAnimation(1, 0, 1, 0, 1, 0.5f, 1, 0.5f);
                            // The icon scales to zero size over 200 ms, and fillAfter keeps it at
                            // that size until it is removed.
                            animation.setDuration(200);
                            animation.setFillAfter(true);
                            animation.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {

                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {

                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    // Removal runs 10 ms after the animation ends, outside the
                                    // animation callback.
                                    postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            // The icon is removed according to its tag: a screen
                                            // or dock item leaves its parent and its manager and
                                            // is cleaned up; a hosted element is deleted through
                                            // its XScreenView parent.
                                            if(mFolderIcon==null) return;
                                            GLViewParent parent = mFolderIcon.getGLParent();
                                            Object obj = mFolderIcon.getTag();
                                            if (obj instanceof ScreenItem) {
                                                if (parent != null)
                                                    ((GLViewGroup) parent).removeView(mFolderIcon);
                                                ScreenItemManager2.getInstance().removeScreenItem((ScreenItem) obj);
                                                mFolderIcon.cleanup();
                                            } else if (obj instanceof DockItem) {
                                                if (parent != null)
                                                    ((GLViewGroup) parent).removeView(mFolderIcon);
                                                DockManager.getInstance().removeDockItem((DockItem) obj);
                                                mFolderIcon.cleanup();
                                            } else if (obj instanceof HostedViewInfo) {
                                                ((XScreenView) parent).deleteElement((HostedViewInfo) obj);
                                            }
                                        }
                                    }, 10);
                                }
                            });
                            mFolderIcon.startAnimation(animation);
                        }
                    }
                }
            }, 200);
        }
    }

    public void setDragController(DragController dragController) {
        mDragController = dragController;
    }

    /**
     * Always consumes the long click; the drag starts now or, if TouchAnimationManager takes it
     * (action 101), later from onViewAction.
     */
    @Override
    public boolean onLongClick(GLView view) {
        if (!TouchAnimationManager.dispatchToIcon(view, 101))
            startDrag(view);
        return true;
    }

    /**
     * The drag controller gets the view before removeItemView takes it out of the folder, which
     * also updates the pages and the folder icon. Then the same cleanup message as openItem is
     * sent, the dragged item is announced with arg 0, and the launcher enters fullscreen until
     * onDropCompleted exits it.
     */
    private void startDrag(GLView view) {
        mDragController.startDrag(view, this, null, 0, null, 1.2f);
        dragging = true;
        removeItemView(view);
        Message message = new Message();
        Bundle data = new Bundle();
        data.putBoolean("cleanup", true);
        message.setData(data);
        MessageDispatcher.getInstance().sendMessage(-1, 11, 1, message);

        Message message2 = new Message();
        message2.obj = view.getTag();
        MessageDispatcher.getInstance().sendMessage(-1, 6, 0, message2);
        LauncherApplication.getInstance().getLauncher().enterFullscreen();
        UsageReporter.markInFolder(view);
    }

    /**
     * Completes actions deferred by onClick and onLongClick: 100 opens the view if a drop is
     * pending and 101 starts a drag if moving is flagged, each flag reset after use.
     */
    @Override
    public void onViewAction(GLView view, int action) {
        if (view != null && action == 100 && TouchAnimationManager.getInstance().isPendingDrop()) {
            openItem(view);
            TouchAnimationManager.getInstance().setPendingDrop(false);
        }
        if (view != null && action == 101 && TouchAnimationManager.getInstance().isMoving()) {
            startDrag(view);
            TouchAnimationManager.getInstance().setMoving(false);
        }
    }

    public boolean isDragging() {
        return dragging;
    }

    /**
     * The item last opened by openItem; starting a drag does not set it.
     */
    public FolderItem getLastDropped() {
        return lastDrop;
    }
}

/*
 * Runs the launcher's dock: a single-row DockLayout of icons with a WorkspaceIndicator above it,
 * laid out along the bottom edge and shifted down by extraHeight. DockManager, FolderItemManager
 * and ScreenManager feed it through onLoaded, which rebuilds, removes or redraws icon views. Long
 * clicks hand a view to the DragController; as a drop target the dock asks CellDropHelper where
 * the item lands, then places it in a free cell, merges two items into a new folder, or adds it to
 * an existing folder, and writes the result back to the managers. handleMessage drives the fade
 * animators, which write the shared alpha field, and the lock flag, which gates clicks.
 * setDragController must be called before the first long click starts a drag.
 */
package com.melviria.launcherstyleoppof5theme.dock;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.go.gl.animation.Animation;
import com.go.gl.animation.ScaleAnimation;
import com.go.gl.graphics.GLCanvas;
import com.go.gl.graphics.GLDrawable;
import com.go.gl.view.GLView;
import com.go.gl.view.GLViewGroup;
import com.go.gl.view.GLViewParent;
import com.melviria.launcherstyleoppof5theme.LauncherApplication;
import com.melviria.launcherstyleoppof5theme.R;
import com.melviria.launcherstyleoppof5theme.common.ActionType;
import com.melviria.launcherstyleoppof5theme.common.model.FolderFadeIconsEffect;
import com.melviria.launcherstyleoppof5theme.common.model.FolderTwoIconsEffect;
import com.melviria.launcherstyleoppof5theme.common.animation.touch.IconViewActionListener;
import com.melviria.launcherstyleoppof5theme.common.animation.touch.TouchAnimationManager;
import com.melviria.launcherstyleoppof5theme.common.callback.CountProvider;
import com.melviria.launcherstyleoppof5theme.common.callback.CountingHandler;
import com.melviria.launcherstyleoppof5theme.common.callback.LoadCallback;
import com.melviria.launcherstyleoppof5theme.common.callback.Request;
import com.melviria.launcherstyleoppof5theme.common.model.XScreen;
import com.melviria.launcherstyleoppof5theme.common.info.AppWidgetInfo;
import com.melviria.launcherstyleoppof5theme.common.info.FakeInfo;
import com.melviria.launcherstyleoppof5theme.common.info.FolderInfo;
import com.melviria.launcherstyleoppof5theme.common.info.ItemInfo;
import com.melviria.launcherstyleoppof5theme.common.items.AppDrawerItem;
import com.melviria.launcherstyleoppof5theme.common.items.BaseItem;
import com.melviria.launcherstyleoppof5theme.common.items.DockItem;
import com.melviria.launcherstyleoppof5theme.common.items.FolderItem;
import com.melviria.launcherstyleoppof5theme.common.items.ItemInfoProvider;
import com.melviria.launcherstyleoppof5theme.common.items.ScreenItem;
import com.melviria.launcherstyleoppof5theme.common.items.XScreenItem;
import com.melviria.launcherstyleoppof5theme.common.drag.DragController;
import com.melviria.launcherstyleoppof5theme.common.drag.DragSource;
import com.melviria.launcherstyleoppof5theme.common.drag.DragView;
import com.melviria.launcherstyleoppof5theme.common.drag.DropTarget;
import com.melviria.launcherstyleoppof5theme.common.manager.DockManager;
import com.melviria.launcherstyleoppof5theme.common.manager.FolderItemManager;
import com.melviria.launcherstyleoppof5theme.common.manager.MessageDispatcher;
import com.melviria.launcherstyleoppof5theme.common.manager.ModuleRegistry;
import com.melviria.launcherstyleoppof5theme.common.manager.ScreenItemManager;
import com.melviria.launcherstyleoppof5theme.common.manager.ScreenItemManager2;
import com.melviria.launcherstyleoppof5theme.common.manager.ScreenManager;
import com.melviria.launcherstyleoppof5theme.common.manager.TaskRunner;
import com.melviria.launcherstyleoppof5theme.common.util.LayoutUtils;
import com.melviria.launcherstyleoppof5theme.common.util.ScreenUtils;
import com.melviria.launcherstyleoppof5theme.common.views.celllayout.CellDropHelper;
import com.melviria.launcherstyleoppof5theme.common.views.celllayout.CellGrid;
import com.melviria.launcherstyleoppof5theme.common.views.celllayout.CellLayout;
import com.melviria.launcherstyleoppof5theme.common.views.factory.IconViewFactory;
import com.melviria.launcherstyleoppof5theme.common.views.icon.GLModel3DView;
import com.melviria.launcherstyleoppof5theme.common.views.icon.IconView;
import com.melviria.launcherstyleoppof5theme.common.views.indicator.IndicatorView;
import com.melviria.launcherstyleoppof5theme.preview.DragPreview;
import com.melviria.launcherstyleoppof5theme.statistics.UsageReporter;
import com.melviria.launcherstyleoppof5theme.workspace.WorkspaceIndicator;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.XScreenView;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.data.HostedViewInfo;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.data.XElement;

import java.util.ArrayList;
import java.util.List;

public class Dock extends GLViewGroup implements GLView.OnClickListener,
        GLView.OnLongClickListener, DragController.DragListener, DropTarget, DragSource,
        IconViewActionListener, LoadCallback, CountingHandler, CountProvider {

    private static final String TAG = "Dock";

    /**
     * Shared by the drag callbacks: onDragOver asks it for a target on every move, onDragExit
     * resets it, and onDrop asks it to perform the drop and reads its DropState to pick the
     * outcome.
     */
    private CellDropHelper dropTarget;
    /**
     * Set by messages 21 and cleared by 22 in handleMessage; while true, clicks and long clicks
     * only send message (3, 7, 29) and do nothing else.
     */
    private boolean locked = false;
    /**
     * Dereferenced in startDrag without a null check, so it has to be set through
     * setDragController before any long click reaches startDrag.
     */
    private DragController dragController;
    /**
     * Canvas alpha from 0 to 255 applied in dispatchDraw; fadeIn and fadeOut animate it and
     * invalidate on each frame.
     */
    private int alpha = 0xFF;
    /**
     * Pixels that onLayout and getDropRect add to the vertical position of the layout and
     * indicator; 0 leaves them in place, and adjustForScroll or updateExtraHeight raise it up to
     * the full computeHeight value.
     */
    private int extraHeight = 0;
    private IndicatorView indicator;
    private DockDimens dimensions;
    /**
     * Each flag stops a second animator of the same kind from starting while one runs; the two
     * flags are separate, so a fade-in and a fade-out can run together, each writing alpha.
     */
    private boolean isFadingOut;
    private boolean isFadingIn;
    /**
     * Last extraHeight that adjustForScroll requested a layout for; the start value of -1000
     * cannot equal any offset computed there, so the first call always relayouts.
     */
    private int lastOffset = -1000;
    /**
     * When true, onClick returns at once and onLongClick consumes the event without acting.
     */
    private boolean disabled = false;
    /**
     * Same object as child 0; getLayout reads it back with getChildAt(0), so initChildren has to
     * add it first.
     */
    private DockLayout layout;

    /**
     * Registers with the message dispatcher, the module registry and the three managers before the
     * child views exist, then builds the children.
     */
    public Dock(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHasPixelOverlayed(false);
        MessageDispatcher.getInstance().registerMessageReceiver(this);
        ModuleRegistry.getInstance().registerModule(this);

        this.dropTarget = new CellDropHelper(context);
        this.dimensions = new DockDimens(context);
        DockManager.getInstance().attachObserver(this);
        ScreenManager.getInstance().addObserver(this);
        FolderItemManager.getInstance().addObserver(this);
        this.initChildren(context);
    }

    /**
     * Adds the layout first, at index 0, which getLayout depends on, and the indicator second, at
     * index 1; the padding comes from dock dimension resources.
     */
    private void initChildren(Context context) {
        layout = new DockLayout(context);
        int leftPadding = getResources().getDimensionPixelSize(R.dimen.dock_left_padding);
        int rightPadding = getResources().getDimensionPixelSize(R.dimen.dock_right_padding);
        int topPadding = getResources().getDimensionPixelSize(R.dimen.dock_top_padding);
        int bottomPadding = getResources().getDimensionPixelSize(R.dimen.dock_bottom_padding);
        layout.setPadding(leftPadding, topPadding, rightPadding, bottomPadding);
        addView(layout);

        indicator = new WorkspaceIndicator(context, null);
        addView(indicator);
    }

    /**
     * onTouchDown is reported for every event, but onTouchUp only for events passed on to the
     * children.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        TouchAnimationManager.getInstance().onTouchDown(this, event);

        // Touches are swallowed while module 11 is shown.
        CountProvider module = ModuleRegistry.getInstance().getModule(11);
        // Module 11 is cast to GLView; while it is visible the event is not dispatched and false
        // is returned, so neither the children nor the touch animation manager's up handler see
        // it.
        if (module != null && ((GLView) module).getVisibility() == View.VISIBLE) {
            return false;
        } else {

            boolean isTouchEvent = super.dispatchTouchEvent(event);
            TouchAnimationManager.getInstance().onTouchUp(this, event);

            return isTouchEvent;
        }
    }

    @Override
    protected void dispatchDraw(GLCanvas canvas) {
        // Set before the children draw, so one alpha value fades the layout and the indicator
        // together.
        canvas.setAlpha(alpha);
        super.dispatchDraw(canvas);
    }

    /**
     * Places the layout in a band of dimensions.height ending paddingBottom above the bottom, and
     * the indicator overlapping its top by two thirds of the indicator height. Example: height
     * 400, dock height 100, paddingBottom 20, indicator 30 gives layoutTop 280, layout 280..380,
     * indicatorTop 280 - 20 = 260, indicator 260..290. An extraHeight of 150 moves the layout to
     * 430..530, below the view's own height.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
                            int bottom) {
        int childCount = getChildCount();
        int dockHeight = dimensions.height;
        int paddingBottom = dimensions.paddingBottom;
        int width = right - left;
        int height = bottom - top;

        int layoutTop = height - dockHeight - paddingBottom;

        int indicatorHeight = getResources().getDimensionPixelSize(R.dimen.indicator_height);

        int indicatorTop = layoutTop - (indicatorHeight * 2 / 3);

        // The layout uses the left and right passed in, while the indicator spans 0 to the width;
        // both add extraHeight to top and bottom.
        layout.layout(left, layoutTop + extraHeight, right, height - paddingBottom + extraHeight);
        indicator.layout(0, indicatorTop + extraHeight, right - left, indicatorTop + indicatorHeight + extraHeight);
    }

    /**
     * Every drop is accepted here and in acceptDrop; rejected items are sorted out inside onDrop.
     */
    @Override
    public boolean isDropEnabled() {
        Log.d(TAG, "isDropEnabled");
        return true;
    }

    /**
     * Picks one of four outcomes: reject a widget, place in a free cell, merge with the occupant
     * of the target cell into a new folder (state 1), or add to a folder in that cell (state 2);
     * anything else restores the item and shows an error toast.
     */
    @Override
    public void onDrop(final DragInfo info) {
        Log.d(TAG, "onDrop");
        // Reset to 0 so that only tryDropAt can move the drop into the folder branches.
        final CellDropHelper.DropState dropState = new CellDropHelper.DropState();
        dropState.state = 0;

        final GLView innerDragView = info.dragView.getContentView();
        // An ItemInfoProvider that carries AppWidgetInfo cannot enter the dock: the drag view is
        // removed, the original view is shown again and an error toast appears, and nothing is
        // stored.
        if (innerDragView.getTag() instanceof ItemInfoProvider
                && ((ItemInfoProvider) innerDragView.getTag()).getItemInfo() instanceof AppWidgetInfo) {
            if (((DragPreview) ModuleRegistry.getInstance().getModule(9)).isPreviewVisible()) {
                // Sent to module 9 only while its preview is visible; each outcome below repeats
                // the same check and message.
                MessageDispatcher.getInstance().sendMessage(-1, 9, 1, null);
            }

            info.dragView.remove();
            innerDragView.setVisibility(View.VISIBLE);
            Toast.makeText(
                    getContext(),
                    LauncherApplication.getInstance().getResources()
                            .getString(R.string.dock_add_widget_error),
                    Toast.LENGTH_SHORT).show();
            return;
        }

        // For a DockItem this is the dragged view itself; for items from elsewhere it is a new
        // invisible placeholder icon; null for an unknown tag or a DockItem without CellGrid
        // layout params.
        final GLView dragView = createDragView(info);
        // Read before any view is removed below, so the HostedViewInfo branches can still tell
        // whether the item came from an XScreenView.
        GLViewParent oldGLViewParent = info.dragView.getContentView().getGLParent();

        // Without a view to place, the drag ends with the original view shown again and nothing
        // changed.
        if (dragView == null) {
            info.dragView.remove();
            info.dragView.getContentView().setVisibility(View.VISIBLE);
            return;
        }

        // True when the view was placed in a free cell; otherwise dropState tells whether a merge
        // (1) or a folder add (2) applies.
        boolean onDrop = dropTarget.tryDropAt(dragView, info, getLayout(),
                dropState);

        if (onDrop) {
            // getItemsInLayout writes each child's current cellX into its DockItem index, so
            // changeItemPositions receives the new order.
            List<DockItem> itemsInLayout = getItemsInLayout(getLayout());
            DockManager.getInstance().changeItemPositions(itemsInLayout);

            // Straight-line distance between press and release. Example: down (100, 200), drop
            // (118, 224) gives sqrt(18² + 24²) = 30, which reaches the threshold and reports a
            // move.
            int len = (int) Math.sqrt(Math.pow(info.downX - info.x, 2.0)
                    + Math.pow(info.downY - info.y, 2.0));

            if (len >= 30) {
                UsageReporter.reportMoveDone(innerDragView);
            }

            // An item from outside the dock gets a fresh DockItem at the cell tryDropAt chose
            // (lp.cellX), taking its image and title from the old item.
            if ((innerDragView.getTag() instanceof ItemInfoProvider)
                    && !(innerDragView.getTag() instanceof DockItem)) {
                int id = LayoutUtils.generateId(this.mContext);

                ItemInfoProvider oldItem = (ItemInfoProvider) (innerDragView
                        .getTag());
                ItemInfo itemInfo = oldItem.getItemInfo();

                int dockItemId = LayoutUtils.generateId(this.mContext);

                CellGrid.LayoutParams lp = (CellGrid.LayoutParams) dragView
                        .getLayoutParams();

                // cellX was set by tryDropAt when it placed the view; the new DockItem keeps the
                // old ItemInfo under a fresh id.
                DockItem newItem = new DockItem(dockItemId, itemInfo, lp.cellX);
                dragView.setTag(newItem);

                // A workspace item is detached from its old parent and removed from the database
                // before its image path and title are copied over.
                if (oldItem instanceof ScreenItem) {
                    GLViewParent virtualParent = innerDragView.getGLParent();
                    if (virtualParent != null) {
                        ((GLViewGroup) virtualParent)
                                .removeView(innerDragView);
                    }

                    ScreenItem screenItem = (ScreenItem) oldItem;
                    ScreenItemManager2.getInstance()
                            .removeScreenItemFromDatabase(screenItem, false);
                    newItem.setImagePath(screenItem.getImagePath());
                    newItem.setTitle(screenItem.getTitle());
                } else if (oldItem instanceof FolderItem) {
                    FolderItem oldFolderItem = (FolderItem) oldItem;
                    newItem.setImagePath(oldFolderItem.getImagePath());
                    newItem.setTitle(oldFolderItem.getTitle());
                }

                // Stored only after the new DockItem has become the view's tag, so the stored item
                // and the view's tag are the same object.
                DockManager.getInstance().addDockItem((DockItem) dragView.getTag());

            } else if (innerDragView.getTag() instanceof HostedViewInfo) {
                // The hosted element is removed from its XScreenView and from the database only
                // when that view was its parent; the new DockItem copies its image path and title.
                HostedViewInfo hostedInfo = (HostedViewInfo) innerDragView
                        .getTag();
                XScreenItem xscreenItem = hostedInfo.attrs;
                if (oldGLViewParent instanceof XScreenView) {
                    ((XScreenView) oldGLViewParent)
                            .removeElementView(hostedInfo);
                    ScreenItemManager.getInstance().removeScreenItemFromDb(
                            xscreenItem, false);
                }

                int screenId = LayoutUtils.generateId(this.mContext);
                ItemInfo itemInfo = xscreenItem.getItemInfo();
                int dockItemId = LayoutUtils.generateId(this.mContext);

                CellGrid.LayoutParams lp = (CellGrid.LayoutParams) dragView
                        .getLayoutParams();

                DockItem newDockItem = new DockItem(dockItemId, itemInfo,
                        lp.cellX);
                newDockItem.setImagePath(xscreenItem.getImgPath());
                newDockItem.setTitle(xscreenItem.getTitle());
                dragView.setTag(newDockItem);

                DockManager.getInstance().addDockItem((DockItem) dragView.getTag());
            }
        } else if (dropState.state == 1) {
            // The dragged item was dropped onto another item: both go into a new folder.
            final ItemInfoProvider tempItem = (ItemInfoProvider) (dropState.view.getTag());
            // tempItem is the occupant of the target cell; its view is taken out of its parent
            // now, and the folder icon built by addNewItem takes that cell.
            GLViewGroup parent = (GLViewGroup) dropState.view.getGLParent();
            // Deletions are held in a runnable and run after the fly-in animation, so the source
            // views are cleaned up only once they are no longer drawn.
            Runnable deleteRunnable = null;
            parent.removeView(dropState.view);
            Object dragTag = innerDragView.getTag();
            ItemInfoProvider newItem = null;

            // Items from outside the dock keep their own provider as the folder's second entry; a
            // ScreenItem also loses its workspace view now and its database row later.
            if (dragTag instanceof ItemInfoProvider && !(dragTag instanceof DockItem)) {
                newItem = (ItemInfoProvider) dragTag;
                if (newItem instanceof ScreenItem) {
                    GLViewParent virtualParent = innerDragView.getGLParent();
                    if (virtualParent != null) {
                        ((GLViewGroup) virtualParent).removeView(innerDragView);
                    }

                    final ScreenItem removedScreenItem = (ScreenItem) newItem;
                    deleteRunnable = new Runnable() {
                        @Override
                        public void run() {
                            ScreenItemManager2.getInstance()
                                    .removeScreenItemFromDatabase(
                                            removedScreenItem, false);
                            dropState.view.cleanup();
                            innerDragView.cleanup();
                        }
                    };
                }
            } else if (innerDragView.getTag() instanceof HostedViewInfo) {
                HostedViewInfo hostedInfo = (HostedViewInfo) innerDragView.getTag();
                if (oldGLViewParent instanceof XScreenView) {
                    ((XScreenView) oldGLViewParent)
                            .removeElementView(hostedInfo);
                    ScreenItemManager.getInstance().removeScreenItemFromDb(
                            hostedInfo.attrs, false);
                }

                newItem = hostedInfo.attrs;
            } else {
                // A drag that started in the dock: createDragView returned the dragged view
                // itself, so its tag is the DockItem.
                newItem = dragView.getTag() != null ? (DockItem) dragView.getTag() : null;
            }

            // A dock item merged into a folder leaves the layout now; its DockItem record is
            // removed and its view cleaned up after the animation.
            if (newItem instanceof DockItem) {
                final DockItem deleteItem = (DockItem) newItem;
                GLViewParent virtualParent = dragView.getGLParent();
                if (virtualParent != null) {
                    ((GLViewGroup) virtualParent).removeView(dragView);
                }

                deleteRunnable = new Runnable() {

                    @Override
                    public void run() {
                        DockManager.getInstance().removeDockItem(deleteItem);
                        dropState.view.cleanup();
                        dragView.cleanup();
                    }
                };
            }

            // Builds the folder from the cell occupant (first entry) and the dragged item (second
            // entry); returns null when either lacks info or the layout is not a CellLayout, and
            // then the animation below is skipped.
            final GLView splitLayout = addNewItem(dropState.cell, tempItem, newItem);

            UsageReporter.reportMoveCreate(splitLayout, innerDragView);

            final Runnable del = deleteRunnable;
            // Runs when the drag view lands: removes the occupant's DockItem, which the folder now
            // replaces, then any deletion prepared above.
            Runnable onCompleteRunnable = new Runnable() {
                @Override
                public void run() {
                    // The occupant of a dock cell is expected to carry a DockItem tag here.
                    DockManager.getInstance().removeDockItem((DockItem) tempItem);
                    if (del != null) {
                        del.run();
                    }
                }
            };
            dropState.state = 0;
            if (((DragPreview) ModuleRegistry.getInstance().getModule(9)).isPreviewVisible()) {
                MessageDispatcher.getInstance().sendMessage(-1, 9, 1, null);
            }

            // R.id.model and R.id.model_icon of the target view locate where the folder preview is
            // drawn inside the icon.
            GLView holder = dropState.view.findViewById(R.id.model);

            GLView modelIcon = dropState.view.findViewById(R.id.model_icon);

            Rect mSrcRect = new Rect(0, 0, holder.getWidth(), holder.getHeight());
            List<Rect> previewRects = FolderInfo.computePreviewRects(mSrcRect);

            // Slot 1 is used because the dragged item entered the new folder as its second entry,
            // at position 1.
            Rect rect = previewRects.get(1);

            CellGrid.LayoutParams lp = (CellGrid.LayoutParams) dropState.view
                    .getLayoutParams();

            // Fills the pixel origin of the target cell, read back through getPixelX and getPixelY
            // below.
            getLayout().fillLayoutParams(lp);

            // Scale at which the drag view lands, the preview slot width over the holder width.
            // Example: a 40 px slot in a 120 px holder gives 0.333.
            float originScale = rect.width() / (float) mSrcRect.width();

            GLView iconView = innerDragView.findViewById(R.id.model_icon);
            int[] horizontalOffset = IconView.getIconCenter((IconView) iconView,
                    innerDragView.getWidth(), innerDragView.getHeight());

            // Aligns the dragged icon's centre with the slot centre. Example: cell x 200, slot
            // left 10, holder left 20, slot width 40, icon centre x 60 gives 200 + 10 + 20 + 20 -
            // 60 = 190.
            int finalX = lp.getPixelX() + rect.left + holder.getLeft() + rect.width()
                    / 2 - horizontalOffset[0];

            int finalY = lp.getPixelY() + rect.top + modelIcon.getTop();

            // Moves from the slot top to its centre, subtracts half the drag view height, and
            // scales the gap between view centre and icon centre. Example: start 15, slot height
            // 40, view height 150, icon centre y 60, scale 0.333 gives 15 + 20 - 75 + 5 = -35.
            finalY = (int) (finalY + rect.height() / 2 - innerDragView.getHeight()
                    / 2 + (innerDragView.getHeight() / 2 - horizontalOffset[1])
                    * originScale);

            if (splitLayout != null) {
                // getLayout().getTop() turns the layout-relative y into dock coordinates;
                // onCompleteRunnable runs when the animation ends.
                info.dragView.animateToWithScale(splitLayout, 200, finalX, finalY
                                + getLayout().getTop(), originScale,
                        onCompleteRunnable);
            }

        } else if (dropState.state == 2) {
            // The dragged item was dropped onto an existing folder.

            GLView addView = dropState.view;

            // Stays null when the item needs no cleanup; it is passed as the completion action
            // either way.
            Runnable deleteRunnable = null;

            final ItemInfoProvider item;
            Object tag = innerDragView.getTag();

            // The item's info, image and title go into the folder; only a ScreenItem also loses
            // its workspace view and its database row.
            if (tag instanceof ItemInfoProvider
                    && !(tag instanceof DockItem)) {
                item = (ItemInfoProvider) innerDragView.getTag();
                if (item instanceof ScreenItem) {
                    GLViewParent dragRemovedParent = innerDragView.getGLParent();
                    ((GLViewGroup) dragRemovedParent).removeView(innerDragView);

                    deleteRunnable = new Runnable() {

                        @Override
                        public void run() {
                            ScreenItemManager2.getInstance()
                                    .removeScreenItemFromDatabase(
                                            (ScreenItem) item, false);
                            innerDragView.cleanup();
                        }
                    };
                }

            } else {
                // Hosted elements are removed from their XScreenView and the database only when
                // that view was their parent, as in the merge branch.
                if (innerDragView.getTag() instanceof HostedViewInfo) {
                    HostedViewInfo hostedInfo = (HostedViewInfo) innerDragView.getTag();
                    if (oldGLViewParent instanceof XScreenView) {
                        ((XScreenView) oldGLViewParent)
                                .removeElementView(hostedInfo);
                        ScreenItemManager.getInstance().removeScreenItemFromDb(hostedInfo.attrs, false);
                    }

                    item = hostedInfo.attrs;
                } else {
                    item = dragView.getTag() != null ? (DockItem) dragView.getTag() : null;
                }

                // A dock item added to a folder leaves the layout now; its record is removed after
                // the animation.
                if (item instanceof DockItem) {

                    final DockItem deleteItem = (DockItem) item;
                    GLViewParent virtualParent = dragView.getGLParent();
                    ((GLViewGroup) virtualParent).removeView(dragView);

                    deleteRunnable = new Runnable() {

                        @Override
                        public void run() {
                            DockManager.getInstance().removeDockItem(deleteItem);
                            dragView.cleanup();
                        }
                    };

                }
            }

            // Returns the new count, or 0, without adding, when the target is not a folder or the
            // item has no info.
            int count = addItemToFolder(addView, item);

            UsageReporter.reportMoveIntoScreen(dropState.view, innerDragView);

            // Reset so that no later code sees this drop as a pending folder add.
            dropState.state = 0;

            if (((DragPreview) ModuleRegistry.getInstance().getModule(9)).isPreviewVisible()) {
                MessageDispatcher.getInstance().sendMessage(-1, 9, 1, null);
            }

            GLView holder = dropState.view.findViewById(R.id.model);

            GLView iconView = dropState.view.findViewById(R.id.model_icon);

            Rect mSrcRect = new Rect(0, 0, holder.getWidth(), holder.getHeight());
            List<Rect> previewRects = FolderInfo.computePreviewRects(mSrcRect);
            // Picks the preview slot of the newest entry. Example: count 3 gives slot 2; count 0
            // clamps to slot 0; a count past the list's end uses slot 2.
            int positionIndex = count - 1;
            if (positionIndex < 0)
                positionIndex = 0;
            if (positionIndex >= previewRects.size())
                positionIndex = 2;

            Rect rect = previewRects.get(positionIndex);

            CellGrid.LayoutParams lp = (CellGrid.LayoutParams) dropState.view
                    .getLayoutParams();

            getLayout().fillLayoutParams(lp);

            // Same landing geometry as the merge branch, but with the slot chosen from the
            // folder's new size.
            float originScale = rect.width() / (float) mSrcRect.width();

            GLView iconView1 = innerDragView.findViewById(R.id.model_icon);
            int[] horizontalOffset = IconView.getIconCenter((IconView) iconView1,
                    innerDragView.getWidth(), innerDragView.getHeight());

            int finalX = lp.getPixelX() + rect.left + holder.getLeft() + rect.width()
                    / 2 - horizontalOffset[0];

            int finalY = lp.getPixelY() + rect.top + iconView.getTop();

            finalY = (int) (finalY + rect.height() / 2 - innerDragView.getHeight()
                    / 2 + (innerDragView.getHeight() / 2 - horizontalOffset[1])
                    * originScale);

            // deleteRunnable may be null; the animation then ends without extra work.
            info.dragView.animateToWithScale(dropState.view, 200, finalX, finalY
                            + getLayout().getTop(), originScale, deleteRunnable);
        } else {
            // Failed drop: both the placeholder and the original view are shown again, and a
            // dragged FolderItem is handed back to its folder through addFolderItems before the
            // error toast.
            if (((DragPreview) ModuleRegistry.getInstance().getModule(9)).isPreviewVisible()) {
                MessageDispatcher.getInstance().sendMessage(-1, 9, 1, null);
            }
            info.dragView.remove();
            dragView.setVisibility(View.VISIBLE);
            innerDragView.setVisibility(View.VISIBLE);
            GLView glView = info.dragView.getContentView();
            if (glView != null && (glView.getTag() != null)) {
                if (glView.getTag() instanceof FolderItem) {
                    List<FolderItem> cellInfos = new ArrayList<FolderItem>();
                    FolderItem cellInfo = (FolderItem) glView.getTag();
                    cellInfos.add(cellInfo);
                    FolderItemManager.getInstance().addFolderItems(cellInfos, cellInfo.getFolderId());
                }
            }
            Toast.makeText(
                    getContext(),
                    LauncherApplication.getInstance().getResources()
                            .getString(R.string.dock_addview_error),
                    Toast.LENGTH_SHORT).show();

        }
    }


    /**
     * Child 0, by the order in which initChildren adds the children.
     */
    private DockLayout getLayout() {
        return (DockLayout) getChildAt(0);
    }

    @Override
    public void onDragEnter(DragInfo info) {
        Log.d(TAG, "onDragEnter");
    }

    @Override
    public void onDragOver(DragInfo info) {
        Log.d(TAG, "onDragOver");
        // Recomputed on every move so CellDropHelper tracks the cell under the pointer.
        dropTarget.computeDropTarget(info, getLayout());

    }

    @Override
    public void onDragExit(DragInfo info) {
        Log.d(TAG, "onDragExit");
        // Both resets are needed when a drag leaves without dropping: one ends the helper's drag,
        // the other clears its state on the layout.
        dropTarget.onDragEnd(getLayout());
        dropTarget.endDragOnLayout(getLayout());
    }

    @Override
    public boolean acceptDrop(DragInfo info) {
        Log.d(TAG, "acceptDrop");
        return true;
    }

    /**
     * The drop band uses the same vertical span as the layout in onLayout, including extraHeight.
     * Example: height 400, dock height 100, paddingBottom 20, extraHeight 0 gives top 280 and
     * bottom 380; left and right are the dock's bounds in its parent.
     */
    @Override
    public void getDropRect(Rect outRect) {
        int dockHeight = dimensions.height;
        int paddingBottom = dimensions.paddingBottom;
        int top = getHeight() - dockHeight - paddingBottom + extraHeight;

        int bottom = getHeight() - paddingBottom + extraHeight;

        outRect.left = getLeft();
        outRect.right = getRight();
        outRect.top = top;
        outRect.bottom = bottom;
    }

    @Override
    public void onDragStart(DropTarget target, Object dragInfo,
                            int dragAction) {
        Log.d(TAG, "onDragStart");
    }

    @Override
    public void onDragEnd() {
        Log.d(TAG, "onDragEnd");
    }

    @Override
    public void onDropCompleted(GLView target, DragInfo dragInfo,
                                boolean success, boolean handled) {
        Log.d(TAG, "onDropCompleted");
        // When no target handled the drop, the original view is shown again and the floating drag
        // view removed.
        if (!handled) {
            DragView dragView = dragInfo.dragView;
            if (dragView != null) {
                dragView.getContentView().setVisibility(View.VISIBLE);
            }
            dragInfo.dragView.remove();
        }

        Object tag = dragInfo.dragView.getContentView().getTag();
        // Runs for every tag except an XElement that is not a HostedViewInfo. It mirrors the
        // sendMessage(getCount(), 6, 0, ...) and enterFullscreen calls in startDrag.
        if (!(tag instanceof XElement) || (tag instanceof HostedViewInfo)) {
            MessageDispatcher.getInstance().sendMessage(getCount(), 6, 1, null);
            LauncherApplication.getInstance().getLauncher()
                    .exitFullscreen();
        }
    }

    /**
     * Consumed and ignored while disabled; while locked, reports message (3, 7, 29) and returns
     * false, leaving the event unconsumed.
     */
    @Override
    public boolean onLongClick(GLView view) {
        if (disabled) {
            return true;
        } else if (locked) {
            MessageDispatcher.getInstance().sendMessage(3, 7, 29, null);
            return false;
        } else {
            // When the touch animation manager takes action 101, the drag starts later through
            // onViewAction instead of here.
            boolean onLongClickIn = TouchAnimationManager.dispatchToIcon(view, 101);
            if (onLongClickIn) {
                return true;
            }

            startDrag(view);

            return true;
        }
    }

    /**
     * Releases the view from its cell before the drag so the cell counts as free, then starts the
     * drag at scale 1.2, announces it with message type 6, action 0 and the view's tag, and enters
     * fullscreen; onDropCompleted undoes the last two.
     */
    private void startDrag(GLView view) {
        getLayout().releaseView(view);
        dragController.startDrag(view, this, null, 0, null, 1.2f);

        Message msg = new Message();
        msg.obj = view.getTag();
        MessageDispatcher.getInstance().sendMessage(getCount(), 6, 0, msg);

        LauncherApplication.getInstance().getLauncher().enterFullscreen();
        UsageReporter.markDrag(view);
    }


    /**
     * Same gating as onLongClick; when the touch animation manager takes action 100, the click is
     * delivered later through onViewAction.
     */
    @Override
    public void onClick(GLView view) {
        if (disabled) {
            return;
        } else if (locked) {
            MessageDispatcher.getInstance().sendMessage(3, 7, 29, null);
            return;
        } else {
            boolean onClickIn = TouchAnimationManager.dispatchToIcon(view, 100);
            if (onClickIn) {
                return;
            }

            onItemClick(view);
        }
    }

    /**
     * Only DockItem tags are handled; any other tag is ignored without reporting a click.
     */
    private void onItemClick(GLView view) {
        Object tag = view.getTag();
        if (tag == null || !(tag instanceof DockItem)) {
            return;
        }

        DockItem dockItem = (DockItem) tag;

        // Item type 3 goes to module 11 with the icon centre. Example: left 200, width 100, top
        // 10, height 120, layout top 280 gives x 250 and y 350; only y is shifted, from layout
        // coordinates to dock coordinates.
        if (dockItem.getItemType() == 3) {
            Message msg = new Message();
            Bundle data = new Bundle();
            data.putInt("x", view.getLeft() + view.getWidth() / 2);
            data.putInt("y", view.getTop() + view.getHeight() / 2 + getLayout().getTop());
            msg.setData(data);
            msg.obj = view;

            MessageDispatcher.getInstance().sendMessage(-1, 11, 9, msg);
        } else {
            // Every other type is handled by DockManager, which receives the layout top for the
            // same coordinate shift.
            DockManager.getInstance().handleDockItemClick(dockItem, view, getLayout().getTop());
        }

        UsageReporter.reportClientClick(view);

    }

    /**
     * Must be called before the first drag; startDrag uses this controller without checking it.
     */
    public void setDragController(DragController dragController) {
        this.dragController = dragController;
    }

    /**
     * Width must come in EXACTLY mode or measuring throws; each child gets the width minus
     * horizontal padding and dimensions.height minus vertical padding, in AT_MOST mode for
     * WRAP_CONTENT and EXACTLY otherwise.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int widthMode = View.MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = View.MeasureSpec.getSize(widthMeasureSpec);

        if (widthMode != View.MeasureSpec.EXACTLY) {
            throw new IllegalStateException(
                    "Workspace can only be used in EXACTLY mode.");
        }

        int heightMode = View.MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = View.MeasureSpec.getSize(heightMeasureSpec);

        int verticalPadding = getPaddingTop() + getPaddingBottom();
        int horizontalPadding = getPaddingLeft() + getPaddingRight();

        int childCount = getChildCount();

        int maxHeight = 0;

        for (int i = 0; i < childCount; i++) {
            GLView child = getChildAt(i);
            ViewGroup.LayoutParams lp = child.getLayoutParams();

            int childWidthMode = lp.width == ViewGroup.LayoutParams.WRAP_CONTENT ? View.MeasureSpec.AT_MOST
                    : View.MeasureSpec.EXACTLY;
            int childHeightMode = lp.height == ViewGroup.LayoutParams.WRAP_CONTENT ? View.MeasureSpec.AT_MOST
                    : View.MeasureSpec.EXACTLY;

            int wMeasureSpec = View.MeasureSpec.makeMeasureSpec(widthSize
                    - horizontalPadding, childWidthMode);

            // Children are sized from dimensions.height, not from the height spec. Example: dock
            // height 100 with padding 8 and 8 gives each child at most 84 px.
            int childHeight = dimensions.height - verticalPadding;
            int hMeasureSpec = View.MeasureSpec.makeMeasureSpec(childHeight,
                    childHeightMode);

            child.measure(wMeasureSpec, hMeasureSpec);
            maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
        }

        // Under AT_MOST the dock wraps its tallest child plus padding; under EXACTLY or
        // UNSPECIFIED it takes the spec size as given.
        setMeasuredDimension(
                widthSize,
                heightMode == View.MeasureSpec.AT_MOST ? maxHeight + verticalPadding
                        : heightSize);
    }

    /**
     * Routes manager updates by sender and action: resets rebuild or re-measure, deletes remove or
     * redraw, updates redraw, and folder adds redraw; any other combination is ignored.
     */
    @Override
    public void onLoaded(Request where, ActionType actionType,
                         final List items) {
        if (actionType == ActionType.RESET) {
            // A ScreenManager reset may change extraHeight, after which a posted task unregisters
            // the dock from ScreenManager.
            if (where instanceof ScreenManager) {
                reapplyMetrics(items);
                TaskRunner.post(new Runnable() {
                    @Override
                    public void run() {
                        ScreenManager.getInstance().removeObserver(Dock.this);
                    }
                });
            } else if (where instanceof DockManager) {
                // A DockManager ADD is not handled. The dock creates the view itself in onDrop and
                // addNewItem before calling addDockItem. A reset replaces the items shown.
                layout.removeAllViews();
                addItems(items);
            } else if (where instanceof FolderItemManager) {
                reloadIcons();
            }
        } else if (actionType == ActionType.DELETE) {
            // A FolderItemManager delete can empty a folder, which updateIcons removes through
            // removeEmptyFolder.
            if (where instanceof DockManager) {
                removeItems(items);
            } else if (where instanceof FolderItemManager) {
                updateIcons(items);
            }
        } else if (actionType == ActionType.UPDATE) {
            if (where instanceof DockManager) {
                refreshIcons(items);
            } else if (where instanceof FolderItemManager) {
                updateIcons(items);
            }
        } else if (actionType == ActionType.ADD) {
            if (where instanceof FolderItemManager) {
                updateIcons(items);
            }
        }
    }

    /**
     * For each FolderItem, finds the dock view of its folder, redraws that icon from the DockItem,
     * then removes the folder when it has no entries left.
     */
    private void updateIcons(List items) {
        if (items == null) {
            return;
        }

        for (int i = 0; i < items.size(); i++) {
            Object item = items.get(i);
            if (item instanceof FolderItem) {
                FolderItem cellInfo = (FolderItem) item;

                // Matched by folder id, not by object identity, so any FolderItem of a folder in
                // the dock reaches its icon.
                GLView view = findViewByItem(cellInfo);

                if (view != null) {
                    Object tag = view.getTag();
                    if (tag == null || !(tag instanceof DockItem)) {
                        continue;
                    }

                    DockItem dockItem = (DockItem) tag;

                    ItemInfo ii = dockItem.getItemInfo();

                    if (ii == null || !(ii instanceof FolderInfo)) {
                        continue;
                    }

                    FolderInfo folderInfo = (FolderInfo) ii;

                    GLDrawable icon = dockItem.createDrawable(getContext());

                    GLView iconView = view.findViewById(R.id.model_icon);
                    ((IconView) iconView).setIcon(icon);
                    // Runs after the icon is redrawn, so a folder that still has entries keeps its
                    // updated image.
                    removeEmptyFolder(view, folderInfo);
                }
            }

        }

    }

    /**
     * Returns the first dock child whose DockItem info id equals the folder id, or null; every
     * DockItem child is expected to have ItemInfo, since its id is read unguarded.
     */
    public GLView findViewByItem(FolderItem cellInfo) {
        DockLayout layout = getLayout();
        if (layout != null) {
            int childCount = layout.getChildCount();
            for (int i = 0; i < childCount; i++) {
                GLView child = layout.getChildAt(i);
                Object tag = child.getTag();
                if (tag != null && tag instanceof DockItem
                        && ((DockItem) tag).getItemInfo().getId() == cellInfo.getFolderId()) {
                    return child;
                }
            }
        }

        return null;
    }

    /**
     * Redraws icon and title for each DockItem whose exact instance is a view's tag; an equal but
     * different DockItem object is skipped.
     */
    public void refreshIcons(List items) {
        if (items == null) {
            return;
        }

        for (int i = 0; i < items.size(); i++) {
            Object item = items.get(i);
            if (item instanceof DockItem) {
                DockItem dockItem = (DockItem) item;

                GLView view = findViewByTag(dockItem);
                if (view != null) {
                    GLView iconView = view.findViewById(R.id.model_icon);

                    GLDrawable icon = dockItem.createDrawable(getContext());
                    ((IconView) iconView).setIcon(icon);
                    ((IconView) iconView).setTitle(dockItem.getTitle());
                }
            }
        }

    }

    /**
     * When the folder has no entries left, shrinks the view from full size to zero in 200 ms;
     * fill-after keeps it collapsed until it is removed 10 ms after the animation ends.
     */
    private void removeEmptyFolder(final GLView view, final FolderInfo folderInfo) {
        if (view == null || folderInfo == null) {
            return;
        }

        int folderItemCount = FolderItemManager.getInstance().getFolderItems(folderInfo.getId())
                .size();
        if (folderItemCount < 1) {
            ScaleAnimation scaleAnimation = new ScaleAnimation(1.f, 0f, 1.f,
                    0f, 1, 0.5F, 1, 0.5F);
            scaleAnimation.setDuration(200);
            scaleAnimation.setFillAfter(true);
            scaleAnimation.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The removal deletes the record that matches the tag type, detaches the view
                    // from its parent and cleans it up.
                    postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            if (view != null) {
                                GLViewParent parent = view.getGLParent();
                                Object tag = view.getTag();
                                // The tag types are checked independently, so a tag matching
                                // several of them gets each matching removal.
                                if (tag instanceof ScreenItem) {
                                    ScreenItemManager2.getInstance().removeScreenItem((ScreenItem) tag);
                                }
                                if (tag instanceof DockItem) {
                                    DockManager.getInstance().removeDockItem((DockItem) tag);
                                } else if (tag instanceof HostedViewInfo) {
                                    ((XScreenView) parent).deleteElement((HostedViewInfo) tag);
                                }
                                if (parent != null) {
                                    ((GLViewGroup) parent).removeView(view);
                                }
                                view.cleanup();
                            }
                        }
                    }, 10);
                }
            });
            view.startAnimation(scaleAnimation);
        }
    }

    /**
     * Views are collected first and removed afterwards, so a removal does not shift child indexes
     * while later items are still being searched.
     */
    public void removeItems(List items) {
        List<GLView> viewsToRemove = new ArrayList<GLView>();
        if (items == null) {
            return;
        }

        for (int i = 0; i < items.size(); i++) {
            Object item = items.get(i);
            if (item instanceof DockItem) {
                GLView view = findViewByTag((DockItem) item);
                if (view != null) {
                    viewsToRemove.add(view);
                }
            }
        }

        for (GLView view : viewsToRemove) {
            GLViewGroup parent = (GLViewGroup) view.getGLParent();
            parent.removeView(view);
            view.cleanup();
        }

    }

    /**
     * Identity lookup: only a DockItem tag can match, and only the same object as a child's tag;
     * any other tag type returns null.
     */
    public GLView findViewByTag(Object tag) {
        DockLayout layout = getLayout();
        if (layout != null) {
            int childCount = layout.getChildCount();
            for (int i = 0; i < childCount; i++) {
                if (tag instanceof DockItem) {
                    GLView child = layout.getChildAt(i);
                    Object tagInChild = child.getTag();
                    if (tagInChild != null && tagInChild == tag) {
                        return child;
                    }
                }
            }
        }

        return null;
    }

    /**
     * Redraws only children whose DockItem holds FolderInfo; other icons keep their drawable.
     */
    private void reloadIcons() {
        DockLayout layout = getLayout();

        if (layout != null) {
            int childCount = layout.getChildCount();
            for (int i = 0; i < childCount; i++) {
                GLView child = layout.getChildAt(i);
                Object tag = child.getTag();
                if (tag == null || !(tag instanceof DockItem)) {
                    continue;
                }

                DockItem dock = (DockItem) tag;

                if (dock.getItemInfo() instanceof FolderInfo) {
                    GLDrawable icon = dock.createDrawable(getContext());
                    ((IconView) child.findViewById(R.id.model_icon)).setIcon(icon);
                }
            }
        }
    }

    /**
     * Recomputes extraHeight once if any XScreen in the list reports a size change; further items
     * are not checked.
     */
    private void reapplyMetrics(List items) {
        if (items == null) {
            return;
        }

        for (int i = 0; i < items.size(); i++) {
            Object item = items.get(i);
            if (item instanceof XScreen) {
                if ((((XScreen) item)).isSizeChanged()) {
                    updateExtraHeight();
                    break;
                }
            }
        }
    }

    /**
     * Sets the full computed height as the offset, the same value adjustForScroll uses for a page
     * with no cell layout on either side, and asks for a new layout.
     */
    private void updateExtraHeight() {
        extraHeight = computeHeight();
        requestLayout();
    }

    /**
     * Layout height plus indicator height, plus the navigation bar height when it is visible.
     * Example: 200 + 30 + 96 = 326 px with the bar shown.
     */
    public int computeHeight() {
        int height = getResources().getDimensionPixelSize(
                R.dimen.dock_layout_height);
        height += getResources().getDimensionPixelSize(R.dimen.indicator_height);
        if (ScreenUtils.isNavigationBarVisible(mContext)) {
            height += ScreenUtils.getNavigationBarHeight(mContext);
        }
        return height;
    }

    /**
     * Places each created view at its DockItem index in row 0, only if that cell is free; click
     * and long-click listeners are set before placement.
     */
    private void addItems(List items) {
        List<GLView> createdViews = createViews(items);

        for (int i = 0; i < createdViews.size(); i++) {
            final GLView view = createdViews.get(i);
            view.setOnClickListener(this);
            view.setOnLongClickListener(this);

            DockItem dockItem = (DockItem) view.getTag();

            layout.addToCellIfFree(dockItem.getIndex(), 0, view, 1, 1);
            // Type 2 items are cast to FakeInfo; the app drawer entry becomes fixed only when it
            // sits at list position 2 of createViews' result, not at dock index 2.
            if (dockItem.getItemType() == 2
                    && ("com.melviria.launcherstyleoppof5theme.action.fake.appdrawer".equals(((FakeInfo) dockItem
                    .getItemInfo()).getAction()))) {
                // The app drawer entry in the third cell cannot be dragged.
                if (i == 2) {
                    // With reorderable false and no long-click listener, the entry cannot be
                    // picked up or displaced by other drops.
                    ViewGroup.LayoutParams lp = view.getLayoutParams();
                    if (lp != null) {
                        ((CellGrid.LayoutParams) lp).reorderable = false;
                        view.setOnLongClickListener(null);
                    }
                }
            }
        }
    }

    /**
     * Builds one icon view per DockItem, tagged with that item, and inserts it at its index when
     * that fits the list so far, otherwise appends.
     */
    private List<GLView> createViews(List items) {
        List<GLView> result = new ArrayList<GLView>();
        if (items == null) {
            return result;
        }

        for (int i = 0; i < items.size(); i++) {
            Object item = items.get(i);
            if (item instanceof DockItem) {
                DockItem dock = (DockItem) item;
                GLView view = IconViewFactory.createIconView(getContext(),
                        dock.getItemInfo(), 3);

                IconView iconView = (IconView) view
                        .findViewById(R.id.model_icon);
                iconView.setIcon(dock.createDrawable(getContext()));
                iconView.setTitle(dock.resolveTitle(getContext()));

                view.setTag(dock);

                // Example: indexes 3, 0, 1 give [v3], then [v0, v3], then [v0, v1, v3]; the list
                // only roughly follows the indexes, while cell placement in addItems uses getIndex
                // directly.
                int index = dock.getIndex();
                if (index >= result.size()) {
                    result.add(view);
                } else {
                    result.add(index, view);
                }
            }
        }

        return result;
    }

    /**
     * 0 fades in, 1 fades out, 21 locks and 22 unlocks; other types are ignored.
     */
    @Override
    public boolean handleMessage(int fromId, int messageType, Message message) {
        switch (messageType) {
            case 0: {
                fadeIn();
                break;
            }
            case 1: {
                fadeOut();
                break;
            }
            case 21: {
                locked = true;
                break;
            }
            case 22: {
                locked = false;
                break;
            }
            default:
                break;
        }

        // Returns false for every message, handled or not.
        return false;
    }

    /**
     * Always 3; startDrag and onDropCompleted send it as the first argument of their type-6
     * messages.
     */
    @Override
    public int getCount() {
        return 3;
    }


    /**
     * After a 100 ms delay, raises alpha from 0 to 255 over 350 ms; the dock becomes visible when
     * the animation starts.
     */
    private void fadeIn() {
        if (!isFadingIn) {
            isFadingIn = true;
            ValueAnimator fadeAnim = new ValueAnimator();
            fadeAnim.setFloatValues(0f, 1.0f);
            fadeAnim.setStartDelay(100);
            fadeAnim.setDuration(350);
            fadeAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float k = (Float) animation.getAnimatedValue();
                    // Example: k = 0.4 gives alpha 102.
                    alpha = (int) (0 * (1 - k) + 255 * k);

                    // Once the dock is detached from its parent the animator cancels itself; the
                    // cancel still ends the animator, so the end listener clears isFadingIn.
                    if (getGLParent() == null) {
                        animation.cancel();
                    }
                    invalidate();
                }
            });
            fadeAnim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    Dock.this.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    isFadingIn = false;
                }
            });
            fadeAnim.start();

        }
    }

    /**
     * Lowers alpha from 255 to 0 over 350 ms without delay, then makes the dock invisible when the
     * animation ends.
     */
    private void fadeOut() {
        if (!isFadingOut) {
            isFadingOut = true;

            ValueAnimator fadeAnim = new ValueAnimator();
            fadeAnim.setFloatValues(0f, 1.0f);
            fadeAnim.setDuration(350);
            fadeAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float k = (Float) animation.getAnimatedValue();
                    // Example: k = 0.4 gives alpha 153.
                    alpha = (int) ((0 - 255) * k + 255);

                    if (getGLParent() == null) {
                        animation.cancel();
                    }
                    invalidate();
                }
            });
            fadeAnim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    Dock.this.setVisibility(View.INVISIBLE);
                    isFadingOut = false;
                }
            });
            fadeAnim.start();

        }
    }

    /**
     * Sets extraHeight from the workspace scroll position so the dock follows how much of a
     * CellLayout page is in view. Nothing happens before the dock has a size.
     */
    public void adjustForScroll(GLViewGroup glWorkspace, int scrollPosition) {
        if (getHeight() <= 0 || getWidth() <= 0) {
            return;
        }

        // A negative scroll wraps once by the total page width. Example: 3 pages of 1080 px and
        // scroll -540 gives 2700.
        if (scrollPosition < 0) {
            int left = scrollPosition + glWorkspace.getChildCount() * glWorkspace.getWidth();
            scrollPosition = left;
        }
        int dockHeight = computeHeight();

        // Each page is classed by itself and the page after it, with the last page followed by
        // page 0.
        int[] state = new int[glWorkspace.getChildCount()];
        int childCount = glWorkspace.getChildCount();

        // Per page: 2 = cell layout followed by cell layout, -1 = cell layout followed by
        // another page, 1 = other page followed by cell layout, 0 = neither.
        for (int i = 0; i < childCount; i++) {

            int nextIndex = i + 1;
            if (nextIndex >= childCount) {
                nextIndex = 0;
            }

            GLView current = glWorkspace.getChildAt(i);
            GLView next = glWorkspace.getChildAt(nextIndex);

            if (current instanceof CellLayout) {
                // A missing next child counts as a cell layout after a cell layout, or as neither
                // after another page.
                if (next != null) {
                    if (next instanceof CellLayout) {
                        state[i] = 2;
                    } else {
                        state[i] = -1;
                    }
                } else {
                    state[i] = 2;
                }
            } else {
                if (next != null) {
                    if (next instanceof CellLayout) {
                        state[i] = 1;
                    } else {
                        state[i] = 0;
                    }
                } else {
                    state[i] = 0;
                }
            }
        }
        // Example: scroll 2700 and width 1080 give page 2 and an offset of 540 px into it.
        int width = glWorkspace.getWidth();
        int children = scrollPosition / width;
        int left = scrollPosition % width;
        // Stops when the page index is past the last page or the scroll stays negative after
        // wrapping.
        if (children >= state.length || left < 0) {
            return;
        }

        // 0 offsets the dock by its full height, 2 by none, and 1 and -1 slide between the two
        // with the scroll offset.
        if (state[children] == 0) {
            extraHeight = dockHeight;
        } else if (state[children] == 2) {
            extraHeight = 0;
        } else if (state[children] == 1) {
            // Example: dock height 326, offset 270 of 1080 gives 326 - 81.5, truncated to 244.
            extraHeight = (int) (dockHeight - ((float) dockHeight * left) / width);
        } else if (state[children] == -1) {
            // Example: dock height 326, offset 540 of 1080 gives 163.
            extraHeight = (int) (((float) dockHeight * left) / width);
        }

        // Relayouts only when the offset changed, since scrolling calls this on every step.
        if (lastOffset != extraHeight) {
            requestLayout();
            lastOffset = extraHeight;
        }
    }

    public IndicatorView getIndicator() {
        return indicator;
    }

    /**
     * Unregisters from DockManager and FolderItemManager before the base cleanup.
     */
    @Override
    public void cleanup() {
        DockManager.getInstance().detachObserver(this);
        FolderItemManager.getInstance().removeObserver(this);
        super.cleanup();
    }

    /**
     * Completes actions deferred by the touch animation manager: 100 delivers the click while a
     * drop is pending, 101 starts the drag while moving, and each flag is cleared after use.
     */
    @Override
    public void onViewAction(GLView view, int action) {
        if (view != null && action == 100
                && TouchAnimationManager.getInstance().isPendingDrop()) {
            onItemClick(view);
            TouchAnimationManager.getInstance().setPendingDrop(false);
        }

        if (view != null && action == 101 && TouchAnimationManager.getInstance().isMoving()) {
            startDrag(view);
            TouchAnimationManager.getInstance().setMoving(false);
        }

    }

    /**
     * Besides collecting the DockItems, writes each child's current cellX into its index, so
     * callers get items carrying their on-screen positions.
     */
    public List<DockItem> getItemsInLayout(CellLayout cellLayout) {
        List<DockItem> result = new ArrayList<DockItem>();
        int childCount = cellLayout.getChildCount();
        for (int i = 0; i < childCount; i++) {
            GLView child = cellLayout.getChildAt(i);
            if (child.getTag() != null && child.getTag() instanceof DockItem) {
                DockItem dockItem = (DockItem) child.getTag();
                CellGrid.LayoutParams lp = (CellGrid.LayoutParams) child.getLayoutParams();
                dockItem.setIndex(lp.cellX);
                result.add(dockItem);
            }
        }

        return result;
    }

    /**
     * Builds the view that will sit in the dock for a dragged item; every new view gets
     * placeholder 1x1 layout params at cell 0, 0, which tryDropAt replaces, and this dock as its
     * click and long-click listener.
     */
    private GLView createDragView(DragInfo info) {
        GLView source = info.dragView.getContentView();

        Object tag = source.getTag();
        ViewGroup.LayoutParams lp = source.getLayoutParams();

        // A dock item drags its own view; the nested check returns the same result as the
        // fall-through.
        if (tag instanceof DockItem) {
            if (!(lp instanceof CellGrid.LayoutParams)) {
                return null;
            }

            if (source.getGLParent() != null && getLayout() instanceof CellLayout) {
                return source;
            }

            return source;
        }

        if (tag instanceof AppDrawerItem) {
            AppDrawerItem appDrawerItem = (AppDrawerItem) tag;
            ItemInfo itemInfo = appDrawerItem.getItemInfo();

            IconView iconView;
            GLView view = IconViewFactory.createIconView(getContext(), itemInfo, 3);
            iconView = (IconView) view.findViewById(R.id.model_icon);

            // Placeholder views start invisible; onDrop's failure branch makes them visible again.
            iconView.setPlaceholder(true);
            iconView.setIcon(appDrawerItem.createDrawable(getContext()));
            iconView.setTitle(appDrawerItem.getLabel(getContext()));

            view.setLayoutParams(new CellGrid.LayoutParams(0, 0, 1, 1));

            view.setVisibility(View.INVISIBLE);

            view.setOnLongClickListener(this);
            view.setOnClickListener(this);

            return view;
        }

        if (tag instanceof ScreenItem) {
            ScreenItem screenItem = (ScreenItem) tag;
            ItemInfo itemInfo = screenItem.getItemInfo();

            IconView iconView;
            GLView view = IconViewFactory.createIconView(getContext(), itemInfo, 3);
            iconView = (IconView) view.findViewById(R.id.model_icon);

            iconView.setPlaceholder(true);
            iconView.setIcon(screenItem.createDrawable(getContext()));
            iconView.setTitle(screenItem.resolveTitle(getContext()));

            view.setLayoutParams(new CellGrid.LayoutParams(0, 0, 1, 1));
            view.setVisibility(View.INVISIBLE);

            view.setOnLongClickListener(this);
            view.setOnClickListener(this);

            return view;
        }

        if (tag instanceof FolderItem) {
            FolderItem folderItem = (FolderItem) tag;
            ItemInfo itemInfo = folderItem.getItemInfo();

            IconView iconView;
            GLView view = IconViewFactory.createIconView(getContext(), itemInfo, 3);
            iconView = (IconView) view.findViewById(R.id.model_icon);

            iconView.setPlaceholder(true);
            iconView.setIcon(folderItem.createDrawable(getContext()));
            iconView.setTitle(folderItem.resolveTitle(getContext()));

            view.setLayoutParams(new CellGrid.LayoutParams(0, 0, 1, 1));
            view.setVisibility(View.INVISIBLE);

            view.setOnLongClickListener(this);
            view.setOnClickListener(this);

            return view;
        }

        // Hosted elements keep their own view when they hold AppWidgetInfo; otherwise a new icon
        // is built from their attributes.
        if (tag instanceof HostedViewInfo) {

            CellLayout layout = getLayout();
            HostedViewInfo stackInfo = (HostedViewInfo) tag;
            int hSpan = 1;
            int vSpan = 1;
            // Widgets span as many cells as their size needs.
            if ((((HostedViewInfo) tag).attrs).getItemType() == 4) {
                int cellWidth = ((HostedViewInfo) tag).width;
                int cellHeight = ((HostedViewInfo) tag).height;
                // Spans round up. Example: width 5 with 4 columns gives 5 / 4 + 1 = 2; width 4
                // gives 1.
                hSpan = cellWidth / layout.getCountX()
                        + (((cellWidth % layout.getCountX()) == 0) ? 0 : 1);
                vSpan = cellHeight / layout.getCountY()
                        + (((cellHeight % layout.getCountY()) == 0) ? 0 : 1);
            }

            GLView view = source;
            if (!(stackInfo.attrs.getItemInfo() instanceof AppWidgetInfo)) {
                view = IconViewFactory.createIconView(getContext(), ((HostedViewInfo) tag).attrs.getItemInfo(), 3);
                view.setVisibility(View.INVISIBLE);

                IconView iconView = (IconView) view
                        .findViewById(R.id.model_icon);
                iconView.setIcon(((HostedViewInfo) tag).attrs
                        .toGLDrawable(getContext()));
                iconView.setTitle(((HostedViewInfo) tag).attrs
                        .resolveTitle(getContext()));
            }

            // Applies to both the reused and the new view, so a widget view carries its computed
            // span.
            view.setLayoutParams(new CellGrid.LayoutParams(0, 0, hSpan, vSpan));

            view.setOnLongClickListener(this);
            view.setOnClickListener(this);

            return view;
        }

        // Any other tag type yields null, which onDrop treats as a failed drop.
        return null;
    }

    /**
     * Creates a folder from two items: a new FolderInfo and DockItem, two FolderItems at positions
     * 0 and 1 stored at once, and an icon placed at cell only if free.
     */
    public GLView addNewItem(int[] cell, ItemInfoProvider item1,
                             ItemInfoProvider item2) {

        // Both items must carry ItemInfo; otherwise nothing is created and null is returned.
        if (item1 == null || item2 == null || item1.getItemInfo() == null
                || item2.getItemInfo() == null) {
            return null;
        }

        GLView shortcut;
        DockLayout layout = getLayout();

        if (!(layout instanceof CellLayout)) {
            return null;
        }

        CellLayout cellLayout = ((CellLayout) layout);

        // A null info gives a bare icon view; its image comes from the new FolderInfo below.
        shortcut = IconViewFactory.createIconView(getContext(), null, 3);
        IconView iconView = (IconView) shortcut.findViewById(R.id.model_icon);

        DockItem dockItem;
        FolderInfo folderInfo = new FolderInfo(LayoutUtils.generateId(this.mContext), 0);

        dockItem = new DockItem(
                LayoutUtils.generateId(this.mContext), folderInfo, 0);

        List<FolderItem> cellInfos = new ArrayList<FolderItem>();

        FolderItem cellInfo1 = new FolderItem(LayoutUtils.generateId(this.mContext),
                folderInfo.getId(), item1.getItemInfo(), 0);
        fillCellInfo(item1, cellInfo1);

        FolderItem cellInfo2 = new FolderItem(LayoutUtils.generateId(this.mContext),
                folderInfo.getId(), item2.getItemInfo(), 1);
        fillCellInfo(item2, cellInfo2);

        cellInfos.add(cellInfo1);
        cellInfos.add(cellInfo2);

        // Stored before placement, so the folder entries exist even when the cell later turns out
        // to be taken.
        FolderItemManager.getInstance().addFolderItems(cellInfos, folderInfo.getId());

        if (dockItem.getItemInfo() instanceof FolderInfo) {
            FolderInfo info = (FolderInfo) dockItem.getItemInfo();
            iconView.setIcon(info.getGLIcon());
        }

        shortcut.setOnLongClickListener(this);
        shortcut.setOnClickListener(this);

        // On success the view gets the two-icon folder effect, the DockItem takes the cell column
        // as index and becomes the tag, and DockManager stores it; otherwise the untagged view is
        // returned without being stored.
        boolean added = cellLayout.addToCellIfFree(cell[0], cell[1], shortcut,
                1, 1);
        if (added) {

            GLModel3DView view4 = (GLModel3DView) shortcut.findViewById(R.id.model);
            view4.setFolderEffect(new FolderTwoIconsEffect(view4, folderInfo));
            view4.startFolderEffect();

            dockItem.setIndex(cell[0]);
            shortcut.setTag(dockItem);

            DockManager.getInstance().addDockItem(dockItem);

        }

        return shortcut;
    }

    /**
     * Copies image path and title from the four known item types; any other provider leaves the
     * folder entry's image path and title unset.
     */
    private void fillCellInfo(ItemInfoProvider item1, FolderItem cellInfo1) {
        if (item1 instanceof ScreenItem) {
            cellInfo1.setImagePath(((ScreenItem) item1).getImagePath());
            cellInfo1.setTitle(((ScreenItem) item1).getTitle());
        } else if (item1 instanceof FolderItem) {
            cellInfo1.setImagePath(((FolderItem) item1).getImagePath());
            cellInfo1.setTitle(((FolderItem) item1).getTitle());
        } else if (item1 instanceof DockItem) {
            cellInfo1.setImagePath(((DockItem) item1).getImagePath());
            cellInfo1.setTitle(((DockItem) item1).getTitle());
        } else if (item1 instanceof XScreenItem) {
            cellInfo1.setImagePath(((XScreenItem) item1).getImgPath());
            cellInfo1.setTitle(((XScreenItem) item1).getTitle());
        }
    }

    /**
     * Adds item2 to the folder as its last entry, redraws the folder and restarts its effect, then
     * returns the folder's entry count. Returns 0, without adding anything, when the view is not a
     * folder.
     */
    public int addItemToFolder(GLView glView, ItemInfoProvider item2) {
        // Returns before touching the view when the item has no info.
        if (item2 == null || item2.getItemInfo() == null) {
            return 0;
        }

        // The view's tag must be a BaseItem holding FolderInfo for anything to be added.
        Object tag = glView.getTag();

        if (tag == null || !(tag instanceof BaseItem)) {
            return 0;
        }

        BaseItem addToItem = (BaseItem) tag;

        ItemInfo ii = addToItem.getItemInfo();

        if (ii == null || !(ii instanceof FolderInfo)) {
            return 0;
        }

        FolderInfo folderInfo = (FolderInfo) ii;

        List<FolderItem> cellInfos = new ArrayList<FolderItem>();

        // The entry is created with position 0 and stored through FolderItemManager under the
        // folder's id.
        FolderItem item = new FolderItem(LayoutUtils.generateId(this.mContext),
                folderInfo.getId(), item2.getItemInfo(), 0);
        fillCellInfo(item2, item);
        cellInfos.add(item);
        FolderItemManager.getInstance().addFolderItems(cellInfos, folderInfo.getId());

        // The folder drawable is rebuilt from the folder item after the new entry is stored, so it
        // can include that entry.
        GLView folderView = glView.findViewById(R.id.model_icon);
        ((IconView) folderView).setIcon(addToItem.createDrawable(getContext()));

        GLModel3DView modelView = (GLModel3DView) glView.findViewById(R.id.model);
        // Uses the fading-icons effect, where addNewItem uses the two-icons effect for a new
        // folder.
        modelView.setFolderEffect(new FolderFadeIconsEffect(modelView, folderInfo));
        modelView.startFolderEffect();

        // The size is read back from FolderItemManager after the add; onDrop turns it into the
        // preview slot for the landing animation.
        return FolderItemManager.getInstance().getFolderItems(folderInfo.getId()).size();
    }
}

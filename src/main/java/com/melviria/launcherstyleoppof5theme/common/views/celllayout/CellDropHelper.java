/*
 * Tracks a drag over a CellLayout grid and decides, move by move, whether the dragged item should
 * reorder with an app or shortcut, merge into a folder, or take a free position. computeDropTarget
 * maps the drag point to a cell. It then calls handleHoverTarget, which moves between the NONE,
 * REORDER, MERGE and REORDER_PENDING_DROP states and swaps the target icon's folder effects. It
 * also arms a hover timer whose PlaceAction asks the layout for a reorder position. onDragEnd
 * turns a reached REORDER or MERGE state into a one-shot pending flag, which tryDropAt consumes
 * before falling back to a layout-chosen position and animating the drag view into place.
 */
package com.melviria.launcherstyleoppof5theme.common.views.celllayout;

import android.content.Context;
import android.view.ViewGroup;

import com.go.gl.view.GLView;
import com.melviria.launcherstyleoppof5theme.R;
import com.melviria.launcherstyleoppof5theme.common.info.AppInfo;
import com.melviria.launcherstyleoppof5theme.common.info.FakeInfo;
import com.melviria.launcherstyleoppof5theme.common.info.FolderInfo;
import com.melviria.launcherstyleoppof5theme.common.info.ItemInfo;
import com.melviria.launcherstyleoppof5theme.common.info.ShortcutInfo;
import com.melviria.launcherstyleoppof5theme.common.items.ItemInfoProvider;
import com.melviria.launcherstyleoppof5theme.common.drag.DragSource;
import com.melviria.launcherstyleoppof5theme.common.drag.DragView;
import com.melviria.launcherstyleoppof5theme.common.manager.MessageDispatcher;
import com.melviria.launcherstyleoppof5theme.common.manager.ModuleRegistry;
import com.melviria.launcherstyleoppof5theme.common.model.FolderBackgroundEffect;
import com.melviria.launcherstyleoppof5theme.common.model.FolderEffect;
import com.melviria.launcherstyleoppof5theme.common.model.FolderOpenAnimation;
import com.melviria.launcherstyleoppof5theme.common.model.FolderScaleAnimation;
import com.melviria.launcherstyleoppof5theme.common.model.FolderScaleIconsEffect;
import com.melviria.launcherstyleoppof5theme.common.views.GLWidgetView;
import com.melviria.launcherstyleoppof5theme.common.views.icon.GLModel3DView;
import com.melviria.launcherstyleoppof5theme.common.views.icon.IconView;
import com.melviria.launcherstyleoppof5theme.dock.DockLayout;
import com.melviria.launcherstyleoppof5theme.preview.DragPreview;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.data.HostedViewInfo;

/**
 * Helper class for CellLayout that computes drop, reorder and merge targets while dragging,
 * and drives the hover timers and icon effects shown over the target cell.
 */
public class CellDropHelper {
    /** No hover state */
    static final int NONE = 0;
    /** Hovering in reorder state */
    static final int REORDER = 1;
    /** Hovering in merge state */
    static final int MERGE = 2;
    /** A reorder has been placed, waiting for the drop */
    static final int REORDER_PENDING_DROP = 3;

    /** Describes the target cell as dictated by the current computed drop location */
    private CellHoverTimer hoverState = new CellHoverTimer();
    /** Timer used to enter the reorder state */
    private CellHoverTimer pendingState = new CellHoverTimer();
    /** Current hover state */
    public int state = NONE;

    /**
     * Set by onDragEnd when the drag ended in REORDER; canDropIntoCell reads and clears it, so one
     * hover allows at most one reorder drop.
     */
    private boolean reorderPending = false;
    /**
     * Set by onDragEnd when the drag ended in MERGE; canSwapCell reads and clears it, so a merge
     * drop requires the hover to have reached MERGE first.
     */
    private boolean mergePending = false;
    /**
     * Last cell passed to setHoverCell; starting at -1 means the first real cell counts as a
     * change.
     */
    private int lastCellX = -1;
    private int lastCellY = -1;

    /**
     * Pixel distance from a cell within which canSwapCell accepts a merge drop; an app_icon_size
     * of 96 px gives 52.8 px.
     */
    private float cellThreshold;

    public CellDropHelper(Context context) {
        cellThreshold = 0.55f * context.getResources().getDimensionPixelSize(R.dimen.app_icon_size);
    }

    /**
     * Computes the drop target for the user based on the parameters and the current hover
     * state.
     * @return an array describing the cx, cy, spanX, and spanY of the vacant area for drop
     */
    public int[] computeDropTarget(DragSource.DragInfo dragParams, GLView dropTarget) {
        int cellX, cellY, spanX, spanY;

        // Any drop target other than a CellLayout yields null, so callers must handle a null
        // result.
        if (dropTarget instanceof CellLayout) {
            CellLayout layout = (CellLayout) dropTarget;
            GLView dragView = dragParams.dragView.getContentView();

            CellGrid.LayoutParams p;
            ViewGroup.LayoutParams lp = dragView.getLayoutParams();
            // A drag view without CellGrid params is treated as a single 1 x 1 item.
            if (lp instanceof CellGrid.LayoutParams) {
                p = (CellGrid.LayoutParams) lp;
            } else {
                layout.cellsForWidth(dragView.getWidth());
                layout.cellsForHeight(dragView.getHeight());
                p = new CellGrid.LayoutParams(0, 0, 1, 1);
            }

            // The cell is searched from the drag point stored on the previous call, before dragPos
            // is refreshed below; cellXX and cellYY keep that cell for the timer check further
            // down.
            hoverState.cellPos = layout.findVacantCell((int)hoverState.dragPos[0], (int)hoverState.dragPos[1],
                    p.spanX, p.spanY, hoverState.cellPos);

            int cellXX = hoverState.cellPos[0];
            int cellYY = hoverState.cellPos[1];

            // dragPos becomes the centre of the dragged content; subtracting the layout top makes
            // it relative to the grid, and animateIntoCell adds getTop() back when it animates.
            hoverState.dragPos = computeDragOrigin(dragParams.x, dragParams.y,
                    dragParams.xOffset, dragParams.yOffset, dragParams.dragView, hoverState.dragPos);
            hoverState.dragPos[1] -= layout.getTop();

            // A hidden drop target is shown scaled in the preview, so map the drag position back
            if (dropTarget.getVisibility() != GLView.VISIBLE) {
                rescaleHoverOffset(dropTarget);
            }

            // Moving to a different cell drops the state back to NONE before the hover effects for
            // the new cell are evaluated.
            setHoverCell(hoverState.cellPos[0], hoverState.cellPos[1]);
            // This distance from the refreshed drag point to the cell drives every range check in
            // handleHoverTarget and the methods it calls.
            float dist = layout.distanceToCell(hoverState.dragPos[0], hoverState.dragPos[1], hoverState.cellPos);
            GLView existingVieww = layout.getChildAtCell(hoverState.cellPos[0], hoverState.cellPos[1]);

            // temp is passed as null; the checks below rely only on the dragged view and the child
            // at the cell.
            handleHoverTarget(null, layout, hoverState.cellPos, dist, existingVieww,
                    dragView);

            // findDropTarget overwrites cellPos with the cell it picks, and that cell, not the
            // vacant one found above, is returned.
            boolean nearestDropOccupied = layout.findDropTarget((int)hoverState.dragPos[0], (int)hoverState.dragPos[1],
                    p.spanX, p.spanY, dragView, hoverState.cellPos);

            if (nearestDropOccupied) {
                // A placement attempt is armed only when no reorder or merge hover is in progress,
                // the hover timer is idle, and the timer has not already tried this cell;
                // hoverState.cellX/Y hold the last cell PlaceAction tried and are reset to -1 by
                // resetHoverState.
                if ((state == NONE || state == REORDER_PENDING_DROP)  &&
                        !hoverState.isActive() && (hoverState.cellX != cellXX || hoverState.cellY != cellYY)) {

                    // The spans fill both the cellX/cellY and the spanX/spanY slots of
                    // PlaceAction.
                    PlaceAction placeAction = new PlaceAction(hoverState.dragPos, p.spanX, p.spanY,
                            p.spanX, p.spanY, dragParams.dragView, dragView);
                    hoverState.setListener(placeAction);
                    // After HIGH_ORDER_SWAP_DELAY the timer calls PlaceAction.onStateReady with
                    // this layout.
                    hoverState.start(HIGH_ORDER_SWAP_DELAY, layout);
                }
            } else {
                // When findDropTarget returns false, any reorder the layout has previewed is
                // cancelled.
                layout.cancelReorder();
            }

            cellX = hoverState.cellPos[0];
            cellY = hoverState.cellPos[1];
            spanX = p.spanX;
            spanY = p.spanY;
            // Result layout is {cellX, cellY, spanX, spanY}, for example {2, 1, 1, 1} for a single
            // icon over column 2, row 1.
            int[] cellXY = new int[] {cellX, cellY, spanX, spanY};
            return cellXY;
        }
        return null;
    }

    /**
     * Records the hovered cell; a move from (2,3) to (2,4) resets the state to NONE, while
     * repeated calls for the same cell do nothing.
     */
    void setHoverCell(int cx, int cy) {
        if (cx != lastCellX || cy != lastCellY) {
            lastCellX = cx;
            lastCellY = cy;
            setState(NONE);
        }
    }

    /**
     * Single entry point for state changes; switching to the current state does nothing, so the
     * cleanup runs only on a real transition. NONE resets the hover cell without stopping its
     * timer and clears the pending timer. MERGE stops both timers. REORDER stops the hover timer
     * but leaves the pending timer, whose ReorderAction is the caller in this class.
     * REORDER_PENDING_DROP clears only the pending timer, keeping the cell PlaceAction recorded.
     */
    void setState(int newMode) {
        if (newMode != state) {
            if (newMode == NONE) {
                cancelReorder();

                // We're returning to a non-hover mode, reset the cell state
                resetHoverState(false);

                clearPending();
            } else if (newMode == MERGE) {
                resetHoverState(true);

                clearPending();
            } else if (newMode == REORDER) {
                cancelReorder();

                resetHoverState(true);
            } else if (newMode == REORDER_PENDING_DROP) {
                cancelReorder();

                clearPending();
            }
            state = newMode;
        }
    }

    /**
     * Both the listener and the timer are cleared, so a restart needs a fresh ReorderAction from
     * handleHoverTarget.
     */
    private void clearPending() {
        pendingState.setListener(null);
        pendingState.cancel();
    }

    private void cancelReorder() {
    }

    /**
     * Resets the target cell, optionally cancelling the running hover timer.
     */
    private void resetHoverState(boolean cancelOngoingReorder) {
        // Cancelling is optional because the NONE transition leaves a running PlaceAction timer
        // alone, while MERGE, REORDER and onDragEnd stop it.
        if (cancelOngoingReorder) {
            hoverState.cancel();
        }

        // Reset the target cell
        hoverState.cellX = -1;
        // With -1 in both slots the next computeDropTarget sees a cell change, so the placement
        // timer can be armed again even for the same cell.
        hoverState.cellY = -1;
    }

    /**
     * Maps a drag point on the scaled preview back to full-size coordinates by dividing its offset
     * from the view centre by the scale. Example: a height of 1000 and paddings summing to 50 give
     * dragViewHeight 900 and scale 0.9, so y = 100 becomes 500 + (100 - 500) / 0.9 ≈ 55.6.
     */
    public void rescaleHoverOffset(GLView dropTarget) {
        // The centre uses integer division, so an odd width of 721 gives 360.
        float[] mOldDragOrigin = new float[] {dropTarget.getWidth() / 2, dropTarget.getHeight() / 2};
        int dragViewTopPadding = dropTarget.getResources().getDimensionPixelSize(R.dimen.screen_preview_padding)
                                    + dropTarget.getResources().getDimensionPixelSize(R.dimen.preview_padding_top);
        // The padding is removed from both the top and the bottom, hence the factor of two.
        int dragViewHeight = dropTarget.getHeight() - dragViewTopPadding * 2;
        float scale = (float)dragViewHeight / dropTarget.getHeight();

        hoverState.dragPos[0] = mOldDragOrigin[0] + (hoverState.dragPos[0] - mOldDragOrigin[0]) / scale;
        hoverState.dragPos[1] = mOldDragOrigin[1] + (hoverState.dragPos[1] - mOldDragOrigin[1]) / scale;

    }

    /**
     * Returns the centre of the drag view's content: with x = 300, xOffset = 40 and a width of
     * 120, result[0] = 300 - 40 + 60 = 320. A non-null result array is filled in place and
     * returned.
     */
    private float[] computeDragOrigin(int x, int y, int xOffset, int yOffset,
            DragView dragView, float[] result) {
        if (result == null) {
            result = new float[2];
        }

        int dragRegionTop = y - yOffset;
        result[0] = x - xOffset+ dragView.getContentView().getWidth() / 2;
        result[1] = dragRegionTop + dragView.getContentView().getHeight() / 2;
        return result;
    }

    /**
     * Handles the removal of any current hover state/animation/effect
     */
    public void onDragEnd(GLView dropTarget) {
        // Icon effects are rolled back first, using the cell from the last hover computation.
        refreshModelOnHover(dropTarget);

        // Remember the hover state reached, to be consumed by the drop
        if (state == REORDER) {
            reorderPending = true;
        } else if (state == MERGE) {
            mergePending = true;
        }
        
        // The hover timer is cancelled and its cell reset, but state itself is left unchanged; the
        // pending flags are what tryDropAt reads.
        resetHoverState(true);

    }

    /**
     * Returns the icon at the last hovered cell to its resting effect: a reorder scale animation
     * becomes the background effect, and a folder open animation becomes the scaled-icons effect
     * for that folder. The view with id model is cast to GLModel3DView without a check.
     */
    private void refreshModelOnHover(GLView dropTarget) {
        if (dropTarget != null && dropTarget instanceof CellLayout) {
            CellLayout layout = (CellLayout) dropTarget;
            GLView existingVieww = layout.getChildAtCell(hoverState.cellPos[0], hoverState.cellPos[1]);
            if (existingVieww != null) {
                // refresh icon
                GLView model = existingVieww.findViewById(R.id.model);
                if (model != null) {
                    GLModel3DView glModel = (GLModel3DView) model;
                    FolderEffect effect = glModel.getFolderEffect();
                    if (effect != null && effect instanceof FolderScaleAnimation) {
                        glModel.setFolderEffect(new FolderBackgroundEffect(glModel));
                        glModel.startFolderEffect();
                    } else if (effect != null && effect instanceof FolderOpenAnimation) {
                        Object tag = existingVieww.getTag();
                        if (tag != null && tag instanceof ItemInfoProvider) {
                            ItemInfoProvider itemProvider = (ItemInfoProvider) tag;
                            if (itemProvider.getItemInfo() != null && itemProvider.getItemInfo() instanceof FolderInfo) {
                                FolderInfo finfo = (FolderInfo) itemProvider.getItemInfo();
                                glModel.setFolderEffect(new FolderScaleIconsEffect(glModel, finfo));
                                glModel.startFolderEffect();
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Handles cleanup of hover effects on the given CellLayout.
     */
    public void endDragOnLayout(GLView dropTarget) {
        // Non-CellLayout targets are ignored; for a grid, reordering is switched back on and any
        // previewed reorder is cancelled.
        if (dropTarget instanceof CellLayout) {
            CellLayout targetLayout = (CellLayout) dropTarget;
            targetLayout.setReorderEnabled(true);
            targetLayout.cancelReorder();
        }
    }


    /**
     * Describes the result of a drop: the state reached, the target view and its cell.
     */
    public static class DropState {
        /**
         * REORDER or MERGE as set by canDropIntoCell or canSwapCell; view and cell identify the
         * item at the target.
         */
        public int state;
        public GLView view;
        public int[] cell;
        public DropState() {
            cell = new int[2];
        }
    }

    /**
     * Tries the drop in three steps: a reorder onto an app or shortcut when reorderPending is set,
     * then a merge into a folder when mergePending is set, then the nearest reorder position the
     * layout finds. Only the third step sets success and animates the drag view. The first two
     * return false and report only through stateObject, so callers must read stateObject.state. A
     * view without CellGrid params returns false with nothing changed.
     */
    public boolean tryDropAt(final GLView view, DragSource.DragInfo dragParams, final CellLayout targetLayout, DropState stateObject) {
        boolean success = false;

        ViewGroup.LayoutParams lp =  view.getLayoutParams();
        CellGrid.LayoutParams p;
        if (lp instanceof CellGrid.LayoutParams) {
            p = (CellGrid.LayoutParams) lp;

            // The search uses dragPos as left by the last computeDropTarget, already relative to
            // the layout top.
            hoverState.cellPos = targetLayout.findVacantCell(( int )hoverState.dragPos[0], ( int )hoverState.dragPos[1],
                    p.spanX, p.spanY, hoverState.cellPos);
            float distance = targetLayout.distanceToCell(hoverState.dragPos[0], hoverState.dragPos[1], hoverState.cellPos);

            boolean foundCell =canDropIntoCell(view, targetLayout, hoverState.cellPos, distance, false, dragParams.dragView,
                    null, stateObject);
            if (!foundCell) {
                foundCell = canSwapCell(view, targetLayout, hoverState.cellPos, distance, dragParams, false, stateObject);
                if (!foundCell) {
                    // Keep searching for a vacant region
                    int[] cell = new int[2];
                    hoverState.cellPos = targetLayout.findReorderPosition(p.spanX, p.spanY,
                            ( int )hoverState.dragPos[0], ( int )hoverState.dragPos[1], p.spanX, p.spanY, view, hoverState.cellPos, cell, 1);
                    // A result of -1 in both slots means no position was found, and the drop
                    // fails.
                    if (hoverState.cellPos[0] != -1 || hoverState.cellPos[1] != -1) {
                        // add to target
                        targetLayout.addToCellWithPosition(hoverState.cellPos, view, p.spanX, p.spanY);
                        // p is passed to fillLayoutParams before the animation below reads its
                        // pixel position and size.
                        targetLayout.fillLayoutParams(p);
                        success = true;
                    }
                }
            }
            
            if (success) {
                // The module registered under id 9 is cast to DragPreview. Its visibility is read
                // once, so onFinish acts on the value at the moment of the drop.
                final DragPreview dragPreview = ((DragPreview)ModuleRegistry.getInstance().
                        getModule(9));
                final boolean isPreviewCompState = dragPreview.isPreviewVisible();
                // correct current item view's position
                Runnable onFinish = new Runnable() {
                    @Override
                    public void run() {
                        // onFinish is handed to the drag view animation and makes the dropped view
                        // visible.
                        view.setVisibility(GLView.VISIBLE);
                        if (isPreviewCompState) {
                            MessageDispatcher.getInstance().sendMessage(-1, 9, 1, null);
                        }
                    }
                };

                // The dragged content, not the DragView wrapper, decides whether widget or icon
                // alignment is used.
                final GLView dragSourceView = dragParams.dragView.getContentView();
                // Dock layouts always take the plain animation, even while the preview is visible.
                if (isPreviewCompState && !(targetLayout instanceof DockLayout)) {
                    animateWithPreview(view, dragParams, targetLayout, p, dragPreview, onFinish, dragSourceView);
                } else {
                    animateIntoCell(view, dragParams, targetLayout, p, onFinish, dragSourceView);
                }
            }
        }

        return success;
    }

    /**
     * Computes where, relative to the layout, the drag view should start so it lines up with the
     * cell, then adds getTop() to match the coordinates used by the drag view.
     */
    private void animateIntoCell(final GLView view, DragSource.DragInfo dragParams,
            final CellLayout targetLayout, CellGrid.LayoutParams targetCell, Runnable onFinish, GLView dragSourceView) {
        if (dragSourceView instanceof GLWidgetView) {
            // Widgets are centred in the cell: a 200 px wide cell and a 160 px drag view give
            // fromX = pixelX + 20.
            int fromX = targetCell.getPixelX() + (targetCell.width - dragParams.dragView.getWidth()) / 2;
            int fromY = targetCell.getPixelY() + (targetCell.height - dragParams.dragView.getHeight()) / 2;

            dragParams.dragView.animateTo(view, UPDATE_ANIMATION_DURATION, fromX, targetLayout.getTop() + fromY, onFinish);
        } else {
            // Icons are aligned by their icon centres rather than their bounds; both views must
            // contain an IconView with id model_icon.
            GLView targetIconModel = view.findViewById(R.id.model_icon);
            int[] iconPos = IconView.getIconCenter((IconView) targetIconModel, targetCell.width, targetCell.height);
            GLView dragIconModel = dragSourceView.findViewById(R.id.model_icon);
            int[] iconDragPos = IconView.getIconCenter((IconView)dragIconModel, dragSourceView.getWidth(),
                    dragSourceView.getHeight());

            // If the cell's icon centre is at 60 and the dragged icon's centre is at 50, the drag
            // view starts 10 px right of the cell's left edge.
            int fromX = targetCell.getPixelX() + iconPos[0] - iconDragPos[0];
            int fromY = targetCell.getPixelY() + iconPos[1] - iconDragPos[1];

            dragParams.dragView.animateTo(view, UPDATE_ANIMATION_DURATION, fromX, targetLayout.getTop() + fromY, onFinish);
        }
    }

    private void animateWithPreview(GLView view, DragSource.DragInfo dragParams, CellLayout targetLayout,
            CellGrid.LayoutParams targetCell, DragPreview dragPreview, Runnable onFinish, GLView dragSourceView) {
        // computeDragPosition returns {scale, x, y}, and the drag view is scaled to the preview
        // size as it moves.
        float[] copyColviewxy = dragPreview.computeDragPosition(targetCell, view, dragSourceView);
        float scale = copyColviewxy[0];
        int fromX = (int) copyColviewxy[1];
        int fromY = (int) copyColviewxy[2];

        dragParams.dragView.animateToWithScale(view, UPDATE_ANIMATION_DURATION, fromX, targetLayout.getTop() + fromY,
                scale, onFinish);
    }

    /**
     * Checks whether the dragged view can be dropped onto the item in the target cell
     * after a reorder hover, and fills in the drop state if so.
     */
    boolean canDropIntoCell(GLView child, CellLayout layout, final int[] targetCell, float distance,
            boolean considerOccupancy, DragView dragView, Runnable onComplete, DropState state) {
        boolean foundCell = false;
        // Range limit is 40% of the smaller cell side in pixels, rounded down; cells of 170 x 200
        // px give 68.
        int maxDistance = (int)(layout.getCountX() * 0.4f);
        if (maxDistance > (int)(layout.getCountY() * 0.4f)) {
            maxDistance = (int)(layout.getCountY() * 0.4f);
        }
        // With getCountX() = 4 and getCountY() = 5 the limit is min((int) 1.6, (int) 2.0) = 1, so
        // any distance above 1 is rejected.
        if (distance > maxDistance) {
            return false;
        }

        GLView targetView = layout.getChildAtCell(targetCell[0], targetCell[1]);

        // Nothing happens unless onDragEnd left reorderPending set and the cell holds a view other
        // than the one being dropped.
        if (targetView != null && (child != targetView) && reorderPending) {
            // The pending reorder is consumed by this drop
            reorderPending = false;
            Object tag = targetView.getTag();
            // The flag has already been cleared, so a target that fails the type checks still uses
            // up the pending reorder.
            if (tag != null) {
                if (tag instanceof ItemInfoProvider) {
                    ItemInfoProvider infoProvider = (ItemInfoProvider)tag;
                    ItemInfo info = infoProvider.getItemInfo();
                    // Reorder targets are apps, shortcuts, or FakeInfo items without a badge.
                    if (info != null && (info instanceof AppInfo || info instanceof ShortcutInfo
                            || isReorderable(info))) {
                        state.state = REORDER;
                        state.view = targetView;
                        state.cell[0] = targetCell[0];
                        state.cell[1] = targetCell[1];
                        
                        foundCell = true;
                    }
                } else if (tag instanceof HostedViewInfo) {
                    // Hosted views are checked through the ItemInfo in their attrs, with the same
                    // type rule.
                    HostedViewInfo hviewInfo = (HostedViewInfo) tag;
                    ItemInfo info = hviewInfo.attrs.getItemInfo();
                    if (info != null && (info instanceof AppInfo || info instanceof ShortcutInfo
                            || isReorderable(info))) {
                        state.state = REORDER;
                        state.view = targetView;
                        state.cell[0] = targetCell[0];
                        state.cell[1] = targetCell[1];
                        foundCell = true;
                    }
                }
            }
        }
        return foundCell;
    }



    /**
     * Hover time before PlaceAction runs, counted by the hover timer.
     */
    private static final long HIGH_ORDER_SWAP_DELAY = 250;
    /**
     * Length of both drop animations, with and without the preview.
     */
    private static final int UPDATE_ANIMATION_DURATION = 200;

    /**
     * Merge check used by tryDropAt. The drop must land within cellThreshold of the cell,
     * mergePending must be set, and the target must be a folder. The flag is consumed as soon as
     * the cell holds another view, whether or not that view is a folder. On success dropState
     * describes a MERGE onto that folder.
     */
    boolean canSwapCell(GLView child, CellLayout layout, int[] targetCell,
            float distance, DragSource.DragInfo dragParams, boolean considerOccupancy, DropState dropState) {
        boolean foundCell = false;
        if (distance > cellThreshold) {
            return false;
        }

        GLView dragOver = layout.getChildAtCell(targetCell[0], targetCell[1]);
        if (dragOver != null && (child != dragOver) && mergePending) {
            mergePending = false;
            Object tag = dragOver.getTag();
            if (tag != null) {
                if (tag instanceof ItemInfoProvider) {
                    ItemInfoProvider infoProvider = (ItemInfoProvider)tag;
                    ItemInfo info = infoProvider.getItemInfo();
                    if (info != null) {
                        if (info instanceof FolderInfo) {
                            dropState.state = MERGE;
                            dropState.view = dragOver;
                            dropState.cell[0] = targetCell[0];
                            dropState.cell[1] = targetCell[1];
                            foundCell = true;
                        }
                    }
                } else if (tag instanceof HostedViewInfo) {
                    HostedViewInfo hviewInfo = (HostedViewInfo) tag;
                    ItemInfo info = hviewInfo.attrs.getItemInfo();
                    if (info != null) {
                        if (info instanceof FolderInfo) {
                            dropState.state = MERGE;
                            dropState.view = dragOver;
                            dropState.cell[0] = targetCell[0];
                            dropState.cell[1] = targetCell[1];
                            foundCell = true;
                        }
                    }
                }
            }
        }
        return foundCell;
    }

    /**
     * Runs on every drag move to update the state and the target icon's effect. A reorder
     * candidate seen while idle starts pendingState with no delay, so its ReorderAction moves the
     * state to REORDER, and the icon gets the scale animation. A folder in merge range while idle
     * moves the state to MERGE and shows the folder open animation. Leaving range undoes these
     * effects, and MERGE or REORDER falls back to NONE.
     */
    private void handleHoverTarget(final ItemInfo temp, final CellLayout dropLayout, final int[] cell,
            float r, final GLView view, GLView dragged) {
        boolean reorder = canReorderWith(temp, dragged, dropLayout, cell, r, false);
        
        // Only the reorder scale animation is undone here; other effects on the icon are left in
        // place.
        if (!reorder || view == null) {
            if (view != null) {
                GLView model = view.findViewById(R.id.model);
                if (model != null) {
                    GLModel3DView glModel = (GLModel3DView) model;
                    FolderEffect effect = glModel.getFolderEffect();
                    if (effect != null && effect instanceof FolderScaleAnimation) {
                        glModel.setFolderEffect(new FolderBackgroundEffect(glModel));
                        glModel.startFolderEffect();
                    }
                }
            }
        }
        
        // The active check keeps the pending timer from being restarted on every move while it
        // waits to fire.
        if (state == NONE && reorder && !pendingState.isActive()) {
            // set target view's icon to the reorder scale animation
            pendingState.setListener(new ReorderAction(dropLayout, (int) cell[0], (int) cell[1]));
            pendingState.start(0, dropLayout); // enter reorder state immediately
            if (view != null) {
                GLView model = view.findViewById(R.id.model);
                if (model != null) {
                    GLModel3DView glModel = (GLModel3DView) model;
                    glModel.setFolderEffect(new FolderScaleAnimation(glModel));
                    glModel.startFolderEffect();
                }
            }
        } else {
            // Merge is evaluated only when the reorder branch above is not taken.
            boolean merge = canMergeInto(temp, dropLayout, dragged, cell, r);
            
            if (merge && state == NONE) {
                setState(MERGE);

                // now show folder open animation on target view icon
                if (view != null) {
                    GLView model = view.findViewById(R.id.model);
                    if (model != null) {
                        GLModel3DView glModel = (GLModel3DView) model;
                        Object tag = view.getTag();
                        if (tag != null && tag instanceof ItemInfoProvider) {
                            ItemInfoProvider itemProvider = (ItemInfoProvider) tag;
                            if (itemProvider.getItemInfo() != null && itemProvider.getItemInfo() instanceof FolderInfo) {
                                FolderInfo finfo = (FolderInfo) itemProvider.getItemInfo();
                                glModel.setFolderEffect(new FolderOpenAnimation(glModel, finfo));
                                glModel.startFolderEffect();
                            }
                        }
                    }
                }
            } else {
                // no merge: turn an open folder animation back into the scaled icons effect
                if (!merge && view != null) {
                    GLView model = view.findViewById(R.id.model);
                    if (model != null) {
                        GLModel3DView glModel = (GLModel3DView) model;
                        FolderEffect effect = glModel.getFolderEffect();
                        if (effect != null && effect instanceof FolderOpenAnimation) {
                            Object tag = view.getTag();
                            if (tag != null && tag instanceof ItemInfoProvider) {
                                ItemInfoProvider itemProvider = (ItemInfoProvider) tag;
                                if (itemProvider.getItemInfo() != null && itemProvider.getItemInfo() instanceof FolderInfo) {
                                    FolderInfo finfo = (FolderInfo) itemProvider.getItemInfo();
                                    glModel.setFolderEffect(new FolderScaleIconsEffect(glModel, finfo));
                                    glModel.startFolderEffect();
                                }
                            }
                        }
                    }
                }
                
                // Falling back through setState(NONE) also cancels the reorder, resets the hover
                // cell and clears the pending timer.
                if (state == MERGE && !merge) {
                    setState(NONE);
                }
                if (state == REORDER && !reorder) {
                    setState(NONE);
                }
            }
        }
    }

    /**
     * True when the target cell holds a different reorderable item and the dragged item may
     * reorder. Both items must be an app, a shortcut or a badge-free FakeInfo, and neither may
     * have CellGrid params with reorderable set to false. A target sitting at temporary
     * coordinates away from its own cell never qualifies, and neither does a target tagged with
     * HostedViewInfo.
     */
    boolean canReorderWith(ItemInfo temp, GLView child, CellLayout layout, int[] targetCell,
            float distance, boolean considerOccupancy) {
        boolean foundCell = false;
        // Same range limit as canDropIntoCell and canMergeInto, derived from getCountX and
        // getCountY.
        int maxDistance = (int)(layout.getCountX() * 0.4f);
        if (maxDistance > (int)(layout.getCountY() * 0.4f)) {
            maxDistance = (int)(layout.getCountY() * 0.4f);
        }

        if (distance > maxDistance) {
            return false;
        }

        GLView targetView = layout.getChildAtCell(targetCell[0], targetCell[1]);
        if (targetView != null) {
            // The child at the cell is assumed to carry CellGrid.LayoutParams; the cast is
            // unchecked.
            CellGrid.LayoutParams targetParams = (CellGrid.LayoutParams) targetView.getLayoutParams();
            if (targetParams.useTmpCoords && (targetParams.tmpCellX != targetParams.cellX ||
                    targetParams.tmpCellY != targetParams.cellY)) {
                System.out.println();
            } else if (targetView != null && (child != targetView)) {
                boolean dragCanReorder = false;
                Object tag = child.getTag();
                if (tag != null) {
                    if (tag instanceof ItemInfoProvider) {
                        ItemInfoProvider infoProvider = (ItemInfoProvider)tag;
                        ItemInfo info = infoProvider.getItemInfo();
                        if (info != null && (info instanceof AppInfo || info instanceof ShortcutInfo
                                || isReorderable(info))) {
                            ViewGroup.LayoutParams lp = child.getLayoutParams();
                            // Missing or non-grid params count as reorderable; only an explicit
                            // reorderable = false blocks the drag.
                            if (!(lp != null && lp instanceof CellGrid.LayoutParams && !((CellGrid.LayoutParams) lp).reorderable)) {
                                dragCanReorder = true;
                            }
                        }
                    } else if (tag instanceof HostedViewInfo) {
                        HostedViewInfo hviewInfo = (HostedViewInfo) tag;
                        ItemInfo info = hviewInfo.attrs.getItemInfo();
                        if (info != null && (info instanceof AppInfo || info instanceof ShortcutInfo
                                || isReorderable(info))) {
                            dragCanReorder = true;
                        }
                    }
                }
                if (dragCanReorder) {
                    tag = targetView.getTag();
                    if (tag != null) {
                        if (tag instanceof ItemInfoProvider) {
                            ItemInfoProvider infoProvider = (ItemInfoProvider)tag;
                            ItemInfo info = infoProvider.getItemInfo();
                            if (info != null && (info instanceof AppInfo || info instanceof ShortcutInfo
                                    || isReorderable(info))) {
                                ViewGroup.LayoutParams lp = targetView.getLayoutParams();
                                if (lp == null || !(lp instanceof CellGrid.LayoutParams) || ((CellGrid.LayoutParams) lp).reorderable) {
                                    foundCell = true;
                                }
                            }
                        }
                    }
                }
            }
        }

        return foundCell;
    }
    
    /**
     * Only a FakeInfo without a badge counts; callers test apps and shortcuts separately.
     */
    private final boolean isReorderable(ItemInfo info) {
        if (info instanceof FakeInfo) {
            if (((FakeInfo) info).hasBadge() == false) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when the dragged item is an app, shortcut or badge-free FakeInfo and the target cell
     * holds a folder reached through an ItemInfoProvider tag. Unlike canReorderWith, it ignores
     * the reorderable flag.
     */
    boolean canMergeInto(Object temp, CellLayout layout, GLView child, int[] targetCell,
            float distance) {
        boolean foundCell = false;
        int maxDistance = (int)(layout.getCountX() * 0.4f);
        if (maxDistance > (int)(layout.getCountY() * 0.4f)) {
            maxDistance = (int)(layout.getCountY() * 0.4f);
        }

        if (distance > maxDistance) {
            return false;
        }

        GLView targetView = layout.getChildAtCell(targetCell[0], targetCell[1]);
        if (targetView != null) {
            CellGrid.LayoutParams targetParams = (CellGrid.LayoutParams) targetView.getLayoutParams();
            // A child still displaced to temporary coordinates by a reorder preview is not a merge
            // target.
            if (targetParams.useTmpCoords && (targetParams.tmpCellX != targetParams.cellX ||
                    targetParams.tmpCellY != targetParams.cellY)) {
                return false;
            }
        }

        boolean isDragable = false;
        Object tag = child.getTag();
        if (tag != null) {
            if (tag instanceof ItemInfoProvider) {
                ItemInfoProvider infoProvider = (ItemInfoProvider)tag;
                ItemInfo info = infoProvider.getItemInfo();
                if (info != null && (info instanceof AppInfo || info instanceof ShortcutInfo
                        || isReorderable(info))) {
                    isDragable = true;
                }
            } else if (tag instanceof HostedViewInfo) {
                HostedViewInfo hviewInfo = (HostedViewInfo) tag;
                ItemInfo info = hviewInfo.attrs.getItemInfo();
                if (info != null && (info instanceof AppInfo || info instanceof ShortcutInfo
                        || isReorderable(info))) {
                    isDragable = true;
                }
            }
        }
        if (isDragable && targetView != null) {
            tag = targetView.getTag();
            if (tag != null && tag instanceof ItemInfoProvider) {
                ItemInfoProvider infoProvider = (ItemInfoProvider)tag;
                ItemInfo info = infoProvider.getItemInfo();
                if (info != null && info instanceof FolderInfo) {
                    foundCell = true;
                }
            }
        }

        return foundCell;
    }

    /**
     * Listener for pendingState, started with zero delay by handleHoverTarget; onStateReady
     * switches to REORDER, which also cancels the hover timer and resets its cell.
     */
    public class ReorderAction implements StateCallback {
        public CellLayout layout;
        public int cellX;
        public int cellY;
        public ReorderAction(CellLayout layout, int cellX, int cellY) {
            this.layout = layout;
            this.cellX = cellX;
            this.cellY = cellY;
        }

        @Override
        public void onStateReady(CellHoverTimer timer) {
            System.out.println();
            setState(REORDER);
        }
    }

    /**
     * Listener for hoverState that asks the layout for a reorder position once the hover delay
     * passes; position is the hover dragPos array itself, not a copy.
     */
    class PlaceAction implements StateCallback {
        float[] position;
        int cellX;
        int cellY;
        int spanX;
        int spanY;
        GLView target;
        DragView dragView;

        public PlaceAction(float[] position, int cellX, int cellY, int spanX, int spanY,
                DragView dragView, GLView target) {
            this.position = position;
            this.cellX = cellX;
            this.cellY = cellY;
            this.spanX = spanX;
            this.spanY = spanY;
            this.target = target;
            this.dragView = dragView;
        }

        @Override
        public void onStateReady(CellHoverTimer timer) {
            int[] result = new int[2];
            CellLayout layout = timer.getLayout();

            // The vacant cell is recorded on the timer; for hoverState this is the cell
            // computeDropTarget compares against before arming the timer again.
            timer.cellPos = layout.findVacantCell((int) timer.dragPos[0], (int) timer.dragPos[1],
                    cellX, cellY, timer.cellPos);
            timer.cellX = timer.cellPos[0];
            timer.cellY = timer.cellPos[1];

            timer.cellPos = layout.findReorderPosition(cellX, cellY, (int) timer.dragPos[0], (int) timer.dragPos[1],
                    spanX, spanY, target, timer.cellPos, result, 0);

            // A negative coordinate means the layout found no position. Otherwise the state moves
            // to REORDER_PENDING_DROP, which keeps the recorded cell so the same spot is not
            // retried.
            if (timer.cellPos[0] >= 0 && timer.cellPos[1] >= 0) {
                setState(REORDER_PENDING_DROP);
            } else {
                // restore the pending view
                layout.cancelReorder();
            }
        }
    }
}

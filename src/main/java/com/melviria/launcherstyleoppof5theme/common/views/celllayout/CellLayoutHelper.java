package com.melviria.launcherstyleoppof5theme.common.views.celllayout;

import com.go.gl.view.GLView;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds where a dragged view goes in a cell layout. When the place under the finger is taken, the
 * views there move aside to the vacant places nearest them: first only shown there (a preview),
 * then, on the drop, moved for good.
 */
public class CellLayoutHelper {
    private final CellLayout layout;
    private final CellGrid grid;
    private boolean reorderEnabled = true;
    /** Views shown at a previewed place. */
    private final List<GLView> previewed = new ArrayList<GLView>();

    public CellLayoutHelper(CellLayout layout, CellGrid grid) {
        this.layout = layout;
        this.grid = grid;
    }

    public void setReorderEnabled(boolean reorderEnabled) {
        this.reorderEnabled = reorderEnabled;
    }

    /**
     * Gives the place for the span nearest the pixel, taken or not.
     *
     * @return whether a view other than the dragged one takes a cell of that place
     */
    public boolean findDropTarget(int pixelX, int pixelY, int minSpanX, int minSpanY, GLView dragView, int[] result) {
        grid.findVacantArea(pixelX, pixelY, minSpanX, minSpanY, dragView, false, result);
        return result[0] >= 0 && !grid.isAreaVacant(result[0], result[1], minSpanX, minSpanY, dragView);
    }

    /**
     * Finds the place for the span nearest the pixel, moving the views that take it to the vacant
     * places nearest them. Mode 0 only shows them there; any other mode moves them for good.
     *
     * @param resultSpan gets the span placed
     * @return the cell, or (-1, -1) when reordering is off or the views cannot all move
     */
    public int[] findReorderPosition(int minSpanX, int minSpanY, int pixelX, int pixelY, int spanX, int spanY,
            GLView ignoreView, int[] result, int[] resultSpan, int mode) {
        if (result == null) {
            result = new int[2];
        }
        cancelReorder();
        grid.findVacantArea(pixelX, pixelY, spanX, spanY, ignoreView, false, result);
        if (!reorderEnabled || result[0] < 0) {
            result[0] = result[1] = -1;
            return result;
        }
        List<GLView> displaced = new ArrayList<GLView>();
        for (int i = 0; i < layout.getChildCount(); i++) {
            GLView child = layout.getChildAt(i);
            if (child != ignoreView && child.getLayoutParams() instanceof CellGrid.LayoutParams
                    && overlaps((CellGrid.LayoutParams) child.getLayoutParams(), result, spanX, spanY)) {
                displaced.add(child);
            }
        }
        // plan the moves with the dragged span's place taken, then put the cells back
        for (GLView view : displaced) {
            grid.releaseView(view);
        }
        grid.markCellsOccupied(result[0], result[1], spanX, spanY);
        int[][] places = new int[displaced.size()][];
        boolean movable = true;
        for (int i = 0; i < places.length && movable; i++) {
            CellGrid.LayoutParams lp = (CellGrid.LayoutParams) displaced.get(i).getLayoutParams();
            places[i] = grid.findNearestCell(lp.cellX, lp.cellY, lp.spanX, lp.spanY, null);
            movable = places[i][0] >= 0;
            if (movable) {
                grid.markCellsOccupied(places[i][0], places[i][1], lp.spanX, lp.spanY);
            }
        }
        for (int i = 0; i < places.length; i++) {
            CellGrid.LayoutParams lp = (CellGrid.LayoutParams) displaced.get(i).getLayoutParams();
            if (places[i] != null && places[i][0] >= 0) {
                grid.markCellsVacant(places[i][0], places[i][1], lp.spanX, lp.spanY);
            }
        }
        grid.markCellsVacant(result[0], result[1], spanX, spanY);
        for (GLView view : displaced) {
            CellGrid.LayoutParams lp = (CellGrid.LayoutParams) view.getLayoutParams();
            grid.markCellsOccupied(lp.cellX, lp.cellY, lp.spanX, lp.spanY);
        }
        if (!movable) {
            result[0] = result[1] = -1;
            return result;
        }
        for (int i = 0; i < places.length; i++) {
            GLView view = displaced.get(i);
            CellGrid.LayoutParams lp = (CellGrid.LayoutParams) view.getLayoutParams();
            lp.tmpCellX = places[i][0];
            lp.tmpCellY = places[i][1];
            if (mode == 0) {
                lp.useTmpCoords = true;
                previewed.add(view);
            } else {
                grid.releaseView(view);
                lp.cellX = lp.tmpCellX;
                lp.cellY = lp.tmpCellY;
                grid.markCellsOccupied(lp.cellX, lp.cellY, lp.spanX, lp.spanY);
            }
        }
        if (resultSpan != null) {
            resultSpan[0] = spanX;
            resultSpan[1] = spanY;
        }
        layout.requestLayout();
        return result;
    }

    /** Shows the previewed views at their own cells again. */
    public void cancelReorder() {
        for (GLView view : previewed) {
            CellGrid.LayoutParams lp = (CellGrid.LayoutParams) view.getLayoutParams();
            lp.useTmpCoords = false;
            lp.tmpCellX = lp.cellX;
            lp.tmpCellY = lp.cellY;
        }
        if (!previewed.isEmpty()) {
            previewed.clear();
            layout.requestLayout();
        }
    }

    private static boolean overlaps(CellGrid.LayoutParams lp, int[] cell, int spanX, int spanY) {
        return lp.cellX < cell[0] + spanX && cell[0] < lp.cellX + lp.spanX
                && lp.cellY < cell[1] + spanY && cell[1] < lp.cellY + lp.spanY;
    }
}

package com.melviria.launcherstyleoppof5theme.common.views.celllayout;

import android.view.ViewGroup;

import com.go.gl.view.GLView;
import com.go.gl.view.GLViewGroup;

/**
 * The cells of a cell layout: their size and which of them are taken. Pixel positions are in the
 * layout's own coordinates; cell (0, 0) starts after the layout's left and top padding.
 */
public class CellGrid {
    private final GLViewGroup layout;
    private int columns;
    private int rows;
    private boolean[][] occupied;
    private int cellWidth;
    private int cellHeight;

    public CellGrid(GLViewGroup layout, int columns, int rows) {
        this.layout = layout;
        this.columns = columns;
        this.rows = rows;
        occupied = new boolean[columns][rows];
    }

    public int getColumnCount() {
        return columns;
    }

    public int getRowCount() {
        return rows;
    }

    public int getCellWidth() {
        return cellWidth;
    }

    public void setCellWidth(int cellWidth) {
        this.cellWidth = cellWidth;
    }

    public int getCellHeight() {
        return cellHeight;
    }

    public void setCellHeight(int cellHeight) {
        this.cellHeight = cellHeight;
    }

    /** Sets the column and row counts; all cells are vacant again and the layout is measured anew. */
    public void setCellSize(int columns, int rows) {
        this.columns = columns;
        this.rows = rows;
        occupied = new boolean[columns][rows];
        layout.requestLayout();
    }

    /** Cells touch: there is no gap between them. */
    public int getWidthGap() {
        return 0;
    }

    public int getHeightGap() {
        return 0;
    }

    public boolean isCellVacant(int cellX, int cellY) {
        return cellX >= 0 && cellY >= 0 && cellX < columns && cellY < rows && !occupied[cellX][cellY];
    }

    public void markCellsOccupied(int cellX, int cellY, int spanX, int spanY) {
        markCells(cellX, cellY, spanX, spanY, true);
    }

    public void markCellsVacant(int cellX, int cellY, int spanX, int spanY) {
        markCells(cellX, cellY, spanX, spanY, false);
    }

    private void markCells(int cellX, int cellY, int spanX, int spanY, boolean value) {
        for (int x = Math.max(0, cellX); x < Math.min(columns, cellX + spanX); x++) {
            for (int y = Math.max(0, cellY); y < Math.min(rows, cellY + spanY); y++) {
                occupied[x][y] = value;
            }
        }
    }

    public void clearCells() {
        markCells(0, 0, columns, rows, false);
    }

    /** Frees the cells of the view; the view stays in the layout. */
    public void releaseView(GLView view) {
        if (view != null && view.getLayoutParams() instanceof LayoutParams) {
            LayoutParams lp = (LayoutParams) view.getLayoutParams();
            markCellsVacant(lp.cellX, lp.cellY, lp.spanX, lp.spanY);
        }
    }

    /** Whether the span at the cell lies in the grid with no taken cell, the ignored view's aside. */
    public boolean isAreaVacant(int cellX, int cellY, int spanX, int spanY, GLView ignoreView) {
        if (cellX < 0 || cellY < 0 || cellX + spanX > columns || cellY + spanY > rows) {
            return false;
        }
        LayoutParams ignored = ignoreView != null && ignoreView.getLayoutParams() instanceof LayoutParams
                ? (LayoutParams) ignoreView.getLayoutParams() : null;
        for (int x = cellX; x < cellX + spanX; x++) {
            for (int y = cellY; y < cellY + spanY; y++) {
                if (occupied[x][y] && !(ignored != null && x >= ignored.cellX && x < ignored.cellX + ignored.spanX
                        && y >= ignored.cellY && y < ignored.cellY + ignored.spanY)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Adds the view to the layout at its params' cells and takes them; a view from another layout
     * leaves it. With checkVacant, taken cells (or cells off the grid) refuse the view.
     */
    public boolean addViewToCell(GLView child, int index, LayoutParams lp, boolean checkVacant) {
        if (lp.cellX < 0 || lp.cellY < 0 || lp.cellX + lp.spanX > columns || lp.cellY + lp.spanY > rows
                || checkVacant && !isAreaVacant(lp.cellX, lp.cellY, lp.spanX, lp.spanY, null)) {
            return false;
        }
        markCellsOccupied(lp.cellX, lp.cellY, lp.spanX, lp.spanY);
        if (child.getGLParent() == layout) {
            child.setLayoutParams(lp);
        } else {
            if (child.getGLParent() instanceof GLViewGroup) {
                ((GLViewGroup) child.getGLParent()).removeView(child);
            }
            layout.addView(child, index, lp);
        }
        return true;
    }

    /** The first vacant cell, row by row, or null when every cell is taken. */
    public int[] findVacantCell() {
        for (int y = 0; y < rows; y++) {
            for (int x = 0; x < columns; x++) {
                if (!occupied[x][y]) {
                    return new int[] {x, y};
                }
            }
        }
        return null;
    }

    /**
     * Finds the span's place whose centre lies nearest the pixel; with vacantOnly, only vacant
     * places count (the ignored view's cells count as vacant), else taken ones too. Gives (-1, -1)
     * when none.
     */
    public int[] findVacantArea(int pixelX, int pixelY, int spanX, int spanY, GLView ignoreView,
            boolean vacantOnly, int[] result) {
        if (result == null) {
            result = new int[2];
        }
        result[0] = -1;
        result[1] = -1;
        double best = Double.MAX_VALUE;
        for (int y = 0; y + spanY <= rows; y++) {
            for (int x = 0; x + spanX <= columns; x++) {
                if (vacantOnly && !isAreaVacant(x, y, spanX, spanY, ignoreView)) {
                    continue;
                }
                double dx = cellLeft(x) + spanX * cellWidth / 2.0 - pixelX;
                double dy = cellTop(y) + spanY * cellHeight / 2.0 - pixelY;
                double distance = dx * dx + dy * dy;
                if (distance < best) {
                    best = distance;
                    result[0] = x;
                    result[1] = y;
                }
            }
        }
        return result;
    }

    /** Finds the vacant place for the span nearest the given cell; (-1, -1) when none. */
    public int[] findNearestCell(int cellX, int cellY, int spanX, int spanY, int[] result) {
        return findVacantArea(cellLeft(cellX) + cellWidth / 2, cellTop(cellY) + cellHeight / 2,
                spanX, spanY, null, true, result);
    }

    /** Gives the cell nearest the pixel and the distance from the pixel to that cell's centre. */
    public float distanceToCell(float x, float y, int[] result) {
        findVacantArea((int) x, (int) y, 1, 1, null, false, result);
        float dx = cellLeft(result[0]) + cellWidth / 2f - x;
        float dy = cellTop(result[1]) + cellHeight / 2f - y;
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    private int cellLeft(int cellX) {
        return layout.getPaddingLeft() + cellX * cellWidth;
    }

    private int cellTop(int cellY) {
        return layout.getPaddingTop() + cellY * cellHeight;
    }

    /** Where a view lies in the grid, and (after setup) in pixels. */
    public static class LayoutParams extends ViewGroup.MarginLayoutParams {
        public int cellX;
        public int cellY;
        public int spanX;
        public int spanY;
        /** The cell a reorder shows the view at, while useTmpCoords. */
        public int tmpCellX;
        public int tmpCellY;
        public boolean useTmpCoords;
        public boolean reorderable = true;
        /** Takes the whole layout instead of cells. */
        public boolean isFullScreen;
        /** Position in the layout, padding aside; set by setup. */
        public int x;
        public int y;
        public int cellWidth;
        public int cellHeight;
        public int widthGap;
        public int heightGap;

        public LayoutParams(int cellX, int cellY, int spanX, int spanY) {
            super(MATCH_PARENT, MATCH_PARENT);
            this.cellX = tmpCellX = cellX;
            this.cellY = tmpCellY = cellY;
            this.spanX = spanX;
            this.spanY = spanY;
        }

        /** Works out the position and size; a span never reaches past the last column. */
        public void setup(int cellWidth, int cellHeight, int widthGap, int heightGap, int columnCount) {
            this.cellWidth = cellWidth;
            this.cellHeight = cellHeight;
            this.widthGap = widthGap;
            this.heightGap = heightGap;
            int column = useTmpCoords ? tmpCellX : cellX;
            int row = useTmpCoords ? tmpCellY : cellY;
            int columns = Math.max(1, Math.min(spanX, columnCount - column));
            width = columns * cellWidth + (columns - 1) * widthGap;
            height = spanY * cellHeight + (spanY - 1) * heightGap;
            x = column * (cellWidth + widthGap);
            y = row * (cellHeight + heightGap);
        }

        /** The cell. */
        public int[] getLocation() {
            return new int[] {cellX, cellY};
        }

        public int getPixelX() {
            return x;
        }

        public int getPixelY() {
            return y;
        }
    }
}

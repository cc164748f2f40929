/*
 * Lays out children as a paged grid: child i goes on page i / (rows × columns), and the pages sit
 * side by side horizontally, each one the size of the view. Measuring gives every child an exact
 * cell size, and layout places each child through LineLayoutParams.computeLayout. Drawing is
 * handed to the scroller, and drawScreen draws only the children of one page. Subclasses add
 * children with addItem and size the scroller from getPageCount.
 */
package com.melviria.launcherstyleoppof5theme.adding;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.go.gl.graphics.GLCanvas;
import com.go.gl.view.GLView;
import com.melviria.launcherstyleoppof5theme.common.views.ScrollerViewGroup;

/**
 * A View that arranges its children in a grid.
 */
public class LineContentView extends ScrollerViewGroup {

    /**
     * Defaults are 5 rows by 4 columns, which subclasses and setGrid can change. Both must be
     * above zero because they divide sizes and indexes.
     */
    protected int rowCount = 5;
    protected int columnCount = 4;

    private int viewWidth;
    private int viewHeight;

    private int lastChildCount = 0;

    public LineContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Takes effect at the next measure and layout; it does not request either one itself.
     */
    public void setGrid(int rowCount, int colCount) {
        this.rowCount = rowCount;
        this.columnCount = colCount;
    }

    @Override
    protected void dispatchDraw(GLCanvas canvas) {
        scroller.onDraw(canvas);
    }

    @Override
    public void drawScreen(GLCanvas canvas, int screen) {
        // Shifts back by the page's left edge, so children laid out at pageIndex * gridWidth land
        // at the origin.
        canvas.translate(-screen * scroller.getScreenWidth(), 0);
        drawPage(canvas, screen);
    }

    @Override
    public void drawScreen(GLCanvas canvas, int screen, int screenOffset) {
        canvas.translate(-screen * scroller.getScreenWidth(), 0);
        drawPage(canvas, screen);
    }

    /**
     * Draws indexes from screen * cells up to the start of the next page and skips indexes past
     * the last child. For example, screen 1 on a 3 by 4 grid draws children 12 to 23.
     */
    private void drawPage(GLCanvas canvas, int screen) {
        int start = screen * rowCount * columnCount;
        int end = start + rowCount * columnCount;
        for (int i = start; i < end; i++) {
            if (getChildAt(i) != null) {
                drawChild(canvas, getChildAt(i), getDrawingTime());
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;
    }

    /**
     * Recomputes each child's cell from its current child index, so positions follow insert and
     * remove order; viewWidth and viewHeight come from onSizeChanged.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
                            int bottom) {
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            GLView child = getChildAt(i);
            LineLayoutParams lp = (LineLayoutParams) child.getLayoutParams();
            lp.computeLayout(viewWidth, viewHeight, rowCount, columnCount, i);

            int childLeft = lp.x;
            int childTop = lp.y;
            int childRight = lp.x + lp.width;
            int childBottom = lp.y + lp.height;
            child.layout(childLeft, childTop, childRight, childBottom);
        }

        lastChildCount = count;
    }

    /**
     * An index past the end is clamped, so the item is appended. Existing LineLayoutParams are
     * reused with the new index, and any other params are replaced.
     */
    public void addItem(GLView child, int indexInParent) {
        indexInParent = indexInParent > getChildCount() ? getChildCount() : indexInParent;
        LineLayoutParams params;
        ViewGroup.LayoutParams layoutParams = child.getLayoutParams();
        if (layoutParams == null || !(layoutParams instanceof LineLayoutParams)) {
            params = new LineLayoutParams(indexInParent);
        } else {
            params = (LineLayoutParams) layoutParams;
            params.setIndex(indexInParent);
        }
        addView(child, indexInParent, params);
    }

    /**
     * Get count of the screen.
     */
    public int getPageCount() {
        int childCount = getChildCount();
        // Ceiling division: on a 3 by 4 grid, 12 children give (11 / 12) + 1 = 1 page, 13 children
        // give 2, and none give 0.
        int pageCount = (childCount == 0 ? 0 : ((childCount - 1) / (rowCount * columnCount)) + 1);

        return pageCount;
    }

    /**
     * Takes the full size from the spec whatever its mode and splits the padded area into equal
     * cells. For example, 1080 px wide with no padding and 4 columns gives 270 px per cell; gone
     * children are not measured.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int widthSize = View.MeasureSpec.getSize(widthMeasureSpec);
        final int heightSize = View.MeasureSpec.getSize(heightMeasureSpec);

        final int availableWidth = widthSize - (getPaddingLeft() + getPaddingRight());
        final int availableHeight = heightSize - (getPaddingTop() + getPaddingBottom());
        final int itemWidth = availableWidth / columnCount;
        final int itemHeight = availableHeight / rowCount;

        final int itemCount = getChildCount();

        setMeasuredDimension(widthSize, heightSize);
        for (int i = 0; i < itemCount; i++) {
            final GLView child = getChildAt(i);
            if (child.getVisibility() != View.GONE) {
                measureChild(child, itemWidth, itemHeight);
            }
        }
    }

    @Override
    public void measureChild(GLView child, int itemWidth, int itemHeight) {
        child.measure(View.MeasureSpec.makeMeasureSpec(itemWidth,
                View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(itemHeight,
                View.MeasureSpec.EXACTLY));
    }

    /**
     * Holds a child's index and its computed position; width and height are overwritten with the
     * cell size on every layout.
     */
    public static class LineLayoutParams extends ViewGroup.MarginLayoutParams {

        private int index;

        // Position of the view on the grid, set by computeLayout
        private int x;
        private int y;

        public LineLayoutParams(int index) {
            super(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);

            this.index = index;
        }

        public void setIndex(int index) {
            this.index = index;
        }

        /**
         * For index 13 on a 3 by 4 grid of 1080 × 900: page 1, local index 1, column 1 and row 0,
         * so x = 1080 + 270 = 1350 and y = 0.
         */
        public void computeLayout(int gridWidth, int gridHeight, int rowCount, int columnCount, int index) {
            this.index = index;

            this.width = gridWidth / columnCount;
            this.height = gridHeight / rowCount;

            int pageIndex = index / (rowCount * columnCount);
            int localIndex = index % (rowCount * columnCount);
            int col = localIndex % columnCount;
            int row = localIndex / columnCount;

            x = pageIndex * gridWidth + col * width;
            y = row * height;
        }
    }
}

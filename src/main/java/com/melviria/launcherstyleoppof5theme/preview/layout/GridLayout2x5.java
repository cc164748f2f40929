/*
 * Places children ten to a page in two rows of five, with pages side by side horizontally.
 * setSourceSize must run before layoutChild, which returns null until a page size is set.
 * setPageSize shrinks each grid cell to the source's aspect ratio, centres it and trims a 6%
 * margin per side. layoutChild maps a child index to page, row and column and stores the cell's
 * size and position in a ScreenLayoutParams, reusing the given one when it already is that type.
 */
package com.melviria.launcherstyleoppof5theme.preview.layout;

import android.view.ViewGroup;

import com.melviria.launcherstyleoppof5theme.preview.PreviewScreenLayout;

/**
 * 2x5网格布局，每页(columns*rows)个子元素
 */
public class GridLayout2x5 implements PageLayout {
    private int columns = 5;
    private int rows = 2;

    private int[] pageSize = null;
    private int[] pageOffsets = null;
    private int paddingX;
    private int paddingY;
    private int cellWidth;
    private int cellHeight;
    private int sourceWidth;
    private int sourceHeight;

    public void setSourceSize(int[] pageSize, int sourceWidth, int sourceHeight, int yoffset, int xoffset) {
        this.sourceWidth = sourceWidth;
        this.sourceHeight = sourceHeight;
        this.setPageSize(pageSize, yoffset, xoffset);
    }

    public void setPageSize(int[] pageSize, int yoffset, int xoffset) {
        this.pageSize = pageSize;
        int w = pageSize[0];
        int h = pageSize[1];
        int cw = w / columns;
        int ch = h / rows;

        int dx = 0;
        int dy = 0;

        // 按源尺寸的宽高比缩放单元格，并在多出的方向上居中
        if ((float) sourceWidth / (float) sourceHeight > (float) cw / (float) ch) {
            // The quotient is taken in float and then truncated, though the product itself is
            // still computed in int.
            int scaledHeight = (int) ((float) (sourceHeight * cw) / sourceWidth);
            dy = (ch - scaledHeight) / 2;
            ch = scaledHeight;
        } else {
            int scaledWidth = (int) ((float) (sourceWidth * ch) / sourceHeight);
            dx = (cw - scaledWidth) / 2;
            cw = scaledWidth;
        }

        // Only yoffset enters the layout; xoffset is not used.
        pageOffsets = new int[]{0, yoffset, 0, 0};

        paddingX = (int) (dx + cw * 0.06f);
        cellWidth = (int) (cw - cw * 0.06f * 2);
        paddingY = (int) (dy + ch * 0.06f);
        cellHeight = (int) (ch - ch * 0.06f * 2);

    }

    @Override
    public ViewGroup.LayoutParams layoutChild(int page, int startOffsetPage, ViewGroup.LayoutParams params) {
        if (pageSize == null || pageOffsets == null) {
            return null;
        }

        // Ten children per page: index 7 gives rowIndex 1 and colIndex 2, the third slot of the
        // second row.
        final int pageIndex = page / (rows * columns);
        final int colIndex = (page % (rows * columns)) % columns;
        final int rowIndex = (page % (rows * columns)) / columns;

        // With the sizes above, child 7 (row 1, column 2) gets x = 26 + 2*199 = 424 and y =
        // yoffset + 18 + 300; startOffsetPage does not shift x here.
        int x = pageIndex * pageSize[0] + pageOffsets[0] + paddingX + colIndex * (paddingX * 2 + cellWidth);
        int y = pageOffsets[1] + paddingY + rowIndex * (paddingY * 2 + cellHeight);
        ViewGroup.LayoutParams lp = null;
        // Existing ScreenLayoutParams are updated in place and returned; anything else is replaced
        // by a new object.
        if (params != null && params instanceof PreviewScreenLayout.ScreenLayoutParams) {
            lp = params;
        } else {
            lp = new PreviewScreenLayout.ScreenLayoutParams(page);
        }
        ((PreviewScreenLayout.ScreenLayoutParams) lp).setLayout(cellWidth, cellHeight, x, y, page);

        return lp;
    }


    @Override
    public ViewGroup.LayoutParams layoutChild(int page, ViewGroup.LayoutParams params) {
        return layoutChild(page, 0, params);
    }

}

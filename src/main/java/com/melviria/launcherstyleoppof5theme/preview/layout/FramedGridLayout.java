/*
 * Places children nine to a page in a three-by-three grid, with pages side by side horizontally.
 * setSourceSize must run before layoutChild, which returns null until a page size is set.
 * setPageSize shrinks each grid cell to the source's aspect ratio, centres it and trims a 3%
 * margin per side. layoutChild then maps a child index to its page, row and column and writes the
 * resulting size and position into a ScreenLayoutParams.
 */
package com.melviria.launcherstyleoppof5theme.preview.layout;

import android.view.ViewGroup;

import com.melviria.launcherstyleoppof5theme.preview.PreviewScreenLayout;

/**
 * 3x3九宫格布局，每页(columns*rows)个子元素
 */
public class FramedGridLayout implements PageLayout {
    private int columns = 3;
    private int rows = 3;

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
            int scaledHeight = sourceHeight * cw / sourceWidth;
            dy = (ch - scaledHeight) / 2;
            ch = scaledHeight;
        } else {
            int scaledWidth = sourceWidth * ch / sourceHeight;
            dx = (cw - scaledWidth) / 2+1;
            cw = scaledWidth;
        }

        // Only yoffset enters the layout; xoffset is not used, and the x origin stays 0.
        pageOffsets = new int[]{0, yoffset, 0, 0};

        paddingX = (int) (dx + cw * 0.03f)+1;
        cellWidth = (int) (cw - cw * 0.03f * 2);
        paddingY = (int) (dy + ch * 0.03f);
        cellHeight = (int) (ch - ch * 0.03f * 2);

    }

    @Override
    public ViewGroup.LayoutParams layoutChild(int page, int startOffsetPage, ViewGroup.LayoutParams params) {
        if (pageSize == null || pageOffsets == null) {
            return null;
        }

        // Nine children per page: index 10 gives pageIndex 1, colIndex 1 and rowIndex 0.
        final int pageIndex = page / (rows * columns);
        final int colIndex = (page % (rows * columns)) % columns;
        final int rowIndex = (page % (rows * columns)) / columns;

        // x moves a full page width per page and paddingX*2+cellWidth per column, while y ignores
        // the page because pages lie side by side; startOffsetPage does not shift x here. With the
        // sizes above, child 10 gets x = 720 + 37 + 243 = 1000.
        int x = pageIndex * pageSize[0] + pageOffsets[0] + paddingX + colIndex * (paddingX * 2 + cellWidth);
        int y = pageOffsets[1] + paddingY + rowIndex * (paddingY * 2 + cellHeight);
        ViewGroup.LayoutParams lp = null;
        // Existing ScreenLayoutParams are updated in place and returned; any other params are
        // replaced by a new object.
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

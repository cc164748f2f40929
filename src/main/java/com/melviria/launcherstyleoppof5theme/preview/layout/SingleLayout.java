/*
 * Gives each child a whole page: the cell matches the page size with no padding, and child n sits
 * n pages to the right. Unlike the grid layouts it needs no source size and honours
 * startOffsetPage, shifting every child left by that many pages. layoutChild returns null until
 * setPageSize has run.
 */
package com.melviria.launcherstyleoppof5theme.preview.layout;

import android.view.ViewGroup;

import com.melviria.launcherstyleoppof5theme.preview.PreviewScreenLayout;

/**
 * 单页布局
 */
public class SingleLayout implements PageLayout {
    private int columns = 1;
    private int rows = 1;

    private int[] pageSize = null;
    private int[] pageOffsets = null;
    private int paddingX;
    private int paddingY;
    private int cellWidth;
    private int cellHeight;

    public void setPageSize(int[] pageSize, int yoffset, int xoffset) {
        this.pageSize = pageSize;

        // Only yoffset enters the layout; xoffset is not used.
        pageOffsets = new int[]{0, yoffset, 0, 0};

        paddingX = 0;
        cellWidth = pageSize[0];
        paddingY = 0;
        cellHeight = pageSize[1];
    }

    @Override
    public ViewGroup.LayoutParams layoutChild(int page, int startOffsetPage, ViewGroup.LayoutParams params) {
        if (pageSize == null || pageOffsets == null) {
            return null;
        }

        final int pageIndex = page / (rows * columns);
        final int colIndex = (page % (rows * columns)) % columns;
        final int rowIndex = (page % (rows * columns)) / columns;

        // With one cell per page, colIndex and rowIndex are always 0; e.g. a 720-wide page, child
        // 3 and startOffsetPage 2 give x = 720.
        int x = (pageIndex - startOffsetPage) * pageSize[0] + pageOffsets[0] + paddingX + colIndex * (paddingX * 2 + cellWidth);
        int y = pageOffsets[1] + paddingY + rowIndex * (paddingY * 2 + cellHeight);

        ViewGroup.LayoutParams lp = null;
        // instanceof is false for null, so a null params gets a new object.
        if (params instanceof PreviewScreenLayout.ScreenLayoutParams) {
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

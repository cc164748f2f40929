package com.melviria.launcherstyleoppof5theme.common.effect.screen.grid;

import android.graphics.Canvas;

/**
 * A paged view whose pages are grids of cells, drawn by its ScreenScroller2.
 */
public interface GridScreen {
    /** Draws page index with its left edge at the canvas origin. */
    void drawPage(Canvas canvas, int index);

    void drawOverlay(Canvas canvas, int screen, int mode);

    /** Draws one cell of all pages with its corner at the canvas origin. */
    void drawCell(Canvas canvas, int cellIndex);

    int getCellCount();

    int getCellWidth();

    int getCellHeight();

    int getCellRow();

    int getCellCol();
}

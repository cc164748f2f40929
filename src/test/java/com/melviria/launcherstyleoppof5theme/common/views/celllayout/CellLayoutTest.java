package com.melviria.launcherstyleoppof5theme.common.views.celllayout;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.go.gl.view.GLView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CellLayoutTest {
    private CellLayout layout;

    /** A 4 x 5 grid of 100 px cells. */
    @Before
    public void setUp() {
        layout = new CellLayout(RuntimeEnvironment.getApplication(), null);
        layout.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY));
        layout.layout(0, 0, 400, 500);
    }

    private GLView addAt(int cellX, int cellY) {
        GLView view = new GLView(RuntimeEnvironment.getApplication());
        assertTrue(layout.addToCell(cellX, cellY, view, 1, 1));
        return view;
    }

    @Test
    public void dropFindsTheNearestVacantCell() {
        addAt(1, 1);
        // a view added on a taken cell goes to the nearest vacant one
        GLView second = addAt(1, 1);
        CellGrid.LayoutParams lp = (CellGrid.LayoutParams) second.getLayoutParams();
        assertFalse(lp.cellX == 1 && lp.cellY == 1);
        assertSame(second, layout.getChildAtCell(lp.cellX, lp.cellY));
    }

    @Test
    public void dropOnATakenCellMovesItsViewAside() {
        GLView taken = addAt(1, 1);
        GLView dragged = addAt(3, 4);
        layout.releaseView(dragged);

        int[] cell = layout.findReorderPosition(1, 1, 150, 150, 1, 1, dragged, new int[2], new int[2], 1);
        assertArrayEquals(new int[] {1, 1}, cell);
        CellGrid.LayoutParams lp = (CellGrid.LayoutParams) taken.getLayoutParams();
        assertFalse(lp.cellX == 1 && lp.cellY == 1);
        assertTrue(layout.addToCellWithPosition(cell, dragged, 1, 1));
        assertSame(dragged, layout.getChildAtCell(1, 1));
    }

    @Test
    public void fullGridRefuses() {
        for (int y = 0; y < 5; y++) {
            for (int x = 0; x < 4; x++) {
                addAt(x, y);
            }
        }
        assertNull(layout.findEmptyCell());
        assertFalse(layout.addToCell(0, 0, new GLView(RuntimeEnvironment.getApplication()), 1, 1));
        // an item dragged in from elsewhere finds no place, not even by moving others
        GLView dragged = new GLView(RuntimeEnvironment.getApplication());
        int[] cell = layout.findReorderPosition(1, 1, 250, 250, 1, 1, dragged, new int[2], new int[2], 1);
        assertArrayEquals(new int[] {-1, -1}, cell);
        assertEquals(20, layout.getChildCount());
    }
}

/*
 * Specializes CellLayout as the dock's cell grid: the context-only constructor fixes a five-by-one
 * grid and attaches a reorder helper bound to it, and layout is left to the superclass.
 */
package com.melviria.launcherstyleoppof5theme.dock;

import android.content.Context;
import android.util.AttributeSet;

import com.melviria.launcherstyleoppof5theme.common.views.celllayout.CellGrid;
import com.melviria.launcherstyleoppof5theme.common.views.celllayout.CellLayout;
import com.melviria.launcherstyleoppof5theme.common.views.celllayout.CellLayoutHelper;

public class DockLayout extends CellLayout {

    public DockLayout(Context context) {
        super(context);
        // Five cells wide and one row tall, created first because CellLayoutHelper is handed this
        // grid.
        grid = new CellGrid(this, 5, 1);
        reorder = new CellLayoutHelper(this, grid);
    }

    /**
     * Unlike the context-only constructor, this one assigns no grid or reorder helper itself.
     */
    public DockLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }
}

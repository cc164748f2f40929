package com.melviria.launcherstyleoppof5theme.workspace.xscreen.widget.dslv;

import android.content.Context;
import android.widget.Checkable;

import com.go.gl.view.GLView;

/**
 * lets drag-sort list items be checkable.
 */
public class DragSortItemViewCheckable extends DragSortItemView implements Checkable {

    /**
     * The row view is held as child 0, and the Checkable methods below only ever consult that
     * child.
     */
    public DragSortItemViewCheckable(Context c) {
        super(c);
    }

    /**
     * This method simply delegates to the Checkable child.
     */
    @Override
    public boolean isChecked() {
        // If child 0 is not Checkable, the row reports unchecked, and setChecked and toggle do
        // nothing.
        GLView child = getChildAt(0);
        if (child instanceof Checkable) {
            return ((Checkable)child).isChecked();
        } else {
            return false;
        }
    }

    /**
     * This method simply delegates to the Checkable child.
     */
    @Override
    public void setChecked(boolean checked) {
        GLView child = getChildAt(0);
        if (child instanceof Checkable) {
            ((Checkable)child).setChecked(checked);
        }
    }

    /**
     * This method simply delegates to the Checkable child.
     */
    @Override
    public void toggle() {
        GLView child = getChildAt(0);
        if (child instanceof Checkable) {
            ((Checkable)child).toggle();
        }
    }
}

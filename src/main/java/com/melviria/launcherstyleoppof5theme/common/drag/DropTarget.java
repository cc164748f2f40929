package com.melviria.launcherstyleoppof5theme.common.drag;

import android.graphics.Rect;

import com.melviria.launcherstyleoppof5theme.common.drag.DragSource.DragInfo;

/**
 * A view dragged items can be dropped on. The drag controller asks the targets registered with it,
 * last registered first, which one lies under the finger.
 */
public interface DropTarget {
    /** Whether the target takes drops now. */
    boolean isDropEnabled();

    void onDragEnter(DragInfo dragInfo);

    void onDragOver(DragInfo dragInfo);

    /** The finger left the target, or is lifted over it (then onDrop follows). */
    void onDragExit(DragInfo dragInfo);

    boolean acceptDrop(DragInfo dragInfo);

    void onDrop(DragInfo dragInfo);

    /** The area that takes drops, in the coordinates of the target's parent. */
    void getDropRect(Rect outRect);
}

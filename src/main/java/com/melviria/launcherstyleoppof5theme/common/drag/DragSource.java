package com.melviria.launcherstyleoppof5theme.common.drag;

import com.go.gl.view.GLView;

/**
 * A view items are dragged from. It hears how the drag ended.
 */
public interface DragSource {
    /**
     * @param target the drop target's view, or null when the drag ended over none
     * @param success whether a drop target took the drop
     * @param handled whether the drop target took the drag view over; when false the source takes
     *                the drag view away and shows the dragged view again
     */
    void onDropCompleted(GLView target, DragInfo dragInfo, boolean success, boolean handled);

    /**
     * One drag: where it started, where the finger is now (both in the drag layer's coordinates)
     * and where the finger holds the drag view.
     */
    class DragInfo {
        public DragController controller;
        public DragSource source;
        /** The object handed to startDrag with the view. */
        public Object item;
        public DragView dragView;
        public int downX;
        public int downY;
        public int x;
        public int y;
        /** The finger's offset from the drag view's top left corner. */
        public int xOffset;
        public int yOffset;
    }
}

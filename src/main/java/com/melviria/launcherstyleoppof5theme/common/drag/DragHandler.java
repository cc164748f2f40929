package com.melviria.launcherstyleoppof5theme.common.drag;

import com.melviria.launcherstyleoppof5theme.common.views.ScrollerViewGroup;

/**
 * Pages a screen group while a drag rests at its left or right edge, and shows the edge on the
 * top cover.
 */
public class DragHandler {
    /** How long the finger rests at an edge before the screen changes, in milliseconds. */
    private static final int EDGE_DELAY = 700;

    /** Hears of the edges: 0 is the left one, 1 the right one, -1 none. */
    public interface EdgeListener {
        /** The finger reached an edge; force shows it even where no screen lies beyond. */
        void onPageChanged(int edge, boolean force);

        void onEdgeTriggered(int edge);
    }

    private final ScrollerViewGroup host;
    private EdgeListener cover;
    private int edge = -1;
    /** Whether a page change waits at the edge. */
    private boolean armed;
    private final Runnable page = new Runnable() {
        @Override
        public void run() {
            armed = false;
            host.getScreenScroller().gotoScreen(host.getCurrentScreen() + (edge == 0 ? -1 : 1), -1, false);
        }
    };

    public DragHandler(ScrollerViewGroup host) {
        this.host = host;
    }

    public void setTopCover(EdgeListener cover) {
        this.cover = cover;
    }

    public void clearTopCover() {
        host.removeCallbacks(page);
        edge = -1;
        armed = false;
        cover = null;
    }

    /** The finger is at (x, y) in the host's coordinates; resting at an edge pages again and again. */
    public void updateDragPosition(int x, int y) {
        int zone = host.getWidth() / 10;
        int newEdge = -1;
        if (y >= 0 && y < host.getHeight()) {
            newEdge = x < zone ? 0 : x >= host.getWidth() - zone ? 1 : -1;
        }
        if (newEdge != edge) {
            edge = newEdge;
            host.removeCallbacks(page);
            armed = false;
            if (cover != null && newEdge >= 0) {
                cover.onPageChanged(newEdge, host.getScreenScroller().isCircular());
            } else if (cover != null) {
                cover.onEdgeTriggered(-1);
            }
        }
        if (edge >= 0 && !armed) {
            armed = true;
            host.postDelayed(page, EDGE_DELAY);
        }
    }
}

/*
 * Turns a finished drag of the zoom frame into a new size for the widget it was created for, then
 * snaps the frame to the result. A widget tagged with a ScreenItem inside a CellLayout is resized
 * in whole cells, but only when the target cells are free, and its new cells are saved through
 * ScreenItemManager2. A widget tagged with a HostedViewInfo inside an XScreenView gets a pixel
 * size built from cell spans, saved to config and to ScreenItemManager. Any other tag or parent
 * leaves everything unchanged.
 */
package com.melviria.launcherstyleoppof5theme.widgetzoomlayer;

import android.graphics.Rect;
import android.view.ViewGroup;

import com.go.gl.view.GLView;
import com.go.gl.view.GLViewParent;
import com.melviria.launcherstyleoppof5theme.AppSettings;
import com.melviria.launcherstyleoppof5theme.common.items.ScreenItem;
import com.melviria.launcherstyleoppof5theme.common.manager.ScreenItemManager;
import com.melviria.launcherstyleoppof5theme.common.manager.ScreenItemManager2;
import com.melviria.launcherstyleoppof5theme.common.util.WidgetUtils;
import com.melviria.launcherstyleoppof5theme.common.views.celllayout.CellGrid;
import com.melviria.launcherstyleoppof5theme.common.views.celllayout.CellLayout;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.XScreenView;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.data.HostedViewInfo;

import java.util.ArrayList;
import java.util.List;

public class ZoomResizeHandler implements WidgetZoomView.ResizeListener {
    private GLView mWidgetView;

    public ZoomResizeHandler(GLView widgetView) {
        this.mWidgetView = widgetView;
    }

    @Override
    public void onBottomRightResized(WidgetZoomView target, int startWidth, int startHeight, int newW, int newH) {
        // Bottom-right drags pass type 2, which keeps the widget's top-left cell in place.
        applyResize(this.mWidgetView, target, startWidth, startHeight, newW, newH, 2);
    }

    @Override
    public void onTopLeftResized(WidgetZoomView target, int startWidth, int startHeight, int newW, int newH) {
        applyResize(this.mWidgetView, target, startWidth, startHeight, newW, newH, 1);
    }

    // type 1 keeps the bottom-right corner in place, otherwise the top-left corner stays
    public void applyResize(GLView widgetView, WidgetZoomView target, int startWidth, int startHeight, int newW, int newH, int type) {
        if (widgetView != null) {
            Object tag = widgetView.getTag();
            if (tag != null) {
                if (tag instanceof ScreenItem) {
                    GLViewParent glp = widgetView.getGLParent();
                    if (glp instanceof CellLayout) {
                        CellLayout layout = (CellLayout) glp;
                        ViewGroup.LayoutParams vlp = widgetView.getLayoutParams();
                        if (vlp != null && (vlp instanceof CellGrid.LayoutParams)) {
                            CellGrid.LayoutParams lp = (CellGrid.LayoutParams) vlp;
                            int[] spans = WidgetUtils.computeCellSpanForSize(widgetView.getContext(), newW - (lp.cellWidth / 2), newH - (lp.cellHeight / 2));
                            // Each span is forced to at least 1, so a very small drag still leaves
                            // a one-cell widget.
                            spans[0] = spans[0] < 1 ? 1 : spans[0];
                            spans[1] = spans[1] < 1 ? 1 : spans[1];
                            int newX = lp.cellX;
                            int newY = lp.cellY;
                            // Example for type 1: a widget at cellX 2 with spanX 2 that grows to 3
                            // columns moves to newX (2 + 2) - 3 = 1, so its right edge stays at
                            // column 4.
                            if (type == 1) {
                                newX = (lp.cellX + lp.spanX) - spans[0];
                                newY = (lp.cellY + lp.spanY) - spans[1];
                            }
                            if (layout.isRegionAvailable(lp.cellX, lp.cellY, lp.spanX, lp.spanY, newX, newY, spans[0], spans[1])) {
                                // The old cells are unmarked before the new ones are marked, so
                                // the grid's occupancy tracks the widget's single placement.
                                layout.unmarkCells(lp.cellX, lp.cellY, lp.spanX, lp.spanY);
                                lp.cellX = newX;
                                lp.cellY = newY;
                                lp.spanX = spans[0];
                                lp.spanY = spans[1];
                                layout.markCells(lp.cellX, lp.cellY, lp.spanX, lp.spanY);
                                // The column count comes from the "screen_col" setting, 4 if
                                // unset.
                                int nXNumberCells = AppSettings.getInstance().getInt("screen_col", 4);
                                lp.setup(lp.cellWidth, lp.cellHeight, lp.widthGap, lp.heightGap, nXNumberCells);
                                // The item's model gets the same cell and span and is saved as a
                                // one-item list.
                                ScreenItem screenItem = (ScreenItem) tag;
                                screenItem.setCellPosition(lp.cellX, lp.cellY);
                                screenItem.setSpan(lp.spanX, lp.spanY);
                                List<ScreenItem> itemList = new ArrayList();
                                itemList.add(screenItem);
                                ScreenItemManager2.getInstance().changeItemListPositions(itemList);
                                widgetView.requestLayout();
                            }
                            // Runs whether or not the resize was accepted, so a refused resize
                            // puts the frame back around the widget's current size; type 1 anchors
                            // the frame at the widget's bottom-right, and other types anchor it at
                            // the top-left.
                            Rect scratch = new Rect();
                            widgetView.getGlobalVisibleRect(scratch);
                            if (type == 1) {
                                target.setBounds(scratch.right - lp.width, scratch.bottom - lp.height, scratch.right, scratch.bottom);
                            } else {
                                target.setBounds(scratch.left, scratch.top, scratch.left + lp.width, scratch.top + lp.height);
                            }
                        }
                    }
                } else if (tag instanceof HostedViewInfo) {
                    HostedViewInfo hvi = (HostedViewInfo) tag;
                    GLViewParent glParent = widgetView.getGLParent();
                    if (glParent != null && (glParent instanceof XScreenView)) {
                        XScreenView xScreenView = (XScreenView) glParent;
                        int newXPos = hvi.x;
                        int newYPos = hvi.y;
                        int oldWidth = hvi.width;
                        int oldHeight = hvi.height;
                        // Spans here come from the new size less one cell's extent, and the stored
                        // size is the extent of those spans, so it follows the screen's cell
                        // extents rather than the dragged pixels.
                        int[] spans = WidgetUtils.computeCellSpanForSize(widgetView.getContext(), newW - xScreenView.cellSpanStartX(1), newH - xScreenView.cellSpanStartY(1));
                        spans[0] = spans[0] < 1 ? 1 : spans[0];
                        spans[1] = spans[1] < 1 ? 1 : spans[1];
                        int newWidth = xScreenView.cellSpanStartX(spans[0]);
                        int newHeight = xScreenView.cellSpanStartY(spans[1]);
                        // Example for type 1: x 100 with width 300 shrinking to 200 gives x 100 +
                        // 300 - 200 = 200, so the right edge stays at 400.
                        if (type == 1) {
                            newXPos = newXPos + oldWidth - newWidth;
                            newYPos = newYPos + oldHeight - newHeight;
                        }
                        hvi.x = newXPos;
                        hvi.y = newYPos;
                        hvi.width = newWidth;
                        hvi.height = newHeight;
                        widgetView.requestLayout();
                        // The new geometry is saved to config and pushed to ScreenItemManager
                        // before the frame is moved to match it.
                        hvi.saveToConfig();
                        ScreenItemManager.getInstance().updateScreenItem(hvi.attrs);
                        target.setBounds(hvi.x, hvi.y, hvi.x + hvi.width, hvi.y + hvi.height);
                    }
                }
            }
        }
    }
}

/*
 * Shows one screen preview as a linear layout and, after its children are drawn, draws two
 * rectangles over them, the second inset by one pixel on each side. It holds the screen and its
 * package, and dispatchRemove passes the screen to the registered ItemRemoveListener, doing
 * nothing when none is set.
 */
package com.melviria.launcherstyleoppof5theme.preview.itemview;

import android.content.Context;
import android.util.AttributeSet;

import com.go.gl.graphics.GLCanvas;
import com.go.gl.view.GLLinearLayout;
import com.melviria.launcherstyleoppof5theme.common.model.XPackageInfo;
import com.melviria.launcherstyleoppof5theme.common.model.XScreenPreInfo;

public class PreviewXScreenitemView extends GLLinearLayout {
    private XPackageInfo itemGroup;
    private XScreenPreInfo item;

    private boolean drawBorder = true;
    private ItemRemoveListener removeListener;

    public PreviewXScreenitemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XScreenPreInfo getItem() {
        return item;
    }

    public void setItem(XScreenPreInfo item) {
        this.item = item;
    }

    @Override
    protected void dispatchDraw(GLCanvas canvas) {
        super.dispatchDraw(canvas);
        if (drawBorder) {
            drawBorder(canvas);
        }
    }

    private void drawBorder(GLCanvas canvas) {
        canvas.drawRect(0, 0, getWidth(), getHeight());
        canvas.drawRect(1, 1, getWidth() - 1, getHeight() - 1);

    }

    @Override
    public void cleanup() {
        // item must be set before cleanup, because it is used here without a null check.
        item.clearPreviewDrawable();
        removeListener = null;
        super.cleanup();
    }

    public void setItemGroup(XPackageInfo itemGroup) {
        this.itemGroup = itemGroup;
    }

    public void dispatchRemove() {
        if (removeListener != null) {
            removeListener.onItemRemove(item);
        }
    }

    public void setRemoveListener(ItemRemoveListener removeListener) {
        this.removeListener = removeListener;
    }

    public interface ItemRemoveListener {
        public void onItemRemove(XScreenPreInfo screenInfo);
    }
}

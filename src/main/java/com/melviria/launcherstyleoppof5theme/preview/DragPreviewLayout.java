/*
 * Lays out one thumbnail item per workspace screen and computes the geometry for moving between
 * thumbnail and full-screen coordinates. bindGroup rebuilds the items and syncs the scroller,
 * getAnimationParams sizes the exit zoom, and computeDropTransform places a dragged view over a
 * cell in the first thumbnail. Both geometry methods require at least one thumbnail and a bound
 * workspace with at least one screen.
 */
package com.melviria.launcherstyleoppof5theme.preview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.go.gl.graphics.GLCanvas;
import com.go.gl.view.GLView;
import com.go.gl.view.GLViewGroup;
import com.melviria.launcherstyleoppof5theme.adding.ScreensContentView;
import com.melviria.launcherstyleoppof5theme.common.views.celllayout.CellGrid;
import com.melviria.launcherstyleoppof5theme.workspace.Workspace;

public class DragPreviewLayout extends ScreensContentView {
    // 被预览的视图
    private GLViewGroup workspace;

    public DragPreviewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void bindGroup(GLViewGroup group) {
        // Clearing first means repeated binds never stack duplicate items.
        removeAllViews();
        this.workspace = group;
        if (group != null) {
            int count = group.getChildCount();
            for (int i = 0; i < count; i++) {
                DragPreviewScreenItemView item = new DragPreviewScreenItemView(getContext(), null);
                item.setPreviewView(group.getChildAt(i));
                addView(item);
            }

            // Keep the scroller's count and current screen in step with the new thumbnails.
            scroller.setScreenCount(count);
            scroller.setCurrentScreen(((Workspace) group).getCurrentScreen());
        }
    }

    /**
     * 获取预览到workspace动画的参数 返回缩放比例和, y方向坐标平移; 中心点坐标
     */
    public float[] getAnimationParams() {
        // 获取预览图的第一个item的宽，高&坐标
        GLView head = getChildAt(0);
        // Top and bottom are offset by the layout's own top so that they are in parent
        // coordinates, matching the workspace screen.
        int l1 = head.getLeft();
        int t1 = head.getTop() + getTop();
        int r1 = head.getRight();
        int b1 = head.getBottom() + getTop();
        // hh is half the thumbnail height and hy its vertical center; dely later moves that center
        // to the screen's vertical center.
        int hh = (b1 - t1) / 2;
        int ww = r1 - l1;
        int hy = t1 + hh;
        GLView screen = workspace.getChildAt(0);
        // 获取workspace的第一屏幕坐标&宽&高
        int l2 = screen.getLeft();
        int t2 = screen.getTop();
        int r2 = screen.getRight();
        int b2 = screen.getBottom();

        int h2 = (b2 - t2) / 2;

        // 目标的中心点坐标
        float cy = head.getTop() + (b1 - t1) / 2;
        // The pivot uses the item's own top, not the offset one, so cx and cy are in this layout's
        // local coordinates, as the scale animation expects.
        float cx = l1 + (r1 - l1) / 2;

        // A 1080 px wide screen over a 225 px wide thumbnail gives a scale of 4.8.
        return new float[] { (float) (r2 - l2) / ww, h2 - hy, cx, cy };
    }

    public float[] computeDropTransform(CellGrid.LayoutParams params,
                                        GLView currentScreen, GLView dragView) {
        GLView first = getChildAt(0);
        int l1 = first.getLeft();
        int t1 = first.getTop() + getTop();
        int r1 = first.getRight();

        GLView screen = workspace.getChildAt(0);
        int l2 = screen.getLeft();
        int r2 = screen.getRight();

        // The top padding of the current screen's parent is added when mapping to the thumbnail
        // and subtracted again from the returned y.
        int paddingTop = ((GLView) currentScreen.getGLParent()).getPaddingTop();

        // This ratio is the inverse of the zoom scale; for example 225 / 1080 is about 0.208, and
        // it is applied to both axes.
        float scaleX = (float) (r1 - l1) / (r2 - l2);

        // x and y are the cell's center after scaling into the first thumbnail.
        int x = l1 + (int) ((params.getPixelX() + params.width / 2) * scaleX);
        int y = t1 + (int) ((params.getPixelY() + paddingTop + params.height / 2) * scaleX);

        // Returns the scale plus the top-left at which the dragged view sits centered on that
        // cell.
        return new float[] { scaleX,
                x - dragView.getWidth() / 2,
                y - dragView.getHeight() / 2 - paddingTop };
    }

    public void setBackgroundAlpha(int alpha) {
        // Called each frame of the exit fade; items without a background are skipped.
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            Drawable d = getChildAt(i).getBackground();
            if (d != null) {
                d.setAlpha(alpha);
            }
        }
    }

    @Override
    protected void dispatchDraw(GLCanvas canvas) {
        super.dispatchDraw(canvas);
    }
}

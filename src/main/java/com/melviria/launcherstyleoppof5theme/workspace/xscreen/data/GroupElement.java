/*
 * Treats a set of child XElements as one element that can be moved, rotated and resized. Each
 * child's bottom field mirrors its position in the list, and each child takes this group as its
 * listener. Each transform first calls the base element, then recomputes every child from
 * snapshots taken by beginRotate and beginResize. Finishing one kind of gesture retakes the
 * snapshot for the other. The group has no view of its own, and after each transform the first
 * child's EventFilter parent, if there is one, is told of the change.
 */
package com.melviria.launcherstyleoppof5theme.workspace.xscreen.data;

import android.content.Context;
import android.opengl.Matrix;

import com.go.gl.view.GLView;
import com.melviria.launcherstyleoppof5theme.LauncherApplication;
import com.melviria.launcherstyleoppof5theme.R;
import com.melviria.launcherstyleoppof5theme.common.items.XScreenItem;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.widget.EventFilter;

import java.util.ArrayList;

public class GroupElement extends XElement {
    /**
     * Children in z-order; addChild, insertChild and removeChild keep each child's bottom equal to
     * its index here.
     */
    private ArrayList<XElement> children = new ArrayList<XElement>();
    /**
     * Copied by copyTo and read through isKeepAspect; applySize scales by the width ratio without
     * consulting it.
     */
    private boolean keepAspect2 = false;
    int baseRotation = 0;
    int savedX2;
    int savedY2;
    int savedWidth2;
    int savedHeight;
    /**
     * Filled by beginRotate. childSavedLeft and childSavedTop hold each child's center, not its
     * left and top, and all three arrays are indexed by the child order at that moment, so the
     * list must not change before applyRotation.
     */
    int[] childSavedLeft;
    int[] childSavedTop;
    int[] childRotations;
    /**
     * Filled by beginResize with each child's box, indexed like children at that moment.
     */
    int[] childSavedX;
    int[] childSavedY;
    int[] childSavedWidth;
    int[] childSavedHeight;
    float[] matrix = new float[16];
    float[] inVector = new float[4];
    float[] outVector = new float[4];

    public GroupElement() {
    }

    public GroupElement(XScreenItem item) {
        super(item);
    }

    @Override
    protected String defaultTitle() {
        return LauncherApplication.getInstance().getApplicationContext().getString(R.string.xscreen_element_group);
    }

    @Override
    protected void copyTo(XElement target) {
        super.copyTo(target);
        // Children are deep-copied into the target through addChild, so each copy gets the
        // target's item id as group id and a fresh z-order within the group. Children whose copy returns null are
        // dropped.
        GroupElement dst = (GroupElement) target;
        dst.keepAspect2 = keepAspect2;
        int count = children.size();
        for (int i = 0; i < count; i++) {
            XElement e = children.get(i);
            e = e.copy();
            if (e != null) dst.addChild(e);
        }
    }

    @Override
    public int getType() {
        return 10000;
    }

    /**
     * Replaces the list without setting the children's group id (right) or z-order (bottom),
     * unlike addChild. Listeners are
     * attached before the elements join the list.
     */
    public void setChildren(ArrayList<XElement> elements) {
        children.clear();
        int count = elements.size();
        for (int i = 0; i < count; i++) {
            XElement e = elements.get(i);
            e.setListener(this);
            e.applyVisibility();
            e.refreshLayout();
        }
        children.addAll(elements);
        updateBounds();
    }

    /**
     * Returns false and changes nothing if an equal element is already present; otherwise the
     * child goes on top, is laid out, and the group box grows to include it.
     */
    public boolean addChild(XElement element) {
        if (-1 != children.indexOf(element)) return false; // already added
        element.right = left;
        // bottom mirrors list position, and the size before adding is the new slot.
        element.bottom = children.size();
        element.setListener(this);
        element.applyVisibility();
        children.add(element);
        element.refreshLayout();
        updateBounds();
        return true;
    }

    /**
     * index must lie in 0..size. Children from index onward shift up by one so bottom still
     * matches list position.
     */
    public boolean insertChild(XElement element, int index) {
        if (-1 != children.indexOf(element)) return false; // already added
        element.right = left;
        // Example: with bottoms 0, 1, 2 and index 1, the old children at 1 and 2 become 2 and 3,
        // and the new one takes 1.
        for (int i = index; i < children.size(); i++) {
            XElement e = children.get(i);
            e.bottom++;
        }
        element.bottom = index;
        element.setListener(this);
        element.applyVisibility();
        children.add(index, element);
        element.refreshLayout();
        updateBounds();
        return true;
    }

    public boolean removeChild(XElement element) {
        if (-1 != children.indexOf(element)) {
            element.right = 0;
            // The loop starts at the removed child's own index, so that child is decremented along
            // with every later one. This relies on bottom matching list position.
            for (int i = element.bottom; i < children.size(); i++) {
                // Example: with bottoms 0, 1, 2, removing the child at 1 leaves the removed child
                // with 0 and the last child with 1.
                XElement e = children.get(i);
                e.bottom--;
            }
            element.setListener(null);
            element.applyVisibility();
            children.remove(element);
            updateBounds();
            return true;
        }
        return false;
    }

    public int initTransition() {
        return children.size();
    }

    public XElement getChild(int index) {
        return children.get(index);
    }

    /**
     * Returns the live list, so edits made through it skip the listener, z-order and bounds
     * bookkeeping of addChild and removeChild.
     */
    public ArrayList<XElement> getChildren() {
        return children;
    }

    // Sets the group bounds to the bounding box of all children.
    public void updateBounds() {
        int count = children.size();
        // An empty group keeps its current box. Rects are read as left, top, right, bottom.
        // Example: children spanning 10,20 to 50,60 and 30,5 to 80,40 give x 10, y 5, width 70,
        // height 55.
        if (count > 0) {
            int l = 10000, t = 10000, r = 0, b = 0;
            for (int i = 0; i < count; i++) {
                XElement e = children.get(i);
                int[] rect = e.getBounds();
                l = Math.min(l, rect[0]);
                t = Math.min(t, rect[1]);
                r = Math.max(r, rect[2]);
                b = Math.max(b, rect[3]);
            }
            this.x = l;
            this.y = t;
            this.width = r - l;
            this.height = b - t;
            // The box is axis-aligned, so the group's rotation resets to 0 before refreshLayout
            // applies the box.
            rotation = 0;
            refreshLayout();
        }
    }

    @Override
    public void applyPosition(int cx, int cy) {
        // The offset is taken from x and y before the base call, and every child is shifted by
        // that same amount. Each child's listener is detached while it moves, so its change is not
        // reported back into this group mid-update.
        int dx = cx - x;
        int dy = cy - y;

        super.applyPosition(cx, cy);

        int count = children.size();
        for (int i = 0; i < count; i++) {
            XElement e = children.get(i);
            e.setListener(null);
            e.applyPosition(e.x + dx, e.y + dy);
            e.setListener(this);
        }
        // Nothing is reported for an empty group, or when the first child has no view or that
        // view's parent is not an EventFilter.
        if (count > 0) {
            XElement e = getChild(0);
            GLView v = e.getView2();
            if (v != null) {
                if (v.getGLParent() instanceof EventFilter) {
                    // Report the change through the first child's parent
                    EventFilter filter = (EventFilter) v.getGLParent();
                    filter.accept(this, 1,
                            0, 0, this);
                }
            }
        }
        beginRotate();
        beginResize();
    }

    @Override
    public void beginRotate() {
        super.beginRotate();
        baseRotation = rotation;
        int count = children.size();
        childSavedLeft = new int[count];
        childSavedTop = new int[count];
        childRotations = new int[count];
        for (int i = 0; i < count; i++) {
            XElement e = children.get(i);
            childSavedLeft[i] = e.centerX;
            childSavedTop[i] = e.centerY;
            childRotations[i] = e.rotation;
        }
    }

    @Override
    public void applyRotation(int degree) {
        // Angles are relative to the snapshot, so repeated calls during one gesture do not
        // accumulate.
        int deltaRotation = degree - baseRotation;
        super.applyRotation(degree);
        int count = children.size();
        for (int i = 0; i < count; i++) {
            XElement e = children.get(i);
            e.setListener(null);
            // Rotate the child's saved center around the group center
            Matrix.setIdentityM(matrix, 0);
            // The matrix works with y pointing up, so screen y is negated going in and coming out.
            // The chain places the child's saved offset from the group center, rotated, back
            // around the center. Example: a child centered 10 px right of the group center with a
            // delta of 90 ends 10 px below it.
            Matrix.translateM(matrix, 0, childSavedLeft[i], -childSavedTop[i], 0);
            Matrix.translateM(matrix, 0, centerX - childSavedLeft[i], -(centerY - childSavedTop[i]), 0);
            Matrix.rotateM(matrix, 0, -deltaRotation, 0, 0, 1.0f);
            Matrix.translateM(matrix, 0, -(centerX - childSavedLeft[i]), centerY - childSavedTop[i], 0);
            inVector[0] = 0;
            inVector[1] = 0;
            inVector[2] = 0;
            inVector[3] = 1;
            Matrix.multiplyMV(outVector, 0, matrix, 0, inVector, 0);
            e.centerX = (int) outVector[0];
            e.centerY = (int) -outVector[1];
            // The rotated center, truncated to int, is turned into a position and applied, and the
            // child's own angle becomes its saved angle plus the delta.
            e.alignToPosition();
            e.applyPosition(e.x, e.y);
            e.applyRotation(childRotations[i] + deltaRotation);
            e.setListener(this);
        }
        if (count > 0) {
            XElement e = getChild(0);
            GLView v = e.getView2();
            if (v != null) {
                if (v.getGLParent() instanceof EventFilter) {
                    // Report the change through the first child's parent
                    EventFilter filter = (EventFilter) v.getGLParent();
                    filter.accept(this, 1,
                            0, 0, this);
                }
            }
        }
    }

    @Override
    public void endRotate() {
        super.endRotate();
        beginResize();
    }

    @Override
    public void beginResize() {
        super.beginResize();
        savedX2 = this.x;
        savedY2 = this.y;
        savedWidth2 = this.width;
        savedHeight = this.height;
        int count = children.size();
        childSavedX = new int[count];
        childSavedY = new int[count];
        childSavedWidth = new int[count];
        childSavedHeight = new int[count];
        for (int i = 0; i < count; i++) {
            XElement e = children.get(i);
            childSavedX[i] = e.x;
            childSavedY[i] = e.y;
            childSavedWidth[i] = e.width;
            childSavedHeight[i] = e.height;
        }
    }

    @Override
    public void applySize(int cx, int cy) {
        // Needs beginResize to have run with a nonzero width and the same children. The scale is
        // the new width over the saved width and is used on both axes.
        super.applySize(cx, cy);
        float scale = this.width * 1.0f / savedWidth2;
        int count = children.size();
        for (int i = 0; i < count; i++) {
            XElement e = children.get(i);
            e.setListener(null);
            // Each child keeps its saved offset from the group origin, times the scale. Example:
            // saved group x 100, width 200, child x 150, width 100; new width 400 at x 100 gives
            // scale 2, child x 200, and child width 400 + (100 - 200) * 2 = 200.
            e.x = (int) (x + (childSavedX[i] - savedX2) * scale);
            e.y = (int) (y + (childSavedY[i] - savedY2) * scale);
            e.width = (int) (width + (childSavedWidth[i] - savedWidth2) * scale);
            e.height = (int) (height + (childSavedHeight[i] - savedHeight) * scale);
            e.applyPosition(e.x, e.y);
            e.setListener(this);
            // Text children refit their font size to the new box.
            if (e instanceof XElementText) {
                ((XElementText) e).refresh();
            }
        }
        if (count > 0) {
            XElement e = getChild(0);
            GLView v = e.getView2();
            if (v != null) {
                if (v.getGLParent() instanceof EventFilter) {
                    // Report the change through the first child's parent
                    EventFilter filter = (EventFilter) v.getGLParent();
                    filter.accept(this, 1,
                            0, 0, this);
                }
            }
        }
    }

    @Override
    public void endResize() {
        super.endResize();
        beginRotate();
    }

    @Override
    public void setShown(boolean shown) {
        super.setShown(shown);
        int count = children.size();
        for (int i = 0; i < count; i++) {
            XElement e = children.get(i);
            e.applyVisibility();
        }
    }

    @Override
    public boolean isActive() {
        // True only when the group itself is active and at least one child is; an empty group is
        // never active.
        if (super.isActive()) {
            int count = children.size();
            for (int i = 0; i < count; i++) {
                XElement e = children.get(i);
                if (e.isActive()) return true;
            }
            return false;
        } else {
            return false;
        }
    }

    @Override
    protected GLView createView(Context context) {
        // The group has no view of its own; only its children create views.
        return null;
    }

    @Override
    public void detachView(Context context) {
        // Children are detached before the group's base detach, and releaseView below keeps the
        // same order.
        int count = children.size();
        for (int i = 0; i < count; i++) {
            XElement e = children.get(i);
            e.detachView(context);
        }
        super.detachView(context);
    }

    @Override
    public void releaseView(Context context) {
        int count = children.size();
        for (int i = 0; i < count; i++) {
            XElement e = children.get(i);
            e.releaseView(context);
        }
        super.releaseView(context);
    }

    public boolean isKeepAspect() {
        return keepAspect2;
    }

    public void setKeepAspect2(boolean keepAspect) {
        this.keepAspect2 = keepAspect;
    }
}

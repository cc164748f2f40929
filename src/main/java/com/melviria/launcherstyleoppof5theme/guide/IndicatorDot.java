/*
 * Holds one page-indicator dot: a drawable plus two target rectangles, a larger active one and a
 * smaller inactive one, which the owner fills in place through the getters. Selecting snaps the
 * drawable to one of the two rectangles, while interpolateBounds places it anywhere between them,
 * reusing a single scratch rectangle. A drawable must be set before either of these is called.
 */
package com.melviria.launcherstyleoppof5theme.guide;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class IndicatorDot {

    private Drawable drawable;
    private Rect activeBounds;
    private Rect inactiveBounds;
    private Rect currentBounds;
    private boolean selected;

    public Rect getActiveBounds() {
        return activeBounds;
    }

    public Rect getInactiveBounds() {
        return inactiveBounds;
    }

    public Drawable getDrawable() {
        return drawable;
    }

    public void setDrawable(Drawable drawable) {
        this.drawable = drawable;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
        if (selected) {
            drawable.setBounds(activeBounds);
        } else {
            drawable.setBounds(inactiveBounds);
        }
    }

    public boolean isSelected() {
        return selected;
    }

    /**
     * Blends each edge linearly, so ratio 0 gives the inactive bounds and 1 gives the active ones.
     * For example, inactive left 453, active left 450 and ratio 0.5 give 451.5, which is truncated
     * to 451.
     */
    public void interpolateBounds(float ratio) {
        currentBounds.left = (int) (inactiveBounds.left + (activeBounds.left - inactiveBounds.left) * ratio);
        currentBounds.top = (int) (inactiveBounds.top + (activeBounds.top - inactiveBounds.top) * ratio);
        currentBounds.right = (int) (inactiveBounds.right + (activeBounds.right - inactiveBounds.right) * ratio);
        currentBounds.bottom = (int) (inactiveBounds.bottom + (activeBounds.bottom - inactiveBounds.bottom) * ratio);
        drawable.setBounds(currentBounds);
    }

    public IndicatorDot() {
        activeBounds = new Rect();
        inactiveBounds = new Rect();
        currentBounds = new Rect();
        selected = false;
    }

}

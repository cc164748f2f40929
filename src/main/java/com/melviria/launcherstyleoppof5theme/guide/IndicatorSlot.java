/*
 * Bundles a drawable with an index, a resource id and horizontal and vertical scale factors, all
 * fixed at construction; recycle only drops the drawable reference, so later getDrawable calls
 * return null.
 */
package com.melviria.launcherstyleoppof5theme.guide;

import android.graphics.drawable.Drawable;

public class IndicatorSlot {
    private Drawable drawable;
    private int index;
    private int resourceId;
    /**
     * These 1.0 defaults are always overwritten, because the only constructor assigns both scales.
     */
    private float scaleX = 1.0F;
    private float scaleY = 1.0F;

    public IndicatorSlot(Drawable drawable, int index, int resourceId, float scaleX, float scaleY) {
        this.drawable = drawable;
        this.index = index;
        this.resourceId = resourceId;
        this.scaleX = scaleX;
        this.scaleY = scaleY;
    }

    public Drawable getDrawable() {
        return this.drawable;
    }

    public int getIndex() {
        return this.index;
    }

    public int getResourceId() {
        return this.resourceId;
    }

    public float getScaleX() {
        return this.scaleX;
    }

    public float getScaleY() {
        return this.scaleY;
    }

    public void recycle() {
        if (this.drawable != null)
            this.drawable = null;
    }
}

/*
 * Pairs a drawable with a tag; ShapeImageView uses the tag to rebuild a recycled bitmap.
 */
package com.melviria.launcherstyleoppof5theme.workspace.xscreen.widget;

import android.graphics.drawable.Drawable;

public class ImageHolder {
    public Drawable drawable;
    public Object tag;

    public ImageHolder(Drawable drawable, Object tag) {
        this.drawable = drawable;
        this.tag = tag;
    }


}

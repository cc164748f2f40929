/*
 * Draws either a bitmap preview, shrunk to fit and centred, or a model icon over a translucent
 * backdrop sized in icon cells. A set drawable takes precedence; the model path runs only when no
 * drawable is set. cleanup clears and drops all three drawables.
 */
package com.melviria.launcherstyleoppof5theme.adding;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import com.go.gl.graphics.BitmapGLDrawable;
import com.go.gl.graphics.ColorGLDrawable;
import com.go.gl.graphics.GLCanvas;
import com.go.gl.graphics.GLDrawable;
import com.go.gl.widget.GLImageView;
import com.melviria.launcherstyleoppof5theme.common.views.icon.GLModel3DView;

public class WidgetImageView extends GLImageView {

    /**
     * When this is non-null it is drawn instead of the model, but only if it is a
     * BitmapGLDrawable.
     */
    private GLDrawable drawable;
    private GLDrawable modelDrawable;
    /**
     * Created by setModelDrawable, so it exists whenever a model has been set.
     */
    private ColorGLDrawable colorBackground;

    private int modelWidth;
    private int modelHeight;

    public WidgetImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void dispatchDraw(GLCanvas canvas) {
        if (drawable != null) {
            if (drawable instanceof BitmapGLDrawable) {
                Bitmap bitmap = ((BitmapGLDrawable) drawable).getBitmap();
                int width = bitmap.getWidth();
                int height = bitmap.getHeight();
                final int viewWidth = getWidth();
                final int viewHeight = getHeight();
                // Comparing aspect ratios picks the side that limits the fit, and images only
                // shrink, never grow. E.g. a 400x200 bitmap in a 200x200 view is wider, so it
                // becomes 200x100 and is drawn at y = 50.
                if ((float) width / height > (float) viewWidth / viewHeight) {
                    if (width > viewWidth) {
                        height = (int) ((float) (height * viewWidth) / width);
                        width = viewWidth;
                    }
                } else {
                    if (height > viewHeight) {
                        width = (int) ((float) (width * viewHeight) / height);
                        height = viewHeight;
                    }
                }
                int x = (viewWidth - width) / 2;
                int y = (viewHeight - height) / 2;
                drawable.setBounds(x, y, x + width, y + height);
                drawable.draw(canvas);
            }
        } else {
            if (modelDrawable != null) {
                // The backdrop spans modelWidth by modelHeight cells of GLModel3DView.iconSize
                // each and is centred; the model icon fills one cell at the backdrop's top-left.
                // E.g. a 2x1 span with iconSize 100 gives a 200x100 backdrop.
                int realModelWidth = modelWidth * GLModel3DView.iconSize;
                int realModelHeight = modelHeight * GLModel3DView.iconSize;

                int x = (getWidth() - realModelWidth) / 2;
                int y = (getHeight() - realModelHeight) / 2;

                colorBackground.setBounds(x, y, x + realModelWidth, y + realModelHeight);
                colorBackground.draw(canvas);

                modelDrawable.setBounds(x, y, x + GLModel3DView.iconSize, y + GLModel3DView.iconSize);
                modelDrawable.draw(canvas);
            }
        }
    }

    public void setDrawable(GLDrawable drawable1) {
        drawable = drawable1;
    }

    public void setModelDrawable(GLDrawable modelDrawable, int modelWidth, int modelHeight) {
        this.modelDrawable = modelDrawable;
        // White at alpha 0x88, about 53% opacity; each call makes a new backdrop.
        colorBackground = new ColorGLDrawable(0x88ffffff);

        this.modelWidth = modelWidth;
        this.modelHeight = modelHeight;
    }

    @Override
    public void cleanup() {
        // Each drawable is cleared before its reference is dropped, and super.cleanup runs last.
        if (drawable != null) {
            drawable.clear();
            drawable = null;
        }
        if (modelDrawable != null) {
            modelDrawable.clear();
            modelDrawable = null;
        }
        if (colorBackground != null) {
            colorBackground.clear();
            colorBackground = null;
        }
        super.cleanup();
    }
}

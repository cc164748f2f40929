/*
 * Draws a GLDrawable through the inherited NestedEffectChain, which is sized at construction:
 * render processes the drawable on the canvas, and the returned result is drawn to it.
 */
package com.melviria.launcherstyleoppof5theme.workspace.xscreen.edit;

import com.go.gl.graphics.GLCanvas;
import com.go.gl.graphics.GLDrawable;
import com.melviria.launcherstyleoppof5theme.common.glext.drawable.NestedEffectChain;

/**
 * 通过效果链绘制Drawable
 */
public class PreviewDrawable extends NestedEffectChain {

    public PreviewDrawable(int width, int height) {
        super(width, height);
    }

    public void drawDrawable(GLCanvas canvas, GLDrawable drawable) {
        render(canvas, drawable).draw(canvas);
    }
}

/*
 * Base for folder icon effects: start() runs the subclass's startAnimation, draw() calls drawFrame
 * only while the effect is not idle, and finish() runs reset. Subclasses clear idle when they
 * start and set it again on reset.
 */
package com.melviria.launcherstyleoppof5theme.common.model;

import com.go.gl.graphics.GLCanvas;
import com.melviria.launcherstyleoppof5theme.common.views.icon.GLModel3DView;

public abstract class BaseFolderEffect implements FolderEffect {
    protected boolean idle = true;
    protected GLModel3DView view;
    // Shared scale; updated by the fade effect while it runs
    public static float maxScale=1.2f;

    public BaseFolderEffect(GLModel3DView view) {
        this.view = view;

    }

    @Override
    public void start() {
        startAnimation();
    }

    public void finish() {
        reset();
    }

    /**
     * @return True if needs to continue drawing
     */
    @Override
    public final boolean draw(GLCanvas canvas) {
        // Returns needsRedraw, which is false unless overridden, even right after drawing a frame;
        // subclasses keep frames coming by calling invalidateView.
        if (!idle) {
            drawFrame(canvas);
        }

        return needsRedraw();
    }

    public boolean needsRedraw() {
        return false;
    }

    protected void invalidateView() {
        if (view != null) {
            view.invalidate();
        }
    }

    public abstract void startAnimation();

    public abstract void reset();

    public abstract void drawFrame(GLCanvas canvas);
}

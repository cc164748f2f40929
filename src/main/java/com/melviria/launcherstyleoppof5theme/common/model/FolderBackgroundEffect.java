/*
 * Animates the folder background behind a 3D icon view. Over 200 ms on an accelerating curve, the
 * background shrinks from 1.2 times its size to nothing about the centre of the drawable bounds,
 * and the view's drawable is painted on top each frame. When the animation finishes, the effect
 * detaches itself from the view and frees its bitmap, so an instance is used once.
 */
package com.melviria.launcherstyleoppof5theme.common.model;

import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.view.animation.AccelerateInterpolator;

import com.go.gl.animation.InterpolatorValueAnimation;
import com.go.gl.graphics.BitmapGLDrawable;
import com.go.gl.graphics.GLCanvas;
import com.go.gl.graphics.GLDrawable;
import com.melviria.launcherstyleoppof5theme.R;
import com.melviria.launcherstyleoppof5theme.common.views.icon.GLModel3DView;

public class FolderBackgroundEffect extends BaseFolderEffect {

    private GLDrawable background = null;
    private InterpolatorValueAnimation progress = new InterpolatorValueAnimation(1);
    private float scale;

    public FolderBackgroundEffect(GLModel3DView view) {
        super(view);
        progress.setInterpolation(new AccelerateInterpolator());
        if (view != null) {
            Resources res = view.getResources();
            background = new BitmapGLDrawable(
                    (BitmapDrawable) res.getDrawable(R.drawable.screen_folderback));
        }
    }

    @Override
    public void release() {
        if (background != null) {
            background.clear();
            background = null;
        }
        progress = null;
    }

    @Override
    public void startAnimation() {
        idle = false;
        // Progress runs from 0 to 1, and fill-after keeps the final value once the 200 ms have
        // passed.
        progress.start(0, 1, 200);
        progress.setFillAfter(true);
        invalidateView();
    }

    @Override
    public void reset() {
        idle = true;
        // Requires a non-null view; release nulls the progress animation, so the effect cannot be
        // started again.
        view.setFolderEffect((FolderEffect) null);
        release();
    }

    @Override
    public void drawFrame(GLCanvas canvas) {
        if (progress.animate()) {
            // Scale falls linearly with progress: 0 gives 1.2, 0.5 gives 0.6 and 1 gives 0.
            scale = 1.2f * (1 - progress.getValue());
            int sc = canvas.save();
            if (background != null && view.getDrawableBounds() != null) {
                background.setBounds(view.getDrawableBounds());
                canvas.scale(scale, scale, view.getDrawableBounds().width() / 2,
                        view.getDrawableBounds().height() / 2);
                background.draw(canvas);
            }
            // Restoring the saved count undoes the scale, so the view's drawable is drawn at its
            // normal size.
            canvas.restoreToCount(sc);
            final GLDrawable drawable = view.getDrawable();
            if (drawable != null) {
                drawable.draw(canvas);
            }
        }
        if (progress.isFinished()) {
            finish();
        }
        // Requests another frame even after finishing; by then idle is true, so draw skips
        // drawFrame.
        invalidateView();
    }
}

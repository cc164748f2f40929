/*
 * Plays a 200 ms accelerating open animation for a folder icon. The folder background shrinks from
 * 1.2 to 1.0 about the centre of the view's bounds, while up to three preview icons are drawn in
 * the slots from FolderInfo.computePreviewRects and the backmost one fades in. Each frame writes
 * the current scale into the shared maxScale, which FolderScaleIconsEffect reads as its starting
 * scale. On finish the effect detaches from the view and frees all its drawables.
 */
package com.melviria.launcherstyleoppof5theme.common.model;

import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.animation.AccelerateInterpolator;

import com.go.gl.animation.InterpolatorValueAnimation;
import com.go.gl.graphics.BitmapGLDrawable;
import com.go.gl.graphics.GLCanvas;
import com.go.gl.graphics.GLDrawable;
import com.melviria.launcherstyleoppof5theme.R;
import com.melviria.launcherstyleoppof5theme.common.info.FolderInfo;
import com.melviria.launcherstyleoppof5theme.common.views.icon.GLModel3DView;

import java.util.List;

public class FolderFadeIconsEffect extends BaseFolderEffect {

    private GLDrawable background = null;
    private InterpolatorValueAnimation progress = new InterpolatorValueAnimation(1);
    private FolderInfo folder;
    private GLDrawable firstIcon;
    private GLDrawable secondIcon;
    private GLDrawable thirdIcon;
    private float currentScale;

    /**
     * Wraps at most the first three preview drawables; each must be a BitmapDrawable for the cast
     * to succeed, and a null folder or a short list leaves the missing icons null.
     */
    public FolderFadeIconsEffect(GLModel3DView view, FolderInfo info) {
        super(view);
        progress.setInterpolation(new AccelerateInterpolator());
        if (view != null) {
            Resources res = view.getResources();
            background = new BitmapGLDrawable(
                    (BitmapDrawable) res.getDrawable(R.drawable.screen_folderback));
        }
        folder = info;
        if (folder != null) {
            List<Drawable> preview = folder.getPreviewDrawables();
            if (preview != null && preview.size() > 0) {
                firstIcon = new BitmapGLDrawable((BitmapDrawable) preview.get(0));
            }
            if (preview != null && preview.size() > 1) {
                secondIcon = new BitmapGLDrawable((BitmapDrawable) preview.get(1));
            }
            if (preview != null && preview.size() > 2) {
                thirdIcon = new BitmapGLDrawable((BitmapDrawable) preview.get(2));
            }
        }
    }

    @Override
    public void release() {
        if (background != null) {
            background.clear();
            background = null;
        }
        if (firstIcon != null) {
            firstIcon.clear();
            firstIcon = null;
        }
        if (secondIcon != null) {
            secondIcon.clear();
            secondIcon = null;
        }
        if (thirdIcon != null) {
            thirdIcon.clear();
            thirdIcon = null;
        }
        // Clearing progress and folder makes the instance single-use once reset has run.
        progress = null;
        folder = null;
    }

    @Override
    public void startAnimation() {
        idle = false;
        progress.start(0, 1, 200);
        progress.setFillAfter(true);
        invalidateView();
    }

    @Override
    public void reset() {
        idle = true;
        view.setFolderEffect((FolderEffect) null);
        release();
    }

    @Override
    public void drawFrame(GLCanvas canvas) {
        if (progress.animate()) {
            final float value = progress.getValue();
            // This local int shadows the animation field and holds the alpha, 0 to 255; for
            // example progress 0.5 gives 127.
            int progress = (int) (0 + (255) * value);
            // Scale eases from 1.2 at progress 0 to 1.0 at progress 1, for example 1.1 at 0.5.
            currentScale = (float) (1.0f + (1.2f - 1.0f) * (1 - value));
            maxScale=currentScale;
            int sc = canvas.save();
            if (background != null) {
                background.setBounds(view.getDrawableBounds());
                canvas.scale(currentScale, currentScale, view.getDrawableBounds().width() / 2,
                        view.getDrawableBounds().height() / 2);
                background.draw(canvas);
            }
            canvas.restoreToCount(sc);
            // Icons are drawn from the third slot to the first, so the first lands on top.
            if (thirdIcon != null) {
                // Each slot is computed from a copy of the view's drawable bounds.
                final Rect iconRect = new Rect(view.getDrawableBounds());
                FolderInfo t = folder;

                List<Rect> rs = FolderInfo.computePreviewRects(iconRect);
                if (rs != null && rs.size() > 2) {
                    Rect ir = rs.get(2);
                    thirdIcon.setBounds(ir);
                    canvas.save();
                    canvas.setAlpha(progress);
                    thirdIcon.draw(canvas);
                    canvas.setAlpha(255);
                    canvas.restore();
                    // After one icon is drawn the alpha becomes fully opaque, so only the first
                    // icon drawn fades: with three previews the third fades and the others are
                    // solid, and with two previews the second fades.
                    progress = 255;
                }
            }
            if (secondIcon != null) {
                final Rect iconRect = new Rect(view.getDrawableBounds());
                FolderInfo t = folder;

                List<Rect> rs = FolderInfo.computePreviewRects(iconRect);
                if (rs != null && rs.size() > 1) {
                    Rect ir = rs.get(1);
                    secondIcon.setBounds(ir);
                    canvas.save();
                    canvas.setAlpha(progress);
                    secondIcon.draw(canvas);
                    canvas.setAlpha(255);
                    canvas.restore();
                    progress = 255;
                }
            }
            if (firstIcon != null) {
                final Rect iconRect = new Rect(view.getDrawableBounds());
                FolderInfo t = folder;

                List<Rect> rs = FolderInfo.computePreviewRects(iconRect);
                if (rs != null && rs.size() > 0) {
                    Rect ir = rs.get(0);
                    firstIcon.setBounds(ir);
                    canvas.save();
                    canvas.setAlpha(progress);
                    firstIcon.draw(canvas);
                    canvas.setAlpha(255);
                    canvas.restore();
                }
            }
        }
        // Here progress names the animation field again, since the local alpha is out of scope.
        if (progress.isFinished()) {
            finish();
        }
        // Keeps requesting frames; after finish, idle is true and drawFrame is no longer called.
        invalidateView();
    }
}

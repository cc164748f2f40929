/*
 * Plays a 200 ms accelerating folder animation using two preview icons. The folder background
 * shrinks from 1.2 to 1.0 about the centre of the view's bounds, the second preview icon fades in
 * at its slot, and the first icon moves from the full icon bounds down into its slot. Each layer
 * is drawn between its own save and restoreToCount, so the state of one layer does not carry over
 * to the next. On finish the effect detaches from the view and frees its drawables.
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

public class FolderTwoIconsEffect extends BaseFolderEffect {

    private GLDrawable background = null;
    private InterpolatorValueAnimation progress = new InterpolatorValueAnimation(1);
    private FolderInfo folder;
    private GLDrawable firstIcon;
    private GLDrawable secondIcon;
    private float scale;

    /**
     * Only the first two preview drawables are used, each cast to BitmapDrawable; a missing one
     * stays null and is not drawn.
     */
    public FolderTwoIconsEffect(GLModel3DView view, FolderInfo info) {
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
        // With progress cleared, the instance is single-use after reset.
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
            // Scale is 1.2 at progress 0, 1.1 at 0.5 and 1.0 at 1.
            scale = 1.0f + (1.2f - 1.0f)* (1 - value);
            int sc = canvas.save();
            if (background != null) {
                background.setBounds(view.getDrawableBounds());
                canvas.scale(scale, scale, view.getDrawableBounds().width() / 2,
                        view.getDrawableBounds().height() / 2);
                background.draw(canvas);
            }
            canvas.restoreToCount(sc);
            sc = canvas.save();
            if (secondIcon != null) {
                final Rect iconRect = new Rect(view.getDrawableBounds());
                FolderInfo t = folder;

                List<Rect> rs = FolderInfo.computePreviewRects(iconRect);
                if (rs != null && rs.size() > 1) {
                    Rect ir = rs.get(1);
                    secondIcon.setBounds(ir);
                    // Alpha follows progress, for example 0.25 gives 63; it is set back to 255
                    // afterwards so later drawing is opaque.
                    canvas.setAlpha((int) (0 + (255) * value));
                    secondIcon.draw(canvas);
                    canvas.setAlpha(255);
                }
            }
            canvas.restoreToCount(sc);
            sc = canvas.save();
            // Drawn after the second icon, so the moving first icon sits on top.
            if (firstIcon != null) {
                final Rect iconRect = new Rect(view.getDrawableBounds());
                FolderInfo t = folder;

                List<Rect> rs = FolderInfo.computePreviewRects(iconRect);
                if (rs != null && rs.size() > 0) {
                    Rect ir = rs.get(0);
                    // move the first icon from the full icon bounds to its preview slot
                    ir.left = (int) (iconRect.left + (ir.left - iconRect.left)
                            * value);
                    ir.right = (int) (iconRect.right + (ir.right - iconRect.right)
                            * value);
                    ir.top = (int) (iconRect.top + (ir.top - iconRect.top)
                            * value);
                    ir.bottom = (int) (iconRect.bottom + (ir.bottom - iconRect.bottom)
                            * value);
                    // Each edge is interpolated linearly: with the icon's left edge at 0 and the
                    // slot's at 40, progress 0.5 puts the left edge at 20, and progress 1 puts the
                    // icon exactly in its slot.
                    firstIcon.setBounds(ir);
                    firstIcon.draw(canvas);
                }
            }
            canvas.restoreToCount(sc);
        }
        // Once the animation finishes, reset detaches the effect and sets idle, so draw stops
        // calling drawFrame.
        if (progress.isFinished()) {
            finish();
        }
        invalidateView();
    }

}

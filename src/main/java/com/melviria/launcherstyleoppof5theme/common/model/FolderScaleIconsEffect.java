/*
 * Plays a 200 ms accelerating folder animation that shrinks the folder background about the centre
 * of the view's bounds from the shared maxScale down to 1.0. Meanwhile up to three preview icons
 * are drawn at full opacity in the slots from FolderInfo.computePreviewRects. The start scale is
 * whatever maxScale last held, 1.2 unless FolderFadeIconsEffect has written it. On finish the
 * effect detaches from the view and frees its drawables.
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

public class FolderScaleIconsEffect extends BaseFolderEffect {

    private GLDrawable background = null;
    private InterpolatorValueAnimation progress = new InterpolatorValueAnimation(1);
    private FolderInfo folder;
    private GLDrawable firstIcon;
    private GLDrawable secondIcon;
    private GLDrawable thirdIcon;
    private float scale;

    /**
     * Only the first three preview drawables are wrapped, each cast to BitmapDrawable; missing
     * ones stay null and are skipped when drawing.
     */
    public FolderScaleIconsEffect(GLModel3DView view, FolderInfo info) {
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
        progress = null;
        folder = null;
    }

    @Override
    public void startAnimation() {
        idle = false;
        // Progress goes from 0 to 1 and holds at 1 after the 200 ms because of fill-after.
        progress.start(0, 1, 200);
        progress.setFillAfter(true);
        invalidateView();
    }

    @Override
    public void reset() {
        idle = true;
        // Needs a non-null view; release then nulls progress, so an instance cannot be restarted.
        view.setFolderEffect((FolderEffect) null);
        release();
    }

    @Override
    public void drawFrame(GLCanvas canvas) {
        if (progress.animate()) {
            // With maxScale at 1.2, progress 0 gives 1.2, 0.5 gives 1.1 and 1 gives 1.0.
            scale = 1.0f + (maxScale-1.0f) * (1 - progress.getValue());
            canvas.save();
            if (background != null) {
                background.setBounds(view.getDrawableBounds());
                canvas.scale(scale, scale, view.getDrawableBounds().width() / 2,
                        view.getDrawableBounds().height() / 2);
                background.draw(canvas);
            }
            // Restoring here limits the scale to the background, so the icons are drawn at their
            // slot size.
            canvas.restore();
            // Drawing third, then second, then first puts the first preview icon on top.
            if (thirdIcon != null) {
                final Rect iconRect = new Rect(view.getDrawableBounds());
                FolderInfo t = folder;

                List<Rect> rs = FolderInfo.computePreviewRects(iconRect);
                if (rs != null && rs.size() > 2) {
                    Rect ir = rs.get(2);
                    thirdIcon.setBounds(ir);
                    thirdIcon.draw(canvas);
                }
            }
            if (secondIcon != null) {
                final Rect iconRect = new Rect(view.getDrawableBounds());
                FolderInfo t = folder;

                List<Rect> rs = FolderInfo.computePreviewRects(iconRect);
                if (rs != null && rs.size() > 1) {
                    Rect ir = rs.get(1);
                    secondIcon.setBounds(ir);
                    secondIcon.draw(canvas);
                }
            }
            if (firstIcon != null) {
                final Rect iconRect = new Rect(view.getDrawableBounds());
                FolderInfo t = folder;

                List<Rect> rs = FolderInfo.computePreviewRects(iconRect);
                if (rs != null && rs.size() > 0) {
                    Rect ir = rs.get(0);
                    firstIcon.setBounds(ir);
                    firstIcon.draw(canvas);
                }
            }
        }
        // finish runs reset, which sets idle so later draw calls skip drawFrame.
        if (progress.isFinished()) {
            finish();
        }
        invalidateView();
    }
}

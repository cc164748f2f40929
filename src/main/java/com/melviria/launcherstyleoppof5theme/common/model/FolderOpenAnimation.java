/*
 * Folder-icon effect that grows a folder background from scale 1.0 to 1.2 over 200 ms with
 * accelerating timing. Up to three preview drawables are drawn unscaled on top of it. The
 * constructor wraps the background resource and the folder's first three previews as GL drawables.
 * release clears them, and after that startAnimation and drawFrame cannot run because the
 * animation is nulled. drawFrame redraws every frame and calls finish once the animation ends.
 */
package com.melviria.launcherstyleoppof5theme.common.model;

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

public class FolderOpenAnimation extends BaseFolderEffect {

	private InterpolatorValueAnimation animation;
	private float scale;
	private GLDrawable backgroundDrawable = null;
	private GLDrawable firstPreview;
	private GLDrawable secondPreview;
	private GLDrawable thirdPreview;
	
	private FolderInfo folderInfo;

	public FolderOpenAnimation(GLModel3DView view, FolderInfo folderInfo) {
        super(view);
        animation = new InterpolatorValueAnimation(1f);	
        animation.setInterpolation(new AccelerateInterpolator());
        if(view != null){
        	// The resource must be a BitmapDrawable, or the cast fails.
        	backgroundDrawable = new BitmapGLDrawable((BitmapDrawable) view.getResources().getDrawable(R.drawable.screen_folderback));
        }
        this.folderInfo = folderInfo;
        // The first three list entries become previews, and each must be a BitmapDrawable. Missing
        // entries leave their field null, and that slot is not drawn.
        if(folderInfo != null){
        	List<Drawable> list = folderInfo.getPreviewDrawables();
        	if(list != null && list.size() > 0){
        		firstPreview = new BitmapGLDrawable((BitmapDrawable) list.get(0));
        	}
        	if(list != null && list.size() > 1){
        		secondPreview = new BitmapGLDrawable((BitmapDrawable) list.get(1));
        	}
        	if(list != null && list.size() > 2){
        		thirdPreview = new BitmapGLDrawable((BitmapDrawable) list.get(2));
        	}
        }
    }

    @Override
    public void release() {
        if (backgroundDrawable != null) {
        	backgroundDrawable.clear();
        	backgroundDrawable = null;
        }
        if (firstPreview != null) {
        	firstPreview.clear();
        	firstPreview = null;
        }
        if (secondPreview != null) {
        	secondPreview.clear();
        	secondPreview = null;
        }
        if (thirdPreview != null) {
        	thirdPreview.clear();
        	thirdPreview = null;
        }
        // After release, animation is null, so startAnimation or drawFrame would throw.
        animation = null;
        folderInfo = null;
    }

    @Override
    public void startAnimation() {
        idle = false;
        animation.start(0f, 1f, 200);
        animation.setFillAfter(true);
        invalidateView();
    }

    @Override
    public void reset() {
		idle = true;
	}

	@Override
	public void drawFrame(GLCanvas canvas) {
		if(animation.animate()){
			// The range is 1 + v*0.2. For example, v=0.5 gives 1.1 and v=1 gives 1.2. The value is
			// also stored in maxScale.
			scale = 1.0F + animation.getValue() * (1.25F - 1.05F) ;
            maxScale = scale;
			// Save and restore limit the scale to the background, so the previews drawn afterwards
			// keep their normal size.
			canvas.save();
			if (backgroundDrawable != null) {
				backgroundDrawable.setBounds(view.getDrawableBounds());
				canvas.scale(scale, scale,
	                    view.getDrawableBounds().width() / 2,
	                    view.getDrawableBounds().height() / 2);
				backgroundDrawable.draw(canvas);
	        }
			canvas.restore();
			
			// Third is drawn, then second, then first, so the first preview ends up on top. Rects
			// are recomputed for each preview from a copy of the view's bounds.
			if(thirdPreview != null){
				List<Rect> rects = FolderInfo.computePreviewRects(new Rect(view.getDrawableBounds()));
				if (rects != null && rects.size() > 2) {
					Rect bound = rects.get(2);
					thirdPreview.setBounds(bound);
                    thirdPreview.draw(canvas);
                }
			}
			if(secondPreview != null){
				List<Rect> rects = FolderInfo.computePreviewRects(new Rect(view.getDrawableBounds()));
				if (rects != null && rects.size() > 1) {
					Rect bound = rects.get(1);
					secondPreview.setBounds(bound);
                    secondPreview.draw(canvas);
                }
			}
			if(firstPreview != null){
				List<Rect> rects = FolderInfo.computePreviewRects(new Rect(view.getDrawableBounds()));
				if (rects != null && rects.size() > 0) {
					Rect bound = rects.get(0);
					firstPreview.setBounds(bound);
                    firstPreview.draw(canvas);
                }
			}
		} else {
			// With the animation not advancing, the last scale is reused. That scale is 0, so the
			// background is collapsed, until an animating frame has run.
			canvas.save();
			if (backgroundDrawable != null) {
				backgroundDrawable.setBounds(view.getDrawableBounds());
				canvas.scale(scale, scale,
	                    view.getDrawableBounds().width() / 2,
	                    view.getDrawableBounds().height() / 2);
				backgroundDrawable.draw(canvas);
	        }
			canvas.restore();
			
			if(thirdPreview != null){
				List<Rect> rects = FolderInfo.computePreviewRects(new Rect(view.getDrawableBounds()));
				if (rects != null && rects.size() > 2) {
					Rect bound = rects.get(2);
					thirdPreview.setBounds(bound);
                    thirdPreview.draw(canvas);
                }
			}
			if(secondPreview != null){
				List<Rect> rects = FolderInfo.computePreviewRects(new Rect(view.getDrawableBounds()));
				if (rects != null && rects.size() > 1) {
					Rect bound = rects.get(1);
					secondPreview.setBounds(bound);
                    secondPreview.draw(canvas);
                }
			}
			if(firstPreview != null){
				List<Rect> rects = FolderInfo.computePreviewRects(new Rect(view.getDrawableBounds()));
				if (rects != null && rects.size() > 0) {
					Rect bound = rects.get(0);
					firstPreview.setBounds(bound);
                    firstPreview.draw(canvas);
                }
			}
		}
        // Invalidation runs every frame, even after finish, so the view keeps redrawing.
        if (animation.isFinished()) {
            this.finish();
        }
        invalidateView();
	}
}

/*
 * Folder-icon effect that scales a folder background from 0 to 1.2 about the drawable's center
 * over 200 ms, then draws the view's own icon drawable unscaled on top. startAnimation starts the
 * run, drawFrame renders each frame and calls finish at the end, and release frees the background
 * and nulls the animation.
 */
package com.melviria.launcherstyleoppof5theme.common.model;

import android.graphics.drawable.BitmapDrawable;
import android.view.animation.AccelerateInterpolator;

import com.go.gl.animation.InterpolatorValueAnimation;
import com.go.gl.graphics.BitmapGLDrawable;
import com.go.gl.graphics.GLCanvas;
import com.go.gl.graphics.GLDrawable;
import com.melviria.launcherstyleoppof5theme.R;
import com.melviria.launcherstyleoppof5theme.common.views.icon.GLModel3DView;

public class FolderScaleAnimation extends BaseFolderEffect {

	private InterpolatorValueAnimation animation;
	private float scale;
	private GLDrawable backgroundDrawable = null;
	
	public FolderScaleAnimation(GLModel3DView view) {
        super(view);
        animation = new InterpolatorValueAnimation(1f);	
        animation.setInterpolation(new AccelerateInterpolator());
        if(view != null){
        	// The resource must be a BitmapDrawable, or the cast fails.
        	backgroundDrawable = new BitmapGLDrawable((BitmapDrawable) view.getResources().getDrawable(R.drawable.screen_folderback));
        }
    }

    @Override
    public void release() {
        if (backgroundDrawable != null) {
        	backgroundDrawable.clear();
        	backgroundDrawable = null;
        }
        // After release, startAnimation or drawFrame would throw because animation is null.
        animation = null;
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
			// The value runs from 0 to 1.2. For example, v=0 hides the background, v=0.5 gives 0.6
			// and v=1 gives 1.2. Unlike the open effect, maxScale is not set.
			scale = animation.getValue() * 1.2F;
			int layerCount = canvas.save();
			if (backgroundDrawable != null) {
				// Null bounds skip the background while animating. The non-animating branch below
				// has no such check.
				if(view.getDrawableBounds() != null){
					backgroundDrawable.setBounds(view.getDrawableBounds());
					canvas.scale(scale, scale,
		                    view.getDrawableBounds().width() / 2,
		                    view.getDrawableBounds().height() / 2);
					backgroundDrawable.draw(canvas);
				}
	        }
			// Restoring to the saved count drops the scale before the icon is drawn, so the icon
			// stays at its normal size.
			canvas.restoreToCount(layerCount);
			GLDrawable iconDrawable = view.getDrawable();
			if(iconDrawable != null){
				iconDrawable.draw(canvas);
			}
		} else {
			// A paused or finished animation redraws with the last scale. That scale is 0 before
			// any animating frame.
			int layerCount = canvas.save();
			if (backgroundDrawable != null) {
				backgroundDrawable.setBounds(view.getDrawableBounds());
				canvas.scale(scale, scale,
	                    view.getDrawableBounds().width() / 2,
	                    view.getDrawableBounds().height() / 2);
				backgroundDrawable.draw(canvas);
	        }
			canvas.restoreToCount(layerCount);
			GLDrawable iconDrawable = view.getDrawable();
			if(iconDrawable != null){
				iconDrawable.draw(canvas);
			}
		}
        // finish runs once the animation ends, and invalidation keeps frames coming.
        if (animation.isFinished()) {
            this.finish();
        }
        invalidateView();
	}
}

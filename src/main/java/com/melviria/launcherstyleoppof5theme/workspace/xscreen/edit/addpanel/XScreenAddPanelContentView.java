/*
 * Draws its children shifted horizontally by translationX minus the width, so a translationX of 0
 * places the content one full width to the left and a translationX equal to the width draws it in
 * place. animateShow and animateHide animate translationX between those two ends, starting from
 * wherever it currently is, and setTranslationX sets it directly. Touch events reach the children
 * only while the content sits fully in place. Starting a new animation cancels the previous one,
 * and only an animation that finishes without being cancelled runs its end action.
 */
package com.melviria.launcherstyleoppof5theme.workspace.xscreen.edit.addpanel;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.go.gl.animation.InterpolatorFactory;
import com.go.gl.graphics.GLCanvas;
import com.go.gl.view.GLFrameLayout;

public class XScreenAddPanelContentView extends GLFrameLayout {
	/**
	 * Starts at 0, the fully hidden end, so the view drops all touches until it has been shown.
	 */
	private float translationX = 0f;
	private ValueAnimator mAnimator;
	
	public XScreenAddPanelContentView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Exact float comparison: touches are consumed and dropped at every point of the slide,
		// including mid-animation.
		if(translationX != getWidth()){
			return true;
		}
		
		return super.dispatchTouchEvent(event);
	}
	
	@Override
	protected void dispatchDraw(GLCanvas canvas){
		canvas.save();
		// Example with width 1080: translationX 540 gives an offset of -540, drawing the content
		// half off the left edge.
		canvas.translate(translationX-getWidth(), 0f);
		super.dispatchDraw(canvas);
		canvas.restore();
	}
	
	public void setTranslationX(float translationX){
		this.translationX = translationX;
		invalidate();
	}
	
	public void animateShow(long duration, final Runnable endAction){
		if(mAnimator!=null){
			// Cancelling fires the old animator's cancel listener, which flags it so its end
			// action is skipped when onAnimationEnd follows the cancel.
			mAnimator.cancel();
		}
		ValueAnimator anim = new ValueAnimator();
		mAnimator = anim;
		anim.setInterpolator(InterpolatorFactory.getInterpolator(7, 0, new float[]{0.999999f, 1e-7f}));
        anim.setFloatValues(0f, 1f);
        anim.setDuration(duration);
        
        // Capturing the current position lets a show started mid-hide continue from there; e.g.
        // width 1080, startX 540 and percent 0.5 give 540 + 0.5*540 = 810. The width is read again
        // on every frame.
        final float startX = translationX;
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float percent = (Float) animation.getAnimatedValue();
				translationX = startX + percent*(getWidth()-startX);
				invalidate();
			}
		});
        anim.addListener(new AnimatorListenerAdapter() {
			private boolean cancelled;
			@Override
			public void onAnimationCancel(Animator animation) {
				cancelled = true;
			}
			@Override
			public void onAnimationEnd(Animator animation) {
				if(cancelled){
					return;
				}
				// Snapping to exactly getWidth() is what re-enables touch dispatch, since the last
				// computed frame may not equal it exactly.
				translationX = getWidth();
				if(endAction!=null){
					endAction.run();
				}
			}
		});
        anim.start();
	}
	
	public void animateHide(long duration, final Runnable endAction){
        if(mAnimator!=null){
            mAnimator.cancel();
        }
        ValueAnimator anim = new ValueAnimator();
        mAnimator = anim;
        anim.setInterpolator(InterpolatorFactory.getInterpolator(7, 0, new float[]{0.999999f, 1e-7f}));
        anim.setFloatValues(0f, 1f);
        anim.setDuration(duration);
        
        final float startX = translationX;
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float percent = (Float) animation.getAnimatedValue();
				// Moves from startX down to 0 in proportion to the interpolated fraction.
				translationX = startX+percent*(0-startX);
				invalidate();
			}
		});
        anim.addListener(new AnimatorListenerAdapter() {
			private boolean cancelled;
			@Override
			public void onAnimationCancel(Animator animation) {
				cancelled = true;
			}
			@Override
			public void onAnimationEnd(Animator animation) {
				if(cancelled){
					return;
				}
				translationX = 0;
				if(endAction!=null){
					endAction.run();
				}
			}
		});
        anim.start();
	}
}

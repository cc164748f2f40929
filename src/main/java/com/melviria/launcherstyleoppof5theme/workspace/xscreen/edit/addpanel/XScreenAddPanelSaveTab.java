/*
 * Save tab panel that slides vertically between fully shown (translationY 0) and hidden below by
 * its own height (translationY tabHeight), drawn by offsetting the canvas. It moves either through
 * setShown, which animates it, or through finger drags reported by the ScrollListener callbacks,
 * which accumulate the drag distance in the inherited mode field and map it to a translation.
 * onScrollEnd then animates it to the shown or hidden end. onFinishInflate sets tabHeight and the
 * starting hidden position, so it must run before any of this. Touches reach the children only
 * while the tab is fully shown.
 */
package com.melviria.launcherstyleoppof5theme.workspace.xscreen.edit.addpanel;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.go.gl.animation.InterpolatorFactory;
import com.go.gl.graphics.GLCanvas;
import com.go.gl.view.GLView;
import com.melviria.launcherstyleoppof5theme.R;
import com.melviria.launcherstyleoppof5theme.common.ScrollSwipeDetector;
import com.melviria.launcherstyleoppof5theme.common.util.ScreenUtils;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.edit.XScreenPanel;

public class XScreenAddPanelSaveTab extends XScreenPanel implements ScrollSwipeDetector.ScrollListener{
	private int tabHeight;
	private int bottomOffset;
	private float translationY = 0f;
	
	public XScreenAddPanelSaveTab(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		bottomOffset = 0;
		// When a navigation bar is visible the tab grows by its height: the frame, tabHeight and
		// the text's bottom padding all gain that height, so the label stays above the bar and
		// hiding moves the whole enlarged tab off screen.
		tabHeight = mContext.getResources().getDimensionPixelSize(R.dimen.xscreen_addpanel_v2_save_navigate_tab_height);
		if (ScreenUtils.isNavigationBarVisible(mContext)) {
            GLView frame = this.findViewById(R.id.xsceen_addpanel_save_tab);
            frame.getLayoutParams().height += ScreenUtils.getNavigationBarHeight(mContext);
            tabHeight += ScreenUtils.getNavigationBarHeight(mContext);
            bottomOffset -= ScreenUtils.getNavigationBarHeight(mContext);
            GLView text = findViewById(R.id.xsceen_addpanel_save_text);
            text.setPadding(0, 0, 0, ScreenUtils.getNavigationBarHeight(mContext));
            GLView navigationBar = findViewById(R.id.navigation_bar);
            navigationBar.setVisible(true);
        }
		
		// Starts hidden, using tabHeight after any navigation-bar extension so no part of the tab
		// stays visible.
		translationY = tabHeight;
	}
	
	@Override
	protected void dispatchDraw(GLCanvas canvas){
		canvas.save();
		canvas.translate(0f, translationY);
		super.dispatchDraw(canvas);
		canvas.restore();
	}
	
	public void setTranslationY(float translationY){
		this.translationY = translationY;
		invalidate();
	}
	
	@Override
	public void setShown(boolean shown){
		if(shown){
			// Made visible before the show animation so its frames are drawn; on hide, INVISIBLE
			// is set only once the slide finishes.
			setVisibility(View.VISIBLE);
			animateShow(450);
		} else{
			animateHide(250);
		}
	}
	
	public void animateShow(long duration){
		setShownState(true);
		animating = true;
		
		ValueAnimator anim = new ValueAnimator();
		anim.setInterpolator(InterpolatorFactory.getInterpolator(7, 0, new float[]{0.999999f, 1e-7f}));
        anim.setFloatValues(0f, 1f);
        anim.setDuration(duration);

        // Slides from the current position to 0; e.g. tabHeight 200, startY 120 and percent 0.25
        // give 120 + 0.25*(0-120) = 90.
        final float startY = translationY;
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float percent = (Float) animation.getAnimatedValue();
				translationY = startY+percent*(0f-startY);
				invalidate();
			}
		});
        anim.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animator) {
				translationY = 0;
				animating = false;
			}
		});
        anim.start();
	}
	
	public void animateHide(long duration){
		setShownState(false);
		animating = true;
		
		ValueAnimator anim = new ValueAnimator();
		anim.setInterpolator(InterpolatorFactory.getInterpolator(7, 0, new float[]{0.999999f, 1e-7f}));
        anim.setFloatValues(0f, 1f);
        anim.setDuration(duration);
        
        final float startY = translationY;
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float percent = (Float) animation.getAnimatedValue();
				// Moves from the current position down to tabHeight, so a hide started mid-drag
				// covers only the remaining distance.
				translationY = startY+percent*(tabHeight-startY);
				invalidate();
			}
		});
        anim.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animator) {
				translationY = tabHeight;
				setVisibility(View.INVISIBLE);
				animating = false;
			}
		});
        anim.start();
	}
	
	@Override
	public void onScrollStart(MotionEvent ev, int direction, int offset) {
		// mode is reset to 0 at the start of each scroll and then accumulates every vertical
		// offset reported.
		mode = 0;
		handleDrag(direction, offset);
	}

	@Override
	public void onScroll(MotionEvent ev, int direction, int offset) {
		handleDrag(direction, offset);
	}
	
	private void handleDrag(int direction, int offset){
		if(ScrollSwipeDetector.isVertical(direction)){
			mode += offset;
			int min = -tabHeight;
			int max = 0;
			
			// direction 1 drags the tab up into view, direction 2 drags it down
			if(direction==1){
				// Upward drag: mode is kept in [-tabHeight, 0] and the translation is tabHeight +
				// mode; e.g. tabHeight 200 and mode -50 give 150, the tab pulled up by 50 pixels.
				clampOffset(min, max);
			} else if(direction==2){
				// Downward drag: mode is kept in [0, tabHeight] and used directly as the
				// translation.
				clampOffset(max, tabHeight);
			}

			setVisibility(View.VISIBLE);
			setTranslationY(direction==1 ? (float)(tabHeight+mode) : (float)mode);
		}
	}
	
	private void clampOffset(int min, int max){
		if(mode>max){
			mode = max;
		}
		if(mode<min){
			mode = min;
		}
	}

	@Override
	public void onScrollEnd(MotionEvent ev, int direction, int speedX, int speedY) {
		if(ScrollSwipeDetector.isVertical(direction)){
			int absMode = Math.abs(mode);
			if(direction==1){
				// Any accumulated upward drag, or an upward fling faster than flingVelocity
				// (speedY is negative when moving up), completes the show; otherwise the tab
				// slides back down. A release after a direction-2 drag starts no animation here.
				if(absMode>0 || -speedY>flingVelocity){
					animateShow(250);
				} else{
					animateHide(200);
				}
				invalidate();
			}
		}
	}

	/**
	 * Includes the navigation-bar height when that bar is visible.
	 */
	public int getTabHeight(){
		return tabHeight;
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Touches are consumed without reaching the children whenever the tab is not fully shown,
		// including during drags and animations.
		if(translationY!=0){
			return true;
		}
		
		return super.dispatchTouchEvent(ev);
	}
}

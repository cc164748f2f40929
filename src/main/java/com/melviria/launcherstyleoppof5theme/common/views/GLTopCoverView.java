/*
 * Full-screen GL overlay that draws the edge highlight bar for page drags, hosts the launcher
 * guide view, and offers static helpers that draw a cover from GLTopContainer's captured frame.
 * The blur chain is a static EffectChain shared by all instances; initRenderer creates it lazily
 * and cleanup releases it. Edge callbacks drive two animations: onPageChanged grows the bar and
 * fades in a white overlay, while onEdgeTriggered shrinks the bar. dispatchDraw paints whatever
 * sweepHeight and alpha currently hold. A stack of top-view ids, whose base 0 is never popped,
 * decides whether the guide is visible.
 */
package com.melviria.launcherstyleoppof5theme.common.views;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.go.gl.animator.Animator;
import com.go.gl.animator.FloatValueAnimator;
import com.go.gl.animator.ValueAnimator;
import com.go.gl.graphics.ColorGLDrawable;
import com.go.gl.graphics.GLCanvas;
import com.go.gl.graphics.GLDrawable;
import com.go.gl.view.GLFrameLayout;
import com.go.gl.view.GLLayoutInflater;
import com.go.gl.view.GLView;
import com.melviria.launcherstyleoppof5theme.LauncherActivity;
import com.melviria.launcherstyleoppof5theme.LauncherApplication;
import com.melviria.launcherstyleoppof5theme.R;
import com.melviria.launcherstyleoppof5theme.common.drag.DragHandler;
import com.melviria.launcherstyleoppof5theme.common.glext.drawable.BlurFilter;
import com.melviria.launcherstyleoppof5theme.common.glext.drawable.EffectChain;
import com.melviria.launcherstyleoppof5theme.common.glext.metaballmenu.MetaballAnimatorListener;
import com.melviria.launcherstyleoppof5theme.common.guide.GLGuideDemoView;
import com.melviria.launcherstyleoppof5theme.common.manager.ModuleRegistry;
import com.melviria.launcherstyleoppof5theme.common.util.DensityUtils;
import com.melviria.launcherstyleoppof5theme.common.util.ScreenUtils;
import com.melviria.launcherstyleoppof5theme.workspace.Workspace;

import java.util.LinkedList;

public class GLTopCoverView extends GLFrameLayout implements DragHandler.EdgeListener {

	/**
	 * Static copy of the resources of the most recently constructed instance.
	 */
	private static Resources r;
	/**
	 * Shared by all instances. It is null until initRenderer runs, and null again after any
	 * instance's cleanup.
	 */
	private static EffectChain coverRenderer = null;

	/**
	 * Edge last highlighted: -1 for none, 0 for left, 1 for right.
	 */
	private int edge = -1;
	/**
	 * Height in pixels of the bar drawn in dispatchDraw; 0 hides it.
	 */
	private float sweepHeight = 0.0f;
	/**
	 * Blocks a new sweep from starting while one is running.
	 */
	private boolean animating = false;
	private GLDrawable activeZoneDrawable;
	private GLDrawable whiteOverlay;
	/**
	 * Alpha, 0..255, of the white overlay drawn on the bar.
	 */
	private int alpha = 0 ;
	/**
	 * Page where the last scroll ended; updateAlpha measures touch distance from that page's left
	 * edge.
	 */
	private int pageIndex = 0 ;

	public GLTopCoverView(Context context, AttributeSet attrs) {
		super(context, attrs);
		r = getResources();
		initRenderer();
		// Seeds the stack with 0 so currentTopView always finds an element. The field initializer
		// has already run by this point.
		topViewStack.add(0);
	}

	/**
	 * Builds the chain only once. Its height adds the navigation bar when that bar is visible.
	 */
	private static void initRenderer() {
		if(coverRenderer == null) {
			final int width = DensityUtils.screenWidth;
			int height = DensityUtils.screenHeight;

			if (ScreenUtils.isNavigationBarVisible(getApplicationContext())) {
				height += ScreenUtils.getNavigationBarHeight(getApplicationContext());
			}

			coverRenderer = new EffectChain(width , height);

			coverRenderer.addEffect(BlurFilter.createForDensity(DensityUtils.density));
		}
	}

	/**
	 * Starts framebuffer capture so that later frames produce the drawable read by drawCover and
	 * drawCoverClipped.
	 */
	public static void showCover() {
		final GLTopContainer topContainer = LauncherApplication.getInstance().getLauncher().getTopContainer();
		if(topContainer != null) {
			topContainer.beginCapture();
		}
		initRenderer();
	}

	public static void hideCover() {
		final GLTopContainer topContainer = LauncherApplication.getInstance().getLauncher().getTopContainer();
		if(topContainer != null) {
			topContainer.endCapture();
		}
	}

	/**
	 * Draws the raw captured frame at the given alpha and restores the canvas alpha afterwards.
	 * Nothing is drawn before a capture has happened.
	 */
	public static void drawCover(GLCanvas canvas , int alpha) {
		GLTopContainer topContainer = LauncherApplication.getInstance().getLauncher().getTopContainer();
		GLDrawable drawable = topContainer.getCapturedDrawable();
		if(drawable != null) {
			int helpAlpha = canvas.getAlpha();
			canvas.setAlpha(alpha);
			drawable.draw(canvas);
			canvas.setAlpha(helpAlpha);
		}
	}

	/**
	 * Runs the captured frame through the blur chain on every call, then draws the result at the
	 * given alpha, clipped only when clipRect is non-null.
	 */
	public static void drawCoverClipped(GLCanvas canvas , RectF clipRect  , int alpha) {
		GLTopContainer topContainer = LauncherApplication.getInstance().getLauncher().getTopContainer();
		GLDrawable drawable = topContainer.getCapturedDrawable();
		if(drawable != null) {
			initRenderer();
			final GLDrawable coverDrawable = coverRenderer.render(canvas, drawable);

			canvas.save();
			if(clipRect != null) {
				canvas.clipRect(clipRect);
			}

			coverDrawable.setAlpha(alpha);
			coverDrawable.draw(canvas);

			canvas.restore();
		}
	}

	public static void refreshCover() {
		// Rebuilds the chain if cleanup released it, then resets its state.
		initRenderer();
		if(coverRenderer != null) {
			coverRenderer.resetState();
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);

		int count = getChildCount();

		for (int i = 0 ; i < count ; i ++) {
			GLView child = getChildAt(i);
			if (child.getVisibility() != View.GONE) {
				ViewGroup.LayoutParams lp = child.getLayoutParams();
				if (lp instanceof GLTopContainer.ContainerLayoutParams) {
					GLTopContainer.ContainerLayoutParams flp = (GLTopContainer.ContainerLayoutParams) lp;
					child.layout(flp.left, flp.top, flp.left + flp.width, flp.top + flp.height);
				} else {
					child.layout(0, 0, r-l, b-t);
				}
			}
		}
	}

	@Override
	protected void dispatchDraw(GLCanvas canvas) {
		super.dispatchDraw(canvas);
	    if (sweepHeight > 0) {
	        if (activeZoneDrawable == null) {
		        int color = getResources().getColor(R.color.scroll_zone_active_color);
		        activeZoneDrawable = new ColorGLDrawable(color);
	        }
	        if (whiteOverlay == null) {
	            whiteOverlay = new ColorGLDrawable(Color.WHITE);
	        }
	        // The bar is centred vertically and 4 dp wide. Example: height 1000 and sweepHeight
	        // 400 give a bar from 300 to 700.
	        int top = (int) (getHeight() - sweepHeight) / 2;
	        activeZoneDrawable.setBounds(0, top, DensityUtils.dpToPx(4.0F), top + (int) sweepHeight);

	        whiteOverlay.setBounds(activeZoneDrawable.getBounds());

	        canvas.save();
	        // edge 1 is the right edge
	        if (edge == 1) {
	            // Moves the bar flush against the right edge.
	            canvas.translate(getWidth() - DensityUtils.dpToPx(4.0F), 0.0f);
	        }

	        // The white layer goes over the coloured bar, so a higher alpha brightens it.
	        whiteOverlay.setAlpha(alpha);
	        activeZoneDrawable.draw(canvas);
	        whiteOverlay.draw(canvas);

	        canvas.restore();
	    }
	}

	@Override
	public void onPageChanged(final int e , boolean force) {
		// The workspace is fetched from the module registry under 1 and cast. Only its current
		// screen and screen count are used.
		final Workspace workspace  = (Workspace) ModuleRegistry.getInstance().getModule(1);
		// no highlight when already on the first screen (left edge) or the last screen (right edge)
		if(!force && ((e == 0 && workspace.getCurrentScreen() == 0 ) || (e == 1 && workspace.getCurrentScreen() == workspace.getScreenCount() - 1 ))) {
			alpha = 0 ;
		} else {
			// Fades in the white overlay over 700 ms, but alpha changes only in the last 12.5%.
			// Example: fraction 0.9375 gives (0.0625/0.125)*255 = 127. Before 0.875, alpha keeps
			// its earlier value.
			final FloatValueAnimator animator = FloatValueAnimator.ofFloat(0 , 1);
			animator.setDuration(700);
			animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					float value = animation.getAnimatedFraction();
					if(value >= 0.875f) {
						alpha = (int) ((value - 0.875f) / 0.125f * 255) ;
					}
					invalidate();
				}
			});
			animator.start();

			// The grow sweep runs only when idle and for a new edge. edge is recorded at the
			// start, so repeated calls for the same edge only replay the fade.
			if (!animating) {
				if (e != edge) {
					edge = e;
					animating = true;
					sweepHeight = 0;
					FloatValueAnimator sweep = FloatValueAnimator.ofFloat(0, 1);
					sweep.setDuration(350);
					sweep.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
						@Override
						public void onAnimationUpdate(ValueAnimator animation) {
							float value = animation.getAnimatedFraction();
							// The bar reaches full height halfway through: fraction 0.25 on height
							// 1000 gives 500. The end listener then fixes it at full height.
							if (value < 0.5) {
								sweepHeight = value / 0.5f * getHeight();
							}
							invalidate();
						}
					});
					sweep.addListener(new MetaballAnimatorListener() {
						@Override
						public void onAnimationEnd(Animator animation) {
							animating = false;
							sweepHeight = getHeight();
						}
					});
					sweep.start();
				}
			}
		}
	}

	@Override
	public void onEdgeTriggered(final int e) {
		if (!animating && e != edge) {
			animating = true;
			sweepHeight = getHeight();
			alpha = 0 ;
			FloatValueAnimator sweep = FloatValueAnimator.ofFloat(0, 1);
			sweep.setDuration(300);
			sweep.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					float value = animation.getAnimatedFraction();
					sweepHeight = getHeight() - value * getHeight();
					invalidate();
				}
			});
			sweep.addListener(new MetaballAnimatorListener() {
				@Override
				public void onAnimationEnd(Animator animation) {
					animating = false;
					sweepHeight = 0;
					edge = e;
				}
			});
			sweep.start();
		}
	}



	public void updateAlpha(int mTouchX){
		// Quadratic falloff with distance from the page's left edge, measured in page widths. A
		// touch exactly there gives 255, half a width away gives 255-0.25*255 = 191, and a full
		// width away gives 0.
		float distance = Math.abs((float)(mTouchX - pageIndex * getWidth())/getWidth());
		alpha = (int) (255 - distance * distance * 255);
	}

	/**
	 * A scroll ended on this page: the bar hides, and the next scroll's alpha is measured from it.
	 */
	public void clearAlpha(int pageIndex){
		this.pageIndex = pageIndex;
		this.alpha = 0 ;
	}

	public void resetCover(){
		// Clearing the flag keeps a running sweep from blocking the call. Passing -1 shrinks the
		// bar and leaves edge at -1, unless edge is already -1.
		animating = false ;
		onEdgeTriggered(-1);
	}

	@Override
	public void cleanup() {
		// The shared chain is released and nulled, so the static helpers rebuild it on their next
		// use.
		if(activeZoneDrawable != null) {
			activeZoneDrawable.clear();
			activeZoneDrawable = null;
		}
		if(coverRenderer != null) {
			coverRenderer.release();
			coverRenderer = null;
		}
		super.cleanup();
	}


	// top mView stack
	private LinkedList<Integer> topViewStack = new LinkedList<Integer>();

	/**
	 * Each static entry point looks up the current launcher's cover view and does nothing if
	 * either one is missing.
	 */
	public static void pushTop(int view){
		LauncherActivity launcher = LauncherApplication.getInstance().getLauncher();
		if(launcher != null){
			GLTopCoverView coverView = launcher.getTopCoverView();
			if(coverView != null){
				coverView.pushTopView(view);
			}
		}
	}

	public static void popTop(){
		LauncherActivity launcher = LauncherApplication.getInstance().getLauncher();
		if(launcher != null){
			GLTopCoverView coverView = launcher.getTopCoverView();
			if(coverView != null){
				coverView.popTopNow();
			}
		}
	}

	public static void popTopDelayed(long timeMills){
		LauncherActivity launcher = LauncherApplication.getInstance().getLauncher();
		if(launcher != null){
			GLTopCoverView coverView = launcher.getTopCoverView();
			if(coverView != null){
				coverView.popTopViewDelayed(timeMills);
			}
		}
	}

	/**
	 * Pushes only when a guide exists and the id differs from the current top, so repeating the
	 * same id adds nothing. Guide visibility then follows whether 0 is on top.
	 */
	private void pushTopView(int topView) {
		if(!(guideView == null)) {
			int lastElement = topViewStack.size() - 1;
			int currTopView = topViewStack.get(lastElement);
			if(currTopView != topView) {
				Log.d("TopCoverView", "pushTopView:" + topView);
				topViewStack.add(topView);
				if(guideView != null){
					// the guide is only visible while view 0 is on top
					if(currentTopView() == 0) {
						guideView.setVisible(true);
					} else {
						guideView.setVisible(false);
					}
				}
			}
		}
	}

	private void popTopNow() {
		popTopViewDelayed(0);
	}

	private void popTopViewDelayed(long delayMills) {
		// The top is removed at once, but guide visibility is updated only after the delay. The
		// base element is never removed, and nothing happens while there is no guide.
		if(!(guideView == null) && topViewStack.size() > 1) {
			Log.d("TopCoverView", "popTopView:" + topViewStack.removeLast() + ", delay:" + delayMills);
			postDelayed(new Runnable() {
				@Override
				public void run() {
					if(guideView != null) {
						if(currentTopView() == 0) {
							guideView.setVisible(true);
						} else {
							guideView.setVisible(false);
						}
					}
				}
			}, delayMills);
		}
	}

	/**
	 * Never empty, because the stack starts with 0 and pops stop at one element.
	 */
	public int currentTopView() {
		int lastElement = topViewStack.size() - 1;
		return topViewStack.get(lastElement);
	}

	private GLGuideDemoView guideView;

	/**
	 * The first call inflates the guide with the start index and direction and adds it at full
	 * size. Later calls only show it again and ignore the new arguments.
	 */
	public void showGuide(int begin, boolean isRightToLeft) {
		if(guideView != null) {
			guideView.setVisible(true);
		} else {
			guideView = (GLGuideDemoView)GLLayoutInflater.from(mContext).inflate(R.layout.launcher_guide_layout, null);
			if(guideView != null) {
				guideView.setBeginIndex(begin);
				guideView.setRightToLeft(isRightToLeft);
				addView(guideView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT));

			}
		}
	}

	/**
	 * Only the current guide is torn down; a stale reference is ignored. Afterwards, push and pop
	 * do nothing until showGuide creates a new guide.
	 */
	public void hideGuide(GLGuideDemoView view) {
		if(guideView == view) {
			guideView.setVisible(false);
			guideView.cleanup();
			removeView(guideView);
			guideView = null;
		}
	}
}

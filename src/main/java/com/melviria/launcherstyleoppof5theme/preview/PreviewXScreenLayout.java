/*
 * Builds a preview panel whose content area fills the lower part of the view. A group view and a
 * detail view are stacked in the same rectangle, together with a no-storage tip and a popup manage
 * button, above a control tab layout that spans the whole view. While groups load, dispatchDraw
 * spins a loading icon over the content. showContent and hideContent slide every child vertically
 * by animating contentOffset, and hideContent's transitioning flag blocks touches. A tap in the
 * bottom strip asks the parent Preview to expand. setControlTabLayout must run before the first
 * measure and layout, which use controlTabLayout without a null check.
 */
package com.melviria.launcherstyleoppof5theme.preview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.animation.ValueAnimator.AnimatorUpdateListener;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;

import com.go.gl.animation.AlphaAnimation;
import com.go.gl.animation.Animation;
import com.go.gl.animation.InterpolatorFactory;
import com.go.gl.graphics.BitmapGLDrawable;
import com.go.gl.graphics.ColorGLDrawable;
import com.go.gl.graphics.GLCanvas;
import com.go.gl.graphics.GLDrawable;
import com.go.gl.view.GLLayoutInflater;
import com.go.gl.view.GLView;
import com.go.gl.view.GLViewGroup;
import com.go.gl.widget.GLButton;
import com.go.gl.widget.GLTextView;
import com.melviria.launcherstyleoppof5theme.R;
import com.melviria.launcherstyleoppof5theme.common.util.ScreenUtils;
import com.melviria.launcherstyleoppof5theme.common.util.FileUtils;

public class PreviewXScreenLayout extends GLViewGroup implements GLView.OnClickListener{
	
	private XScreenGroupContentView groupContentView;
	private XScreenContentView contentView;
	private PreviewControlTabLayout controlTabLayout;
	private GLTextView tipsView;
	private GLButton manageButton;
	
	/** 当前显示的内容view*/
	private GLView activeView = null;
	
	/**
	 * Set only for the length of hideContent's animation. While it is true, dispatchTouchEvent
	 * swallows every event and hideContent ignores repeat calls. clearAnimation and
	 * setTransitioning also reset it.
	 */
	private boolean transitioning = false;
	
	//当前加载Theme动画的角度
	private float loadingAngle = 0;
	//XScreen内容及标签的偏移量
	private float contentOffset = 1.0f;
	//内容区域背景
	GLDrawable backgroundDrawable;
	//加载动画旋转图标
	GLDrawable loadingRotateDrawable;
	//加载动画底部图标
	GLDrawable loadingStaticDrawable;
	//底部触控区域
	private Rect bottomRect = new Rect();
	//是否在底部区域内按下
	private boolean touchingBottom = false;
	//记录上次按下X坐标
	private int downX;
	//记录上次按下Y坐标
	private int downY;
	
	//用于模拟虚拟键
	private GLView virtualKeyView;
	
	public PreviewXScreenLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHasPixelOverlayed(false);
		
		initViews();
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The bottom padding equal to the navigation bar height shrinks the measured content
		// height. virtualKeyView is added after every other child, so it draws above them, and
		// onLayout places it in that strip.
		if(ScreenUtils.isNavigationBarVisible(mContext)) {
			setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), ScreenUtils.getNavigationBarHeight(mContext));
			virtualKeyView = new GLView(getContext());
			virtualKeyView.setBackgroundResource(R.drawable.virtual_key);
			addView(virtualKeyView);
		}
	}

	private void initViews() {
		contentView = new XScreenContentView(mContext, null);
		contentView.setVisibility(INVISIBLE);
		addView(contentView);
		
		groupContentView = new XScreenGroupContentView(mContext, null);
		groupContentView.setVisibility(VISIBLE);
		
		addView(groupContentView);
		
		// activeView is the view showContent reveals, so the first reveal shows the groups.
		// hideContent later swaps it to whichever view was visible.
		activeView = groupContentView;
		
		groupContentView.setContentView(contentView);
		
		contentView.setGroupContent(groupContentView);
		
		// 创建外部存储卡不可用时的提示文本框
		tipsView = new GLTextView(mContext, null);
		tipsView.setTextColor(0xFF000000);
		tipsView.setGravity(Gravity.CENTER);
		tipsView.setText(getResources().getString(R.string.tips_no_usable_sdcard));
		addView(tipsView);
		
		tipsView.setVisibility(GLView.INVISIBLE);
		
		backgroundDrawable = new ColorGLDrawable(0xffeee8e8);
		loadingRotateDrawable = new BitmapGLDrawable((BitmapDrawable)getResources().getDrawable(R.drawable.loading_rotate));
		loadingStaticDrawable = new BitmapGLDrawable((BitmapDrawable)getResources().getDrawable(R.drawable.loading_static));
		
		// Maps 0..1 to a 0..360 degree angle every 1.5 s, repeating until cancelled; dispatchDraw
		// reads loadingAngle on each invalidate.
		loadingAnimator = new ValueAnimator();
		loadingAnimator.setFloatValues(0.0f, 1.0f);
		loadingAnimator.setDuration(1500);
		loadingAnimator.setRepeatCount(ValueAnimator.INFINITE);
		loadingAnimator.setRepeatMode(ValueAnimator.RESTART);
		loadingAnimator.addUpdateListener(new AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float value = (Float) animation.getAnimatedValue();
				loadingAngle = 360 * value;
				invalidate();
			}
		});
		
		// Without a mounted card, no groups are loaded. The tip is shown and the animator is
		// dropped, so dispatchDraw draws no spinner and onClick never blocks on it.
		if (FileUtils.isSdCardMounted()) {
			loadingAnimator.start();
			// 注册回调，完成后停止动画
			Runnable taskRunnable = new Runnable() {
				@Override
				public void run() {
					if (loadingAnimator != null)
						loadingAnimator.cancel();
				}
			};
			// loadGroups is handed the runnable that cancels the spinner. Its null check covers
			// cleanup having already released the animator.
			groupContentView.loadGroups(taskRunnable);
		} else {
			tipsView.setVisibility(GLView.VISIBLE);
			loadingAnimator = null;
		}
		
		// 预览页管理按钮
		manageButton = (GLButton) GLLayoutInflater.from(getContext()).inflate(R.layout.preview_screen_manage_list, null);
		manageButton.setVisible(false);
		addView(manageButton);
		
		manageButton.setOnClickListener(this);
	}
	
	// 动画过程中拦截事件；点击管理按钮外部时只关闭管理按钮
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean handled = true;
		// While transitioning, handled stays true, so the event is consumed and no child sees it.
		if (!transitioning) {
			int x = (int)ev.getX();
			int y = (int)ev.getY();
			Rect tempRect = new Rect();
			manageButton.getGlobalVisibleRect(tempRect);
			
			// A touch outside the visible popup only hides it and is consumed. Touches inside it,
			// or any touch while it is hidden, reach the children as usual.
			if (manageButton.isVisible() && !tempRect.contains(x, y)) {
				manageButton.setVisible(false);
			} else {
				handled = super.dispatchTouchEvent(ev);
			}
		}
		return handled;
	}
	
	// 处理在底部区域的点击，展开预览
	@Override
	public boolean onTouchEvent(MotionEvent e) {
		boolean ret = true;
		int action = e.getAction();
		switch (action & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			downX = (int)e.getX();
			downY = (int)e.getY();
			// 按下记录，初始化bottomRect所占区域
			bottomRect.set(0, getHeight() - getHeight() / 13 - getPaddingBottom(),
					getRight(), getBottom());
			// The strip is one thirteenth of the height above the bottom padding; e.g. height 1300
			// with no padding starts it at y 1200. A DOWN inside it returns true without calling
			// super.onTouchEvent.
			if (bottomRect.contains(downX, downY)) {
				touchingBottom = true;
				return ret;
			}
			touchingBottom = false;
			break;
		case MotionEvent.ACTION_CANCEL:
			// ACTION_CANCEL only clears the press and never expands the preview.
			touchingBottom = false;
			break;
		case MotionEvent.ACTION_UP:
			downX = (int)e.getX();
			downY = (int)e.getY();
			// 释放事件处理
			if (touchingBottom) {
				// Expansion needs both the DOWN and the UP inside the strip. getGLParent is cast
				// to Preview, so this layout must sit directly in a Preview.
				if (bottomRect.contains(downX, downY)) {
					((Preview)getGLParent()).expandPreview();
				}
				touchingBottom = false;
			}
			break;
		default:
			break;
		}
		ret = super.onTouchEvent(e);
		return ret;
	}
	
	@Override
	protected void dispatchDraw(GLCanvas canvas) {
		
		canvas.save();
		// At offset 1, background, children and spinner are drawn one content height lower; at 0
		// they are drawn in place. The offset starts at 1 until showContent runs.
		canvas.translate(0, contentView.getHeight() * contentOffset);
		if (backgroundDrawable != null) {
			backgroundDrawable.setBounds(contentView.getLeft(), contentView.getTop(),
					contentView.getRight(), contentView.getBottom());
			backgroundDrawable.draw(canvas);
		}
		
		super.dispatchDraw(canvas);
		
		// draw loading animation
		if (loadingAnimator != null && loadingAnimator.isRunning() && loadingRotateDrawable != null
				&& loadingStaticDrawable != null) {
			// The spinner is a square a quarter of the content height, centred on the content
			// view. E.g. content 1080 wide and 480 tall at left 0 gives a 120 px square at x 480,
			// y top+180.
			int width = contentView.getHeight() / 4;
			int left = contentView.getLeft() + contentView.getWidth() / 2 - width / 2;
			int top = contentView.getTop() + contentView.getHeight() / 2 - width / 2;
			loadingRotateDrawable.setBounds(left, top, left + width, top + width);
			loadingStaticDrawable.setBounds(left, top, left + width, top + width);

			canvas.save();
			// Only the rotating icon is turned, about the square's centre; the static icon is then
			// drawn unrotated on top.
			canvas.rotate(loadingAngle, left + width / 2, top + width / 2);
			loadingRotateDrawable.draw(canvas);
			canvas.restore();

			loadingStaticDrawable.draw(canvas);
		}
		
		canvas.restore();
		
	}
	
	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		
		int l = getPaddingLeft();
		int r = right - left - getPaddingRight();
		// The top sits 52.14 % down the padded height, the complement of onMeasure's 47.86 %
		// content height. E.g. height 1000 with no padding gives t 521 and a measured content
		// height of 478.
		int t = (int)((bottom - top - getPaddingTop() - getPaddingBottom())
				* 0.52136755f + getPaddingTop());
		int b = bottom - top;
		contentView.layout(l, t, r, b);
		
		ViewGroup.LayoutParams lp = groupContentView.getLayoutParams();
		// Params are built from the content rectangle only on the first pass. Later passes place
		// the group view from the stored origin and size rather than the new l, t, r, b.
		if (lp == null || !(lp instanceof ContentLayoutParams)) {
			lp = new ContentLayoutParams();
			ContentLayoutParams contentLayoutParams = (ContentLayoutParams) lp;
			contentLayoutParams.originX = l;
			contentLayoutParams.originY = t;
			contentLayoutParams.pivotX = l;
			contentLayoutParams.pivotY = t;
			contentLayoutParams.width = r - l;
			contentLayoutParams.height = b - t;
			
			groupContentView.setLayoutParams(lp);
			groupContentView.layout(contentLayoutParams.originX,
					contentLayoutParams.originY, contentLayoutParams.originX
							+ contentLayoutParams.width,
					contentLayoutParams.originY + contentLayoutParams.height);
		} else {
			ContentLayoutParams contentLParams = (ContentLayoutParams) lp;
			groupContentView.layout(contentLParams.originX,
					contentLParams.originY, contentLParams.originX
							+ contentLParams.width,
					contentLParams.originY + contentLParams.height);
		}
		
		// Covers the whole view; added at index 0, so it draws beneath the content views.
		controlTabLayout.layout(0, 0, right - left, bottom - top);
		
		tipsView.layout(l, t, r, b);
		
		int manageHeight = getResources().getDimensionPixelSize(R.dimen.preview_xscreen_manage_height);
		int manageWidth = getResources().getDimensionPixelSize(R.dimen.preview_xscreen_manage_width);
		
		// Right-aligns the manage button with the content, using its dimension width.
		int manageLayout = r - manageWidth;
		
		manageButton.layout(manageLayout, t, manageLayout + manageWidth, t + manageHeight);
		
		if (virtualKeyView != null) {
			// A full-width strip, with the navigation bar's height, at the very bottom inside the
			// padding set in onFinishInflate.
			virtualKeyView.layout(0, b - ScreenUtils.getNavigationBarHeight(mContext), right - left, b);
		}
	}
	
	/**
	 * Holds the group view's origin and size from the first layout, plus pivot coordinates that
	 * onLayout sets to that same origin.
	 */
	public static class ContentLayoutParams extends
			ViewGroup.MarginLayoutParams {

		public ContentLayoutParams() {
			super(ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.FILL_PARENT);
		}
		
		// 记录布局原始位置
		public int originX;
		public int originY;
		// 记录轴心位置
		public int pivotX;
		public int pivotY;
		
	}

	/**
	 * Null when no card was mounted or after cleanup; every reader checks for null first.
	 */
	private ValueAnimator loadingAnimator;
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		
		int contentWidth = width - (getPaddingLeft() + getPaddingRight());
		int contentHeight = (int) ((height - getPaddingTop() - getPaddingBottom()) * 0.4786325f);
		
		setMeasuredDimension(width, height);
		
		if (contentView != null) {
			int w = MeasureSpec.makeMeasureSpec(contentWidth,
					MeasureSpec.EXACTLY);
			int h = MeasureSpec.makeMeasureSpec(contentHeight,
					MeasureSpec.EXACTLY);
			contentView.measure(w, h);
		}
		
		if (groupContentView != null) {
			int w = MeasureSpec.makeMeasureSpec(contentWidth,
					MeasureSpec.EXACTLY);
			int h = MeasureSpec.makeMeasureSpec(contentHeight,
					MeasureSpec.EXACTLY);
			
			groupContentView.measure(w, h);
		}
		
		// The tab layout gets this view's own specs unchanged, matching its full-size layout.
		controlTabLayout.measure(widthMeasureSpec, heightMeasureSpec);
		
		if (tipsView != null) {
			int w = MeasureSpec.makeMeasureSpec(contentWidth,
					MeasureSpec.EXACTLY);
			int h = MeasureSpec.makeMeasureSpec(contentHeight,
					MeasureSpec.EXACTLY);
			tipsView.measure(w, h);
		}
		
		// 预览页管理按钮
		if (manageButton != null) {
			int manageHeight = getResources().getDimensionPixelSize(R.dimen.preview_xscreen_manage_height);
			int manageWidth = getResources().getDimensionPixelSize(R.dimen.preview_xscreen_manage_width);
			
			int w = MeasureSpec.makeMeasureSpec(manageWidth, MeasureSpec.EXACTLY);
			int h = MeasureSpec.makeMeasureSpec(manageHeight, MeasureSpec.EXACTLY);
			manageButton.measure(w, h);
		}
	}

	/**
	 * Shows activeView and animates contentOffset from 1 to 0 over 800 ms. Transitioning is not
	 * set, so touches stay live.
	 */
	public void showContent() {
		activeView.setVisibility(VISIBLE);
		
		ValueAnimator expandAnimator = new ValueAnimator();
		expandAnimator.setInterpolator(InterpolatorFactory.getInterpolator(
				8, 0, new float[] { 0.85f, 0.05f }));
		expandAnimator.setFloatValues(0, 1.0f);
		expandAnimator.setDuration(800);
		expandAnimator.addUpdateListener(new AnimatorUpdateListener() {
			
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float value = (Float) animation.getAnimatedValue();
				contentOffset = 1 - value;
				invalidate();
			}
		});
		expandAnimator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				
			};
		});
		expandAnimator.start();
		
	}

	public void setScreenPosition(int screen, int x) {
		groupContentView.scrollToPage(screen, x);
	}
	
	public void hideContent() {
		if (transitioning)
			return;
		transitioning = true;
		
		// Same curve and duration as showContent, but it drives contentOffset from 0 to 1.
		ValueAnimator shrinkAnimator = new ValueAnimator();
		shrinkAnimator.setInterpolator(InterpolatorFactory.getInterpolator(
				8, 0, new float[] { 0.85f, 0.05f }));
		shrinkAnimator.setFloatValues(0, 1.0f);
		shrinkAnimator.setDuration(800);
		shrinkAnimator.addUpdateListener(new AnimatorUpdateListener() {
			
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float value = (Float) animation.getAnimatedValue();
				contentOffset = value;
				invalidate();
			}
		});
		shrinkAnimator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				// contentView is checked first. The visible view is hidden and kept as activeView,
				// so the next showContent reveals the same one.
				if (contentView.getVisibility() == VISIBLE) {
					activeView = contentView;
				} else {
					activeView = groupContentView;
				}
				
				activeView.setVisibility(INVISIBLE);
				
				transitioning = false;
			};
		});
		
		groupContentView.exitEditMode();
		
		shrinkAnimator.start();
	}
	
	/**
	 * Fades the whole layout out over 300 ms; setFillAfter keeps it transparent afterwards.
	 */
	public void fadeOut() {
		Animation animation = new AlphaAnimation(1.0f, 0.0f);
		animation.setDuration(300);
		animation.setFillAfter(true);
		startAnimation(animation);
	}
	
	public void setScreenLayout(PreviewScreenLayout screenLayout) {
		groupContentView.setScreenLayout(screenLayout);
		contentView.setScreenLayout(screenLayout);
		
	}
	
	public void setTransitioning(boolean transitioning) {
		this.transitioning = transitioning;
	}
	
	public boolean closeOverlay() {
		boolean closing = true;
		// Returns true when it closed something. First choice is leaving group edit mode;
		// otherwise, while the detail view is visible, it calls groupContentView.expand. It
		// returns false when neither applies.
		if (groupContentView.isVisible() && groupContentView.isEditMode()) {
			groupContentView.exitEditMode();
		} else if (contentView.getVisibility() == VISIBLE) {
			groupContentView.expand();
		} else
			closing = false;
		return closing;
	}

	@Override
	public void cleanup() {
		if (contentView != null) {
			contentView.cleanup();
		}
		
		// Released drawables are nulled so the checks in dispatchDraw skip them.
		if (backgroundDrawable != null) {
			backgroundDrawable.clear();
			backgroundDrawable = null;
		}
		if (loadingRotateDrawable != null) {
			loadingRotateDrawable.clear();
			loadingRotateDrawable = null;
		}
		if (loadingStaticDrawable != null) {
			loadingStaticDrawable.clear();
			loadingStaticDrawable = null;
		}
		
		if (loadingAnimator != null) {
			loadingAnimator.cancel();
			loadingAnimator = null;
		}
		super.cleanup();
	}
	
	@Override
	public void clearAnimation() {
		// Also reopens touch input, because dispatchTouchEvent consumes everything while
		// transitioning is true.
		transitioning = false;
		super.clearAnimation();
	}
	
	public void setControlTabLayout(PreviewControlTabLayout controlTabLayout) {
		groupContentView.setTabLayout(controlTabLayout);
		this.controlTabLayout = controlTabLayout;
		
		addView(this.controlTabLayout, 0);
		
		// The tab's manage button shows the popup; pressing the popup then enters edit mode, both
		// through onClick.
		this.controlTabLayout.manageButton.setOnClickListener(this);
	}
	
	@Override
	public void cancelLongPress() {
		super.cancelLongPress();
		
		if (groupContentView != null)
			groupContentView.cancelLongPress();
	}
	
	@Override
	public void onClick(GLView view) {
		if (loadingAnimator != null && loadingAnimator.isRunning()) {
			return;
		}
		if (view == controlTabLayout.manageButton) {
			manageButton.setVisible(true);
		} else if (view == manageButton) {
			groupContentView.enterEditMode();
			manageButton.setVisible(false);
		}
	}
	
	public boolean closeManageList() {
		// 关闭对话框或管理列表
		boolean closing = true;
		// contentView's delete dialog is tried only when the group view had no dialog to dismiss.
		// Either one returning true leaves the popup untouched.
		if (groupContentView.dismissDialog() || contentView.dismissDeleteDialog()) {
			return closing;
		} else if (manageButton.isVisible()) {
			manageButton.setVisible(false);
		} else
			closing = false;
		return closing;
	}

}

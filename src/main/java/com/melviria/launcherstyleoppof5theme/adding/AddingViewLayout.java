/*
 * Lays out the adding panel: a screen preview strip with a page counter, a tab bar whose three
 * buttons switch between apps, folder and widget-group content, and drill-down lists for one
 * widget group or a fake list, all sharing one page indicator. Each tab button keeps its switch
 * action as a Runnable in its tag, and the shared click listener runs it. animateIn and animateOut
 * only queue an animation in mPendingLayoutAction, and onLayout runs it once and then clears it.
 * The preview reports page changes back through onScreensUpdated, which keeps the counter text in
 * step.
 */
package com.melviria.launcherstyleoppof5theme.adding;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import com.go.gl.animation.AlphaAnimation;
import com.go.gl.animation.AnimationSet;
import com.go.gl.animation.TranslateAnimation;
import com.go.gl.view.GLLinearLayout;
import com.go.gl.view.GLView;
import com.go.gl.view.GLViewGroup;
import com.go.gl.widget.GLButton;
import com.go.gl.widget.GLTextView;
import com.melviria.launcherstyleoppof5theme.R;
import com.melviria.launcherstyleoppof5theme.common.manager.MessageDispatcher;
import com.melviria.launcherstyleoppof5theme.common.manager.TaskRunner;
import com.melviria.launcherstyleoppof5theme.common.model.WidgetGroupInfo;
import com.melviria.launcherstyleoppof5theme.common.views.ScrollerViewGroup;
import com.melviria.launcherstyleoppof5theme.common.views.indicator.IndicatorView;

public class AddingViewLayout extends GLLinearLayout implements ScreensContentView.ScreenChangeListener {
	private GLButton mAddAppsButton;
	private GLButton mAddWidgetButton;
	private GLButton mAddFolderButton;
	private GLTextView mScreenPageNum;
	/**
	 * Holds at most one queued animation; a second animateIn or animateOut before the next layout
	 * replaces the first.
	 */
	private Runnable mPendingLayoutAction = null;
	private ScreensContentView mScreenPreview;
	private AddingTabView mTypeBar;
	private GLViewGroup mWidgetContent;
	private WidgetContentView mWidgetList;
	private GLTextView mWidgetPath;
	private GLViewGroup mLabFakeContent;
	private FakeContentView mFakeList;
	private WidgetGroupContentView mWidgetGroupContent;
	private IndicatorView mIndicator;
	private FolderContentView mFolderContent;
	private AppsContentView mAppsContent;

	private OnClickListener mOnClickListener = new OnClickListener() {

		@Override
		public void onClick(GLView v) {

			// The tags set in initViews hold the tab-switch actions; a clicked view without a
			// Runnable tag does nothing here.
			Object tag = v.getTag();
			if (tag != null) {
				if (tag instanceof Runnable) {
					((Runnable) tag).run();
				}
			}

			if (v == mAddAppsButton) {
			} else if (v == mAddFolderButton) {
			} else if (v == mAddWidgetButton) {
			}
		}

	};

	public AddingViewLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// initViews looks up inflated children, so it must run after super.onFinishInflate has
		// finished inflating them.
		initViews();
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// run the animation queued by animateIn/animateOut once laid out
		if (mPendingLayoutAction != null) {
			// Clearing after running makes the queued animation play on one layout pass only, so
			// later layouts do not restart it.
			mPendingLayoutAction.run();
			mPendingLayoutAction = null;
		}
	}

	private void initViews() {

		mScreenPreview = (ScreensContentView) findViewById(R.id.screen_list);
		mScreenPreview.setSpacing(getResources().getDimensionPixelSize(R.dimen.adding_screen_preview_padding));

		mScreenPageNum = (GLTextView) findViewById(R.id.screen_page_num);

		// The preview calls onScreensUpdated with its page count and current page, which keeps
		// mScreenPageNum current.
		mScreenPreview.setScreenChangeListener(this);

		mIndicator = (IndicatorView) findViewById(R.id.adding_indicator);

		mAppsContent = (AppsContentView) findViewById(R.id.app_content);
		// Apps is the default tab, so the indicator starts out following the apps content.
		mAppsContent.setScrollListener(mIndicator);
		mFolderContent = (FolderContentView) findViewById(R.id.folder_content);
		mWidgetGroupContent = (WidgetGroupContentView) findViewById(R.id.widget_group_content);
		mWidgetGroupContent.setAddingLayout(this);

		mWidgetContent = (GLViewGroup) findViewById(R.id.widget_content);
		mWidgetPath = (GLTextView) findViewById(R.id.widget_path);
		mWidgetList = (WidgetContentView) findViewById(R.id.widget_list);

		mLabFakeContent = (GLViewGroup) findViewById(R.id.lab_fake_content);
		mFakeList = (FakeContentView) findViewById(R.id.fake_list);

		mAddAppsButton = (GLButton) findViewById(R.id.add_apps);
		mAddFolderButton = (GLButton) findViewById(R.id.add_folder);
		mAddWidgetButton = (GLButton) findViewById(R.id.add_widget);

		mTypeBar = (AddingTabView) findViewById(R.id.type_bar);

		// highlight the first tab button by default
		highlightTab(mAddAppsButton);
		// selectTab takes the button's position among the tab bar's children rather than the
		// button itself.
		mTypeBar.selectTab(mTypeBar.indexOfChild(mAddAppsButton));

		// Apps tab: besides swapping visibility, it empties the widget and fake lists so that a
		// later widget tab starts from the group overview, not from an old drill-down.
		mAddAppsButton.setTag(new Runnable() {

			@Override
			public void run() {
				unhighlightTab(mAddFolderButton);
				unhighlightTab(mAddWidgetButton);
				highlightTab(mAddAppsButton);
				mTypeBar.selectTab(mTypeBar.indexOfChild(mAddAppsButton));
				mAppsContent.setVisibility(View.VISIBLE);
				mFolderContent.setVisibility(View.GONE);
				mWidgetContent.setVisibility(View.GONE);
				((WidgetContentView) mWidgetContent.findViewById(R.id.widget_list)).clearItems();
				mLabFakeContent.setVisibility(View.GONE);
				((FakeContentView) mFakeList).removeAllItems();
				mWidgetGroupContent.setVisibility(View.GONE);
				mAppsContent.setScrollListener(mIndicator);
				mIndicator.setVisibility(View.VISIBLE);
			}
		});
		mAddAppsButton.setOnClickListener(mOnClickListener);
		mAddFolderButton.setOnClickListener(mOnClickListener);
		
		mAddFolderButton.setTag(new Runnable() {

			@Override
			public void run() {
				unhighlightTab(mAddAppsButton);
				unhighlightTab(mAddWidgetButton);
				highlightTab(mAddFolderButton);
				mTypeBar.selectTab(mTypeBar.indexOfChild(mAddFolderButton));
				mAppsContent.setVisibility(View.GONE);
				// Ending the fly animator finishes any running app animation before the apps
				// content stays hidden.
				if (mAppsContent.getFlyAnimator() != null)
					mAppsContent.getFlyAnimator().end();
				mAppsContent.getFlyAnimator();
				mFolderContent.setVisibility(View.VISIBLE);
				mWidgetContent.setVisibility(View.GONE);
				((WidgetContentView) mWidgetContent.findViewById(R.id.widget_list)).clearItems();
				mLabFakeContent.setVisibility(View.GONE);
				((FakeContentView) mFakeList).removeAllItems();
				mWidgetGroupContent.setVisibility(View.GONE);
				// INVISIBLE rather than GONE keeps the indicator's space in the layout, so the
				// other views do not shift.
				mIndicator.setVisibility(View.INVISIBLE);
			}
		});

		mAddWidgetButton.setTag(new Runnable() {

			@Override
			public void run() {
				unhighlightTab(mAddAppsButton);
				unhighlightTab(mAddFolderButton);
				highlightTab(mAddWidgetButton);
				mTypeBar.selectTab(mTypeBar.indexOfChild(mAddWidgetButton));
				mAppsContent.setVisibility(View.GONE);
				// Detaching the apps content keeps its scrolling from moving the indicator while
				// the widget groups drive it.
				mAppsContent.setScrollListener((ScrollerViewGroup.OnScrollListener) null);
				if (mAppsContent.getFlyAnimator() != null)
					mAppsContent.getFlyAnimator().end();
				mFolderContent.setVisibility(View.GONE);
				mWidgetContent.setVisibility(View.GONE);
				((WidgetContentView) mWidgetContent.findViewById(R.id.widget_list)).clearItems();
				mLabFakeContent.setVisibility(View.GONE);
				((FakeContentView) mFakeList).removeAllItems();
				mWidgetGroupContent.setVisibility(View.VISIBLE);
				mWidgetGroupContent.setScrollListener(mIndicator);
				mIndicator.setVisibility(View.VISIBLE);
			}
		});
		mAddWidgetButton.setOnClickListener(mOnClickListener);
	}

	/**
	 * Drills into one widget group: shows its items from page 0 with the indicator following them
	 * and hides the group overview, so isContentShowing then returns true.
	 */
	public void showWidgetList(WidgetGroupInfo info) {

		mWidgetContent.setVisibility(View.VISIBLE);
		// The path label shows the group title after a "<  " prefix.
		mWidgetPath.setText("<  " + info.getTitle());
		mWidgetList.setItems(info);
		mWidgetList.setScrollListener(mIndicator);
		mWidgetList.setCurrentScreen(0);
		mWidgetGroupContent.setVisibility(View.GONE);
	}

	/**
	 * Same drill-down as showWidgetList, but it fills the fake list from the group instead.
	 */
	public void showFakeList(WidgetGroupInfo info) {

		mLabFakeContent.setVisibility(View.VISIBLE);
		((FakeContentView) mFakeList).bindData(info);
		((FakeContentView) mFakeList).setScrollListener(mIndicator);
		mFakeList.setCurrentScreen(0);
		mWidgetGroupContent.setVisibility(View.GONE);
	}

	/**
	 * Returns to the group overview from either drill-down, emptying both lists and handing the
	 * indicator back to the group content.
	 */
	public void showWidgetGroupContent() {
		mAppsContent.setVisibility(View.GONE);
		mFolderContent.setVisibility(View.GONE);
		mWidgetContent.setVisibility(View.GONE);
		if (mWidgetList != null) {
			mWidgetList.clearItems();
		}
		mLabFakeContent.setVisibility(View.GONE);
		mFakeList.removeAllItems();
		mWidgetGroupContent.setVisibility(View.VISIBLE);
		mWidgetGroupContent.setScrollListener(mIndicator);
		mIndicator.setVisibility(View.VISIBLE);
	}

	public boolean isContentShowing() {

		// True only while the widget list or the fake list is visible, that is, after a drill-down
		// and before showWidgetGroupContent or a tab switch.
		return mWidgetContent.getVisibility() == View.VISIBLE || mLabFakeContent.getVisibility() == View.VISIBLE;
	}

	public void selectPreview(final GLViewGroup content) {

		// The bind goes through TaskRunner with a zero delay instead of calling bindGroup directly
		// from the caller.
		TaskRunner.runDelayed(new Runnable() {

			@Override
			public void run() {
				mScreenPreview.bindGroup(content);
			}
		}, 0L);
	}

	private void highlightTab(GLButton button) {
		button.setTextColor(0xFF07D556);
		button.setBold(true);
	}

	private void unhighlightTab(GLButton button) {
		button.setTextColor(0xFFFFFFFF);
		button.setBold(false);
	}

	@Override
	public void cleanup() {
		super.cleanup();
	}

	@Override
	public void onScreensUpdated(int screenCount, int currentScreen) {
		// currentScreen is zero-based, so page 0 of 3 shows "1/3".
		String text = String.format("%d/%d", currentScreen + 1, screenCount);
		mScreenPageNum.setText(text);
	}

	public GLView getPreviewView() {
		return mScreenPreview.getCurrentView();
	}

	/**
	 * Shows the preview at once, but the slide and fade wait for the next layout pass; action runs
	 * 200 ms after the background fade ends.
	 */
	public void animateIn(final Runnable action) {
		mScreenPreview.show();

		mPendingLayoutAction = new Runnable() {
			@Override
			public void run() {

				GLView contentList = AddingViewLayout.this.findViewById(R.id.content_list);
				AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
				// The start offset is the distance from the page counter's top to the panel's
				// bottom. With a height of 1920 and a counter top of 1200, the parts start 720 px
				// lower and slide up.
				TranslateAnimation translateAnimation = new TranslateAnimation(0.0f, 0.0f, getHeight() - mScreenPageNum.getTop(), 0.0f);
				// One set is shared by all four views, so they move and fade in step.
				AnimationSet set = new AnimationSet(true);
				set.addAnimation(alphaAnimation);
				set.addAnimation(translateAnimation);
				set.setDuration(350);
				contentList.setHasPixelOverlayed(false);
				contentList.startAnimation(set);

				// screen_page_num
				mScreenPageNum.setHasPixelOverlayed(false);
				mScreenPageNum.startAnimation(set);
				// type_bar
				mTypeBar.setHasPixelOverlayed(false);
				mTypeBar.startAnimation(set);
				// indicator
				mIndicator.setHasPixelOverlayed(false);
				mIndicator.startAnimation(set);

				// adding alpha animation.
				ValueAnimator valueAnimator = new ValueAnimator();
				valueAnimator.setFloatValues(0.0f, 1.0f);
				valueAnimator.setDuration(350);
				valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
					@Override
					public void onAnimationUpdate(ValueAnimator animation) {
						// Maps the 0..1 progress onto background alpha 0..255; at 0.5 the alpha is
						// 127.
						int alpha = (int) (0.0f + 255.0f * ((Float) animation.getAnimatedValue()));
						((GLView) getGLParent()).getBackground().setAlpha(alpha);
					}
				});

				valueAnimator.addListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animation) {
						postDelayed(action, 200);
					}
				});

				valueAnimator.start();
			}
		};
	}

	public void animateOut(final Runnable action) {
		mScreenPreview.hide();

		mPendingLayoutAction = new Runnable() {

			public void run() {
				// for translation and alpha.
				GLView contentList = AddingViewLayout.this.findViewById(R.id.content_list);
				AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
				// Reverses animateIn. fillAfter keeps the parts faded and shifted after the end,
				// so they do not snap back before the panel is hidden.
				TranslateAnimation translateAnimation = new TranslateAnimation(0.0f, 0.0f, 0.0f, getHeight() - mScreenPageNum.getTop());
				AnimationSet set = new AnimationSet(true);
				set.addAnimation(alphaAnimation);
				set.addAnimation(translateAnimation);
				set.setDuration(350);
				set.setFillAfter(true);
				contentList.setHasPixelOverlayed(false);
				contentList.startAnimation(set);

				// screen_page_num
				mScreenPageNum.setHasPixelOverlayed(false);
				mScreenPageNum.startAnimation(set);

				// type_bar
				mTypeBar.setHasPixelOverlayed(false);
				mTypeBar.startAnimation(set);
				// indicator
				mIndicator.setHasPixelOverlayed(false);
				mIndicator.startAnimation(set);

				// adding alpha animation.
				ValueAnimator valueAnimator = new ValueAnimator();
				valueAnimator.setFloatValues(0.0f, 1.0f);
				valueAnimator.setDuration(350);
				valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
					@Override
					public void onAnimationUpdate(ValueAnimator animation) {
						// Counts the background alpha down from 255 to 0; at 0.5 it is 255 -
						// 127.5, truncated to 127.
						int alpha = (int) (255f + (-255.0f) * ((Float) animation.getAnimatedValue()));
						((GLView) getGLParent()).getBackground().setAlpha(alpha);
					}
				});
				valueAnimator.addListener(new AnimatorListenerAdapter() {

					@Override
					public void onAnimationEnd(Animator animation) {
						// When the fade ends, message 3 is sent at once. 200 ms later message 1
						// goes out with with_animation set to false, and 3 ms after that the panel
						// becomes invisible and action runs.
						postDelayed(new Runnable() {

							@Override
							public void run() {
								postDelayed(new Runnable() {
									@Override
									public void run() {

										// The panel is hidden before action runs, so action
										// already sees it invisible.
										setVisibility(View.INVISIBLE);
										action.run();
									}
								}, 3);

								Message msg = new Message();
								Bundle bundle = new Bundle();
								bundle.putBoolean("with_animation", false);
								msg.setData(bundle);
								MessageDispatcher.getInstance().sendMessage(-1, 1, 0, msg);
							}
						}, 200);
						MessageDispatcher.getInstance().sendMessage(-1, 3, 0, null);
					}
				});

				valueAnimator.start();
			}
		};
		// Forces a layout pass so that onLayout picks up the queued animation and starts it.
		requestLayout();
	}

}

/*
 * A full-screen picker that lets the user choose an app, a shortcut or a folder and reports the
 * choice back through MessageDispatcher. A handleMessage call with msgId 0 records the requesting
 * id and the item already assigned, then show() resets the searchers, loads the app tab and
 * registers the key handler and AppManager observers. Tapping an icon or the folder button stores
 * a tag in pendingTag and calls handleMessage with msgId 1, which sends message 36 to the stored
 * id and hides the view. hide() undoes show()'s registrations, and onAnimationEnd frees the icon
 * views once the view is invisible.
 */
package com.melviria.launcherstyleoppof5theme.adding;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.go.gl.animation.AlphaAnimation;
import com.go.gl.animation.AnimationSet;
import com.go.gl.animation.ScaleAnimation;
import com.go.gl.animation.TranslateAnimation;
import com.go.gl.graphics.BitmapGLDrawable;
import com.go.gl.graphics.GLDrawable;
import com.go.gl.view.GLLayoutInflater;
import com.go.gl.view.GLLinearLayout;
import com.go.gl.view.GLView;
import com.go.gl.widget.GLEditText;
import com.go.gl.widget.GLTextView;
import com.melviria.launcherstyleoppof5theme.R;
import com.melviria.launcherstyleoppof5theme.common.callback.ActionCallback;
import com.melviria.launcherstyleoppof5theme.common.callback.CountingHandler;
import com.melviria.launcherstyleoppof5theme.common.info.AppInfo;
import com.melviria.launcherstyleoppof5theme.common.info.FakeInfo;
import com.melviria.launcherstyleoppof5theme.common.info.FolderInfo;
import com.melviria.launcherstyleoppof5theme.common.info.ItemInfo;
import com.melviria.launcherstyleoppof5theme.common.info.ShortcutInfo;
import com.melviria.launcherstyleoppof5theme.common.manager.AppManager;
import com.melviria.launcherstyleoppof5theme.common.manager.FakeIconLauncher;
import com.melviria.launcherstyleoppof5theme.common.manager.KeyEventHandlerRegistry;
import com.melviria.launcherstyleoppof5theme.common.manager.MessageDispatcher;
import com.melviria.launcherstyleoppof5theme.common.manager.ModuleRegistry;
import com.melviria.launcherstyleoppof5theme.common.util.IconBitmapUtils;
import com.melviria.launcherstyleoppof5theme.common.util.LayoutUtils;
import com.melviria.launcherstyleoppof5theme.common.util.PackageUtils;
import com.melviria.launcherstyleoppof5theme.common.util.ScreenUtils;
import com.melviria.launcherstyleoppof5theme.common.util.SortUtils;
import com.melviria.launcherstyleoppof5theme.common.views.GLTopCoverView;
import com.melviria.launcherstyleoppof5theme.common.views.factory.IconViewFactory;
import com.melviria.launcherstyleoppof5theme.common.views.icon.GLModel3DView;
import com.melviria.launcherstyleoppof5theme.common.views.icon.IconView;
import com.melviria.launcherstyleoppof5theme.common.views.indicator.IndicatorView;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.search.SearchResult;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.search.Searcher;

import java.util.ArrayList;
import java.util.List;

/**
 * Also serves as the key handler (back and home close it) and as a message receiver.
 */
public class ActionSelectedView extends GLLinearLayout implements GLView.OnClickListener, ActionCallback, CountingHandler {

	// APP, Shortcut, Folder Tab
	private GLTextView appTab;
	private GLTextView shortcutTab;
	private GLTextView folderTab;
	private GLView tabIndicator;
	/**
	 * Target x of the last indicator animation; it becomes the start of the next translate, so
	 * each tab switch slides from where the indicator last stopped.
	 */
	private int indicatorX;

	// APP, Shortcut, Folder Content当前正在显示的内容
	private GLView appFrame;
	private GLView shortcutFrame;
	private GLView folderFrame;

	private ActionSelectedAppContentView appContent;
	private ActionSelectedShortcutContentView shortcutContent;
	private ActionSelectedFolderContentView folderContent;

	private IndicatorView appIndicator;
	private IndicatorView shortcutIndicator;

	// APP, Shortcut 搜索框
	private GLEditText appSearch;
	private GLEditText shortcutSearch;
	// APP, Shortcut 搜索类
	private Searcher appSearcher;
	private Searcher shortcutSearcher;

	/**
	 * Item currently assigned, taken from the opening message; it drives the title and whether
	 * delete is enabled, and the folder button reuses it when it is a folder.
	 */
	private ItemInfo currentInfo;

	/**
	 * Id that receives the result; it is -1 while the picker is closed and is reset on every
	 * close.
	 */
	private int currentScreenId = -1;

	/**
	 * Four columns by four rows, so each grid page holds 16 icons; every page count below divides
	 * by this product.
	 */
	private int gridColumns = 4;
	private int gridRows = 4;

	/**
	 * Per-open lazy-load flags; hide() resets both so the next open rebuilds the grids.
	 */
	private boolean appLoaded = false;
	private boolean shortcutLoaded = false;

	// 当前选中的tag, 为null时关闭不发送消息
	private Object pendingTag = null;

	// 表示清除当前动作
	private Object noneSentinel = new Object();

	/**
	 * Registration happens at construction, but handleMessage uses views found in onFinishInflate,
	 * so an open message must not arrive before inflation.
	 */
	public ActionSelectedView(Context context, AttributeSet attrs) {
		super(context, attrs);
		ModuleRegistry.getInstance().registerModule(this);
		MessageDispatcher.getInstance().registerMessageReceiver(this);
	}

	@Override
	public int getCount() {
		// Same value this view passes as moduleId when it calls its own handleMessage to close.
		return 19;
	};

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Inflates the layout only when the XML supplied no children, so the view works whether or
		// not its content was declared inline.
		if (getChildCount() == 0) {
			GLLayoutInflater.from(mContext).inflate(R.layout.action_selected_content, this, true);
		}
		// Bottom padding equal to the navigation bar height keeps the grids above the bar.
		if (ScreenUtils.isNavigationBarVisible(mContext)) {
			setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), ScreenUtils.getNavigationBarHeight(mContext));
		}

		appTab = (GLTextView) findViewById(R.id.action_select_app);
		appTab.setOnClickListener(this);
		shortcutTab = (GLTextView) findViewById(R.id.action_select_shortcut);
		shortcutTab.setOnClickListener(this);
		folderTab = (GLTextView) findViewById(R.id.action_select_folder);
		folderTab.setOnClickListener(this);

		tabIndicator = (GLView) findViewById(R.id.action_select_tab_indicator);

		appFrame = findViewById(R.id.action_select_app_frame);
		shortcutFrame = findViewById(R.id.action_select_shortcut_frame);
		folderFrame = findViewById(R.id.action_select_folder_frame);

		appContent = (ActionSelectedAppContentView) findViewById(R.id.action_select_app_content);
		appContent.setClickListener(this);
		shortcutContent = (ActionSelectedShortcutContentView) findViewById(R.id.action_select_shortcut_content);
		shortcutContent.setClickListener(this);
		folderContent = (ActionSelectedFolderContentView) findViewById(R.id.action_select_folder_content);
		folderContent.setFolderClickListener(this);

		appIndicator = (IndicatorView) findViewById(R.id.action_select_app_indicator);
		shortcutIndicator = (IndicatorView) findViewById(R.id.action_select_shortcut_indicator);

		appSearch = (GLEditText) findViewById(R.id.action_select_app_search);
		// Rebuilds the app grid from the search results after every edit.
		appSearch.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (s != null) {
					String text = s.toString();
					// appSearcher is created in show(), so this watcher relies on show() having
					// run first.
					List<SearchResult> matches = appSearcher.search(text);
					if (matches != null) {
						ArrayList<Object> items = new ArrayList<Object>();
						int count = matches.size();
						for (int i = 0; i < count; i++) {
							SearchResult searchResult = matches.get(i);
							// Results without app info and hidden apps are dropped.
							if (searchResult.appInfo != null && !searchResult.appInfo.isHidden()) {
								items.add(searchResult.appInfo);
							}
						}
						appContent.setItems(items);

					} else {
						appContent.setItems((ArrayList<Object>) null);
					}
				} else {
					appContent.setItems((ArrayList<Object>) null);
				}
				// Results restart on the first page.
				appContent.setCurrentScreen(0);

				int childCount = appContent.getChildCount();
				int pages = 0;
				// The zero case needs its own branch: (0 - 1) / 16 truncates to 0 in Java and +1
				// would give one page. With 17 icons, (16 / 16) + 1 = 2 pages; with 16, (15 / 16)
				// + 1 = 1.
				if (childCount == 0) {
					pages = 0;
				} else {
					pages = ((childCount - 1) / (gridColumns * gridRows)) + 1;
				}
				appContent.setScreenCount(pages);
			}

		});

		shortcutSearch = (GLEditText) findViewById(R.id.action_select_shortcut_search);
		// Same filtering as the app search, except that only shortcut results are kept.
		shortcutSearch.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (s != null) {
					String text = s.toString();
					List<SearchResult> matches = shortcutSearcher.search(text);
					if (matches != null) {
						ArrayList<Object> items = new ArrayList<Object>();
						int count = matches.size();
						for (int i = 0; i < count; i++) {
							SearchResult searchResult = matches.get(i);
							if (searchResult.shortcutInfo != null) {
								items.add(searchResult.shortcutInfo);
							}
						}
						shortcutContent.setItems(items);

					} else {
						shortcutContent.setItems((ArrayList<Object>) null);
					}
				} else {
					shortcutContent.setItems((ArrayList<Object>) null);
				}
				shortcutContent.setCurrentScreen(0);

				int childCount = shortcutContent.getChildCount();
				int pages = 0;
				if (childCount == 0) {
					pages = 0;
				} else {
					pages = ((childCount - 1) / (gridColumns * gridRows)) + 1;
				}
				shortcutContent.setScreenCount(pages);

			}

		});
	}

	@Override
	public void onClick(GLView v) {
		// Tab ids switch tabs, the folder button picks a folder, and any other id is an icon whose
		// tag is the chosen item.
		switch (v.getId()) {
			case R.id.action_select_app :
				// Tapping the active tab again does nothing, so the grid is not reloaded or reset
				// to page one.
				if (!appTab.getView().isSelected()) {
					// Centers the indicator under the tab: a tab at left 100 with width 200 and a
					// 60-wide indicator gives 100 + 70 = 170.
					animateIndicator(true, appTab.getLeft() + (appTab.getWidth() - tabIndicator.getWidth()) / 2);
					appTab.getView().setSelected(true);
					appFrame.setVisibility(View.VISIBLE);

					shortcutTab.getView().setSelected(false);
					shortcutFrame.setVisibility(View.INVISIBLE);

					folderTab.getView().setSelected(false);
					folderFrame.setVisibility(View.INVISIBLE);

					// Built on first visit per open.
					if (!appLoaded) {
						loadAppContent();
						appLoaded = true;
					}
					// The scroll listener is rebound on each switch so the page indicator follows
					// the visible grid.
					appContent.setScrollListener(appIndicator);
					appContent.setCurrentScreen(0);
					int pages = 0;
					int childCount = appContent.getChildCount();
					if (childCount != 0) {
						pages = ((childCount - 1) / (gridColumns * gridRows)) + 1;
					} else {
						pages = 0;
					}
					appContent.setScreenCount(pages);
				}
				break;
			case R.id.action_select_shortcut :
				if (!shortcutTab.getView().isSelected()) {
					animateIndicator(true, shortcutTab.getLeft() + (shortcutTab.getWidth() - tabIndicator.getWidth()) / 2);
					appTab.getView().setSelected(false);
					appFrame.setVisibility(View.INVISIBLE);

					shortcutTab.getView().setSelected(true);
					shortcutFrame.setVisibility(View.VISIBLE);

					folderTab.getView().setSelected(false);
					folderFrame.setVisibility(View.INVISIBLE);
					if (!shortcutLoaded) {
						loadShortcutContent();
						shortcutLoaded = true;
					}
					shortcutContent.setScrollListener(shortcutIndicator);
					shortcutContent.setCurrentScreen(0);
					int pages = 0;
					int childCount = shortcutContent.getChildCount();
					if (childCount != 0) {
						pages = ((childCount - 1) / (gridColumns * gridRows)) + 1;
					} else {
						pages = 0;
					}
					shortcutContent.setScreenCount(pages);
				}
				break;
			case R.id.action_select_folder :
				if (!folderTab.getView().isSelected()) {
					animateIndicator(true, folderTab.getLeft() + (folderTab.getWidth() - tabIndicator.getWidth()) / 2);
					appTab.getView().setSelected(false);
					appFrame.setVisibility(View.INVISIBLE);

					shortcutTab.getView().setSelected(false);
					shortcutFrame.setVisibility(View.INVISIBLE);

					folderTab.getView().setSelected(true);
					folderFrame.setVisibility(View.VISIBLE);
				}
				break;
			case R.id.action_custom_folder :
				// Item type 3 is the folder case also handled in getCurrentTitle. The assigned
				// folder is reused; otherwise a new FolderInfo with a generated id is sent.
				if (currentInfo != null && 3 == currentInfo.getItemType()) {
					pendingTag = (FolderInfo) currentInfo;
				} else {
					pendingTag = new FolderInfo(LayoutUtils.generateId(mContext), 0);
				}
				// Sends the choice and closes.
				handleMessage(19, 1, null);
				break;
			default :
				// Tags set in the create*View methods: an AppInfo, FakeInfo or ResolveInfo.
				pendingTag = v.getTag();
				handleMessage(19, 1, null);
		}
	}

	/**
	 * Fills the app grid with visible apps in sorted order; views are cleared first so repeated
	 * loads don't duplicate icons.
	 */
	private void loadAppContent() {
		appContent.setGrid(gridRows, gridColumns);
		appContent.removeAllViews();

		// 加入所有程序应用
		List<AppInfo> apps = AppManager.getInstance().getVisibleApps();

		SortUtils.sortAppItems(apps, 0, 0);
		for (int i = 0; i < apps.size(); ++i) {
			AppInfo info = apps.get(i);
			if (!info.isHidden()) {
				// The position passed is the index in the sorted list, and hidden apps are
				// skipped.
				appContent.addItem(createAppView(info), i);
			}
		}
	}

	/**
	 * Fake icons come first, then shortcut activities, each group sorted on its own.
	 */
	private void loadShortcutContent() {
		shortcutContent.setGrid(gridRows, gridColumns);
		shortcutContent.removeAllViews();

		// 添加快捷方式
		List<FakeInfo> fakes = FakeIconLauncher.getFakeIcons();
		SortUtils.sortShortcutItems(fakes, 0, 0);
		for (int i = 0; i < fakes.size(); i++) {
			FakeInfo info = fakes.get(i);
			shortcutContent.addItem(createFakeView(info), i);
		}
		List<ResolveInfo> resolves = PackageUtils.queryShortcutActivities(mContext);
		SortUtils.sortResolveInfos(resolves, 0, 0);
		for (int i = 0; i < resolves.size(); i++) {
			ResolveInfo rInfo = resolves.get(i);
			// Offsets positions past the fake icons: with 3 fakes, the first activity goes to
			// position 3.
			shortcutContent.addItem(createResolveView(rInfo), fakes.size() + i);
		}
	}

	// 动画指示当前所处位置
	private void animateIndicator(boolean animate, int toXDelta) {
		TranslateAnimation animation = new TranslateAnimation(indicatorX, toXDelta, 0, 0);
		if (animate) {
			animation.setDuration(200);
		} else {
			animation.setDuration(0);
		}
		animation.setFillAfter(true);
		tabIndicator.setAnimation(animation);
		indicatorX = toXDelta;
	}

	private GLView createAppView(AppInfo info) {
		// A static mode is set on the 3D model when the icon layout has one.
		GLView appView = IconViewFactory.createIconView(getContext(), info, 2);
		IconView ic = (IconView) appView.findViewById(R.id.model_icon);
		GLModel3DView mdv = (GLModel3DView) ic.findViewById(R.id.model);
		if (mdv != null)
			mdv.setStaticMode(true);
		ic.setIcon(info.getIcon());
		ic.setTitle(info.getTitle());
		appView.setTag(info);
		appView.setOnClickListener(this);
		return appView;
	}

	private GLView createFakeView(FakeInfo info) {
		GLView fakeView = IconViewFactory.createIconView(getContext(), info, 2);
		IconView ic = (IconView) fakeView.findViewById(R.id.model_icon);
		GLModel3DView mdv = (GLModel3DView) ic.findViewById(R.id.model);
		if (mdv != null)
			mdv.setStaticMode(true);
		ic.setIcon(info.getGLIcon());
		ic.setTitle(info.getName());
		fakeView.setTag(info);
		fakeView.setOnClickListener(this);
		return fakeView;
	}

	/**
	 * Builds an icon from a resolved shortcut activity, with its label and icon loaded through
	 * PackageManager and converted to a bitmap.
	 */
	private GLView createResolveView(ResolveInfo rInfo) {
		PackageManager pm = mContext.getPackageManager();
		String caption = rInfo.activityInfo.loadLabel(pm).toString();
		Bitmap icon = IconBitmapUtils.drawableToIconBitmap(rInfo.activityInfo.loadIcon(pm), mContext);
		BitmapDrawable iconDrawable = new BitmapDrawable(getResources(), icon);

		// No ItemInfo exists for these, so the factory gets null and the icon and title are set by
		// hand.
		GLView resolveView = IconViewFactory.createIconView(getContext(), null, 2);
		IconView ic = (IconView) resolveView.findViewById(R.id.model_icon);
		GLModel3DView mdv = (GLModel3DView) ic.findViewById(R.id.model);
		if (mdv != null)
			mdv.setStaticMode(true);
		ic.setIcon(new BitmapGLDrawable(iconDrawable));
		ic.setTitle(caption);
		// The ResolveInfo tag marks this view in onAnimationEnd, where its self-made icon is
		// cleared.
		resolveView.setTag(rInfo);
		resolveView.setOnClickListener(this);
		return resolveView;
	}

	@Override
	public boolean handleMessage(int moduleId, int msgId, Message msg) {
		// msgId 0 opens the picker and msgId 1 closes it. The method returns false in every case.
		switch (msgId) {
			case 0 :
				currentScreenId = moduleId;
				// Cleared so that closing without a choice sends nothing.
				pendingTag = null;
				// arg1 == 1 shows the "current" row; a null message or any other arg1 hides it.
				if (msg != null && 1 == msg.arg1) {
					GLView cur = findViewById(R.id.action_current);
					cur.setVisibility(View.VISIBLE);
				} else {
					GLView cur = findViewById(R.id.action_current);
					cur.setVisibility(View.GONE);
				}
				if (msg != null && msg.obj != null && msg.obj instanceof ItemInfo) {
					currentInfo = (ItemInfo) msg.obj;
				} else {
					currentInfo = null;
				}
				show();
				break;
			case 1 :
				// Null means nothing was chosen, so no message goes out. The sentinel maps to a
				// null obj, which the receiver takes as clearing the action.
				if (pendingTag != null) {
					final Message message = Message.obtain();
					if (pendingTag == noneSentinel) {
						// 清除当前动作
						message.obj = null;
					} else {
						message.obj = pendingTag;
					}
					MessageDispatcher.getInstance().sendMessage(-1, currentScreenId, 36, message);
				}
				// Marks the picker closed.
				currentScreenId = -1;
				hide();
				break;
		}
		return false;
	}

	private void show() {
		// Searchers are rebuilt on each open so they reflect the current app and shortcut lists.
		appSearcher = new Searcher(mContext, 0);
		shortcutSearcher = new Searcher(mContext, 1);

		// Search text and filtered results from the previous open are cleared.
		appSearch.setText(null);
		appContent.setItems((ArrayList<Object>) null);
		shortcutSearch.setText(null);
		shortcutContent.setItems((ArrayList<Object>) null);

		setVisibility(View.VISIBLE);
		setHasPixelOverlayed(false);

		// Grows from 0.6 to full size while fading in over 250 ms; hide() plays the reverse.
		ScaleAnimation scale = new ScaleAnimation(0.6f, 1.0f, 0.6f, 1.0f, 1, 0.5f, 1, 0.5f);
		AlphaAnimation alpha = new AlphaAnimation(0, 1.0f);

		AnimationSet set = new AnimationSet(false);
		set.addAnimation(scale);
		set.addAnimation(alpha);
		set.setDuration(250);
		startAnimation(set);

		// 默认显示APP Tab
		animateIndicator(true, appTab.getLeft() + (appTab.getWidth() - tabIndicator.getWidth()) / 2);
		appTab.getView().setSelected(true);
		appFrame.setVisibility(View.VISIBLE);

		shortcutTab.getView().setSelected(false);
		shortcutFrame.setVisibility(View.INVISIBLE);

		folderTab.getView().setSelected(false);
		folderFrame.setVisibility(View.INVISIBLE);
		// The app grid is loaded on every open, because hide() clears it.
		loadAppContent();
		appLoaded = true;
		appContent.setScrollListener(appIndicator);
		appContent.setCurrentScreen(0);
		int pages = 0;
		int childCount = appContent.getChildCount();
		if (childCount == 0) {
			pages = 0;
		} else {
			pages = ((childCount - 1) / (gridColumns * gridRows)) + 1;
		}

		appContent.setScreenCount(pages);
		updateTitle();
		// Delete clears the current action
		findViewById(R.id.action_delete).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(GLView v) {
				pendingTag = noneSentinel;
				currentInfo = null;
				updateTitle();
			}
		});
		// Registered so back and home reach this view, and so both grids get AppManager changes
		// while open; hide() removes each one.
		KeyEventHandlerRegistry.getInstance().registerHandler(this);
		AppManager.getInstance().addObserver(appContent);
		AppManager.getInstance().addObserver(shortcutContent);

		// Paired with popTop() in hide().
		GLTopCoverView.pushTop(9);
	}

	/**
	 * Shows the localized "current" label, two spaces, then the item's name, or the "none" string
	 * when there is no name.
	 */
	private void updateTitle() {
		String title = getCurrentTitle();
		if (title != null) {
			title = getResources().getString(R.string.current) + "  " + title;
		} else {
			title = getResources().getString(R.string.current) + "  " + getResources().getString(R.string.none);
		}
		GLTextView currentTitleView = (GLTextView) findViewById(R.id.action_title);
		currentTitleView.setText(title);

		GLView delView = findViewById(R.id.action_delete);
		// Delete is enabled only while an item is assigned; after a delete tap, currentInfo is
		// null, so it disables itself.
		if (currentInfo == null) {
			delView.setEnabled(false);
		} else {
			delView.setEnabled(true);
		}
	}

	private void hide() {
		// The keyboard is hidden before the view becomes invisible, while the window token is
		// still in use.
		hideKeyboard();

		setVisibility(View.INVISIBLE);
		setHasPixelOverlayed(false);

		ScaleAnimation scale = new ScaleAnimation(1.0f, 0.6f, 1.0f, 0.6f, 1, 0.5f, 1, 0.5f);
		AlphaAnimation alpha = new AlphaAnimation(1.0f, 0);

		AnimationSet set = new AnimationSet(false);
		set.addAnimation(scale);
		set.addAnimation(alpha);
		set.setDuration(250);
		startAnimation(set);
		// Forces both grids to reload on the next open.
		appLoaded = false;
		shortcutLoaded = false;
		KeyEventHandlerRegistry.getInstance().unregisterHandler(this);
		AppManager.getInstance().removeObserver(appContent);
		AppManager.getInstance().removeObserver(shortcutContent);

		GLTopCoverView.popTop();
	}

	@Override
	protected void onAnimationEnd() {
		super.onAnimationEnd();
		// The condition holds only when visibility is INVISIBLE, which is the state hide() leaves,
		// so cleanup runs after the closing animation and not after the opening one.
		if (getVisibility() != View.VISIBLE && View.INVISIBLE == getVisibility()) {
			LineContentView linc = appContent;
			for (int i = 0; i < linc.getChildCount(); i++) {
				GLView v = linc.getChildAt(i);
				v.cleanup();
			}
			linc.removeAllViews();

			linc = shortcutContent;
			for (int i = 0; i < linc.getChildCount(); i++) {
				GLView v = linc.getChildAt(i);
				// Only activity icons were built here from bitmaps, so only their GL drawables are
				// cleared; app and fake icons come from their info objects.
				if (v.getTag() instanceof ResolveInfo) {
					IconView ivc = (IconView) v.findViewById(R.id.model_icon);
					GLDrawable glIcon = ivc.getIcon();
					if (glIcon != null) {
						glIcon.clear();
					}
				}
				v.cleanup();
			}
			linc.removeAllViews();
		}
	}

	@Override
	public boolean isHandlerActive() {
		return true;
	}

	/**
	 * Back and home close through the same path as a selection, so a pending choice or delete is
	 * still sent; returning true consumes the key.
	 */
	@Override
	public boolean onBackPressed() {
		handleMessage(19, 1, null);
		return true;
	}

	@Override
	public boolean isHandlerEnabled() {
		return true;
	}

	@Override
	public boolean onMenuPressed() {
		// Menu is consumed with no action.
		return true;
	}

	@Override
	public boolean isHandlerVisible() {
		return true;
	}

	@Override
	public boolean onHomePressed() {
		handleMessage(19, 1, null);
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Consumes every touch so none reach views beneath the picker.
		return true;
	}

	/**
	 * Returns the assigned item's display name by item type (1 app, 2 fake, 7 shortcut, 3 folder),
	 * or null for no item or any other type. An unnamed folder falls back to the generic folder
	 * string.
	 */
	private String getCurrentTitle() {
		String result = null;
		if (currentInfo != null) {
			if (1 == currentInfo.getItemType()) {
				result = ((AppInfo) currentInfo).getTitle();
			} else if (2 == currentInfo.getItemType()) {
				result = ((FakeInfo) currentInfo).getName();
			} else if (7 == currentInfo.getItemType()) {
				result = ((ShortcutInfo) currentInfo).getShortcutName();
			} else if (3 == currentInfo.getItemType()) {
				result = ((FolderInfo) currentInfo).getFolderName();
				if (result == null || result.equals("")) {
					result = getResources().getString(R.string.folder);
				}
			}
		}
		return result;
	}

	private void hideKeyboard() {
		// Uses the application context's input method service to hide any keyboard opened by the
		// search boxes.
		InputMethodManager manager = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		manager.hideSoftInputFromWindow(getWindowToken(), 0);
	}
}

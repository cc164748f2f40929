/*
 * Hosts the home screens as one horizontally scrolling row and routes touches, drags, clicks and
 * stored data to them. Children are full-size screens side by side: after addItems, child 0 is
 * always an LScreenView for a SimpleScreenInfo, followed by cell-grid ScreenViews and free-form
 * XScreenViews built from ScreenManager's list, each tagged with its screen model.
 * onInterceptTouchEvent sorts each gesture into a horizontal scroll, a vertical swipe, a
 * multi-touch pinch or a tap left to children, with gestureState carrying the decision to
 * onTouchEvent. Drags start in startDragItem, are tracked by onDragEnter, onDragOver and
 * onDragExit, and end in onDrop and onDropCompleted. onDrop moves item records between the screen,
 * dock, folder and free-form item managers. The managers answer through onLoaded and
 * handleMessage, which rebuild, refresh or remove the views that match each record.
 */
package com.melviria.launcherstyleoppof5theme.workspace;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.provider.Settings;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Toast;
import com.go.gl.animation.Animation;
import com.go.gl.animation.ScaleAnimation;
import com.go.gl.graphics.BitmapGLDrawable;
import com.go.gl.graphics.GLCanvas;
import com.go.gl.graphics.GLDrawable;
import com.go.gl.scroller.FastVelocityTracker;
import com.go.gl.scroller.ScreenScroller;
import com.go.gl.view.GLLayoutInflater;
import com.go.gl.view.GLView;
import com.go.gl.view.GLViewGroup;
import com.go.gl.view.GLViewParent;
import com.go.gl.widget.GLTextView;
import com.melviria.launcherstyleoppof5theme.AppSettings;
import com.melviria.launcherstyleoppof5theme.AppWidgetHostWrapper;
import com.melviria.launcherstyleoppof5theme.LauncherActivity;
import com.melviria.launcherstyleoppof5theme.LauncherApplication;
import com.melviria.launcherstyleoppof5theme.R;
import com.melviria.launcherstyleoppof5theme.appdrawer.AppDrawer;
import com.melviria.launcherstyleoppof5theme.common.animation.touch.IconViewActionListener;
import com.melviria.launcherstyleoppof5theme.common.animation.touch.TouchAnimationManager;
import com.melviria.launcherstyleoppof5theme.common.callback.ActionCallback;
import com.melviria.launcherstyleoppof5theme.common.callback.CountProvider;
import com.melviria.launcherstyleoppof5theme.common.callback.CountingHandler;
import com.melviria.launcherstyleoppof5theme.common.callback.LoadCallback;
import com.melviria.launcherstyleoppof5theme.common.callback.Request;
import com.melviria.launcherstyleoppof5theme.common.callback.ThemeLoadListener;
import com.melviria.launcherstyleoppof5theme.common.info.AppInfo;
import com.melviria.launcherstyleoppof5theme.common.info.AppWidgetInfo;
import com.melviria.launcherstyleoppof5theme.common.info.FakeInfo;
import com.melviria.launcherstyleoppof5theme.common.info.FolderInfo;
import com.melviria.launcherstyleoppof5theme.common.info.ItemInfo;
import com.melviria.launcherstyleoppof5theme.common.info.ShortcutInfo;
import com.melviria.launcherstyleoppof5theme.common.drag.DragController;
import com.melviria.launcherstyleoppof5theme.common.drag.DragController.DragListener;
import com.melviria.launcherstyleoppof5theme.common.drag.DragHandler;
import com.melviria.launcherstyleoppof5theme.common.drag.DragSource;
import com.melviria.launcherstyleoppof5theme.common.drag.DropTarget;
import com.melviria.launcherstyleoppof5theme.common.effect.animation.HandleAnimationClosing;
import com.melviria.launcherstyleoppof5theme.common.effect.animation.HandleAnimationOpening;
import com.melviria.launcherstyleoppof5theme.common.glext.metaballmenu.MetaballMenu;
import com.melviria.launcherstyleoppof5theme.common.guide.GLGuideDemoView;
import com.melviria.launcherstyleoppof5theme.common.ActionType;
import com.melviria.launcherstyleoppof5theme.common.GestureType;
import com.melviria.launcherstyleoppof5theme.common.GestureDetector2;
import com.melviria.launcherstyleoppof5theme.common.GestureListener;
import com.melviria.launcherstyleoppof5theme.common.PointerSnapshot;
import com.melviria.launcherstyleoppof5theme.common.ScrollSwipeDetector;
import com.melviria.launcherstyleoppof5theme.common.items.AppDrawerItem;
import com.melviria.launcherstyleoppof5theme.common.items.BaseItem;
import com.melviria.launcherstyleoppof5theme.common.items.DockItem;
import com.melviria.launcherstyleoppof5theme.common.items.FolderItem;
import com.melviria.launcherstyleoppof5theme.common.items.ItemInfoProvider;
import com.melviria.launcherstyleoppof5theme.common.items.ScreenItem;
import com.melviria.launcherstyleoppof5theme.common.items.XScreenItem;
import com.melviria.launcherstyleoppof5theme.common.manager.AppManager;
import com.melviria.launcherstyleoppof5theme.common.manager.AppWidgetRegistry;
import com.melviria.launcherstyleoppof5theme.common.manager.DockManager;
import com.melviria.launcherstyleoppof5theme.common.manager.FakeIconLauncher;
import com.melviria.launcherstyleoppof5theme.common.manager.FolderItemManager;
import com.melviria.launcherstyleoppof5theme.common.manager.KeyEventHandlerRegistry;
import com.melviria.launcherstyleoppof5theme.common.manager.MessageDispatcher;
import com.melviria.launcherstyleoppof5theme.common.manager.ModuleRegistry;
import com.melviria.launcherstyleoppof5theme.common.manager.Preferences;
import com.melviria.launcherstyleoppof5theme.common.manager.ScreenItemManager;
import com.melviria.launcherstyleoppof5theme.common.manager.ScreenItemManager2;
import com.melviria.launcherstyleoppof5theme.common.manager.ScreenManager;
import com.melviria.launcherstyleoppof5theme.common.manager.ShortcutManager;
import com.melviria.launcherstyleoppof5theme.common.manager.TaskRunner;
import com.melviria.launcherstyleoppof5theme.common.model.Param;
import com.melviria.launcherstyleoppof5theme.common.model.ScreenInfo;
import com.melviria.launcherstyleoppof5theme.common.model.SimpleScreenInfo;
import com.melviria.launcherstyleoppof5theme.common.model.XScreen;
import com.melviria.launcherstyleoppof5theme.common.model.XScreenPreInfo;
import com.melviria.launcherstyleoppof5theme.common.model.FolderFadeIconsEffect;
import com.melviria.launcherstyleoppof5theme.common.util.BitmapUtil;
import com.melviria.launcherstyleoppof5theme.common.util.DensityUtils;
import com.melviria.launcherstyleoppof5theme.common.util.FileUtils;
import com.melviria.launcherstyleoppof5theme.common.util.LayoutUtils;
import com.melviria.launcherstyleoppof5theme.common.util.Logger;
import com.melviria.launcherstyleoppof5theme.common.util.PackageUtils;
import com.melviria.launcherstyleoppof5theme.common.util.ScreenUtils;
import com.melviria.launcherstyleoppof5theme.common.util.ShortcutFactory;
import com.melviria.launcherstyleoppof5theme.common.util.WidgetUtils;
import com.melviria.launcherstyleoppof5theme.common.views.GLTopCoverView;
import com.melviria.launcherstyleoppof5theme.common.views.GLWidgetView;
import com.melviria.launcherstyleoppof5theme.common.views.appwidget.ConfigurableWidgetView;
import com.melviria.launcherstyleoppof5theme.common.views.appwidget.WidgetAdView;
import com.melviria.launcherstyleoppof5theme.common.views.celllayout.CellDropHelper;
import com.melviria.launcherstyleoppof5theme.common.views.celllayout.CellGrid;
import com.melviria.launcherstyleoppof5theme.common.views.celllayout.CellLayout;
import com.melviria.launcherstyleoppof5theme.common.views.factory.IconViewFactory;
import com.melviria.launcherstyleoppof5theme.common.views.icon.GLModel3DView;
import com.melviria.launcherstyleoppof5theme.common.views.icon.IconView;
import com.melviria.launcherstyleoppof5theme.common.views.toast.QuickToast;
import com.melviria.launcherstyleoppof5theme.common.wallpaper.WallpaperController;
import com.melviria.launcherstyleoppof5theme.dock.Dock;
import com.melviria.launcherstyleoppof5theme.preview.DragPreview;
import com.melviria.launcherstyleoppof5theme.settings.action.GesturesActioner;
import com.melviria.launcherstyleoppof5theme.statistics.UsageReporter;
import com.melviria.launcherstyleoppof5theme.update.UpdateVersionIntroductionView;
import com.melviria.launcherstyleoppof5theme.workspace.lscreen.LScreenView;
import com.melviria.launcherstyleoppof5theme.workspace.menu.MenuFactory;
import com.melviria.launcherstyleoppof5theme.workspace.screen.ScreenView;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.XScreenView;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.data.HostedViewInfo;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.data.XElement;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.data.XScreenImageElement;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The workspace consists of multiple screens.
 *
 * The workspace handles drops onto either a cell layout screen or a freely positioned XScreenView,
 * and moves item records between the screen, dock, folder and X screen managers.
 *
 * The workspace of screens.
 *
 * Root of the home screens. Each child is one screen whose tag holds its model (ScreenInfo,
 * XScreen or SimpleScreenInfo), and the manager callbacks in onLoaded keep those children in step
 * with the stored data.
 *
 * Acts as click, long-click, drag and gesture listener for the item views it creates.
 *
 * Scrolling container of home screens. It holds both cell-grid screens (ScreenView) and free-form
 * screens (XScreenView), and puts shortcuts, fake items and widgets on whichever screen is
 * current.
 *
 * Horizontally scrolling group of screens; each child is a ScreenView or XScreenView and fills the
 * whole workspace. It also answers the back, home and menu keys and relays drag, menu and gesture
 * callbacks.
 */
public class Workspace extends ScreenScrollerGroup
		implements GLView.OnClickListener, GLView.OnLongClickListener,
		DragListener, DropTarget, DragSource, IconViewActionListener,
		MetaballMenu.MenuListener, GestureListener, LoadCallback, ActionCallback,
		CountingHandler, CountProvider, ThemeLoadListener {
	private static final String TAG = "Workspace";
	/**
	 * Delay in milliseconds before onScrollFinish restarts an unfinished drag after the drag has
	 * scrolled onto a middle screen.
	 */
	private static final int REPEAT_DRAG_DUR = 700;

	/**
	 * Multiplier applied to the system's scaled minimum fling velocity in readDimensions; with a
	 * system value of 50 px/s the swipe threshold becomes 200 px/s.
	 */
	private static final int MIN_FLING_VELOCITY_FOR_SWIPE = 4;

	/**
	 * Set in onDragEnter and read by the delayed handler in onScrollFinish, which passes its
	 * source and item back to dragController.startDrag.
	 */
	private DragSource.DragInfo currentDragObject;
	/**
	 * Column count of the grid. createCellView and createXScreenView apply it to new screens, and
	 * onThemeLoaded replaces it from the screen_col parameter.
	 */
	private int cellCountX = 4;
	/**
	 * Row count of the grid, paired with cellCountX and replaced by the screen_row parameter in
	 * onThemeLoaded.
	 */
	private int cellCountY = 5;
	/**
	 * Cell-grid widget records whose view could not be created yet, keyed by appWidgetId.
	 * createItemView, restoreWidgetView and addWidget fill it; bindWidget places the widget and
	 * removes the entry once a view exists.
	 */
	HashMap<Integer, ScreenItem> pendingCellItems = new HashMap<Integer, ScreenItem>();
	/**
	 * Created in the constructor with this workspace passed in; setDragController can replace it.
	 */
	private DragController dragController;
	/**
	 * Free-form counterpart of pendingCellItems: XScreenItem records keyed by appWidgetId whose
	 * widget view is still missing, consumed and removed by bindWidget.
	 */
	HashMap<Integer, XScreenItem> dataById = new HashMap<Integer, XScreenItem>();
	/**
	 * Starts at -1 and becomes four times the slide_move_slop dimension in readDimensions; a
	 * vertical move must travel at least this far before it can count as a swipe.
	 */
	private int slideSlop = -1;
	/**
	 * Despite the name, holds the vertical fling threshold set in readDimensions, not a screen
	 * index; onInterceptTouchEvent compares the Y velocity in lastMotionX against it.
	 */
	private int currentScreen = -1;
	/**
	 * Holds the latest Y velocity returned by computeVelocity, in pixels per second; its sign
	 * gives the swipe direction as a fallback to the travelled distance.
	 */
	private float lastMotionX = 0;
	private FastVelocityTracker velocityTracker = new FastVelocityTracker();
	/**
	 * Set by message 21 and cleared by message 22. While true, interception uses interceptScroll,
	 * touches go to handleTouchLocked, and item clicks or long clicks only send a message instead
	 * of acting.
	 */
	private boolean editMode = false;
	/**
	 * True for 750 ms after gotoDefaultScreen starts scrolling; it keeps onInterceptTouchEvent
	 * intercepting every event and stops onClick from handling items.
	 */
	private boolean clickLocked = false;
    /**
     * Computes drop cells and performs cell drops for cell-grid screens; onDragExit, onPause and
     * onResume end its drag state on the current screen.
     */
    private CellDropHelper cellDropHelper;
	/**
	 * A widget view removed from its cell by restoreWidgetView, kept until its replacement is
	 * placed; attachPendingView re-adds it to the current screen if it was never replaced.
	 */
	private GLView lastTouchView;
	/**
	 * Built with this workspace as listener; onInterceptTouchEvent offers every event to it first,
	 * and onClick calls performClick on it after an item click was handled.
	 */
	private GestureDetector2 clickHandler;
	/**
	 * Shared WallpaperController; animateScroll passes it the scroll offsets and message 3 takes
	 * its drawable as the scroller background.
	 */
	private WallpaperController scrollAnimator;
	/**
	 * Swipe detector whose direction bits come from the gesture settings; onInterceptTouchEvent
	 * feeds it events while no gesture is chosen and onTouchEvent hands it the rest of a swipe.
	 */
	private ScrollSwipeDetector dragHelper;
	/**
	 * Receives the top cover on drag start and the raw pointer position on each drag-over.
	 */
	private DragHandler dragHandler;
	/**
	 * Holds the screen index saved when edit mode starts (message 21) so message 22 can scroll
	 * back to it; it does not hold a pointer id.
	 */
	private int activePointerId = -1;
	/**
	 * Deferred first setCurrentScreen call created by addItems when the scroller has no size yet;
	 * onSizeChanged runs it once and clears it.
	 */
	private Runnable pendingRunnable = null;
	/**
	 * True from onShowStart to onHideEnd of the metaball menu, blocking item clicks and long-click
	 * drags while the menu is shown.
	 */
	private boolean inputLocked = false;
	/**
	 * True between onDragStart and onDragEnd; scroll callbacks then update the top cover and
	 * updateXScreenVisibility stops all element animations.
	 */
	private boolean dragging = false;
	/**
	 * Last ScreenView whose grid onDragOver made visible.
	 */
	private ScreenView highlightedScreen;
	/**
	 * Element view of a free-form widget whose rebuilt widget view is still pending; bindWidget
	 * deletes that element once the new widget view is placed.
	 */
	private GLView pendingView;
	/**
	 * Index of the screen last settled on, clamped in setCurrentScreen and refreshed in
	 * onScrollFinish; updateXScreenVisibility uses it to tell the resting screen from its
	 * neighbours.
	 */
	private int currentScreenIndex = -1;

	/**
	 * Guards fadeInChildren so a second animated fade-in does not start while one is running;
	 * cleared when the animator ends.
	 */
	private boolean fadeInRunning = false;
	/**
	 * Guards fadeOutChildren in the same way; it is cleared in the end listener.
	 */
	private boolean fadeOutRunning = false;

	/**
	 * Last value passed to setDeferredInvalidate, which only walks the screens when the requested
	 * value differs from it.
	 */
	private boolean isDeferredInvalidate = false;
	private int touchSlop;
	private float lastMotionY;
	private GestureDetector2 gestureDetector;


	/**
	 * Creates the drag, drop, click and swipe helpers, sets the swipe direction bits and
	 * thresholds, applies the cycle-scrolling setting, and registers this view as a module.
	 * Manager observers are attached later, in onFinishInflate.
	 */
	public Workspace(Context context, AttributeSet attrs) {
		super(context, attrs);
		dragController = new DragController(this, context);
		cellDropHelper = new CellDropHelper(context);
		dragHandler = new DragHandler(this);
		clickHandler = new GestureDetector2(context, this);
		scrollAnimator = WallpaperController.getInstance(null);
		dragHelper = new ScrollSwipeDetector();

		int directions = 0;
		// Bit 1 is set when the first gesture entry is an up gesture, and bit 2 when the second
		// is a down gesture. Both bits are read in onInterceptTouchEvent.
		if (GesturesActioner.isUpGesture(
				GesturesActioner.getGestureAction(
						"{\"type\":2,\"fake_item_id\":18}"))) {
			directions |= 1;
		}
		if (GesturesActioner.isDownGesture(
				GesturesActioner.getGestureAction(
						"{\"type\":2,\"fake_item_id\":19}"))) {
			directions |= 2;
		}
		// In onInterceptTouchEvent a set bit turns off the built-in move branch for that
		// direction: bit 2 stops it from calling onSwipeDown, bit 1 stops it from calling
		// onSwipeUp. onThemeLoaded keeps both bits in step with the settings.
		dragHelper.setDirections(directions);

		// Must run before any touch arrives, because slideSlop starts at -1 and the velocity
		// threshold at -1, and both gate the swipe test.
		readDimensions();

		// Cycle scrolling follows the infinite scrolling setting
		boolean infiniteScrolling = (AppSettings.getInstance().getInt(
				1, "screen_infinite_scrolling", 1) == 0) ? false
				: true;

		// A stored value of 0 turns cycle mode off; any other value, including the default 1 used
		// when nothing is stored, turns it on. onThemeLoaded applies the same rule later.
		ScreenScroller.setCycleMode(this, infiniteScrolling);

		// cleanup unregisters this module again.
		ModuleRegistry.getInstance().registerModule(this);
	}

	/**
	 * Sets the two vertical swipe thresholds used by onInterceptTouchEvent. A move becomes a swipe
	 * only when both its distance reaches slideSlop and its speed reaches the value stored in
	 * currentScreen; for example a 10 px slop becomes 40 px.
	 */
	private void readDimensions() {
		Context context = getContext();
		// Swipe thresholds are four times the slide slop and the minimum fling velocity.
		this.slideSlop = getResources().getDimensionPixelOffset(
				R.dimen.slide_move_slop);
		this.slideSlop *= 4;
		// The fling threshold goes into the field named currentScreen, which is read only by the
		// swipe test.
		this.currentScreen = ViewConfiguration.get(context)
				.getScaledMinimumFlingVelocity()
				* MIN_FLING_VELOCITY_FOR_SWIPE;
	}

	/**
	 * Adds the event before computing, so the result includes the current move; the argument 1000
	 * gives pixels per second. Only the vertical component is returned, because only vertical
	 * swipes use it.
	 */
	private float computeVelocity(MotionEvent ev) {
		velocityTracker.addMovement(ev);
		velocityTracker.computeCurrentVelocity(1000);

		return velocityTracker.getYVelocity();
	}

	/**
	 * Decides whether a touch reaches the screens at all. While a drop animation is pending or a
	 * QuickToast is showing, the event is consumed without dispatch; while module 11 is visible it
	 * is refused by returning false; otherwise normal dispatch runs between the
	 * TouchAnimationManager down and up hooks.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean ret = false;

		if (TouchAnimationManager.getInstance().isPendingDrop()) {
			ret = true;
		} else if (QuickToast.isShowing()) {
			ret = true;
		} else {
			// onTouchDown runs even when dispatch is then skipped for module 11, but onTouchUp
			// runs only after a real dispatch.
			TouchAnimationManager.getInstance().onTouchDown(this, ev);
			CountProvider menuVisible = ModuleRegistry.getInstance().getModule(11);
			// while the menu is visible, touch events are not dispatched.
			if (menuVisible != null && ((GLView) menuVisible).getVisibility() == View.VISIBLE) {
				ret = false;
			} else {
				ret = super.dispatchTouchEvent(ev);
				TouchAnimationManager.getInstance().onTouchUp(this, ev);
			}
		}

		return ret;
	}

	/**
	 * Lays children side by side, each exactly the workspace width, so child i starts at i times
	 * the width; with a width of 1080 the third child spans 2160 to 3240. Every screen's bottom
	 * edge is the full height.
	 */
	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		int count = getChildCount();
		int childLeft = 0;
		int width = right - left;
		int height = bottom - top;
		int childRight = width;
		int paddingTop = getPaddingTop();

		for (int i = 0; i < count; i++) {
			GLViewGroup child = (GLViewGroup) getChildAt(i);
			// Free-form and L screens start at the top edge and cover the top padding; cell-grid
			// screens start below paddingTop.
			if ((child.getTag() instanceof XScreen)
					|| (child.getTag() instanceof SimpleScreenInfo)) {
				child.layout(childLeft, 0, childRight, height);
			} else {
				child.layout(childLeft, paddingTop, childRight, height);
			}
			// Both edges advance by one width so the next screen sits right after this one.
			childLeft += width;
			childRight += width;
		}
	}

	/**
	 * Attaches this view to the dispatcher, settings, key registry and the four data managers;
	 * from here on their callbacks reach onLoaded, handleMessage and the key handlers.
	 */
	@Override
	protected void onFinishInflate() {
		if (Logger.isEnabled()) {
			Logger.log(getClass(), "onFinishInflate", null);
		}

		MessageDispatcher.getInstance().registerMessageReceiver(this);
		AppSettings.getInstance().registerListener(1, this);
		KeyEventHandlerRegistry.getInstance().registerHandler(this);
		ScreenManager.getInstance().addObserver(this);
		ScreenItemManager2.getInstance().addObserver(this);
		ScreenItemManager.getInstance().attach(this);
		FolderItemManager.getInstance().addObserver(this);

		// The navigation bar height becomes the bottom padding, which onMeasure subtracts from the
		// height given to each screen.
		if (ScreenUtils.isNavigationBarVisible(mContext)) {
			setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(),
					ScreenUtils.getNavigationBarHeight(mContext));
		}
	}

	/**
	 * Detaches from the managers, key registry and message dispatcher in roughly the reverse order
	 * they were attached in onFinishInflate, and removes the module registered by the constructor.
	 */
	@Override
	public void cleanup() {
		if (Logger.isEnabled()) {
			Logger.log(getClass(), "cleanup", null);
		}

		super.cleanup();
		FolderItemManager.getInstance().removeObserver(this);
		ScreenItemManager.getInstance().detach(this);
		ScreenItemManager2.getInstance().removeObserver(this);
		ScreenManager.getInstance().removeObserver(this);
		KeyEventHandlerRegistry.getInstance().unregisterHandler(this);
		MessageDispatcher.getInstance().unregisterMessageReceiver(this);

		ModuleRegistry.getInstance().unregisterModule(this);
	}

	/**
	 * Outside edit mode, clickHandler sees the event first; if it consumes it, long presses are
	 * cancelled and the event is intercepted. Otherwise gestureState is updated, and the method
	 * returns true only for a recognised scroll or swipe, or while clickLocked is set, so ordinary
	 * taps reach the item views. In edit mode only horizontal scrolling is intercepted.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean ret = true;
		final int action = ev.getAction() & MotionEvent.ACTION_MASK;

		if (!editMode) {
			// In edit mode, we don't support double click and long click.
			if (clickHandler.consumeTouch(ev)) {
				// ret stays true here, so an event taken by the click detector is intercepted and
				// child views lose their pending long press.
				cancelChildLongPress(ev);
			} else {
				switch (action) {
				case MotionEvent.ACTION_DOWN:
					// Each new gesture starts unclassified, with its origin recorded and the
					// scroll flag cleared, so the previous gesture's state cannot leak into it.
					gestureState = GestureType.RESET;

					this.touchDownX = ev.getX();
					this.touchDownY = ev.getY();
					this.deltaX = 0;
					this.deltaY = 0;
					this.scrolling = false;

					// The scroller gets the down event now so it already has a start point if the
					// gesture later turns into a horizontal scroll.
					scroller.onTouchEvent(ev, action);

					break;
				case MotionEvent.ACTION_POINTER_DOWN:
					if (ev.getPointerCount() > 1) {
						// Only an unclassified gesture turns into MULTI_TOUCH; a gesture already
						// marked as scroll or swipe keeps its state when a second finger lands.
						if (gestureState == GestureType.RESET) {
							gestureState = GestureType.MULTI_TOUCH;
							cancelChildLongPress(ev);
						}
					}
					break;
				case MotionEvent.ACTION_CANCEL:
				case MotionEvent.ACTION_UP:
					gestureState = GestureType.RESET;
					break;
				case MotionEvent.ACTION_MOVE:
					// After a second finger or a long click, moves are no longer classified, so a
					// long-press drag cannot turn into a page scroll or a swipe.
					if (gestureState == GestureType.MULTI_TOUCH
							|| gestureState == GestureType.LONG_CLICK) {
						break;
					}

					lastMotionX = computeVelocity(ev);

					// The deltas are measured only until the slop is first crossed, so the
					// direction test below uses the move at the moment the slop was exceeded.
					if (!this.scrolling) {
						this.deltaX = Math.abs(ev.getX() - this.touchDownX);
						this.deltaY = Math.abs(ev.getY() - this.touchDownY);
						this.scrolling = isBeyondTouchSlop(deltaX, deltaY);
					}

					if (scrolling) {
						cancelChildLongPress(ev);
						// A move counts as horizontal while deltaY stays at or below deltaX times
						// scrollRatio; with scrollRatio 1, deltaX 40 and deltaY 15 give 15 <= 40,
						// so the page scrolls.
						if (deltaY <= deltaX * scrollRatio) {
							if (Logger.isEnabled()) {
								Logger.log(getClass(), "onInterceptTouchEvent", "on scroll");
							}
							gestureState = GestureType.SCROLL;
							scroller.onTouchEvent(ev, action);
							// Returning at once skips the swipe detector below; the rest of the
							// gesture goes to onTouchEvent, whose SCROLL branch drives the
							// scroller.
							return true;
						} else {
							// A positive difference means the finger moved down from where it
							// landed.
							float diff = ev.getY() - this.touchDownY;
							// Both thresholds must be met: with slideSlop 40, a 30 px vertical
							// move is ignored whatever its speed, and a 60 px move still needs its
							// velocity to reach the fling threshold.
							if (Math.abs(diff) < slideSlop
									|| Math.abs(lastMotionX) < currentScreen) {
								break;
							}

							// The down branch is tested first and accepts either a downward
							// distance or a downward velocity, so a move that ended above its
							// start but was still moving down counts as a down swipe.
							if (((dragHelper.getDirections() & 2) == 0)
									&& ((diff > 0) || (lastMotionX > 0))) {
								onSwipeDown();
								gestureState = GestureType.SWIPE_DOWN;

								UsageReporter.reportGestureScroll(false);

								// Returning true takes over the gesture; because gestureState is
								// SWIPE_DOWN, onTouchEvent consumes the remaining events without
								// scrolling.
								return true;
							} else if (((dragHelper.getDirections() & 1) == 0)
									&& ((diff < 0) || (lastMotionX < 0))) {
								onSwipeUp();
								gestureState = GestureType.SWIPE_UP;

								UsageReporter.reportGestureScroll(true);

								return true;
							}
						}
					}

					break;
				default:
					break;
				}

				// The swipe detector is consulted only while no other state has been chosen;
				// direction 1 is recorded as an up swipe and 2 as a down swipe, and the event
				// stays intercepted.
				if (gestureState == GestureType.RESET && dragHelper.onSwipeTouchEvent(ev)) {
					if (dragHelper.getDirection() == 1) {
						gestureState = GestureType.SWIPE_UP;

						UsageReporter.reportGestureScroll(true);
					} else if (dragHelper.getDirection() == 2) {
						gestureState = GestureType.SWIPE_DOWN;

						UsageReporter.reportGestureScroll(false);
					}

					cancelChildLongPress(ev);
				} else if (!clickLocked) {
					ret = false;
				}
			}
		} else {
			ret = interceptScroll(ev);
		}

		return ret;
	}

	/**
	 * Edit-mode version of the move test: no swipe or multi-touch handling and no long-press
	 * cancelling. It returns true only once a move passes the slop and is horizontal by the
	 * scrollRatio test; down, up and cancel events are never intercepted.
	 */
	protected boolean interceptScroll(MotionEvent ev) {
		int action = ev.getAction() & MotionEvent.ACTION_MASK;
		boolean ret = false;

		switch (action) {
		case MotionEvent.ACTION_DOWN: {
			gestureState = GestureType.RESET;

			this.touchDownX = ev.getX();
			this.touchDownY = ev.getY();
			this.deltaX = 0;
			this.deltaY = 0;
			this.scrolling = false;

			// As outside edit mode, the scroller gets the down event early so a later scroll has a
			// start point.
			scroller.onTouchEvent(ev, action);
		}
			break;
		case MotionEvent.ACTION_MOVE: {
			lastMotionX = computeVelocity(ev);

			if (!this.scrolling) {
				this.deltaX = Math.abs(ev.getX() - this.touchDownX);
				this.deltaY = Math.abs(ev.getY() - this.touchDownY);
				this.scrolling = isBeyondTouchSlop(deltaX, deltaY);
			}

			if (scrolling) {
				if (deltaY <= deltaX * scrollRatio) {
					if (Logger.isEnabled()) {
						Logger.log(getClass(), "onInterceptTouchEvent", "on scroll");
					}
					gestureState = GestureType.SCROLL;
					scroller.onTouchEvent(ev, action);
					ret = true;
				}
			}
		}
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP: {
			gestureState = GestureType.RESET;
		}
			break;
		default:
			break;
		}

		return ret;
	}

	// Cancels pending long presses on the current screen and its children.
	private void cancelChildLongPress(MotionEvent ev) {
		// The consumed flag is reset for every screen type, but pending long presses are cancelled
		// only when the current screen is a CellLayout, on the layout itself and on each of its
		// direct children.
		TouchAnimationManager.getInstance().setConsumed(false);
		GLView currentScreen = getCurrentScreenView();
		if (currentScreen instanceof CellLayout) {
			CellLayout cell = (CellLayout) currentScreen;
			if (cell != null) {
				cell.cancelLongPress();

				int childCount = cell.getChildCount();
				for (int i = 0; i < childCount; i++) {
					GLView icon = cell.getChildAt(i);
					icon.cancelLongPress();
				}

			}
		}

	}

	/**
	 * Stops the running touch animation, then reads the action stored for the up gesture and
	 * passes it back to GesturesActioner.setGestureAction under the same key, as the long-click
	 * and double-tap handlers do.
	 */
	public void onSwipeUp() {
		if (Logger.isEnabled()) {
			Logger.log(getClass(), "onSwipUp", null);
		}

		TouchAnimationManager.getInstance().finishTouch();

		String gesture = GesturesActioner.getGestureAction("pref_gestures_up");
		GesturesActioner.setGestureAction(mContext, "pref_gestures_up", gesture);
	}

	/**
	 * Mirror of onSwipeUp for the down gesture key.
	 */
	public void onSwipeDown() {
		if (Logger.isEnabled()) {
			Logger.log(getClass(), "onSwipDown", null);
		}

		TouchAnimationManager.getInstance().finishTouch();

		String gesture = GesturesActioner.getGestureAction("pref_gestures_down");
		GesturesActioner.setGestureAction(mContext, "pref_gestures_down", gesture);
	}

	/**
	 * Receives events only after interception or when no child handled them. A swipe in progress
	 * goes to the swipe detector and a recognised horizontal scroll to the scroller; any other
	 * event returns true without action, so the rest of a swipe or pinch is absorbed.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean ret = true;

		if (editMode) {
			ret = handleTouchLocked(ev);
		} else {
			if (dragHelper.isScrolling()) {
				ret = dragHelper.onScrollTouchEvent(ev);
			} else if (gestureState == GestureType.SCROLL) {
				ret = super.onTouchEvent(ev);
			}
		}

		return ret;
	}

	/**
	 * Edit-mode touch handling: only a recognised scroll reaches the scroller; other events are
	 * consumed with true.
	 */
	protected boolean handleTouchLocked(MotionEvent ev) {
		boolean ret = true;
		if (gestureState == GestureType.SCROLL) {
			ret = super.onTouchEvent(ev);
		}
		return ret;
	}

	/**
	 * Requires an exact width and throws otherwise. Each child is measured to the workspace size
	 * minus padding, AT_MOST for WRAP_CONTENT and EXACTLY otherwise; addView gives every screen
	 * MATCH_PARENT, so screens normally get exact sizes. With a 1920 px height and a 96 px bottom
	 * padding, each screen is measured 1824 px tall.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The size set by the superclass is replaced by setMeasuredDimension at the end.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		if (widthMode != MeasureSpec.EXACTLY) {
			throw new IllegalStateException(
					"Workspace can only be used in EXACTLY mode.");
		}

		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		int newHeightSize = heightSize;
		int newWidthSize = widthSize;
		final int verticalPadding = getPaddingTop() + getPaddingBottom();
		final int horizontalPadding = getPaddingLeft() + getPaddingRight();
		int maxChildHeight = 0;

		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			GLView view = getChildAt(i);
			final ViewGroup.LayoutParams lp = view.getLayoutParams();

			int childWidthMeasureSpec;
			int childHeightMeasureSpec;
			if (lp.width == ViewGroup.LayoutParams.WRAP_CONTENT) {
				childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(
						newWidthSize - horizontalPadding, MeasureSpec.AT_MOST);
			} else {
				childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(
						newWidthSize - horizontalPadding, MeasureSpec.EXACTLY);
			}

			if (lp.height == ViewGroup.LayoutParams.WRAP_CONTENT) {
				childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(
						newHeightSize - verticalPadding, MeasureSpec.AT_MOST);
			} else {
				childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(
						newHeightSize - verticalPadding, MeasureSpec.EXACTLY);
			}

			view.measure(childWidthMeasureSpec, childHeightMeasureSpec);
			maxChildHeight = Math.max(maxChildHeight, view.getMeasuredHeight());
		}

		// The height shrinks to the tallest child plus padding only when the parent allows
		// AT_MOST; otherwise the given height is kept.
		if (heightMode == MeasureSpec.AT_MOST) {
			newHeightSize = maxChildHeight + verticalPadding;
		}
		setMeasuredDimension(newWidthSize, newHeightSize);
	}

	/**
	 * Each scroll step updates the wallpaper offsets, lets the dock (module 3) follow the scroll
	 * position, and, during a drag, sets the top cover's alpha from the same x.
	 */
	@Override
	public void onScrollChanged(int x, int y) {
		super.onScrollChanged(x, y);
		animateScroll(x);

		Dock dock = (Dock) ModuleRegistry.getInstance().getModule(3);
		dock.adjustForScroll(this, x);

		if (dragging) {
			GLTopCoverView cover = LauncherApplication.getInstance().getLauncher().getTopCoverView();
			cover.updateAlpha(x);
		}
	}

	/**
	 * At the start of a scroll during a drag, the cover alpha is set from the current scroll
	 * position.
	 */
	@Override
	public void onScrollStart() {
		super.onScrollStart();

		if (dragging) {
			GLTopCoverView cover = LauncherApplication.getInstance().getLauncher().getTopCoverView();
			cover.updateAlpha(getScrollX());
		}
	}

	/**
	 * Runs the settle hooks for the current screen: free-form screens show their storage tip and L
	 * screens reset. During a drag it handles the cover and may restart the drag; otherwise it
	 * starts transition animations on the current free-form screen and clears them on the others.
	 */
	@Override
	public void onScrollFinish(int currentScreen) {
		super.onScrollFinish(currentScreen);

		if (getCurrentScreenView() instanceof XScreenView) {
			((XScreenView) getCurrentScreenView()).showSdcardTip();
		}

		if (getCurrentScreenView() instanceof LScreenView) {
			((LScreenView) getCurrentScreenView()).reset();
		}

		// Landing on the first or last screen resets the cover and returns before
		// currentScreenIndex is updated below.
		if (dragging) {
			GLTopCoverView cover = LauncherApplication.getInstance().getLauncher().getTopCoverView();
			cover.clearAlpha(currentScreen);

			if ((currentScreen == 0)
					|| (currentScreen == (this.getScreenCount() - 1))) {
				cover.resetCover();
				return;
			} else {
				// A new handler is created on each call; the message code only pairs this send
				// with the check inside dispatchMessage.
				final Handler handler = new Handler() {
					@Override
					public void dispatchMessage(Message msg) {
						if (msg.what == 538186021){
							int screen = getCurrentScreen();

							// The drag is restarted only if one is still recorded and the screen
							// shown after the delay is still neither the first nor the last.
							if (currentDragObject != null &&
									(screen != 0) && (screen != (getScreenCount() - 1))) {
								dragController.startDrag(currentDragObject.source, currentDragObject.item);
							}
						}
					}
				};
				Message msg = Message.obtain();
				msg.what = 538186021;
				// The restart runs REPEAT_DRAG_DUR (700 ms) after the scroll finished.
				handler.sendMessageDelayed(msg, REPEAT_DRAG_DUR);
			}
		} else {
			GLView currentScreenView = getCurrentScreenView();
			int childCount = getChildCount();
			for(int i = 0; i < childCount; i++){
				GLView screen = getChildAt(i);
				if(screen == currentScreenView){
					if (currentScreenView instanceof XScreenView) {
						((XScreenView)currentScreenView).startTransitionAnimations();
					}
				}else{
					if (screen instanceof XScreenView) {
						((XScreenView)screen).clearElementAnimations();
					}
				}
			}
		}

		// Records the settled screen for updateXScreenVisibility.
		currentScreenIndex = getCurrentScreen();
	}


	@Override
	public void onScreenChanged(int previousScreen, int newScreen) {
		super.onScreenChanged(previousScreen, newScreen);

		// The cover is refreshed only when the screen really changed.
		if (previousScreen != newScreen){
			GLTopCoverView.refreshCover();
		}
	}

	/**
	 * Passes the scroll position to the wallpaper controller only strictly between the first
	 * screen and the left edge of the last one; with five screens 1080 px wide the last starts at
	 * 4320, so x = 0 and x = 4320 are skipped.
	 */
	public void animateScroll(int x) {
		int childCount = getChildCount();

		if (childCount > 0) {
			int lastScreenOffset = getChildAt(childCount - 1).getLeft();

			if (x > 0 && x < lastScreenOffset) {
				scrollAnimator.applyOffsets((View) getGLRootView().getGLParent(), childCount, x,
						lastScreenOffset);
			}
		}
	}

	/**
	 * Always true, so every drag over the workspace is offered as a drop.
	 */
	@Override
	public boolean isDropEnabled() {
		Log.d(TAG, "isDropEnabled");
		return true;
	}

    /**
     * Handles a drop on the current screen. On a CellLayout the item becomes a cell view and is
     * placed, merged into a new folder with the item under it, or added to an existing folder; on
     * an XScreenView it is moved, merged or added to a folder element; on any other screen only
     * the floating drag view is cleared.
     */
    @Override
    // A drop happened here
    public void onDrop(DragSource.DragInfo dragInfo) {
        Log.d("Workspace", "onDrop");

        GLView current = getCurrentScreenView();
        if (current instanceof CellLayout) {
            // createDragView returns the dragged view itself for screen items, a new hidden icon
            // for drawer, dock and folder items, a cell-sized view for free-form elements, and
            // null for anything else, in which case nothing is placed.
            GLView view = createDragView(dragInfo);
            if (view == null) {
                showDragPreview(dragInfo);
            } else {
                GLView v = dragInfo.controller.getDragView();
                // The parent is taken before the drop moves the view; later branches use it to
                // tell whether the item came from a free-form screen.
                GLViewParent p = v.getGLParent();
                CellDropHelper.DropState ds = new CellDropHelper.DropState();
                // tryDropAt fills ds: when it returns false, state 1 selects the new-folder merge
                // below, state 2 the add-to-folder branch, and any other value the failure branch.
                ds.state = 0;
                if (cellDropHelper.tryDropAt(view, dragInfo, (CellLayout) current, ds)) {
                    // Runs before the dropped view is retagged below, so it saves only views
                    // already tagged ScreenItem, such as items moved within this grid or pushed
                    // aside by the drop; items from other sources are saved by addScreenItem
                    // further down.
                    ScreenItemManager2.getInstance().changeItemListPositions(collectMovedItems((CellLayout) current));
                    GLView temp = dragInfo.controller.getDragView();
                    // Straight-line distance between pointer down and drop; for example down at
                    // (100,100) and drop at (118,124) gives sqrt(324 + 576) = 30, which just
                    // reaches the 30 px move threshold.
                    int moveX = (int) Math.sqrt(Math.pow(dragInfo.downX - dragInfo.x, 2.0)
                            + Math.pow(dragInfo.downY - dragInfo.y, 2.0));
                    if (moveX >= 30) {
                        // statistics
                        UsageReporter.reportMove(temp);
                    }
                    // Items from the drawer, dock or a folder get a fresh ScreenItem on this
                    // screen, with a new id and the cell and span the drop wrote into the view's
                    // LayoutParams.
                    if (temp.getTag() instanceof ItemInfoProvider
                            && !(temp.getTag() instanceof ScreenItem)) {
                        ItemInfoProvider iProvider = (ItemInfoProvider) temp.getTag();
                        ItemInfo itemInfo = iProvider.getItemInfo();
                        int itemId = LayoutUtils.generateId(mContext);
                        ScreenView v1 = (ScreenView) getCurrentScreenView();
                        ScreenItem sItem = new ScreenItem(itemId, v1.getScreenId(), itemInfo);

                        view.setTag(sItem);
                        CellGrid.LayoutParams lp = (CellGrid.LayoutParams) view.getLayoutParams();
                        sItem.setCellPosition(lp.cellX, lp.cellY);
                        sItem.setSpan(lp.spanX, lp.spanY);
                        // A dock item is moved rather than copied: its view leaves the dock and
                        // its dock record is deleted. Its image path and title are carried over so
                        // a customised icon survives the move.
                        if (iProvider instanceof DockItem) {
                            GLViewParent dp = temp.getGLParent();
                            if (null != dp) {
                                ((GLViewGroup) dp).removeView(temp);
                            }
                            final DockItem dItem = (DockItem) iProvider;
                            DockManager.getInstance().removeDockItem(dItem);
                            sItem.setImgPath(dItem.getImagePath());
                            sItem.setTitle(dItem.getTitle());
                        } else if (iProvider instanceof FolderItem) {
                            FolderItem fItem = (FolderItem) iProvider;
                            sItem.setImgPath(fItem.getImagePath());
                            sItem.setTitle(fItem.getTitle());
                        }
                        //update IconView
                        IconView iconView = (IconView) view.findViewById(R.id.model_icon);
                        iconView.setIcon(sItem.createDrawable(getContext()));
                        iconView.setTitle(sItem.getTitle());

                        ScreenItemManager2.getInstance().addScreenItem((ScreenItem) view.getTag());
                    } else {
                        // A free-form element dropped on a grid is removed from its XScreenView
                        // and from the free-form store, then re-created as a ScreenItem on this
                        // screen.
                        if (temp.getTag() instanceof HostedViewInfo) {
                            // rebind LayoutParams data and tag
                            HostedViewInfo hInfo = (HostedViewInfo) temp.getTag();
                            if (p instanceof XScreenView) {
                                XScreenView xView = (XScreenView) p;
                                xView.removeElementView(hInfo);
                                ScreenItemManager.getInstance().removeScreenItemFromDb(hInfo.attrs, false);
                            }

                            int itemId = LayoutUtils.generateId(mContext);
                            ItemInfo itemInfo = hInfo.attrs.getItemInfo();
                            itemId = LayoutUtils.generateId(mContext);
                            ScreenView v1 = (ScreenView) getCurrentScreenView();
                            ScreenItem sItem = new ScreenItem(itemId, v1.getScreenId(), itemInfo);

                            view.setTag(sItem);
                            CellGrid.LayoutParams lp = (CellGrid.LayoutParams) view.getLayoutParams();
                            sItem.setCellPosition(lp.cellX, lp.cellY);
                            sItem.setSpan(lp.spanX, lp.spanY);
                            // Widgets keep their existing widget view; only icon items copy image
                            // and title and rebuild their icon.
                            if (!(itemInfo instanceof AppWidgetInfo)) {
                                sItem.setImgPath(hInfo.attrs.getImgPath());
                                sItem.setTitle(hInfo.attrs.getTitle());
                                //update IconView
                                IconView iconView = (IconView) view.findViewById(R.id.model_icon);
                                iconView.setIcon(sItem.createDrawable(getContext()));
                                iconView.setTitle(sItem.getTitle());
                            }

                            ScreenItemManager2.getInstance().addScreenItem((ScreenItem) view.getTag());
                        }
                    }
                } else if (ds.state == 1) {
                    GLView source = dragInfo.controller.getDragView();
                    final ScreenItem target = (ScreenItem) ds.view.getTag();

                    GLViewGroup gl = (GLViewGroup) ds.view.getGLParent();
                    gl.removeView(ds.view);

                    Runnable afterRunnable = null;
                    ItemInfoProvider toRemove;
                    Object obj = source.getTag();
                    // Drawer and folder items are only copied into the new folder here; no record
                    // is removed for them.
                    if (obj instanceof AppDrawerItem) {
                        AppDrawerItem aItem = (AppDrawerItem) obj;
                        toRemove = aItem;
                    } else if (obj instanceof FolderItem) {
                        FolderItem fItem = (FolderItem) obj;
                        toRemove = fItem;
                    } else if (obj instanceof DockItem) {
                        final DockItem dItem = (DockItem) obj;
                        toRemove = dItem;

                        // The dock view is removed now, while its dock record and both views are
                        // cleaned up only after the animation, in afterRunnable.
                        GLViewParent gvp = source.getGLParent();
                        if (null != gvp) {
                            ((GLViewGroup) gvp).removeView(source);
                        }
                        final GLView fView = source;
                        afterRunnable = new Runnable() {
                            @Override
                            public void run() {
                                DockManager.getInstance().removeDockItem(dItem);
                                ds.view.cleanup();
                                fView.cleanup();
                            }
                        };
                    } else {
                        // An element from a free-form screen is removed from that screen and its
                        // store now, and a ScreenItem copy with its image and title becomes the
                        // folder's second entry.
                        if (source.getTag() instanceof HostedViewInfo) {
                            // rebind LayoutParams data and tag
                            HostedViewInfo hInfo = (HostedViewInfo) source.getTag();
                            XScreenItem sItem = hInfo.attrs;

                            if (p instanceof XScreenView) {
                                XScreenView xView = (XScreenView) p;
                                xView.removeElementView(hInfo);
                                ScreenItemManager.getInstance().removeScreenItemFromDb(sItem, false);
                            }

                            int itemId = LayoutUtils.generateId(mContext);
                            ItemInfo itemInfo = sItem.getItemInfo();
                            itemId = LayoutUtils.generateId(mContext);
                            ScreenView v1 = (ScreenView) getCurrentScreenView();
                            ScreenItem sItemNew = new ScreenItem(itemId, v1.getScreenId(), itemInfo);
                            sItemNew.setImgPath(sItem.getImgPath());
                            sItemNew.setTitle(sItem.getTitle());
                            toRemove = sItemNew;
                        } else {
                            toRemove = (ScreenItem) view.getTag();
                        }
                        final ScreenItem toRemoveScreenItem = (ScreenItem) toRemove;
                        GLViewParent gvp = view.getGLParent();
                        if (null != gvp) {
                            ((GLViewGroup) gvp).removeView(view);
                        }
                        final GLView fView = view;
                        afterRunnable = new Runnable() {
                            @Override
                            public void run() {
                                ScreenItemManager2.getInstance().removeScreenItemFromDatabase(toRemoveScreenItem, false);
                                ds.view.cleanup();
                                fView.cleanup();
                            }
                        };
                    }
                    // The new folder is built at the target's cell, with the target as its first
                    // entry and the dragged item as its second.
                    GLView toView = addMergedItem(ds.cell, target, toRemove);

                    UsageReporter.reportMoveIntoScreen(((FolderInfo) (((BaseItem) toView.getTag()).getItemInfo())), source);
                    final Runnable afterRunnableNew = afterRunnable;
                    // Runs when the fly-in animation ends: the target's screen record is deleted
                    // first, then the source-specific cleanup, so stored data changes only after
                    // the animation.
                    final Runnable animEnd = new Runnable() {
                        @Override
                        public void run() {
                            ScreenItemManager2.getInstance().removeScreenItemFromDatabase(target, false);
                            if (afterRunnableNew != null) {
                                afterRunnableNew.run();
                            }
                        }
                    };
                    // Resetting the state keeps this drop result from carrying into the next drop.
                    ds.state = 0;

                    // Module 9 is the drag preview; a visible preview is closed by message 1
                    // before the animation starts.
                    DragPreview dPreview = (DragPreview) ModuleRegistry.getInstance().getModule(9);

                    if (dPreview.isPreviewVisible()) {
                        MessageDispatcher.getInstance().sendMessage(-1, 9, 1, null);
                    }

                    // 1. get target folder bg and preview
                    GLView veModel = ds.view.findViewById(R.id.model);
                    GLView veModelIcon = ds.view.findViewById(R.id.model_icon);

                    Rect rModel = new Rect(0, 0, veModel.getWidth(), veModel.getHeight());
                    // The destination is the second preview slot inside the folder icon, the slot
                    // a second entry occupies.
                    List<Rect> rsPreview = FolderInfo.computePreviewRects(rModel);
                    Rect rPreview = rsPreview.get(1);

                    CellGrid.LayoutParams lp = (CellGrid.LayoutParams) ds.view.getLayoutParams();
                    ((CellLayout) current).fillLayoutParams(lp);
                    // The flying view shrinks from the model size to the preview slot size; a 120
                    // px model and a 48 px slot give a scale of 0.4.
                    float scale = (float) rPreview.width() / (float) rModel.width();

                    // 2. get source icon bg and align bg center
                    IconView ivSrcIcon = (IconView) source.findViewById(R.id.model_icon);
                    int[] offset = IconView.getIconCenter(ivSrcIcon, source.getWidth(), source.getHeight());

                    // Puts the centre of the source's icon on the centre of the preview slot: with
                    // pixel x 200, slot left 60, model left 10, slot width 48 and icon centre x
                    // 60, the view moves to 200 + 60 + 10 + 24 - 60 = 234.
                    int desX = lp.getPixelX() + rPreview.left + veModel.getLeft() + rPreview.width() / 2 - offset[0];
                    // Vertical version of the same alignment; the offset between the icon centre
                    // and the view's centre is multiplied by the scale because the view shrinks
                    // around its centre.
                    int desY = (int) (lp.getPixelY() + rPreview.top + veModelIcon.getTop() + rPreview.height() / 2
                            - source.getHeight() / 2 + (source.getHeight() / 2 - offset[1]) * scale);

                    if (null != toView) {
                        // The new folder view is animated to that point at that scale over 200 ms,
                        // and animEnd runs when it finishes.
                        dragInfo.controller.animateView(toView, 200, desX, desY, scale, animEnd);
                    }

                } else if (ds.state == 2) {
                    // animation
                    GLView gView = dragInfo.controller.getDragView();
                    Object obj = gView.getTag();
                    int position;

                    Runnable afterRunnable = null;
                    ItemInfoProvider toRemove;
                    if (obj instanceof AppDrawerItem) {
                        AppDrawerItem aItem = (AppDrawerItem) obj;
                        toRemove = aItem;
                    } else if (obj instanceof FolderItem) {
                        FolderItem fItem = (FolderItem) obj;
                        toRemove = fItem;
                    } else if (obj instanceof DockItem) {
                        // A dock item's view leaves the dock now; its dock record is deleted in
                        // afterRunnable when the animation ends.
                        final DockItem dItem = (DockItem) obj;
                        toRemove = dItem;
                        GLViewGroup gvg = (GLViewGroup) gView.getGLParent();
                        gvg.removeView(gView);
                        final GLView fView = gView;
                        afterRunnable = new Runnable() {
                            @Override
                            public void run() {
                                DockManager.getInstance().removeDockItem(dItem);
                                fView.cleanup();
                            }
                        };
                    } else {
                        if (gView.getTag() instanceof HostedViewInfo) {
                            // rebind LayoutParams data and tag
                            HostedViewInfo hInfo = (HostedViewInfo) gView.getTag();
                            XScreenItem sItem = hInfo.attrs;

                            if (p instanceof XScreenView) {
                                XScreenView xView = (XScreenView) p;
                                xView.removeElementView(hInfo);
                                ScreenItemManager.getInstance().removeScreenItemFromDb(sItem, false);
                            }

                            int itemId = LayoutUtils.generateId(mContext);
                            ItemInfo itemInfo = sItem.getItemInfo();
                            itemId = LayoutUtils.generateId(mContext);
                            ScreenView v1 = (ScreenView) getCurrentScreenView();
                            ScreenItem sItemNew = new ScreenItem(itemId, v1.getScreenId(), itemInfo);
                            sItemNew.setImgPath(sItem.getImgPath());
                            sItemNew.setTitle(sItem.getTitle());
                            toRemove = sItemNew;
                        } else {
                            toRemove = (ScreenItem) view.getTag();
                        }
                        final ScreenItem toRemoveScreenItem = (ScreenItem) toRemove;
                        // For a screen item, view is the dragged view itself, so its own parent is
                        // left and its record deleted after the animation.
                        GLViewParent gvp = view.getGLParent();
                        if (null != gvp) {
                            ((GLViewGroup) gvp).removeView(view);
                        }
                        final GLView fView = view;
                        afterRunnable = new Runnable() {
                            @Override
                            public void run() {
                                ScreenItemManager2.getInstance().removeScreenItemFromDatabase(toRemoveScreenItem, false);
                                fView.cleanup();
                            }
                        };
                    }

                    // Adds the item to the folder and returns the folder's new entry count, or 0
                    // when the target is not a folder item.
                    position = animateRemoveView(ds.view, toRemove);

                    UsageReporter.reportPreview(((FolderInfo) (((BaseItem) ds.view.getTag()).getItemInfo())), gView);
                    ds.state = 0;

                    DragPreview dPreview = (DragPreview) ModuleRegistry.getInstance().getModule(9);

                    if (dPreview.isPreviewVisible()) {
                        MessageDispatcher.getInstance().sendMessage(-1, 9, 1, null);
                    }

                    // 1. get target folder bg and preview
                    GLView veModel = ds.view.findViewById(R.id.model);
                    GLView veModelIcon = ds.view.findViewById(R.id.model_icon);

                    Rect rModel = new Rect(0, 0, veModel.getWidth(), veModel.getHeight());
                    List<Rect> rsPreview = FolderInfo.computePreviewRects(rModel);
                    // The new entry's slot is its count minus one, kept between 0 and 2: after the
                    // add, 2 entries give slot 1, a result of 0 gives -1 and then slot 0, and 8
                    // entries give slot 2.
                    position = position - 1;
                    if (position < 0) {
                        position = 0;
                    }
                    if (position >= rsPreview.size()) {
                        position = 2;
                    }
                    Rect rPreview = rsPreview.get((int) position);

                    CellGrid.LayoutParams lp = (CellGrid.LayoutParams) ds.view.getLayoutParams();
                    ((CellLayout) current).fillLayoutParams(lp);
                    float scale = (float) rPreview.width() / (float) rModel.width();

                    // 2. get source icon bg and align bg center
                    IconView ivSrcIcon = (IconView) gView.findViewById(R.id.model_icon);
                    int[] offset = IconView.getIconCenter(ivSrcIcon, gView.getWidth(), gView.getHeight());

                    int desX = lp.getPixelX() + rPreview.left + veModel.getLeft() + rPreview.width() / 2 - offset[0];
                    int desY = (int) (lp.getPixelY() + rPreview.top + veModelIcon.getTop() + rPreview.height() / 2
                            - gView.getHeight() / 2 + (gView.getHeight() / 2 - offset[1]) * scale);
                    // Here the folder view itself is animated toward the slot, and afterRunnable
                    // runs when it ends.
                    dragInfo.controller.animateView(ds.view, 200, desX, desY, scale, afterRunnable);

                } else {
                    // Failure: the floating view is cleared and the cell view shown again; a
                    // dragged folder entry is written back to its folder, and the user sees a
                    // no-room toast.
                    showDragPreview(dragInfo);
                    view.setVisibility(VISIBLE);
                    GLView tempView = dragInfo.controller.getDragView();
                    if(tempView != null
                            && tempView.getTag() != null
                            && tempView.getTag() instanceof FolderItem) {
                        List<FolderItem> items = new ArrayList<FolderItem>();
                        FolderItem fItem = (FolderItem) tempView.getTag();
                        items.add(fItem);
                        FolderItemManager.getInstance().addFolderItems(items, fItem.getFolderId());
                    }
                    Toast.makeText(getContext(), LauncherApplication.getInstance().getResources().
                                    getString(R.string.workspace_addview_error),
                            Toast.LENGTH_SHORT).show();
                }
            }
        } else if (current instanceof XScreenView) {
            XScreenView screenView = (XScreenView) current;
            int screenId = screenView.getScreenId();
            GLView view = dragInfo.controller.getDragView();
            // The focused element is the one onDragOver highlighted under the drag; it is cleared
            // at once so the next drag starts with no focus.
            XElement target = screenView.getFocusedElement();
            screenView.clearFocusedElement();
            if (target != null) {
                ItemInfoProvider iProvider = target.attrs;
                // Dropping on a folder element adds the item to that folder and removes the source
                // where it is a moved item.
                if (iProvider.getItemInfo() instanceof FolderInfo) {
                    Object obj = view.getTag();
                    ItemInfo rItem = null;
                    ItemInfoProvider toRemove = null;
                    // Drawer and folder items are copied; screen, dock and free-form items lose
                    // their view and stored record.
                    if (obj instanceof AppDrawerItem) {
                        AppDrawerItem aItem = (AppDrawerItem) obj;
                        toRemove = aItem;
                        rItem = aItem.getItemInfo();
                    } else if (obj instanceof FolderItem) {
                        FolderItem fItem = (FolderItem) obj;
                        toRemove = fItem;
                        rItem = fItem.getItemInfo();
                    } else if (obj instanceof ScreenItem) {
                        ScreenItem sItem = (ScreenItem) obj;
                        toRemove = sItem;
                        rItem = sItem.getItemInfo();

                        GLViewGroup gvg = (GLViewGroup) view.getGLParent();
                        gvg.removeView(view);
                        ScreenItemManager2.getInstance().removeScreenItemFromDatabase(sItem, false);
                        view.cleanup();
                    } else if (obj instanceof DockItem) {
                        DockItem dItem = (DockItem) obj;
                        toRemove = dItem;
                        rItem = dItem.getItemInfo();

                        GLViewGroup gvg = (GLViewGroup) view.getGLParent();
                        gvg.removeView(view);
                        DockManager.getInstance().removeDockItem(dItem);
                        view.cleanup();
                    } else if (obj instanceof XElement) {
                        XElement xEle = (XElement) obj;
                        toRemove = xEle.attrs;
                        rItem = toRemove.getItemInfo();
                        screenView.removeElement(xEle, false);
                    }

                    FolderInfo info = (FolderInfo) iProvider.getItemInfo();

                    List<FolderItem> list = new ArrayList<FolderItem>();
                    // The new entry gets a fresh id, the folder's id and position 0.
                    FolderItem fItem = new FolderItem(LayoutUtils.generateId(mContext), info.getId(), rItem, 0);

                    // Image path and title are copied so a customised icon keeps its look inside
                    // the folder.
                    if (toRemove instanceof XScreenItem) {
                        XScreenItem sItem = (XScreenItem) toRemove;
                        fItem.setImagePath(sItem.getImgPath());
                        fItem.setTitle(sItem.getTitle());
                    } else if (toRemove instanceof FolderItem) {
                        FolderItem folderItem = (FolderItem) toRemove;
                        fItem.setImagePath(folderItem.getImagePath());
                        fItem.setTitle(folderItem.getTitle());
                    } else if (toRemove instanceof ScreenItem) {
                        ScreenItem screenItem = (ScreenItem) toRemove;
                        fItem.setImagePath(screenItem.getImagePath());
                        fItem.setTitle(screenItem.getTitle());
                    }

                    list.add(fItem);
                    UsageReporter.reportPreview((FolderInfo) iProvider.getItemInfo(), view);

                    FolderItemManager.getInstance().addFolderItems(list, info.getId());

                    // When the folder element has a view, its icon is redrawn from its record and
                    // the fade-in effect shows the new contents.
                    if (null != target.getView2()) {
                        IconView icon = (IconView) target.getView2().findViewById(R.id.model_icon);
                        icon.setIcon(((XScreenItem) iProvider).toGLDrawable(this.getContext()));

                        GLModel3DView view3d = (GLModel3DView) target.getView2().findViewById(R.id.model);
                        view3d.setFolderEffect(new FolderFadeIconsEffect(view3d, info));
                        view3d.startFolderEffect();
                    }
                } else {
                    Object obj = view.getTag();
                    ItemInfoProvider toRemove = null;
                    if (obj instanceof AppDrawerItem) {
                        AppDrawerItem aItem = (AppDrawerItem) obj;
                        toRemove = aItem;
                    } else if (obj instanceof FolderItem) {
                        FolderItem fItem = (FolderItem) obj;
                        toRemove = fItem;
                    } else if (obj instanceof ScreenItem) {
                        ScreenItem sItem = (ScreenItem) obj;
                        toRemove = sItem;

                        GLViewGroup gvg = (GLViewGroup) view.getGLParent();
                        gvg.removeView(view);
                        ScreenItemManager2.getInstance().removeScreenItemFromDatabase(sItem, false);
                        view.cleanup();
                    } else if (obj instanceof DockItem) {
                        DockItem dItem = (DockItem) obj;
                        toRemove = dItem;

                        // A dock item is removed only when its view still has a parent; otherwise
                        // its dock record stays.
                        GLViewParent gvp = view.getGLParent();
                        if (null != gvp) {
                            GLViewGroup gvg = (GLViewGroup) gvp;
                            DockManager.getInstance().removeDockItem(dItem);

                            gvg.removeView(view);
                            view.cleanup();
                        }
                    } else if (obj instanceof XElement) {
                        XElement xEle = (XElement) obj;
                        XScreenItem sItem = xEle.attrs;
                        screenView.removeElement(xEle, false);
                        toRemove = sItem;
                    }
                    // The target element is removed before the folder is created at its position.
                    screenView.removeElement(target, false);
                    // The target element's own x and y are the drop point.
                    GLView toView = addMergedItem(new int[]{target.x, target.y}, iProvider, toRemove);

                    // statistics
                    if (null != toView && toView.getTag() instanceof HostedViewInfo) {
                        FolderInfo rInfo = (FolderInfo) ((HostedViewInfo)toView.getTag()).attrs.getItemInfo();
                        UsageReporter.reportMoveIntoScreen(rInfo, view);
                    }
                }
            } else {
                int moveX = (int) Math.sqrt(Math.pow(dragInfo.downX - dragInfo.x, 2.0)
                        + Math.pow(dragInfo.downY - dragInfo.y, 2.0));
                if (moveX >= 30) {
                    // statistics
                    UsageReporter.reportMove(view);
                }
                GLViewParent p = view.getGLParent();
                // The item is already on a free-form screen: only hosted elements move, by the
                // pointer's travel. An element at (100,300) dragged from (150,350) to (190,330)
                // ends at (140,280).
                if (p instanceof XScreenView) {
                    XElement ele = (XElement) view.getTag();
                    if (ele instanceof HostedViewInfo) {
                        int offsetX = dragInfo.x - dragInfo.downX;
                        int offsetY = dragInfo.y - dragInfo.downY;
                        ele.applyPosition(ele.x + offsetX, ele.y + offsetY);
                        // ele.top receives the id of the screen the element now belongs to.
                        ele.top = screenId;
                        // An element dragged from another free-form screen is detached from that
                        // screen and added to this one.
                        if (view.getGLParent() != screenView) {
                            XScreenView xView = (XScreenView) view.getGLParent();
                            xView.removeElementView(ele);
                            xView.removeView(view);
                            screenView.addElement(ele);
                        }
                        // The new position is written to the element's config and then to the
                        // store.
                        ele.saveToConfig();
                        ScreenItemManager.getInstance().updateScreenItem(ele.attrs);
                    }
                } else {
                    // rebind LayoutParams data and tag
                    Object obj = view.getTag();
                    ItemInfo rItem = null;
                    if (obj instanceof AppDrawerItem) {
                        AppDrawerItem aItem = (AppDrawerItem) obj;
                        rItem = aItem.getItemInfo();
                    } else if (obj instanceof FolderItem) {
                        FolderItem fItem = (FolderItem) obj;
                        rItem = fItem.getItemInfo();
                    } else if (obj instanceof ScreenItem) {
                        ScreenItem sItem = (ScreenItem) obj;
                        rItem = sItem.getItemInfo();
                    } else if (obj instanceof DockItem) {
                        DockItem dItem = (DockItem) obj;
                        rItem = dItem.getItemInfo();
                    }

                    // Tags without an ItemInfo cannot be placed, so the drag is cancelled and the
                    // original view shown again.
                    if (null == rItem) {
                        dragInfo.controller.cancelDrag();
                        dragInfo.controller.getDragView().setVisibility(VISIBLE);
                        return;
                    }

                    int itemId = LayoutUtils.generateId(mContext);
                    XScreenItem sItem = new XScreenItem(itemId, screenId, rItem);

                    if (obj instanceof FolderItem) {
                        FolderItem fItem = (FolderItem) obj;
                        sItem.setImgPath(fItem.getImagePath());
                        sItem.setTitle(fItem.getTitle());
                    } else if (obj instanceof ScreenItem) {
                        ScreenItem scItem = (ScreenItem) obj;
                        sItem.setImgPath(scItem.getImagePath());
                        sItem.setTitle(scItem.getTitle());
                    } else if (obj instanceof DockItem) {
                        DockItem deItem = (DockItem) obj;
                        sItem.setImgPath(deItem.getImagePath());
                        sItem.setTitle(deItem.getTitle());
                    }

                    // The stored position is the drag view's top-left; the y value and the height
                    // are divided by DensityUtils.usableHeightRatio, so with a ratio of 0.9 a top
                    // at 450 px is stored as 500.
                    sItem.setCellPosition(dragInfo.x - dragInfo.xOffset,
                            (int) ((dragInfo.y - dragInfo.yOffset) / DensityUtils.usableHeightRatio));
                    sItem.setWidth(view.getWidth());
                    sItem.setHeight((int) (view.getHeight() / DensityUtils.usableHeightRatio));
                    IconView icon;
                    GLView glview = null;
                    // item types: 1 app, 2 fake, 7 shortcut, 3 folder, 4 app widget
                    if (1 == rItem.getItemType()) {
                        AppInfo fInfo = (AppInfo) rItem;
                        glview = IconViewFactory.createIconView(getContext(), fInfo, 1);
                        icon = (IconView) glview.findViewById(R.id.model_icon);
                        icon.setIcon(sItem.toGLDrawable(getContext()));
                        icon.setTitle(sItem.getTitle());
                    } else if (2 == rItem.getItemType()) {
                        FakeInfo fInfo = (FakeInfo) rItem;
                        glview = IconViewFactory.createIconView(getContext(), fInfo, 1);
                        icon = (IconView) glview.findViewById(R.id.model_icon);
                        icon.setIcon(sItem.toGLDrawable(getContext()));
                        icon.setTitle(sItem.getTitle());
                    } else if (7 == rItem.getItemType()) {
                        ShortcutInfo sInfo = (ShortcutInfo) rItem;
                        glview = IconViewFactory.createIconView(getContext(), sInfo, 1);
                        icon = (IconView) glview.findViewById(R.id.model_icon);
                        icon.setIcon(sItem.toGLDrawable(getContext()));
                        icon.setTitle(sItem.getTitle());
                    } else if (3 == rItem.getItemType()) {
                        FolderInfo fInfo = (FolderInfo) rItem;
                        glview = IconViewFactory.createIconView(getContext(), fInfo, 1);
                        icon = (IconView) glview.findViewById(R.id.model_icon);
                        icon.setIcon(sItem.toGLDrawable(getContext()));
                        icon.setTitle(sItem.getTitle());
                    } else if (4 == rItem.getItemType()) {
                        AppWidgetInfo aInfo = (AppWidgetInfo) rItem;
                        AppWidgetProviderInfo pInfo = AppWidgetRegistry
                                .getInstance()
                                .findProvider(mContext,
                                        sItem.getComponentString());
                        if (null != pInfo) {
                            // An add value of 0 lets createWidgetView bind the widget through the
                            // activity and may start its configuration, returning null in that
                            // case.
                            glview = this.createWidgetView(aInfo.getId(),
                                    pInfo.provider, 0L);
                        }
                    }

                    // The item is placed and saved first; a moved screen or dock item then loses
                    // its old view and record, while drawer and folder items are copied.
                    if (glview != null) {
                        screenView.addItemAt(sItem, glview);
                        ScreenItemManager.getInstance().addScreenItem(sItem);
                        // remove from
                        // desk
                        if (obj instanceof ScreenItem) {
                            ScreenItem scItem = (ScreenItem) obj;
                            GLViewParent gvp = view.getGLParent();
                            if (null != gvp) {
                                ((GLViewGroup) gvp).removeView(view);
                            }
                            ScreenItemManager2.getInstance().removeScreenItemFromDatabase(scItem, false);
                        } else if (obj instanceof DockItem) {
                            DockItem dItem = (DockItem) obj;
                            GLViewParent gvp = view.getGLParent();
                            if (null != gvp) {
                                ((GLViewGroup) gvp).removeView(view);
                            }
                            DockManager.getInstance().removeDockItem(dItem);
                        }
                    } else {
                        // Without a view nothing is placed, so the drag is cancelled and the
                        // source view shown again.
                        dragInfo.controller.cancelDrag();
                        dragInfo.controller.getDragView().setVisibility(VISIBLE);
                        return;
                    }
                }
            }

            // Clears the preview and the floating drag view after the free-form handling.
            showDragPreview(dragInfo);
        } else {
            showDragPreview(dragInfo);
        }
    }

    /**
     * A long click on the workspace is ignored while module 11 is visible or edit mode is on.
     * Otherwise it runs the long-click gesture setting, records the gesture type and gives
     * haptic feedback. It returns false on every path.
     */
    class GestureLongClickListener implements OnLongClickListener {
        @Override
        public boolean onLongClick(GLView view) {
            // The report is made before the checks below, so ignored long presses are counted too.
            UsageReporter.reportNewScreenPreview();
            if (Logger.isEnabled()) {
                Logger.log(getClass(), "onLongClick", null);
            }

            CountProvider cp = ModuleRegistry.getInstance().getModule(11);
            if (cp != null && ((GLView) cp).getVisibility() == VISIBLE) {
                return false;
            }

            if (Workspace.this.editMode) {
                return false;
            }
            String dgesture = "pref_gestures_long_click";
            String selectedgesture = GesturesActioner.getGestureAction(dgesture);
            // The stored value is read and run under the same key.
            GesturesActioner.setGestureAction(getContext(), dgesture, selectedgesture);
            // LONG_CLICK makes onInterceptTouchEvent skip move classification for the rest of this
            // gesture.
            gestureState = GestureType.LONG_CLICK;
            // 0 is the platform's long-press haptic feedback constant.
            performHapticFeedback(0);

            return false;
        }
    }

	/**
	 * Closes the drag preview (module 9) if it is visible, removes the floating drag view and
	 * shows the original content view again; the drop paths call it to end the visual drag.
	 */
	private void showDragPreview(DragInfo dragInfo) {
		if (((DragPreview) ModuleRegistry.getInstance().getModule(9)).isPreviewVisible()) {
			MessageDispatcher.getInstance().sendMessage(-1, 9, 1, null);
		}

		dragInfo.dragView.remove();
		dragInfo.dragView.getContentView().setVisibility(VISIBLE);

	}

	@Override
	public void onDragEnter(DragInfo dragInfo) {
		Log.d("Workspace", "onDragEnter");
		// Kept so a drag interrupted by a screen scroll can be restarted from onScrollFinish.
		currentDragObject = dragInfo;
		Object tag = dragInfo.dragView.getContentView().getTag();
		// A plain free-form element hides its floating drag view; its position is sent as messages
		// from onDragOver instead.
		if (tag instanceof XElement) {
			if (!(tag instanceof HostedViewInfo)) {
				dragInfo.dragView.setVisibility(GLView.INVISIBLE);
			}
		}

	}

	@Override
	public void onDragOver(DragInfo dragInfo) {
		Log.d("Workspace", "onDragOver");
		int[] resolvedCell = null;
		Object tag = dragInfo.dragView.getContentView().getTag();
		// Plain free-form elements send the top-left of the drag view as arg1 and arg2 to target 7
		// with code 20, and get no cell or focus handling here.
		if (tag instanceof XElement && !(tag instanceof HostedViewInfo)) {
			Message message = Message.obtain();
			message.arg1 = dragInfo.x - dragInfo.xOffset;
			message.arg2 = dragInfo.y - dragInfo.yOffset;
			MessageDispatcher.getInstance().sendMessage(-1, 7, 20, message);
		} else {
			// On a grid, the drop cell is resolved so it can be highlighted below.
			if (getCurrentScreenView() instanceof ScreenView) {
				resolvedCell = cellDropHelper.computeDropTarget(dragInfo, getCurrentScreenView());
			} else if (getCurrentScreenView() instanceof XScreenView) {
				// The focus test on free-form screens uses the centre of the drag view, not the
				// pointer.
				int dragregionCentreX = dragInfo.x - dragInfo.xOffset + dragInfo.dragView.getWidth() / 2;
				int dragRegionCentreY = dragInfo.y - dragInfo.yOffset + dragInfo.dragView.getHeight() / 2;
				if (tag instanceof XElement) {
					ItemInfo item = ((XElement) tag).attrs.getItemInfo();
					// Only apps, shortcuts and badge-free fake items can focus an element as a
					// merge target; by operator precedence this reads AppInfo, or FakeInfo without
					// badge, or ShortcutInfo.
					if (item instanceof AppInfo || (item instanceof FakeInfo) && !((FakeInfo) item).hasBadge()
							|| (item instanceof ShortcutInfo)) {
						((XScreenView) getCurrentScreenView()).showFocusOnElement(dragregionCentreX, dragRegionCentreY, (XElement) tag);
					}
				} else if (tag instanceof ScreenItem) {
					ItemInfo item = ((ScreenItem) tag).getItemInfo();
					if (item instanceof AppInfo || (item instanceof FakeInfo) && !((FakeInfo) item).hasBadge()
							|| (item instanceof ShortcutInfo)) {
						((XScreenView) getCurrentScreenView()).showFocusOnElement(dragregionCentreX, dragRegionCentreY,
								(XElement) null);
					}

				} else if (tag instanceof DockItem) {
					ItemInfo item = ((DockItem) tag).getItemInfo();
					if (item instanceof AppInfo || (item instanceof FakeInfo) && !((FakeInfo) item).hasBadge()
							|| (item instanceof ShortcutInfo)) {
						((XScreenView) getCurrentScreenView()).showFocusOnElement(dragregionCentreX, dragRegionCentreY,
								(XElement) null);
					}
				} else if (tag instanceof AppDrawerItem || tag instanceof FolderItem) {
					((XScreenView) getCurrentScreenView()).showFocusOnElement(dragregionCentreX, dragRegionCentreY, (XElement) null);
				}
			}
			// The drag handler gets the raw pointer position, not the drag view's corner.
			dragHandler.updateDragPosition(dragInfo.x, dragInfo.y);
		}

		// Every screen's grid is hidden first so only the current screen's grid shows below.
		for (int i = 0; i < getChildCount(); i++) {
			if (getChildAt(i) instanceof ScreenView) {
				((ScreenView) getChildAt(i)).setGridVisible(false);
			}
		}

		if (getCurrentScreenView() instanceof ScreenView) {
			highlightedScreen = (ScreenView) getCurrentScreenView();
			highlightedScreen.setGridVisible(true);
			// The cell is highlighted only when a grid drop target was resolved on this call.
			if (resolvedCell != null) {
				highlightedScreen.setHighlightCell(resolvedCell);
			}
		}

	}

	@Override
	public void onDragExit(DragInfo dragInfo) {
		Log.d("Workspace", "onDragExit");

		Object tag = dragInfo.dragView.getContentView().getTag();
		// Everything except a plain free-form element ends drag state here.
		if (!(tag instanceof XElement) || tag instanceof HostedViewInfo) {
			if (getCurrentScreenView() instanceof ScreenView) {
				cellDropHelper.onDragEnd(getCurrentScreenView());
				cellDropHelper.endDragOnLayout(getCurrentScreenView());
			} else if (getCurrentScreenView() instanceof XScreenView) {
				// Free-form screens clear their drag state 100 ms later, and every free-form
				// screen is cleared, not only the current one.
				postDelayed(new Runnable() {
					@Override
					public void run() {
						int childCount = getChildCount();
						for (int i = 0; i < childCount; i++) {
							GLView view = getChildAt(i);
							if (view instanceof XScreenView) {
								((XScreenView) view).clearDragState();
							}
						}
					}
				}, 100L);
			}
		}

	}

	@Override
	public boolean acceptDrop(DragInfo dragInfo) {
		Log.d("Workspace", "acceptDrop");
		// Always true; onDrop decides where and how the item lands.
		return true;
	}

	@Override
	public void getDropRect(Rect rect) {
		rect.left = getLeft();
		rect.top = getTop();
		rect.right = getRight();
		rect.bottom = getBottom();
	}

	@Override
	public void onDragStart(DropTarget target, Object extra, int dragAction) {
		Log.d("Workspace", "onDragStart");

		// Turns on the drag-only scroll behaviour: cover updates and the restart in
		// onScrollFinish.
		dragging = true;
		final GLTopCoverView cover = LauncherApplication.getInstance().getLauncher().getTopCoverView();
		dragHandler.setTopCover(cover);
		// Pushes cover level 7; onDragEnd pops it 500 ms after the drag ends.
		GLTopCoverView.pushTop(7);

	}

	@Override
	public void onDragEnd() {
		Log.d("Workspace", "onDragEnd");
		// Ends the drag-only scroll behaviour, resets the cover and hides every grid shown by
		// onDragOver.
		dragging = false;
		LauncherApplication.getInstance().getLauncher().getTopCoverView().resetCover();
		dragHandler.clearTopCover();
		for (int i = 0; i < getChildCount(); i++) {
			if (getChildAt(i) instanceof ScreenView) {
				((ScreenView) getChildAt(i)).setGridVisible(false);
			}
		}
		GLTopCoverView.popTopDelayed(500L);
	}

	/**
	 * A long press outside the item's model area is passed to the screen's own long-click handler.
	 * Inside it, edit mode only sends a message; otherwise, unless the menu has locked input, the
	 * touch animation manager may take the press (it later calls onViewAction with 101) or the
	 * drag starts at once. It returns true on every path.
	 */
	@Override
	public boolean onLongClick(GLView view) {

		if (!hitsModelView(view)) {
			getCurrentScreenView().performLongClick();
		} else {
			if (editMode) {
				MessageDispatcher.getInstance().sendMessage(1, 7, 29, null);
			} else if (!inputLocked) {
				if (Logger.isEnabled())
					Logger.debug(getClass(), "onLongClick", null);
				if (!TouchAnimationManager.dispatchToIcon(view, 101)) {
					startDragItem(view);
				}
				gestureState = GestureType.LONG_CLICK;

			}
		}
		return true;
	}

	/**
	 * Start drag item.
	 * 
	 * @param view
	 *            the drag item view
	 */
	private void startDragItem(GLView view) {
		// Plain free-form elements are dragged at their own size and stay visible in place.
		if (view.getTag() instanceof XElement && !(view.getTag() instanceof HostedViewInfo)) {
			dragController.startDrag(view, this, null, 0, null, 1f);
			view.setVisibility(GLView.VISIBLE);
			Object tag = getCurrentScreenView().getTag();
			if (tag instanceof XScreen) {
				XScreen xScreen = (XScreen) tag;
				Long pkgId = xScreen.getXPkgId();
				Integer index = xScreen.getIndex();
			}
		} else {
			GLView parent = getCurrentScreenView();
			// Other items are first released from the CellLayout and then dragged at scale 1.2,
			// followed by a message, and the launcher goes fullscreen for the drag.
			if (parent instanceof CellLayout) {
				((CellLayout) parent).releaseView(view);
			}

			// Other items start the drag at 1.2 times their size; message 6/0 sent next is matched
			// by 6/1 in onDropCompleted.
			dragController.startDrag(view, this, null, 0, null, 1.2f);
			Message message = new Message();
			message.obj = view.getTag();
			MessageDispatcher.getInstance().sendMessage(getCount(), 6, 0, message);

			LauncherApplication.getInstance().getLauncher().enterFullscreen();
		}

		// The usage mark is made for every drag except plain free-form elements.
		if (!(view.getTag() instanceof XElement) || (view.getTag() instanceof HostedViewInfo)) {
			UsageReporter.markDefault(view);
		}
	}

	@Override
	public void onClick(GLView view) {
		Log.d("debug",
				"id:"
						+ Settings.Secure.getString(getContext().getContentResolver(), Settings.Secure.ANDROID_ID));

		// Only taps inside the item's model area count; edit mode sends a message, and clickLocked
		// or inputLocked drop the tap.
		if (hitsModelView(view)) {
			if (Logger.isEnabled()) {
				Logger.debug(getClass(), "onClick", "item=" + view.getTag());
			}
			if (editMode) {
				MessageDispatcher.getInstance().sendMessage(1, 7, 29, null);
			} else if (!clickLocked && !inputLocked) {
				boolean responseClick = false;
				// The touch animation manager may take the click and later call onViewAction with
				// 100; otherwise the item is handled now.
				if (!TouchAnimationManager.dispatchToIcon(view, 100)) {
					responseClick = handleItemClick(view);
				}

				// clickHandler.performClick runs only when the item reacted.
				if (responseClick) {
					clickHandler.performClick();
				}
			}
		}
	}

	/**
	 * Checks the last touch point (touchX, touchY) against the screen rectangle of the view's
	 * model child; a view without a model child counts as hit. For a model drawn at
	 * (100,200)-(220,320), a touch at (150,330) misses.
	 */
	private boolean hitsModelView(GLView view) {
		GLView model = view.findViewById(R.id.model);
		if (model != null) {
			Rect r = new Rect();
			model.getGlobalVisibleRect(r);

			if (!r.contains((int) touchX, (int) touchY)) {
				return false;
			}
		}
		return true;
	}

	// the click is responded
	private boolean handleItemClick(GLView view) {
		// Widget views always report a response; for configurable or ad widgets a click rebuilds
		// or re-downloads the widget. Other views act by their tag, and any tag or type without an
		// action reports no response.
		boolean responseClick = true;
		if (view instanceof GLWidgetView) {
			View v = ((GLWidgetView) view).getView();
			((GLWidgetView) view).setDispatchTouchEventEnabled(true);
			if (v != null && v instanceof ConfigurableWidgetView && ((ConfigurableWidgetView) v).isConfigurable()) {
				if (view.getTag() instanceof ScreenItem) {
					restoreWidgetView((ScreenItem) view.getTag(), view);
				} else if (view.getTag() instanceof HostedViewInfo) {
					restoreHostedWidget((HostedViewInfo) view.getTag(), view);
				}
			}
			if (v != null && v instanceof WidgetAdView) {
				if (view.getTag() instanceof ScreenItem) {
					restoreWidgetView((ScreenItem) view.getTag(), view);
				} else if (view.getTag() instanceof HostedViewInfo) {
					restoreHostedWidget((HostedViewInfo) view.getTag(), view);
				}
			}
		} else {
			Object tag = view.getTag();
			if (tag == null) {
				responseClick = false;
			} else {
				UsageReporter.reportClick(view);
				if (tag instanceof ScreenItem) {
					ScreenItem item = (ScreenItem) tag;
					// Type 3 is a folder: its centre in the screen and the view are sent as
					// message 9 to target 11 instead of launching anything.
					if (item.getItemType() == 3) {
						Message msg = new Message();
						Bundle data = new Bundle();
						data.putInt("x", view.getLeft() + view.getWidth() / 2);
						data.putInt("y", view.getTop() + view.getHeight() / 2);
						msg.setData(data);
						msg.obj = view;
						MessageDispatcher.getInstance().sendMessage(-1, 11, 9, msg);
					} else {
						ScreenItemManager2.getInstance().handleScreenItemClick(item, view);
					}
				} else if (tag instanceof HostedViewInfo) {
					HostedViewInfo hostedView = (HostedViewInfo) tag;
					// Hosted elements use the item type numbers: 1 app, 3 folder, 7 shortcut, 2
					// fake item.
					if (1 == hostedView.attrs.getItemType()) {
						AppInfo appInfo = (AppInfo) hostedView.attrs.getItemInfo();
						AppManager.getInstance().launchApp(appInfo);
					} else if (3 == hostedView.attrs.getItemType()) {
						FolderInfo folderInfo = (FolderInfo) hostedView.attrs.getItemInfo();
						Message msg = new Message();
						Bundle data = new Bundle();
						data.putInt("x", view.getLeft() + view.getWidth() / 2);
						data.putInt("y", view.getTop() + view.getHeight() / 2);
						msg.setData(data);
						msg.obj = view;
						MessageDispatcher.getInstance().sendMessage(-1, 11, 9, msg);
					} else if (7 == hostedView.attrs.getItemType()) {
						// The shortcut launch gets the view's bounds in its parent as the start
						// rectangle.
						Rect from = new Rect(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
						ShortcutManager.getInstance().launchShortcut((ShortcutInfo) hostedView.attrs.getItemInfo(), from);
					} else if (2 == hostedView.attrs.getItemType()) {
						FakeIconLauncher.launch((FakeInfo) hostedView.attrs.getItemInfo(), view);
					}
				} else if (tag instanceof XElement) {
					XElement element = (XElement) tag;
					// Plain elements use their own sourceType numbering, shown by the casts: 1
					// app, 3 shortcut, 4 folder, 2 fake item. An app falls back to the source when
					// no user data is set.
					if (1 == element.sourceType) {
						AppInfo appInfo = (AppInfo) element.getUserData();
						if (appInfo == null) {
							appInfo = (AppInfo) element.getSource();
						}
						AppManager.getInstance().launchApp(appInfo);
					} else if (3 == element.sourceType) {
						ShortcutInfo shortcutInfo = (ShortcutInfo) element.getSource();
						Rect from = new Rect(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
						ShortcutManager.getInstance().launchShortcut(shortcutInfo, from);
					} else if (4 == element.sourceType) {
						FolderInfo folderInfo = (FolderInfo) element.getSource();
						Message msg = new Message();
						Bundle data = new Bundle();
						data.putInt("x", view.getLeft() + view.getWidth() / 2);
						data.putInt("y", view.getTop() + view.getHeight() / 2);
						msg.setData(data);
						// For elements the message carries the FolderInfo rather than the view,
						// unlike the two folder cases above.
						msg.obj = folderInfo;
						MessageDispatcher.getInstance().sendMessage(-1, 11, 9, msg);
					} else if (2 == element.sourceType) {
						FakeIconLauncher.launch((FakeInfo) element.getSource(), null, true);
					} else if (element.supportsEdit()) {
						element.needsRebuild(mContext);
					} else {
						responseClick = false;
					}
				} else {
					responseClick = false;
				}
			}
		}
		return responseClick;
	}

    /**
     * Rebuilds a cell-grid widget after a click. With its provider installed, or below API 16, a
     * new widget id is allocated and the widget recreated in the same cell; an ad widget opens the
     * store page; otherwise the store page opens and the view turns into a download prompt.
     */
    private void restoreWidgetView(ScreenItem tag,GLView view) {
        ItemInfo i = tag.getItemInfo();
        if(null != i && i instanceof AppWidgetInfo){
            // The widget's screen is found by the record's screen id.
            CellLayout cellLayout = findCellLayout(tag);
            AppWidgetInfo awi = (AppWidgetInfo)i;
            if (WidgetUtils.hasWidgetProvider(getContext(),awi.getComponentName())) {
                cellLayout.removeView(view);
                // The old view is kept in lastTouchView until the new one is placed, so
                // attachPendingView can restore it if the rebuild stops here.
                lastTouchView = view;
                int appWidgetId = LauncherApplication.getInstance().getModel().getAppWidgetHost().allocateAppWidgetId();
                // The record takes the new widget id before the view is created, so a later
                // bindWidget finds it under that id.
                awi.setId(appWidgetId);
                GLView widgetView = createWidgetView(appWidgetId,awi.getComponentName(),0L);
                if (widgetView != null) {
                    widgetView.setTag(tag);
                    widgetView.setOnLongClickListener(this);
                    widgetView.setOnClickListener(this);
                    // The new view goes into the record's old cell and span only if that area is
                    // free.
                    cellLayout.addToCellIfFree(tag.getCellX(),tag.getCellY(),widgetView,tag.getSpanX(),tag.getSpanY());
                    lastTouchView = null;
                    tag.setAd(false);
                    ScreenItemManager2.getInstance().updateAppWidgetInfo(tag);
                } else {
                    // A null view means binding or configuration is still pending; bindWidget
                    // finishes the job under this widget id.
                    pendingCellItems.put(appWidgetId,tag);
                }
            } else if(tag.isAd()){//广告
                // Store lookup uses the provider's package, or null when the record has no
                // component.
                String pkgName = awi.getComponentName()!=null?awi.getComponentName().getPackageName():null;
                PackageUtils.openMarketForDetail(LauncherApplication.getInstance(),pkgName);
            } else if(Build.VERSION.SDK_INT < 16){
                cellLayout.removeView(view);
                lastTouchView = view;
                int appWidgetId = LauncherApplication.getInstance().getModel().getAppWidgetHost().allocateAppWidgetId();
                awi.setId(appWidgetId);
                GLView widgetView = createWidgetView(appWidgetId,awi.getComponentName(),0L);
                if (widgetView != null) {
                    widgetView.setTag(tag);
                    widgetView.setOnLongClickListener(this);
                    widgetView.setOnClickListener(this);
                    cellLayout.addToCellIfFree(tag.getCellX(),tag.getCellY(),widgetView,tag.getSpanX(),tag.getSpanY());
                    lastTouchView = null;
                    tag.setAd(false);
                    ScreenItemManager2.getInstance().updateAppWidgetInfo(tag);
                } else {
                    pendingCellItems.put(appWidgetId,tag);
                }
            } else {
                String pkgName = awi.getComponentName()!=null?awi.getComponentName().getPackageName():null;
                PackageUtils.openMarketForDetail(LauncherApplication.getInstance(),pkgName);
                // The clicked widget container now shows a download prompt instead of the broken
                // widget.
                WidgetAdView w = (WidgetAdView)((LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.appwidget_adview,null,false);
                w.setNeedDown(true);
                ((GLWidgetView)view).setView(w, null);
            }
        }
    }

    /**
     * Free-form version of restoreWidgetView: an installed provider, or API below 16, gets a new
     * widget id and view attached to the element; otherwise the store opens and the view becomes a
     * download prompt.
     */
    private void restoreHostedWidget(HostedViewInfo h,GLView view) {
        ItemInfo i = h.attrs.getItemInfo();
        if(null != i && i instanceof AppWidgetInfo){
            AppWidgetInfo awi = (AppWidgetInfo)i;
            if (WidgetUtils.hasWidgetProvider(getContext(),awi.getComponentName())) {
                int appWidgetId = LauncherApplication.getInstance().getModel().getAppWidgetHost().allocateAppWidgetId();
                awi.setId(appWidgetId);
                GLView widgetView = createWidgetView(appWidgetId, awi.getComponentName(), 0L);
                if (widgetView != null) {
                    XScreenView screen = (XScreenView) view.getGLParent();
                    if(screen!=null) {
                        // The new widget view replaces the element's old one only while the
                        // element view is still on a screen.
                        screen.attachWidgetView(h, widgetView);
                    }
                    // With the provider installed the existing record is updated, while the
                    // API-below-16 path adds the record instead.
                    ScreenItemManager.getInstance().updateWidgetInfo(h.attrs);
                } else {
                    // Pending case: bindWidget deletes this element view's element once the widget
                    // view exists, and dataById holds the record under the new id.
                    pendingView = view;
                    dataById.put(appWidgetId,h.attrs);
                }
            } else if (Build.VERSION.SDK_INT < 16) {
                int appWidgetId = LauncherApplication.getInstance().getModel().getAppWidgetHost().allocateAppWidgetId();
                awi.setId(appWidgetId);
                GLView widgetView = createWidgetView(appWidgetId, awi.getComponentName(), 0L);
                if (widgetView != null) {
                    XScreenView screen = (XScreenView) view.getGLParent();
                    if(screen!=null) {
                        screen.attachWidgetView(h, widgetView);
                    }
                    ScreenItemManager.getInstance().addScreenItem(h.attrs);
                } else {
                    pendingView = view;
                    dataById.put(appWidgetId, h.attrs);
                }
            } else {
                String pkgName = awi.getComponentName()!=null?awi.getComponentName().getPackageName():null;
                PackageUtils.openMarketForDetail(LauncherApplication.getInstance(),pkgName);
                WidgetAdView w = (WidgetAdView)((LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.appwidget_adview,null,false);
                w.setNeedDown(true);
                ((GLWidgetView)view).setView(w, null);
            }
        }
    }

    /**
     * Replaces the drag controller created in the constructor.
     */
    public void setDragController(DragController dragController) {
        this.dragController = dragController;
    }

    @Override
    public void onDropCompleted(GLView target, DragSource.DragInfo dragInfo, boolean success, boolean timeout) {
        Log.d("Workspace", "onDropCompleted");
        // Unless the drop timed out, the original view is shown again and the floating drag view
        // removed.
        if(!timeout){
            if(dragInfo.dragView != null) {
                dragInfo.dragView.getContentView().setVisibility(View.VISIBLE);
            }
            dragInfo.dragView.remove();
        }

        Object tag = dragInfo.dragView.getContentView().getTag();
        // A plain XElement stops here, so it gets no message, no fullscreen exit and no menu.
        // HostedViewInfo is an XElement but still goes on.
        if(tag instanceof XElement && !(tag instanceof HostedViewInfo)) return;

        // Closes the message pair opened by startDragItem with 6/0.
        MessageDispatcher.getInstance().sendMessage(getCount(), 6, 1, null);

        // The launcher leaves fullscreen after every drop that reaches this point, whether success is
        // true or false.
        LauncherApplication.getInstance().getModel().exitFullscreen();

        GLView currentScreenView = getCurrentScreenView();
        if((currentScreenView instanceof XScreenView)) {
            ((XScreenView)currentScreenView).clearTouchState();
        }

        // A drag shorter than 30 px counts as a long press without movement, so the item menu is
        // shown; longer drags pop the cover level pushed in onDragStart.
        double length = Math.sqrt(Math.pow(dragInfo.downX - dragInfo.x, 2) + Math.pow(dragInfo.downY - dragInfo.y, 2));
        if(((int)length) < 30) {
            GLView view = dragInfo.dragView.getContentView();
            showItemMenu(view);
            UsageReporter.reportPreview(getCurrentScreenView(),view);
        } else {
            GLTopCoverView.popTop();
        }

    }

    /**
     * Widgets first get message 0 sent to target 20 with their view; then, if MenuFactory offers
     * items for this view, a menu request with the view's centre in its parent goes out as message
     * 14, with this workspace as the menu listener.
     */
    private void showItemMenu(GLView view) {
        Object viewTag = view.getTag();
        if(viewTag != null) {
            ItemInfo info = null;
            if(viewTag instanceof ScreenItem) {
                info = ((ScreenItem)viewTag).getItemInfo();
            } else if(viewTag instanceof XElement) {
                info = ((XElement)viewTag).attrs.getItemInfo();
            }
            if(info != null && info instanceof AppWidgetInfo) {
                Message message = new Message();
                message.obj = view;
                MessageDispatcher.getInstance().sendMessage(-1, 20, 0, message);
            }
        }
        MetaballMenu.ItemProvider itemProvider = MenuFactory.createMenu(view);
        if(itemProvider != null) {
            MetaballMenu.MenuArguments menuArgs = new MetaballMenu.MenuArguments();
            menuArgs.setView(view);
            menuArgs.setItemProvider(itemProvider);
            menuArgs.setListener(this);
            Message message = new Message();
            Bundle data = new Bundle();
            data.putInt("x", view.getLeft()+view.getWidth()/2);
            data.putInt("y", view.getTop()+view.getHeight()/2);
            message.setData(data);
            message.obj = menuArgs;
            MessageDispatcher.getInstance().sendMessage(getCount(), 14, 0, message);
        }
    }

    /**
     * Uses the scroller's current screen index as the child index.
     */
    public GLView getCurrentScreenView() {
        return getChildAt(scroller.getCurrentScreen());
    }

    /**
     * True when either axis exceeds the slop strictly; with a slop of 16, a move of (16,5) is
     * still a tap and (17,5) is a drag.
     */
    private boolean isBeyondTouchSlop(float dx,float dy) {
        int slop = getTouchSlop();
        return (Math.abs(dx) > slop || Math.abs(dy) > slop);
    }

    @Override
    public boolean onGesturePoint(PointerSnapshot snapshot, float x, float y) {
        // Single-point gestures are not handled here.
        return false;
    }

    @Override
    public boolean onScrollGesture(PointerSnapshot snapshot, float startX, float startY, int actionMasked) {
        // Scroll gestures from the detector are not used; scrolling is handled in
        // onInterceptTouchEvent.
        return false;
    }

    @Override
    public boolean onTwoPointGesture(PointerSnapshot snapshot, float distance, float startDis, float c_startX, float c_startY, float c_endX, float c_endY, float d_xx) {
        boolean flag = false;
        // A pinch counts only outside edit mode and before any other gesture has been chosen.
        if(!editMode && (gestureState == GestureType.RESET || gestureState == GestureType.MULTI_TOUCH)) {
            // A pinch-in needs almost no horizontal centre drift and a distance ratio below 0.85;
            // d_xx 4 with distance 0.8 triggers, while distance 0.9 does not.
            if(Math.abs(d_xx) < 15.0f && distance < 0.85f) {
                if(Logger.isDebug()) {
                    Logger.log(getClass(), "onScale", "on multi scale");
                }
                Message msg = new Message();
                Bundle data = new Bundle();
                data.putBoolean("with_animation", false);
                msg.setData(data);
                // The first message asks for the change without animation via with_animation
                // false; the other two go to targets 3 and 12.
                MessageDispatcher.getInstance().sendMessage(-1, 1, 1, msg);
                MessageDispatcher.getInstance().sendMessage(-1, 3, 1, null);
                MessageDispatcher.getInstance().sendMessage(-1, 12, 0, null);
                // MULTI_SCALE blocks this branch until gestureState goes back to RESET or
                // MULTI_TOUCH.
                gestureState = GestureType.MULTI_SCALE;
                flag = true;
            }
        }
        return flag;
    }

    @Override
    public boolean onGesture(PointerSnapshot snapshot) {
        boolean flag = false;
        // The report is made before the checks, so double taps ignored in edit mode or during a
        // pending drop are counted too.
        UsageReporter.reportDesktopChange();
        if(!editMode) {
            if(!TouchAnimationManager.getInstance().isPendingDrop()) {
                // The double-tap action runs only from the RESET state, and then gestureState moves
                // to DOUBLE_TAP.
                if(gestureState == GestureType.RESET) {
                    if(Logger.isDebug()) {
                        Logger.log(this.getClass(), "onDoubleTap", "on double tap");
                    }

                    String gesture = "pref_gestures_double_click";
                    String value = GesturesActioner.getGestureAction(gesture);
                    // Runs the stored double-tap action the same way as the swipe and long-click
                    // handlers.
                    GesturesActioner.setGestureAction(this.mContext, gesture, value);
                    gestureState = GestureType.DOUBLE_TAP;
                    flag = true;
                }
            }
        }
        return flag;
    }

    public GestureType getGestureState2() {
        // Exposes the current gesture classification.
        return gestureState;
    }

    @Override
    public int getCount() {
        // This value is passed as the first argument of several MessageDispatcher calls in this
        // class.
        return 1;
    }

    /**
     * Reacts to workspace messages by code and returns false for every code, including unknown
     * ones.
     */
    @Override
    public boolean handleMessage(int target,int message,Message msg) {
        switch(message) {
            case 23:
                gotoDefaultScreen();
                break;
            case 0:
                boolean withAnimation = true;
                // A message without data fades with animation; with_animation defaults to true
                // when the key is missing.
                if(msg != null) {
                    withAnimation = msg.getData().getBoolean("with_animation",true);
                }
                fadeInChildren(withAnimation);
                break;
            case 1:
                boolean withAni = true;
                if(msg != null) {
                    withAni = msg.getData().getBoolean("with_animation", true);
                }
                fadeOutChildren(withAni);
                break;
            case 3:
                Drawable background = scrollAnimator.getDrawable();
                // The scroller draws the wallpaper controller's current drawable as its
                // background.
                scroller.setBackground(background);
                break;
            case 21://edit mode
                editMode = true;
                // Edit mode stops touch dispatch into widgets, disables touch animations and saves
                // the current screen index in activePointerId.
                setDispatchTouchEventEnabled2(false);
                TouchAnimationManager.getInstance().setEnabled(false);
                activePointerId = getCurrentScreenIndex();
                for(int i = 0; i < getChildCount();i++){
                    GLView child = getChildAt(i);
                    if(child instanceof XScreenView){
                        XScreenView xv = (XScreenView)child;
                        xv.setEditMode(true);
                    }
                }
                break;
            case 22://edit mode
                editMode = false;
                setDispatchTouchEventEnabled2(true);
                TouchAnimationManager.getInstance().setEnabled(true);
                // Leaving edit mode scrolls back to the screen saved on entry, over 300 ms.
                scroller.gotoScreen(activePointerId,300,true);
                for(int i = 0; i < getChildCount();i++){
                    GLView child = getChildAt(i);
                    if(child instanceof XScreenView){
                        XScreenView xv = (XScreenView)child;
                        xv.setEditMode(false);
                    }
                }
                break;
            case 36:
                GLView cscv = getCurrentScreenView();
                if((cscv instanceof XScreenView)) {
                    if(msg.obj != null) {
                        // A ResolveInfo result starts a shortcut replacement; any other object, or
                        // null, goes to the current free-form screen's edit result.
                        if(msg.obj instanceof ResolveInfo) {
                            LauncherApplication.getInstance().getModel().startReplaceShortcut(((ResolveInfo)msg.obj));
                        } else {
                            ((XScreenView)cscv).onEditResult(msg.obj);
                        }
                    } else {
                        ((XScreenView)cscv).onEditResult(msg.obj);
                    }
                }
                break;
            case 30:
                // Every free-form screen recomputes its occupied cells.
                for (int i = 0, count = getChildCount();i<count;i++) {
                    GLView v = getChildAt(i);
                    if (v instanceof XScreenView) {
                        ((XScreenView) v).updateOccupiedCells();
                    }
                }
                break;
            case 48:
                refreshIconsAndWidgets();
                break;
            case 51:
                // Message 51 only applies on a free-form screen: the element becomes its dragged
                // element and its source is sent on as message 0 to target 19 with arg1 set to 1.
                if (getCurrentScreenView() instanceof XScreenView) {
                    XElement attr = (XElement)msg.obj;
                    XScreenView s = (XScreenView)getCurrentScreenView();
                    s.setDraggedElement(attr);
                    Message m = Message.obtain();
                    m.arg1 = 1;
                    m.obj = attr.getSource();
                    MessageDispatcher.getInstance().sendMessage(1,19,0,m);
                }
                break;
        }
        return false;
    }

    /**
     * Animated fade-in runs alpha from 0 to 255 over 350 ms after a 100 ms delay, making every
     * screen visible when it starts; halfway through, alpha is 127. A second animated call while
     * one runs is ignored. Without animation, alpha jumps to 255 and the screens become visible at
     * once.
     */
    private void fadeInChildren(boolean withAnimation) {
        if(withAnimation) {
            if(!fadeInRunning) {
                fadeInRunning = true;
                ValueAnimator anim = new ValueAnimator();
                anim.setFloatValues(0, 1f);
                anim.setStartDelay(100);
                anim.setDuration(350);
                anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    public void onAnimationUpdate(ValueAnimator animation) {
                        int alpha = (int)(0 + ((Float) animation.getAnimatedValue()) * (255 - 0));
                        // Once the workspace is detached the animator is cancelled, though the
                        // current frame's alpha is still applied.
                        if (Workspace.this.getGLParent() == null) {
                            animation.cancel();
                        }
                        setAlpha(alpha);
                    }
                });
                anim.addListener(new AnimatorListenerAdapter(){
                    @Override
                    public void onAnimationStart(Animator animation) {
                        for(int i = 0, count = getChildCount();i < count;i++) {
                            getChildAt(i).setVisibility(View.VISIBLE);
                        }
                    }
                    
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        fadeInRunning = false;
                    }
                });
                anim.start();
            }
        } else {
            setAlpha(255);
            for(int i = 0, count = getChildCount();i < count;i++) {
                getChildAt(i).setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Animated fade-out runs alpha from 255 down to 0 over 350 ms and hides every screen when it
     * ends. Without animation the screens are hidden at once and alpha is left unchanged.
     */
    private void fadeOutChildren(boolean withAnimation) {
        if(withAnimation) {
            if(!fadeOutRunning) {
                fadeOutRunning = true;
                ValueAnimator anim = new ValueAnimator();
                anim.setFloatValues(0f, 1f);
                anim.setDuration(350);
                anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    public void onAnimationUpdate(ValueAnimator animation) {
                        int alpha = (int)(255 + ((Float) animation.getAnimatedValue() * (0 - 255)));
                        if(Workspace.this.getGLParent() == null) {
                            animation.cancel();
                        }
                        setAlpha(alpha);
                    }
                });
                anim.addListener(new AnimatorListenerAdapter(){
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        for(int i = 0, count = getChildCount();i < count;i++) {
                            getChildAt(i).setVisibility(View.INVISIBLE);
                            fadeOutRunning = false;
                        }
                    }
                });
                anim.start();
            }
        } else {
            for(int i = 0, count = getChildCount(); i < count; i++) {
                getChildAt(i).setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Shows the edit-mode guide only when the update flag is set, the guide was never tapped,
     * module 18 exists and its own guide is not already showing.
     */
    private void showEditModeGuide(){
        boolean needShowEditmodeGuide = Preferences.getInstance(mContext).getBoolean("key_version_updata_guide_editmode",false);
        boolean isEditTapped = Preferences.getInstance(mContext).getBoolean("key_guide_editmode_tapped",false);
        UpdateVersionIntroductionView updateVersionIntroductionView = (UpdateVersionIntroductionView) ModuleRegistry.getInstance().getModule(18);
        if(updateVersionIntroductionView != null){
            Log.d("GuideLog","needShowEdit:"+needShowEditmodeGuide+", isEditTapped:"+isEditTapped+", isShow:"+updateVersionIntroductionView.isGuideShown());
            if(needShowEditmodeGuide && !isEditTapped){
                if(!updateVersionIntroductionView.isGuideShown()){
                    GLGuideDemoView.showGuide(1,true);
                }
            }
        }
    }

	/**
	 * For each folder entry in the list, finds the view of its folder, redraws the folder icon
	 * from its record, and lets animateRemoveView remove the folder if it is now empty. Several
	 * entries of the same folder redraw it once each.
	 */
	private void refreshFolderIcons(List list) {
		if (list != null) {
			for (int i = 0; i < list.size(); i++) {
				Object obj = list.get(i);
				if (obj instanceof FolderItem) {
					FolderItem fItem = (FolderItem) obj;
					GLView view = findViewByFolderId(fItem);
					if (view != null) {
						Object o = view.getTag();
						if (o != null) {
							if (o instanceof ScreenItem) {
								ScreenItem item = (ScreenItem) o;
								ItemInfo itemInfo = item.getItemInfo();
								if (itemInfo != null && itemInfo instanceof FolderInfo) {
									FolderInfo folderInfo = (FolderInfo) itemInfo;
									GLDrawable d = item.createDrawable(getContext());
									IconView iconView = (IconView) view.findViewById(R.id.model_icon);
									iconView.setIcon(d);

									animateRemoveView(view, folderInfo);
								}
							} else if (o instanceof HostedViewInfo) {
								HostedViewInfo info = (HostedViewInfo) o;
								ItemInfo itemInfo = info.attrs.getItemInfo();
								if (itemInfo != null && itemInfo instanceof FolderInfo) {
									FolderInfo folderInfo = (FolderInfo) itemInfo;
									GLDrawable d = info.attrs.toGLDrawable(getContext());
									IconView iconView = (IconView) view.findViewById(R.id.model_icon);
									iconView.setIcon(d);

									animateRemoveView(view, folderInfo);
								}
							}
						}
					}
				}
			}
		}
	}

	// Shrinks and removes the view once its folder holds no items any more
	private void animateRemoveView(GLView view, FolderInfo folderInfo) {
		// Does nothing for a missing view or folder, and also does nothing while the folder still
		// holds at least one entry.
		if (view == null || folderInfo == null) {
			return;
		}
		List<FolderItem> list = FolderItemManager.getInstance().getFolderItems(folderInfo.getId());
		if (list.size() < 1) {
			// Shrinks the view to nothing around its centre (pivot 0.5, 0.5) over 200 ms and keeps
			// the final frame.
			ScaleAnimation scale = new ScaleAnimation(1, 0, 1, 0, 1, 0.5f, 1, 0.5f);
			scale.setDuration(200);
			scale.setFillAfter(true);

			scale.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					// 10 ms after the animation, a screen record is removed through the screen
					// item manager and a hosted element deleted from its free-form screen; then
					// the view leaves its parent and is cleaned up.
					postDelayed(new Runnable() {
						@Override
						public void run() {
							if (view != null) {

								GLViewParent viewParent = view.getGLParent();

								Object o = view.getTag();
								if (o instanceof ScreenItem) {
									ScreenItem item = (ScreenItem) o;
									ScreenItemManager2.getInstance().removeScreenItem(item);
								} else if (o instanceof HostedViewInfo) {
									HostedViewInfo info = (HostedViewInfo) o;
									((XScreenView) viewParent).deleteElement(info);
								}

								if (viewParent != null) {
									((GLViewGroup) viewParent).removeView(view);
								}
								view.cleanup();
							}
						}
					}, 10);
				}
			});
			view.startAnimation(scale);
		}
	}

	/**
	 * Rebuilds all screens from ScreenManager's list, with a SimpleScreenInfo put in front so
	 * child 0 is always the L screen. With three stored screens there are four children, and a
	 * home screen stored second becomes child 2.
	 */
	private void addItems(List list) {
		removeAllScreens();

		SimpleScreenInfo feedInfo = new SimpleScreenInfo(-1, -1);
		List childs = new ArrayList();
		childs.add(feedInfo);
		childs.addAll(list);

		// createViews skips entries of unknown type, so the child count can be smaller than the
		// list.
		List<GLView> viewList = createViews(childs);

		if (viewList != null) {
			for (GLView v : viewList) {
				addView(v);
			}

			// Turning the flag off first means the true call below always walks the newly added
			// screens, since setDeferredInvalidate only acts on a change.
			setDeferredInvalidate(false);
			setScreenCount(viewList.size());

			// Before the scroller has a size, choosing a screen waits for onSizeChanged.
			if (scroller.getScreenSize() <= 0) {
				pendingRunnable = new Runnable() {
					@Override
					public void run() {
						setCurrentScreen(getDefaultScreenIndex());
						setDeferredInvalidate(true);
					}
				};
			} else {
				setCurrentScreen(getDefaultScreenIndex());
				setDeferredInvalidate(true);
			}
		}
	}

	/**
	 * Turns screen models into views in list order, passing each position as the index. XScreen is
	 * checked before ScreenInfo because XScreen tags are used as ScreenInfo elsewhere, so the
	 * order decides which view type is built.
	 */
	private List<GLView> createViews(List list) {
		GLLayoutInflater inflater = GLLayoutInflater.from(getContext());
		List<GLView> viewList = new ArrayList<GLView>();
		if (list != null) {
			for (int i = 0; i < list.size(); i++) {
				Object obj = list.get(i);
				if (obj instanceof XScreen) {
					GLView view = createXScreenView(inflater, (XScreen) obj, i);
					viewList.add(view);
				} else if (obj instanceof SimpleScreenInfo) {
					GLView view = createLScreenView(inflater, (SimpleScreenInfo) obj, i);
					viewList.add(view);
				} else if (obj instanceof ScreenInfo) {
					GLView view = createCellView(inflater, (ScreenInfo) obj, i);
					viewList.add(view);
				}
			}
		}
		return viewList;
	}

	/**
	 * Appends an empty grid screen after the last child with a fresh id, its index equal to the
	 * old child count, and registers the record with ScreenManager.
	 */
	public GLView addCellView() {
		GLLayoutInflater inflater = GLLayoutInflater.from(getContext());
		int id = LayoutUtils.generateId(mContext);
		int index = getChildCount();

		final ScreenInfo screen = new ScreenInfo(id, index);
		GLView screenView = createCellView(inflater, screen, index);
		addView(screenView);

		ScreenManager.getInstance().addScreen(screen);

		return screenView;
	}

	/**
	 * Appends a free-form screen whose new XScreen tag carries the package id and package screen
	 * index; the default model built inside createXScreenView is replaced by it.
	 */
	public GLView addXScreen(final XScreenPreInfo xPkgInfo) {
		GLLayoutInflater inflater = GLLayoutInflater.from(getContext());
		int index = getChildCount();
		GLView screenView = createXScreenView(inflater, null, index);
		int id = LayoutUtils.generateId(mContext);
		final XScreen xscreen = new XScreen(id, getChildCount());
		xscreen.setXPkgId(xPkgInfo.getXPkgId());
		xscreen.setXPkgScreenIndex(xPkgInfo.getXPkgScreenIndex());
		screenView.setTag(xscreen);
		addView(screenView);
		setScreenCount(getChildCount());

		// The record reaches ScreenManager 600 ms later, after the view is already on screen.
		TaskRunner.runDelayed(new Runnable() {
			@Override
			public void run() {
				ScreenManager.getInstance().addXScreen(xscreen);
			}
		}, 600);

		return screenView;
	}

	/**
	 * Inflates a grid screen at the current cell size; a null model gets a fresh id and the given
	 * index. The screen's long click runs the long-click gesture action.
	 */
	private GLView createCellView(GLLayoutInflater inflater, ScreenInfo info, int index) {
		if (info == null) {
			int id = LayoutUtils.generateId(mContext);
			info = new ScreenInfo(id, index);
		}
		GLView screenView = (GLView) inflater.inflate(R.layout.celllayout, null);
		((ScreenView) screenView).setCellSize(cellCountX, cellCountY);
		screenView.setTag(info);
		screenView.setOnLongClickListener(new GestureLongClickListener());
		return screenView;
	}

	/**
	 * Free-form version of createCellView, using the same cell counts for its grid.
	 */
	private GLView createXScreenView(GLLayoutInflater inflater, XScreen xscreen, int index) {
		if (xscreen == null) {
			int id = LayoutUtils.generateId(mContext);
			xscreen = new XScreen(id, index);
		}
		GLView screenView = (GLView) inflater.inflate(R.layout.xcreen_layout, null);
		((XScreenView) screenView).setGridSize(cellCountX, cellCountY);
		screenView.setTag(xscreen);
		screenView.setOnLongClickListener(new GestureLongClickListener());
		return screenView;
	}

	/**
	 * L-screen version; no grid size is set.
	 */
	private GLView createLScreenView(GLLayoutInflater inflater, SimpleScreenInfo info, int index) {
		if (info == null) {
			int id = LayoutUtils.generateId(mContext);
			info = new SimpleScreenInfo(id, index);
		}
		GLView screenView = (GLView) inflater.inflate(R.layout.lscreen_layout, null);
		screenView.setTag(info);
		screenView.setOnLongClickListener(new GestureLongClickListener());
		return screenView;
	}

	/**
	 * Renumbers every child tagged with a ScreenInfo (free-form screens included) by its child
	 * position, saves the order, and re-syncs the dock with the scroll position. Positions include
	 * the L screen, so the first grid screen after it gets index 1.
	 */
	public void saveLayout() {
		List<ScreenInfo> screens = new ArrayList<ScreenInfo>();
		int screenCount = getChildCount();
		for (int i = 0; i < screenCount; i++) {
			Object o = getChildAt(i).getTag();
			if (o != null && o instanceof ScreenInfo) {
				ScreenInfo screenInfo = (ScreenInfo) o;
				screenInfo.setIndex(i);
				screens.add(screenInfo);
			}
		}
		ScreenManager.getInstance().updateScreenPositions(screens);

		// 3 is the module id of the dock
		Dock dock = (Dock) ModuleRegistry.getInstance().getModule(3);
		dock.adjustForScroll(this, getScrollX());
	}

	/**
	 * Creates views for the loaded grid items, grouped by screen id, and places each into its own
	 * screen's grid at its stored cell and span if that area is free; items whose screen id
	 * matches no grid screen are not placed.
	 */
	private void applyCellPositions(List list) {
		HashMap<Integer, ArrayList<GLView>> map = createViewsByScreen(list);

		int childCount = getChildCount();
		for (int i = 0; i < childCount; i++) {
			GLView screen = getChildAt(i);
			if (screen instanceof ScreenView) {
				ScreenView cellLayout = (ScreenView) screen;
				Object o = cellLayout.getTag();
				if (o != null) {
					if (o instanceof ScreenInfo) {
						ScreenInfo screenInfo = (ScreenInfo) o;
						int screenId = screenInfo.getId();

						ArrayList<GLView> itemViews = map.get(screenId);

						if (itemViews != null) {
							for (GLView v : itemViews) {
								ScreenItem item = (ScreenItem) v.getTag();
								cellLayout.addToCellIfFree(item.getCellX(), item.getCellY(), v,
										item.getSpanX(), item.getSpanY());
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Builds views for the loaded free-form items, then for each free-form screen collects its
	 * widget records of type 5 or 6, chosen by the id tests below, and lets the screen reconcile
	 * them with the views built for it, after loading its background.
	 */
	private void bindXScreenItems(List list) {
		HashMap<Integer, ArrayList<GLView>> map = createViewsByScreen(list);

		int childCount = getChildCount();
		for (int i = 0; i < childCount; i++) {
			GLView screen = getChildAt(i);
			if (screen instanceof XScreenView) {
				XScreenView cellLayout = (XScreenView) screen;
				Object o = cellLayout.getTag();
				if (o != null) {
					if (o instanceof XScreen) {
						XScreen xscreen = (XScreen) o;
						int screenId = xscreen.getId();

						final int size = list.size();
						ArrayList<XScreenItem> widgets = new ArrayList<XScreenItem>();
						for (int j = 0; j < size; j++) {
							// Every list entry is read as an XScreenItem.
							XScreenItem screenItem = (XScreenItem) list.get(j);
							if ((screenItem.getItemType() == 5 && screenItem.getItemInfo().getId() != 10000)
									|| (screenItem.getItemType() == 6 && screenItem.getItemInfo().getId() == 10000)) {
								if (screenItem.getScreenId() == screenId) {
									widgets.add(screenItem);
								}
							}
						}

						ArrayList<XScreenItem> oldWidgets = new ArrayList<XScreenItem>();
						ArrayList<GLView> oldWidgetViews = new ArrayList<GLView>();
						ArrayList<GLView> elements = map.get(screenId);
						if (elements != null) {
							for (GLView v : elements) {
								XScreenItem screenItem = (XScreenItem) v.getTag();
								oldWidgets.add(screenItem);
								oldWidgetViews.add(v);
							}
						}
						cellLayout.loadBackgroundImage(xscreen.getBgImgPath());
						cellLayout.reconcileElements(widgets, oldWidgets, oldWidgetViews);
					}
				}

				// Runs for every free-form screen, even one without an XScreen tag.
				cellLayout.notifyCaptureListener();
			}
		}
	}

	/**
	 * Builds views for one grid screen's stored items; items that yield no view are skipped.
	 */
	private List<GLView> createItemViews(ScreenInfo info) {
		List<GLView> itemViews = new ArrayList<GLView>();
		List<ScreenItem> items = ScreenItemManager2.getInstance().getScreenItemsByScreen(info);

		for (ScreenItem item : items) {
			GLView itemView = createItemView(item);
			if (itemView != null) {
				itemViews.add(itemView);
			}
		}

		return itemViews;
	}

	/**
	 * Dispatches manager results by action and manager. RESET rebuilds screens, grid items,
	 * free-form items or folder icons; DELETE removes views or refreshes folders; UPDATE refreshes
	 * views; ADD binds new free-form items or refreshes folders. Other combinations are ignored.
	 */
	@Override
	public void onLoaded(Request request, ActionType type, List result) {
		if (type == ActionType.RESET) {
			if (request instanceof ScreenManager) {
				addItems(result);
				// The edit-mode guide is considered only after a full screen rebuild.
				showEditModeGuide();
			} else if (request instanceof ScreenItemManager2) {
				applyCellPositions(result);
			} else if (request instanceof ScreenItemManager) {
				bindXScreenItems(result);

				// The loading spinner animator is cancelled once free-form items are bound.
				if(spinAnimator != null){
					spinAnimator.cancel();
					spinAnimator = null;
				}
			} else if (request instanceof FolderItemManager) {
				refreshIcons();
			}
		} else if (type == ActionType.DELETE) {
			if (request instanceof ScreenItemManager2) {
				removeViews(result);
			} else if (request instanceof FolderItemManager) {
				refreshFolderIcons(result);
			} else if(request instanceof ScreenItemManager) {
				// Each deleted free-form record has its view's element deleted from the screen
				// holding it.
				if (result != null) {
					for (int i = 0; i < result.size(); i++) {
						Object obj = result.get(i);
						if (obj instanceof XScreenItem) {
							GLView view = findViewByTag(obj);
							if (view != null) {
								XElement ele = (XElement) view.getTag();
								XScreenView xScreenView = (XScreenView) view.getGLParent();
								xScreenView.deleteElement(ele);
							}
						}
					}
				}
			}
		} else if (type == ActionType.UPDATE) {
			if (request instanceof ScreenItemManager2) {
				updateViews(result);
			} else if (request instanceof FolderItemManager) {
				refreshFolderIcons(result);
			} else if (request instanceof ScreenItemManager) {
				// The first element decides: an AppInfo means the whole list is an edit result for
				// every free-form screen, anything else is refreshed with updateViews.
				Object obj = result != null && result.size() > 0 ? result.get(0)
						: null;
				if (obj != null) {
					if (obj instanceof AppInfo) {
						int childCount = getChildCount();
						for (int i = 0; i < childCount; i++) {
							GLView view = getChildAt(i);
							if (view instanceof XScreenView) {
								XScreenView cellLayout = (XScreenView) view;
								cellLayout.onEditResult(result);
							}
						}
					} else {
						updateViews(result);
					}
				}
			}
		} else if (type == ActionType.ADD) {
			if (request instanceof ScreenItemManager) {
				bindXScreenItems(result);
			} else if (request instanceof FolderItemManager) {
				refreshFolderIcons(result);
			}
		}
	}

	/**
	 * Creates one view per record and groups them by screen id. Grid items go through
	 * createItemView; free-form icons of types 1, 3, 7 and 2 get an icon view, and widgets get a
	 * widget view or a placeholder. Null entries in the list are skipped.
	 */
	private HashMap<Integer, ArrayList<GLView>> createViewsByScreen(final List objects) {
		GLLayoutInflater inflater = GLLayoutInflater.from(getContext());
		HashMap<Integer, ArrayList<GLView>> itemViewsByScreen = new HashMap<Integer, ArrayList<GLView>>();
		if (objects != null) {
			for (int i = 0; i < objects.size(); i++) {
				GLView itemView = null;
				Object object = objects.get(i);
				
				if (object instanceof ScreenItem) {
					final ScreenItem item = (ScreenItem) object;
					itemView = createItemView(item);
					ArrayList<GLView> itemViews = itemViewsByScreen.get(item.getScreenId());
					if (itemView != null) {
						if (itemViews == null) {
							itemViews = new ArrayList<GLView>();
							itemViewsByScreen.put(item.getScreenId(), itemViews);
						}
						itemViews.add(itemView);
					}
					
				} else if (object instanceof XScreenItem) {
					XScreenItem item = (XScreenItem) object;
					if (item != null && item.getItemInfo() != null) {
						// The drawable and title are set only for icon types; a null drawable
						// afterwards means no icon view is built.
						GLDrawable drawable = null;
						String title = null;
						if (item.getItemType() == 1) {
							drawable = item.toGLDrawable(mContext);
							title = item.getTitle();
						} else if (item.getItemType() == 4) {
							AppWidgetInfo info = (AppWidgetInfo) item.getItemInfo();
							AppWidgetProviderInfo providerInfo = 
								AppWidgetRegistry.getInstance().findProvider(mContext, item.getComponentString());
							int appWidgetId = info.getId();
							// The widget's screen list is created before the view, so it exists
							// even when the view fails.
							ArrayList<GLView> itemViews = itemViewsByScreen.get(item.getScreenId());
							if (itemViews == null) {
								itemViews = new ArrayList<GLView>();
								itemViewsByScreen.put(item.getScreenId(), itemViews);
							}
							if (providerInfo != null) {
								// A non-zero add value makes createWidgetView return a host view
								// without binding when the widget id has no provider info.
								itemView = createWidgetView(appWidgetId, providerInfo.provider, 6000L);
								if (itemView != null) {
									itemView.setTag(item);
									itemViews.add(itemView);
								} else {
									// Widgets without a view wait in dataById for bindWidget.
									dataById.put(appWidgetId, item);
								}
							} else {
								// Without an installed provider, the widget is shown as a
								// placeholder host view with no provider info.
								ConfigurableWidgetView appWidgetHostView = new ConfigurableWidgetView(mContext);
								appWidgetHostView.init();
								appWidgetHostView.setAppWidget(appWidgetId, null);
								itemView = new GLWidgetView(getContext(), appWidgetHostView);
								itemView.setTag(item);
								itemView.setOnLongClickListener(this);
								itemView.setOnClickListener(this);
								itemViews.add(itemView);
							}
						} else if (item.getItemType() == 3) {
							drawable = item.toGLDrawable(mContext);
							title = item.getTitle();
						} else if (item.getItemType() == 7) {
							drawable = item.toGLDrawable(mContext);
							title = item.getTitle();
						} else if (item.getItemType() == 2) {
							drawable = item.toGLDrawable(mContext);
							title = item.getTitle();
						}
						// Icon views built here get only their tag; no click listeners are set on
						// them.
						if (drawable != null) {
							// setup item
							itemView = IconViewFactory.createIconView(getContext(), item.getItemInfo(), 1);
							IconView icon = (IconView) itemView.findViewById(R.id.model_icon);
							icon.setIcon(drawable);
							icon.setTitle(title);
							itemView.setTag(item);
							// add it to the views of its screen
							ArrayList<GLView> itemViews = itemViewsByScreen.get(item.getScreenId());
							if (itemViews == null) {
								itemViews = new ArrayList<GLView>();
								itemViewsByScreen.put(item.getScreenId(), itemViews);
							}
							itemViews.add(itemView);
						}
					}
				}
				
			}
		}
		
		return itemViewsByScreen;
	}

	/**
	 * Builds the view for one grid record. Types 1, 3, 7 and 2 get an icon view with click and
	 * long-click listeners; type 4 gets an ad view, a widget view or a placeholder; other types,
	 * and records without an ItemInfo, give null.
	 */
	private GLView createItemView(final ScreenItem item) {
		if (item == null || item.getItemInfo() == null) {
			return null;
		}
		
		GLView itemView = null;
		if (item.getItemType() == 1 ||
				item.getItemType() == 3 ||
					item.getItemType() == 7 ||
						item.getItemType() == 2) {
			
			GLDrawable icon = item.createDrawable(getContext());
			String title = item.getTitle();
			
			// 创建itemview
			itemView = IconViewFactory.createIconView(getContext(), item.getItemInfo(), 1);
			IconView _icon = (IconView) itemView.findViewById(R.id.model_icon);
			_icon.setIcon(icon);
			_icon.setTitle(title);
			itemView.setTag(item);
			itemView.setOnClickListener(this);
			itemView.setOnLongClickListener(this);
			
		} else if (item.getItemType() == 4) {
			
			AppWidgetInfo info = (AppWidgetInfo) item.getItemInfo();
			AppWidgetProviderInfo providerInfo = 
				AppWidgetRegistry.getInstance().findProvider(mContext, item.getComponentString());
			int appWidgetId = info.getId();
			
			boolean fakeWidget = item.isAd();
			// Ad widgets show the provider's preview image when the widget is configured and has
			// one; otherwise the record's image or the default camera image. A download prompt
			// appears only when there is neither a provider nor an image.
			if (fakeWidget) {
				LayoutInflater inflater = 
					(LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				WidgetAdView adView = (WidgetAdView) inflater.inflate(
						R.layout.appwidget_adview, null, false);
				int imageRes = item.getImgRes();
				adView.setBackgroundColor(Color.TRANSPARENT);
				
				boolean needShow = false;
				if (info.isConfigured()) {
					PackageManager pm = mContext.getPackageManager();
					int previewImage = WidgetUtils.getPreviewImage(providerInfo);
					Drawable drawable = null;
					if (previewImage > 0) {
						drawable = pm.getDrawable(info.getPackageName(),
								previewImage, null);
					}
					if (drawable != null) {
						adView.setAdImage(drawable);
						adView.setNeedSetting(true);
						needShow = true;
					}
				}
				if (!needShow) {
					adView.setAdImage(imageRes > 0 ? imageRes : R.drawable.fake_icon_camera);
					// 无 provider 且无图片资源时提示下载
					if (providerInfo == null && imageRes <= 0) {
						adView.setNeedDown(true);
					}
				}
				
				GLWidgetView appWidgetContainerView = new GLWidgetView(getContext(), adView);
				appWidgetContainerView.setTag(item);
				
				appWidgetContainerView.setOnLongClickListener(this);
				appWidgetContainerView.setOnClickListener(this);
				
				itemView = appWidgetContainerView;
			} else if (providerInfo != null) {
				// An unbound widget gets a host view directly because the add value is non-zero; a
				// null result is kept in pendingCellItems for bindWidget.
				itemView = createWidgetView(appWidgetId, providerInfo.provider, 6000L);
				if (itemView != null) {
					itemView.setTag(item);
					itemView.setOnLongClickListener(this);
					itemView.setOnClickListener(this);
				} else {
					pendingCellItems.put(appWidgetId, item);
				}
				
			} else {
				ConfigurableWidgetView appWidgetHostView = new ConfigurableWidgetView(mContext);
				appWidgetHostView.init();
				appWidgetHostView.setAppWidget(appWidgetId, null);
				
				GLWidgetView appWidgetContainerView = new GLWidgetView(getContext(), appWidgetHostView);
				appWidgetContainerView.setTag(item);
				
				appWidgetContainerView.setOnLongClickListener(this);
				appWidgetContainerView.setOnClickListener(this);
				
				itemView = appWidgetContainerView;
				
			}
		}
		
		return itemView;
	}

	/**
	 * Returns copies of the grid's records whose stored cell, span or screen id differ from the
	 * view's current LayoutParams and screen, updated to the new values; an item moved from (1,2)
	 * to (2,2) gives one copy with (2,2). Unchanged items are left out.
	 */
	public List<ScreenItem> collectMovedItems(final CellLayout cellLayout){
		List<ScreenItem> screenItems = new ArrayList<ScreenItem>();
		
		final int childCount = cellLayout.getChildCount();
		for (int i = 0; i < childCount; i++) {
			final GLView itemView = cellLayout.getChildAt(i);
			// The screen id comes from the layout's ScreenInfo tag, not from the item, so an item
			// dropped here from another screen is marked as moved.
			final ScreenInfo screenInfo = (ScreenInfo) cellLayout.getTag(); 
			if (itemView.getTag() != null && itemView.getTag() instanceof ScreenItem) {
				ScreenItem itemInfo = (ScreenItem) itemView.getTag();
				final CellGrid.LayoutParams params = (CellGrid.LayoutParams) itemView.getLayoutParams();
				final int oldx = itemInfo.getCellX();
				final int oldy = itemInfo.getCellY();
				final int oldSpanX = itemInfo.getSpanX();
				final int oldSpanY = itemInfo.getSpanY();
				final int oldScreen = itemInfo.getScreenId();
				
				final int x = params.cellX;
				final int y = params.cellY;
				final int spanX = params.spanX;
				final int spanY = params.spanY;
				final int screen = screenInfo.getId();
				
				if (oldx != x || oldy != y 
						|| oldSpanX != spanX
							|| oldSpanY != spanY
								|| oldScreen != screen) {
					final ScreenItem itemClone = itemInfo.copy();
					itemClone.setCellPosition(params.cellX, params.cellY);
					itemClone.setSpan(params.spanX, params.spanY);
					itemClone.setScreenId(screen);
					screenItems.add(itemClone);
				}
			
			}
		}
		
		return screenItems;
	}

	/**
	 * Finds the view for each deleted record first and removes them afterwards, so no screen's
	 * child list changes while it is being searched. Records without a view are skipped.
	 */
	public void removeViews(final List list) {
		List<GLView> itemViews = new ArrayList<GLView>();
		if (list != null) {
			for (int i = 0; i < list.size(); i++) {
				Object object = list.get(i);
				if (object instanceof ScreenItem) {
					GLView itemView = findViewByTag((ScreenItem) object);
					if (itemView != null) {
						itemViews.add(itemView);
					}
				} else if (object instanceof XScreenItem) {
					GLView itemView = findViewByTag(object);
					if (itemView != null) {
						itemViews.add(itemView);
					}
				}
			}
		}
		for (GLView itemView : itemViews) {
			GLViewGroup parent = (GLViewGroup) itemView.getGLParent();
			// remove first, then cleanup.
			parent.removeView(itemView);
			itemView.cleanup();
		}
	}

	/**
	 * Refreshes the view of each updated record. Icons are rebuilt, in grayscale when the icon
	 * mode is 2; widgets are checked again after 3 s.
	 */
	public void updateViews(final List list) {
		if (list != null) {
			for (int i = 0; i < list.size(); i++) {
				Object object = list.get(i);
				if (object instanceof ScreenItem) {
					final ScreenItem item = (ScreenItem) object;
					if (Logger.isEnabled()) {
						Logger.log(getClass(), "updateViews", "--" + item);
					}
					
					final GLView itemView = findViewByTag(item);
					if (itemView != null && !(itemView instanceof GLWidgetView)) {
						IconView icon = (IconView) itemView.findViewById(R.id.model_icon);
						// Icon mode 2 draws the icon in grayscale.
						if (item.getIconMode() == 2) {
							GLDrawable drawable = item.createDrawable(getContext());
							Bitmap bitmap = drawable.getBitmap();
							if (bitmap != null) {
								Bitmap toGrayscale = BitmapUtil.toGrayscale(bitmap);
								drawable = new BitmapGLDrawable(new BitmapDrawable(toGrayscale));
							}
							if (icon != null) {
								icon.setIcon(drawable);
							}
						} else {
							icon.setIcon(item.createDrawable(getContext()));
						}
						icon.setTitle(item.getTitle());
					} else if (itemView != null && itemView instanceof GLWidgetView) {
						final AppWidgetInfo info = (AppWidgetInfo) ((ScreenItem)itemView.getTag()).getItemInfo();
						final int appWidgetId = info.getId();
						// Three seconds later, a widget id that has no provider info is shown as a
						// download prompt if its package is gone, or rebuilt as a host view if the
						// package is present; widgets with provider info are left as they are.
						postDelayed(new Runnable() {
							
							@Override
							public void run() {
								AppWidgetProviderInfo providerInfo = AppWidgetManager
										.getInstance(getContext()).getAppWidgetInfo(appWidgetId);
								if (providerInfo == null) {
									if (!WidgetUtils.hasWidgetProvider(
											getContext(), info.getComponentName())) {
										LayoutInflater inflater = (LayoutInflater) getContext()
												.getSystemService(
														Context.LAYOUT_INFLATER_SERVICE);
										WidgetAdView adView = (WidgetAdView) inflater
												.inflate(
														R.layout.appwidget_adview,
														null, false);
										adView.setNeedDown(true);
										((GLWidgetView) itemView).setView(adView, null);
									} else {
										AppWidgetHostView appWidgetHostView = 
											LauncherApplication.getInstance().getController().getAppWidgetHost()
												.createView(getContext(), appWidgetId, providerInfo);
										((GLWidgetView) itemView).setView(appWidgetHostView, null);
									}
									
									itemView.setOnClickListener(Workspace.this);
								}
								
							}
						}, 3000);
					}
					
				} else if (object instanceof XScreenItem) {
					XScreenItem item = (XScreenItem) object;
					if (Logger.isEnabled()) {
						Logger.log(getClass(), "updateViews", "--" + item);
					}
					
					final GLView itemView = findViewByTag(item);
					if (itemView != null && !(itemView instanceof GLWidgetView)) {
						// For free-form items, grayscale mode keeps the existing title; only the
						// normal path sets it.
						if (item.getIconMode() == 2) {
							GLDrawable drawable = item.toGLDrawable(getContext());
							if (drawable != null) {
								Bitmap bitmap = drawable.getBitmap();
								if (bitmap != null) {
									Bitmap toGrayscale = BitmapUtil.toGrayscale(bitmap);
									drawable = new BitmapGLDrawable(new BitmapDrawable(toGrayscale));
								}
								IconView icon = (IconView) itemView.findViewById(R.id.model_icon);
								if (icon != null) {
									icon.setIcon(drawable);
								}
							}
						} else {
							IconView icon = (IconView) itemView.findViewById(R.id.model_icon);
							GLDrawable drawable = item.toGLDrawable(getContext());
							if (icon != null) {
								icon.setIcon(drawable);
								icon.setTitle(item.getTitle());
							}
						}
						
					} else if (itemView != null && itemView instanceof GLWidgetView) {
						// Free-form widget views carry a HostedViewInfo tag, so the record is read
						// through attrs.
						final AppWidgetInfo info = (AppWidgetInfo) ((HostedViewInfo)itemView.getTag()).attrs.getItemInfo();
						final int appWidgetId = info.getId();
						postDelayed(new Runnable() {
							
							@Override
							public void run() {
								AppWidgetProviderInfo providerInfo = AppWidgetManager
										.getInstance(getContext()).getAppWidgetInfo(appWidgetId);
								if (providerInfo == null) {
									if (!WidgetUtils.hasWidgetProvider(
											getContext(), info.getComponentName())) {
										LayoutInflater inflater = (LayoutInflater) getContext()
												.getSystemService(
														Context.LAYOUT_INFLATER_SERVICE);
										WidgetAdView adView = (WidgetAdView) inflater
												.inflate(
														R.layout.appwidget_adview,
														null, false);
										adView.setNeedDown(true);
										((GLWidgetView) itemView).setView(adView, null);
									} else {
										AppWidgetHostView appWidgetHostView = 
											LauncherApplication.getInstance().getController().getAppWidgetHost()
												.createView(getContext(), appWidgetId, providerInfo);
										((GLWidgetView) itemView).setView(appWidgetHostView, null);
									}
									
									itemView.setOnClickListener(Workspace.this);
								}
								
							}
						}, 3000);
					}
				}
			}
		}
	}

	/**
	 * Redraws every folder icon on grid and free-form screens from its record; other items are
	 * left unchanged.
	 */
	private void refreshIcons() {
		final int childCount = getChildCount();
		for (int i = 0; i < childCount; i++) {
			final GLView screen = getChildAt(i);
			if (screen instanceof ScreenView) {
				final GLViewGroup screenView = (GLViewGroup) screen;
				final int iconCount = screenView.getChildCount();
				for (int j = 0; j < iconCount; j++) {
					GLView itemView = screenView.getChildAt(j);
					final Object tag = itemView.getTag();
					if (tag != null && tag instanceof ScreenItem) {
						ScreenItem itemInfo = (ScreenItem) tag;
						if (itemInfo.getItemInfo() instanceof FolderInfo) {
							IconView iconView = (IconView) itemView.findViewById(R.id.model_icon);
							GLDrawable icon = itemInfo.createDrawable(getContext());
							iconView.setIcon(icon);
						}
					}
				}
			} else if (screen instanceof XScreenView) {
				final GLViewGroup screenView = (GLViewGroup) screen;
				final int iconCount = screenView.getChildCount();
				for (int j = 0; j < iconCount; j++) {
					GLView itemView = screenView.getChildAt(j);
					final Object tag = itemView.getTag();
					if (tag != null && tag instanceof HostedViewInfo) {
						XScreenItem itemInfo = ((HostedViewInfo)tag).attrs;
						if (itemInfo.getItemInfo() instanceof FolderInfo) {
							IconView iconView = (IconView) itemView.findViewById(R.id.model_icon);
							GLDrawable icon = itemInfo.toGLDrawable(getContext());
							iconView.setIcon(icon);
						}
					}
				}
			}
		}
	}

	/**
	 * Gives onDrop a cell-grid view for the dragged item, or null when the tag is of no known
	 * kind.
	 */
	private GLView createDragView(DragSource.DragInfo dragInfo) {
		GLView dragView = dragInfo.controller.getDragView();
		Object tag = dragView.getTag();
		if (tag instanceof ScreenItem) {
			// screen items are dragged with their own view
		} else if (tag instanceof AppDrawerItem) {
			AppDrawerItem item = (AppDrawerItem) tag;
			dragView = IconViewFactory.createIconView(getContext(),
					item.getItemInfo(), 1);
			IconView iconView = (IconView) dragView
					.findViewById(R.id.model_icon);
			iconView.setIcon(item.createDrawable(getContext()));
			iconView.setTitle(item.getLabel(getContext()));
			dragView.setLayoutParams(new CellGrid.LayoutParams(0, 0, 1, 1));
			dragView.setVisibility(View.INVISIBLE);
			dragView.setOnLongClickListener(this);
			dragView.setOnClickListener(this);
		} else if (tag instanceof DockItem) {
			DockItem item = (DockItem) tag;
			dragView = IconViewFactory.createIconView(getContext(),
					item.getItemInfo(), 1);
			IconView iconView = (IconView) dragView
					.findViewById(R.id.model_icon);
			iconView.setIcon(item.createDrawable(getContext()));
			iconView.setTitle(item.getTitle());
			dragView.setLayoutParams(new CellGrid.LayoutParams(0, 0, 1, 1));
			dragView.setVisibility(View.INVISIBLE);
			dragView.setOnLongClickListener(this);
			dragView.setOnClickListener(this);
		}
		else if (tag instanceof FolderItem) {
			FolderItem item = (FolderItem) tag;
			dragView = IconViewFactory.createIconView(getContext(),
					item.getItemInfo(), 1);
			IconView iconView = (IconView) dragView
					.findViewById(R.id.model_icon);
			iconView.setIcon(item.createDrawable(getContext()));
			iconView.setTitle(item.getTitle());
			dragView.setLayoutParams(new CellGrid.LayoutParams(0, 0, 1, 1));
			dragView.setVisibility(View.INVISIBLE);
			dragView.setOnLongClickListener(this);
			dragView.setOnClickListener(this);
		}
		else if (tag instanceof HostedViewInfo) {
			CellLayout cellLayout = (CellLayout) getCurrentScreenView();
			HostedViewInfo item = (HostedViewInfo) tag;
			
			int cellSpanX = 1;
			int cellSpanY = 1;
			
			int layoutType = item.attrs.getItemType();
			// sized items: derive the cell span from the item's size
			if (layoutType == 4) {
				int pixWidth = item.width;
				int pixHeight = item.height;

				int remainderWidth = pixWidth % cellLayout.getCountX() == 0 ? 0 : 1;
				int remainderHeight = pixHeight % cellLayout.getCountY() == 0 ? 0 : 1;
				cellSpanX = pixWidth / cellLayout.getCountX() + remainderWidth;
				cellSpanY = pixHeight / cellLayout.getCountY() + remainderHeight;

				if (dragView.getGLParent() instanceof XScreenView) {
					XScreenView parent = (XScreenView) dragView.getGLParent();
					cellSpanX = parent.pixelToCellX(pixWidth);
					cellSpanY = parent.pixelToCellY(pixHeight);
				}
			}
			// Non-widget elements get a new hidden icon; widgets keep their existing view and only
			// receive new layout params.
			if (!(item.attrs.getItemInfo() instanceof AppWidgetInfo)) {
				dragView = IconViewFactory.createIconView(getContext(),
						item.attrs.getItemInfo(), 1);
				dragView.setVisibility(View.INVISIBLE);

				IconView iconView = (IconView) dragView
						.findViewById(R.id.model_icon);
				iconView.setIcon(item.attrs.toGLDrawable(getContext()));
				iconView.setTitle(item.attrs.getTitle());
			}

			dragView.setLayoutParams(new CellGrid.LayoutParams(0, 0, cellSpanX, cellSpanY));
			dragView.setOnLongClickListener(this);
			dragView.setOnClickListener(this);
		} else {
			dragView = null;
		}
		return dragView;
	}

	/**
	 * Adds an app to the current screen: on a grid at the first empty cell as a 1x1 item, shown
	 * and then saved; on a free-form screen as a 1x1 element. It returns null when no cell is free
	 * or the cell add fails, and also on other screen types.
	 */
	public GLView addItemToScreen(AppInfo item) {
		int cellSpanX = 1;
		int cellSpanY = 1;
		
		GLView bindView = null;
		
		GLView screenView = this.getCurrentScreenView();
		if (screenView instanceof CellLayout) {

			ScreenView cellLayout = (ScreenView) screenView;
			int[] cellXY = cellLayout.findEmptyCell();
			if (cellXY != null) {

				bindView = IconViewFactory.createIconView(
						getContext(), item, 1);

				IconView iconView = (IconView) bindView
						.findViewById(R.id.model_icon);

				iconView.setIcon(item.getIcon());
				iconView.setTitle(item.getTitle());

				bindView.setOnLongClickListener(this);
				bindView.setOnClickListener(this);

				// The record is created and saved only after the view actually fits into the cell.
				if (cellLayout.addToCell(cellXY[0], cellXY[1], bindView,
						cellSpanX, cellSpanY)) {

					int id = LayoutUtils.generateId(mContext);
					
					ScreenItem screenItem = new ScreenItem(id, cellLayout.getScreenId(), item);
					bindView.setTag(screenItem);
					CellGrid.LayoutParams params = (CellGrid.LayoutParams) bindView.getLayoutParams();
					screenItem.setCellPosition(params.cellX, params.cellY);
					screenItem.setSpan(params.spanX, params.spanY);
					ScreenItemManager2.getInstance().addScreenItem(((ScreenItem) bindView.getTag()));
				} else {
					bindView = null;
				}
			} else {
				Toast.makeText(
						getContext(),
						getContext().getResources().getString(
								R.string.workspace_addview_error),
						Toast.LENGTH_SHORT).show();
			}
		}
		else if (screenView instanceof XScreenView) {

			XScreenView screen = (XScreenView) screenView;
			
			XScreenItem screenItem = new XScreenItem(LayoutUtils.generateId(mContext), screen.getScreenId(), item);

			bindView = IconViewFactory.createIconView(getContext(), item, 1);
			IconView iconView = (IconView) bindView.findViewById(R.id.model_icon);
			iconView.setIcon(item.getIcon());
			iconView.setTitle(item.getTitle());

			// The free-form view gets no click listeners here.
			screen.addItemView(screenItem, cellSpanX, cellSpanY, bindView);
			ScreenItemManager.getInstance().addScreenItem(screenItem);
		}
		return bindView;
	}

	/**
	 * Only grid screens can be full; every other screen type reports free space.
	 */
	public boolean hasFreeSpace() {
		GLView view = getCurrentScreenView();
		if (view instanceof ScreenView) {
			int[] cellXY = ((ScreenView) view).findEmptyCell();
			return cellXY != null;
		} else {
			return true;
		}
	}

	/**
	 * Creates an empty named folder on the current screen: at the first free grid cell, or as a
	 * 1x1 element on a free-form screen. A full grid shows a toast and returns null.
	 */
	public GLView addNamedItem(String name) {
		GLView folder = null;
		GLView viewScreen = this.getCurrentScreenView();
		if (viewScreen instanceof ScreenView) {

			ScreenView cellLayout = (ScreenView) viewScreen;
			int[] cellXY = cellLayout.findEmptyCell();
			if (cellXY != null) {

				folder = IconViewFactory.createIconView(getContext(), null, 1);
						
				IconView iconView = (IconView) folder
						.findViewById(R.id.model_icon);

				int id = LayoutUtils.generateId(mContext);
				// The folder and its screen record get separate fresh ids.
				FolderInfo folderInfo = new FolderInfo(LayoutUtils.generateId(mContext), 0);
				folderInfo.setTitle(name);
				ScreenItem screenItem = new ScreenItem(id, cellLayout.getScreenId(), folderInfo);
				if (screenItem.getItemInfo() instanceof FolderInfo) {
					iconView.setIcon(((FolderInfo) screenItem.getItemInfo()).getIcon());
				}
				iconView.setTitle(name);

				folder.setOnLongClickListener(this);
				folder.setOnClickListener(this);

				if (cellLayout.addToCell(cellXY[0], cellXY[1], folder, 1, 1)) {

					CellGrid.LayoutParams params = (CellGrid.LayoutParams) (folder.getLayoutParams());
					screenItem.setCellPosition(params.cellX, params.cellY);
					screenItem.setSpan(1, 1);
					folder.setTag(screenItem);
					ScreenItemManager2.getInstance().addScreenItem(screenItem);
				}
			} else {
				Toast.makeText(
						getContext(),
						getContext().getResources().getString(
								R.string.workspace_addview_error),
						Toast.LENGTH_SHORT).show();
			}
		}
		else if (viewScreen instanceof XScreenView) {
			XScreenView screen = (XScreenView) viewScreen;
			
			FolderInfo folderInfo = new FolderInfo(LayoutUtils.generateId(mContext), 0);
			folderInfo.setTitle(name);
			
			XScreenItem screenItem = new XScreenItem(LayoutUtils.generateId(mContext), screen.getScreenId(), folderInfo);

			folder = IconViewFactory.createIconView(getContext(), screenItem.getItemInfo(), 1);
					
			IconView iconView = (IconView) folder
					.findViewById(R.id.model_icon);
			iconView.setIcon(folderInfo.getIcon());
			iconView.setTitle(name);

			screen.addItemView(screenItem, 1, 1, folder);
			ScreenItemManager.getInstance().addScreenItem(screenItem);
		}
		return folder;
	}

	/**
	 * Creates a folder holding fromItem at position 0 and toItem at position 1, plays the opening
	 * animation and saves it. Both providers and their ItemInfo must be present, and the current
	 * screen must be a grid or free-form screen; otherwise null is returned.
	 */
	public GLView addMergedItem(int[] dropXY, ItemInfoProvider fromItem, ItemInfoProvider toItem) {
		if (fromItem != null && toItem != null && fromItem.getItemInfo() != null && toItem.getItemInfo() != null) {
			ItemInfo from = fromItem.getItemInfo();
			ItemInfo to = toItem.getItemInfo();
			
			GLView viewScreen = this.getCurrentScreenView();
			if (viewScreen instanceof ScreenView) {
				GLView folder = null;

				ScreenView cellLayout = (ScreenView) viewScreen;

				folder = IconViewFactory.createIconView(getContext(), null, 1);

				IconView iconView = (IconView) folder.findViewById(R.id.model_icon);

				FolderInfo folderInfo = new FolderInfo(LayoutUtils.generateId(mContext), 0);
				ScreenItem screenItem = new ScreenItem(LayoutUtils.generateId(mContext), cellLayout.getScreenId(), folderInfo);

				List<FolderItem> items = new ArrayList<FolderItem>();
				FolderItem childItem, childItem2;

				childItem = new FolderItem(LayoutUtils.generateId(mContext), folderInfo.getId(), from, 0);
				copyItemData(fromItem, childItem);
				items.add(childItem);
				childItem2 = new FolderItem(LayoutUtils.generateId(mContext), folderInfo.getId(), to, 1);
				copyItemData(toItem, childItem2);
				items.add(childItem2);

				FolderItemManager.getInstance().addFolderItems(items, folderInfo.getId());

				if (screenItem.getItemInfo() instanceof FolderInfo) {
					iconView.setIcon(((FolderInfo) screenItem.getItemInfo()).getIcon());
				}

				folder.setOnLongClickListener(this);
				folder.setOnClickListener(this);

				// On a grid, dropXY is a cell; the record is saved only if the folder fits there,
				// but the view is returned either way.
				if (cellLayout.addToCell(dropXY[0], dropXY[1], folder, 1, 1)) {
					GLModel3DView currentView = (GLModel3DView) folder .findViewById(R.id.model);
					currentView.setAnimation(new HandleAnimationOpening(currentView, folderInfo));
					currentView.startAnimation();
					CellGrid.LayoutParams params = new CellGrid.LayoutParams(dropXY[0], dropXY[1], 1, 1);
					screenItem.setCellPosition(params.cellX, params.cellY);
					screenItem.setSpan(1, 1);
					folder.setTag(screenItem);
					ScreenItemManager2.getInstance().addScreenItem(screenItem);
				}
				return folder;
			}
			else if (viewScreen instanceof XScreenView){
				XScreenView screen = (XScreenView) viewScreen;
				
				FolderInfo folderInfo = new FolderInfo(LayoutUtils.generateId(mContext), 0);
				
				XScreenItem screenItem = new XScreenItem(LayoutUtils.generateId(mContext), screen.getScreenId(), folderInfo);
				
				float position[] = new float[2];
				
				// On a free-form screen, dropXY is a pixel position; y is divided by
				// DensityUtils.density, so with density 3 a drop at y 900 is stored as 300.
				position[0] = dropXY[0];
				position[1] = dropXY[1] / DensityUtils.density;
				
				screenItem.setCellPosition((int) position[0], (int) position[1]);
				
				// The element gets the pixel width of one cell and the density-divided height of
				// one cell.
				screenItem.setWidth(screen.cellSpanStartX(1));
				screenItem.setHeight((int) (screen.cellSpanStartY(1) / DensityUtils.density));
				
				List<FolderItem> items = new ArrayList<FolderItem>();
				FolderItem childItem,childItem2;
				childItem = new FolderItem(LayoutUtils.generateId(mContext),
						folderInfo.getId(), from, 0);
				copyItemData(fromItem, childItem);
				items.add(childItem);
				childItem2 = new FolderItem(LayoutUtils.generateId(mContext),
						folderInfo.getId(), to, 1);
				copyItemData(toItem, childItem2);
				items.add(childItem2);

				FolderItemManager.getInstance().addFolderItems(items, folderInfo.getId());
				
				GLView icon = IconViewFactory.createIconView(getContext(), screenItem.getItemInfo(), 1);
				
				IconView iconView = (IconView) icon.findViewById(R.id.model_icon);
				
				iconView.setIcon(folderInfo.getIcon());

				screen.addItemAt(screenItem, icon);

				GLModel3DView currentView = (GLModel3DView) icon .findViewById(R.id.model);
				currentView.setAnimation(new HandleAnimationOpening(currentView, folderInfo));
				currentView.startAnimation();

				ScreenItemManager.getInstance().addScreenItem(screenItem);
				return icon;
			}
		}
		return null;
	}

	/**
	 * Copies the image path and title from screen, folder, dock or free-form items; other
	 * providers, such as drawer items, leave the entry's defaults.
	 */
	private void copyItemData(ItemInfoProvider from, FolderItem to){
		if(from instanceof ScreenItem){
			ScreenItem item = (ScreenItem) from;
			to.setImagePath(item.getImagePath());
			to.setTitle(item.getTitle());
		}
		else if(from instanceof FolderItem){
			FolderItem item = (FolderItem) from;
			to.setImagePath(item.getImagePath());
			to.setTitle(item.getTitle());
		}
		else if(from instanceof DockItem){
			DockItem item = (DockItem) from;
			to.setImagePath(item.getImagePath());
			to.setTitle(item.getTitle());
		}
		else if(from instanceof XScreenItem){
			XScreenItem item = (XScreenItem) from;
			to.setImagePath(item.getImgPath());
			to.setTitle(item.getTitle());
		}
	}

	/**
	 * Adds from as a new entry at position 0 of the folder shown by iconView, redraws the folder
	 * icon, plays the closing animation and returns the folder's new entry count. It returns 0
	 * when from has no info or iconView does not show a grid folder.
	 */
	public int animateRemoveView(GLView iconView, ItemInfoProvider from) {
		if(from != null && from.getItemInfo() != null){
			Object tag = iconView.getTag();
			if (tag != null && tag instanceof ScreenItem) {
				ScreenItem currentItem = (ScreenItem) tag;
				ItemInfo des = currentItem.getItemInfo();
				if (des != null && des instanceof FolderInfo) {
					FolderInfo folderInfo = (FolderInfo) des;
					List<FolderItem> items = new ArrayList<FolderItem>();
					FolderItem childItem;
					childItem = new FolderItem(LayoutUtils.generateId(mContext),
							folderInfo.getId(), from.getItemInfo(), 0);
					copyItemData(from, childItem);
					items.add(childItem);

					FolderItemManager.getInstance().addFolderItems(items, folderInfo.getId());
					IconView iconView2 = (IconView) iconView
							.findViewById(R.id.model_icon);
					iconView2.setIcon(currentItem.createDrawable(getContext()));

					GLModel3DView currentView = (GLModel3DView) iconView
							.findViewById(R.id.model);
					currentView
							.setAnimation(new HandleAnimationClosing(currentView,
									folderInfo));
					currentView.startAnimation();
					return FolderItemManager.getInstance()
							.getFolderItems(folderInfo.getId()).size();
				}
			}
		}
		return 0;
	}

	/**
	 * Adds the shortcut to the first grid screen with a free cell; only when every grid screen
	 * fails are free-form screens tried, and the first success stops the search.
	 */
	public void handleIntent(Intent intent) {
		final int cellLayoutCount = this.getChildCount();
		for (int i = 0; i < cellLayoutCount; i++) {
			GLView child = this.getChildAt(i);
			if (child instanceof ScreenView) {
				if (addShortcutToScreen(intent, (ScreenView) child)) {
					return;
				}
			}
		}

		for (int i = 0; i < cellLayoutCount; i++) {
			GLView child = this.getChildAt(i);
			if (child instanceof XScreenView) {
				if (addShortcutToXScreen(intent, (XScreenView) child)) {
					return;
				}
			}
		}
	}

	/**
	 * Adds a shortcut element to a free-form screen; it fails only when the intent has no
	 * EXTRA_SHORTCUT_INTENT.
	 */
	private boolean addShortcutToXScreen(Intent intent, XScreenView screenView) {

		String title = intent.getStringExtra(Intent.EXTRA_SHORTCUT_NAME);

		// The icon comes from the bitmap extra, then the icon resource, then the first activity
		// resolving this intent, and finally the default icon.
		Parcelable parcelable = intent.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON);
		Drawable icon = null;
		if (parcelable != null && parcelable instanceof Bitmap) {
			icon = new BitmapDrawable(getResources(), (Bitmap) parcelable);
		} else {
			parcelable = intent.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE);
			if (parcelable != null && parcelable instanceof Intent.ShortcutIconResource) {
				Intent.ShortcutIconResource iconRes = (Intent.ShortcutIconResource) parcelable;
				try {
					Resources local = getContext().getPackageManager().getResourcesForApplication(iconRes.packageName);
					int resid = local.getIdentifier(iconRes.resourceName, null, null);
					icon = local.getDrawable(resid);

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		if (icon == null) {
			List<ResolveInfo> infos = getContext().getPackageManager().queryIntentActivities(intent, 0);
			if (infos.size() > 0) {
				icon = infos.get(0).loadIcon(getContext().getPackageManager());
				// An icon taken from a resolved activity also replaces the title with that
				// activity's label.
				title = infos.get(0).loadLabel(getContext().getPackageManager()).toString();
			}
		}
		if (icon == null) {
			icon = PackageUtils.getDefaultIcon(mContext);
		}
		// Without EXTRA_SHORTCUT_INTENT nothing is added.
		Intent shortCutIntent = (Intent) intent.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		if (shortCutIntent == null) {
			return false;
		}
		// The shortcut is keyed by the target component of the shortcut intent.
		ShortcutInfo shortcutInfo = new ShortcutInfo(LayoutUtils.generateId(mContext), shortCutIntent.getComponent());
		// The icon's bitmap is written to a file named after the shortcut info's id, and that path
		// is stored so the icon can be loaded again.
		Bitmap bp = BitmapUtil.drawableToBitmap(icon);
		File file = new File(FileUtils.getWallpaperDir(), "" + shortcutInfo.getId());
		FileUtils.saveBitmapDefault(bp, file);
		shortcutInfo.setImgPath(file.getAbsolutePath());
		shortcutInfo.setTitle(title);
		shortcutInfo.setIntent(shortCutIntent);

		XScreenItem screenItem = new XScreenItem(LayoutUtils.generateId(mContext), screenView.getScreenId(), shortcutInfo);

		GLView glView = IconViewFactory.createIconView(getContext(), shortcutInfo, 1);
		IconView iconView = (IconView) glView.findViewById(R.id.model_icon);
		iconView.setIcon(GLDrawable.getDrawable(icon));
		iconView.setTitle(title);

		screenView.addItemView(screenItem, 1, 1, glView);

		ScreenItemManager.getInstance().addScreenItem(screenItem);

		return true;
	}

	/**
	 * 从意图中加载数据增加图标到当前的屏幕
	 */
	private boolean addShortcutToScreen(Intent intent, ScreenView screenView) {
		// Adds a shortcut to the first free cell of the given grid screen. It returns false when
		// the intent has no shortcut intent or the screen is full, and true once the view is
		// placed.
		boolean result = true;
		if (intent.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT) == null) {
			return false;
		}
		int cell[] = screenView.findEmptyCell();
		// 查看当前视图是否有空间
		if (cell != null) {
			// 给当前视图创建shortcutInfo并加增加
			GLView glView = IconViewFactory.createIconView(getContext(), null, 1);
			IconView iconView = (IconView) glView.findViewById(R.id.model_icon);

			// 加载IconView
			String title = intent.getStringExtra(Intent.EXTRA_SHORTCUT_NAME);

			Parcelable parcelable = intent.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON);
			Drawable icon = null;
			if (parcelable != null && parcelable instanceof Bitmap) {
				icon = new BitmapDrawable(getResources(), (Bitmap) parcelable);
			} else {
				parcelable = intent.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE);
				if (parcelable != null && parcelable instanceof Intent.ShortcutIconResource) {
					Intent.ShortcutIconResource iconRes = (Intent.ShortcutIconResource) parcelable;
					try {
						Resources local = getContext().getPackageManager().getResourcesForApplication(iconRes.packageName);
						int resid = local.getIdentifier(iconRes.resourceName, null, null);
						icon = local.getDrawable(resid);

					} catch (PackageManager.NameNotFoundException e) {
					}
				}
			}
			if (icon == null) {
				List<ResolveInfo> infos = getContext().getPackageManager().queryIntentActivities(intent, 0);
				if (infos.size() > 0) {
					icon = infos.get(0).loadIcon(getContext().getPackageManager());
					title = infos.get(0).loadLabel(getContext().getPackageManager()).toString();
				}
			}
			if (icon == null) {
				icon = PackageUtils.getDefaultIcon(mContext);
			}
			iconView.setIcon(GLDrawable.getDrawable(icon));
			iconView.setTitle(title);

			glView.setOnLongClickListener(Workspace.this);
			glView.setOnClickListener(this);
			// The view is placed before the record is made, so the record takes the cell from the
			// view's LayoutParams.
			screenView.addToCell(cell[0], cell[1], glView, 1, 1);

			ShortcutInfo shortcutInfo;

			Intent shortCutIntent = (Intent) intent.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
			shortcutInfo = new ShortcutInfo(LayoutUtils.generateId(mContext), shortCutIntent.getComponent());
			shortcutInfo.setTitle(title);
			Bitmap bp = BitmapUtil.drawableToBitmap(icon);
			File file = new File(FileUtils.getWallpaperDir(), "" + shortcutInfo.getId());
			FileUtils.saveBitmapDefault(bp, file);
			shortcutInfo.setImgPath(file.getPath());
			shortcutInfo.setIntent(shortCutIntent);

			int id = LayoutUtils.generateId(mContext);

			ScreenItem screenItem = new ScreenItem(id, screenView.getScreenId(), shortcutInfo);

			glView.setTag(screenItem);

			CellGrid.LayoutParams layoutParams = (CellGrid.LayoutParams) glView.getLayoutParams();

			screenItem.setCellPosition(layoutParams.cellX, layoutParams.cellY);
			screenItem.setSpan(layoutParams.spanX, layoutParams.spanY);

			ScreenItemManager2.getInstance().addScreenItem((ScreenItem) glView.getTag());
		} else {
			result = false;
		}

		return result;
	}

	/**
	 * 增加快捷方式到当前屏幕
	 * 
	 * @param intent
	 *            包含快捷方式数据
	 */
	public void addShortcutFromIntent(Intent intent) {
		// A full grid shows a toast; on a free-form screen a failed add gives no feedback.
		GLView view = getCurrentScreenView();
		if (view instanceof ScreenView) {
			if (!addShortcutToScreen(intent, (ScreenView) view)) {
				Toast.makeText(getContext(), getContext().getResources().getString(R.string.workspace_addview_error),
						Toast.LENGTH_SHORT).show();
			}
		} else if (view instanceof XScreenView) {
			addShortcutToXScreen(intent, (XScreenView) view);
		}
	}

	/**
	 * The shortcut made for the element being edited on the current free-form screen becomes its
	 * tap action.
	 */
	public void replaceShortcutIntent(Intent intent) {
		GLView currentView = getCurrentScreenView();
		if (currentView instanceof XScreenView) {
			((XScreenView) currentView).onEditResult(ShortcutFactory.fromIntent(mContext, intent));
		}
	}

	/**
	 * Adds an element built from the intent to the current screen, only when that screen is
	 * free-form.
	 */
	public void addElementFromIntent(Intent intent) {
		GLView cuurentView = getCurrentScreenView();
		if (cuurentView instanceof XScreenView) {
			XScreenView screenView = (XScreenView) cuurentView;
			screenView.addElement(ShortcutFactory.createElement(mContext, intent));
		}
	}

	/**
	 * 假设数据项到当前屏幕
	 * 
	 * @param item 数据项
	 */
	public void addFakeItem(FakeInfo item) {
		// Adds a fake item to the current screen, in the first free cell of a grid (toast when
		// full) or as a 1x1 free-form element.
		GLView currentView = getCurrentScreenView();
		// 查看当前视图是否有空间
		if (currentView instanceof ScreenView) {
			ScreenView screenView = (ScreenView)currentView;
			int cell[] = screenView.findEmptyCell();
			if (cell != null) {
				// 给当前视图创建shortcutInfo并加增加
				GLView glView = IconViewFactory.createIconView(getContext(), item, 1);
				IconView iconView = (IconView) glView.findViewById(R.id.model_icon);
				// 加载IconView
				iconView.setIcon(item.getGLIcon());
				iconView.setTitle(item.getName());
	
				glView.setOnLongClickListener(Workspace.this);
				glView.setOnClickListener(this);
				screenView.addToCell(cell[0], cell[1], glView, 1, 1);
	
				int id = LayoutUtils.generateId(mContext);
	
				ScreenItem screenItem = new ScreenItem(id, screenView.getScreenId(), item);
	
				glView.setTag(screenItem);
	
				CellGrid.LayoutParams layoutParams = (CellGrid.LayoutParams) glView.getLayoutParams();
	
				screenItem.setCellPosition(layoutParams.cellX, layoutParams.cellY);
				screenItem.setSpan(layoutParams.spanX, layoutParams.spanY);
	
				ScreenItemManager2.getInstance().addScreenItem((ScreenItem) glView.getTag());
			} else {
				Toast.makeText(getContext(), getContext().getResources().getString(R.string.workspace_addview_error),
						Toast.LENGTH_SHORT).show();
			}
		} else if (currentView instanceof XScreenView) {
			XScreenView xScreenView = (XScreenView) currentView;
			XScreenItem xScreenItem = new XScreenItem(LayoutUtils.generateId(mContext), 
				xScreenView.getScreenId(), item);
			GLView glView = IconViewFactory.createIconView(getContext(), xScreenItem.getItemInfo(), 1);
			IconView iconView = (IconView) glView.findViewById(R.id.model_icon);

			iconView.setIcon(item.getGLIcon());
			iconView.setTitle(item.getName());

			xScreenView.addItemView(xScreenItem, 1, 1, glView);

			ScreenItemManager.getInstance().addScreenItem(xScreenItem);
		}
		
	}

	/**
	 * 增加窗口部件缺省地址
	 */
	public void addWidget(AppWidgetProviderInfo info) {
		// Adds a new widget on the current screen with a fresh widget id and the provider's cell
		// span. On a grid, the 1x1 empty-cell search decides whether to try, and the widget is
		// saved only if the full span fits there. A widget whose view is not ready waits in
		// pendingCellItems or dataById.
		GLView glView = null;
		GLView currentScreenView = getCurrentScreenView();
		if (currentScreenView instanceof ScreenView) {
			ScreenView screenView = (ScreenView) currentScreenView;
			int[] item = screenView.findEmptyCell();
			if (item != null) {

				// 创建窗口
				int appWidgetId = LauncherApplication.getInstance().getLauncherActivity().getAppWidgetHost()
						.allocateAppWidgetId();
				AppWidgetInfo appInfo = new AppWidgetInfo(appWidgetId, info.provider);
				ScreenItem sItem = new ScreenItem(LayoutUtils.generateId(mContext), screenView.getScreenId(), appInfo);
				
				int[] spans = WidgetUtils.getWidgetCellSpan(getContext(), info);
				// (-1,-1) marks a widget without a cell yet; bindWidget places such records at
				// cell (0,0).
				sItem.setCellPosition(-1, -1);
				sItem.setSpan(spans[0], spans[1]);

	            glView = createWidgetView(appWidgetId, info.provider, 0L);
				if (glView != null) {
					// 开始加入桌面
					if (screenView.addToCell(item[0], item[1], glView,spans[0], spans[1])) {
						glView.setOnLongClickListener(this);
						glView.setOnClickListener(this);
	
						CellGrid.LayoutParams params = (CellGrid.LayoutParams) glView.getLayoutParams();
						sItem.setCellPosition(params.cellX, params.cellY);
						glView.setTag(sItem);
						sItem.setAd(false);
						ScreenItemManager2.getInstance().addScreenItem(sItem);
					}
				} else {
					pendingCellItems.put(appWidgetId, sItem);
				}
			} else {
				Toast.makeText(getContext(), getContext().getResources().getString(R.string.workspace_addview_error),
						Toast.LENGTH_SHORT).show();
			}
		} else if(currentScreenView instanceof XScreenView){
			XScreenView xScreenView = (XScreenView) currentScreenView;
			// 创建窗口
			int appWidgetId = LauncherApplication.getInstance().getLauncherActivity().getAppWidgetHost()
					.allocateAppWidgetId();
			AppWidgetInfo appInfo = new AppWidgetInfo(appWidgetId, info.provider);
			XScreenItem sItem = new XScreenItem(LayoutUtils.generateId(mContext), xScreenView.getScreenId(), appInfo);
			int[] spans = WidgetUtils.getWidgetCellSpan(getContext(), info);
			// Free-form widgets are sized in pixels from the cell span.
			sItem.setWidth(xScreenView.cellSpanStartX(spans[0]));
			sItem.setHeight(xScreenView.cellSpanStartY(spans[1]));
			glView = createWidgetView(appWidgetId, info.provider, 0L);
			if (null!=glView) {
				// 开始加入桌面
				xScreenView.addItemView(sItem, spans[0], spans[1], glView);
				ScreenItemManager.getInstance().addScreenItem(sItem);
				
			}else {
				dataById.put(appWidgetId, sItem);
			}
		}
	}

	/**
	 * 查找数据项所在屏幕的CellLayout
	 */
	private CellLayout findCellLayout(ScreenItem info) {
		// Returns the grid screen whose ScreenInfo id equals the record's screen id, or null for a
		// null record or no match.
		CellLayout result = null;
		if (null != info) {
			final int childCount = getChildCount();
			for (int i = 0; i < childCount; i++) {
				GLView childAt = getChildAt(i);
				Object tag = childAt.getTag();
				if (childAt instanceof CellLayout && null != tag && tag instanceof ScreenInfo
						&& ((ScreenInfo) tag).getId() == info.getScreenId()) {
					result = (CellLayout) childAt;
					break;
				}
			}
		}
		return result;
	}

	/**
	 * 绑定窗口小部件
	 * 
	 * @param appWidgetId
	 *            窗口小部件ID
	 */
	public void bindWidget(final int appWidgetId) {
		// Places a widget that was waiting for its view under appWidgetId, first on the grid
		// screens and then on the free-form screens. Each pending entry is removed only once a
		// view was created for it.
		ScreenItemManager2 itemManager = ScreenItemManager2.getInstance();
		ScreenItem info = pendingCellItems.get(appWidgetId);
		CellLayout layout = findCellLayout(info);

		if (layout != null) {
			GLView item = null;

			AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(getContext());
			AppWidgetProviderInfo listInfo = appWidgetManager.getAppWidgetInfo(appWidgetId);

			item = createWidgetView(appWidgetId, listInfo);

			if (item != null) {
				item.setOnLongClickListener(this);
				item.setTag(info);

				// 加载窗口部件
				if (info.getCellX() == -1 && info.getCellY() == -1) {
					if (layout.addToCell(0, 0, item, info.getSpanX(), info.getSpanY())) {
						CellGrid.LayoutParams layoutParams = (CellGrid.LayoutParams) item.getLayoutParams();
						info.setCellPosition(layoutParams.cellX, layoutParams.cellY);
						info.setAd(false);
						itemManager.addScreenItem(info);
					}
				} else {

					// A record with a cell keeps it if the area is free; the store is updated when
					// it already holds the record, otherwise the record is added.
					if (layout.addToCellIfFree(info.getCellX(), info.getCellY(), item, info.getSpanX(), info.getSpanY())) {
						if (itemManager.containsScreenItem(info)) {
							info.setAd(false);
							itemManager.updateAppWidgetInfo(info);
						} else {
							info.setAd(false);
							itemManager.addScreenItem(info);
						}

					}
				}
				pendingCellItems.remove(appWidgetId);
			}
		}
		XScreenItem xScreenItem = dataById.get(appWidgetId);
		XScreenView parent = null;
		if (null!=xScreenItem) {
			for (int i = 0, c = getChildCount(); i < c; i++) {
				final GLView view = getChildAt(i);
				Object tag = view.getTag();
				// Free-form screens are matched by the id in their XScreen tag, just as
				// findCellLayout matches CellLayout children.
				if (view instanceof XScreenView && null != tag && tag instanceof XScreen
						&& ((XScreen) tag).getId() == xScreenItem.getScreenId()) {
					parent = (XScreenView)view;
					break;
				}
			}
		}
		if (null!=parent) {
			AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(getContext());
			AppWidgetProviderInfo listInfo = appWidgetManager.getAppWidgetInfo(appWidgetId);
			
			GLView item = createWidgetView(appWidgetId, listInfo);
			
			final ScreenItemManager screenItemManager = ScreenItemManager.getInstance();
			if (item != null) {
				int[] spans = WidgetUtils.getWidgetCellSpan(getContext(), listInfo);
				parent.addItemView(xScreenItem, spans[0], spans[1], item);
				screenItemManager.addScreenItem(xScreenItem);
				// The element whose widget was waiting is deleted now that the new widget view is
				// in place.
				if (null!= pendingView) {
					parent.deleteElement((XElement)pendingView.getTag());
					pendingView = null;
				}
				dataById.remove(appWidgetId);
			}
		}
	}

	/**
	 * 创建窗口小部件
	 */
	public GLView createWidgetView(int appWidgetId, ComponentName component, long add) {
		// Builds the view for a widget id. An already bound id gets a host view at once. An
		// unbound id with a non-zero add value gets a placeholder host view; with add 0 the
		// activity binds it, and a provider with a configure activity starts configuration and
		// returns null, as does a failed bind.
		GLView item = null;
		LauncherActivity activity = LauncherApplication.getInstance().getLauncherActivity();
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(getContext());
	

		AppWidgetProviderInfo listInfo = appWidgetManager.getAppWidgetInfo(appWidgetId);
		AppWidgetHostWrapper host = activity.getAppWidgetHost();
		if (listInfo == null) {
			if (add != 0) {

				AppWidgetHostView view = host.createView(getContext(), appWidgetId, listInfo);
				view.setAppWidget(appWidgetId, listInfo);
				item = new GLWidgetView(getContext(), view);
				// Placeholder host views that report themselves configurable get this workspace as
				// click listener, so a tap can rebuild them through handleItemClick.
				if (((ConfigurableWidgetView) view).isConfigurable()) {
					item.setOnClickListener(this);
				}
			} else {
				if (activity.bindWidget(appWidgetId, component, add)) {
					listInfo = appWidgetManager.getAppWidgetInfo(appWidgetId);
					if (listInfo != null && listInfo.configure != null) {
						activity.configureWidget(listInfo, appWidgetId);
					} else {
						AppWidgetHostView view = host.createView(getContext(), appWidgetId, listInfo);
						view.setAppWidget(appWidgetId, listInfo);
						item = new GLWidgetView(getContext(), view);
						if (((ConfigurableWidgetView) view).isConfigurable()) {
							item.setOnClickListener(this);
						}
					}
				}
			}

		} else {
			AppWidgetHostView view = host.createView(getContext(), appWidgetId, listInfo);
			view.setAppWidget(appWidgetId, listInfo);
			item = new GLWidgetView(getContext(), view);
		}
		return item;
	}

	/**
	 * 创建窗口视图
	 */
	public GLView createWidgetView(int appWidgetId, AppWidgetProviderInfo listInfo) {
		// Builds a host view straight from known provider info, without binding or configuration.
		LauncherActivity activity = LauncherApplication.getInstance().getLauncherActivity();
		AppWidgetHostWrapper host = activity.getAppWidgetHost();
		AppWidgetHostView view = host.createView(getContext(), appWidgetId, listInfo);
		view.setAppWidget(appWidgetId, listInfo);
		return new GLWidgetView(getContext(), view);
	}

	@Override
	public void removeView(GLView view) {
		// Re-running the scroll callback updates wallpaper and dock offsets for the new screen
		// count.
		super.removeView(view);
		onScrollChanged(getScrollX(), getScrollX());
		if(view != null && view instanceof XScreenView) {
			((XScreenView)view).notifyCaptureListener();
		}
	}

	@Override
	public void addView(GLView child) {
		// Screens always fill the workspace; the scroll callback then re-syncs the offsets as in
		// removeView.
		super.addView(child, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		onScrollChanged(getScrollX(), getScrollX());
	}

	/**
	 * Scrolls to the first child whose ScreenInfo is flagged as home, over 750 ms, and locks
	 * clicks for the same 750 ms. It does nothing when no screen is flagged or the home screen is
	 * already current.
	 */
	public void gotoDefaultScreen() {
		final int count = getChildCount();
		for (int i = 0; i < count; i++) {
			GLView child = (GLView) getChildAt(i);
			Object tag = child.getTag();
			if ((tag != null && (tag instanceof ScreenInfo && ((ScreenInfo)tag).getHomeScreenFlag()))) {

				if(getCurrentScreen() == i){
					break;
				}

				// Goto default screen
				scroller.gotoScreen(i, 750, true);

				clickLocked = true;
				postDelayed(new Runnable() { //Reset when Scroll finish.
					public void run() {
						clickLocked = false;
					}
				}, 750);

				break;
			}
		}
	}

	@Override
	public void setCurrentScreen(int whichScreen) {
		super.setCurrentScreen(whichScreen);
		// Clamps the stored index to the existing children: with five children, 9 becomes 4 and -2
		// becomes 0.
		currentScreenIndex = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
	}

	public int getCurrentScreenIndex() {
		return currentScreenIndex;
	}

	/**
	 * Finds the view whose tag is exactly this object, or for a free-form record the view whose
	 * HostedViewInfo holds it; grid records are searched only on grid screens. The loop over
	 * screens continues after a match, and null means not found.
	 */
	public GLView findViewByTag(Object tag) {
		GLView target = null;
		int screenCount = getChildCount();

		for ( int i = 0; i < screenCount; i++) {
			GLViewGroup screenView = (GLViewGroup) getChildAt(i);
			if ((tag instanceof ScreenItem) && (screenView instanceof ScreenView)) {
				int childCount = ((ScreenView)screenView).getChildCount();
				for (int j = 0; j < childCount; j++) {
					GLView child = (GLView) screenView.getChildAt(j);
					Object tagObj = child.getTag();
					if (tagObj != null) {
						if (tagObj == tag) {
							target = child;
							break;
						}
					}
				}
			} else if ((tag instanceof XScreenItem) && (screenView instanceof XScreenView)) {
				int childCount = ((XScreenView)screenView).getChildCount();
				for (int j = 0; j < childCount; j++) {
					GLView child = (GLView) screenView.getChildAt(j);
					Object tagObj = child.getTag();
					if (tagObj != null && tagObj instanceof HostedViewInfo) {
						if (((HostedViewInfo)tagObj).attrs == tag) {
							target = child;
							break;
						}
					}
				}
			}
		}
		return target;
	}

	/**
	 * Returns the first grid or free-form view whose item info id equals the entry's folder id, or
	 * null.
	 */
	public GLView findViewByFolderId(FolderItem folderItem) {
		int screenCount = getChildCount();
		for (int i = 0; i < screenCount; i++) {
			GLViewGroup screenView = (GLViewGroup) getChildAt(i);
			if (screenView instanceof ScreenView) {
				int childCount = ((ScreenView)screenView).getChildCount();
				for (int j = 0; j < childCount; j++) {
					GLView child = (GLView) screenView.getChildAt(j);
					Object tagObj = child.getTag();
					if (tagObj != null) {
						if (tagObj instanceof ScreenItem && ((ScreenItem)tagObj).getItemInfo().getId() == folderItem.getFolderId()) {
							return child;
						}
					}
				}
			} else if (screenView instanceof XScreenView) {
				int childCount = ((XScreenView)screenView).getChildCount();
				for (int j = 0; j < childCount; j++) {
					GLView child = (GLView) screenView.getChildAt(j);
					Object tagObj = child.getTag();
					if (tagObj != null && tagObj instanceof HostedViewInfo) {
						if (((HostedViewInfo)tagObj).attrs.getItemInfo().getId() == folderItem.getFolderId()) {
							return child;
						}
					}
				}
			}
		}
		return null;
	}

	/* Runs the pending task once, after the view has been sized. */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		if (pendingRunnable != null) {
			pendingRunnable.run();
			pendingRunnable = null;
		}
	}

	/**
	 * Returns the index of the first child flagged as home screen, or 0 when none is flagged.
	 */
	public int getDefaultScreenIndex() {
		int defaultScreenIndex = 0;
		
		final int count = getChildCount();
		for (int i = 0; i < count; i++) {
			GLView child = (GLView) getChildAt(i);
			Object tag = child.getTag();
			if ((tag != null && tag instanceof ScreenInfo && ((ScreenInfo)tag).getHomeScreenFlag())) {
				defaultScreenIndex = i;
				break;
			}
		}
		
		return defaultScreenIndex;
	}

	/**
	 * Applies theme parameters: a new row or column count rebuilds every grid screen's views at
	 * the new size and resizes free-form grids. The up and down gesture settings set or clear
	 * swipe bits 1 and 2, and the cycle value switches cycle scrolling.
	 */
	@Override
	public void onThemeLoaded(AppSettings settings,
			Map<String, Param> paramMap) {
		
		Param row = paramMap.get("screen_row");
		Param col = paramMap.get("screen_col");
		if (row != null && col != null) {
			int rowValue = ((Integer)row.getValue()).intValue();
			int colValue = ((Integer)col.getValue()).intValue();
			
			// Only a real change in size rebuilds the screens; the counts are then stored so later
			// screens use them.
			if (cellCountY != rowValue || cellCountX != colValue) {
				int screenCount = getChildCount();
				for (int i = 0; i < screenCount; i++) {
					GLView child = getChildAt(i);
					if (child instanceof ScreenView) {
						ScreenView e = (ScreenView) child;
						// Grid screens drop all views and rebuild them from their stored records
						// at the new cell size.
						e.removeAllViews();
						e.setCellSize(colValue, rowValue);
						Object tag = e.getTag();
						if (tag != null && tag instanceof ScreenInfo) {
							e.placeViews(createItemViews((ScreenInfo)tag));
						}
					} else if (child instanceof XScreenView) {
						XScreenView e = (XScreenView) child;
						e.setGridSize(colValue, rowValue);
					}
				}
			}

			cellCountY = rowValue;
			cellCountX = colValue;
		}
		
		// Reset the gestures
		Param gesturesUp = paramMap.get("pref_gestures_up");
		Param gesturesDown = paramMap.get("pref_gestures_down");
		if (gesturesUp != null) {
			String name = (String)gesturesUp.getValue();
			int oldValue = dragHelper.getDirections();
			// An up-gesture setting sets bit 1, which in onInterceptTouchEvent turns off the
			// built-in up swipe branch.
			if (GesturesActioner.isUpGesture(name)) {
				oldValue |= 1;
			} else {
				oldValue &= ~1;
			}
			dragHelper.setDirections(oldValue);
		}
		if (gesturesDown != null) {
			String name = (String)gesturesDown.getValue();
			int oldValue = dragHelper.getDirections();
			if (GesturesActioner.isDownGesture(name)) {
				oldValue |= 2;
			} else {
				oldValue &= ~2;
			}
			dragHelper.setDirections(oldValue);
		}
		
		// Set cycle mode
		Param cycle = paramMap.get("screen_infinite_scrolling");
		if (cycle != null) {
			// As in the constructor, 0 disables cycle scrolling and any other value enables it.
			ScreenScroller.setCycleMode(this, ((Integer)cycle.getValue()).intValue() != 0);
		}
	}

	@Override
	public boolean isHandlerActive() {
		// Never reports itself active to the key registry.
		return false;
	}

	@Override
	public boolean onBackPressed() {
		// The back key is never consumed here.
		return false;
	}

	@Override
	public boolean isHandlerEnabled() {
		LauncherActivity activity = LauncherApplication.getInstance().getLauncherActivity();
		// Keys are handled only while this view is visible and the launcher activity is resumed.
		return (isVisible() && activity.isResumed());
	}

	@Override
	public boolean onHomePressed() {
		// Home returns to the default screen only when module 11 is not visible and no drag is
		// running; it is reported as consumed in every case.
		CountProvider launcher = (CountProvider)ModuleRegistry.getInstance().getModule(11);
		if  ((launcher == null || ((GLView) launcher).getVisibility() != GLView.VISIBLE) && !dragController.isDragging()) {

			GLView view = getCurrentScreenView();
			if (view instanceof XScreenView) {
				((XScreenView)view).dismissTipDialog();
			}
			gotoDefaultScreen();
		}
		return true;
	}

	@Override
	public boolean isHandlerVisible() {
		return isVisible();
	}

	@Override
	public boolean onMenuPressed() {
		// While the drawer (module 2) is busy the key is not consumed. Otherwise the menu request
		// names the current screen type as its source and is sent unless the guide is showing, and
		// the key counts as consumed even then.
		AppDrawer launcher = (AppDrawer)ModuleRegistry.getInstance().getModule(2);
	 	if (launcher != null && launcher.isBusy()) {
			return false;
		}

		GLView view = getCurrentScreenView();
		Message msg = new Message();
		Bundle data = new Bundle();
		if (view instanceof ScreenView) {
			data.putString("source", "Screen");
		} else if (view instanceof XScreenView) {
			data.putString("source", "Xscreen");
		} else {
			data.putString("source", "Unknown");
		}
		msg.setData(data);
		if (!GLGuideDemoView.isShowing) {
			MessageDispatcher.getInstance().sendMessage(getCount(), 4, 0, msg);
		}
		return true;
	}

	/**
	 * Applies the flag only when it changes, walking the grid screens among the first
	 * getScreenCount children: widget views get it directly, other items through their app_name
	 * text view, and items with neither are skipped.
	 */
	public void setDeferredInvalidate(boolean enable) {
		if (isDeferredInvalidate != enable) {
			isDeferredInvalidate = enable;
			
			int n = getScreenCount();
			for (int i = 0; i < n; i++) {
				if (getChildAt(i) instanceof CellLayout) {
					CellLayout v = (CellLayout) getChildAt(i);
					if (v == null) {
						;
					} else {
						int count = v.getChildCount();
						for (int idx = 0; idx < count; idx++) {
							GLView s = v.getChildAt(idx);
							GLWidgetView w = null;
							GLTextView t = null;
							if (s instanceof GLWidgetView) {
								w = (GLWidgetView) s;
							} else if ((s = s.findViewById(R.id.app_name)) != null) {
								t = (GLTextView) s;
							}
							if (w != null) {
								w.setUseDeferredInvalidate(enable);
							} else if (t != null) {
								t.setUseDeferredInvalidate(enable);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Switches touch dispatch into widgets on or off for direct widget children of the first
	 * getScreenCount screens.
	 */
	private void setDispatchTouchEventEnabled2(boolean enable) {
		final int n = getScreenCount();
		for (int i = 0; i < n; i++) {
			GLViewGroup v = (GLViewGroup) getChildAt(i);
			int childCount = v.getChildCount();
			for (int j = 0; j < childCount; j++) {
				GLView s = v.getChildAt(j);
				if (s instanceof GLWidgetView) {
					((GLWidgetView)s).setDispatchTouchEventEnabled(enable);
				}
			}
		}
	}

	/**
	 * Called by the touch animation manager after it took a click (100) or long press (101). A
	 * click is handled only while a drop is pending, and that flag is then cleared; a long press
	 * starts a drag when the item was moving and otherwise opens the item menu.
	 */
	@Override
	public void onViewAction(final GLView v, final int action) {
		if (v != null && action == 100) {
			if (TouchAnimationManager.getInstance().isPendingDrop()) {
				handleItemClick(v);
				TouchAnimationManager.getInstance().setPendingDrop(false);
			}
		}
		if (v != null && action == 101) {
			if (TouchAnimationManager.getInstance().isMoving()) {
				startDragItem(v);
				TouchAnimationManager.getInstance().setMoving(false);
			} else {
				showItemMenu(v);
			}
		}

	}

	@Override
	public void onShowStart(GLView view, MetaballMenu menu) {
		// Clicks and long-click drags stay blocked until onHideEnd.
		inputLocked = true;
	}

	@Override
	public void onShowEnd(GLView view, MetaballMenu menu) {
	}

	@Override
	public void onHideStart(GLView view, MetaballMenu menu) {
	}

	@Override
	public void onHideEnd(GLView view, MetaballMenu menu) {
		inputLocked = false;
	}

	@Override
	public void onPause() {
		// Leaving ends any cell drag on a current grid screen, or stops editing on a current
		// free-form screen, before the superclass pauses.
		if (getCurrentScreenView() instanceof ScreenView) {
			cellDropHelper.onDragEnd(getCurrentScreenView());
			cellDropHelper.endDragOnLayout(getCurrentScreenView());
		} else if (getCurrentScreenView() instanceof XScreenView) {
			((XScreenView)getCurrentScreenView()).stopEditing();
		}
		super.onPause();
	}

	@Override
	public void onResume() {
		// Resume clears the same state as onPause before the superclass resumes.
		if (getCurrentScreenView() instanceof ScreenView) {
			cellDropHelper.onDragEnd(getCurrentScreenView());
			cellDropHelper.endDragOnLayout(getCurrentScreenView());
		} else if (getCurrentScreenView() instanceof XScreenView) {
			((XScreenView)getCurrentScreenView()).stopEditing();
		}
		super.onResume();
	}

	/**
	 * Reloads shortcut icons on grid and free-form screens, image elements asynchronously, and
	 * each free-form screen's background.
	 */
	private void refreshIconsAndWidgets() {
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			GLView screenView = getChildAt(i);
			if (screenView instanceof ScreenView) {
				ScreenView sv = (ScreenView) screenView;
				int childCount = sv.getChildCount();
				for (int j = 0; j < childCount; j++) {
					GLView view = sv.getChildAt(j);
					Object tag = view.getTag();
					if (tag != null && tag instanceof ScreenItem) {
						ScreenItem item = (ScreenItem) tag;
						if (item.getItemInfo() instanceof ShortcutInfo) {
							IconView iconView = (IconView) view.findViewById(R.id.model_icon);
							iconView.setIcon(item.createDrawable(getContext()));
						}
					}
				}
			} else if (screenView instanceof XScreenView) {
				XScreenView xsv = (XScreenView) screenView;
				int childCount = xsv.getChildCount();
				for (int j = 0; j < childCount; j++) {
					GLView view = xsv.getChildAt(j);
					Object tag = view.getTag();
					if (tag != null) {
						if (tag instanceof HostedViewInfo) {
							XScreenItem item = ((XElement)tag).attrs;
							if (item.getItemInfo() instanceof ShortcutInfo) {
								IconView iconView = (IconView) view.findViewById(R.id.model_icon);
								iconView.setIcon(item.toGLDrawable(getContext()));
							}
						} else if (tag instanceof XScreenImageElement) {
							XScreenImageElement widget = (XScreenImageElement) tag;
							widget.loadImageAsync(mContext);
						}
					}
				}
				Object tag = xsv.getTag();
				if (tag != null && tag instanceof XScreen) {
					xsv.loadBackgroundImage(((XScreen)tag).getBgImgPath());
				}
			}
		}
	}

	/**
	 * Cleans up every screen before removing them all.
	 */
	public void removeAllScreens() {
		int screenCount = getChildCount();
		for (int i = 0; i < screenCount; i++) {
			GLView view = getChildAt(i);
			view.cleanup();
		}
		removeAllViews();
	}

	/**
	 * Re-adds the widget view left by restoreWidgetView to the current screen, which may not be
	 * the screen it came from.
	 */
	public void attachPendingView() {
		if (lastTouchView != null) {
			GLView child = getCurrentScreenView();
			GLViewGroup targetScreen = (GLViewGroup) child;
			if (targetScreen != null) {
				targetScreen.addView(lastTouchView);
			}
			lastTouchView = null;
		}
	}

	public ScrollSwipeDetector getGestureState() {
		// Returns the swipe detector, not gestureState.
		return dragHelper;
	}

	/******************************************************************************/
	/*                          ScreenScrollerGroup Methods                       */
	/******************************************************************************/

	@Override
	public void drawScreen(GLCanvas canvas, int screen) {

		// Element animations are updated for the screen about to be drawn, before it is drawn.
		updateXScreenVisibility(screen);

		super.drawScreen(canvas, screen);
	}

	@Override
	public void drawScreen(GLCanvas canvas, int screen, int drawingTime) {

		updateXScreenVisibility(screen);

		super.drawScreen(canvas, screen, drawingTime);
	}

	/**
	 * Outside a drag, a free-form screen drawn while it is not the resting screen starts its
	 * element animations, which covers neighbours shown during a scroll. During a drag, every
	 * free-form screen stops them.
	 */
	private void updateXScreenVisibility(int screen) {

		if (!dragging) {

			GLView child = getChildAt(screen);
			if (child != getChildAt(currentScreenIndex) && child instanceof XScreenView) {
				XScreenView xs = (XScreenView) child;
				xs.startElementAnimations();
			}

		} else {

			final int count = getChildCount();
			for (int i = 0; i < count; i++) {
				GLView child = (GLView) getChildAt(i);
				if (child instanceof XScreenView) {
					XScreenView xs = (XScreenView) child;
					xs.clearElementAnimations();
				}
			}

		}
	}

	/******************************************************************************/
	/*                          Screen Management Methods                         */
	/******************************************************************************/

	public void removeViewAndData(GLView view, boolean isSendMSG) {
		// Removes a screen and its stored record. The view is cleaned up, and free-form elements
		// cleared, only when isSendMSG is true; the scroll offsets and screen count are updated
		// afterwards.
		removeView(view);
		Object tag = view.getTag();
		if(tag != null){
			// XScreen is checked first because its tag is also removed as a ScreenInfo; only this
			// branch clears elements.
			if(tag instanceof XScreen){
				ScreenManager.getInstance().removeScreen((ScreenInfo)tag);
				if (isSendMSG) {
					XScreenView xsv = (XScreenView)view;
					xsv.clearElements();
				}
			} else if (tag instanceof ScreenInfo) {
				ScreenManager.getInstance().removeScreen((ScreenInfo)tag);
			}
		}

		if (isSendMSG) {
			view.cleanup();
		}
		onScrollChanged(getScrollX(), getScrollX());
		setScreenCount(getChildCount());
	}

	/**
	 * Ensures some ScreenInfo is marked as home screen: when none is, child 0 is flagged in memory
	 * if its tag is a ScreenInfo; nothing is saved here.
	 */
	public void ensureDefaultScreen() {
		boolean defaultFound = false;
		int childCount = getChildCount();
		for (int i = 0; i < childCount; i++) {
			GLView screenView = getChildAt(i);
			Object tag = screenView.getTag();
			if (tag != null && tag instanceof ScreenInfo) {
				if (((ScreenInfo) tag).isHomeScreen()) {
					defaultFound = true;
					break;
				}
			}
		}
		if (!defaultFound) {
			GLView screenView = getChildAt(0);
			if (screenView != null) {
				Object tag = screenView.getTag();
				if (tag != null && tag instanceof ScreenInfo) {
					((ScreenInfo) tag).setHomeScreenFlag(true);
				}
			}
		}
	}

	@Override
	public Drawable getBackground() {
		// Returns the background set on the scroller by message 3.
		return scroller.getBackground();
	}

}

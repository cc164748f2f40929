package com.melviria.launcherstyleoppof5theme.workspace;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import com.go.gl.scroller.FastVelocityTracker;
import com.go.gl.scroller.ScreenScroller;
import com.go.gl.view.GLView;
import com.go.gl.view.GLViewGroup;
import com.melviria.launcherstyleoppof5theme.AppSettings;
import com.melviria.launcherstyleoppof5theme.LauncherApplication;
import com.melviria.launcherstyleoppof5theme.R;
import com.melviria.launcherstyleoppof5theme.common.callback.ActionCallbackA;
import com.melviria.launcherstyleoppof5theme.common.callback.CountProvider;
import com.melviria.launcherstyleoppof5theme.common.callback.CountingHandler;
import com.melviria.launcherstyleoppof5theme.common.callback.LoadCallback;
import com.melviria.launcherstyleoppof5theme.common.callback.ThemeLoadListener;
import com.melviria.launcherstyleoppof5theme.common.drag.DragController;
import com.melviria.launcherstyleoppof5theme.common.drag.DragHandler;
import com.melviria.launcherstyleoppof5theme.common.drag.DragSource;
import com.melviria.launcherstyleoppof5theme.common.drag.DropTarget;
import com.melviria.launcherstyleoppof5theme.common.drag.listener.DragListener;
import com.melviria.launcherstyleoppof5theme.common.i.GestureDetector2;
import com.melviria.launcherstyleoppof5theme.common.i.GestureListener;
import com.melviria.launcherstyleoppof5theme.common.i.ScrollSwipeDetector;
import com.melviria.launcherstyleoppof5theme.common.glext.metaballmenu.MetaballMenu;
import com.melviria.launcherstyleoppof5theme.common.manager.KeyEventHandlerRegistry;
import com.melviria.launcherstyleoppof5theme.common.manager.MessageDispatcher;
import com.melviria.launcherstyleoppof5theme.common.manager.ModuleRegistry;
import com.melviria.launcherstyleoppof5theme.common.manager.ScreenItemManager;
import com.melviria.launcherstyleoppof5theme.common.manager.ScreenItemManager2;
import com.melviria.launcherstyleoppof5theme.common.manager.ScreenManager;
import com.melviria.launcherstyleoppof5theme.common.manager.ShortcutManager;
import com.melviria.launcherstyleoppof5theme.common.model.SimpleScreenInfo;
import com.melviria.launcherstyleoppof5theme.common.model.XScreen;
import com.melviria.launcherstyleoppof5theme.common.items.ScreenItem;
import com.melviria.launcherstyleoppof5theme.common.items.XScreenItem;
import com.melviria.launcherstyleoppof5theme.common.h.GestureType;
import com.melviria.launcherstyleoppof5theme.common.animation.touch.IconViewActionListener;
import com.melviria.launcherstyleoppof5theme.common.animation.touch.TouchAnimationManager;
import com.melviria.launcherstyleoppof5theme.common.util.Logger;
import com.melviria.launcherstyleoppof5theme.common.util.ScreenUtils;
import com.melviria.launcherstyleoppof5theme.common.views.GLTopCoverView;
import com.melviria.launcherstyleoppof5theme.common.views.celllayout.CellDropHelper;
import com.melviria.launcherstyleoppof5theme.common.views.celllayout.CellLayout;
import com.melviria.launcherstyleoppof5theme.common.views.toast.QuickToast;
import com.melviria.launcherstyleoppof5theme.common.wallpaper.WallpaperController;
import com.melviria.launcherstyleoppof5theme.dock.Dock;
import com.melviria.launcherstyleoppof5theme.settings.action.GesturesActioner;
import com.melviria.launcherstyleoppof5theme.statistics.UsageReporter;
import com.melviria.launcherstyleoppof5theme.workspace.lscreen.LScreenView;
import com.melviria.launcherstyleoppof5theme.workspace.screen.ScreenView;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.XScreenView;
import java.util.HashMap;

/**
 * The workspace consists of multiple screens.
 */
public class Workspace extends ScreenScrollerGroup
		implements GLView.OnClickListener, GLView.OnLongClickListener,
		DragListener, DropTarget, DragSource, IconViewActionListener,
		MetaballMenu.MenuListener, GestureListener, LoadCallback, ActionCallbackA,
		CountingHandler, CountProvider, ThemeLoadListener {
	private static final String TAG = "Workspace";
	private static final int REPEAT_DRAG_DUR = 700;

	private static final int MIN_FLING_VELOCITY_FOR_SWIPE = 4;

	private DragSource.DragInfo currentDragObject;
	private int cellCountX = 4;
	private int cellCountY = 5;
	HashMap<Integer, ScreenItem> pendingCellItems = new HashMap<Integer, ScreenItem>();
	private DragController dragController;
	HashMap<Integer, XScreenItem> dataById = new HashMap<Integer, XScreenItem>();
	private int slideSlop = -1;
	private int currentScreen = -1;
	private float lastMotionX = 0;
	private FastVelocityTracker velocityTracker = new FastVelocityTracker();
	private boolean editMode = false;
	private boolean clickLocked = false;
	private CellDropHelper cellDropHelper;
	private GLView lastTouchView;
	private GestureDetector2 clickHandler;
	private WallpaperController scrollAnimator;
	private ScrollSwipeDetector dragHelper;
	private DragHandler dragHandler;
	private int activePointerId = -1;
	private Runnable pendingRunnable = null;
	private boolean inputLocked = false;
	private boolean dragging = false;
	private ScreenView highlightedScreen;
	private GLView pendingView;
	private int currentScreenIndex = -1;

	private boolean fadeInRunning = false;
	private boolean fadeOutRunning = false;

	private boolean isDeferredInvalidate = false;


	public Workspace(Context context, AttributeSet attrs) {
		super(context, attrs);
		dragController = new DragController(this, context);
		cellDropHelper = new CellDropHelper(context);
		clickHandler = new GestureDetector2(context, this);
		scrollAnimator = WallpaperController.getInstance(null);
		dragHelper = new ScrollSwipeDetector();

		int directions = 0;
		// Bit 1 is set when the first gesture entry reports tap enabled, and bit 2 when the second
		// reports swipe enabled. Both bits are read in onInterceptTouchEvent.
		if (GesturesActioner.isTapEnabled(
				GesturesActioner.getGesture(
						"{\"type\":2,\"fake_item_id\":18}"))) {
			directions |= 1;
		}
		if (GesturesActioner.isSwipeEnabled(
				GesturesActioner.getGesture(
						"{\"type\":2,\"fake_item_id\":19}"))) {
			directions |= 2;
		}
		dragHelper.setDirections(directions);

		readDimensions();

		// Cycle scrolling follows the infinite scrolling setting
		boolean infiniteScrolling = (AppSettings.getInstance().getInt(
				1, "screen_infinite_scrolling", 1) == 0) ? false
				: true;

		ScreenScroller.setCycleMode(this, infiniteScrolling);

		ModuleRegistry.getInstance().registerModule(this);
	}

	private void readDimensions() {
		Context context = getContext();
		// Swipe thresholds are four times the slide slop and the minimum fling velocity.
		this.slideSlop = getResources().getDimensionPixelOffset(
				R.dimen.slide_move_slop);
		// The swipe distance threshold is four times the slop dimension, so a 10 px slop needs 40
		// px of vertical travel.
		this.slideSlop *= 4;
		// The field named currentScreen holds a velocity threshold, not a screen index: the scaled
		// minimum fling velocity times 4, in pixels per second. It is compared with vertical
		// velocity when deciding on a vertical swipe. For example, a minimum fling of 50 gives
		// 200.
		this.currentScreen = ViewConfiguration.get(context)
				.getScaledMinimumFlingVelocity()
				* MIN_FLING_VELOCITY_FOR_SWIPE;
	}

	private float computeVelocity(MotionEvent ev) {
		// Every move event is added to the tracker, which is never cleared here, so the velocity
		// reflects all moves fed in so far.
		velocityTracker.addMovement(ev);
		// Units of 1000 give pixels per second. Only the vertical component is returned.
		velocityTracker.computeCurrentVelocity(1000);

		return velocityTracker.getYVelocity();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean ret = false;

		// While a drop is pending or a quick toast shows, touches are consumed without reaching
		// children.
		if (TouchAnimationManager.getInstance().isPendingDrop()) {
			ret = true;
		} else if (QuickToast.isShowing()) {
			ret = true;
		} else {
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
			// Screens tagged XScreen or SimpleScreenInfo start at the top edge and ignore top
			// padding. Each child is one full width to the right of the previous: with width 1080,
			// child 2 spans 2160 to 3240.
			if ((child.getTag() instanceof XScreen)
					|| (child.getTag() instanceof SimpleScreenInfo)) {
				child.layout(childLeft, 0, childRight, height);
			} else {
				child.layout(childLeft, paddingTop, childRight, height);
			}
			childLeft += width;
			childRight += width;
		}
	}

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
		ShortcutManager.getInstance().addObserver(this);

		// The bottom padding equals the navigation bar height, keeping content above the bar.
		if (ScreenUtils.isNavigationBarVisible(mContext)) {
			setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(),
					ScreenUtils.getNavigationBarHeight(mContext));
		}
	}

	@Override
	public void cleanup() {
		if (Logger.isEnabled()) {
			Logger.log(getClass(), "cleanup", null);
		}

		// Observers are removed in reverse order of their registration in onFinishInflate.
		super.cleanup();
		ShortcutManager.getInstance().removeObserver(this);
		ScreenItemManager.getInstance().detach(this);
		ScreenItemManager2.getInstance().removeObserver(this);
		ScreenManager.getInstance().removeObserver(this);
		KeyEventHandlerRegistry.getInstance().unregisterHandler(this);
		MessageDispatcher.getInstance().unregisterMessageReceiver(this);

		ModuleRegistry.getInstance().unregisterModule(this);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean ret = true;
		final int action = ev.getAction() & MotionEvent.ACTION_MASK;

		// Edit mode uses interceptScroll, which recognises only horizontal page scrolling: no
		// swipes, double clicks or long clicks.
		if (!editMode) {
			// In edit mode, we don't support double click and long click.
			if (clickHandler.consumeTouch(ev)) {
				cancelChildLongPress(ev);
			} else {
				switch (action) {
				case MotionEvent.ACTION_DOWN:
					gestureState = GestureType.RESET;

					this.touchDownX = ev.getX();
					this.touchDownY = ev.getY();
					this.deltaX = 0;
					this.deltaY = 0;
					this.scrolling = false;

					scroller.onTouchEvent(ev, action);

					break;
				case MotionEvent.ACTION_POINTER_DOWN:
					if (ev.getPointerCount() > 1) {
						if (gestureState == GestureType.RESET) {
							// A second finger during an undecided gesture switches to multi-touch.
							// Later moves are then ignored until up or cancel resets the state.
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
					if (gestureState == GestureType.MULTI_TOUCH
							|| gestureState == GestureType.LONG_CLICK) {
						break;
					}

					// lastMotionX holds the vertical velocity from computeVelocity, not an X
					// position.
					lastMotionX = computeVelocity(ev);

					if (!this.scrolling) {
						this.deltaX = Math.abs(ev.getX() - this.touchDownX);
						this.deltaY = Math.abs(ev.getY() - this.touchDownY);
						this.scrolling = isBeyondTouchSlop(deltaX, deltaY);
					}

					if (scrolling) {
						cancelChildLongPress(ev);
						// The gesture becomes a horizontal page scroll when vertical travel is at
						// most scrollRatio times horizontal travel. With a ratio of 1, dx 30 and
						// dy 20 scroll, while dx 20 and dy 30 go to the swipe branch.
						if (deltaY <= deltaX * scrollRatio) {
							if (Logger.isEnabled()) {
								Logger.log(getClass(), "onInterceptTouchEvent", "on scroll");
							}
							gestureState = GestureType.SCROLL;
							scroller.onTouchEvent(ev, action);
							return true;
						} else {
							float diff = ev.getY() - this.touchDownY;
							// A vertical swipe needs both enough distance and enough speed.
							// Otherwise the state stays undecided and the event falls through to
							// the swipe detector below.
							if (Math.abs(diff) < slideSlop
									|| Math.abs(lastMotionX) < currentScreen) {
								break;
							}

							// Swipe down fires only when direction bit 2 is clear, and swipe up
							// only when bit 1 is clear. Either the travel or the velocity sign is
							// enough to pick the direction.
							if (((dragHelper.getDirections() & 2) == 0)
									&& ((diff > 0) || (lastMotionX > 0))) {
								onSwipeDown();
								gestureState = GestureType.SWIPE_DOWN;

								UsageReporter.reportGestureScroll(false);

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

				// The swipe detector is consulted only while no other gesture has been recognised.
				// It reports 1 for up and 2 for down.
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
		// The touch is marked unconsumed before long presses are cancelled. Only CellLayout
		// screens have their own and their children's long presses cancelled.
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

	public void onSwipeUp() {
		if (Logger.isEnabled()) {
			Logger.log(getClass(), "onSwipUp", null);
		}

		TouchAnimationManager.getInstance().finishTouch();

		String gesture = GesturesActioner.getGesture("pref_gestures_up");
		GesturesActioner.setGesture(mContext, "pref_gestures_up", gesture);
	}

	public void onSwipeDown() {
		if (Logger.isEnabled()) {
			Logger.log(getClass(), "onSwipDown", null);
		}

		TouchAnimationManager.getInstance().finishTouch();

		String gesture = GesturesActioner.getGesture("pref_gestures_down");
		GesturesActioner.setGesture(mContext, "pref_gestures_down", gesture);
	}

	class GestureLongClickListener implements GLView.OnLongClickListener {
		@Override
		public boolean onLongClick(GLView v) {
			// This is reported on every long click, even when the menu is visible or edit mode
			// blocks the action.
			UsageReporter.reportDockPreview();

			if (Logger.isEnabled()) {
				Logger.log(getClass(), "onLongClick", null);
			}

			CountProvider menuVisible = ModuleRegistry.getInstance().getModule(11);
			if ((menuVisible == null || ((GLView) menuVisible).getVisibility() != View.VISIBLE)
					&& !Workspace.this.editMode) {
				String action = GesturesActioner.getGesture("pref_gestures_long_click");
				GesturesActioner.setGesture(Workspace.this.getContext(),
						"pref_gestures_long_click", action);
				// LONG_CLICK makes onInterceptTouchEvent ignore further moves until up or cancel,
				// so the press cannot turn into a scroll or swipe.
				Workspace.this.gestureState = GestureType.LONG_CLICK;
				Workspace.this.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
			}

			// Always returns false, so the long click is never reported as consumed.
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean ret = true;

		if (editMode) {
			ret = handleTouchLocked(ev);
		} else {
			// Outside edit mode, an active detector scroll takes priority. Otherwise only a
			// recognised page scroll reaches the scroller, and every other event is consumed
			// without effect.
			if (dragHelper.isScrolling()) {
				ret = dragHelper.onScrollTouchEvent(ev);
			} else if (gestureState == GestureType.SCROLL) {
				ret = super.onTouchEvent(ev);
			}
		}

		return ret;
	}

	protected boolean handleTouchLocked(MotionEvent ev) {
		boolean ret = true;
		if (gestureState == GestureType.SCROLL) {
			ret = super.onTouchEvent(ev);
		}
		return ret;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		// The workspace requires an exact width and throws otherwise.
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
			// Children are offered the full size minus padding. Only WRAP_CONTENT gets AT_MOST;
			// every other value, fixed sizes included, is forced to EXACTLY.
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

		// Only under AT_MOST does the height shrink to the tallest child plus vertical padding.
		// EXACTLY and UNSPECIFIED keep the given height.
		if (heightMode == MeasureSpec.AT_MOST) {
			newHeightSize = maxChildHeight + verticalPadding;
		}
		setMeasuredDimension(newWidthSize, newHeightSize);
	}

	@Override
	public void onScrollChanged(int x, int y) {
		super.onScrollChanged(x, y);
		animateScroll(x);

		// Module 3 must be registered and be a Dock; the result is cast and used without a null
		// check.
		Dock dock = (Dock) ModuleRegistry.getInstance().getModule(3);
		dock.onScrollChanged(this, x);

		if (dragging) {
			GLTopCoverView cover = LauncherApplication.getInstance().getLauncher().getTopCover();
			cover.updateAlpha(x);
		}
	}

	@Override
	public void onScrollStart() {
		super.onScrollStart();

		if (dragging) {
			GLTopCoverView cover = LauncherApplication.getInstance().getLauncher().getTopCover();
			cover.updateAlpha(getCurrentScreen());
		}
	}

	@Override
	public void onScrollFinish(int currentScreen) {
		super.onScrollFinish(currentScreen);

		if (getCurrentScreenView() instanceof XScreenView) {
			((XScreenView) getCurrentScreenView()).showSdcardTip();
		}

		if (getCurrentScreenView() instanceof LScreenView) {
			((LScreenView) getCurrentScreenView()).reset();
		}

		if (dragging) {
			GLTopCoverView cover = LauncherApplication.getInstance().getLauncher().getTopCover();
			cover.clearAlpha(currentScreen);

			// During a drag, reaching the first or last screen resets the cover and schedules
			// nothing.
			if ((currentScreen == 0)
					|| (currentScreen == (this.getScreenCount() - 1))) {
				cover.resetCover();
				// This return skips the currentScreenIndex update at the end.
				return;
			} else {
				// On a middle screen the drag is restarted after REPEAT_DRAG_DUR ms, but only if a
				// drag object exists and the screen is still a middle one. The handler binds to
				// the calling thread's looper.
				final Handler handler = new Handler() {
					@Override
					public void dispatchMessage(Message msg) {
						// The same message code is set on the message sent below; other messages
						// are ignored.
						if (msg.what == 538186021){
							int screen = getCurrentScreen();

							if (currentDragObject != null &&
									(screen != 0) && (screen != (getScreenCount() - 1))) {
								dragController.startDrag(currentDragObject.source, currentDragObject.item);
							}
						}
					}
				};
				Message msg = Message.obtain();
				msg.what = 538186021;
				handler.sendMessageDelayed(msg, REPEAT_DRAG_DUR);
			}
		} else {
			// Without a drag, only the current screen starts its transition animations, and every
			// other XScreenView has its animations cleared.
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

		currentScreenIndex = getCurrentScreen();
	}


	@Override
	public void onScreenChanged(int previousScreen, int newScreen) {
		super.onScreenChanged(previousScreen, newScreen);

		// The cover is refreshed only when the screen actually changes.
		if (previousScreen != newScreen){
			GLTopCoverView.refreshCover();
		}
	}

	public void animateScroll(int x) {
		int childCount = getChildCount();

		if (childCount > 0) {
			int lastScreenOffset = getChildAt(childCount - 1).getLeft();

			// Offsets are applied only strictly between the first and last screen positions. With
			// 3 screens of width 1080, x must lie in 1..2159.
			if (x > 0 && x < lastScreenOffset) {
				scrollAnimator.applyOffsets(getGLRootView(), childCount, x,
						lastScreenOffset);
			}
		}
	}

	@Override
	public boolean isDropEnabled() {
		Log.d(TAG, "isDropEnabled");
		return true;
	}

}

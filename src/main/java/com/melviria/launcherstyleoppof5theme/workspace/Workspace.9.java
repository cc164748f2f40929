package com.melviria.launcherstyleoppof5theme.workspace;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.view.ViewGroup;
import com.go.gl.graphics.GLCanvas;
import com.go.gl.scroller.FastVelocityTracker;
import com.go.gl.scroller.ScreenScroller;
import com.go.gl.view.GLView;
import com.go.gl.view.GLViewGroup;
import com.go.gl.widget.GLTextView;
import com.melviria.launcherstyleoppof5theme.AppSettings;
import com.melviria.launcherstyleoppof5theme.LauncherActivity;
import com.melviria.launcherstyleoppof5theme.LauncherApplication;
import com.melviria.launcherstyleoppof5theme.R;
import com.melviria.launcherstyleoppof5theme.appdrawer.AppDrawer;
import com.melviria.launcherstyleoppof5theme.common.callback.ActionCallback;
import com.melviria.launcherstyleoppof5theme.common.callback.CountProvider;
import com.melviria.launcherstyleoppof5theme.common.callback.CountingHandler;
import com.melviria.launcherstyleoppof5theme.common.callback.LoadCallback;
import com.melviria.launcherstyleoppof5theme.common.callback.ThemeLoadListener;
import com.melviria.launcherstyleoppof5theme.common.drag.DragController;
import com.melviria.launcherstyleoppof5theme.common.drag.DragSource;
import com.melviria.launcherstyleoppof5theme.common.drag.DropTarget;
import com.melviria.launcherstyleoppof5theme.common.i.GestureDetector2;
import com.melviria.launcherstyleoppof5theme.common.i.GestureListener;
import com.melviria.launcherstyleoppof5theme.common.i.ScrollSwipeDetector;
import com.melviria.launcherstyleoppof5theme.common.glext.metaballmenu.MetaballMenu;
import com.melviria.launcherstyleoppof5theme.common.guide.GLGuideDemoView;
import com.melviria.launcherstyleoppof5theme.common.h.GestureType;
import com.melviria.launcherstyleoppof5theme.common.animation.touch.IconViewActionListener;
import com.melviria.launcherstyleoppof5theme.common.animation.touch.TouchAnimationManager;
import com.melviria.launcherstyleoppof5theme.common.manager.MessageDispatcher;
import com.melviria.launcherstyleoppof5theme.common.manager.ModuleRegistry;
import com.melviria.launcherstyleoppof5theme.common.manager.ScreenManager;
import com.melviria.launcherstyleoppof5theme.common.model.Param;
import com.melviria.launcherstyleoppof5theme.common.model.ScreenInfo;
import com.melviria.launcherstyleoppof5theme.common.model.XScreen;
import com.melviria.launcherstyleoppof5theme.common.d.info.ShortcutInfo;
import com.melviria.launcherstyleoppof5theme.common.items.FolderItem;
import com.melviria.launcherstyleoppof5theme.common.items.ScreenItem;
import com.melviria.launcherstyleoppof5theme.common.items.XScreenItem;
import com.melviria.launcherstyleoppof5theme.common.util.Logger;
import com.melviria.launcherstyleoppof5theme.common.views.GLWidgetView;
import com.melviria.launcherstyleoppof5theme.common.views.celllayout.CellDropHelper;
import com.melviria.launcherstyleoppof5theme.common.views.celllayout.CellLayout;
import com.melviria.launcherstyleoppof5theme.common.views.icon.IconView;
import com.melviria.launcherstyleoppof5theme.settings.action.GesturesActioner;
import com.melviria.launcherstyleoppof5theme.statistics.UsageReporter;
import com.melviria.launcherstyleoppof5theme.workspace.screen.ScreenView;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.XScreenView;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.data.HostedViewInfo;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.data.XElement;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.data.XScreenImageElement;
import java.util.Map;

/**
 * Horizontally scrolling group of screens; each child is a ScreenView or XScreenView and fills the
 * whole workspace. It also answers the back, home and menu keys and relays drag, menu and gesture
 * callbacks.
 */
public class Workspace extends ScreenScrollerGroup implements
		GLView.OnClickListener, GLView.OnLongClickListener, DragController.DragListener, DragSource, DropTarget, IconViewActionListener,
		MetaballMenu.MenuListener, GestureListener, LoadCallback, ActionCallback, CountingHandler, CountProvider, ThemeLoadListener {

	private DragController dragController;
	private int cellCountY;
	private int cellCountX;
	private int touchSlop;
	private float lastMotionY;
	private FastVelocityTracker velocityTracker;
	private boolean editMode;
	private boolean clickLocked;
	private Runnable pendingRunnable;
	private boolean inputLocked;
	private boolean dragging;
	private int currentScreenIndex;
	private GLView lastTouchView;
	private boolean isDeferredInvalidate;
	private CellDropHelper cellDropHelper;
	private GestureDetector2 gestureDetector;
	private ScrollSwipeDetector dragHelper;

	/**
	 * Click Listener for Gesture Long Click.
	 */
	class GestureLongClickListener implements GLView.OnLongClickListener {
		@Override
		public boolean onLongClick(GLView v) {
	        UsageReporter.reportNewScreenPreview();
	        
			if (Logger.isEnabled()) {
				Logger.log(this.getClass(), "onLongClick", null); 
			} 
			// A long click is ignored while the module registered under 11 is visible (visibility
			// 0) or while in edit mode; in every case it returns false.
			final CountProvider launcher = (CountProvider)ModuleRegistry.getInstance().getModule(11);
			if ((launcher != null && ((GLView)launcher).getVisibility() == 0) || 
					editMode) {
				return false;
			}
			
			String pref_gestures_long_click = GesturesActioner.getGestureAction("pref_gestures_long_click");
			GesturesActioner.setGestureAction(getContext(), "pref_gestures_long_click", pref_gestures_long_click);
			
			gestureType = GestureType.LONG_CLICK;
			performHapticFeedback(0);
			return false;
		}
	}

	@Override
	public void removeView(GLView view) {
		super.removeView(view);
		// Re-runs scroll handling at the unchanged offset so state derived from the child count
		// matches the shorter list.
		onScrollChanged(getScrollX(), getScrollX());
		if(view != null && view instanceof XScreenView) {
			((XScreenView)view).notifyCaptureListener();
		}
	}

	@Override
	public void addView(GLView child) {
		// Every screen is added as MATCH_PARENT in both directions, whatever layout params the
		// caller had.
		super.addView(child, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		// Re-runs scroll handling at the unchanged offset so state derived from the child count
		// matches the longer list.
		onScrollChanged(getScrollX(), getScrollX());
	}

	/**
	 * Scrolls to the first screen whose ScreenInfo carries the home flag. Nothing happens if that
	 * screen is already current or no screen is flagged.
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

				// Clicks stay locked for the same 750 ms as the scroll. The lock is cleared by
				// this timer, not by the scroller finishing.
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
		// Clamped to a valid index, e.g. 7 with 5 screens gives 4, and -2 gives 0. With no
		// screens, min gives -1 and max lifts it to 0.
		currentScreenIndex = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
	}

	/**
	 * Matches by reference. ScreenItem tags are searched only in ScreenView children. XScreenItem
	 * tags are searched only in XScreenView children, through HostedViewInfo.attrs. The break
	 * leaves only the inner loop, so a match on a later screen replaces an earlier one. Returns
	 * null when nothing matches.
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
	 * Returns the first view, in screen order, whose item id equals the folder id, or null.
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

		// The task runs on the first size change after it is set and is then cleared, so it runs
		// once.
		if (pendingRunnable != null) {
			pendingRunnable.run();
			pendingRunnable = null;
		}
	}

	public int getDefaultScreenIndex() {
		// Stays 0 when no screen carries the home flag.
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

	@Override
	public void onThemeLoaded(AppSettings settings,
			Map<String, Param> paramMap) {
		
		Param row = paramMap.get("screen_row");
		Param col = paramMap.get("screen_col");
		// The grid is touched only when both row and column are present; their values must be
		// Integers.
		if (row != null && col != null) {
			int rowValue = ((Integer)row.getValue()).intValue();
			int colValue = ((Integer)col.getValue()).intValue();
			
			// Rebuilds only when the grid size actually changes. ScreenViews drop all their views
			// and recreate them from their ScreenInfo. XScreenViews are only resized and keep
			// their elements.
			if (cellCountY != rowValue || cellCountX != colValue) {
				int screenCount = getChildCount();
				for (int i = 0; i < screenCount; i++) {
					GLView child = getChildAt(i);
					if (child instanceof ScreenView) {
						ScreenView e = (ScreenView) child;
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
			// Bit 1 enables the up swipe and bit 2 the down swipe. Each bit is changed on its own,
			// leaving the others alone. For example, directions 3 with a name that is not an up
			// gesture gives 3 & ~1 = 2.
			int oldValue = dragHelper.getDirections();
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
			// Any nonzero value turns cycle mode on.
			ScreenScroller.setCycleMode(this, ((Integer)cycle.getValue()).intValue() != 0);
		}
	}

	@Override
	public boolean isHandlerActive() {
		return false;
	}

	@Override
	public boolean onBackPressed() {
		return false;
	}

	@Override
	public boolean isHandlerEnabled() {
		LauncherActivity activity = LauncherApplication.getInstance().getLauncherActivity();
		// Handles keys only while the workspace is visible and the activity is resumed.
		return (isVisible() && activity.isResumed());
	}

	@Override
	public boolean onHomePressed() {
		CountProvider launcher = (CountProvider)ModuleRegistry.getInstance().getModule(11);
		// Skipped while the module under 11 is visible or a drag is running. The press is consumed
		// either way.
		if  ((launcher == null || ((GLView) launcher).getVisibility() != 0) && !dragController.isDragging()) {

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
		AppDrawer launcher = (AppDrawer)ModuleRegistry.getInstance().getModule(2);
	 	// Returning false while the drawer is busy leaves the menu press unhandled.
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
		// In demo mode nothing is sent, but the press is still reported as handled.
		if (!GLGuideDemoView.isDemoMode) {
			MessageDispatcher.getInstance().sendMessage(getCount(), 4, 0, msg);
		}
		return true;
	}

	public void setDeferredInvalidate(boolean enable) {
		// Does nothing unless the setting changes. Only CellLayout screens are walked. Widgets are
		// switched directly; other children are switched through their R.id.app_name view, which
		// must be a GLTextView.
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

	@Override
	public void onViewAction(final GLView v, final int action) {
		if (v != null && action == 100) {
			// For action 100, the click runs only if a drop was pending, and the flag is then
			// cleared.
			if (TouchAnimationManager.getInstance().isPendingDrop()) {
				handleItemClick(v);
				TouchAnimationManager.getInstance().setPendingDrop(false);
			}
		}
		if (v != null && action == 101) {
			// For action 101, a moving item starts a drag and clears the moving flag; otherwise
			// the item menu opens.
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
		// Input stays locked from the start of showing the menu until it has finished hiding.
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
		// Drag or edit state on the current screen is ended before pausing, and again before
		// resuming, so neither state survives a pause.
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
		if (getCurrentScreenView() instanceof ScreenView) {
			cellDropHelper.onDragEnd(getCurrentScreenView());
			cellDropHelper.endDragOnLayout(getCurrentScreenView());
		} else if (getCurrentScreenView() instanceof XScreenView) {
			((XScreenView)getCurrentScreenView()).stopEditing();
		}
		super.onResume();
	}

	/**
	 * Reloads shortcut icons on every screen. XScreen images load asynchronously, and each XScreen
	 * background is reset from its stored path.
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
					xsv.setBackgroundFromPath(((XScreen)tag).getBgImgPath());
				}
			}
		}
	}
	
	public void removeAllScreens() {
		int screenCount = getChildCount();
		for (int i = 0; i < screenCount; i++) {
			GLView view = getChildAt(i);
			// Each screen is cleaned up before it is detached.
			view.cleanup();
		}
		removeAllViews();
	}

	public void attachPendingView() {
		if (lastTouchView != null) {
			GLView child = getCurrentScreenView();
			GLViewGroup targetScreen = (GLViewGroup) child;
			// The pending view goes onto the current screen. It is forgotten even when there is no
			// current screen, and is then never added.
			if (targetScreen != null) {
				targetScreen.addView(lastTouchView);
			}
			lastTouchView = null;
		}
	}

	public ScrollSwipeDetector getGestureState() {
		return dragHelper;
	}





	/******************************************************************************/
	/*                          ScreenScrollerGroup Methods                       */
	/******************************************************************************/

	@Override
	public void drawScreen(GLCanvas canvas, int screen) {

		updateXScreenVisibility(screen);

		super.drawScreen(canvas, screen);
	}

	@Override
	public void drawScreen(GLCanvas canvas, int screen, int drawingTime) {

		updateXScreenVisibility(screen);

		super.drawScreen(canvas, screen, drawingTime);
	}


	private void updateXScreenVisibility(int screen) {

		// When not dragging, element animations start on any XScreenView drawn other than the
		// current one. While dragging, every draw call clears them on all XScreenViews.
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
		// The view is detached before its screen data is removed.
		removeView(view);
		Object tag = view.getTag();
		if(tag != null){
			// XScreen is tested before ScreenInfo so that an XScreen gets its own branch. Elements
			// are cleared only when isSendMSG is set.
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

		// Views are cleaned up only when isSendMSG is set; otherwise the caller still holds a
		// usable view.
		if (isSendMSG) {
			view.cleanup();
		}
		onScrollChanged(getScrollX(), getScrollX());
		// Reports the count left after removal.
		updateScreenCount(getChildCount());
	}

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
		// If no screen is marked home, the first screen is flagged, provided it carries a
		// ScreenInfo.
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
		// The background is the scroller's, not the view's own.
		return scroller.getBackground();
	}
}

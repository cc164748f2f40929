package com.melviria.launcherstyleoppof5theme.workspace;

import com.go.gl.animation.Animation;
import com.go.gl.animation.ScaleAnimation;
import com.go.gl.graphics.GLDrawable;
import com.go.gl.view.GLLayoutInflater;
import com.go.gl.view.GLView;
import com.go.gl.view.GLViewGroup;
import com.go.gl.view.GLViewParent;
import com.melviria.launcherstyleoppof5theme.R;
import com.melviria.launcherstyleoppof5theme.common.WidgetManager.ActionType;
import com.melviria.launcherstyleoppof5theme.common.WidgetManager.GestureType;
import com.melviria.launcherstyleoppof5theme.common.callback.ActionCallback;
import com.melviria.launcherstyleoppof5theme.common.callback.CountProvider;
import com.melviria.launcherstyleoppof5theme.common.callback.CountingHandler;
import com.melviria.launcherstyleoppof5theme.common.callback.LoadCallback;
import com.melviria.launcherstyleoppof5theme.common.callback.Request;
import com.melviria.launcherstyleoppof5theme.common.callback.ThemeLoadListener;
import com.melviria.launcherstyleoppof5theme.common.drag.DragController.DragListener;
import com.melviria.launcherstyleoppof5theme.common.drag.DragSource;
import com.melviria.launcherstyleoppof5theme.common.drag.DropTarget;
import com.melviria.launcherstyleoppof5theme.common.animation.touch.IconViewActionListener;
import com.melviria.launcherstyleoppof5theme.common.i.GestureListener;
import com.melviria.launcherstyleoppof5theme.common.i.ScrollSwipeDetector;
import com.melviria.launcherstyleoppof5theme.common.d.info.AppInfo;
import com.melviria.launcherstyleoppof5theme.common.d.info.FolderInfo;
import com.melviria.launcherstyleoppof5theme.common.d.info.ItemInfo;
import com.melviria.launcherstyleoppof5theme.common.items.FolderItem;
import com.melviria.launcherstyleoppof5theme.common.items.ScreenItem;
import com.melviria.launcherstyleoppof5theme.common.items.XScreenItem;
import com.melviria.launcherstyleoppof5theme.common.manager.FolderItemManager;
import com.melviria.launcherstyleoppof5theme.common.manager.ModuleRegistry;
import com.melviria.launcherstyleoppof5theme.common.manager.ScreenItemManager;
import com.melviria.launcherstyleoppof5theme.common.manager.CellItemManager;
import com.melviria.launcherstyleoppof5theme.common.manager.ScreenManager;
import com.melviria.launcherstyleoppof5theme.common.manager.TaskRunner;
import com.melviria.launcherstyleoppof5theme.common.model.ScreenInfo;
import com.melviria.launcherstyleoppof5theme.common.model.SimpleScreenInfo;
import com.melviria.launcherstyleoppof5theme.common.model.XPkgInfo;
import com.melviria.launcherstyleoppof5theme.common.model.XScreen;
import com.melviria.launcherstyleoppof5theme.common.glext.metaballmenu.MetaballMenu;
import com.melviria.launcherstyleoppof5theme.common.util.LayoutUtils;
import com.melviria.launcherstyleoppof5theme.common.util.Logger;
import com.melviria.launcherstyleoppof5theme.common.views.icon.IconView;
import com.melviria.launcherstyleoppof5theme.dock.Dock;
import com.melviria.launcherstyleoppof5theme.settings.action.GesturesActioner;
import com.melviria.launcherstyleoppof5theme.statistics.UsageReporter;
import com.melviria.launcherstyleoppof5theme.workspace.screen.ScreenView;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.XScreenView;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.data.HostedViewInfo;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.data.XElement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Root of the home screens. Each child is one screen whose tag holds its model (ScreenInfo,
 * XScreen or SimpleScreenInfo), and the manager callbacks in onLoaded keep those children in step
 * with the stored data.
 */
public class Workspace extends ScreenScrollerGroup implements GLView.OnClickListener,
        GLView.OnLongClickListener,
        DragListener, DropTarget,
        DragSource, IconViewActionListener,
        MetaballMenu.MenuListener, GestureListener,
        LoadCallback, ActionCallback,
        CountingHandler, CountProvider,
        ThemeLoadListener {
	private int cellCountX;
	private int cellCountY;

	private int currentScreen;

	private float lastMotionX;

	private Runnable pendingRunnable;
	private boolean inputLocked;

	private ScrollSwipeDetector dragHelper;

	/**
	 * Returns false, so the long click is never consumed here. The gesture is recorded only when
	 * the menu is hidden and edit mode is off.
	 */
	class GestureLongClickListener implements GLView.OnLongClickListener {
		@Override
		public boolean onLongClick(GLView v) {
			UsageReporter.reportNewScreenPreview();
			if (Logger.isDebug()) {
				Logger.logDebug(getClass(), "onLongClick", null);
			}
			// 11 is the module id of the metaball menu
			CountProvider menu = ModuleRegistry.getInstance().getModule(11);
			// A missing menu counts as hidden. Otherwise it counts as shown only while its
			// visibility value is 0.
			boolean menuVisible = menu != null && ((GLView) menu).getVisibility() == 0;

			if (!menuVisible && !editMode) {
				String gestureOption = GesturesActioner.getGesture(
						"pref_gestures_long_click");
				GesturesActioner.saveGesture(getContext(), "pref_gestures_long_click",
						gestureOption);
				gestureType = GestureType.LONG_CLICK;

				performHapticFeedback(0);
			}
			return false;
		}
	}

	/**
	 * Redraws the icon of each FolderItem in the list and drops the folder view if the folder is
	 * now empty. Other entries are skipped, and a null list does nothing. Cell screens tag views
	 * with ScreenItem and X screens with HostedViewInfo, so both kinds are handled.
	 */
	private void refreshFolderIcons(List list) {
		if (list != null) {
			for (int i = 0; i < list.size(); i++) {
				Object obj = list.get(i);
				if (obj instanceof FolderItem) {
					FolderItem fItem = (FolderItem) obj;
					GLView view = findFolderItemView(fItem);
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
									GLDrawable d = info.attrs.loadDrawable(getContext());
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
		// The list is counted again after the icon redraw. Nothing happens while the folder still
		// holds at least one item.
		if (view == null || folderInfo == null) {
			return;
		}
		List<FolderItem> list = FolderItemManager.getInstance().getFolderItems(folderInfo.getId());
		if (list.size() < 1) {
			// Shrinks from full size to zero over 200 ms. fillAfter keeps the view collapsed until
			// it is removed, so it does not reappear at full size.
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
					// Removal runs from a runnable posted 10 ms after the animation ends, not
					// inside the callback.
					postDelayed(new Runnable() {
						@Override
						public void run() {
							if (view != null) {

								// The parent is read before the view is detached, because the same
								// parent is needed both to delete the element and to remove the
								// view.
								GLViewParent viewParent = view.getGLParent();

								Object o = view.getTag();
								if (o instanceof ScreenItem) {
									ScreenItem item = (ScreenItem) o;
									CellItemManager.getInstance().removeScreenItem(item);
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
	 * Rebuilds every screen from scratch. A SimpleScreenInfo(-1, -1) is put first, so the L screen
	 * is always child 0. For example, three stored screens give four children and
	 * setScreenCount(4).
	 */
	private void addItems(List list) {
		removeAllScreens();

		SimpleScreenInfo feedInfo = new SimpleScreenInfo(-1, -1);
		List childs = new ArrayList();
		childs.add(feedInfo);
		childs.addAll(list);

		List<GLView> viewList = createViews(childs);

		if (viewList != null) {
			for (GLView v : viewList) {
				addView(v);
			}

			deferredInvalidator.setDeferredInvalidate(false);
			setScreenCount(viewList.size());

			// While the holder reports no screen size yet, choosing the default screen is parked
			// in pendingRunnable. Deferred invalidation stays false until that choice is made.
			if (screenHolder.getScreenSize() <= 0) {
				pendingRunnable = new Runnable() {
					@Override
					public void run() {
						setCurrentScreen(getDefaultScreenIndex());
						deferredInvalidator.setDeferredInvalidate(true);
					}
				};
			} else {
				setCurrentScreen(getDefaultScreenIndex());
				deferredInvalidator.setDeferredInvalidate(true);
			}
		}
	}

	/**
	 * The order of the instanceof checks decides the layout when a tag type matches more than one
	 * branch. Objects of any other type get no view.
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
	 * Appends a cell screen at the end. Its index is the child count before the add, and it is
	 * registered with ScreenManager at once.
	 */
	public GLView addCellView() {
		GLLayoutInflater inflater = GLLayoutInflater.from(getContext());
		int id = LayoutUtils.getNextScreenId(mContext);
		int index = getChildCount();

		final ScreenInfo screen = new ScreenInfo(id, index);
		GLView screenView = createCellView(inflater, screen, index);
		addView(screenView);

		ScreenManager.getInstance().addScreen(screen);

		return screenView;
	}

	/**
	 * The view is added and counted right away, but ScreenManager learns of the new screen only
	 * 600 ms later. Its index is the child count before the add.
	 */
	public GLView addXScreen(final XPkgInfo xPkgInfo) {
		GLLayoutInflater inflater = GLLayoutInflater.from(getContext());
		int index = getNextScreenIndex();
		GLView screenView = createXScreenView(inflater, null, index);
		int id = LayoutUtils.getNextScreenId(mContext);
		final XScreen xscreen = new XScreen(id, getChildCount());
		xscreen.setXPkgId(xPkgInfo.getXPkgId());
		xscreen.setXPkgScreenIndex(xPkgInfo.getXPkgScreenIndex());
		screenView.setTag(xscreen);
		addView(screenView);
		setScreenCount(getChildCount());

		TaskRunner.runDelayed(new Runnable() {
			@Override
			public void run() {
				ScreenManager.getInstance().addScreen(xscreen);
			}
		}, 600);

		return screenView;
	}

	/**
	 * A null info gets a fresh screen id and the given index. The grid uses the workspace's
	 * cellCountX by cellCountY.
	 */
	private GLView createCellView(GLLayoutInflater inflater, ScreenInfo info, int index) {
		if (info == null) {
			int id = LayoutUtils.getNextScreenId(mContext);
			info = new ScreenInfo(id, index);
		}
		GLView screenView = (GLView) inflater.inflate(R.layout.celllayout, null);
		((ScreenView) screenView).setCellSize(cellCountX, cellCountY);
		screenView.setTag(info);
		screenView.setOnLongClickListener(new GestureLongClickListener());
		return screenView;
	}

	private GLView createXScreenView(GLLayoutInflater inflater, XScreen xscreen, int index) {
		if (xscreen == null) {
			int id = LayoutUtils.getNextScreenId(mContext);
			xscreen = new XScreen(id, index);
		}
		GLView screenView = (GLView) inflater.inflate(R.layout.xcreen_layout, null);
		((XScreenView) screenView).setGridSize(cellCountX, cellCountY);
		screenView.setTag(xscreen);
		screenView.setOnLongClickListener(new GestureLongClickListener());
		return screenView;
	}

	/**
	 * The L screen gets no grid size. A null info gets a fresh id and the given index.
	 */
	private GLView createLScreenView(GLLayoutInflater inflater, SimpleScreenInfo info, int index) {
		if (info == null) {
			int id = LayoutUtils.getNextScreenId(mContext);
			info = new SimpleScreenInfo(id, index);
		}
		GLView screenView = (GLView) inflater.inflate(R.layout.lscreen_layout, null);
		screenView.setTag(info);
		screenView.setOnLongClickListener(new GestureLongClickListener());
		return screenView;
	}

	/**
	 * Only children tagged with a ScreenInfo are saved, but each one takes its child position as
	 * its index. For example, with the L screen at 0, if its tag is not a ScreenInfo, the next two
	 * screens are stored as 1 and 2, not 0 and 1.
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
		// The dock is realigned to the current scroll after the positions are written.
		dock.adjustForScroll(this, getScrollX());
	}

	/**
	 * Places item views only on ScreenView children tagged with a ScreenInfo. Views are matched by
	 * screen id and offered at their stored cell and span.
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
	 * For each X screen, picks that screen's items from the list by the type-and-id rule below. It
	 * then reconciles them with the views already built for the screen. Every list entry is cast
	 * to XScreenItem, so the list may hold nothing else.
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
						cellLayout.setBackgroundFromPath(xscreen.getBgImgPath());
						cellLayout.reconcileElements(widgets, oldWidgets, oldWidgetViews);
					}
				}

				// Called for every XScreenView, even one whose tag is missing or is not an
				// XScreen.
				cellLayout.notifyCaptureListener();
			}
		}
	}

	/**
	 * Items for which createItemView returns null get no view.
	 */
	private List<GLView> createItemViews(ScreenInfo info) {
		List<GLView> itemViews = new ArrayList<GLView>();
		List<ScreenItem> items = CellItemManager.getInstance().getScreenItemsByScreen(info);

		for (ScreenItem item : items) {
			GLView itemView = createItemView(item);
			if (itemView != null) {
				itemViews.add(itemView);
			}
		}

		return itemViews;
	}

	/**
	 * Dispatches on both the action type and which manager sent the result. Any combination not
	 * listed is ignored.
	 */
	@Override
	public void onLoaded(Request request, ActionType type, List result) {
		if (type == ActionType.RESET) {
			if (request instanceof ScreenManager) {
				addItems(result);
				showEditModeGuide();
			} else if (request instanceof CellItemManager) {
				applyCellPositions(result);
			} else if (request instanceof ScreenItemManager) {
				bindXScreenItems(result);

				// The spin animator is cancelled and cleared only once the X screen items have
				// been bound.
				if(spinAnimator != null){
					spinAnimator.cancel();
					spinAnimator = null;
				}
			} else if (request instanceof FolderItemManager) {
				refreshIcons();
			}
		} else if (type == ActionType.DELETE) {
			if (request instanceof CellItemManager) {
				removeViews(result);
			} else if (request instanceof FolderItemManager) {
				refreshFolderIcons(result);
			} else if(request instanceof ScreenItemManager) {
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
			if (request instanceof CellItemManager) {
				updateViews(result);
			} else if (request instanceof FolderItemManager) {
				refreshFolderIcons(result);
			} else if (request instanceof ScreenItemManager) {
				// The first element decides the path. If it is an AppInfo, every X screen gets the
				// whole list; otherwise the list goes to updateViews. A null or empty result does
				// nothing.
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
}

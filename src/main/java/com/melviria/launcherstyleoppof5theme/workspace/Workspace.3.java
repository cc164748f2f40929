package com.melviria.launcherstyleoppof5theme.workspace;

import android.graphics.Rect;
import android.os.Bundle;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.HapticFeedbackConstants;
import android.view.View;
import com.go.gl.view.GLView;
import com.melviria.launcherstyleoppof5theme.LauncherApplication;
import com.melviria.launcherstyleoppof5theme.R;
import com.melviria.launcherstyleoppof5theme.common.model.XScreen;
import com.melviria.launcherstyleoppof5theme.common.d.info.AppInfo;
import com.melviria.launcherstyleoppof5theme.common.d.info.FakeInfo;
import com.melviria.launcherstyleoppof5theme.common.d.info.FolderInfo;
import com.melviria.launcherstyleoppof5theme.common.d.info.ItemInfo;
import com.melviria.launcherstyleoppof5theme.common.d.info.ShortcutInfo;
import com.melviria.launcherstyleoppof5theme.common.items.AppDrawerItem;
import com.melviria.launcherstyleoppof5theme.common.items.DockItem;
import com.melviria.launcherstyleoppof5theme.common.items.FolderItem;
import com.melviria.launcherstyleoppof5theme.common.items.ScreenItem;
import com.melviria.launcherstyleoppof5theme.common.drag.DragController;
import com.melviria.launcherstyleoppof5theme.common.drag.DragHandler;
import com.melviria.launcherstyleoppof5theme.common.drag.DragSource;
import com.melviria.launcherstyleoppof5theme.common.drag.DropTarget;
import com.melviria.launcherstyleoppof5theme.common.gesture.ClickGestureHandler;
import com.melviria.launcherstyleoppof5theme.common.i.GestureListener;
import com.melviria.launcherstyleoppof5theme.common.glext.metaballmenu.MetaballMenu;
import com.melviria.launcherstyleoppof5theme.common.animation.touch.IconViewActionListener;
import com.melviria.launcherstyleoppof5theme.common.animation.touch.TouchAnimationManager;
import com.melviria.launcherstyleoppof5theme.common.manager.AppManager;
import com.melviria.launcherstyleoppof5theme.common.manager.FakeIconLauncher;
import com.melviria.launcherstyleoppof5theme.common.manager.MessageDispatcher;
import com.melviria.launcherstyleoppof5theme.common.manager.ModuleRegistry;
import com.melviria.launcherstyleoppof5theme.common.manager.ScreenItemManager;
import com.melviria.launcherstyleoppof5theme.common.manager.ShortcutManager;
import com.melviria.launcherstyleoppof5theme.common.module.ActionCallback;
import com.melviria.launcherstyleoppof5theme.common.callback.CountProvider;
import com.melviria.launcherstyleoppof5theme.common.callback.CountingHandler;
import com.melviria.launcherstyleoppof5theme.common.callback.LoadCallback;
import com.melviria.launcherstyleoppof5theme.common.callback.ThemeLoadListener;
import com.melviria.launcherstyleoppof5theme.common.h.GestureType;
import com.melviria.launcherstyleoppof5theme.common.util.Logger;
import com.melviria.launcherstyleoppof5theme.common.views.GLTopCoverView;
import com.melviria.launcherstyleoppof5theme.common.views.GLWidgetView;
import com.melviria.launcherstyleoppof5theme.common.views.appwidget.ConfigurableWidgetView;
import com.melviria.launcherstyleoppof5theme.common.views.appwidget.WidgetAdView;
import com.melviria.launcherstyleoppof5theme.common.views.celllayout.CellDropHelper;
import com.melviria.launcherstyleoppof5theme.common.views.celllayout.CellLayout;
import com.melviria.launcherstyleoppof5theme.preview.DragPreview;
import com.melviria.launcherstyleoppof5theme.settings.action.GesturesActioner;
import com.melviria.launcherstyleoppof5theme.statistics.UsageReporter;
import com.melviria.launcherstyleoppof5theme.workspace.screen.ScreenView;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.XScreenView;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.data.HostedViewInfo;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.data.XElement;

/**
 * The workspace of screens.
 */
public class Workspace extends ScreenScrollerGroup implements GLView.OnClickListener, GLView.OnLongClickListener,
		DragController.DragListener, DropTarget, DragSource, IconViewActionListener, MetaballMenu.MenuListener,
		GestureListener, LoadCallback, ActionCallback, CountingHandler, CountProvider,
		ThemeLoadListener {
	private ScreenView highlightedScreen;

	private DragSource.DragInfo currentDragObject;
	private DragController dragController;

	private boolean editMode;
	private boolean clickLocked;
	private boolean inputLocked;
	private boolean dragging;

	private DragHandler dragHandler;
	private CellDropHelper cellDropHelper;

	private ClickGestureHandler clickHandler;

	class GestureLongClickListener implements GLView.OnLongClickListener {
		@Override
		public boolean onLongClick(GLView view) {
			UsageReporter.reportNewScreenPreview();
			if (Logger.isEnabled())
				Logger.debug(getClass(), "onLongClick", null);

			CountProvider aboveModule = ModuleRegistry.getInstance().getModule(11);
			// No long-click action happens while module 11 is visible or in edit mode.
			if (aboveModule != null && ((GLView) aboveModule).getVisibility() == VISIBLE || editMode) {
				return false;
			}
			String action = GesturesActioner.getGestureAction("pref_gestures_long_click");
			GesturesActioner.setGestureAction(getContext(), "pref_gestures_long_click",
					action);
			gestureType = GestureType.LONG_CLICK;
			performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
			// Always returns false, so the long click is never consumed here.
			return false;
		}
	}

	private void showDragPreview(DragInfo dragInfo) {
		// A visible preview is messaged before the drag view is reset and its content shown.
		if (((DragPreview) ModuleRegistry.getInstance().getModule(9)).isPreviewVisible()) {
			MessageDispatcher.getInstance().sendMessage(-1, 9, 1, null);
		}

		dragInfo.dragView.reset();
		dragInfo.dragView.getContentView().setVisibility(VISIBLE);

	}

	@Override
	public void onDragEnter(DragInfo dragInfo) {
		Log.d("Workspace", "onDragEnter");
		currentDragObject = dragInfo;
		// Plain XElements hide the drag view on entry; hosted views and other items keep it
		// visible.
		Object tag = dragInfo.dragView.getContentView().getTag();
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
		// Plain XElements (not HostedViewInfo) skip cell resolution. Only the dragged view's
		// top-left is sent, e.g. dropX 300 with touchOffsetX 40 gives arg1 260.
		if (tag instanceof XElement && !(tag instanceof HostedViewInfo)) {
			Message message = Message.obtain();
			message.arg1 = dragInfo.dropX - dragInfo.touchOffsetX;
			message.arg2 = dragInfo.dropY - dragInfo.touchOffsetY;
			MessageDispatcher.getInstance().sendMessage(-1, 7, 20, message);
		} else {
			if (getCurrentScreenView() instanceof ScreenView) {
				resolvedCell = cellDropHelper.resolveDropCell(dragInfo, getCurrentScreenView());
			} else if (getCurrentScreenView() instanceof XScreenView) {
				// Centre of the dragged region in workspace coordinates, e.g. dropX 300, originX
				// 20, width 120 gives 300 - 20 + 60 = 340.
				int dragregionCentreX = dragInfo.dropX - dragInfo.originX + dragInfo.dragView.getWidth() / 2;
				int dragRegionCentreY = dragInfo.dropY - dragInfo.originY + dragInfo.dragView.getHeight() / 2;
				if (tag instanceof XElement) {
					ItemInfo item = ((XElement) tag).attrs.getItemInfo();
					// Focus is shown only for apps, shortcuts and fake items without a badge;
					// drawer and folder items below always get it.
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
			dragHandler.updateDragPosition(dragInfo.dropX, dragInfo.dropY);
		}

		// Grids on every screen are hidden before the current one is shown, so after each
		// drag-over at most one grid is visible.
		for (int i = 0; i < getChildCount(); i++) {
			if (getChildAt(i) instanceof ScreenView) {
				((ScreenView) getChildAt(i)).setGridVisible(false);
			}
		}

		if (getCurrentScreenView() instanceof ScreenView) {
			highlightedScreen = (ScreenView) getCurrentScreenView();
			highlightedScreen.setGridVisible(true);
			// resolvedCell stays null on the XScreenView and plain XElement paths, so the
			// highlighted cell is left as it was.
			if (resolvedCell != null) {
				highlightedScreen.setHighlightCell(resolvedCell);
			}
		}

	}

	@Override
	public void onDragExit(DragInfo dragInfo) {
		Log.d("Workspace", "onDragExit");

		Object tag = dragInfo.dragView.getContentView().getTag();
		// Plain XElements are skipped here, matching onDragOver, which never touched cells or
		// focus for them.
		if (!(tag instanceof XElement) || tag instanceof HostedViewInfo) {
			if (getCurrentScreenView() instanceof ScreenView) {
				cellDropHelper.onDragEnd(getCurrentScreenView());
				cellDropHelper.endDragOnLayout(getCurrentScreenView());
			} else if (getCurrentScreenView() instanceof XScreenView) {
				// After 100 ms the drag state is cleared on every XScreenView, not only the
				// current one.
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
		// Every drop is accepted.
		return true;
	}

	@Override
	public void getDragRect(Rect rect) {
		// The drag rect uses this view's bounds in its parent's coordinates.
		rect.left = getLeft();
		rect.top = getTop();
		rect.right = getRight();
		rect.bottom = getBottom();
	}

	@Override
	public void onDragStart(DropTarget target, Object extra, int dragAction) {
		Log.d("Workspace", "onDragStart");

		dragging = true;
		final GLTopCoverView cover = LauncherApplication.getInstance().getLauncher().getTopCoverView();
		dragHandler.setTopCover(cover);
		// Paired with popTopDelayed in onDragEnd; the pop waits 500 ms.
		GLTopCoverView.pushTop(7);

	}

	@Override
	public void onDragEnd() {
		Log.d("Workspace", "onDragEnd");
		// The cover is reset before the handler drops its reference to it, then every grid is
		// hidden.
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

	@Override
	public boolean onLongClick(GLView view) {

		// Touches outside the item's model area are passed to the current screen's long click.
		// This method always consumes the event.
		if (!hitsModelView(view)) {
			getCurrentScreenView().performLongClick();
		} else {
			if (editMode) {
				MessageDispatcher.getInstance().sendMessage(1, 7, 29, null);
			} else if (!inputLocked) {
				if (Logger.isEnabled())
					Logger.debug(getClass(), "onLongClick", null);
				// When the icon's touch animation takes the event, no drag starts, but the gesture
				// is still recorded as a long click.
				if (!TouchAnimationManager.dispatchToIcon(view, 101)) {
					startDragItem(view);
				}
				gestureType = GestureType.LONG_CLICK;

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
		// Plain XElements are dragged at scale 1 and their view stays visible.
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
			// followed by a message and a launcher state refresh.
			if (parent instanceof CellLayout) {
				((CellLayout) parent).releaseView(view);
			}

			dragController.startDrag(view, this, null, 0, null, 1.2f);
			Message message = new Message();
			message.obj = view.getTag();
			MessageDispatcher.getInstance().sendMessage(getCount(), 6, 0, message);

			LauncherApplication.getInstance().getLauncher().refreshState();
		}

		// Usage marking applies to every item except plain XElements.
		if (!(view.getTag() instanceof XElement) || (view.getTag() instanceof HostedViewInfo)) {
			UsageReporter.markDefault(view);
		}
	}

	@Override
	public void onClick(GLView view) {
		Log.d("debug",
				"id:"
						+ Settings.Secure.getString(getContext().getContentResolver(), Settings.Secure.ANDROID_ID));

		if (hitsModelView(view)) {
			if (Logger.isEnabled()) {
				Logger.debug(getClass(), "onClick", "item=" + view.getTag());
			}
			// In edit mode, clicks send a message instead of launching anything.
			if (editMode) {
				MessageDispatcher.getInstance().sendMessage(1, 7, 29, null);
			} else if (!clickLocked && !inputLocked) {
				boolean responseClick = false;
				if (!TouchAnimationManager.dispatchToIcon(view, 100)) {
					responseClick = handleItemClick(view);
				}

				// Click feedback runs only when handleItemClick reported the click as handled.
				if (responseClick) {
					clickHandler.performClick();
				}
			}
		}
	}

	/**
	 * Views without an R.id.model child count as hit anywhere. touchX and touchY are compared
	 * against the model's global visible rect.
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
		// Starts as handled. Widget views always report handled, even when no menu opens.
		boolean responseClick = true;
		if (view instanceof GLWidgetView) {
			View v = ((GLWidgetView) view).getView();
			((GLWidgetView) view).setDispatchTouchEventEnabled(true);
			if (v != null && v instanceof ConfigurableWidgetView && ((ConfigurableWidgetView) v).isConfigurable()) {
				if (view.getTag() instanceof ScreenItem) {
					openItemMenu((ScreenItem) view.getTag(), view);
				} else if (view.getTag() instanceof HostedViewInfo) {
					openItemMenu((HostedViewInfo) view.getTag(), view);
				}
			}
			if (v != null && v instanceof WidgetAdView) {
				if (view.getTag() instanceof ScreenItem) {
					openItemMenu((ScreenItem) view.getTag(), view);
				} else if (view.getTag() instanceof HostedViewInfo) {
					openItemMenu((HostedViewInfo) view.getTag(), view);
				}
			}
		} else {
			Object tag = view.getTag();
			// A null tag returns false without reporting the click.
			if (tag == null) {
				responseClick = false;
			} else {
				UsageReporter.reportClick(view);
				if (tag instanceof ScreenItem) {
					ScreenItem item = (ScreenItem) tag;
					// Item type 3 sends the view centre, e.g. left 100 and width 80 give x = 140,
					// with the view as obj.
					if (item.getItemType() == 3) {
						Message msg = new Message();
						Bundle data = new Bundle();
						data.putInt("x", view.getLeft() + view.getWidth() / 2);
						data.putInt("y", view.getTop() + view.getHeight() / 2);
						msg.setData(data);
						msg.obj = view;
						MessageDispatcher.getInstance().sendMessage(-1, 11, 9, msg);
					} else {
						ScreenItemManager.getInstance().handleScreenItemClick(item, view);
					}
				} else if (tag instanceof HostedViewInfo) {
					HostedViewInfo hostedView = (HostedViewInfo) tag;
					// Each item type is cast to a fixed info class, so a mismatched item info
					// throws ClassCastException. Types not listed leave responseClick true.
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
						Rect from = new Rect(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
						ShortcutManager.getInstance().launchShortcut((ShortcutInfo) hostedView.attrs.getItemInfo(), from);
					} else if (2 == hostedView.attrs.getItemType()) {
						FakeIconLauncher.launch((FakeInfo) hostedView.attrs.getItemInfo(), view);
					}
				} else if (tag instanceof XElement) {
					XElement element = (XElement) tag;
					// User data is preferred, and the source is used only when user data is null.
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
						// Unlike the ScreenItem and hosted-view branches, obj here is the
						// FolderInfo, not the view.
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

}

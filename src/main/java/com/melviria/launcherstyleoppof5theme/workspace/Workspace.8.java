package com.melviria.launcherstyleoppof5theme.workspace;

import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Parcelable;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.widget.Toast;
import com.go.gl.graphics.BitmapGLDrawable;
import com.go.gl.graphics.GLDrawable;
import com.go.gl.view.GLView;
import com.melviria.launcherstyleoppof5theme.AppWidgetHostWrapper;
import com.melviria.launcherstyleoppof5theme.LauncherActivity;
import com.melviria.launcherstyleoppof5theme.LauncherApplication;
import com.melviria.launcherstyleoppof5theme.R;
import com.melviria.launcherstyleoppof5theme.common.callback.ActionCallback;
import com.melviria.launcherstyleoppof5theme.common.callback.CountProvider;
import com.melviria.launcherstyleoppof5theme.common.callback.CountingHandler;
import com.melviria.launcherstyleoppof5theme.common.callback.LoadCallback;
import com.melviria.launcherstyleoppof5theme.common.callback.ThemeLoadListener;
import com.melviria.launcherstyleoppof5theme.common.model.ScreenInfo;
import com.melviria.launcherstyleoppof5theme.common.data.XScreenInfo;
import com.melviria.launcherstyleoppof5theme.common.d.info.AppWidgetInfo;
import com.melviria.launcherstyleoppof5theme.common.d.info.FakeInfo;
import com.melviria.launcherstyleoppof5theme.common.d.info.ShortcutInfo;
import com.melviria.launcherstyleoppof5theme.common.items.ScreenItem;
import com.melviria.launcherstyleoppof5theme.common.items.XScreenItem;
import com.melviria.launcherstyleoppof5theme.common.drag.DragController;
import com.melviria.launcherstyleoppof5theme.common.drag.DragSource;
import com.melviria.launcherstyleoppof5theme.common.drag.DropTarget;
import com.melviria.launcherstyleoppof5theme.common.h.GestureType;
import com.melviria.launcherstyleoppof5theme.common.glext.metaballmenu.MetaballMenu;
import com.melviria.launcherstyleoppof5theme.common.animation.touch.IconViewActionListener;
import com.melviria.launcherstyleoppof5theme.common.manager.ModuleRegistry;
import com.melviria.launcherstyleoppof5theme.common.manager.ScreenItemManager;
import com.melviria.launcherstyleoppof5theme.common.manager.ScreenItemManager2;
import com.melviria.launcherstyleoppof5theme.common.i.GestureDetector2;
import com.melviria.launcherstyleoppof5theme.common.i.GestureListener;
import com.melviria.launcherstyleoppof5theme.common.util.FileUtils;
import com.melviria.launcherstyleoppof5theme.common.util.LayoutUtils;
import com.melviria.launcherstyleoppof5theme.common.util.Logger;
import com.melviria.launcherstyleoppof5theme.common.util.PackageUtils;
import com.melviria.launcherstyleoppof5theme.common.util.ShortcutFactory;
import com.melviria.launcherstyleoppof5theme.common.util.WidgetUtils;
import com.melviria.launcherstyleoppof5theme.common.views.GLWidgetView;
import com.melviria.launcherstyleoppof5theme.common.views.appwidget.ConfigurableWidgetView;
import com.melviria.launcherstyleoppof5theme.common.views.celllayout.CellGrid;
import com.melviria.launcherstyleoppof5theme.common.views.celllayout.CellLayout;
import com.melviria.launcherstyleoppof5theme.common.views.factory.IconViewFactory;
import com.melviria.launcherstyleoppof5theme.common.views.icon.IconView;
import com.melviria.launcherstyleoppof5theme.settings.action.GesturesActioner;
import com.melviria.launcherstyleoppof5theme.statistics.UsageReporter;
import com.melviria.launcherstyleoppof5theme.workspace.screen.ScreenView;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.XScreenView;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.data.XElement;

import java.io.File;
import java.util.HashMap;
import java.util.List;

/**
 * Scrolling container of home screens. It holds both cell-grid screens (ScreenView) and free-form
 * screens (XScreenView), and puts shortcuts, fake items and widgets on whichever screen is
 * current.
 */
public class Workspace extends ScreenScrollerGroup implements GLView.OnClickListener, GLView.OnLongClickListener,
		DragController.DragListener, DropTarget, DragSource, IconViewActionListener, MetaballMenu.MenuListener,
		GestureListener, LoadCallback, ActionCallback, CountingHandler, CountProvider, ThemeLoadListener {
	/**
	 * Placeholder view on a free-form screen. Its XElement tag is deleted once the pending widget
	 * is bound.
	 */
	private GLView pendingView;
	/**
	 * Widgets for cell-grid screens that still wait for binding or configuration, keyed by
	 * appWidgetId.
	 */
	HashMap<Integer,ScreenItem> pendingCellItems;
	/**
	 * Same as pendingCellItems, for items on free-form screens.
	 */
	HashMap<Integer,XScreenItem> dataById;
	private GestureDetector2 clickHandler;

	/**
	 * Long-click handler for the workspace itself. It records the long-click gesture type and
	 * gives haptic feedback.
	 */
	class GestureLongClickListener implements GLView.OnLongClickListener {
		@Override
		public boolean onLongClick(GLView v) {
			UsageReporter.reportNewScreenPreview();
			if (Logger.isDebugEnabled()) {
				Logger.log(getClass(), "onLongClick", null);
			}
			CountProvider countProvider = ModuleRegistry.getInstance().getModule(11);
			// Runs only when the module registered under 11 is absent or not visible and the
			// workspace is not in edit mode.
			if ((countProvider == null || ((GLView) countProvider).getVisibility() != View.VISIBLE) && !editMode) {
				String action = GesturesActioner.getGestureAction("pref_gestures_long_click");
				GesturesActioner.setGestureAction(getContext(), "pref_gestures_long_click", action);
				gestureType = GestureType.LONG_CLICK;
				performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
			}
			// Always returns false, so the long click is not consumed.
			return false;
		}
	}

	private boolean addShortcutToXScreen(Intent intent, XScreenView screenView) {

		String title = intent.getStringExtra(Intent.EXTRA_SHORTCUT_NAME);

		Parcelable parcelable = intent.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON);
		Drawable icon = null;
		// Icon sources, tried in order: a bitmap extra, an icon resource from the shortcut's
		// package, the first activity that resolves the intent (whose label also replaces the
		// title), and finally the default icon.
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
				icon = ((ResolveInfo) infos.get(0)).loadIcon(getContext().getPackageManager());
				title = (String) ((ResolveInfo) infos.get(0)).loadLabel(getContext().getPackageManager());
			}
		}
		if (icon == null) {
			icon = PackageUtils.getDefaultIcon(mContext);
		}
		// EXTRA_SHORTCUT_INTENT must be present; it is dereferenced without a check.
		Intent shortCutIntent = (Intent) intent.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		ShortcutInfo shortcutInfo = new ShortcutInfo(LayoutUtils.generateItemId(mContext), shortCutIntent.getComponent());
		// The icon must be a BitmapDrawable here. Its bitmap is written to a file named after the
		// shortcut info's id, and that path is stored so the icon can be loaded again.
		Bitmap bp = ((BitmapDrawable) icon).getBitmap();
		File file = new File(FileUtils.getWallpaperDir(), "" + shortcutInfo.getId());
		FileUtils.saveBitmapDefault(bp, file);
		shortcutInfo.setImgPath(file.getAbsolutePath());
		shortcutInfo.setTitle(title);
		shortcutInfo.setIntent(shortCutIntent);

		// The screen item gets a second generated id, separate from the shortcut info's id used
		// for the icon file name.
		XScreenItem screenItem = new XScreenItem(LayoutUtils.generateItemId(mContext), screenView.getScreenId(), shortcutInfo);

		GLView glView = IconViewFactory.createIconView(getContext(), shortcutInfo, 1);
		IconView iconView = (IconView) glView.findViewById(R.id.model_icon);
		iconView.setIcon(GLDrawable.getDrawable(icon));
		iconView.setLabel(title);

		screenView.addItemView(screenItem, 1, 1, glView);

		ScreenItemManager.getInstance().addScreenItem(screenItem);

		return true;
	}

	/**
	 * 从意图中加载数据增加图标到当前的屏幕
	 */
	private boolean addShortcutToScreen(Intent intent, ScreenView screenView) {
		boolean result = true;
		// A null result means the screen has no free cell. Nothing is created, and false is
		// returned so the caller can show a toast.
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
					icon = ((ResolveInfo) infos.get(0)).loadIcon(getContext().getPackageManager());
					title = (String) ((ResolveInfo) infos.get(0)).loadLabel(getContext().getPackageManager());
				}
			}
			if (icon == null) {
				icon = PackageUtils.getDefaultIcon(mContext);
				if (icon instanceof BitmapDrawable) {
					iconView.setIcon(new BitmapGLDrawable((BitmapDrawable) icon));
				}
			}
			iconView.setLabel(title);

			glView.setOnLongClickListener(Workspace.this);
			glView.setOnClickListener(this);
			screenView.addToCell(cell[0], cell[1], glView, 1, 1);

			ShortcutInfo shortcutInfo;

			Intent shortCutIntent = (Intent) intent.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
			shortcutInfo = new ShortcutInfo(LayoutUtils.generateItemId(mContext), shortCutIntent.getComponent());
			shortcutInfo.setTitle(title);
			Bitmap bp = ((BitmapDrawable) icon).getBitmap();
			File file = new File(FileUtils.getWallpaperDir(), "" + shortcutInfo.getId());
			FileUtils.saveBitmapDefault(bp, file);
			shortcutInfo.setImgPath(file.getPath());
			shortcutInfo.setIntent(shortCutIntent);

			int id = LayoutUtils.generateItemId(mContext);

			ScreenItem screenItem = new ScreenItem(id, screenView.getScreenId(), shortcutInfo);

			glView.setTag(screenItem);

			// After addToCell the layout params hold the cell actually taken, so that cell is
			// copied to the item and the stored position matches the view.
			CellGrid.LayoutParams layoutParams = (CellGrid.LayoutParams) glView.getLayoutParams();

			screenItem.setCellPosition(layoutParams.cellX, layoutParams.cellY);
			screenItem.setSpan(layoutParams.spanX, layoutParams.spanY);

			// Items on cell-grid screens go to ScreenItemManager2, and items on free-form screens
			// go to ScreenItemManager.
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
		// Only cell-grid screens can report a full screen. The free-form path has no free-cell
		// check and always adds.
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

	public void addElementFromIntent(Intent intent) {
		// Only free-form screens accept elements; on any other screen the intent is ignored.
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
				iconView.setLabel(item.getName());
	
				glView.setOnLongClickListener(Workspace.this);
				glView.setOnClickListener(this);
				screenView.addToCell(cell[0], cell[1], glView, 1, 1);
	
				int id = LayoutUtils.generateItemId(mContext);
	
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
			// Free-form screens have no free-cell check; the item is always added with a 1x1 span.
			XScreenView xScreenView = (XScreenView) currentView;
			XScreenItem xScreenItem = new XScreenItem(LayoutUtils.generateItemId(mContext), 
				xScreenView.getScreenId(), item);
			GLView glView = IconViewFactory.createIconView(getContext(), xScreenItem.getItemInfo(), 1);
			IconView iconView = (IconView) glView.findViewById(R.id.model_icon);

			iconView.setIcon(item.getGLIcon());
			iconView.setLabel(item.getName());

			xScreenView.addItemView(xScreenItem, 1, 1, glView);

			ScreenItemManager.getInstance().addScreenItem(xScreenItem);
		}
		
	}

	/**
	 * 增加窗口部件缺省地址
	 */
	public void addWidget(AppWidgetProviderInfo info) {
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
				ScreenItem sItem = new ScreenItem(LayoutUtils.generateItemId(mContext), screenView.getScreenId(), appInfo);
				
				int[] spans = WidgetUtils.getWidgetCellSpan(getContext(), info);
				// -1,-1 marks "no cell yet" for bindWidget. Spans are columns by rows, so a span
				// of {4, 2} takes 4 columns and 2 rows.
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
					// The view was not created yet, so the item waits here until bindWidget runs
					// with this id.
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
			XScreenItem sItem = new XScreenItem(LayoutUtils.generateItemId(mContext), xScreenView.getScreenId(), appInfo);
			int[] spans = WidgetUtils.getWidgetCellSpan(getContext(), info);
			// On free-form screens the item's size is derived from the span through the screen's
			// cellSpanStart methods rather than stored as a cell span.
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
		ScreenItemManager2 itemManager = ScreenItemManager2.getInstance();
		ScreenItem info = pendingCellItems.get(appWidgetId);
		// Yields null when the id is not pending on a cell-grid screen, which skips this branch;
		// the same id is then looked up among the free-form screens.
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
				// Removed only once a view exists, so an id whose view could not be created stays
				// pending for a later call.
				pendingCellItems.remove(appWidgetId);
			}
		}
		XScreenItem xScreenItem = dataById.get(appWidgetId);
		XScreenView parent = null;
		if (null!=xScreenItem) {
			for (int i = 0, c = getChildCount(); i < c; i++) {
				final GLView view = getChildAt(i);
				Object tag = view.getTag();
				// Free-form screens are matched by the id in their XScreenInfo tag, just as
				// findCellLayout matches CellLayout children.
				if (view instanceof XScreenView && null != tag && tag instanceof XScreenInfo
						&& ((XScreenInfo) tag).getId() == xScreenItem.getScreenId()) {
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
				// The placeholder shown while the widget was pending is deleted only after the
				// real widget is added. Its tag must be an XElement.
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
		GLView item = null;
		LauncherActivity activity = LauncherApplication.getInstance().getLauncherActivity();
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(getContext());
	

		AppWidgetProviderInfo listInfo = appWidgetManager.getAppWidgetInfo(appWidgetId);
		AppWidgetHostWrapper host = activity.getAppWidgetHost();
		// With no provider info yet, add != 0 builds the view straight away from a null info; add
		// == 0 first asks the activity to bind the id to the component.
		if (listInfo == null) {
			if (add != 0) {

				AppWidgetHostView view = host.createView(getContext(), appWidgetId, listInfo);
				view.setAppWidget(appWidgetId, listInfo);
				item = new GLWidgetView(getContext(), view);
				// The host is expected to return a ConfigurableWidgetView here; the cast throws
				// otherwise. Only configurable widgets get a click listener.
				if (((ConfigurableWidgetView) view).isConfigurable()) {
					item.setOnClickListener(this);
				}
			} else {
				// Returns null when binding is refused, or when the provider has a configure
				// activity, which is started here instead. Callers treat null as "pending" and
				// keep the item under appWidgetId until bindWidget runs for that id.
				if (activity.bindWidgetIdIfAllowed(appWidgetId, component, add)) {
					listInfo = appWidgetManager.getAppWidgetInfo(appWidgetId);
					if (listInfo != null && listInfo.configure != null) {
						activity.startConfigure(listInfo, appWidgetId);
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
		LauncherActivity activity = LauncherApplication.getInstance().getLauncherActivity();
		AppWidgetHostWrapper host = activity.getAppWidgetHost();
		AppWidgetHostView view = host.createView(getContext(), appWidgetId, listInfo);
		view.setAppWidget(appWidgetId, listInfo);
		return new GLWidgetView(getContext(), view);
	}
}

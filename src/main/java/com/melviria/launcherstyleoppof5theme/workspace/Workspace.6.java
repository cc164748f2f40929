package com.melviria.launcherstyleoppof5theme.workspace;

import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import com.go.gl.graphics.BitmapGLDrawable;
import com.go.gl.graphics.GLDrawable;
import com.go.gl.view.GLLayoutInflater;
import com.go.gl.view.GLView;
import com.go.gl.view.GLViewGroup;
import com.melviria.launcherstyleoppof5theme.LauncherApplication;
import com.melviria.launcherstyleoppof5theme.R;
import com.melviria.launcherstyleoppof5theme.common.callback.ActionCallback;
import com.melviria.launcherstyleoppof5theme.common.callback.CountProvider;
import com.melviria.launcherstyleoppof5theme.common.callback.CountingHandler;
import com.melviria.launcherstyleoppof5theme.common.callback.LoadCallback;
import com.melviria.launcherstyleoppof5theme.common.callback.ThemeLoadListener;
import com.melviria.launcherstyleoppof5theme.common.drag.DragController;
import com.melviria.launcherstyleoppof5theme.common.drag.DragSource;
import com.melviria.launcherstyleoppof5theme.common.drag.DropTarget;
import com.melviria.launcherstyleoppof5theme.common.animation.touch.IconViewActionListener;
import com.melviria.launcherstyleoppof5theme.common.h.GestureType;
import com.melviria.launcherstyleoppof5theme.common.glext.metaballmenu.MetaballMenu;
import com.melviria.launcherstyleoppof5theme.common.i.GestureListener;
import com.melviria.launcherstyleoppof5theme.common.manager.AppWidgetRegistry;
import com.melviria.launcherstyleoppof5theme.common.manager.ModuleRegistry;
import com.melviria.launcherstyleoppof5theme.common.model.ScreenInfo;
import com.melviria.launcherstyleoppof5theme.common.d.info.AppWidgetInfo;
import com.melviria.launcherstyleoppof5theme.common.d.info.FolderInfo;
import com.melviria.launcherstyleoppof5theme.common.items.ScreenItem;
import com.melviria.launcherstyleoppof5theme.common.items.XScreenItem;
import com.melviria.launcherstyleoppof5theme.common.util.BitmapUtil;
import com.melviria.launcherstyleoppof5theme.common.util.Logger;
import com.melviria.launcherstyleoppof5theme.common.util.WidgetUtils;
import com.melviria.launcherstyleoppof5theme.common.views.GLWidgetView;
import com.melviria.launcherstyleoppof5theme.common.views.appwidget.ConfigurableWidgetView;
import com.melviria.launcherstyleoppof5theme.common.views.appwidget.WidgetAdView;
import com.melviria.launcherstyleoppof5theme.common.views.celllayout.CellGrid;
import com.melviria.launcherstyleoppof5theme.common.views.celllayout.CellLayout;
import com.melviria.launcherstyleoppof5theme.common.views.factory.IconViewFactory;
import com.melviria.launcherstyleoppof5theme.common.views.icon.IconView;
import com.melviria.launcherstyleoppof5theme.settings.action.GesturesActioner;
import com.melviria.launcherstyleoppof5theme.statistics.UsageReporter;
import com.melviria.launcherstyleoppof5theme.workspace.screen.ScreenView;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.XScreenView;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.data.HostedViewInfo;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Acts as click, long-click, drag and gesture listener for the item views it creates.
 */
public class Workspace extends ScreenScrollerGroup 
	implements GLView.OnClickListener, GLView.OnLongClickListener, DragController.DragListener, DragSource, DropTarget,
			IconViewActionListener,
			MetaballMenu.MenuListener, GestureListener, LoadCallback,
			ActionCallback, CountingHandler, CountProvider, ThemeLoadListener {
	private int activePointerId;
	private boolean inputLocked;
	
	/**
	 * Items whose widget view could not be created, keyed by appWidgetId.
	 */
	HashMap<Integer, ScreenItem> pendingCellItems;
	/**
	 * XScreenItem counterpart of pendingCellItems, also keyed by appWidgetId.
	 */
	HashMap<Integer, XScreenItem> dataById;
	
	class GestureLongClickListener implements GLView.OnLongClickListener {

		@Override
		public boolean onLongClick(GLView v) {
			UsageReporter.reportNewScreenPreview();
			if (Logger.isEnabled()) {
				Logger.log(getClass(), "onLongClick", null);
			}
			
			// 判断菜单是否弹出
			CountProvider module = ModuleRegistry.getInstance().getModule(11);
			boolean apps_menu_popup = false;
			if (module != null) {
				// A visibility of 0 counts as popped up here.
				if (((GLView)module).getVisibility() == 0) {
					apps_menu_popup = true;
				}
			}
			// Nothing is performed while module 11 is shown or the workspace is in edit mode. The
			// preview report above is still sent first.
			if (apps_menu_popup || editMode) {
				return false;
			}
			
			// 执行设置好的长按手势动作
			String longPress = GesturesActioner.getGestureAction("pref_gestures_long_click");
			GesturesActioner.performGesture(getContext(), "pref_gestures_long_click", longPress);
			// 记录手势动作类型
			gestureType = GestureType.LONG_CLICK;
			performHapticFeedback(0);
			return false;
		}
		
	}
	
	/**
	 * Groups item views by their screen index. A null list gives an empty map, unknown objects are
	 * skipped, and within a screen the order follows the input list.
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
					// In this branch a screen's list is created only once a view exists, so
					// screens without views get no key.
					ArrayList<GLView> itemViews = itemViewsByScreen.get(item.getScreen());
					if (itemView != null) {
						if (itemViews == null) {
							itemViews = new ArrayList<GLView>();
							itemViewsByScreen.put(item.getScreen(), itemViews);
						}
						itemViews.add(itemView);
					}
					
				} else if (object instanceof XScreenItem) {
					XScreenItem item = (XScreenItem) object;
					if (item != null && item.getInfo() != null) {
						GLDrawable drawable = null;
						String title = null;
						if (item.getItemType() == 1) {
							drawable = item.getIcon(mContext);
							title = item.getTitle();
						} else if (item.getItemType() == 4) {
							AppWidgetInfo info = (AppWidgetInfo) item.getInfo();
							AppWidgetProviderInfo providerInfo = 
								AppWidgetRegistry.getInstance().findProvider(mContext, item.getProvider());
							int appWidgetId = info.getAppWidgetId();
							// This branch creates the screen's list before it knows a view will be
							// made. A screen can therefore end up with an empty list here, unlike
							// the icon branches.
							ArrayList<GLView> itemViews = itemViewsByScreen.get(item.getScreen());
							if (itemViews == null) {
								itemViews = new ArrayList<GLView>();
								itemViewsByScreen.put(item.getScreen(), itemViews);
							}
							if (providerInfo != null) {
								// A null view does not drop the widget. The item is parked in
								// dataById under its appWidgetId, so a later item with the same id
								// replaces the earlier one, and it gets no entry in the screen
								// list.
								itemView = createWidgetView(appWidgetId, providerInfo.provider, 6000L);
								if (itemView != null) {
									itemView.setTag(item);
									itemViews.add(itemView);
								} else {
									dataById.put(appWidgetId, item);
								}
							} else {
								// No provider was found, so a placeholder host with null provider
								// info stands in. The item still gets a view and keeps its cell.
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
							drawable = item.getIcon(mContext);
							title = item.getTitle();
						} else if (item.getItemType() == 7) {
							drawable = item.getIcon(mContext);
							title = item.getTitle();
						} else if (item.getItemType() == 2) {
							drawable = item.getIcon(mContext);
							title = item.getTitle();
						}
						// Every branch that set a drawable gets an icon view. If getIcon returned
						// null, or the type-4 branch ran, no icon view is created.
						if (drawable != null) {
							// setup item
							itemView = IconViewFactory.createIconView(getContext(), item.getInfo(), 1);
							IconView icon = (IconView) itemView.findViewById(R.id.model_icon);
							icon.setIcon(drawable);
							icon.setTitle(title);
							itemView.setTag(item);
							// add it to the views of its screen
							ArrayList<GLView> itemViews = itemViewsByScreen.get(item.getScreen());
							if (itemViews == null) {
								itemViews = new ArrayList<GLView>();
								itemViewsByScreen.put(item.getScreen(), itemViews);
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
	 * Returns null for a null item or info and for any item type not handled below.
	 */
	private GLView createItemView(final ScreenItem item) {
		if (item == null || item.getInfo() == null) {
			return null;
		}
		
		GLView itemView = null;
		// These types share one icon path. Each icon view gets this workspace as its click and
		// long-click listener.
		if (item.getItemType() == 1 ||
				item.getItemType() == 3 ||
					item.getItemType() == 7 ||
						item.getItemType() == 2) {
			
			GLDrawable icon = item.getIcon(getContext());
			String title = item.getTitle();
			
			// 创建itemview
			itemView = IconViewFactory.createIconView(getContext(), item.getInfo(), 1);
			IconView _icon = (IconView) itemView.findViewById(R.id.model_icon);
			_icon.setIcon(icon);
			_icon.setTitle(title);
			itemView.setTag(item);
			itemView.setOnClickListener(this);
			itemView.setOnLongClickListener(this);
			
		} else if (item.getItemType() == 4) {
			
			AppWidgetInfo info = (AppWidgetInfo) item.getInfo();
			AppWidgetProviderInfo providerInfo = 
				AppWidgetRegistry.getInstance().findProvider(mContext, item.getProvider());
			int appWidgetId = info.getAppWidgetId();
			
			boolean fakeWidget = item.isFakeWidget();
			// Fake widgets never touch the widget host. They show an ad view with a transparent
			// background instead.
			if (fakeWidget) {
				LayoutInflater inflater = 
					(LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				WidgetAdView adView = (WidgetAdView) inflater.inflate(
						R.layout.appwidget_adview, null, false);
				int imageRes = item.getImageRes();
				adView.setBackgroundColor(Color.TRANSPARENT);
				
				boolean needShow = false;
				// The provider's preview image is used only when the info has a preview, the
				// resource id is above 0 and the drawable actually loads. Any failure falls
				// through to the bundled image.
				if (info.hasPreview()) {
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
					// An item image resource above 0 wins over the default camera placeholder.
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
				// A null view parks the item in pendingCellItems under its appWidgetId, and this
				// method returns null. A repeated id overwrites the earlier parked item.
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
	 * Expects the layout tag to be a ScreenInfo and every child tagged with a ScreenItem to carry
	 * CellGrid.LayoutParams. Returns an empty list when nothing moved.
	 */
	public List<ScreenItem> collectMovedItems(final CellLayout cellLayout){
		List<ScreenItem> screenItems = new ArrayList<ScreenItem>();
		
		final int childCount = cellLayout.getChildCount();
		for (int i = 0; i < childCount; i++) {
			final GLView itemView = cellLayout.getChildAt(i);
			// The screen index comes from the layout's ScreenInfo tag, not from the item. Moving a
			// layout to another screen therefore marks all of its items as moved.
			final ScreenInfo screenInfo = (ScreenInfo) cellLayout.getTag(); 
			if (itemView.getTag() != null && itemView.getTag() instanceof ScreenItem) {
				ScreenItem itemInfo = (ScreenItem) itemView.getTag();
				final CellGrid.LayoutParams params = (CellGrid.LayoutParams) itemView.getLayoutParams();
				final int oldx = itemInfo.getCellX();
				final int oldy = itemInfo.getCellY();
				final int oldSpanX = itemInfo.getSpanX();
				final int oldSpanY = itemInfo.getSpanY();
				final int oldScreen = itemInfo.getScreen();
				
				final int x = params.cellX;
				final int y = params.cellY;
				final int spanX = params.spanX;
				final int spanY = params.spanY;
				final int screen = screenInfo.getIndex();
				
				// Only items whose model cell, span or screen differs from the live layout params
				// are collected. For example, an item stored at (1,2), span 1x1 on screen 0 but
				// laid out at (3,2) yields one copy with cell (3,2). The original stays unchanged.
				if (oldx != x || oldy != y 
						|| oldSpanX != spanX
							|| oldSpanY != spanY
								|| oldScreen != screen) {
					final ScreenItem itemClone = itemInfo.copy();
					itemClone.setCell(params.cellX, params.cellY);
					itemClone.setSpan(params.spanX, params.spanY);
					itemClone.setScreen(screen);
					screenItems.add(itemClone);
				}
			
			}
		}
		
		return screenItems;
	}
	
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
		// All views are looked up before any is detached, so the tag lookups see an unchanged
		// tree. Every view found here must still have a parent.
		for (GLView itemView : itemViews) {
			GLViewGroup parent = (GLViewGroup) itemView.getGLParent();
			// remove first, then cleanup.
			parent.removeView(itemView);
			itemView.cleanup();
		}
	}
	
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
						// State 2 shows the icon in grayscale. If the drawable has no bitmap, the
						// original drawable is used as is.
						if (item.getState() == 2) {
							GLDrawable drawable = item.getIcon(getContext());
							Bitmap bitmap = drawable.getBitmap();
							if (bitmap != null) {
								Bitmap toGrayscale = BitmapUtil.toGrayscale(bitmap);
								drawable = new BitmapGLDrawable(new BitmapDrawable(toGrayscale));
							}
							if (icon != null) {
								icon.setIcon(drawable);
							}
						} else {
							icon.setIcon(item.getIcon(getContext()));
						}
						icon.setTitle(item.getTitle());
					} else if (itemView != null && itemView instanceof GLWidgetView) {
						// The widget id comes from the ScreenItem tag on the view. The XScreenItem
						// branch instead reads it from HostedViewInfo.attrs.
						final AppWidgetInfo info = (AppWidgetInfo) ((ScreenItem)itemView.getTag()).getInfo();
						final int appWidgetId = info.getAppWidgetId();
						// The widget check runs 3000 ms later and holds a reference to itemView.
						// It still runs if the view has been removed in the meantime.
						postDelayed(new Runnable() {
							
							@Override
							public void run() {
								AppWidgetProviderInfo providerInfo = AppWidgetManager
										.getInstance(getContext()).getAppWidgetInfo(appWidgetId);
								// Nothing changes while the manager still reports provider info
								// for this id. Otherwise the content is swapped: a
								// download-flagged ad view if the provider package is gone, or a
								// fresh host view if it is present.
								if (providerInfo == null) {
									if (!WidgetUtils.hasWidgetProvider(
											getContext(), info.getProviderName())) {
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
									
									// setView replaces the content, so the click listener is
									// attached again afterwards.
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
						if (item.getState() == 2) {
							GLDrawable drawable = item.getIcon(getContext());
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
							GLDrawable drawable = item.getIcon(getContext());
							if (icon != null) {
								icon.setIcon(drawable);
								icon.setTitle(item.getTitle());
							}
						}
						
					} else if (itemView != null && itemView instanceof GLWidgetView) {
						final AppWidgetInfo info = (AppWidgetInfo) ((HostedViewInfo)itemView.getTag()).attrs.getInfo();
						final int appWidgetId = info.getAppWidgetId();
						postDelayed(new Runnable() {
							
							@Override
							public void run() {
								AppWidgetProviderInfo providerInfo = AppWidgetManager
										.getInstance(getContext()).getAppWidgetInfo(appWidgetId);
								if (providerInfo == null) {
									if (!WidgetUtils.hasWidgetProvider(
											getContext(), info.getProviderName())) {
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
	 * Only folder icons are re-fetched, since their picture depends on their contents. Views on
	 * ScreenView carry a ScreenItem tag, and views on XScreenView carry a HostedViewInfo.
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
						if (itemInfo.getInfo() instanceof FolderInfo) {
							IconView iconView = (IconView) itemView.findViewById(R.id.model_icon);
							GLDrawable icon = itemInfo.getIcon(getContext());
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
						if (itemInfo.getInfo() instanceof FolderInfo) {
							IconView iconView = (IconView) itemView.findViewById(R.id.model_icon);
							GLDrawable icon = itemInfo.getIcon(getContext());
							iconView.setIcon(icon);
						}
					}
				}
			}
		}
	}
	
}

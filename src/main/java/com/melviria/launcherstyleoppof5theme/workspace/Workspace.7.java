package com.melviria.launcherstyleoppof5theme.workspace;
import android.content.Intent;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.widget.Toast;
import com.go.gl.view.GLView;
import com.melviria.launcherstyleoppof5theme.R;
import com.melviria.launcherstyleoppof5theme.common.manager.ScreenItemManager;
import com.melviria.launcherstyleoppof5theme.common.manager.ModuleRegistry;
import com.melviria.launcherstyleoppof5theme.common.manager.ScreenItemManager2;
import com.melviria.launcherstyleoppof5theme.common.manager.FolderItemManager;
import com.melviria.launcherstyleoppof5theme.common.items.XScreenItem;
import com.melviria.launcherstyleoppof5theme.common.glext.metaballmenu.MetaballMenu;
import com.melviria.launcherstyleoppof5theme.common.callback.ThemeLoadListener;
import com.melviria.launcherstyleoppof5theme.common.util.Logger;
import com.melviria.launcherstyleoppof5theme.common.util.LayoutUtils;
import com.melviria.launcherstyleoppof5theme.common.util.DensityUtils;
import com.melviria.launcherstyleoppof5theme.common.views.celllayout.CellGrid;
import com.melviria.launcherstyleoppof5theme.common.views.celllayout.CellLayout;
import com.melviria.launcherstyleoppof5theme.common.views.icon.GLModel3DView;
import com.melviria.launcherstyleoppof5theme.common.views.icon.IconView;
import com.melviria.launcherstyleoppof5theme.common.views.factory.IconViewFactory;
import com.melviria.launcherstyleoppof5theme.common.drag.DragController;
import com.melviria.launcherstyleoppof5theme.common.drag.DropTarget;
import com.melviria.launcherstyleoppof5theme.common.drag.DragSource;
import com.melviria.launcherstyleoppof5theme.common.animation.touch.IconViewActionListener;
import com.melviria.launcherstyleoppof5theme.common.effect.animation.HandleAnimationClosing;
import com.melviria.launcherstyleoppof5theme.common.effect.animation.HandleAnimationOpening;
import com.melviria.launcherstyleoppof5theme.common.h.GestureType;
import com.melviria.launcherstyleoppof5theme.common.i.GestureDetector2;
import com.melviria.launcherstyleoppof5theme.common.i.GestureListener;
import com.melviria.launcherstyleoppof5theme.common.callback.LoadCallback;
import com.melviria.launcherstyleoppof5theme.common.callback.ActionCallbackA;
import com.melviria.launcherstyleoppof5theme.common.callback.CountingHandler;
import com.melviria.launcherstyleoppof5theme.common.callback.CountProvider;
import com.melviria.launcherstyleoppof5theme.common.d.info.AppInfo;
import com.melviria.launcherstyleoppof5theme.common.d.info.FolderInfo;
import com.melviria.launcherstyleoppof5theme.common.d.info.ItemInfo;
import com.melviria.launcherstyleoppof5theme.common.d.info.AppWidgetInfo;
import com.melviria.launcherstyleoppof5theme.common.items.FolderItem;
import com.melviria.launcherstyleoppof5theme.common.items.ItemInfoProvider;
import com.melviria.launcherstyleoppof5theme.common.items.ScreenItem;
import com.melviria.launcherstyleoppof5theme.common.items.DockItem;
import com.melviria.launcherstyleoppof5theme.common.items.AppDrawerItem;
import com.melviria.launcherstyleoppof5theme.statistics.UsageReporter;
import com.melviria.launcherstyleoppof5theme.settings.action.GesturesActioner;
import com.melviria.launcherstyleoppof5theme.workspace.screen.ScreenView;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.XScreenView;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.data.HostedViewInfo;
import java.util.ArrayList;
import java.util.List;

public class Workspace extends ScreenScrollerGroup implements GLView.OnClickListener,
		GLView.OnLongClickListener, DragController.DragListener, DropTarget, DragSource,
		IconViewActionListener, MetaballMenu.MenuListener, GestureListener, LoadCallback, ActionCallbackA,
		CountingHandler, CountProvider, ThemeLoadListener {

	private GestureDetector2 clickHandler;

	/**
	 * On a long press, runs the user's configured long-click gesture and haptic feedback only when
	 * module 11 is not visible and edit mode is off.
	 */
	class GestureLongClickListener implements GLView.OnLongClickListener {

		@Override
		public boolean onLongClick(GLView v) {
			// Reported on every long click, even when the gesture below is skipped.
			UsageReporter.reportNewScreenPreview();
			if (Logger.isEnabled()) {
				Logger.log(getClass(), "onLongClick", null);
			}
			CountProvider menuPanelModule = ModuleRegistry.getInstance().getModule(11);
			// A null module counts as not visible.
			if (!((menuPanelModule != null && ((GLView) menuPanelModule)
					.getVisibility() == View.VISIBLE))
					&& !Workspace.this.editMode) {
				String gestureActionValue = GesturesActioner
						.getGestureAction("pref_gestures_long_click");
				GesturesActioner.applyGesture(Workspace.this.getContext(),
						"pref_gestures_long_click", gestureActionValue);
				Workspace.this.gestureType = GestureType.LONG_CLICK;
				Workspace.this.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
			}
			// Returns false, so the long click is never reported as consumed.
			return false;
		}
	}

	/**
	 * Builds the view that stands for the dragged item. Screen items keep their own view. Drawer,
	 * dock and folder items get a new hidden 1x1 icon at cell 0,0, wired to this workspace's click
	 * handlers. Any other tag yields null.
	 */
	private GLView createDragView(DragSource.DragInfo dragInfo) {
		GLView dragView = dragInfo.source.getDragView();
		Object tag = dragView.getTag();
		if (tag instanceof ScreenItem) {
			// screen items are dragged with their own view
		} else if (tag instanceof AppDrawerItem) {
			AppDrawerItem item = (AppDrawerItem) tag;
			dragView = IconViewFactory.createIconView(getContext(),
					item.getItemInfo(), 1);
			IconView iconView = (IconView) dragView
					.findViewById(R.id.model_icon);
			iconView.setIcon(item.loadIcon(getContext()));
			iconView.setTitle(item.loadLabel(getContext()));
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
			iconView.setIcon(item.loadIcon(getContext()));
			iconView.setTitle(item.loadTitle(getContext()));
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
			iconView.setIcon(item.loadIcon(getContext()));
			iconView.setTitle(item.loadTitle(getContext()));
			dragView.setLayoutParams(new CellGrid.LayoutParams(0, 0, 1, 1));
			dragView.setVisibility(View.INVISIBLE);
			dragView.setOnLongClickListener(this);
			dragView.setOnClickListener(this);
		}
		else if (tag instanceof HostedViewInfo) {
			// This branch needs the current screen to be a CellLayout; the cast throws otherwise,
			// even when layoutType is not 4.
			CellLayout cellLayout = (CellLayout) getCurrentScreenView();
			HostedViewInfo item = (HostedViewInfo) tag;
			
			int cellSpanX = 1;
			int cellSpanY = 1;
			
			int layoutType = item.attrs.getLayoutType();
			// sized items: derive the cell span from the item's size
			if (layoutType == 4) {
				int pixWidth = item.width;
				int pixHeight = item.height;

				// Rounds the span up when the size is not an exact multiple. Width 250 with 4
				// columns gives 62 + 1 = 63, while 240 gives exactly 60. getCountX() and
				// getCountY() must be non-zero, or the modulo throws.
				int remainderWidth = pixWidth % cellLayout.getCountX() == 0 ? 0 : 1;
				int remainderHeight = pixHeight % cellLayout.getCountY() == 0 ? 0 : 1;
				cellSpanX = pixWidth / cellLayout.getCountX() + remainderWidth;
				cellSpanY = pixHeight / cellLayout.getCountY() + remainderHeight;

				// When the dragged view already sits in an XScreenView, that screen's own
				// pixel-to-cell conversion replaces the spans computed above.
				if (dragView.getGLParent() instanceof XScreenView) {
					XScreenView parent = (XScreenView) dragView.getGLParent();
					cellSpanX = parent.pixelToCellX(pixWidth);
					cellSpanY = parent.pixelToCellY(pixHeight);
				}
			}
			// Widgets keep their original drag view. Any other hosted item gets a fresh, hidden
			// icon view, and both cases take the spans found above.
			if (!(item.attrs.getItemData() instanceof AppWidgetInfo)) {
				dragView = IconViewFactory.createIconView(getContext(),
						item.attrs.getItemData(), 1);
				dragView.setVisibility(View.INVISIBLE);

				IconView iconView = (IconView) dragView
						.findViewById(R.id.model_icon);
				iconView.setIcon(item.attrs.loadDrawable(getContext()));
				iconView.setTitle(item.attrs.createDrawable(getContext()));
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
	 * Adds an app as a 1x1 icon on the current screen and returns its view. Returns null when the
	 * cell grid is full or addToCell fails, and also for any other screen type. An XScreenView
	 * always accepts the item.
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

				// The tag and registration are set only after addToCell succeeds, so the
				// ScreenItem records the cell and span the layout actually assigned.
				if (cellLayout.addToCell(cellXY[0], cellXY[1], bindView,
						cellSpanX, cellSpanY)) {

					int id = LayoutUtils.generateId(mContext);
					
					ScreenItem screenItem = new ScreenItem(id, cellLayout.getScreenIndex(), item);
					bindView.setTag(screenItem);
					CellGrid.LayoutParams params = (CellGrid.LayoutParams) bindView.getLayoutParams();
					screenItem.setCell(params.cellX, params.cellY);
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
			
			// XScreenView items are registered with ScreenItemManager, while cell-grid items go to
			// ScreenItemManager2.
			XScreenItem screenItem = new XScreenItem(LayoutUtils.generateId(mContext), screen.getScreenIndex(), item);

			bindView = IconViewFactory.createIconView(getContext(), item, 1);
			IconView iconView = (IconView) bindView.findViewById(R.id.model_icon);
			iconView.setIcon(item.getIcon());
			iconView.setTitle(item.getTitle());

			screen.addItem(screenItem, cellSpanX, cellSpanY, bindView);
			ScreenItemManager.getInstance().addItem(screenItem);
		}
		return bindView;
	}

	/**
	 * Only a ScreenView can be full; any other screen type always reports free space.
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
	 * Creates an empty folder titled name on the current screen. A full grid shows a toast and
	 * returns null. If addToCell fails, the view is still returned, untagged and unregistered.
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

				// The screen item and the folder info each take their own generated ID.
				int id = LayoutUtils.generateId(mContext);
				FolderInfo folderInfo = new FolderInfo(LayoutUtils.generateId(mContext), 0);
				folderInfo.setTitle(name);
				ScreenItem screenItem = new ScreenItem(id, cellLayout.getScreenIndex(), folderInfo);
				if (screenItem.getItemInfo() instanceof FolderInfo) {
					iconView.setIcon(((FolderInfo) screenItem.getItemInfo()).getIcon());
				}
				iconView.setTitle(name);

				folder.setOnLongClickListener(this);
				folder.setOnClickListener(this);

				if (cellLayout.addToCell(cellXY[0], cellXY[1], folder, 1, 1)) {

					CellGrid.LayoutParams params = (CellGrid.LayoutParams) (folder.getLayoutParams());
					screenItem.setCell(params.cellX, params.cellY);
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
			
			XScreenItem screenItem = new XScreenItem(LayoutUtils.generateId(mContext), screen.getScreenIndex(), folderInfo);

			folder = IconViewFactory.createIconView(getContext(), screenItem.getItemInfo(), 1);
					
			IconView iconView = (IconView) folder
					.findViewById(R.id.model_icon);
			iconView.setIcon(folderInfo.getIcon());
			iconView.setTitle(name);

			screen.addItem(screenItem, 1, 1, folder);
			ScreenItemManager.getInstance().addItem(screenItem);
		}
		return folder;
	}
	
	/**
	 * Merges two items into a new folder at dropXY and returns its view. Returns null when either
	 * provider or its ItemInfo is null, or the screen is neither type. The dragged item becomes
	 * child 0 and the target child 1.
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
				ScreenItem screenItem = new ScreenItem(LayoutUtils.generateId(mContext), cellLayout.getScreenIndex(), folderInfo);

				List<FolderItem> items = new ArrayList<FolderItem>();
				FolderItem childItem, childItem2;

				childItem = new FolderItem(LayoutUtils.generateId(mContext), folderInfo.getFolderId(), from, 0);
				copyItemData(fromItem, childItem);
				items.add(childItem);
				childItem2 = new FolderItem(LayoutUtils.generateId(mContext), folderInfo.getFolderId(), to, 1);
				copyItemData(toItem, childItem2);
				items.add(childItem2);

				// The children are stored under the folder ID before the folder view is inserted,
				// whether or not the insert below succeeds.
				FolderItemManager.getInstance().addItems(items, folderInfo.getFolderId());

				if (screenItem.getItemInfo() instanceof FolderInfo) {
					iconView.setIcon(((FolderInfo) screenItem.getItemInfo()).getIcon());
				}

				folder.setOnLongClickListener(this);
				folder.setOnClickListener(this);

				// Here dropXY is read as cell coordinates. The opening animation, tag and
				// registration happen only when the insert succeeds, but the view is returned
				// either way.
				if (cellLayout.insertToCell(dropXY[0], dropXY[1], folder, 1, 1)) {
					GLModel3DView currentView = (GLModel3DView) folder .findViewById(R.id.model);
					currentView.setAnimation(new HandleAnimationOpening(currentView, folderInfo));
					currentView.startAnimation();
					// The cell is taken from dropXY rather than read back from the view's layout
					// params.
					CellGrid.LayoutParams params = new CellGrid.LayoutParams(dropXY[0], dropXY[1], 1, 1);
					screenItem.setCell(params.cellX, params.cellY);
					screenItem.setSpan(1, 1);
					folder.setTag(screenItem);
					ScreenItemManager2.getInstance().addScreenItem(screenItem);
				}
				return folder;
			}
			else if (viewScreen instanceof XScreenView){
				XScreenView screen = (XScreenView) viewScreen;
				
				FolderInfo folderInfo = new FolderInfo(LayoutUtils.generateId(mContext), 0);
				
				XScreenItem screenItem = new XScreenItem(LayoutUtils.generateId(mContext), screen.getScreenIndex(), folderInfo);
				
				float position[] = new float[2];
				
				position[0] = dropXY[0];
				// Only y is divided by density; x is stored as given. At density 2.0 a drop at
				// (300, 400) is stored as (300, 200).
				position[1] = dropXY[1] / DensityUtils.density;
				
				screenItem.setPosition((int) position[0], (int) position[1]);
				
				// Width is the one-cell span unscaled, but height is divided by density like the
				// position. A span start of 240 at density 1.5 stores a height of 160.
				screenItem.setWidth(screen.cellSpanStartX(1));
				screenItem.setHeight((int) (screen.cellSpanStartY(1) / DensityUtils.density));
				
				List<FolderItem> items = new ArrayList<FolderItem>();
				FolderItem childItem,childItem2;
				childItem = new FolderItem(LayoutUtils.generateId(mContext),
						folderInfo.getFolderId(), from, 0);
				copyItemData(fromItem, childItem);
				items.add(childItem);
				childItem2 = new FolderItem(LayoutUtils.generateId(mContext),
						folderInfo.getFolderId(), to, 1);
				copyItemData(toItem, childItem2);
				items.add(childItem2);

				FolderItemManager.getInstance().addItems(items, folderInfo.getFolderId());
				
				GLView icon = IconViewFactory.createIconView(getContext(), screenItem.getItemInfo(), 1);
				
				IconView iconView = (IconView) icon.findViewById(R.id.model_icon);
				
				iconView.setIcon(folderInfo.getIcon());

				screen.addItemAt(screenItem, icon);

				GLModel3DView currentView = (GLModel3DView) icon .findViewById(R.id.model);
				currentView.setAnimation(new HandleAnimationOpening(currentView, folderInfo));
				currentView.startAnimation();

				ScreenItemManager.getInstance().addItem(screenItem);
				return icon;
			}
		}
		return null;
	}
	
	
	/**
	 * Copies the image path and title into the folder child. XScreenItem supplies its icon path
	 * and label instead. Any other provider type leaves the child unchanged.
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
			to.setImagePath(item.getIconPath());
			to.setTitle(item.getLabel());
		}
	}

	/**
	 * Adds from as a new child of the folder shown by iconView and plays the closing animation.
	 * Returns the folder's child count afterwards, or 0 when from has no ItemInfo or the tag is
	 * not a ScreenItem holding a FolderInfo.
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
					// The order index is always 0 here, however many children the folder already
					// holds.
					childItem = new FolderItem(LayoutUtils.generateId(mContext),
							folderInfo.getFolderId(), from.getItemInfo(), 0);
					copyItemData(from, childItem);
					items.add(childItem);

					FolderItemManager.getInstance().addItems(items, folderInfo.getFolderId());
					IconView iconView2 = (IconView) iconView
							.findViewById(R.id.model_icon);
					// The icon is reloaded after the child is stored, so it is built with the new
					// child included.
					iconView2.setIcon(currentItem.loadIcon(getContext()));

					GLModel3DView currentView = (GLModel3DView) iconView
							.findViewById(R.id.model);
					currentView
							.setAnimation(new HandleAnimationClosing(currentView,
									folderInfo));
					currentView.startAnimation();
					return FolderItemManager.getInstance()
							.getItems(folderInfo.getFolderId()).size();
				}
			}
		}
		return 0;
	}

	/**
	 * Offers the intent to every ScreenView first, then to every XScreenView, and stops at the
	 * first one that returns true. A ScreenView therefore takes the intent before any XScreenView,
	 * even one earlier in child order.
	 */
	public void handleIntent(Intent intent) {
		// The child count is read once, so both loops assume no screens are added or removed while
		// the intent is handled.
		final int cellLayoutCount = this.getChildCount();
		for (int i = 0; i < cellLayoutCount; i++) {
			GLView child = this.getChildAt(i);
			if (child instanceof ScreenView) {
				if (handleScreenIntent(intent, (ScreenView) child)) {
					return;
				}
			}
		}

		for (int i = 0; i < cellLayoutCount; i++) {
			GLView child = this.getChildAt(i);
			if (child instanceof XScreenView) {
				if (handleXScreenIntent(intent, (XScreenView) child)) {
					return;
				}
			}
		}
	}
}

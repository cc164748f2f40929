/*
 * Shows the hidden apps as a paged grid of icon cells and keeps it in step with the app list.
 * reload rebuilds every cell from AppManager's sorted visible apps, while addHiddenItems,
 * updateItems and removeItems patch single cells in sort order and then recompute the screen
 * count. Each cell's tag holds its AppInfo, which findItemView matches by identity. Taps go
 * through TouchAnimationManager: a click it does not take launches the app at once, and
 * onViewAction launches on action 100 while a drop is pending.
 */
package com.melviria.launcherstyleoppof5theme.apphide;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.go.gl.view.GLLinearLayout;
import com.go.gl.view.GLView;
import com.melviria.launcherstyleoppof5theme.R;
import com.melviria.launcherstyleoppof5theme.adding.LineContentView;
import com.melviria.launcherstyleoppof5theme.common.info.AppInfo;
import com.melviria.launcherstyleoppof5theme.common.animation.touch.IconViewActionListener;
import com.melviria.launcherstyleoppof5theme.common.animation.touch.TouchAnimationManager;
import com.melviria.launcherstyleoppof5theme.common.manager.AppManager;
import com.melviria.launcherstyleoppof5theme.common.util.SortUtils;
import com.melviria.launcherstyleoppof5theme.common.views.factory.IconViewFactory;
import com.melviria.launcherstyleoppof5theme.common.util.DensityUtils;
import com.melviria.launcherstyleoppof5theme.common.views.icon.IconView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class HideAppsContentView extends LineContentView implements GLView.OnClickListener, IconViewActionListener {

	/**
	 * Grid limits shared by every instance: one page holds maxRows * columns = 20 cells, and both
	 * reload's page count and the content size read these values.
	 */
	public static int maxRows = 5;
	public static int columns = 4;

	public HideAppsContentView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void reload() {
		ArrayList<AppInfo> apps = (ArrayList<AppInfo>) AppManager.getInstance().getVisibleApps();
		SortUtils.sortAppItems(apps, 0, 0);
		this.removeAllViews();
		for (int i = 0; i < apps.size(); i++) {
			AppInfo entry = apps.get(i);
			// Only hidden apps get a cell, and because apps was sorted first they are added in
			// sort order.
			if (entry.isHidden()) {
				addItem(createItemView(entry), i);
			}
		}
		this.setCurrentScreen(0);
		int size = this.getChildCount();
		int pageNum = 0;
		if (size != 0) {
			// Ceiling division by the page size: 20 cells give (19 / 20) + 1 = 1 page, 21 cells
			// give (20 / 20) + 1 = 2, and no cells give 0 pages.
			pageNum = (size - 1) / (maxRows * columns) + 1;
		}
		this.setScreenCount(pageNum);
	}

	/**
	 * Builds one cell from the factory with layout type 2 and fills its IconView; reset runs first
	 * so the icon and title set afterwards are kept. The AppInfo tag is what findItemView,
	 * insertItem and removeItem later read.
	 */
	private GLView createItemView(final AppInfo entry) {
		GLLinearLayout hideItemView = (GLLinearLayout) IconViewFactory.createIconView(getContext(), entry, 2);
		IconView iconView = (IconView) hideItemView.findViewById(R.id.model_icon);
		iconView.reset();
		iconView.setIcon(entry.getGLIcon());
		iconView.setTitle(entry.getTitle());
		hideItemView.setTag(entry);
		hideItemView.setOnClickListener(this);
		return hideItemView;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Measures itself to the grid size from getContentSize rather than to the given specs, and
		// gives each visible child exactly one cell's size.
		int cellWidth = getCellWidth();
		int cellHeight = getCellHeight();
		int[] size = getContentSize();
		setMeasuredDimension(size[0], size[1]);
		final int count = getChildCount();
		for (int i = 0; i < count; i++) {
			GLView child = getChildAt(i);
			// measure every child that is not GONE
			if (child.getVisibility() != GLView.GONE) {
				measureChild(child, cellWidth, cellHeight);
			}
		}
	}

	/**
	 * Cells grow by 30% on screens at least 1.15 times taller than wide: a 1920 by 1080 screen has
	 * ratio 1.78, so a 100 px dimension becomes 130 px, while near-square or landscape screens
	 * keep zoom 1.0.
	 */
	private int getCellWidth() {
		float zoom;
		if ((float) DensityUtils.screenHeight / DensityUtils.screenWidth < 1.15f)
			zoom = 1.0f;
		else
			zoom = 1.3f;
		int cellWidth = (int) (zoom * getResources().getDimensionPixelSize(R.dimen.folder_icon_total_width));
		return cellWidth;
	}

	/**
	 * Uses the same aspect-ratio zoom as getCellWidth so both cell sides scale together.
	 */
	private int getCellHeight() {
		float zoom;
		if ((float) DensityUtils.screenHeight / DensityUtils.screenWidth < 1.15f)
			zoom = 1.0f;
		else
			zoom = 1.3f;
		int cellHeight = (int) (zoom * getResources().getDimensionPixelSize(R.dimen.folder_icon_total_height));
		return cellHeight;
	}

	/**
	 * Sizes the grid to the children, capped at one page. Counts below columns are raised to it,
	 * so the width is always four cells: 6 children give 6 / 4 = 1 row plus 1 for the remainder,
	 * so 2 rows, and 25 give 7 rows, capped at 5. The result is also stored in the rowCount and
	 * columnCount fields.
	 */
	public int[] getContentSize() {
		int cellHeight = getCellHeight();
		int cellWidth = getCellWidth();
		int viewCount = getChildCount();
		viewCount = viewCount > columns ? viewCount : columns;
		rowCount = viewCount / columns;
		if ((viewCount % columns) != 0) {
			rowCount++;
		}
		rowCount = rowCount > maxRows ? maxRows : rowCount;
		columnCount = viewCount;
		columnCount = columnCount < columns ? columnCount : columns;
		return new int[] { cellWidth * columnCount, cellHeight * rowCount };
	}

	/**
	 * Same computation with the count fixed at one full page: 20 cells give 5 rows of 4, so 4 cell
	 * widths by 5 cell heights, with rowCount and columnCount set to match.
	 */
	public int[] getMaxContentSize() {
		int cellHeight = getCellHeight();
		int cellWidth = getCellWidth();
		int viewCount = columns * maxRows;
		viewCount = viewCount > columns ? viewCount : columns;
		rowCount = viewCount / columns;
		if ((viewCount % columns) != 0) {
			rowCount++;
		}
		rowCount = rowCount > maxRows ? maxRows : rowCount;
		columnCount = viewCount;
		columnCount = columnCount < columns ? columnCount : columns;
		return new int[] { cellWidth * columnCount, cellHeight * rowCount };
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Every event is bracketed by TouchAnimationManager calls before and after the children
		// see it, and the children's result is returned unchanged.
		TouchAnimationManager.getInstance().onTouchDown(this, event);
		boolean result = super.dispatchTouchEvent(event);
		TouchAnimationManager.getInstance().onTouchUp(this, event);
		return result;
	}

	@Override
	public void onClick(GLView v) {
		// When dispatchToIcon returns false the tap launches the app right away; when it returns
		// true nothing more happens here.
		if (!TouchAnimationManager.dispatchToIcon(v, 100)) {
			removeItem(v);
		}
	}

	/**
	 * Launches the app held in the tag and leaves the cell in place; views without an AppInfo tag
	 * are ignored.
	 */
	private void removeItem(GLView v) {
		if (v.getTag() instanceof AppInfo) {
			AppInfo entry = (AppInfo) v.getTag();
			AppManager.getInstance().launchApp(entry);
		}
	}

	@Override
	public void onViewAction(GLView view, int action) {
		// Launches only for action 100 while a drop is pending, then clears the flag so a later
		// action 100 does nothing until it is set again.
		if (view != null && action == 100) {
			if (TouchAnimationManager.getInstance().isPendingDrop()) {
				removeItem(view);
				TouchAnimationManager.getInstance().setPendingDrop(false);
			}
		}
	}

	/**
	 * Only entries that are hidden and in state 1 get a cell, and other objects are skipped; a
	 * null list changes nothing, otherwise the view returns to the first page.
	 */
	public void addHiddenItems(List items) {
		if (items != null) {
			for (int i = 0; i < items.size(); i++) {
				Object object = items.get(i);
				if (object instanceof AppInfo) {
					AppInfo entry = (AppInfo) object;
					if (entry.isHidden() && entry.getState() == 1) {
						insertItem(entry);
					}
				}
			}
			setScreenCount(getPageCount());
			setCurrentScreen(0);
		}
	}

	private void insertItem(AppInfo entry) {
		// Defaults to appending at the end when no existing cell sorts after the entry.
		int index = getChildCount();
		int size = getChildCount();
		// keep the children sorted: insert before the first item that sorts after the entry
		for (int i = 0; i < size; i++) {
			GLView child = getChildAt(i);
			Object obj = child.getTag();
			if (obj != null && obj instanceof AppInfo) {
				AppInfo item = (AppInfo) obj;
				// Example: with cells A and C, inserting B finds C as the first cell that sorts
				// after it and places B at index 1; cells without an AppInfo tag are skipped.
				if (SortUtils.compareAppInfos(entry, item, 0, 0) < 0) {
					index = i;
					break;
				}
			}
		}
		index = index > getChildCount() ? getChildCount() : index;
		addItem(createItemView(entry), index);
	}

	public void removeItems(List items) {
		// All matching views are found first and only then removed, each released with cleanup;
		// objects with no cell are ignored. Even a null list still recomputes the screen count and
		// shows the first page.
		List<GLView> views = new ArrayList<GLView>();
		if (items != null) {
			for (int i = 0; i < items.size(); i++) {
				Object object = items.get(i);
				if (object instanceof AppInfo) {
					GLView view = findItemView((AppInfo) object);
					if (view != null) {
						views.add(view);
					}
				}
			}
		}
		Iterator<GLView> entries = (Iterator<GLView>) views.iterator();
		while (entries.hasNext()) {
			GLView child = (GLView) entries.next();
			removeView(child);
			child.cleanup();
		}
		setScreenCount(getPageCount());
		setCurrentScreen(0);
	}

	public void updateItems(List items) {
		if (items != null) {
			for (int i = 0; i < items.size(); i++) {
				Object object = items.get(i);
				if (object instanceof AppInfo) {
					AppInfo entry = (AppInfo) object;
					// Only hidden entries are acted on: in state 1 an existing cell gets the new
					// icon and title or a cell is inserted in sort order, and in any other state
					// the cell is removed and cleaned up. Unlike the other update methods, the
					// current screen is kept.
					if (entry.isHidden()) {
						GLView view = findItemView(entry);
						if (entry.getState() == 1) {
							if (view != null) {
								IconView iconView = (IconView) view.findViewById(R.id.model_icon);
								iconView.setIcon(entry.getGLIcon());
								iconView.setTitle(entry.getTitle());
							} else {
								insertItem(entry);
							}
						} else if (view != null) {
							removeView(view);
							view.cleanup();
						}
					}
				}
			}
			setScreenCount(getPageCount());
		}
	}

	private GLView findItemView(AppInfo entry) {
		GLView result = null;
		int size = getChildCount();
		for (int i = 0; i < size; i++) {
			GLView child = getChildAt(i);
			Object obj = child.getTag();
			// Matches by object identity, so the caller must pass the same AppInfo instance that
			// was tagged; an equal but distinct copy returns null.
			if (obj != null && obj == entry) {
				result = child;
				break;
			}
		}
		return result;
	}

}

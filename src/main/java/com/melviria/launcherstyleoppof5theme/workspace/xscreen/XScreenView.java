package com.melviria.launcherstyleoppof5theme.workspace.xscreen;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View.MeasureSpec;

import com.go.gl.animation.Animation;
import com.go.gl.animation.ScaleAnimation;
import com.go.gl.graphics.BitmapGLDrawable;
import com.go.gl.graphics.GLCanvas;
import com.go.gl.graphics.GLDrawable;
import com.go.gl.view.GLView;
import com.go.gl.view.GLViewGroup;
import com.go.gl.view.GLViewParent;
import com.melviria.launcherstyleoppof5theme.R;
import com.melviria.launcherstyleoppof5theme.common.info.AppInfo;
import com.melviria.launcherstyleoppof5theme.common.info.ElementInfo;
import com.melviria.launcherstyleoppof5theme.common.info.FakeInfo;
import com.melviria.launcherstyleoppof5theme.common.info.FolderInfo;
import com.melviria.launcherstyleoppof5theme.common.info.ShortcutInfo;
import com.melviria.launcherstyleoppof5theme.common.glext.drawable.EffectChain;
import com.melviria.launcherstyleoppof5theme.common.items.XGroupItem;
import com.melviria.launcherstyleoppof5theme.common.items.XScreenItem;
import com.melviria.launcherstyleoppof5theme.common.manager.ScreenItemManager;
import com.melviria.launcherstyleoppof5theme.common.manager.TaskRunner;
import com.melviria.launcherstyleoppof5theme.common.manager.XPackageLoader;
import com.melviria.launcherstyleoppof5theme.common.model.XScreen;
import com.melviria.launcherstyleoppof5theme.common.util.DensityUtils;
import com.melviria.launcherstyleoppof5theme.common.util.FileUtils;
import com.melviria.launcherstyleoppof5theme.common.util.LayoutUtils;
import com.melviria.launcherstyleoppof5theme.common.views.celllayout.CellGrid;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.animation.XElementAnimation;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.data.ElementFactory;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.data.GroupElement;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.data.HostedViewInfo;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.data.XElement;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.data.XScreenImageElement;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.edit.PreviewDrawable;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.widget.EventFilter;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * The GL view of one custom screen (tag: its XScreen). It holds the screen's elements (free
 * elements, groups, and the icons and widgets hosted on it as HostedViewInfo), lays each view out
 * at its element's bounds and rotation, draws the screen background, and places hosted items on a
 * grid of cellCountX x cellCountY cells.
 */
public class XScreenView extends GLViewGroup implements EventFilter, GLView.OnClickListener,
		GLView.OnLongClickListener {

	/** Told when the screen's content changed, so previews of it can be redrawn. */
	public interface OnCaptureFinishedListener {
		void onScreenChanged(GLView screenView);
	}

	/** Told when saveScreenPreview has finished. */
	public interface OnSaveResultListener {
		void dismissLoading(boolean override);
	}

	private final ArrayList<XElement> elements = new ArrayList<XElement>();
	private int cellCountX = 4;
	private int cellCountY = 4;
	private CellGrid occupied = new CellGrid(this, 4, 4);

	private GLDrawable background;
	private String backgroundPath;
	private int backgroundAlpha = 255;
	private boolean backgroundVisible = true;
	private PreviewDrawable previewDrawable;
	private EffectChain.CaptureCallback captureCallback;
	private OnCaptureFinishedListener captureListener;

	private XElement focusedElement;
	private XElement draggedElement;
	private boolean editMode;
	private AlertDialog tipDialog;
	private boolean tipShown;

	public XScreenView(Context context) {
		super(context);
	}

	public XScreenView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public int getScreenId() {
		Object tag = getTag();
		return tag instanceof XScreen ? ((XScreen) tag).getId() : -1;
	}

	public ArrayList<XElement> getElements() {
		return elements;
	}

	// ---- elements

	/**
	 * Puts an element on this screen, above the others. A new element gets its stored item here;
	 * an element whose view already exists (moved from another screen) keeps it.
	 */
	public void addElement(XElement element) {
		prepareItem(element);
		elements.add(element);
		element.bottom = elements.size() - 1;
		showElement(element);
		updateOccupiedCells();
	}

	/** Adds new elements in the middle of the screen; each grows in from nothing. */
	public void addElementsAnimated(List<XElement> added) {
		for (XElement element : added) {
			// a text element knows its size only once its view is attached
			addElement(element);
			if (getWidth() > 0 && element.width > 0 && element.height > 0) {
				element.applyPosition((getWidth() - element.width) / 2, (getHeight() - element.height) / 2);
			}
			GLView view = element.getView2();
			if (view != null) {
				Animation animation = new ScaleAnimation(0, 1, 0, 1, element.width / 2f, element.height / 2f);
				animation.setDuration(250);
				view.startAnimation(animation);
			}
		}
	}

	/** Adds a copy of the element beside it and returns the copy. */
	public XElement duplicateElement(XElement element) {
		XElement copy = element.copy();
		if (copy != null) {
			int offset = DensityUtils.dpToPx(20);
			copy.applyPosition(element.x + offset, element.y + offset);
			addElement(copy);
		}
		return copy;
	}

	/**
	 * Puts back an element that removeElementView took off this screen: into its group when it was
	 * a child, else at its recorded z-order.
	 */
	public void restoreElement(XElement element) {
		GroupElement group = element.getListener();
		if (group != null) {
			if (!group.getChildren().contains(element)) {
				group.insertChild(element, Math.min(element.bottom, group.getChildren().size()));
			}
		} else if (!elements.contains(element)) {
			elements.add(Math.max(0, Math.min(element.bottom, elements.size())), element);
		}
		showElement(element);
		updateOccupiedCells();
	}

	/** Dissolves a group: its children become elements of the screen in its place. */
	public void ungroupFolder(GroupElement group) {
		int index = Math.max(0, elements.indexOf(group));
		elements.remove(group);
		ArrayList<XElement> children = new ArrayList<XElement>(group.getChildren());
		for (int i = 0; i < children.size(); i++) {
			XElement child = children.get(i);
			group.removeChild(child);
			elements.add(Math.min(index + i, elements.size()), child);
		}
		renumber();
	}

	/** Builds the group again from its children, which leave the screen's top level. */
	public void regroupFolder(GroupElement group, ArrayList<XElement> children) {
		int index = elements.size();
		for (XElement child : children) {
			int at = elements.indexOf(child);
			if (at >= 0) {
				index = Math.min(index, at);
				elements.remove(at);
			}
		}
		prepareItem(group);
		for (XElement child : children) {
			group.addChild(child);
		}
		elements.add(Math.min(index, elements.size()), group);
		renumber();
		showElement(group);
	}

	/** Takes the element (or a group child) off the screen; its view and record are kept. */
	public void removeElementView(XElement element) {
		GroupElement group = element.getListener();
		if (group != null && group.getChildren().contains(element)) {
			group.removeChild(element);
			element.setListener(group);
		} else {
			elements.remove(element);
		}
		hideElement(element);
		if (focusedElement == element) {
			focusedElement = null;
		}
		updateOccupiedCells();
	}

	/**
	 * Takes the element off the screen; unless keepRecord is set, its stored item goes too (its
	 * files stay, as they may pass to a folder).
	 */
	public void removeElement(XElement element, boolean keepRecord) {
		removeElementView(element);
		if (!keepRecord && element.attrs != null) {
			ScreenItemManager.getInstance().removeScreenItemFromDb(element.attrs, false);
		}
	}

	/** Removes the element for good: view, stored item, attributes and files. */
	public void deleteElement(XElement element) {
		removeElementView(element);
		element.clearListener();
		deleteRecord(element);
		element.onDetach();
		element.releaseView(getContext());
	}

	private void deleteRecord(XElement element) {
		if (element instanceof GroupElement) {
			for (XElement child : ((GroupElement) element).getChildren()) {
				deleteRecord(child);
			}
		}
		if (element.attrs != null) {
			ScreenItemManager.getInstance().removeScreenItem(element.attrs);
		}
	}

	/** Drops every element and releases the views (the screen is going away). */
	public void clearElements() {
		for (XElement element : new ArrayList<XElement>(elements)) {
			hideElement(element);
			element.releaseView(getContext());
		}
		elements.clear();
		removeAllViews();
		focusedElement = null;
		draggedElement = null;
	}

	/**
	 * Drops the free elements and builds them again from the stored items, so unsaved edits are
	 * gone; hosted icons and widgets stay.
	 */
	public void removeAllElements() {
		ArrayList<XScreenItem> items = new ArrayList<XScreenItem>();
		for (XElement element : new ArrayList<XElement>(elements)) {
			if (!(element instanceof HostedViewInfo)) {
				elements.remove(element);
				hideElement(element);
				element.releaseView(getContext());
			}
		}
		Object tag = getTag();
		if (tag instanceof XScreen) {
			for (XScreenItem item : ScreenItemManager.getInstance().getItemsForScreen((XScreen) tag)) {
				int type = item.getItemType();
				if (type == 5 || type == 6) {
					items.add(item);
				}
			}
		}
		reconcileElements(items, new ArrayList<XScreenItem>(), new ArrayList<GLView>());
	}

	/**
	 * Brings the screen in line with stored items: elements and groups (items) and hosted items
	 * with the views built for them. Items already on the screen are kept; the others are built,
	 * children go into their groups, and new top-level elements are stacked by z-order.
	 */
	public void reconcileElements(List<XScreenItem> items, List<XScreenItem> hostedItems, List<GLView> hostedViews) {
		HashMap<Integer, XElement> present = new HashMap<Integer, XElement>();
		for (XElement element : elements) {
			present.put(element.left, element);
			if (element instanceof GroupElement) {
				for (XElement child : ((GroupElement) element).getChildren()) {
					present.put(child.left, child);
				}
			}
		}
		ArrayList<XScreenItem> sorted = new ArrayList<XScreenItem>(items);
		Collections.sort(sorted, new Comparator<XScreenItem>() {
			@Override
			public int compare(XScreenItem a, XScreenItem b) {
				return a.getZOrder() - b.getZOrder();
			}
		});
		ArrayList<XElement> added = new ArrayList<XElement>();
		for (XScreenItem item : sorted) {
			if (item instanceof XGroupItem && !present.containsKey(item.getItemId())) {
				XElement group = ElementFactory.createElementFromItem(item);
				if (group != null) {
					present.put(item.getItemId(), group);
					added.add(group);
				}
			}
		}
		for (XScreenItem item : sorted) {
			if (item instanceof XGroupItem || present.containsKey(item.getItemId())) {
				continue;
			}
			XElement element = ElementFactory.createElementFromItem(item);
			if (element == null) {
				continue;
			}
			present.put(item.getItemId(), element);
			XElement parent = present.get(item.getGroupId());
			if (parent instanceof GroupElement) {
				ArrayList<XElement> children = new ArrayList<XElement>(((GroupElement) parent).getChildren());
				children.add(element);
				((GroupElement) parent).setChildren(children);
			} else {
				added.add(element);
			}
		}
		for (int i = 0; i < hostedItems.size() && i < hostedViews.size(); i++) {
			XScreenItem item = hostedItems.get(i);
			if (!present.containsKey(item.getItemId())) {
				added.add(ElementFactory.createElement(item, hostedViews.get(i)));
			}
		}
		Collections.sort(added, new Comparator<XElement>() {
			@Override
			public int compare(XElement a, XElement b) {
				return a.bottom - b.bottom;
			}
		});
		for (XElement element : added) {
			elements.add(element);
			showElement(element);
		}
		updateOccupiedCells();
	}

	/** Gives an element without a stored item one on this screen. */
	private void prepareItem(XElement element) {
		if (element.attrs == null) {
			int id = LayoutUtils.generateId(getContext());
			ElementInfo info = new ElementInfo(element.getType());
			element.attrs = element instanceof GroupElement ? new XGroupItem(id, getScreenId(), info)
					: new XScreenItem(id, getScreenId(), info);
			element.left = id;
			// in no group, as a new item's group id says
			element.right = element.attrs.getGroupId();
		}
		element.top = getScreenId();
		if (element instanceof GroupElement) {
			for (XElement child : ((GroupElement) element).getChildren()) {
				prepareItem(child);
				child.right = element.left;
			}
		}
	}

	/** Keeps each top-level element's z-order equal to its place in the list. */
	private void renumber() {
		for (int i = 0; i < elements.size(); i++) {
			elements.get(i).bottom = i;
		}
	}

	private void showElement(XElement element) {
		if (element instanceof GroupElement) {
			for (XElement child : ((GroupElement) element).getChildren()) {
				showElement(child);
			}
			return;
		}
		GLView view = element.getView2();
		if (view == null) {
			view = element.attachView(getContext());
		}
		if (view == null) {
			return;
		}
		GLViewParent parent = view.getGLParent();
		if (parent != this) {
			if (parent instanceof GLViewGroup) {
				((GLViewGroup) parent).removeView(view);
			}
			addView(view);
		}
		if (!(element instanceof HostedViewInfo)) {
			view.setOnClickListener(this);
			view.setOnLongClickListener(this);
		}
		requestLayout();
	}

	private void hideElement(XElement element) {
		if (element instanceof GroupElement) {
			for (XElement child : ((GroupElement) element).getChildren()) {
				hideElement(child);
			}
			return;
		}
		GLView view = element.getView2();
		if (view != null && view.getGLParent() != null) {
			element.detachView(getContext());
		}
	}

	// ---- touch and focus

	/** The top-most free element whose view holds the point, or null. */
	public GLView findTouchedView(float x, float y, float[] unused) {
		for (int i = getChildCount() - 1; i >= 0; i--) {
			GLView child = getChildAt(i);
			Object tag = child.getTag();
			if (child.isVisible() && tag instanceof XElement && !(tag instanceof HostedViewInfo)
					&& isTouchInsideView(x, y, child)) {
				return child;
			}
		}
		return null;
	}

	/** Whether the point lies in the view, taking its element's rotation into account. */
	public boolean isTouchInsideView(float x, float y, GLView view) {
		if (view == null) {
			return false;
		}
		Object tag = view.getTag();
		if (tag instanceof XElement) {
			XElement element = (XElement) tag;
			float[] p = element.rotatePointAround(x, y, element.centerX, element.centerY, element.rotation, null);
			x = p[0];
			y = p[1];
		}
		return x >= view.getLeft() && x < view.getRight() && y >= view.getTop() && y < view.getBottom();
	}

	/** The free element under the middle of the screen, else the first free element, else null. */
	public XElement getElementAtCenter() {
		GLView view = findTouchedView(getWidth() / 2f, getHeight() / 2f, null);
		if (view != null) {
			return (XElement) view.getTag();
		}
		for (XElement element : elements) {
			if (!(element instanceof HostedViewInfo)) {
				return element;
			}
		}
		return null;
	}

	/**
	 * Marks the app, folder or shortcut hosted under the drag point (not the dragged element
	 * itself) as the drop's target; the mark is drawn behind it.
	 */
	public void showFocusOnElement(int x, int y, XElement dragged) {
		XElement found = null;
		for (XElement element : elements) {
			GLView view = element.getView2();
			if (element != dragged && element instanceof HostedViewInfo && view != null && view.isVisible()
					&& x >= view.getLeft() && x < view.getRight() && y >= view.getTop() && y < view.getBottom()) {
				int type = element.attrs.getItemType();
				if (type == 1 || type == 2 || type == 3 || type == 7) {
					found = element;
				}
			}
		}
		if (found != focusedElement) {
			focusedElement = found;
			invalidate();
		}
	}

	public XElement getFocusedElement() {
		return focusedElement;
	}

	public void clearFocusedElement() {
		focusedElement = null;
		invalidate();
	}

	public void clearDragState() {
		clearFocusedElement();
	}

	public void clearTouchState() {
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).cancelLongPress();
		}
	}

	public void stopEditing() {
		clearTouchState();
		clearDragState();
	}

	/** In edit mode the elements take no taps. */
	public void setEditMode(boolean editMode) {
		this.editMode = editMode;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return editMode || super.onInterceptTouchEvent(ev);
	}

	/** Element taps and long presses go to the workspace holding this screen. */
	@Override
	public void onClick(GLView view) {
		if (getGLParent() instanceof GLView.OnClickListener) {
			((GLView.OnClickListener) getGLParent()).onClick(view);
		}
	}

	@Override
	public boolean onLongClick(GLView view) {
		return getGLParent() instanceof GLView.OnLongClickListener
				&& ((GLView.OnLongClickListener) getGLParent()).onLongClick(view);
	}

	/** Element edits report here; the screen is redrawn and previews are told. */
	@Override
	public boolean accept(Object sender, int eventId, int intParam, int extraIntParam, Object data) {
		requestLayout();
		invalidate();
		return true;
	}

	// ---- tap actions

	/** The element whose tap action the next onEditResult sets. */
	public void setDraggedElement(XElement element) {
		draggedElement = element;
	}

	/**
	 * The action picker's result for the element set by setDraggedElement: an app, fake item,
	 * shortcut or folder becomes its tap action, null clears it. A list (apps that changed) only
	 * redraws the screen.
	 */
	public void onEditResult(Object result) {
		if (result instanceof List) {
			invalidate();
			return;
		}
		XElement element = draggedElement;
		draggedElement = null;
		if (element == null) {
			return;
		}
		if (result instanceof AppInfo) {
			element.setAppInfo((AppInfo) result);
		} else if (result instanceof FakeInfo) {
			element.setFakeInfo((FakeInfo) result);
		} else if (result instanceof ShortcutInfo) {
			element.setShortcutInfo((ShortcutInfo) result);
		} else if (result instanceof FolderInfo) {
			element.setFolderInfo((FolderInfo) result);
		} else {
			element.clearSource();
		}
	}

	// ---- grid for hosted items

	public void setGridSize(int countX, int countY) {
		cellCountX = Math.max(1, countX);
		cellCountY = Math.max(1, countY);
		updateOccupiedCells();
	}

	private int cellWidth() {
		int width = getWidth() > 0 ? getWidth() : DensityUtils.screenWidth;
		return Math.max(1, (width - getPaddingLeft() - getPaddingRight()) / cellCountX);
	}

	private int cellHeight() {
		int height = getHeight() > 0 ? getHeight() : DensityUtils.screenHeight;
		return Math.max(1, (height - getPaddingTop() - getPaddingBottom()) / cellCountY);
	}

	/** The width in pixels of span cells. */
	public int cellSpanStartX(int span) {
		return span * cellWidth();
	}

	public int cellSpanStartY(int span) {
		return span * cellHeight();
	}

	/** The number of cells a width in pixels covers, rounded up. */
	public int pixelToCellX(int pixels) {
		return Math.max(1, (pixels + cellWidth() - 1) / cellWidth());
	}

	public int pixelToCellY(int pixels) {
		return Math.max(1, (pixels + cellHeight() - 1) / cellHeight());
	}

	/** Marks the cells covered by hosted items. */
	public void updateOccupiedCells() {
		occupied = new CellGrid(this, cellCountX, cellCountY);
		for (XElement element : elements) {
			if (element instanceof HostedViewInfo) {
				occupied.markCellsOccupied((element.x - getPaddingLeft()) / cellWidth(),
						(element.y - getPaddingTop()) / cellHeight(), pixelToCellX(Math.max(1, element.width)),
						pixelToCellY(Math.max(1, element.height)));
			}
		}
	}

	/**
	 * Hosts an icon or widget in the first free spanX x spanY cells (the top-left cell when none
	 * is free); an item without a size gets the spans' size.
	 */
	public void addItemView(XScreenItem item, int spanX, int spanY, GLView view) {
		updateOccupiedCells();
		int cellX = 0;
		int cellY = 0;
		search:
		for (int cy = 0; cy + spanY <= cellCountY; cy++) {
			for (int cx = 0; cx + spanX <= cellCountX; cx++) {
				if (occupied.isAreaVacant(cx, cy, spanX, spanY, null)) {
					cellX = cx;
					cellY = cy;
					break search;
				}
			}
		}
		if (item.getWidth() <= 0 || item.getHeight() <= 0) {
			item.setWidth(cellSpanStartX(spanX));
			item.setHeight((int) (cellSpanStartY(spanY) / DensityUtils.usableHeightRatio));
		}
		item.setCellPosition(getPaddingLeft() + cellX * cellWidth(),
				(int) ((getPaddingTop() + cellY * cellHeight()) / DensityUtils.usableHeightRatio));
		addItemAt(item, view);
	}

	/** Hosts an icon or widget at the position and size its item holds. */
	public void addItemAt(XScreenItem item, GLView view) {
		addElement(ElementFactory.createElement(item, view));
	}

	/** Shows a new view (a rebuilt widget) for a hosted item. */
	public void attachWidgetView(HostedViewInfo info, GLView view) {
		info.attachView(getContext(), view);
		if (!elements.contains(info)) {
			elements.add(info);
		}
		showElement(info);
	}

	// ---- layout and drawing

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
		for (int i = 0; i < getChildCount(); i++) {
			GLView child = getChildAt(i);
			Object tag = child.getTag();
			if (tag instanceof XElement && ((XElement) tag).width > 0 && ((XElement) tag).height > 0) {
				child.measure(MeasureSpec.makeMeasureSpec(((XElement) tag).width, MeasureSpec.EXACTLY),
						MeasureSpec.makeMeasureSpec(((XElement) tag).height, MeasureSpec.EXACTLY));
			} else {
				child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
						MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			}
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		for (int i = 0; i < getChildCount(); i++) {
			GLView child = getChildAt(i);
			Object tag = child.getTag();
			if (tag instanceof XElement) {
				XElement e = (XElement) tag;
				child.layout(e.x, e.y, e.x + child.getMeasuredWidth(), e.y + child.getMeasuredHeight());
			}
		}
	}

	@Override
	protected void dispatchDraw(GLCanvas canvas) {
		if (background != null && backgroundVisible) {
			background.setBounds(0, 0, getWidth(), getHeight());
			background.draw(canvas);
		}
		if (previewDrawable != null && background != null) {
			int count = canvas.save();
			canvas.multiplyAlpha(backgroundAlpha);
			if (captureCallback != null) {
				previewDrawable.captureBitmap(canvas, background, captureCallback);
				captureCallback = null;
			}
			previewDrawable.drawDrawable(canvas, background);
			canvas.restoreToCount(count);
		}
		if (focusedElement != null && focusedElement.getView2() != null) {
			GLView view = focusedElement.getView2();
			canvas.setDrawColor(0x6633B5E5);
			canvas.fillRect(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
			canvas.setDrawColor(0xFFFFFFFF);
		}
		super.dispatchDraw(canvas);
	}

	@Override
	protected boolean drawChild(GLCanvas canvas, GLView child, long drawingTime) {
		Object tag = child.getTag();
		int count = canvas.save();
		if (tag instanceof XElement && ((XElement) tag).rotation != 0) {
			XElement e = (XElement) tag;
			canvas.rotate(e.rotation, e.centerX, e.centerY);
		}
		boolean more = super.drawChild(canvas, child, drawingTime);
		if (child.getAnimation() instanceof XElementAnimation) {
			XElementAnimation animation = (XElementAnimation) child.getAnimation();
			animation.drawElement(canvas, child, animation.getInterpolatedTime());
		}
		canvas.restoreToCount(count);
		return more;
	}

	// ---- element animations

	/** Plays each element's recorded transition, from its start state to where it stands. */
	public void startTransitionAnimations() {
		for (XElement element : allElements()) {
			GLView view = element.getView2();
			if (view != null) {
				element.getTransition().refreshAnimations();
				Animation animation = element.getTransition().getAnimation();
				if (animation != null) {
					view.startAnimation(animation);
				}
			}
		}
	}

	/** Holds each element in its transition's start state, ready for startTransitionAnimations. */
	public void startElementAnimations() {
		for (XElement element : allElements()) {
			GLView view = element.getView2();
			if (view != null && view.getAnimation() == null) {
				element.getTransition().refreshAnimations();
				Animation animation = element.getTransition().getStartAnimation();
				if (animation != null) {
					view.startAnimation(animation);
				}
			}
		}
	}

	public void clearElementAnimations() {
		for (XElement element : allElements()) {
			GLView view = element.getView2();
			if (view != null) {
				view.clearAnimation();
			}
		}
	}

	private ArrayList<XElement> allElements() {
		ArrayList<XElement> all = new ArrayList<XElement>();
		for (XElement element : elements) {
			if (element instanceof GroupElement) {
				all.addAll(((GroupElement) element).getChildren());
			} else {
				all.add(element);
			}
		}
		return all;
	}

	// ---- background

	/** Shows the image file as the screen background; null or an unreadable file shows none. */
	public void loadBackgroundImage(String path) {
		backgroundPath = path;
		Bitmap bitmap = path != null ? BitmapFactory.decodeFile(path) : null;
		background = bitmap != null ? new BitmapGLDrawable(getResources(), bitmap) : null;
		invalidate();
	}

	public String getBackgroundPath() {
		return backgroundPath;
	}

	public GLDrawable getBackgroundDrawable() {
		return background;
	}

	/** Replaces the background picture (the path stays); the old bitmap is recycled if asked. */
	public void setBackgroundBitmap(Bitmap bitmap, boolean recycleOld) {
		Bitmap old = background != null ? background.getBitmap() : null;
		background = bitmap != null ? new BitmapGLDrawable(getResources(), bitmap) : null;
		if (recycleOld && old != null && old != bitmap) {
			old.recycle();
		}
		invalidate();
	}

	/** The colour of the background's first pixel (a colour background is a 1x1 picture), or 0. */
	public int getBackgroundPixelColor() {
		Bitmap bitmap = background != null ? background.getBitmap() : null;
		return bitmap != null && !bitmap.isRecycled() ? bitmap.getPixel(0, 0) : 0;
	}

	/** The opacity of the filter preview drawn over the background. */
	public void setBackgroundAlphaValue(int alpha) {
		backgroundAlpha = alpha;
		invalidate();
	}

	public int getBackgroundAlpha() {
		return backgroundAlpha;
	}

	/** The filter preview drawn over the background while the editor's filter panel is open. */
	public void setPreviewDrawable(PreviewDrawable drawable) {
		previewDrawable = drawable;
		invalidate();
	}

	/** Whether this view draws its background (the workspace draws it while scrolling). */
	public void setBackgroundVisible(boolean visible) {
		backgroundVisible = visible;
	}

	/** Custom screens have no bottom bar or overlay of their own. */
	public GLDrawable getBottomBarDrawable() {
		return null;
	}

	public int getBottomBarHeight() {
		return 0;
	}

	public GLDrawable getOverlayDrawable() {
		return null;
	}

	// ---- capture

	/** Told by notifyCaptureListener when the screen's content changed. */
	public void setCaptureListener(OnCaptureFinishedListener listener) {
		captureListener = listener;
	}

	/** Gets the next drawing of the background through the filter preview, as a bitmap. */
	public void setCaptureListener(EffectChain.CaptureCallback callback) {
		captureCallback = callback;
		invalidate();
	}

	public void notifyCaptureListener() {
		if (captureListener != null) {
			captureListener.onScreenChanged(this);
		}
	}

	/** The screen as shown, background included. */
	public void requestBitmapCapture(OnBitmapCapturedListener listener) {
		boolean visible = backgroundVisible;
		backgroundVisible = true;
		saveDrawingCacheToBitmap(null, listener);
		backgroundVisible = visible;
	}

	/**
	 * Saves the screen as a template: a picture of it becomes the template's preview, then the
	 * template is written over its current version (override) or as a new one; the listener hears
	 * when it is done.
	 */
	public void saveScreenPreview(final boolean override, final OnSaveResultListener listener) {
		final Object tag = getTag();
		requestBitmapCapture(new OnBitmapCapturedListener() {
			@Override
			public void onBitmapCaptured(final Bitmap bitmap) {
				TaskRunner.runInBackground(new Runnable() {
					@Override
					public void run() {
						if (tag instanceof XScreen) {
							XScreen xScreen = (XScreen) tag;
							File preview = XPackageLoader.getExportPreviewDir();
							if (bitmap != null && FileUtils.saveBitmapDefault(bitmap, preview)) {
								xScreen.setExtra(preview.getAbsolutePath());
							}
							XPackageLoader loader = new XPackageLoader(getContext());
							if (override) {
								loader.saveXScreen(xScreen);
							} else {
								loader.saveXScreenAsNewVersion(xScreen);
							}
						}
						TaskRunner.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (listener != null) {
									listener.dismissLoading(override);
								}
							}
						});
					}
				});
			}
		});
	}

	// ---- storage tip

	/** Tells once that images stored on the missing SD card cannot be shown. */
	public void showSdcardTip() {
		if (tipShown || FileUtils.checkSdCardAvailable(getContext())) {
			return;
		}
		for (XElement element : allElements()) {
			if (element instanceof XScreenImageElement && ((XScreenImageElement) element).sourceType2 == 3) {
				tipShown = true;
				tipDialog = new AlertDialog.Builder(getContext()).setMessage(R.string.xscreen_sdcard_missing_tip)
						.setPositiveButton(android.R.string.ok, null).create();
				tipDialog.show();
				return;
			}
		}
	}

	public void dismissTipDialog() {
		if (tipDialog != null) {
			tipDialog.dismiss();
			tipDialog = null;
		}
	}
}

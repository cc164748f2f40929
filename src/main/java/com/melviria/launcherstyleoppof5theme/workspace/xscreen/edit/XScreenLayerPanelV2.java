package com.melviria.launcherstyleoppof5theme.workspace.xscreen.edit;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.go.gl.animation.Animation;
import com.go.gl.animation.TranslateAnimation;
import com.go.gl.graphics.GLDrawable;
import com.go.gl.view.GLLayoutInflater;
import com.go.gl.view.GLView;
import com.go.gl.view.GLViewGroup;
import com.go.gl.widget.GLAdapterView;
import com.go.gl.widget.GLBaseAdapter;
import com.go.gl.widget.GLImageView;
import com.go.gl.widget.GLListView;
import com.go.gl.widget.GLTextView;
import com.melviria.launcherstyleoppof5theme.R;
import com.melviria.launcherstyleoppof5theme.common.ScrollSwipeDetector;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.data.GroupElement;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.data.XElement;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.widget.EventFilter;

import java.util.ArrayList;

/**
 * Layer panel on the right of the editor: the background preview on top, then one row per element
 * with the children of each group under it. A row tap selects the element (command 0), the eye
 * shows or hides it and the lock locks it, both undoable through the edit view; a tap on the
 * background preview opens the background menu beside it (command 13 with its bounds). A swipe
 * to the left (4) opens the panel and one to the right (8) closes it.
 */
public class XScreenLayerPanelV2 extends XScreenPanel implements ScrollSwipeDetector.ScrollListener,
		GLAdapterView.OnItemClickListener, GLView.OnClickListener {

	private XBackgroundPreview backgroundPreview;
	private GLListView listView;
	private final ArrayList<XElement> rows = new ArrayList<XElement>();
	private XElement currentElement;
	private final LayerAdapter adapter = new LayerAdapter();
	private boolean scrolling = false;
	private float touchDownX;
	private float touchDownY;
	private int swipeOffset;

	public XScreenLayerPanelV2(Context context) {
		super(context);
	}

	public XScreenLayerPanelV2(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		backgroundPreview = (XBackgroundPreview) findViewById(R.id.xscreen_layer_background);
		backgroundPreview.setOnClickListener(this);
		listView = (GLListView) findViewById(R.id.xscreen_layer_list);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}

	public void setPreviewDrawable(GLDrawable drawable) {
		backgroundPreview.setPreviewDrawable(drawable);
	}

	/**
	 * Lists the elements, each group followed by its children, and marks the selected one.
	 */
	public void setElements(ArrayList<XElement> elements, XElement selected) {
		rows.clear();
		if (elements != null) {
			for (XElement element : elements) {
				rows.add(element);
				if (element instanceof GroupElement) {
					rows.addAll(((GroupElement) element).getChildren());
				}
			}
		}
		currentElement = selected;
		adapter.notifyDataSetChanged();
	}

	/** Marks an element as the selected row, adding it when it is new. */
	public void setElement(XElement element) {
		if (element != null && !rows.contains(element)) {
			rows.add(element);
		}
		currentElement = element;
		adapter.notifyDataSetChanged();
	}

	/** True while a vertical drag runs in the panel, so the list scroll is not taken as a swipe. */
	public boolean isScrolling() {
		return scrolling;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				touchDownX = event.getX();
				touchDownY = event.getY();
				scrolling = false;
				break;
			case MotionEvent.ACTION_MOVE:
				float dx = Math.abs(event.getX() - touchDownX);
				float dy = Math.abs(event.getY() - touchDownY);
				scrolling |= dy > getTouchSlop() && dy > dx;
				break;
			default:
				break;
		}
		return super.dispatchTouchEvent(event);
	}

	@Override
	public void onItemClick(GLAdapterView<?> parent, GLView view, int position, long id) {
		XElement element = rows.get(position);
		setElement(element);
		command(0, element);
	}

	@Override
	public void onClick(GLView view) {
		Object tag = view.getTag();
		if (view == backgroundPreview) {
			Rect bounds = new Rect(getLeft() + view.getLeft(), getTop() + view.getTop(),
					getLeft() + view.getRight(), getTop() + view.getBottom());
			command(13, bounds);
		} else if (tag instanceof XElement && getGLParent() instanceof XScreenEditView) {
			XElement element = (XElement) tag;
			XScreenEditView editView = (XScreenEditView) getGLParent();
			XElement refresh = element.getListener() != null ? element.getListener() : element;
			if (view.getId() == R.id.layer_visible) {
				editView.startEditing();
				editView.setElementFlipped(element, !element.isShown(), true, refresh);
				element.setShown(!element.isShown());
				editView.finishEditing();
			} else if (view.getId() == R.id.layer_lock) {
				editView.beginEdit();
				editView.setElementEnabled(element, !element.isLocked(), true, refresh);
				element.setLocked(!element.isLocked());
				editView.endEdit();
			}
			adapter.notifyDataSetChanged();
		}
	}

	private void command(int cmd, Object data) {
		if (getGLParent() instanceof EventFilter) {
			((EventFilter) getGLParent()).accept(this, cmd, 0, 0, data);
		}
	}

	@Override
	protected Animation createEnterAnimation() {
		return new TranslateAnimation(getWidth(), 0, 0, 0);
	}

	@Override
	protected Animation createExitAnimation() {
		return new TranslateAnimation(0, getWidth(), 0, 0);
	}

	@Override
	public void onScrollStart(MotionEvent event, int direction, int offset) {
		swipeOffset = 0;
		onScroll(event, direction, offset);
	}

	@Override
	public void onScroll(MotionEvent event, int direction, int offset) {
		if (ScrollSwipeDetector.isHorizontal(direction)) {
			swipeOffset += offset;
		}
	}

	/**
	 * A swipe of a third of the width, or a fling, opens (4) or closes (8) the panel.
	 */
	@Override
	public void onScrollEnd(MotionEvent event, int direction, int speedX, int speedY) {
		boolean far = Math.abs(swipeOffset) > getWidth() / 3 || Math.abs(speedX) > flingVelocity;
		if (far && direction == 4 && !isPanelShown()) {
			setShown(true);
		} else if (far && direction == 8 && isPanelShown()) {
			setShown(false);
		}
	}

	private class LayerAdapter extends GLBaseAdapter {
		@Override
		public int getCount() {
			return rows.size();
		}

		@Override
		public Object getItem(int position) {
			return rows.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public GLView getView(int position, GLView convertView, GLViewGroup parent) {
			XElement element = rows.get(position);
			boolean child = element.getListener() != null;
			GLView row = GLLayoutInflater.from(getContext()).inflate(child
					? R.layout.xscreen_layer_child_itemview : R.layout.xscreen_layer_group_itemview, null);
			((XElementPreview) row.findViewById(R.id.layer_preview)).setElement(element);
			((GLTextView) row.findViewById(R.id.layer_title)).setText(element.title != null
					? element.title : element.toString());
			GLImageView visible = (GLImageView) row.findViewById(R.id.layer_visible);
			visible.setImageResource(element.isShown() ? R.drawable.xscreen_layer_shown
					: R.drawable.xscreen_layer_hidden);
			visible.setTag(element);
			visible.setOnClickListener(XScreenLayerPanelV2.this);
			GLImageView lock = (GLImageView) row.findViewById(R.id.layer_lock);
			lock.setImageResource(element.isLocked() ? R.drawable.xscreen_layer_locked
					: R.drawable.xscreen_layer_unlocked);
			lock.setTag(element);
			lock.setOnClickListener(XScreenLayerPanelV2.this);
			row.setSelected(element == currentElement);
			return row;
		}
	}
}

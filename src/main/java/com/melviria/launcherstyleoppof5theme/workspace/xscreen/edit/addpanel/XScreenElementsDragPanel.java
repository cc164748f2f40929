package com.melviria.launcherstyleoppof5theme.workspace.xscreen.edit.addpanel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.go.gl.view.GLFrameLayout;
import com.go.gl.view.GLView;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.data.XElement;

/**
 * Full-screen layer that carries an element taken from the add panel by a long press. The view
 * follows the finger, centred under it, and the lift hands it to the listener, which drops it on
 * the screen. It sees touches only through handleTouch, never by dispatch.
 */
public class XScreenElementsDragPanel extends GLFrameLayout {

	public interface DragListener {
		/**
		 * The finger lifted over the screen; the view is tagged with its element.
		 */
		void onTouchUp2(GLView dragView);
	}

	private DragListener dragListener;
	private XElement dragElement;
	private GLView dragView;
	private float lastX;
	private float lastY;

	public XScreenElementsDragPanel(Context context) {
		super(context);
	}

	public XScreenElementsDragPanel(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDragListener(DragListener listener) {
		dragListener = listener;
	}

	public boolean isDragging() {
		return dragView != null;
	}

	/**
	 * Shows the element's view under the last touch point; a null element or one without a view
	 * starts nothing.
	 */
	public void startDrag(XElement element) {
		if (element == null || dragView != null) {
			return;
		}
		GLView view = element.attachView(mContext);
		if (view == null) {
			return;
		}
		dragElement = element;
		dragView = view;
		addView(view);
		moveTo(lastX, lastY);
	}

	/**
	 * Gets every edit-mode touch; it only remembers the point until a drag runs.
	 */
	public boolean handleTouch(MotionEvent event) {
		lastX = event.getX();
		lastY = event.getY();
		if (dragView == null) {
			return false;
		}
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_MOVE:
				moveTo(lastX, lastY);
				break;
			case MotionEvent.ACTION_UP:
				moveTo(lastX, lastY);
				if (dragListener != null) {
					dragListener.onTouchUp2(dragView);
				} else {
					cancelDrag();
				}
				break;
			case MotionEvent.ACTION_CANCEL:
				cancelDrag();
				break;
			default:
				break;
		}
		return true;
	}

	/**
	 * Forgets the dragged element; its view is left to whoever took it.
	 */
	public void endDrag() {
		dragElement = null;
		dragView = null;
	}

	private void cancelDrag() {
		if (dragView.getGLParent() == this) {
			removeView(dragView);
		}
		dragElement.releaseView(mContext);
		endDrag();
	}

	private void moveTo(float x, float y) {
		dragElement.setPosition((int) x - dragElement.width / 2, (int) y - dragElement.height / 2);
		requestLayout();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		if (dragView != null && dragElement != null) {
			dragView.measure(View.MeasureSpec.makeMeasureSpec(dragElement.width, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(dragElement.height, View.MeasureSpec.EXACTLY));
			dragView.layout(dragElement.x, dragElement.y, dragElement.x + dragElement.width,
					dragElement.y + dragElement.height);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		return false;
	}
}

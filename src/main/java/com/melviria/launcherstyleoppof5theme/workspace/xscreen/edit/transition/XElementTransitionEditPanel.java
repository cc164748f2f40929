package com.melviria.launcherstyleoppof5theme.workspace.xscreen.edit.transition;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.go.gl.view.GLViewGroup;
import com.melviria.launcherstyleoppof5theme.common.manager.MessageDispatcher;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.data.XElement;

/**
 * Records where an element's transition starts. A frame showing the element stands at the
 * recorded start (the element itself when nothing is recorded); dragging its body moves it,
 * dragging the rod resizes it and dragging the handle turns it. An arrow runs from the frame to
 * the element. Each lift writes the frame into the element's TransitionState.
 */
public class XElementTransitionEditPanel extends GLViewGroup {
	private static final int TOUCH_NONE = 0;
	private static final int TOUCH_MOVE = 1;
	private static final int TOUCH_SCALE = 2;
	private static final int TOUCH_ROTATE = 3;
	private static final int MIN_SIZE = 10;
	private static final int ARROW_HEIGHT = 30;

	private final VirtualFramView virtualFrame;
	private final ScaleFramView scaleFrame;
	private final RotateFramView rotateFrame;
	private final ArrowFramView arrow;

	private XElement element;
	private final Rect frame = new Rect();
	private int frameRotation;
	private int touchMode = TOUCH_NONE;
	private float lastX;
	private float lastY;

	public XElementTransitionEditPanel(Context context, AttributeSet attrs) {
		super(context, attrs);
		arrow = new ArrowFramView(context, null);
		addView(arrow);
		virtualFrame = new VirtualFramView(context, null);
		addView(virtualFrame);
		scaleFrame = new ScaleFramView(context, null);
		addView(scaleFrame);
		rotateFrame = new RotateFramView(context, null);
		addView(rotateFrame);
	}

	/**
	 * Shows the panel for the element, or hides it; a null element only hides it.
	 */
	public void toggle(boolean show, XElement element) {
		this.element = show ? element : null;
		if (this.element != null) {
			refresh();
		}
		setVisible(this.element != null);
	}

	/**
	 * Places the frame at the element's recorded start again, after a recording was cleaned or
	 * changed elsewhere.
	 */
	public void refresh() {
		if (element == null) {
			return;
		}
		XElement.TransitionState state = element.getTransition();
		int x = state.x != -10000 ? state.x : element.x;
		int y = state.y != -10000 ? state.y : element.y;
		int width = state.width != -10000 ? state.width : element.width;
		int height = state.height != -10000 ? state.height : element.height;
		frame.set(x, y, x + width, y + height);
		frameRotation = state.rotation != -10000 ? state.rotation : element.rotation;
		virtualFrame.setContent(element);
		applyRotation();
		requestLayout();
	}

	private void applyRotation() {
		virtualFrame.setRotationAngle(frameRotation);
		scaleFrame.setRotationAngle(frameRotation);
		rotateFrame.setAngle(frameRotation);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(View.MeasureSpec.getSize(widthMeasureSpec), View.MeasureSpec.getSize(heightMeasureSpec));
		int widthSpec = View.MeasureSpec.makeMeasureSpec(frame.width(), View.MeasureSpec.EXACTLY);
		int heightSpec = View.MeasureSpec.makeMeasureSpec(frame.height(), View.MeasureSpec.EXACTLY);
		virtualFrame.measure(widthSpec, heightSpec);
		scaleFrame.measure(widthSpec, heightSpec);
		rotateFrame.measure(widthSpec, heightSpec);
		arrow.measure(View.MeasureSpec.makeMeasureSpec(arrowLength(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(ARROW_HEIGHT, View.MeasureSpec.EXACTLY));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		virtualFrame.layout(frame.left, frame.top, frame.right, frame.bottom);
		scaleFrame.layout(frame.left, frame.top, frame.right, frame.bottom);
		rotateFrame.layout(frame.left, frame.top, frame.right, frame.bottom);
		if (element != null) {
			// the arrow head, at the view's left end, sits on the element; the line reaches back to
			// the frame
			int cx = element.x + element.width / 2;
			int cy = element.y + element.height / 2;
			arrow.layout(cx, cy - ARROW_HEIGHT / 2, cx + arrowLength(), cy + ARROW_HEIGHT / 2);
			arrow.pointToward(cx, cy, frame.centerX(), frame.centerY());
		}
	}

	private int arrowLength() {
		if (element == null) {
			return 0;
		}
		int dx = frame.centerX() - (element.x + element.width / 2);
		int dy = frame.centerY() - (element.y + element.height / 2);
		return (int) Math.sqrt(dx * dx + dy * dy);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (element == null) {
			return false;
		}
		float x = event.getX();
		float y = event.getY();
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				if (scaleFrame.getRodBounds().contains((int) x, (int) y)) {
					touchMode = TOUCH_SCALE;
				} else if (rotateFrame.getBounds().contains((int) x, (int) y)) {
					touchMode = TOUCH_ROTATE;
				} else if (frame.contains((int) x, (int) y)) {
					touchMode = TOUCH_MOVE;
				} else {
					touchMode = TOUCH_NONE;
					return false;
				}
				break;
			case MotionEvent.ACTION_MOVE:
				int dx = (int) (x - lastX);
				int dy = (int) (y - lastY);
				if (touchMode == TOUCH_MOVE) {
					frame.offset(dx, dy);
				} else if (touchMode == TOUCH_SCALE) {
					frame.right = Math.max(frame.left + MIN_SIZE, frame.right + dx);
					frame.bottom = Math.max(frame.top + MIN_SIZE, frame.bottom + dy);
				} else if (touchMode == TOUCH_ROTATE) {
					frameRotation = rotateFrame.angleToPoint(new Point((int) x, (int) y));
					applyRotation();
				}
				requestLayout();
				break;
			case MotionEvent.ACTION_UP:
				if (touchMode != TOUCH_NONE) {
					record();
				}
				touchMode = TOUCH_NONE;
				break;
			case MotionEvent.ACTION_CANCEL:
				touchMode = TOUCH_NONE;
				refresh();
				break;
			default:
				break;
		}
		lastX = x;
		lastY = y;
		return true;
	}

	/**
	 * Writes the frame as the transition start and tells the attribute panel (message 53) to show
	 * the recording.
	 */
	private void record() {
		XElement.TransitionState state = element.getTransition();
		state.x = frame.left;
		state.y = frame.top;
		state.width = frame.width();
		state.height = frame.height();
		state.rotation = frameRotation;
		state.refreshAnimations();
		MessageDispatcher.getInstance().sendMessage(-1, 7, 53, null);
	}
}

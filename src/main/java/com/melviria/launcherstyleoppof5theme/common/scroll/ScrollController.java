package com.melviria.launcherstyleoppof5theme.common.scroll;

import android.content.Context;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.widget.OverScroller;

/**
 * Free scrolling of a host's content along one axis (orientation 0 horizontal, 1 vertical): drag,
 * fling, and a settle back into range, within the content size given by setSize.
 */
public class ScrollController {
	private final DragHost host;
	private final OverScroller scroller;
	private VelocityTracker velocityTracker;
	private int orientation;
	private int duration = 250;
	private int maxScroll;
	private float lastPosition;
	private int state;

	public ScrollController(Context context, DragHost host) {
		this.host = host;
		this.scroller = new OverScroller(context);
	}

	public void setOrientation(int orientation) {
		this.orientation = orientation;
	}

	/** How long a settle or a programmatic scroll takes, in ms. */
	public void setScrollDuration(int duration) {
		this.duration = duration;
	}

	/** The visible size and the size of the content; the content scrolls over the difference. */
	public void setSize(int width, int height, int contentWidth, int contentHeight) {
		maxScroll = Math.max(0, orientation == 0 ? contentWidth - width : contentHeight - height);
		if (position() > maxScroll) {
			scrollTo(maxScroll);
		}
	}

	private int position() {
		return orientation == 0 ? host.getScrollX() : host.getScrollY();
	}

	private void moveTo(int position) {
		if (orientation == 0) {
			host.scrollTo(position, host.getScrollY());
		} else {
			host.scrollTo(host.getScrollX(), position);
		}
		host.onScrollChanged(host.getScrollX(), host.getScrollY());
	}

	private void setState(int newState) {
		if (state != newState) {
			state = newState;
			host.onScrollStateChanged(newState);
		}
	}

	/** Jumps to a position, kept within the content. */
	public void scrollTo(int position) {
		scroller.forceFinished(true);
		moveTo(Math.max(0, Math.min(maxScroll, position)));
		setState(0);
	}

	public boolean onTouchEvent(MotionEvent event, int action) {
		float coordinate = orientation == 0 ? event.getX() : event.getY();
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			scroller.forceFinished(true);
			lastPosition = coordinate;
			break;
		case MotionEvent.ACTION_MOVE:
			setState(1);
			int step = (int) (lastPosition - coordinate);
			int target = position() + step;
			lastPosition -= step;
			moveTo(Math.max(0, Math.min(maxScroll, target)));
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			velocityTracker.computeCurrentVelocity(1000);
			int velocity = (int) -(orientation == 0 ? velocityTracker.getXVelocity() : velocityTracker.getYVelocity());
			velocityTracker.recycle();
			velocityTracker = null;
			if (orientation == 0) {
				scroller.fling(position(), 0, velocity, 0, 0, maxScroll, 0, 0);
			} else {
				scroller.fling(0, position(), 0, velocity, 0, 0, 0, maxScroll);
			}
			setState(2);
			host.invalidate();
			break;
		default:
			break;
		}
		return true;
	}

	/** Called from the host's computeScroll: moves the content one fling step. */
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			moveTo(orientation == 0 ? scroller.getCurrX() : scroller.getCurrY());
		} else if (state == 2) {
			setState(0);
		}
	}

	/** Called after the host drew: keeps a fling going. */
	public void afterDispatchDraw() {
		if (!scroller.isFinished()) {
			host.invalidate();
		}
	}
}

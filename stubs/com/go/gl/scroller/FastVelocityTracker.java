// Stand-in for the outside GL UI framework (com.go.gl), written from the project's callers: touch
// velocity, measured by android's VelocityTracker.
package com.go.gl.scroller;

import android.view.MotionEvent;
import android.view.VelocityTracker;

public class FastVelocityTracker {
	private final VelocityTracker mTracker = VelocityTracker.obtain();

	public void addMovement(MotionEvent event) {
		mTracker.addMovement(event);
	}

	public void computeCurrentVelocity(int units) {
		mTracker.computeCurrentVelocity(units);
	}

	public float getXVelocity() {
		return mTracker.getXVelocity();
	}

	public float getYVelocity() {
		return mTracker.getYVelocity();
	}

	public void clear() {
		mTracker.clear();
	}
}

package com.melviria.launcherstyleoppof5theme.workspace.xscreen.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.go.gl.graphics.GLCanvas;
import com.go.gl.view.GLView;

/**
 * A direction pad: pressing one of its four sides reports that direction once, and again every
 * 100 ms while it is held.
 */
public class GLDirectionPanel extends GLView {

	public interface OnDirectionChangeListener {
		void onDirectionChanged(boolean left, boolean up, boolean right, boolean down);
	}

	private OnDirectionChangeListener listener;
	/** 0 none, 1 left, 2 up, 3 right, 4 down. */
	private int pressed;
	private final Runnable repeat = new Runnable() {
		@Override
		public void run() {
			if (pressed != 0) {
				report();
				postDelayed(this, 100);
			}
		}
	};

	public GLDirectionPanel(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnDirectionChangeListener(OnDirectionChangeListener listener) {
		this.listener = listener;
	}

	private void report() {
		if (listener != null) {
			listener.onDirectionChanged(pressed == 1, pressed == 2, pressed == 3, pressed == 4);
		}
	}

	@Override
	protected void onDraw(GLCanvas canvas) {
		int w = getWidth();
		int h = getHeight();
		int s = Math.min(w, h) / 6;
		int[][] arrows = { { s, h / 2 }, { w / 2, s }, { w - s, h / 2 }, { w / 2, h - s } };
		for (int i = 0; i < arrows.length; i++) {
			canvas.setDrawColor(pressed == i + 1 ? 0xFF229CD0 : 0xFFFFFFFF);
			canvas.fillRect(arrows[i][0] - s / 2, arrows[i][1] - s / 2, arrows[i][0] + s / 2, arrows[i][1] + s / 2);
		}
		canvas.setDrawColor(0xFFFFFFFF);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			float dx = event.getX() - getWidth() / 2f;
			float dy = event.getY() - getHeight() / 2f;
			if (Math.abs(dx) > Math.abs(dy)) {
				pressed = dx < 0 ? 1 : 3;
			} else {
				pressed = dy < 0 ? 2 : 4;
			}
			report();
			removeCallbacks(repeat);
			postDelayed(repeat, 400);
			invalidate();
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			pressed = 0;
			removeCallbacks(repeat);
			invalidate();
			return true;
		default:
			return true;
		}
	}
}

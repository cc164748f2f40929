package com.melviria.launcherstyleoppof5theme.workspace.xscreen.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.go.gl.graphics.GLCanvas;
import com.go.gl.view.GLView;

/**
 * A 3x3 grid of anchor points. A tap picks the anchor (element alignment: 0 top-left, 1 top,
 * 2 top-right, 3 right, 4 bottom-right, 5 bottom, 6 bottom-left, 7 left, 8 centre) unless locked.
 */
public class GLAnchorView extends GLView {

	public interface AnchorListener {
		void onAnchorChanged(int anchor, int oldAnchor);
	}

	/** Alignment of each grid cell, row by row. */
	private static final int[] CELLS = { 0, 1, 2, 7, 8, 3, 6, 5, 4 };

	private int anchor = 8;
	private boolean locked;
	private AnchorListener listener;

	public GLAnchorView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnAnchorListener(AnchorListener listener) {
		this.listener = listener;
	}

	public void setAnchor(int anchor) {
		this.anchor = anchor;
		invalidate();
	}

	public void setLocked(boolean locked) {
		this.locked = locked;
		invalidate();
	}

	@Override
	protected void onDraw(GLCanvas canvas) {
		int cw = getWidth() / 3;
		int ch = getHeight() / 3;
		int dot = Math.max(4, Math.min(cw, ch) / 4);
		for (int i = 0; i < CELLS.length; i++) {
			int cx = (i % 3) * cw + cw / 2;
			int cy = (i / 3) * ch + ch / 2;
			int size = CELLS[i] == anchor ? dot : dot / 2;
			canvas.setDrawColor(locked ? 0xFF888888 : CELLS[i] == anchor ? 0xFF229CD0 : 0xFFFFFFFF);
			canvas.fillRect(cx - size, cy - size, cx + size, cy + size);
		}
		canvas.setDrawColor(0xFFFFFFFF);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (locked || getWidth() <= 0 || getHeight() <= 0) {
			return false;
		}
		if (event.getAction() == MotionEvent.ACTION_UP) {
			int col = Math.min(2, Math.max(0, (int) (event.getX() * 3 / getWidth())));
			int row = Math.min(2, Math.max(0, (int) (event.getY() * 3 / getHeight())));
			int old = anchor;
			setAnchor(CELLS[row * 3 + col]);
			if (listener != null && old != anchor) {
				listener.onAnchorChanged(anchor, old);
			}
		}
		return true;
	}
}

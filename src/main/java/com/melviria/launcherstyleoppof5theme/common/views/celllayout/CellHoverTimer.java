package com.melviria.launcherstyleoppof5theme.common.views.celllayout;

import android.os.Handler;

/**
 * Timer that notifies its listener once a hover over a cell has lasted
 * for the given delay.
 */
public class CellHoverTimer implements Runnable{
	private StateCallback listener;
	private long deadline;
	private boolean active = false;
	private boolean scheduled;
	private CellLayout layout;
	public int[] cellPos = new int[2];
	public float[] dragPos = new float[2];

	public int cellX = -1;
	public int cellY = -1;

	private Handler handler = new Handler();

	public void setListener(StateCallback listener) {
        this.listener = listener;
    }
	
	public void start(final long delay, final CellLayout layout) {
        this.layout = layout;
        long now = System.currentTimeMillis();
        active = true;
        deadline = now + delay;
        // Restarting while a run is pending replaces the queued callback with one for the new
        // deadline. run() re-posts itself until the deadline passes, so at most one callback is
        // queued.
        if (scheduled) {
            handler.removeCallbacks(this);
        }
        handler.postDelayed(this, deadline - now);
        scheduled = true;
    }

	/**
	 * Cancels the timer. The timer may have already been scheduled,
	 * so reset the state instead of removing the runnable.
	 */
	public void cancel() {
	      // A deadline of 0 makes any pending run() return without calling the listener.
	      deadline = 0;
	      active = false;
	      listener = null;
    }

	public CellLayout getLayout() {
        return layout;
    }

	@Override
	public void run() {
        scheduled = false;
        if (deadline != 0) {
            long now = System.currentTimeMillis();
            if (deadline > now) {
                handler.postDelayed(this, Math.max(0, deadline - now));
                scheduled = true;
            } else {
              // active is cleared before the listener is called, so the listener sees the timer as
              // inactive.
              active = false;
              if (listener != null) {
                  listener.onStateReady(this);
              }
            }
        }
    }

	public boolean isActive() {
	      return active;
    }
}

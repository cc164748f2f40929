/*
 * Registers one broadcast receiver for time-set, minute-tick and time-zone changes and passes each
 * of these events on to its registered TimeListeners. Registration happens when the singleton is
 * first built. Removing the last listener unregisters the receiver and drops the singleton, so the
 * next getInstance call registers afresh. The create methods build clock and date items,
 * optionally wrapping an existing XScreenItem.
 */
package com.melviria.launcherstyleoppof5theme.common.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.melviria.launcherstyleoppof5theme.LauncherApplication;
import com.melviria.launcherstyleoppof5theme.common.items.XScreenItem;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.data.ClockItem;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.data.ClockItem2;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.data.ClockWidgetInfo;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.data.DateItem;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class TimeChangeNotifier {

	private List<TimeListener> listeners;

	private static TimeChangeNotifier instance;

	/**
	 * Broadcasts arriving after teardown find listeners null and are dropped; null entries in the
	 * list are skipped.
	 */
	private BroadcastReceiver timeReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action == null) {
				return;
			} else if (Intent.ACTION_TIME_CHANGED.equals(action)
					|| Intent.ACTION_TIME_TICK.equals(action)
					|| Intent.ACTION_TIMEZONE_CHANGED.equals(action)) {

				if (listeners == null) {
					return;
				}
				TimeListener listener;

				for (Iterator<TimeListener> i = listeners.iterator(); i
						.hasNext();) {
					listener = i.next();
					if (listener != null) {
						listener.onTimeChanged();
					}
				}
			}
		}

	};

	/**
	 * Unsynchronized lazy creation; building the instance is what starts the broadcasts.
	 */
	public static TimeChangeNotifier getInstance() {
		if (instance == null) {
			instance = new TimeChangeNotifier();
		}
		return instance;
	}

	private TimeChangeNotifier() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_TIME_CHANGED);
		filter.addAction(Intent.ACTION_TIME_TICK);
		filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
		LauncherApplication.getInstance().getApplicationContext().registerReceiver(
				timeReceiver, filter);
		listeners = new ArrayList<TimeChangeNotifier.TimeListener>();
	}

	/**
	 * Only the first extra argument is used, and it is cast to XScreenItem, so any other type
	 * throws ClassCastException.
	 */
	public ClockItem2 createItem(int type,
			Object... objects) {
		if (objects == null || objects.length == 0) {
			return new ClockItem2(type);
		} else {
			return new ClockItem2(type, (XScreenItem) objects[0]);
		}
	}

	public ClockWidgetInfo createDefaultItem(
			Object... objects) {
		if (objects == null || objects.length == 0) {
			return new ClockWidgetInfo();
		} else {
			return new ClockWidgetInfo((XScreenItem) objects[0]);
		}
	}

	public ClockItem createHeaderItem(
			Object... objects) {
		if (objects == null || objects.length == 0) {
			return new ClockItem();
		} else {
			return new ClockItem((XScreenItem) objects[0]);
		}
	}

	public DateItem createIndexedItem(int type,
			Object... objects) {

		if (objects == null || objects.length == 0) {
			return new DateItem(type);
		} else {
			return new DateItem(type, (XScreenItem) objects[0]);
		}
	}

	/**
	 * There is no duplicate check, so a listener added twice is notified twice and has to be
	 * removed twice.
	 */
	public void addListener(TimeListener listener) {
		listeners.add(listener);
	}

	/**
	 * Teardown runs whenever the list ends up empty, even if the listener passed in was never
	 * added. After that this object's listeners field is null, so later add or remove calls must
	 * go to a fresh getInstance.
	 */
	public void removeListener(TimeListener listener) {
		listeners.remove(listener);
		if (listeners.size() <= 0) {
			LauncherApplication.getInstance().getApplicationContext()
					.unregisterReceiver(timeReceiver);
			listeners = null;
			instance = null;
		}

	}

	public interface TimeListener {

		void onTimeChanged();
	}
}

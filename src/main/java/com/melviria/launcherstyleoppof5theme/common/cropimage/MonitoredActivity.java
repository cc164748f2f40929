package com.melviria.launcherstyleoppof5theme.common.cropimage;

import android.app.Activity;

import java.util.ArrayList;

/**
 * Activity that tells its listeners when it starts, stops and is destroyed, so work begun for it
 * (ImageUtils.runWithProgress) can follow its life cycle.
 */
public class MonitoredActivity extends Activity {

	private final ArrayList<LifeCycleAdapter> listeners = new ArrayList<LifeCycleAdapter>();

	/**
	 * Listener with empty callbacks; subclasses override the ones they need.
	 */
	public static class LifeCycleAdapter {
		public void onActivityStarted(MonitoredActivity activity) {
		}

		public void onActivityStopped(MonitoredActivity activity) {
		}

		public void onActivityDestroyed(MonitoredActivity activity) {
		}
	}

	public void addLifeCycleListener(LifeCycleAdapter listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void removeLifeCycleListener(LifeCycleAdapter listener) {
		listeners.remove(listener);
	}

	// Copies, because a listener may remove itself from inside its callback.
	@Override
	protected void onStart() {
		super.onStart();
		for (LifeCycleAdapter listener : new ArrayList<LifeCycleAdapter>(listeners)) {
			listener.onActivityStarted(this);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		for (LifeCycleAdapter listener : new ArrayList<LifeCycleAdapter>(listeners)) {
			listener.onActivityStopped(this);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		for (LifeCycleAdapter listener : new ArrayList<LifeCycleAdapter>(listeners)) {
			listener.onActivityDestroyed(this);
		}
	}
}

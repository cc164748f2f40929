package com.melviria.launcherstyleoppof5theme;

import static org.junit.Assert.assertTrue;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import android.os.Environment;

/**
 * Starts LauncherActivity as its host would, on a device whose storage is mounted, and waits for
 * the loader to hand the saved layout (or, on a fresh install, the default one) to the views.
 */
public final class StartedLauncher {

	private StartedLauncher() {
	}

	public static LauncherActivity start() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
		for (int i = 0; i < 500 && !launcher.isLoaderReady(); i++) {
			idle(10);
		}
		ShadowLooper.idleMainLooper();
		assertTrue("the loader finished", launcher.isLoaderReady());
		return launcher;
	}

	/** Runs what the main looper has due, then lets the worker thread go on for a moment. */
	public static void idle(long millis) {
		ShadowLooper.idleMainLooper();
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		ShadowLooper.idleMainLooper();
	}
}

package com.melviria.launcherstyleoppof5theme;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.RuntimeEnvironment;

import android.app.Instrumentation;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Rect;
import android.database.Cursor;
import android.net.Uri;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.go.gl.view.GLView;
import com.go.gl.view.GLViewGroup;
import com.melviria.launcherstyleoppof5theme.common.manager.Preferences;
import com.melviria.launcherstyleoppof5theme.common.receivers.AppMonitor;
import com.melviria.launcherstyleoppof5theme.common.views.icon.IconView;
import com.melviria.launcherstyleoppof5theme.test.ABTest;

/**
 * What a user's finger and the device do to the started launcher: touches on the GL surface at
 * a view's place, installed apps, the first-run layout of the A/B test.
 */
public final class HomeUser {

	private HomeUser() {
	}

	/** The view's middle on the surface. */
	public static int[] centre(GLView view) {
		Rect r = new Rect();
		view.getGlobalVisibleRect(r);
		return new int[] { r.centerX(), r.centerY() };
	}

	/** A finger's tap on the view's middle, then a second for what it starts. */
	public static void tap(LauncherActivity launcher, GLView view) {
		int[] c = centre(view);
		StartedLauncher.touch(launcher, MotionEvent.ACTION_DOWN, c[0], c[1]);
		StartedLauncher.idle(10);
		StartedLauncher.touch(launcher, MotionEvent.ACTION_UP, c[0], c[1]);
		settle(1000);
	}

	/** Holds the finger on the view past the long-press time; the finger stays down. */
	public static void press(LauncherActivity launcher, GLView view) {
		int[] c = centre(view);
		StartedLauncher.touch(launcher, MotionEvent.ACTION_DOWN, c[0], c[1]);
		settle(ViewConfiguration.getLongPressTimeout() + 100);
	}

	/** Moves the finger down from (x, y) to (toX, toY) in steps, then lifts it. */
	public static void swipe(LauncherActivity launcher, int x, int y, int toX, int toY) {
		StartedLauncher.touch(launcher, MotionEvent.ACTION_DOWN, x, y);
		for (int i = 1; i <= 8; i++) {
			settle(16);
			StartedLauncher.touch(launcher, MotionEvent.ACTION_MOVE, x + (toX - x) * i / 8, y + (toY - y) * i / 8);
		}
		StartedLauncher.touch(launcher, MotionEvent.ACTION_UP, toX, toY);
		settle(1000);
	}

	/** Long-presses at from until a drag starts, moves the finger to "to" in steps, rests there and lets go. */
	public static void drag(LauncherActivity launcher, int[] from, int[] to) {
		StartedLauncher.touch(launcher, MotionEvent.ACTION_DOWN, from[0], from[1]);
		StartedLauncher.frames(launcher, 800);
		assertTrue("the long press started a drag", launcher.getDragController().isDragging());
		for (int i = 1; i <= 5; i++) {
			StartedLauncher.touch(launcher, MotionEvent.ACTION_MOVE, from[0] + (to[0] - from[0]) * Math.min(i, 4) / 4,
					from[1] + (to[1] - from[1]) * Math.min(i, 4) / 4);
			StartedLauncher.frames(launcher, i < 5 ? 50 : 400);
		}
		StartedLauncher.touch(launcher, MotionEvent.ACTION_UP, to[0], to[1]);
		settle(1000);
	}

	/** Two quick taps at one place. */
	public static void doubleTap(LauncherActivity launcher, int x, int y) {
		for (int i = 0; i < 2; i++) {
			StartedLauncher.touch(launcher, MotionEvent.ACTION_DOWN, x, y);
			StartedLauncher.idle(5);
			StartedLauncher.touch(launcher, MotionEvent.ACTION_UP, x, y);
			StartedLauncher.idle(5);
		}
		settle(1000);
	}

	/** Two fingers around (x, y), span apart, moved together to a quarter of it. */
	public static void pinch(LauncherActivity launcher, int x, int y, int span) {
		long down = SystemClock.uptimeMillis();
		pinchEvent(launcher, down, MotionEvent.ACTION_DOWN, 1, x, y, span);
		pinchEvent(launcher, down, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, x, y, span);
		for (int i = 1; i <= 6; i++) {
			settle(16);
			pinchEvent(launcher, down, MotionEvent.ACTION_MOVE, 2, x, y, span - span * 3 * i / 24);
		}
		pinchEvent(launcher, down, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, x, y, span / 4);
		pinchEvent(launcher, down, MotionEvent.ACTION_UP, 1, x, y, span / 4);
		settle(1000);
	}

	private static void pinchEvent(LauncherActivity launcher, long down, int action, int fingers, int x, int y, int span) {
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[fingers];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[fingers];
		for (int i = 0; i < fingers; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = x;
			coords[i].y = y + (i == 0 ? -span / 2 : span / 2);
			coords[i].pressure = 1;
			coords[i].size = 1;
		}
		MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, fingers, properties, coords,
				0, 0, 1, 1, 0, 0, 0, 0);
		StartedLauncher.surface(launcher).dispatchTouchEvent(event);
		event.recycle();
	}

	/** A hardware key pressed and let go. */
	public static void key(LauncherActivity launcher, int keyCode) {
		launcher.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		launcher.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
		settle(1000);
	}

	/**
	 * Lets the clock run while the surface draws its frames, for animations and delayed work, and
	 * waits for what the worker thread was handed.
	 */
	public static void settle(long millis) {
		try {
			StartedLauncher.drain();
			StartedLauncher.frames(LauncherApplication.getInstance().getLauncher(), millis);
			StartedLauncher.drain();
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}

	/** The first icon under root with this title. */
	public static IconView icon(GLView root, String title) {
		IconView found = findIcon(root, title);
		assertNotNull("icon " + title, found);
		return found;
	}

	/** The first shown icon under root with this title, or null. */
	public static IconView findIcon(GLView view, String title) {
		if (view instanceof IconView && view.isVisible() && title.equals(((IconView) view).getTitle())) {
			return (IconView) view;
		}
		if (view instanceof GLViewGroup && view.isVisible()) {
			GLViewGroup group = (GLViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				IconView found = findIcon(group.getChildAt(i), title);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The first view of this type under root, or null. */
	public static <T> T find(GLView root, Class<T> type) {
		if (type.isInstance(root)) {
			return type.cast(root);
		}
		if (root instanceof GLViewGroup) {
			GLViewGroup group = (GLViewGroup) root;
			for (int i = 0; i < group.getChildCount(); i++) {
				T found = find(group.getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Installs an app with a launcher activity of this label, as the package manager lists it. */
	public static ComponentName install(String packageName, String label) {
		ComponentName component = new ComponentName(packageName, packageName + ".Main");
		StartedLauncher.installApp(component);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(component)
				.nonLocalizedLabel = label;
		return component;
	}

	/**
	 * The system's broadcast for an app installed while the launcher runs, handed to the
	 * manifest's receiver (Robolectric registers no manifest receivers from a binary manifest).
	 */
	public static void announceInstall(String packageName) {
		Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + packageName));
		new AppMonitor().onReceive(RuntimeEnvironment.getApplication(), added);
		settle(500);
	}

	/** The user leaves the launcher for another app and comes back to it. */
	public static void comeBack(LauncherActivity launcher) {
		new Instrumentation().callActivityOnPause(launcher);
		new Instrumentation().callActivityOnResume(launcher);
		settle(1000);
	}

	/** The rows of a launcher table that match where (values as ?-parameters). */
	public static int rows(Uri table, String where, Object... values) {
		String[] args = new String[values.length];
		for (int i = 0; i < values.length; i++) {
			args[i] = String.valueOf(values[i]);
		}
		Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(table, null, where, args, null);
		try {
			return c.getCount();
		} finally {
			c.close();
		}
	}

	/** The integer column of the matching rows of a launcher table, in the given order (or none). */
	public static List<Integer> ids(Uri table, String column, String where, String order) {
		List<Integer> ids = new ArrayList<Integer>();
		Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(table, new String[] { column },
				where, null, order);
		while (c.moveToNext()) {
			ids.add(c.getInt(0));
		}
		c.close();
		return ids;
	}

	/** The views under root whose tag is of the type. */
	public static List<GLView> tagged(GLView root, Class<?> type) {
		List<GLView> found = new ArrayList<GLView>();
		if (type.isInstance(root.getTag())) {
			found.add(root);
		} else if (root instanceof GLViewGroup) {
			for (int i = 0; i < ((GLViewGroup) root).getChildCount(); i++) {
				found.addAll(tagged(((GLViewGroup) root).getChildAt(i), type));
			}
		}
		return found;
	}

	/** An activity of another app, as the package manager resolves an intent to it. */
	public static ResolveInfo activity(String packageName, String name) {
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new ActivityInfo();
		info.activityInfo.packageName = packageName;
		info.activityInfo.name = name;
		info.activityInfo.applicationInfo = new ApplicationInfo();
		info.activityInfo.applicationInfo.packageName = packageName;
		info.activityInfo.applicationInfo.sourceDir = "/data/app/" + packageName + ".apk";
		return info;
	}

	/** Starts the launcher as a fresh install with the A/B test's layout "a" or "b". */
	public static LauncherActivity start(String layout) throws Exception {
		useLayout(layout);
		return StartedLauncher.start();
	}

	/** Makes a fresh install take the A/B test's layout "a" or "b" (b has a folder, "Tools"). */
	public static void useLayout(String user) throws Exception {
		Field instance = ABTest.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		Preferences.getInstance(RuntimeEnvironment.getApplication()).putString("key_ab_test_user", user);
	}
}

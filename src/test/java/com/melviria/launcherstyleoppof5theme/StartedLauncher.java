package com.melviria.launcherstyleoppof5theme;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.go.gl.view.GLView;
import com.go.gl.view.GLViewGroup;
import com.melviria.launcherstyleoppof5theme.common.info.AppInfo;
import com.melviria.launcherstyleoppof5theme.common.info.FakeInfo;
import com.melviria.launcherstyleoppof5theme.common.info.ItemInfo;
import com.melviria.launcherstyleoppof5theme.common.info.ShortcutInfo;
import com.melviria.launcherstyleoppof5theme.common.items.ItemInfoProvider;
import com.melviria.launcherstyleoppof5theme.common.animation.touch.TouchAnimationManager;
import com.melviria.launcherstyleoppof5theme.common.guide.GLGuideDemoView;
import com.melviria.launcherstyleoppof5theme.common.manager.AppDrawerManager;
import com.melviria.launcherstyleoppof5theme.common.manager.AppManager;
import com.melviria.launcherstyleoppof5theme.common.manager.BatteryMonitor;
import com.melviria.launcherstyleoppof5theme.common.manager.DockManager;
import com.melviria.launcherstyleoppof5theme.common.manager.FolderItemManager;
import com.melviria.launcherstyleoppof5theme.common.manager.FolderManager;
import com.melviria.launcherstyleoppof5theme.common.manager.IconCache;
import com.melviria.launcherstyleoppof5theme.common.manager.KeyEventHandlerRegistry;
import com.melviria.launcherstyleoppof5theme.common.manager.MessageDispatcher;
import com.melviria.launcherstyleoppof5theme.common.manager.ModuleRegistry;
import com.melviria.launcherstyleoppof5theme.common.manager.MusicManager;
import com.melviria.launcherstyleoppof5theme.common.manager.ScreenItemManager;
import com.melviria.launcherstyleoppof5theme.common.manager.ScreenItemManager2;
import com.melviria.launcherstyleoppof5theme.common.manager.ScreenManager;
import com.melviria.launcherstyleoppof5theme.common.manager.ShortcutManager;
import com.melviria.launcherstyleoppof5theme.common.manager.TaskRunner;
import com.melviria.launcherstyleoppof5theme.common.manager.ThemeManager;
import com.melviria.launcherstyleoppof5theme.common.manager.TimeChangeNotifier;
import com.melviria.launcherstyleoppof5theme.common.manager.WeatherManager;
import com.melviria.launcherstyleoppof5theme.common.manager.WorkspaceLoader;
import com.melviria.launcherstyleoppof5theme.common.views.GLTopCoverView;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.edit.history.OperationHistory;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.weather.ScreenDataManager;

/**
 * Starts LauncherActivity as its host would, on a device whose storage is mounted, and waits for
 * the loader to hand the saved layout (or, on a fresh install, the default one) to the views.
 */
public final class StartedLauncher {

	private static ActivityController<LauncherActivity> started;

	private StartedLauncher() {
	}

	public static LauncherActivity start() {
		cleanupEarlier();
		forgetProcess();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		started = Robolectric.buildActivity(LauncherActivity.class).setup();
		LauncherActivity launcher = started.get();
		for (int i = 0; i < 2000 && !launcher.isLoaderReady(); i++) {
			idle(10);
		}
		ShadowLooper.idleMainLooper();
		assertTrue("the loader finished", launcher.isLoaderReady());
		return launcher;
	}

	/**
	 * Waits until the worker and the main thread have run everything queued, chained work
	 * included (what a broadcast or an edit hands to the worker, and the notices it posts back).
	 */
	public static void drain() throws InterruptedException {
		for (int i = 0; i < 5; i++) {
			final CountDownLatch latch = new CountDownLatch(1);
			TaskRunner.execute(new Runnable() {
				@Override
				public void run() {
					latch.countDown();
				}
			});
			assertTrue(latch.await(20, TimeUnit.SECONDS));
			ShadowLooper.idleMainLooper();
		}
	}

	/**
	 * The managers are one set per process, and tests share it: the views of a launcher that an
	 * earlier test started leave them (as with the process that ends after the launcher).
	 */
	private static void cleanupEarlier() {
		if (started != null) {
			cleanup(started.get().getTopContainer());
			started = null;
		}
	}

	/**
	 * Each start is a new process, as on a device after an install or an update; the tests share
	 * one, so what the launcher keeps once a process (managers, registries, the settings and theme
	 * read, the templates copied from the assets, the icon touched last) goes.
	 */
	private static void forgetProcess() {
		Class<?>[] kept = { ModuleRegistry.class, MessageDispatcher.class, KeyEventHandlerRegistry.class,
				AppSettings.class, ThemeManager.class, IconCache.class, TouchAnimationManager.class,
				ScreenManager.class, ScreenItemManager.class, ScreenItemManager2.class, FolderManager.class,
				FolderItemManager.class, DockManager.class, AppManager.class, AppDrawerManager.class,
				ShortcutManager.class, BatteryMonitor.class, TimeChangeNotifier.class, MusicManager.class,
				WeatherManager.class, ScreenDataManager.class, WorkspaceLoader.class, GLTopCoverView.class,
				OperationHistory.class };
		try {
			for (Class<?> type : kept) {
				for (Field f : type.getDeclaredFields()) {
					if (Modifier.isStatic(f.getModifiers()) && (f.getType() == type
							|| f.getName().equals("defaultsLoaded") || f.getName().equals("coverRenderer"))) {
						f.setAccessible(true);
						f.set(null, f.getType() == boolean.class ? Boolean.FALSE : null);
					}
				}
			}
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
		GLGuideDemoView.isShowing = false;
	}

	/** Bottom up, so that a receiver Robolectric forgot with the earlier test stops no other part. */
	private static void cleanup(GLView view) {
		if (view instanceof GLViewGroup) {
			GLViewGroup group = (GLViewGroup) view;
			for (int i = group.getChildCount() - 1; i >= 0; i--) {
				cleanup(group.getChildAt(i));
			}
			group.removeAllViewsInLayout();
		}
		try {
			view.cleanup();
		} catch (IllegalArgumentException forgottenReceiver) {
			// unregistered already, with the earlier test's application
		}
	}

	/**
	 * Opens the layout database through LauncherProvider, as the application does before the
	 * launcher's views, on a device whose storage is mounted.
	 */
	public static void openDatabase() throws InterruptedException {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.setupContentProvider(LauncherProvider.class, LauncherProvider.AUTHORITY);
		RuntimeEnvironment.getApplication().getContentResolver().call(LauncherProvider.CONTENT_URI, "open", null, null);
		drain();
	}

	/** Ends the launcher started last, as the system does when it closes it. */
	public static void stop() {
		started.pause().stop().destroy();
		idle(10);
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

	/** The GL surface: the launcher's GLContentView. */
	public static View surface(LauncherActivity launcher) {
		return ((ViewGroup) launcher.findViewById(R.id.container_launcher_top)).getChildAt(0);
	}

	/** A finger's action at (x, y) on the GL surface. */
	public static void touch(LauncherActivity launcher, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		surface(launcher).dispatchTouchEvent(event);
		event.recycle();
	}

	/**
	 * Lets the given time pass on the main looper while the GL surface draws a frame every 16 ms,
	 * as its render loop does on a device (the press and drop animations move on when drawn).
	 */
	public static void frames(LauncherActivity launcher, long millis) {
		View surface = surface(launcher);
		Canvas canvas = new Canvas(Bitmap.createBitmap(surface.getWidth(), surface.getHeight(),
				Bitmap.Config.ARGB_8888));
		for (long t = 0; t < millis; t += 16) {
			ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
			surface.draw(canvas);
		}
		ShadowLooper.idleMainLooper();
	}

	/** Installs a system app with one launcher activity, as the device's package manager lists it. */
	public static void installApp(ComponentName component) {
		PackageInfo info = new PackageInfo();
		info.packageName = component.getPackageName();
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = component.getPackageName();
		info.applicationInfo.sourceDir = "/system/app/" + component.getPackageName() + ".apk";
		info.applicationInfo.flags = ApplicationInfo.FLAG_SYSTEM;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(component);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(component, filter);
	}

	/**
	 * The first view under root whose item (ScreenItem, DockItem, FolderItem...) holds the app or
	 * shortcut of this component, the fake icon of this id or the first info of this class (a
	 * FolderInfo...); null if none shows it.
	 */
	public static GLView findItem(GLView root, Object key) {
		if (root.getTag() instanceof ItemInfoProvider) {
			ItemInfo info = ((ItemInfoProvider) root.getTag()).getItemInfo();
			if (info instanceof AppInfo && key.equals(((AppInfo) info).getComponentName())
					|| info instanceof ShortcutInfo && key.equals(((ShortcutInfo) info).getComponentName())
					|| info instanceof FakeInfo && key.equals(info.getId()) || info != null && key == info.getClass()) {
				return root;
			}
		}
		if (root instanceof GLViewGroup) {
			GLViewGroup group = (GLViewGroup) root;
			for (int i = 0; i < group.getChildCount(); i++) {
				GLView found = findItem(group.getChildAt(i), key);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}

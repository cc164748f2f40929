package com.melviria.launcherstyleoppof5theme.wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import android.app.WallpaperManager;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.widget.Gallery;

import com.melviria.launcherstyleoppof5theme.HomeUser;
import com.melviria.launcherstyleoppof5theme.LauncherActivity;
import com.melviria.launcherstyleoppof5theme.R;

/**
 * The built-in wallpaper chooser, started for the "set wallpaper" request the desk menu sends:
 * the chosen wallpaper becomes the device's, and the chooser's end (it ends its process) leaves
 * the launcher's process.
 */
@RunWith(RobolectricTestRunner.class)
public class WallpaperChooserTest {

	@Test
	public void chosenWallpaperIsSet() throws Exception {
		LauncherActivity launcher = HomeUser.start("a");
		Intent request = new Intent(Intent.ACTION_SET_WALLPAPER);
		ResolveInfo chooser = launcher.getPackageManager().resolveActivity(request, 0);
		assertEquals(WallpaperChooser.class.getName(), chooser.activityInfo.name);
		assertNotEquals(launcher.getApplicationInfo().processName, chooser.activityInfo.processName);
		WallpaperChooser activity = Robolectric.buildActivity(WallpaperChooser.class, request).setup().get();

		Gallery gallery = (Gallery) activity.findViewById(R.id.gallery);
		assertEquals(2, gallery.getCount());
		ShadowLooper.idleMainLooper();
		// the second thumbnail moved to the middle, as a swipe along the gallery does
		gallery.setSelection(1, false);
		ShadowLooper.idleMainLooper();
		activity.findViewById(R.id.set).performClick();

		Bitmap set = shadowOf(WallpaperManager.getInstance(activity)).getBitmap(WallpaperManager.FLAG_SYSTEM);
		int expected = BitmapFactory.decodeResource(activity.getResources(), R.drawable.ll_wallpaper_green).getPixel(0, 0);
		int middle = set.getPixel(set.getWidth() / 2, set.getHeight() / 2);
		// stored as a JPEG: the colour within a step or two
		assertEquals(Color.red(expected), Color.red(middle), 3);
		assertEquals(Color.green(expected), Color.green(middle), 3);
		assertEquals(Color.blue(expected), Color.blue(middle), 3);
		assertTrue(activity.isFinishing());
	}
}

package com.melviria.launcherstyleoppof5theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import com.go.gl.view.GLView;
import com.go.gl.view.GLViewGroup;
import com.melviria.launcherstyleoppof5theme.common.database.dbtables.ScreenItemTable;
import com.melviria.launcherstyleoppof5theme.common.items.ScreenItem;
import com.melviria.launcherstyleoppof5theme.common.views.icon.IconView;

/**
 * The launcher's start, with Robolectric as its host: a fresh install opens the home screen, prints
 * what each screen and the dock show and saves a picture of it (target/home-screen.png). The
 * README's start command runs this class.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class LauncherStartTest {

	/** "Screen 1: [Gallery, ...]" for each screen, then the dock's icons. */
	private static List<String> describe(LauncherActivity launcher) {
		List<String> lines = new ArrayList<String>();
		GLViewGroup workspace = (GLViewGroup) launcher.getTopContainer().findViewById(R.id.workspace);
		int number = 0;
		for (int i = 0; i < workspace.getChildCount(); i++) {
			GLView screen = workspace.getChildAt(i);
			if (screen.getTag() instanceof com.melviria.launcherstyleoppof5theme.common.model.ScreenInfo
					&& ((com.melviria.launcherstyleoppof5theme.common.model.ScreenInfo) screen.getTag()).getId() >= 0) {
				lines.add("Screen " + (++number) + ": " + labels(screen));
			}
		}
		// The dock shows its icons without their labels.
		lines.add("Dock (labels hidden): " + labels(launcher.getTopContainer().findViewById(R.id.dock)));
		return lines;
	}

	private static String labels(GLView view) {
		List<String> found = new ArrayList<String>();
		collect(view, found);
		return found.toString();
	}

	private static void collect(GLView view, List<String> found) {
		if (view instanceof IconView) {
			String title = ((IconView) view).getTitle();
			found.add(title);
		} else if (view instanceof GLViewGroup) {
			GLViewGroup group = (GLViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), found);
			}
		}
	}

	@Test
	public void freshInstallShowsTheDefaultHomeScreenAndSavesAPicture() throws Exception {
		LauncherActivity launcher = StartedLauncher.start();

		List<String> home = describe(launcher);
		for (String line : home) {
			System.out.println(line);
		}
		assertTrue(home.get(0), home.get(0).contains("Gallery"));
		assertTrue(home.get(home.size() - 1), home.get(home.size() - 1).contains("Phone"));

		View root = launcher.getWindow().getDecorView();
		Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(picture);
		canvas.drawColor(Color.rgb(40, 60, 90));
		root.draw(canvas);
		File file = new File("target/home-screen.png");
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Picture: " + file.getAbsolutePath());
		assertFalse("icons were drawn", picture.sameAs(blank(picture)));
	}

	private static Bitmap blank(Bitmap like) {
		Bitmap blank = Bitmap.createBitmap(like.getWidth(), like.getHeight(), Bitmap.Config.ARGB_8888);
		new Canvas(blank).drawColor(Color.rgb(40, 60, 90));
		return blank;
	}

	@Test
	public void secondStartLoadsTheSavedLayoutInsteadOfTheDefaults() throws Exception {
		LauncherActivity first = StartedLauncher.start();
		List<String> before = describe(first);
		GLView gallery = HomeUser.icon(first.getTopContainer(), "Gallery");
		int galleryItemId = ((ScreenItem) ((GLView) gallery.getGLParent()).getTag()).getItemId();
		first.finish();

		// Removed from the saved layout between the starts: a start that rebuilt the defaults
		// would bring it back.
		first.getContentResolver().delete(ScreenItemTable.CONTENT_URI, "id=?",
				new String[] { String.valueOf(galleryItemId) });
		LauncherActivity second = StartedLauncher.start();
		List<String> after = describe(second);

		assertEquals(before.get(0).replace("Gallery, ", ""), after.get(0));
		assertEquals(before.subList(1, before.size()), after.subList(1, after.size()));
	}
}

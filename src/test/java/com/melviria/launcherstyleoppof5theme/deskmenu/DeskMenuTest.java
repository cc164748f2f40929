package com.melviria.launcherstyleoppof5theme.deskmenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.content.Intent;
import android.view.KeyEvent;

import com.melviria.launcherstyleoppof5theme.HomeUser;
import com.melviria.launcherstyleoppof5theme.LauncherActivity;
import com.melviria.launcherstyleoppof5theme.R;
import com.melviria.launcherstyleoppof5theme.adding.AddingView;
import com.melviria.launcherstyleoppof5theme.llstore.activity.ThemeStoreActivity;
import com.melviria.launcherstyleoppof5theme.preview.Preview;

/**
 * The menu key's desk menu; each entry starts what it names.
 */
@RunWith(RobolectricTestRunner.class)
public class DeskMenuTest {

	private static void choose(LauncherActivity launcher, int entry) {
		HomeUser.key(launcher, KeyEvent.KEYCODE_MENU);
		DeskMenu menu = HomeUser.find(launcher.getTopContainer(), DeskMenu.class);
		assertTrue("the menu key shows the desk menu", menu.isVisible());
		HomeUser.tap(launcher, menu.findViewById(entry).findViewById(R.id.icon));
		assertFalse(menu.isVisible());
	}

	@Test
	public void menuKeyShowsTheDeskMenuWhoseEntriesStartWhatTheyName() throws Exception {
		LauncherActivity launcher = HomeUser.start("a");

		choose(launcher, R.id.menu_wallpaper);
		assertEquals(Intent.ACTION_SET_WALLPAPER, shadowOf(launcher.getApplication()).getNextStartedActivity().getAction());

		choose(launcher, R.id.menu_theme_store);
		assertEquals(ThemeStoreActivity.class.getName(),
				shadowOf(launcher.getApplication()).getNextStartedActivity().getComponent().getClassName());
		launcher.onBackPressed();

		choose(launcher, R.id.menu_adding);
		assertTrue(HomeUser.find(launcher.getTopContainer(), AddingView.class).isVisible());
		launcher.onBackPressed();
		HomeUser.settle(1000);

		choose(launcher, R.id.menu_screen_view);
		assertTrue(HomeUser.find(launcher.getTopContainer(), Preview.class).isVisible());
	}
}

package com.melviria.launcherstyleoppof5theme.themepreview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.melviria.launcherstyleoppof5theme.HomeUser;
import com.melviria.launcherstyleoppof5theme.LauncherActivity;
import com.melviria.launcherstyleoppof5theme.R;
import com.melviria.launcherstyleoppof5theme.StartedLauncher;
import com.melviria.launcherstyleoppof5theme.common.database.dbtables.XScreenTable;
import com.melviria.launcherstyleoppof5theme.common.util.CrossProcessMessage;

/**
 * A theme applied in the store is previewed when the user comes back to the launcher: the
 * workspace's screens beside the theme's, and the theme's screens join the workspace when done.
 */
@RunWith(RobolectricTestRunner.class)
public class ThemePreviewTest {

	@Test
	public void themeFromTheStoreIsPreviewedAndItsScreensAdded() throws Exception {
		LauncherActivity launcher = HomeUser.start("a");
		int screens = HomeUser.rows(XScreenTable.CONTENT_URI, null);
		// what the store's theme page does on "apply" for the built-in theme package 0
		CrossProcessMessage.sendMessage(launcher, "show_theme_preview", true, 0, 0);
		HomeUser.comeBack(launcher);

		ThemePreviewLayout preview = HomeUser.find(launcher.getTopContainer(), ThemePreviewLayout.class);
		assertTrue(preview.isVisible());
		ThemePreviewContent content = (ThemePreviewContent) preview.findViewById(R.id.theme_preview_content);
		int themeScreens = 0;
		for (int i = 0; i < content.getChildCount(); i++) {
			if (((ThemePreviewItemView) content.getChildAt(i)).isPlaceholderSelected()) {
				themeScreens++;
			}
		}
		assertTrue(themeScreens > 0);

		HomeUser.tap(launcher, preview.findViewById(R.id.theme_preview_done));
		HomeUser.settle(1500);
		assertFalse(preview.isVisible());
		// the screens are stored a moment later, off the main thread
		StartedLauncher.idle(500);
		HomeUser.settle(500);
		assertEquals(screens + themeScreens, HomeUser.rows(XScreenTable.CONTENT_URI, null));
	}
}

package com.melviria.launcherstyleoppof5theme.workspace;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.melviria.launcherstyleoppof5theme.AppSettings;
import com.melviria.launcherstyleoppof5theme.HomeUser;
import com.melviria.launcherstyleoppof5theme.LauncherActivity;
import com.melviria.launcherstyleoppof5theme.R;
import com.melviria.launcherstyleoppof5theme.common.model.Param;
import com.melviria.launcherstyleoppof5theme.deskmenu.DeskMenu;
import com.melviria.launcherstyleoppof5theme.preview.Preview;

/**
 * The home screen's gestures run the actions the gesture settings name.
 */
@RunWith(RobolectricTestRunner.class)
public class WorkspaceGesturesTest {

	/** What a gesture row of the settings saves. */
	private static void setGesture(String key, int fakeItemId) {
		AppSettings.getInstance().saveParams(1, Collections.singletonList(
				new Param(key, 1, "{\"type\":2,\"fake_item_id\":" + fakeItemId + "}")));
		HomeUser.settle(500);
	}

	@Test
	public void swipesRunTheirSettingsActions() throws Exception {
		LauncherActivity launcher = HomeUser.start("a");
		HomeUser.swipe(launcher, 160, 300, 160, 100);
		assertTrue("swipe up pulls in the control centre",
				launcher.getTopCoverView().findViewById(R.id.control_center).isVisible());
		launcher.onBackPressed();
		HomeUser.settle(1000);

		setGesture("pref_gestures_down", 20);
		HomeUser.swipe(launcher, 160, 150, 160, 350);
		assertTrue("swipe down now opens the desk menu",
				HomeUser.find(launcher.getTopContainer(), DeskMenu.class).isVisible());
		assertFalse(launcher.getTopCoverView().findViewById(R.id.search).isVisible());
	}

	@Test
	public void doubleTapRunsItsSettingAndPinchShowsThePreview() throws Exception {
		LauncherActivity launcher = HomeUser.start("a");
		setGesture("pref_gestures_double_click", 19);
		HomeUser.doubleTap(launcher, 160, 250);
		assertTrue("double tap opens the search", launcher.getTopCoverView().findViewById(R.id.search).isVisible());
		launcher.onBackPressed();
		HomeUser.settle(500);

		HomeUser.pinch(launcher, 160, 230, 200);
		assertTrue(HomeUser.find(launcher.getTopContainer(), Preview.class).isVisible());
	}
}

package com.melviria.launcherstyleoppof5theme.apphide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.content.ComponentName;

import com.go.gl.view.GLView;
import com.melviria.launcherstyleoppof5theme.HomeUser;
import com.melviria.launcherstyleoppof5theme.LauncherActivity;
import com.melviria.launcherstyleoppof5theme.R;
import com.melviria.launcherstyleoppof5theme.appdrawer.views.DrawerLayout;
import com.melviria.launcherstyleoppof5theme.common.database.dbtables.AppTable;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.edit.GLSmartMenuView;

/**
 * Hiding an app from the drawer through the drawer menu's hidden apps, where it can still be
 * launched.
 */
@RunWith(RobolectricTestRunner.class)
public class HideAppsTest {

	@Test
	public void appCheckedInThePickerLeavesTheDrawerAndStaysLaunchableFromTheHiddenApps() throws Exception {
		ComponentName alpha = HomeUser.install("com.example.alpha", "Alpha");
		HomeUser.install("com.example.beta", "Beta");
		LauncherActivity launcher = HomeUser.start("a");
		HomeUser.tap(launcher, HomeUser.icon(launcher.getTopContainer().findViewById(R.id.dock), "Apps"));
		HomeUser.tap(launcher, launcher.getTopContainer().findViewById(R.id.drawer_menu));
		GLSmartMenuView menu = HomeUser.find(launcher.getTopContainer().findViewById(R.id.appdrawer), GLSmartMenuView.class);
		HomeUser.tap(launcher, menu.getChildAt(1));
		HideAppsLayout hideApps = HomeUser.find(launcher.getTopContainer(), HideAppsLayout.class);
		assertTrue(hideApps.isVisible());

		HomeUser.tap(launcher, hideApps.findViewById(R.id.hide_apps_edit));
		HomeUser.tap(launcher, (GLView) HomeUser.icon(hideApps.findViewById(R.id.hide_apps_all), "Alpha").getGLParent());
		HomeUser.tap(launcher, hideApps.findViewById(R.id.hide_apps_done));

		assertEquals(1, HomeUser.rows(AppTable.CONTENT_URI, "package_name = ? and is_hide = 1", "com.example.alpha"));
		DrawerLayout drawer = (DrawerLayout) launcher.getTopContainer().findViewById(R.id.drawerlayout);
		assertEquals(null, HomeUser.findIcon(drawer, "Alpha"));
		HomeUser.tap(launcher, HomeUser.icon(hideApps.findViewById(R.id.hide_apps_content), "Alpha"));
		assertEquals(alpha, shadowOf(launcher.getApplication()).getNextStartedActivity().getComponent());
	}
}

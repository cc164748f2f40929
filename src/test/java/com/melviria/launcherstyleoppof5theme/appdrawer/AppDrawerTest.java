package com.melviria.launcherstyleoppof5theme.appdrawer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import android.app.AlarmManager;
import android.content.ComponentName;
import android.content.Context;
import android.widget.ListView;

import com.go.gl.view.GLView;
import com.melviria.launcherstyleoppof5theme.AppSettings;
import com.melviria.launcherstyleoppof5theme.HomeUser;
import com.melviria.launcherstyleoppof5theme.LauncherActivity;
import com.melviria.launcherstyleoppof5theme.R;
import com.melviria.launcherstyleoppof5theme.StartedLauncher;
import com.melviria.launcherstyleoppof5theme.appdrawer.views.DrawerLayout;
import com.melviria.launcherstyleoppof5theme.common.info.AppInfo;
import com.melviria.launcherstyleoppof5theme.common.items.AppDrawerItem;
import com.melviria.launcherstyleoppof5theme.common.views.icon.IconView;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.edit.GLSmartMenuView;

/**
 * The app drawer, opened from the dock's Apps icon: its pages, its sort dialog, a new app's mark.
 */
@RunWith(RobolectricTestRunner.class)
public class AppDrawerTest {

	static DrawerLayout openDrawer(LauncherActivity launcher) {
		HomeUser.tap(launcher, HomeUser.icon(launcher.getTopContainer().findViewById(R.id.dock), "Apps"));
		GLView drawer = launcher.getTopContainer().findViewById(R.id.appdrawer);
		assertTrue("the drawer is shown", drawer.isVisible());
		return (DrawerLayout) drawer.findViewById(R.id.drawerlayout);
	}

	@Test
	public void appsIconOpensTheDrawerWhoseSecondPageIsSwipedTo() throws Exception {
		for (int i = 0; i < 20; i++) {
			HomeUser.install("com.example.app" + i, "App " + i);
		}
		LauncherActivity launcher = HomeUser.start("a");
		DrawerLayout apps = openDrawer(launcher);
		assertEquals(2, apps.getScreenCount());

		int[] c = HomeUser.centre(apps);
		HomeUser.swipe(launcher, c[0] + 100, c[1], c[0] - 100, c[1]);
		assertEquals(1, apps.getCurrentScreen());
	}

	@Test
	public void sortDialogSavesTheChoiceAndReordersTheApps() throws Exception {
		HomeUser.install("com.example.alpha", "Alpha");
		HomeUser.install("com.example.beta", "Beta");
		LauncherActivity launcher = HomeUser.start("a");
		DrawerLayout apps = openDrawer(launcher);
		assertEquals("[Alpha, Beta, Launcher]", titles(apps).toString());

		HomeUser.tap(launcher, launcher.getTopContainer().findViewById(R.id.drawer_menu));
		GLSmartMenuView menu = HomeUser.find(launcher.getTopContainer().findViewById(R.id.appdrawer), GLSmartMenuView.class);
		HomeUser.tap(launcher, menu.getChildAt(0));
		ListView choices = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.time_list);
		// "By name" again turns the order round
		shadowOf(choices).performItemClick(0);
		HomeUser.settle(500);

		assertEquals(1, AppSettings.getInstance().getInt("appdrawer_sort_direction", 0));
		assertEquals("[Launcher, Beta, Alpha]", titles(apps).toString());
	}

	@Test
	public void appInstalledWhileRunningIsMarkedInTheDrawer() throws Exception {
		LauncherActivity launcher = HomeUser.start("a");
		HomeUser.install("com.example.gamma", "Gamma");
		HomeUser.announceInstall("com.example.gamma");

		DrawerLayout apps = openDrawer(launcher);
		assertTrue(HomeUser.icon(apps, "Gamma").isRedDotVisible());
		assertFalse(HomeUser.icon(apps, "Launcher").isRedDotVisible());
	}

	@Test
	public void redDotAlarmClearsItsOwnAppsDotAfterTheOrderTurned() throws Exception {
		HomeUser.install("com.example.alpha", "Alpha");
		LauncherActivity launcher = HomeUser.start("a");
		HomeUser.install("com.example.beta", "Beta");
		HomeUser.announceInstall("com.example.beta");
		ComponentName gamma = HomeUser.install("com.example.gamma", "Gamma");
		HomeUser.announceInstall("com.example.gamma");
		DrawerLayout apps = openDrawer(launcher);
		HomeUser.tap(launcher, launcher.getTopContainer().findViewById(R.id.drawer_menu));
		HomeUser.tap(launcher, HomeUser.find(launcher.getTopContainer().findViewById(R.id.appdrawer), GLSmartMenuView.class).getChildAt(0));
		shadowOf((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.time_list)).performItemClick(0);
		HomeUser.settle(500);
		assertEquals("[Launcher, Gamma, Beta, Alpha]", titles(apps).toString());

		// twelve hours later the alarm set for Gamma's dot goes off
		fireRedDotAlarm(apps, gamma);
		assertFalse("Gamma's dot is gone", HomeUser.icon(apps, "Gamma").isRedDotVisible());
		assertFalse(((AppInfo) ((AppDrawerItem) StartedLauncher.findItem(apps, gamma).getTag()).getItemInfo()).isNewInstalled());
		assertTrue("Beta keeps its dot", HomeUser.icon(apps, "Beta").isRedDotVisible());

		// the sort kept the indices, so Delta, installed now, shares Gamma's
		ComponentName delta = HomeUser.install("com.example.delta", "Delta");
		HomeUser.announceInstall("com.example.delta");
		fireRedDotAlarm(apps, delta);
		assertFalse("Delta's dot is gone", HomeUser.icon(apps, "Delta").isRedDotVisible());
	}

	static void fireRedDotAlarm(DrawerLayout apps, ComponentName app) {
		AppDrawerItem item = (AppDrawerItem) StartedLauncher.findItem(apps, app).getTag();
		ShadowAlarmManager alarms = shadowOf((AlarmManager) apps.getContext().getSystemService(Context.ALARM_SERVICE));
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
			if (shadowOf(alarm.operation).getSavedIntent().getIntExtra("index", -1) == item.getIndex()) {
				alarms.fireAlarm(alarm);
			}
		}
		HomeUser.settle(500);
	}

	static List<String> titles(DrawerLayout apps) {
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < apps.getChildCount(); i++) {
			titles.add(((IconView) apps.getChildAt(i).findViewById(R.id.model_icon)).getTitle());
		}
		return titles;
	}
}

package com.melviria.launcherstyleoppof5theme.settings.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.ListView;
import android.widget.TextView;

import com.melviria.launcherstyleoppof5theme.HomeUser;
import com.melviria.launcherstyleoppof5theme.LauncherActivity;
import com.melviria.launcherstyleoppof5theme.R;
import com.melviria.launcherstyleoppof5theme.common.manager.Preferences;
import com.melviria.launcherstyleoppof5theme.common.manager.ThemeManager;
import com.melviria.launcherstyleoppof5theme.settings.activity.DeskSettingSecondActivity;

/**
 * An installed icon theme chosen on the settings' icons page is saved and applied, and the
 * launcher comes back with it.
 */
@RunWith(RobolectricTestRunner.class)
public class IconThemeViewTest {

	@Test
	public void chosenIconThemeIsSavedAndApplied() throws Exception {
		ComponentName theme = HomeUser.install("com.example.icons", "Round icons");
		IntentFilter filter = new IntentFilter("com.gau.go.launcherex.theme");
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		LauncherActivity launcher = HomeUser.start("a");
		shadowOf(launcher.getPackageManager()).addIntentFilterForActivity(theme, filter);

		// the icons row of the settings' main page
		Intent icons = new Intent(launcher, DeskSettingSecondActivity.class).putExtra("layout", "pref_setting_icons_layout");
		DeskSettingSecondActivity settings = Robolectric.buildActivity(DeskSettingSecondActivity.class, icons).setup().get();
		ListView list = (ListView) settings.findViewById(R.id.pref_icon_theme_listview);
		assertEquals("Round icons", ((TextView) list.getChildAt(1).findViewById(R.id.pref_icon_theme_name)).getText().toString());
		shadowOf(list).performItemClick(1);

		assertEquals("com.example.icons", Preferences.getInstance(launcher).getString("com.melviria.launcherstyleoppof5theme.THEME", null));
		assertEquals("com.example.icons", ThemeManager.getInstance().getCurrentTheme().getPackageName());
		HomeUser.settle(1500);
		assertEquals(LauncherActivity.class.getName(),
				shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
	}
}

package com.melviria.launcherstyleoppof5theme.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.go.gl.widget.GLTextView;
import com.melviria.launcherstyleoppof5theme.HomeUser;
import com.melviria.launcherstyleoppof5theme.LauncherActivity;
import com.melviria.launcherstyleoppof5theme.R;
import com.melviria.launcherstyleoppof5theme.StartedLauncher;
import com.melviria.launcherstyleoppof5theme.common.guide.GLGuideDemoView;

/**
 * The what's-new guide: not on a fresh install, shown with the newest tips of
 * assets/update_tips.xml on the first start after an update.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateVersionIntroductionTest {

	@Test
	public void firstStartAfterAnUpdateShowsTheNewestTips() throws Exception {
		LauncherActivity first = HomeUser.start("a");
		UpdateVersionIntroductionView guide = HomeUser.find(first.getTopContainer(), UpdateVersionIntroductionView.class);
		assertFalse(guide.isVisible());
		StartedLauncher.stop();

		// the update: the same app with a higher version code
		shadowOf(first.getPackageManager()).getInternalMutablePackageInfo(first.getPackageName()).versionCode = 2;
		LauncherActivity updated = StartedLauncher.start();
		guide = HomeUser.find(updated.getTopContainer(), UpdateVersionIntroductionView.class);
		assertTrue(guide.isVisible());
		assertEquals(updated.getString(R.string.update_tips_1_0),
				((GLTextView) guide.findViewById(R.id.update_tips)).getText().toString());

		// back closes it; the edit-mode guide it leads to is tapped through
		updated.onBackPressed();
		HomeUser.settle(1000);
		assertFalse(guide.isVisible());
		for (int i = 0; i < 10 && GLGuideDemoView.isShowing; i++) {
			HomeUser.tap(updated, updated.getTopCoverView());
		}
		assertFalse(GLGuideDemoView.isShowing);
	}
}

package com.melviria.launcherstyleoppof5theme.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.content.ComponentName;

import com.go.gl.view.GLViewGroup;
import com.go.gl.widget.GLEditText;
import com.melviria.launcherstyleoppof5theme.HomeUser;
import com.melviria.launcherstyleoppof5theme.LauncherActivity;
import com.melviria.launcherstyleoppof5theme.R;
import com.melviria.launcherstyleoppof5theme.search.view.SearchView;

/**
 * The app search: pulled down over the home screen, it lists the apps whose name is typed and
 * launches the one tapped.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchViewTest {

	@Test
	public void swipeDownSearchTypedNameAndLaunchTheFoundApp() throws Exception {
		ComponentName alpha = HomeUser.install("com.example.alpha", "Alpha");
		HomeUser.install("com.example.beta", "Beta");
		LauncherActivity launcher = HomeUser.start("a");

		// from the grid's top row, below the workspace's top padding
		int top = launcher.getTopContainer().findViewById(R.id.workspace).getPaddingTop();
		HomeUser.swipe(launcher, 160, top + 20, 160, 440);
		SearchView search = (SearchView) launcher.getTopCoverView().findViewById(R.id.search);
		assertTrue(search.isVisible());
		((GLEditText) search.findViewById(R.id.search_input)).setText("alp");
		HomeUser.settle(100);
		GLViewGroup results = (GLViewGroup) search.findViewById(R.id.search_list);
		assertEquals(1, results.getChildCount());

		HomeUser.tap(launcher, results.getChildAt(0));
		assertEquals(alpha, shadowOf(launcher.getApplication()).getNextStartedActivity().getComponent());
		assertFalse(search.isVisible());
	}
}

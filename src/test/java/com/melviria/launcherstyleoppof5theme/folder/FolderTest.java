package com.melviria.launcherstyleoppof5theme.folder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import com.go.gl.view.GLView;
import com.go.gl.widget.GLEditText;
import com.go.gl.widget.GLTextView;
import com.melviria.launcherstyleoppof5theme.HomeUser;
import com.melviria.launcherstyleoppof5theme.LauncherActivity;
import com.melviria.launcherstyleoppof5theme.R;
import com.melviria.launcherstyleoppof5theme.StartedLauncher;
import com.melviria.launcherstyleoppof5theme.common.info.AppInfo;
import com.melviria.launcherstyleoppof5theme.common.info.FolderInfo;
import com.melviria.launcherstyleoppof5theme.common.database.dbtables.FolderItemTable;
import com.melviria.launcherstyleoppof5theme.common.database.dbtables.FolderTable;
import com.melviria.launcherstyleoppof5theme.common.database.dbtables.ScreenItemTable;
import com.melviria.launcherstyleoppof5theme.common.items.ScreenItem;

/**
 * The "Tools" folder of the first-run layout, empty: opened with a tap, renamed, filled from its
 * picker. On a phone-size screen, where the picker's done button fits.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class FolderTest {

	private LauncherActivity launcher;

	private GLView tools() {
		return StartedLauncher.findItem(launcher.getTopContainer().findViewById(R.id.workspace), FolderInfo.class);
	}

	private FolderLayout open() {
		HomeUser.tap(launcher, tools());
		FolderLayout folder = HomeUser.find(launcher.getTopContainer(), FolderLayout.class);
		assertNotNull("the folder opened", folder);
		return folder;
	}

	@Test
	public void renamedFolderShowsItsNameOnHomeAlsoAfterARestart() throws Exception {
		launcher = HomeUser.start("b");
		FolderInfo info = (FolderInfo) ((ScreenItem) tools().getTag()).getItemInfo();
		FolderLayout folder = open();
		GLTextView title = (GLTextView) folder.findViewById(R.id.folder_title);

		HomeUser.tap(launcher, title);
		FolderEditLayout editor = HomeUser.find(folder, FolderEditLayout.class);
		((GLEditText) editor.findViewById(R.id.folder_name)).setText("Games");
		HomeUser.tap(launcher, editor.findViewById(R.id.submit));
		assertEquals("Games", title.getText().toString());
		assertEquals(1, HomeUser.rows(FolderTable.CONTENT_URI, "id = ? and title = ?", info.getId(), "Games"));
		assertEquals(1, HomeUser.rows(ScreenItemTable.CONTENT_URI, "ref_id = ? and item_type = 3 and title = ?", info.getId(), "Games"));
		assertEquals(tools(), HomeUser.icon(tools(), "Games").getGLParent());

		launcher = StartedLauncher.start();
		HomeUser.icon(tools(), "Games");
		assertEquals("Games", ((GLTextView) open().findViewById(R.id.folder_title)).getText().toString());
	}

	@Test
	public void appDraggedOutOfTheFolderFilledFromItsPickerLeavesTheOtherThere() throws Exception {
		HomeUser.install("com.example.alpha", "Alpha");
		HomeUser.install("com.example.beta", "Beta");
		launcher = HomeUser.start("b");
		int folderId = ((ScreenItem) tools().getTag()).getItemInfo().getId();
		FolderLayout folder = open();

		HomeUser.tap(launcher, folder.findViewById(R.id.folder_add));
		GLView alpha = (GLView) HomeUser.icon(folder.findViewById(R.id.folder_app_content), "Alpha").getGLParent();
		GLView beta = (GLView) HomeUser.icon(folder.findViewById(R.id.folder_app_content), "Beta").getGLParent();
		HomeUser.tap(launcher, alpha);
		HomeUser.tap(launcher, beta);
		int alphaId = ((AppInfo) alpha.getTag()).getId();
		int betaId = ((AppInfo) beta.getTag()).getId();
		HomeUser.tap(launcher, folder.findViewById(R.id.folder_app_done));
		GLView home = launcher.getTopContainer().findViewById(R.id.workspace);
		int[] vacant = HomeUser.centre(home);
		HomeUser.drag(launcher, HomeUser.centre(HomeUser.icon(folder.findViewById(R.id.folder_content), "Alpha")),
				new int[] { vacant[0], vacant[1] + 60 });

		assertEquals(1, HomeUser.rows(FolderTable.CONTENT_URI, "id = ?", folderId));
		assertEquals(1, HomeUser.rows(FolderItemTable.CONTENT_URI, "folder_id = ?", folderId));
		assertEquals(1, HomeUser.rows(FolderItemTable.CONTENT_URI, "folder_id = ? and ref_id = ?", folderId, betaId));
		assertEquals(1, HomeUser.rows(ScreenItemTable.CONTENT_URI, "ref_id = ? and item_type = 1", alphaId));
		assertNotNull("the folder stays on home", tools());
		HomeUser.icon(home, "Alpha");
	}
}

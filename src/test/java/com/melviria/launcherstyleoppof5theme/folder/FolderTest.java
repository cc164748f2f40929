package com.melviria.launcherstyleoppof5theme.folder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.go.gl.view.GLView;
import com.go.gl.widget.GLEditText;
import com.go.gl.widget.GLTextView;
import com.melviria.launcherstyleoppof5theme.HomeUser;
import com.melviria.launcherstyleoppof5theme.LauncherActivity;
import com.melviria.launcherstyleoppof5theme.R;
import com.melviria.launcherstyleoppof5theme.StartedLauncher;
import com.melviria.launcherstyleoppof5theme.common.d.info.AppInfo;
import com.melviria.launcherstyleoppof5theme.common.d.info.FolderInfo;
import com.melviria.launcherstyleoppof5theme.common.database.dbtables.FolderItemTable;
import com.melviria.launcherstyleoppof5theme.common.database.dbtables.FolderTable;
import com.melviria.launcherstyleoppof5theme.common.items.ScreenItem;

/**
 * The "Tools" folder of the first-run layout: opened with a tap, renamed, filled from its picker.
 */
@RunWith(RobolectricTestRunner.class)
public class FolderTest {

	@Test
	public void tapOpensTheFolderWhichIsRenamedAndFilledFromItsPicker() throws Exception {
		HomeUser.install("com.example.alpha", "Alpha");
		LauncherActivity launcher = HomeUser.start("b");
		GLView folderIcon = StartedLauncher.findItem(launcher.getTopContainer().findViewById(R.id.workspace), FolderInfo.class);
		FolderInfo info = (FolderInfo) ((ScreenItem) folderIcon.getTag()).getItemInfo();

		HomeUser.tap(launcher, folderIcon);
		FolderLayout folder = HomeUser.find(launcher.getTopContainer(), FolderLayout.class);
		assertNotNull("the folder opened", folder);
		GLTextView title = (GLTextView) folder.findViewById(R.id.folder_title);

		HomeUser.tap(launcher, title);
		FolderEditLayout editor = HomeUser.find(folder, FolderEditLayout.class);
		((GLEditText) editor.findViewById(R.id.folder_name)).setText("Games");
		HomeUser.tap(launcher, editor.findViewById(R.id.submit));
		assertEquals("Games", title.getText().toString());
		assertEquals(1, HomeUser.rows(FolderTable.CONTENT_URI, "id = ? and title = ?", info.getId(), "Games"));

		HomeUser.tap(launcher, folder.findViewById(R.id.folder_add));
		GLView alpha = (GLView) HomeUser.icon(folder.findViewById(R.id.folder_app_content), "Alpha").getGLParent();
		HomeUser.tap(launcher, alpha);
		int alphaId = ((AppInfo) alpha.getTag()).getId();
		assertEquals(1, HomeUser.rows(FolderItemTable.CONTENT_URI, "folder_id = ? and ref_id = ?", info.getId(), alphaId));
		HomeUser.tap(launcher, folder.findViewById(R.id.folder_app_done));
		HomeUser.icon(folder.findViewById(R.id.folder_content), "Alpha");
	}
}

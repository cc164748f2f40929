package com.melviria.launcherstyleoppof5theme.preview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import com.go.gl.view.GLLayoutInflater;
import com.melviria.launcherstyleoppof5theme.LauncherLoader;
import com.melviria.launcherstyleoppof5theme.HomeUser;
import com.melviria.launcherstyleoppof5theme.StartedLauncher;
import com.melviria.launcherstyleoppof5theme.R;
import com.melviria.launcherstyleoppof5theme.common.database.dbtables.ScreenTable;
import com.melviria.launcherstyleoppof5theme.common.h.ActionType;
import com.melviria.launcherstyleoppof5theme.common.manager.ScreenManager;
import com.melviria.launcherstyleoppof5theme.common.model.ScreenInfo;
import com.melviria.launcherstyleoppof5theme.common.wallpaper.WallpaperController;
import com.melviria.launcherstyleoppof5theme.dock.Dock;
import com.melviria.launcherstyleoppof5theme.preview.itemview.PreviewScreenItemView;
import com.melviria.launcherstyleoppof5theme.preview.layout.SingleLayout;
import com.melviria.launcherstyleoppof5theme.workspace.Workspace;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * Screens added, moved and deleted in the screen preview end up so in the layout database.
 */
@RunWith(RobolectricTestRunner.class)
public class PreviewScreensTest {

    @Test
    public void screenAddedReorderedAndDeletedIsSoInTheDatabase() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        StartedLauncher.openDatabase();
        new LauncherLoader().load(context, true);
        StartedLauncher.drain();
        // what the launcher's activity sets up before its GL tree, then the modules the preview
        // works with
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WallpaperController.getInstance(activity);
        context = activity;
        new Dock(context, null);
        Workspace workspace = new Workspace(context, null);
        workspace.onLoaded(ScreenManager.getInstance(), ActionType.RESET, ScreenManager.getInstance().getScreenList());
        new Preview(context, null);
        PreviewScreenLayout layout = (PreviewScreenLayout) GLLayoutInflater.from(context)
                .inflate(R.layout.preview_screen_layout, null);
        layout.setWorkspace(workspace);
        SingleLayout pages = new SingleLayout();
        pages.setPageSize(new int[] { 480, 800 }, 0, 0);
        layout.setController(pages);
        List<Integer> before = HomeUser.ids(ScreenTable.CONTENT_URI, "id", null, "idx asc");

        layout.addScreen();
        StartedLauncher.drain();
        List<Integer> after = HomeUser.ids(ScreenTable.CONTENT_URI, "id", null, "idx asc");
        assertEquals(before.size() + 1, after.size());
        after.removeAll(before);
        int added = after.get(0);

        // the new screen dragged to the front
        PreviewScreenItemView moved = null;
        for (int i = 0; i < layout.getChildCount(); i++) {
            if (layout.getChildAt(i) instanceof PreviewScreenItemView && added
                    == ((ScreenInfo) ((PreviewScreenItemView) layout.getChildAt(i)).getItemView().getTag()).getId()) {
                moved = (PreviewScreenItemView) layout.getChildAt(i);
            }
        }
        layout.removeView(moved);
        layout.addView(moved, 0);
        layout.syncWorkspace();
        StartedLauncher.drain();
        assertEquals(0, HomeUser.ids(ScreenTable.CONTENT_URI, "id", null, "idx asc").indexOf(added));

        layout.removeScreen(moved);
        StartedLauncher.drain();
        assertEquals(before, HomeUser.ids(ScreenTable.CONTENT_URI, "id", null, "idx asc"));
        assertTrue(workspace.indexOfChild(moved.getItemView()) < 0);
    }
}

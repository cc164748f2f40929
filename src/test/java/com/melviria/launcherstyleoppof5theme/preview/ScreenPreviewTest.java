package com.melviria.launcherstyleoppof5theme.preview;

import static com.melviria.launcherstyleoppof5theme.HomeUser.find;
import static com.melviria.launcherstyleoppof5theme.preview.XScreenTemplatesTest.idle;
import static com.melviria.launcherstyleoppof5theme.preview.XScreenTemplatesTest.openPreview;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Instrumentation;
import android.content.Intent;
import android.view.MotionEvent;

import com.go.gl.view.GLView;
import com.go.gl.view.GLViewGroup;
import com.melviria.launcherstyleoppof5theme.HomeUser;
import com.melviria.launcherstyleoppof5theme.LauncherActivity;
import com.melviria.launcherstyleoppof5theme.R;
import com.melviria.launcherstyleoppof5theme.StartedLauncher;
import com.melviria.launcherstyleoppof5theme.common.database.dbtables.ScreenTable;
import com.melviria.launcherstyleoppof5theme.common.dialog.BaseOptionDialog;
import com.melviria.launcherstyleoppof5theme.common.PointerSnapshot;
import com.melviria.launcherstyleoppof5theme.common.manager.ModuleRegistry;
import com.melviria.launcherstyleoppof5theme.common.model.ScreenInfo;
import com.melviria.launcherstyleoppof5theme.preview.itemview.PreviewAddItemView;
import com.melviria.launcherstyleoppof5theme.preview.itemview.PreviewScreenItemView;
import com.melviria.launcherstyleoppof5theme.workspace.Workspace;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.XScreenView;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.edit.XScreenEditView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * The screen preview of the started launcher (pinch or the desk menu): it shows the screens, and
 * its buttons switch to, add, delete, reorder and edit them and pick the home screen.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreenPreviewTest {


    @Test
    public void pinchShowsTheScreensAndATapSwitchesToOne() {
        StartedLauncher.start();
        Workspace workspace = (Workspace) ModuleRegistry.getInstance().getModule(1);
        // two fingers closing in, as the workspace's gesture detector reports them
        workspace.onTwoPointGesture((PointerSnapshot) null, 0.8f, 1f, 0, 0, 0, 0, 0);
        idle(1000);
        Preview preview = (Preview) ModuleRegistry.getInstance().getModule(12);
        assertEquals(GLView.VISIBLE, preview.getVisibility());
        List<PreviewScreenItemView> items = items(preview);
        assertEquals(workspace.getChildCount(), items.size());
        for (int i = 0; i < items.size(); i++) {
            assertTrue(items.get(i).getItemView() == workspace.getChildAt(i));
        }

        items.get(1).performClick();
        idle(1500);
        assertEquals(1, workspace.getCurrentScreenIndex());
        assertEquals(GLView.INVISIBLE, preview.getVisibility());
    }

    @Test
    public void addedScreensStopAtNineAndDeletedOnesLeaveTheirRows() {
        LauncherActivity launcher = StartedLauncher.start();
        Workspace workspace = (Workspace) ModuleRegistry.getInstance().getModule(1);
        int rows = HomeUser.ids(ScreenTable.CONTENT_URI, "id", null, "idx asc").size();
        int screens = workspace.getChildCount();
        Preview preview = openPreview(launcher);
        GLView add = find(preview, PreviewAddItemView.class).getChildAt(0);
        for (int i = 0; i < 10; i++) {
            add.performClick();
            idle(300);
        }
        assertEquals(9, workspace.getChildCount());
        assertEquals(9, items(preview).size());
        assertEquals(rows + 9 - screens, HomeUser.ids(ScreenTable.CONTENT_URI, "id", null, "idx asc").size());

        // the last screen that shows a delete button, while there is one
        for (PreviewScreenItemView item = deletable(preview); item != null; item = deletable(preview)) {
            boolean asks = ((GLViewGroup) item.getItemView()).getChildCount() > 0;
            deleteButton(item).performClick();
            if (asks) {
                // a screen with icons asks first
                ((BaseOptionDialog) ShadowDialog.getLatestDialog()).getOkButton().performClick();
            }
            idle(300);
            assertEquals(workspace.getChildCount(), items(preview).size());
        }
        // the page of the left screen stays, and no screen row is left behind
        assertEquals(1, workspace.getChildCount());
        assertEquals(0, HomeUser.ids(ScreenTable.CONTENT_URI, "id", null, "idx asc").size());
    }

    private static PreviewScreenItemView deletable(Preview preview) {
        PreviewScreenItemView found = null;
        for (PreviewScreenItemView item : items(preview)) {
            if (deleteButton(item).getVisibility() == GLView.VISIBLE) {
                found = item;
            }
        }
        return found;
    }

    @Test
    public void homeButtonMakesTheScreenTheHomeScreen() {
        LauncherActivity launcher = StartedLauncher.start();
        Preview preview = openPreview(launcher);
        PreviewScreenItemView second = items(preview).get(1);
        int id = ((ScreenInfo) second.getItemView().getTag()).getId();

        // the home button is the item's last child
        second.getChildAt(second.getChildCount() - 1).performClick();
        idle(300);

        assertEquals(java.util.Collections.singletonList(id),
                HomeUser.ids(ScreenTable.CONTENT_URI, "id", "is_home_screen = 1", null));
        assertTrue(second.isHomeHit());
        assertTrue(!items(preview).get(0).isHomeHit());
    }

    @Test
    public void deletedHomeScreenHandsHomeToTheFirstScreen() {
        LauncherActivity launcher = StartedLauncher.start();
        Workspace workspace = (Workspace) ModuleRegistry.getInstance().getModule(1);
        Preview preview = openPreview(launcher);
        // a new, empty screen is made home, then deleted
        find(preview, PreviewAddItemView.class).getChildAt(0).performClick();
        idle(300);
        PreviewScreenItemView added = items(preview).get(items(preview).size() - 1);
        added.getChildAt(added.getChildCount() - 1).performClick();
        idle(300);
        deleteButton(added).performClick();
        idle(300);
        int first = ((ScreenInfo) workspace.getChildAt(1).getTag()).getId();
        assertEquals(java.util.Collections.singletonList(first),
                HomeUser.ids(ScreenTable.CONTENT_URI, "id", "is_home_screen = 1", null));

        // to the left page, then the home key
        items(preview).get(0).performClick();
        idle(1500);
        new Instrumentation().callActivityOnNewIntent(launcher,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME));
        HomeUser.settle(1000);
        assertEquals(1, workspace.getCurrentScreenIndex());
    }

    @Test
    public void draggedScreenTakesItsNewPlaceInTheDatabase() {
        LauncherActivity launcher = StartedLauncher.start();
        Preview preview = openPreview(launcher);
        find(preview, PreviewAddItemView.class).getChildAt(0).performClick();
        idle(300);
        List<Integer> before = HomeUser.ids(ScreenTable.CONTENT_URI, "id", null, "idx asc");
        List<PreviewScreenItemView> items = items(preview);
        // the new screen, dragged before the first (the page of the left screen stays first)
        int[] from = HomeUser.centre(items.get(items.size() - 1));
        int[] to = HomeUser.centre(items.get(1));

        StartedLauncher.touch(launcher, MotionEvent.ACTION_DOWN, from[0], from[1]);
        StartedLauncher.frames(launcher, 800);
        assertTrue("the long press started a drag", launcher.getDragController().isDragging());
        for (int i = 1; i <= 4; i++) {
            StartedLauncher.touch(launcher, MotionEvent.ACTION_MOVE, from[0] + (to[0] - from[0]) * i / 4, to[1]);
            StartedLauncher.frames(launcher, 50);
        }
        StartedLauncher.touch(launcher, MotionEvent.ACTION_UP, to[0], to[1]);
        StartedLauncher.frames(launcher, 600);
        idle(300);

        List<Integer> after = HomeUser.ids(ScreenTable.CONTENT_URI, "id", null, "idx asc");
        int added = before.get(before.size() - 1);
        assertEquals(added, after.get(0).intValue());
        assertEquals(before.size(), after.size());
        assertEquals(added, ((ScreenInfo) ((Workspace) ModuleRegistry.getInstance().getModule(1)).getChildAt(1).getTag()).getId());
    }

    @Test
    public void editButtonOpensTheEditorOnThatCustomScreen() {
        LauncherActivity launcher = StartedLauncher.start();
        XScreenView custom = XScreenTemplatesTest.addTemplateScreen(launcher);
        Preview preview = openPreview(launcher);
        PreviewScreenItemView item = null;
        for (PreviewScreenItemView candidate : items(preview)) {
            if (candidate.getItemView() == custom) {
                item = candidate;
            }
        }
        // the edit button is the item's second child; cell screens hide theirs
        assertEquals(GLView.VISIBLE, item.getChildAt(1).getVisibility());
        item.getChildAt(1).performClick();
        idle(1000);

        XScreenEditView editor = find(launcher.getTopContainer(), XScreenEditView.class);
        assertEquals(GLView.VISIBLE, editor.getVisibility());
        Workspace workspace = (Workspace) ModuleRegistry.getInstance().getModule(1);
        assertTrue(workspace.getCurrentScreenView() == custom);
    }

    private static List<PreviewScreenItemView> items(Preview preview) {
        List<PreviewScreenItemView> items = new ArrayList<PreviewScreenItemView>();
        GLViewGroup layout = find(preview, PreviewScreenLayout.class);
        for (int i = 0; i < layout.getChildCount(); i++) {
            if (layout.getChildAt(i) instanceof PreviewScreenItemView) {
                items.add((PreviewScreenItemView) layout.getChildAt(i));
            }
        }
        return items;
    }

    /** The delete button is the item's first child. */
    private static GLView deleteButton(PreviewScreenItemView item) {
        return item.getChildAt(0);
    }
}

package com.melviria.launcherstyleoppof5theme.preview;

import static com.melviria.launcherstyleoppof5theme.preview.XScreenTemplatesTest.find;
import static com.melviria.launcherstyleoppof5theme.preview.XScreenTemplatesTest.idle;
import static com.melviria.launcherstyleoppof5theme.preview.XScreenTemplatesTest.openPreview;
import static com.melviria.launcherstyleoppof5theme.preview.XScreenTemplatesTest.startFresh;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.graphics.Rect;
import android.view.MotionEvent;

import com.go.gl.view.GLView;
import com.go.gl.view.GLViewGroup;
import com.melviria.launcherstyleoppof5theme.LauncherActivity;
import com.melviria.launcherstyleoppof5theme.R;
import com.melviria.launcherstyleoppof5theme.StartedLauncher;
import com.melviria.launcherstyleoppof5theme.common.database.dbtables.ScreenTable;
import com.melviria.launcherstyleoppof5theme.common.dialog.BaseOptionDialog;
import com.melviria.launcherstyleoppof5theme.common.i.PointerSnapshot;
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
        startFresh();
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
        LauncherActivity launcher = startFresh();
        Workspace workspace = (Workspace) ModuleRegistry.getInstance().getModule(1);
        int rows = screenRows(launcher).size();
        int screens = workspace.getChildCount();
        Preview preview = openPreview(launcher);
        GLView add = find(preview, PreviewAddItemView.class).getChildAt(0);
        for (int i = 0; i < 10; i++) {
            add.performClick();
            idle(300);
        }
        assertEquals(9, workspace.getChildCount());
        assertEquals(9, items(preview).size());
        assertEquals(rows + 9 - screens, screenRows(launcher).size());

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
        assertEquals(0, screenRows(launcher).size());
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
        LauncherActivity launcher = startFresh();
        Preview preview = openPreview(launcher);
        PreviewScreenItemView second = items(preview).get(1);
        int id = ((ScreenInfo) second.getItemView().getTag()).getId();

        // the home button is the item's last child
        second.getChildAt(second.getChildCount() - 1).performClick();
        idle(300);

        List<Integer> homes = new ArrayList<Integer>();
        Cursor c = launcher.getContentResolver().query(ScreenTable.CONTENT_URI, new String[] { "id" },
                "is_home_screen = 1", null, null);
        while (c.moveToNext()) {
            homes.add(c.getInt(0));
        }
        c.close();
        assertEquals(java.util.Collections.singletonList(id), homes);
        assertTrue(second.isHomeHit());
        assertTrue(!items(preview).get(0).isHomeHit());
    }

    @Test
    public void draggedScreenTakesItsNewPlaceInTheDatabase() {
        LauncherActivity launcher = startFresh();
        Preview preview = openPreview(launcher);
        find(preview, PreviewAddItemView.class).getChildAt(0).performClick();
        idle(300);
        List<Integer> before = screenRows(launcher);
        List<PreviewScreenItemView> items = items(preview);
        // the new screen, dragged before the first (the page of the left screen stays first)
        Rect from = bounds(items.get(items.size() - 1));
        Rect to = bounds(items.get(1));

        StartedLauncher.touch(launcher, MotionEvent.ACTION_DOWN, from.centerX(), from.centerY());
        StartedLauncher.frames(launcher, 800);
        assertTrue("the long press started a drag", launcher.getDragController().isDragging());
        for (int i = 1; i <= 4; i++) {
            StartedLauncher.touch(launcher, MotionEvent.ACTION_MOVE, from.centerX() + (to.centerX() - from.centerX()) * i / 4,
                    to.centerY());
            StartedLauncher.frames(launcher, 50);
        }
        StartedLauncher.touch(launcher, MotionEvent.ACTION_UP, to.centerX(), to.centerY());
        StartedLauncher.frames(launcher, 600);
        idle(300);

        List<Integer> after = screenRows(launcher);
        int added = before.get(before.size() - 1);
        assertEquals(added, after.get(0).intValue());
        assertEquals(before.size(), after.size());
        assertEquals(added, ((ScreenInfo) ((Workspace) ModuleRegistry.getInstance().getModule(1)).getChildAt(1).getTag()).getId());
    }

    @Test
    public void editButtonOpensTheEditorOnThatCustomScreen() {
        LauncherActivity launcher = startFresh();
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

    private static Rect bounds(GLView view) {
        Rect rect = new Rect();
        view.getGlobalVisibleRect(rect);
        return rect;
    }

    /** Screen ids in the order of their stored index. */
    private static List<Integer> screenRows(LauncherActivity launcher) {
        List<Integer> ids = new ArrayList<Integer>();
        Cursor c = launcher.getContentResolver().query(ScreenTable.CONTENT_URI, new String[] { "id" }, null, null,
                "idx asc");
        while (c.moveToNext()) {
            ids.add(c.getInt(0));
        }
        c.close();
        return ids;
    }
}

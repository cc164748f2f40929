package com.melviria.launcherstyleoppof5theme.workspace;

import static com.melviria.launcherstyleoppof5theme.StartedLauncher.findItem;
import static com.melviria.launcherstyleoppof5theme.StartedLauncher.frames;
import static com.melviria.launcherstyleoppof5theme.StartedLauncher.touch;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.database.Cursor;
import android.graphics.Rect;
import android.net.Uri;
import android.view.MotionEvent;

import com.go.gl.math3d.Point;
import com.go.gl.view.GLView;
import com.go.gl.view.GLViewGroup;
import com.melviria.launcherstyleoppof5theme.HomeUser;
import com.melviria.launcherstyleoppof5theme.LauncherActivity;
import com.melviria.launcherstyleoppof5theme.R;
import com.melviria.launcherstyleoppof5theme.StartedLauncher;
import com.melviria.launcherstyleoppof5theme.common.info.FolderInfo;
import com.melviria.launcherstyleoppof5theme.common.database.dbtables.DockItemTable;
import com.melviria.launcherstyleoppof5theme.common.database.dbtables.FolderItemTable;
import com.melviria.launcherstyleoppof5theme.common.database.dbtables.ScreenItemTable;
import com.melviria.launcherstyleoppof5theme.common.glext.metaballmenu.MetaballMenu;
import com.melviria.launcherstyleoppof5theme.common.items.ScreenItem;
import com.melviria.launcherstyleoppof5theme.common.views.celllayout.CellLayout;
import com.melviria.launcherstyleoppof5theme.common.manager.ModuleRegistry;
import com.melviria.launcherstyleoppof5theme.common.model.ScreenInfo;
import com.melviria.launcherstyleoppof5theme.test.ABTest;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Drags on the started home screen, as a finger does them: a long press hands the icon to the
 * DragController, the finger moves and lets go, and the drop target under it keeps the item.
 * The first-run layout is the default one: on the home screen Gallery (2,0), Launcher settings
 * (3,0) and the empty folder Tools (0,1); a second screen; Phone, Messages, Apps, Browser and
 * Camera in the dock. Cells are found from the current screen's grid, below the workspace's top
 * padding.
 */
@RunWith(RobolectricTestRunner.class)
public class WorkspaceDragTest {
    private static final int GALLERY = 16;
    private static final int SETTINGS = 7;
    private static final int BROWSER = 4;

    private LauncherActivity launcher;
    private Workspace workspace;

    @Before
    public void setUp() {
        // a user from an older version keeps the default layout
        ABTest.getInstance(RuntimeEnvironment.getApplication()).setUpgradeUser();
        launcher = StartedLauncher.start();
        workspace = (Workspace) launcher.getTopContainer().findViewById(R.id.workspace);
    }

    /** The middle of cell (x, y) of the current screen on the surface (getCountX/Y give a cell's size). */
    private int[] cell(int x, int y) {
        CellLayout screen = (CellLayout) workspace.getCurrentScreenView();
        Rect rect = new Rect();
        screen.getGlobalVisibleRect(rect);
        return new int[] {rect.left + screen.getPaddingLeft() + x * screen.getCountX() + screen.getCountX() / 2,
                rect.top + screen.getPaddingTop() + y * screen.getCountY() + screen.getCountY() / 2};
    }

    /** Where the finger holding the view by its grip goes for the view's middle to lie on the point. */
    private static int[] holding(GLView view, int[] middle) {
        int[] grip = grip(view);
        int[] centre = HomeUser.centre(view);
        return new int[] {middle[0] + grip[0] - centre[0], middle[1] + grip[1] - centre[1]};
    }

    private static int[] grip(GLView view) {
        Rect rect = new Rect();
        view.getGlobalVisibleRect(rect);
        return new int[] {rect.centerX(), rect.top + 20};
    }

    private void drag(GLView view, int[] middle) {
        HomeUser.drag(launcher, grip(view), holding(view, middle));
    }

    private GLView item(int fakeId) {
        return findItem(launcher.getTopContainer(), fakeId);
    }

    /** The id of the screen at this index (0 is the left screen, 1 the home screen). */
    private int screenId(int index) {
        return ((ScreenInfo) workspace.getChildAt(index).getTag()).getId();
    }

    private GLView toolsFolder() {
        return findItem(workspace, FolderInfo.class);
    }

    /** The matching rows' values: "a,b" per row, rows joined by ";". */
    private String rows(Uri table, String columns, String where, Object... args) {
        String[] values = new String[args.length];
        for (int i = 0; i < args.length; i++) {
            values[i] = String.valueOf(args[i]);
        }
        StringBuilder found = new StringBuilder();
        Cursor cursor = launcher.getContentResolver().query(table, columns.split(","), where, values, null);
        while (cursor.moveToNext()) {
            for (int i = 0; i < cursor.getColumnCount(); i++) {
                found.append(i == 0 ? (found.length() == 0 ? "" : ";") : ",").append(cursor.getString(i));
            }
        }
        cursor.close();
        return found.toString();
    }

    @Test
    public void iconDroppedOnAVacantCellMovesThere() {
        drag(item(GALLERY), cell(1, 2));

        assertEquals(screenId(1) + ",1,2", rows(ScreenItemTable.CONTENT_URI, "screen_id,cell_x,cell_y", "ref_id=? and item_type=2", GALLERY));
        assertArrayEquals(cell(1, 2), HomeUser.centre(item(GALLERY)));
    }

    @Test
    public void iconRestingAtTheEdgeGoesToTheNextScreen() {
        int[] from = grip(item(GALLERY));
        int[] to = holding(item(GALLERY), cell(2, 2));
        touch(launcher, MotionEvent.ACTION_DOWN, from[0], from[1]);
        frames(launcher, 800);
        touch(launcher, MotionEvent.ACTION_MOVE, 316, 200);
        frames(launcher, 1200);
        assertEquals(2, workspace.getCurrentScreen());
        touch(launcher, MotionEvent.ACTION_MOVE, to[0], to[1]);
        frames(launcher, 100);
        touch(launcher, MotionEvent.ACTION_UP, to[0], to[1]);
        frames(launcher, 800);
        StartedLauncher.idle(100);

        assertEquals(screenId(2) + ",2,2", rows(ScreenItemTable.CONTENT_URI, "screen_id,cell_x,cell_y", "ref_id=? and item_type=2", GALLERY));
    }

    @Test
    public void dockIconGoesToTheScreenAndBack() {
        GLView dock = launcher.getTopContainer().findViewById(R.id.dock);
        drag(findItem(dock, BROWSER), cell(1, 2));
        assertEquals("", rows(DockItemTable.CONTENT_URI, "id", "ref_id=? and item_type=2", BROWSER));
        assertEquals("1,2", rows(ScreenItemTable.CONTENT_URI, "cell_x,cell_y", "ref_id=? and item_type=2", BROWSER));

        HomeUser.drag(launcher, grip(item(BROWSER)), new int[] {250, 400});
        assertEquals("", rows(ScreenItemTable.CONTENT_URI, "id", "ref_id=? and item_type=2", BROWSER));
        assertEquals("4", rows(DockItemTable.CONTENT_URI, "idx", "ref_id=? and item_type=2", BROWSER));
    }

    @Test
    public void iconDroppedOnAnotherMakesAFolderOfBoth() {
        drag(item(GALLERY), cell(1, 2));
        drag(item(SETTINGS), cell(1, 2));

        assertEquals("", rows(ScreenItemTable.CONTENT_URI, "id", "item_type=2 and screen_id=?", screenId(1)));
        String folder = rows(ScreenItemTable.CONTENT_URI, "ref_id", "item_type=3 and cell_x=1 and cell_y=2");
        assertEquals(GALLERY + ";" + SETTINGS, rows(FolderItemTable.CONTENT_URI, "ref_id", "folder_id=?", folder));
    }

    @Test
    public void iconDroppedOnADockIconMakesAFolderInTheFullDock() {
        HomeUser.drag(launcher, grip(item(GALLERY)), new int[] {224, 392});

        assertEquals("", rows(DockItemTable.CONTENT_URI, "id", "ref_id=? and item_type=2", BROWSER));
        String folder = rows(DockItemTable.CONTENT_URI, "ref_id", "item_type=3");
        assertEquals(BROWSER + ";" + GALLERY, rows(FolderItemTable.CONTENT_URI, "ref_id", "folder_id=?", folder));
    }

    @Test
    public void iconDroppedOnAFolderJoinsIt() {
        drag(item(GALLERY), cell(0, 1));

        assertEquals("", rows(ScreenItemTable.CONTENT_URI, "id", "ref_id=? and item_type=2", GALLERY));
        int tools = ((ScreenItem) toolsFolder().getTag()).getItemInfo().getId();
        assertEquals(String.valueOf(GALLERY), rows(FolderItemTable.CONTENT_URI, "ref_id", "folder_id=?", tools));
    }

    @Test
    public void drawerAppDroppedOnTheScreenIsPlacedThere() {
        HomeUser.tap(launcher, findItem(launcher.getTopContainer().findViewById(R.id.dock), 2));
        GLViewGroup apps = (GLViewGroup) launcher.getTopContainer().findViewById(R.id.drawerlayout);
        drag(apps.getChildAt(0), cell(1, 2));

        assertEquals(GLView.INVISIBLE, launcher.getTopContainer().findViewById(R.id.appdrawer).getVisibility());
        assertEquals("1,1,2", rows(ScreenItemTable.CONTENT_URI, "item_type,cell_x,cell_y", "screen_id=? and item_type=1", screenId(1)));
    }

    @Test
    public void folderItemDraggedOutLeavesTheFolder() {
        drag(item(GALLERY), cell(0, 1));
        HomeUser.tap(launcher, toolsFolder());
        drag(findItem((GLView) ModuleRegistry.getInstance().getModule(11), GALLERY), cell(1, 2));

        assertEquals("", rows(FolderItemTable.CONTENT_URI, "id", "ref_id=?", GALLERY));
        assertEquals("1,2", rows(ScreenItemTable.CONTENT_URI, "cell_x,cell_y", "ref_id=? and item_type=2", GALLERY));
    }

    @Test
    public void iconDroppedOnTheDeleteZoneGoesWithParticles() {
        GLView particles = (GLView) ModuleRegistry.getInstance().getModule(15);
        int[] from = grip(item(SETTINGS));
        touch(launcher, MotionEvent.ACTION_DOWN, from[0], from[1]);
        frames(launcher, 800);
        touch(launcher, MotionEvent.ACTION_MOVE, 240, 20);
        touch(launcher, MotionEvent.ACTION_UP, 240, 20);
        frames(launcher, 100);
        assertEquals(GLView.VISIBLE, particles.getVisibility());

        frames(launcher, 2000);
        StartedLauncher.idle(100);
        assertEquals(GLView.INVISIBLE, particles.getVisibility());
        assertNull(item(SETTINGS));
        assertEquals("", rows(ScreenItemTable.CONTENT_URI, "id", "ref_id=? and item_type=2", SETTINGS));
    }

    @Test
    public void swipePagesToTheNextScreen() {
        assertEquals(1, workspace.getCurrentScreen());
        HomeUser.swipe(launcher, 280, 250, 40, 250);

        assertEquals(2, workspace.getCurrentScreen());
        assertEquals(640, workspace.getScrollX());
    }

    @Test
    public void longPressWithoutMovingOpensTheItemMenuWhoseRemoveDeletesTheItem() throws Exception {
        MetaballMenu menu = (MetaballMenu) ModuleRegistry.getInstance().getModule(14);
        int[] tools = grip(toolsFolder());
        touch(launcher, MotionEvent.ACTION_DOWN, tools[0], tools[1]);
        frames(launcher, 800);
        touch(launcher, MotionEvent.ACTION_UP, tools[0], tools[1]);
        frames(launcher, 1500);
        assertEquals(GLView.VISIBLE, menu.getVisibility());

        // the balls are 64 px; the second one is "remove"
        Field positions = MetaballMenu.class.getDeclaredField("itemPositions");
        positions.setAccessible(true);
        Point remove = ((Point[]) positions.get(menu))[1];
        touch(launcher, MotionEvent.ACTION_DOWN, remove.x + 32, remove.y + 32);
        touch(launcher, MotionEvent.ACTION_UP, remove.x + 32, remove.y + 32);
        frames(launcher, 2000);
        StartedLauncher.idle(100);

        assertEquals(GLView.INVISIBLE, menu.getVisibility());
        assertNull(toolsFolder());
        assertEquals("", rows(ScreenItemTable.CONTENT_URI, "id", "item_type=3"));
    }
}

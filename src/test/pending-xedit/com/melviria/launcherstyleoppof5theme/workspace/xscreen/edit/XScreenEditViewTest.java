package com.melviria.launcherstyleoppof5theme.workspace.xscreen.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.os.Message;

import com.go.gl.view.GLView;
import com.go.gl.view.GLViewGroup;
import com.melviria.launcherstyleoppof5theme.LauncherActivity;
import com.melviria.launcherstyleoppof5theme.R;
import com.melviria.launcherstyleoppof5theme.common.database.LauncherDataAccess;
import com.melviria.launcherstyleoppof5theme.common.items.XScreenItem;
import com.melviria.launcherstyleoppof5theme.common.manager.MessageDispatcher;
import com.melviria.launcherstyleoppof5theme.common.manager.ModuleRegistry;
import com.melviria.launcherstyleoppof5theme.common.manager.TaskRunner;
import com.melviria.launcherstyleoppof5theme.common.model.ScreenInfo;
import com.melviria.launcherstyleoppof5theme.common.model.XScreen;
import com.melviria.launcherstyleoppof5theme.common.model.XScreenPreInfo;
import com.melviria.launcherstyleoppof5theme.workspace.Workspace;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.XScreenView;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.data.ElementFactory;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.data.XElement;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.data.XElementText;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.edit.addpanel.XScreenAddPanelSaveTab;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * The custom-screen editor in the started launcher: it opens on message (7, 18) for a new custom
 * screen, adds an element as the add panel does, and saves through its save dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class XScreenEditViewTest {
    private LauncherActivity launcher;
    private XScreenEditView editor;
    private XScreenView screen;

    @Before
    public void openEditor() {
        launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        idle();
        Workspace workspace = (Workspace) ModuleRegistry.getInstance().getModule(1);
        screen = (XScreenView) workspace.addXScreen(new XScreenPreInfo(0, 0, null, "test"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        idle();
        editor = find(launcher.getTopContainer(), XScreenEditView.class);
        if (editor == null) {
            editor = find(launcher.getTopCoverView(), XScreenEditView.class);
        }
        assertNotNull("the launcher hosts the editor", editor);
        Message open = new Message();
        open.obj = screen;
        MessageDispatcher.getInstance().sendMessage(-1, 7, 18, open);
        idle();
    }

    @Test
    public void elementAddedMovedAndRecolouredIsSaved() {
        XElementText text = (XElementText) addTextElement();
        editor.onBodyPress();
        editor.onMove(30, 40);
        editor.onBodyRelease(false);
        int x = text.x;
        int y = text.y;
        text.saveColor();
        text.applyColor(0xFF336699);
        text.resetColor();

        saveAsNew();

        XElementText saved = (XElementText) load(text);
        assertEquals(x, saved.x);
        // y is stored scaled to the usable height, so it may come back rounded by a pixel
        assertEquals(y, saved.y, 1);
        assertEquals(0xFF336699, saved.textColor);
    }

    @Test
    public void undoBringsThePreviousPositionBack() {
        XElement element = addTextElement();
        int x = element.x;
        int y = element.y;
        editor.onBodyPress();
        editor.onMove(50, 60);
        editor.onBodyRelease(false);
        assertNotEquals(x, element.x);

        clickSaveTab(R.id.xsceen_edit_pre);
        assertEquals(x, element.x);
        assertEquals(y, element.y);

        clickSaveTab(R.id.xsceen_edit_next);
        assertEquals(x + 50, element.x);
        assertEquals(y + 60, element.y);
    }

    @Test
    public void backgroundColourIsSaved() {
        XScreenWallpaperMenuPanel menu = find(editor, XScreenWallpaperMenuPanel.class);
        editor.accept(menu, 10, 0, 0, 0xFF20A040);

        saveAsNew();

        String path = null;
        for (ScreenInfo info : new LauncherDataAccess(launcher.getContentResolver()).loadScreens(launcher)) {
            if (info instanceof XScreen && info.getId() == screen.getScreenId()) {
                path = ((XScreen) info).getBgImgPath();
            }
        }
        assertNotNull(path);
        Bitmap background = BitmapFactory.decodeFile(path);
        assertEquals(0xFF20A040, background.getPixel(0, 0));
    }

    /** The add panel's tap on the text tile: close the panel (37), add the element (38). */
    private XElement addTextElement() {
        MessageDispatcher.getInstance().sendMessage(-1, 7, 37, null);
        Message add = new Message();
        add.arg1 = R.string.xscreen_element_text;
        MessageDispatcher.getInstance().sendMessage(-1, 7, 38, add);
        idle();
        XElement element = editor.selectedElement;
        assertTrue(screen.getElements().contains(element));
        return element;
    }

    private void clickSaveTab(int id) {
        find(editor, XScreenAddPanelSaveTab.class).findViewById(id).performClick();
    }

    /** The save message, then "save as new" in the dialog it opens. */
    private void saveAsNew() {
        MessageDispatcher.getInstance().sendMessage(-1, 7, 40, null);
        TextViewDialog dialog = (TextViewDialog) ShadowDialog.getLatestDialog();
        dialog.okButton.performClick();
        idle();
        TaskRunner.flush();
        idle();
    }

    private XElement load(XElement element) {
        for (XScreenItem item : new LauncherDataAccess(launcher.getContentResolver()).loadWidgets(launcher)) {
            if (item.getItemId() == element.attrs.getItemId()) {
                return ElementFactory.createElementFromItem(item);
            }
        }
        throw new AssertionError("element not saved");
    }

    private static void idle() {
        TaskRunner.flush();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static <T> T find(GLView view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof GLViewGroup) {
            GLViewGroup group = (GLViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}

package com.melviria.launcherstyleoppof5theme.workspace.xscreen.edit;

import static com.melviria.launcherstyleoppof5theme.preview.XScreenTemplatesTest.saveAsNew;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import com.go.gl.view.GLView;
import com.go.gl.view.GLViewGroup;
import com.go.gl.widget.GLAdapterView;
import com.melviria.launcherstyleoppof5theme.HomeUser;
import com.melviria.launcherstyleoppof5theme.LauncherActivity;
import com.melviria.launcherstyleoppof5theme.R;
import com.melviria.launcherstyleoppof5theme.StartedLauncher;
import com.melviria.launcherstyleoppof5theme.common.cropimage.CropImageActivity;
import com.melviria.launcherstyleoppof5theme.common.info.ItemInfo;
import com.melviria.launcherstyleoppof5theme.common.database.LauncherDataAccess;
import com.melviria.launcherstyleoppof5theme.common.database.dbtables.XAttributeTable;
import com.melviria.launcherstyleoppof5theme.common.items.XScreenItem;
import com.melviria.launcherstyleoppof5theme.common.manager.ModuleRegistry;
import com.melviria.launcherstyleoppof5theme.common.manager.TaskRunner;
import com.melviria.launcherstyleoppof5theme.common.model.ScreenInfo;
import com.melviria.launcherstyleoppof5theme.common.model.XScreen;
import com.melviria.launcherstyleoppof5theme.common.model.XScreenPreInfo;
import com.melviria.launcherstyleoppof5theme.common.util.BitmapUtil;
import com.melviria.launcherstyleoppof5theme.workspace.Workspace;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.XScreenView;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.data.ElementFactory;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.data.XElement;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.data.XElementText;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.dialog.ColorPickerDialog;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.edit.addpanel.XScreenPanelElementView;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.edit.colorpick.XScreenEditColorPickLayer;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.widget.GLAnchorView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The custom-screen editor of the started launcher, opened as a user does: a custom screen is the
 * current one, the menu key shows the desk menu and its edit entry opens the editor. Fingers go
 * through the launcher's GL surface, on a phone-sized screen; what is saved is read back from the
 * layout database.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h760dp")
public class XScreenEditViewTest {
    private LauncherActivity launcher;
    private XScreenView screen;
    private XScreenEditView editor;
    private XScreenToolPanel toolPanel;

    @Before
    public void openEditorFromTheDeskMenu() {
        launcher = StartedLauncher.start();
        Workspace workspace = (Workspace) ModuleRegistry.getInstance().getModule(1);
        screen = (XScreenView) workspace.addXScreen(new XScreenPreInfo(0, 0, null, "test"));
        workspace.setCurrentScreen(workspace.indexOfChild(screen));
        // the workspace hands the new screen to ScreenManager 600 ms later
        settle(700);
        editor = find(launcher.getTopContainer(), XScreenEditView.class).get(0);
        openFromDeskMenu();
        assertEquals(GLView.VISIBLE, editor.getVisibility());
        toolPanel = find(editor, XScreenToolPanel.class).get(0);
    }

    /** Leaves edit mode as the editor does, so that no editor waits for the keys of later tests. */
    @After
    public void closeEditor() {
        if (editor.getVisibility() == GLView.VISIBLE) {
            editor.handleMessage(-1, 19, null);
            settle(600);
        }
    }

    @Test
    public void everyElementOfTheElementsPanelIsAddedWithItsStyleTabAndSaved() {
        List<XElement> added = new ArrayList<XElement>();
        tap(editor.findViewById(R.id.xscreen_menupanel_add));
        GLView style = null;
        for (XScreenPanelElementView tile : find(editor, XScreenPanelElementView.class)) {
            added.add(add(tile.getItem().titleResId));
            // the open style tab builds its panel anew for each element selected
            if (style == null) {
                tab(R.id.decor_layout);
            }
            assertNotEquals(style, toolPanel.getCurrentLayout());
            style = toolPanel.getCurrentLayout();
        }
        saveAsNew(launcher, editor);

        assertEquals(35, added.size());
        for (XElement element : added) {
            assertEquals(element.getType(), load(element).getType());
        }
    }

    @Test
    public void elementAddedMovedRecolouredAndGivenAFontIsSavedAndShownAfterARestart() {
        XElementText text = (XElementText) add(R.string.xscreen_element_text);
        int x = text.x;
        int y = text.y;
        drag(text.x + 1, text.y + 1, 30, 40);
        GLView style = tab(R.id.decor_layout);
        style.findViewById(R.id.font).performClick();
        style.findViewById(R.id.font_color_pannel).performClick();
        pickColour(0xFF336699);
        style.findViewById(R.id.font_style_value).performClick();
        AlertDialog fonts = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf((ListView) fonts.findViewById(R.id.time_list)).performItemClick(5);
        saveAsNew(launcher, editor);

        XElementText saved = (XElementText) load(text);
        assertEquals(x + 30, saved.x);
        // y is stored scaled to the usable height, so it may come back rounded by a pixel
        assertEquals(y + 40, saved.y, 1);
        assertEquals(0xFF336699, saved.textColor);
        assertEquals("fonts/Allan-Bold.ttf", saved.fontName);

        StartedLauncher.start();
        Workspace workspace = (Workspace) ModuleRegistry.getInstance().getModule(1);
        XElementText shown = null;
        for (XScreenView view : find(workspace, XScreenView.class)) {
            for (XElement element : view.getElements()) {
                if (element.attrs.getItemId() == text.attrs.getItemId()) {
                    shown = (XElementText) element;
                }
            }
        }
        assertEquals(0xFF336699, shown.textColor);
    }

    @Test
    public void undoAndRedoOfTheSaveTabMoveTheElementBackAndForth() {
        XElement element = add(R.string.xscreen_element_Image);
        int x = element.x;
        int y = element.y;
        drag(element.x + 1, element.y + 1, 30, 40);
        assertNotEquals(x, element.x);
        // the menu key shows the save tab with its undo and redo buttons
        launcher.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        settle(500);

        tap(editor.findViewById(R.id.xsceen_edit_pre));
        assertEquals(x, element.x);
        assertEquals(y, element.y);
        tap(editor.findViewById(R.id.xsceen_edit_next));
        assertEquals(x + 30, element.x);
        assertEquals(y + 40, element.y);
    }

    @Test
    public void resizedRotatedAndRealignedElementIsSaved() {
        XElement image = add(R.string.xscreen_element_Image);
        int width = image.width;
        // the quick-edit frame's rod resizes, its handle turns
        GLViewGroup frame = find(editor, XScreenQuickEditView.class).get(0);
        Rect rod = rect(frame.getChildAt(2));
        drag(rod.centerX(), rod.centerY(), 20, 20);
        Rect handle = rect(frame.getChildAt(3));
        drag(handle.centerX(), handle.centerY(), -20, 60);
        GLView position = tab(R.id.position_layout);
        position.findViewById(R.id.anchor).performClick();
        settle(300);
        Rect anchor = rect(find(position, GLAnchorView.class).get(0));
        StartedLauncher.touch(launcher, MotionEvent.ACTION_DOWN, anchor.left + 1, anchor.top + 1);
        StartedLauncher.touch(launcher, MotionEvent.ACTION_UP, anchor.left + 1, anchor.top + 1);
        settle(100);
        assertTrue(image.width > width);
        assertNotEquals(0, image.rotation);
        saveAsNew(launcher, editor);

        XElement saved = load(image);
        assertEquals(image.width, saved.width);
        assertEquals(image.rotation, saved.rotation);
        assertEquals(0, saved.alignment);
    }

    @Test
    public void appBoundInTheAttributeTabIsSavedAsAttribute62() {
        XElement text = add(R.string.xscreen_element_text);
        tab(R.id.attribute_layout).findViewById(R.id.apps_text).performClick();
        AlertDialog apps = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf((ListView) apps.findViewById(R.id.list_view)).performItemClick(0);
        assertEquals(1, text.sourceType);
        saveAsNew(launcher, editor);

        assertEquals(String.valueOf(((ItemInfo) text.getSource()).getId()), attributes(text).get(62));
    }

    @Test
    public void tapAnimationAndTransitionStartAreSaved() {
        XElement square = add(R.string.xscreen_element_shape_square);
        GLView attribute = tab(R.id.attribute_layout);
        attribute.findViewById(R.id.animation).performClick();
        attribute.findViewById(R.id.animation_shake).performClick();
        attribute.findViewById(R.id.transition).performClick();
        attribute.findViewById(R.id.transition_switcher).performClick();
        settle(300);
        // the transition panel's frame stands on the element; it is dragged to where it starts
        drag(square.x + square.width / 2, square.y + square.height / 2, -40, -60);
        attribute.findViewById(R.id.transition_fade).performClick();
        saveAsNew(launcher, editor);

        Map<Integer, String> saved = attributes(square);
        assertEquals("1", saved.get(84));
        assertEquals(String.valueOf(square.x - 40), saved.get(77));
        assertEquals(String.valueOf(square.y - 60), saved.get(78));
        assertEquals("0", saved.get(81));
    }

    @Test
    public void deletedElementLosesItsRow() {
        XElement square = add(R.string.xscreen_element_shape_square);
        saveAsNew(launcher, editor);
        openFromDeskMenu();
        editor.selectElement(findElement(square.attrs.getItemId()));
        settle(300);

        tap(editor.findViewById(R.id.delete_layout));
        ((TextViewDialog) ShadowDialog.getLatestDialog()).okButton.performClick();
        saveAsNew(launcher, editor);

        for (XScreenItem item : savedItems()) {
            assertNotEquals(square.attrs.getItemId(), item.getItemId());
        }
    }

    @Test
    public void backgroundColourIsSaved() {
        tap(editor.findViewById(R.id.xscreen_menupanel_background));
        tap(editor.findViewById(R.id.xscreen_wallpapermenu_selectcolor));
        pickColour(0xFF20A040);
        saveAsNew(launcher, editor);

        assertEquals(0xFF20A040, BitmapFactory.decodeFile(backgroundPath()).getPixel(0, 0));
    }

    @Test
    public void pickedAndCroppedBackgroundAndItsFilterAreSaved() throws Exception {
        tap(editor.findViewById(R.id.xscreen_menupanel_background));
        tap(editor.findViewById(R.id.xscreen_wallpapermenu_selectimage));
        ShadowActivity shadow = shadowOf(launcher);
        Intent pick = shadow.getNextStartedActivityForResult().intent;
        File picked = new File(launcher.getCacheDir(), "picked.png");
        Bitmap image = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        image.eraseColor(0xFF8040C0);
        BitmapUtil.saveBitmap(picked.getPath(), image, Bitmap.CompressFormat.PNG, 100);
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Intent crop = shadow.getNextStartedActivityForResult().intent;
        Activity cropper = Robolectric.buildActivity(CropImageActivity.class, crop).setup().get();
        cropper.findViewById(R.id.ok).performClick();
        for (int i = 0; i < 100 && !cropper.isFinishing(); i++) {
            settle(100);
        }
        shadow.receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        saveAsNew(launcher, editor);
        String croppedPath = backgroundPath();
        assertEquals(0xFF8040C0, BitmapFactory.decodeFile(croppedPath).getPixel(5, 5));

        // a filter needs an image background saved before
        openFromDeskMenu();
        tap(editor.findViewById(R.id.xscreen_menupanel_background));
        tap(editor.findViewById(R.id.xscreen_wallpapermenu_imagefilter));
        settle(500);
        XScreenFilterEffectsPanel filterPanel = find(editor, XScreenFilterEffectsPanel.class).get(0);
        tap(find(filterPanel, GLAdapterView.class).get(0).getChildAt(3));
        launcher.onBackPressed();
        ((TextViewDialog) ShadowDialog.getLatestDialog()).okButton.performClick();
        settle(500);
        saveAsNew(launcher, editor);

        assertEquals(croppedPath + "_0", backgroundPath());
        assertTrue(new File(backgroundPath()).exists());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void eyedropperPicksTheColourUnderItsMarker() {
        XElement square = add(R.string.xscreen_element_shape_square);
        XElementText text = (XElementText) add(R.string.xscreen_element_text);
        GLView style = tab(R.id.decor_layout);
        style.findViewById(R.id.font).performClick();
        style.findViewById(R.id.font_color_pannel).performClick();
        ColorPickerDialog picker = (ColorPickerDialog) ShadowDialog.getLatestDialog();
        button(picker, launcher.getString(R.string.xscreen_color_picker_pick)).performClick();
        settle(300);
        // the marker follows the finger onto the square, then its button takes the colour there
        int x = square.x + square.width / 4;
        int y = square.y + square.height / 4;
        StartedLauncher.touch(launcher, MotionEvent.ACTION_DOWN, x, y);
        StartedLauncher.touch(launcher, MotionEvent.ACTION_MOVE, x, y);
        StartedLauncher.touch(launcher, MotionEvent.ACTION_UP, x, y);
        settle(100);
        tap(find(editor, XScreenEditColorPickLayer.class).get(0).findViewById(R.id.color_pick_ok_botton));

        assertTrue(picker.isShowing());
        button(picker, launcher.getString(android.R.string.ok)).performClick();
        int[] shown = new int[1];
        screen.requestBitmapCapture(bitmap -> shown[0] = bitmap.getPixel(x, y));
        assertNotEquals(0, shown[0]);
        assertEquals(shown[0], text.textColor);
    }

    @Test
    public void elementPickedInTheLayerPanelIsBroughtForwardInTheSelectTab() {
        XElement text = add(R.string.xscreen_element_text);
        XElement square = add(R.string.xscreen_element_shape_square);
        tap(editor.findViewById(R.id.xscreen_menupanel_layer));
        XScreenLayerPanelV2 layers = find(editor, XScreenLayerPanelV2.class).get(0);
        tap(find(layers, GLAdapterView.class).get(0).getChildAt(screen.getElements().indexOf(text)));
        assertEquals(text, editor.selectedElement);
        // the layer panel slides away; the tool panel under it takes the taps again
        launcher.onBackPressed();
        settle(500);
        tap(editor.findViewById(R.id.select_layout));
        tap(toolPanel.getCurrentLayout().findViewById(R.id.btn_forward));
        saveAsNew(launcher, editor);

        assertTrue(load(text).bottom > load(square).bottom);
    }

    /**
     * Lets the time pass while the surface draws its frames, then lets the worker finish, twice,
     * as what it hands back may hand it more.
     */
    private void settle(long millis) {
        StartedLauncher.frames(launcher, millis);
        for (int i = 0; i < 2; i++) {
            TaskRunner.flush();
            StartedLauncher.frames(launcher, 16);
        }
    }

    private void tap(GLView view) {
        HomeUser.tap(launcher, view);
        settle(16);
    }

    private void drag(int x, int y, int dx, int dy) {
        StartedLauncher.touch(launcher, MotionEvent.ACTION_DOWN, x, y);
        for (int i = 1; i <= 4; i++) {
            StartedLauncher.touch(launcher, MotionEvent.ACTION_MOVE, x + dx * i / 4, y + dy * i / 4);
            settle(300);
        }
        StartedLauncher.touch(launcher, MotionEvent.ACTION_UP, x + dx, y + dy);
        settle(300);
    }

    /** The menu key opens the desk menu; its edit entry opens the editor on the current screen. */
    private void openFromDeskMenu() {
        settle(3000);
        launcher.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        settle(300);
        tap(launcher.getTopContainer().findViewById(R.id.menu_edit).findViewById(R.id.icon));
    }

    /** The elements panel's tile with this title, tapped: it adds the element and selects it. */
    private XElement add(int title) {
        tap(editor.findViewById(R.id.xscreen_menupanel_add));
        for (XScreenPanelElementView tile : find(editor, XScreenPanelElementView.class)) {
            if (tile.getItem().titleResId == title) {
                tile.performClick();
            }
        }
        settle(500);
        return editor.selectedElement;
    }

    /** A tab of the tool panel, opened for the selected element: its panel. */
    private GLView tab(int id) {
        editor.findViewById(id).performClick();
        settle(500);
        return toolPanel.getCurrentLayout();
    }

    private void pickColour(int colour) {
        ColorPickerDialog picker = (ColorPickerDialog) ShadowDialog.getLatestDialog();
        picker.setColor(colour);
        button(picker, launcher.getString(android.R.string.ok)).performClick();
        settle(100);
    }

    private List<XScreenItem> savedItems() {
        List<XScreenItem> items = new ArrayList<XScreenItem>();
        for (XScreenItem item : new LauncherDataAccess(launcher.getContentResolver()).loadWidgets(launcher)) {
            if (item.getScreenId() == screen.getScreenId()) {
                items.add(item);
            }
        }
        return items;
    }

    private XElement load(XElement element) {
        for (XScreenItem item : savedItems()) {
            if (item.getItemId() == element.attrs.getItemId()) {
                return ElementFactory.createElementFromItem(item);
            }
        }
        throw new AssertionError("element not saved");
    }

    private XElement findElement(int itemId) {
        for (XElement element : screen.getElements()) {
            if (element.attrs.getItemId() == itemId) {
                return element;
            }
        }
        return null;
    }

    /** The element's rows in x_attribute: attribute id to value. */
    private Map<Integer, String> attributes(XElement element) {
        Map<Integer, String> values = new HashMap<Integer, String>();
        Cursor cursor = launcher.getContentResolver().query(XAttributeTable.CONTENT_URI,
                new String[] { "attr_id", "attr_value" }, "x_screen_item_id=?",
                new String[] { String.valueOf(element.attrs.getItemId()) }, null);
        while (cursor.moveToNext()) {
            values.put(cursor.getInt(0), cursor.getString(1));
        }
        cursor.close();
        return values;
    }

    private String backgroundPath() {
        for (ScreenInfo info : new LauncherDataAccess(launcher.getContentResolver()).loadScreens(launcher)) {
            if (info instanceof XScreen && info.getId() == screen.getScreenId()) {
                return ((XScreen) info).getBgImgPath();
            }
        }
        return null;
    }

    private static Rect rect(GLView view) {
        Rect rect = new Rect();
        view.getGlobalVisibleRect(rect);
        return rect;
    }

    private static Button button(Dialog dialog, String text) {
        List<View> views = new ArrayList<View>();
        views.add(dialog.getWindow().getDecorView());
        for (int i = 0; i < views.size(); i++) {
            View view = views.get(i);
            if (view instanceof Button && text.equalsIgnoreCase(((Button) view).getText().toString())) {
                return (Button) view;
            }
            if (view instanceof ViewGroup) {
                for (int j = 0; j < ((ViewGroup) view).getChildCount(); j++) {
                    views.add(((ViewGroup) view).getChildAt(j));
                }
            }
        }
        throw new AssertionError("no button " + text);
    }

    private static <T> List<T> find(GLView view, Class<T> type) {
        List<T> found = new ArrayList<T>();
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        if (view instanceof GLViewGroup) {
            GLViewGroup group = (GLViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                found.addAll(find(group.getChildAt(i), type));
            }
        }
        return found;
    }
}

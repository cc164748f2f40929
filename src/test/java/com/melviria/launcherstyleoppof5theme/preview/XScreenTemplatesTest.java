package com.melviria.launcherstyleoppof5theme.preview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;

import com.go.gl.view.GLView;
import com.go.gl.view.GLViewGroup;
import com.melviria.launcherstyleoppof5theme.HomeUser;
import com.melviria.launcherstyleoppof5theme.LauncherActivity;
import com.melviria.launcherstyleoppof5theme.R;
import com.melviria.launcherstyleoppof5theme.StartedLauncher;
import com.melviria.launcherstyleoppof5theme.common.dialog.BaseOptionDialog;
import com.melviria.launcherstyleoppof5theme.common.manager.ModuleRegistry;
import com.melviria.launcherstyleoppof5theme.common.manager.TaskRunner;
import com.melviria.launcherstyleoppof5theme.common.util.FileUtils;
import com.melviria.launcherstyleoppof5theme.llstore.activity.ThemeShareActivity;
import com.melviria.launcherstyleoppof5theme.preview.itemview.PreviewXScreenGroupitemView;
import com.melviria.launcherstyleoppof5theme.workspace.Workspace;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.XScreenView;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.edit.TextViewDialog;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.edit.XScreenEditView;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.edit.XScreenSavedAnimationPreview;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The template list of the screen preview: packages from the launcher's assets and installed ones,
 * added as custom screens after their version check, deleted and shared; their previews decoded
 * as on a device.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class XScreenTemplatesTest {

    @Test
    public void templateForANewerLauncherAsksFirstAndIsAddedOnlyWhenIgnored() throws Exception {
        LauncherActivity launcher = StartedLauncher.start();
        install(7, 2, "2");
        Preview preview = openPreview(launcher);
        Workspace workspace = (Workspace) ModuleRegistry.getInstance().getModule(1);
        int screens = workspace.getChildCount();

        GLViewGroup items = openGroup(preview, 7);
        items.getChildAt(0).performClick();
        BaseOptionDialog dialog = (BaseOptionDialog) ShadowDialog.getLatestDialog();
        dialog.getOkButton().performClick();
        Intent market = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertTrue(market.getDataString(), market.getDataString().endsWith("id=" + launcher.getPackageName()));
        assertEquals(screens, workspace.getChildCount());

        items.getChildAt(0).performClick();
        ((BaseOptionDialog) ShadowDialog.getLatestDialog()).getCancelButton().performClick();
        idle(1000);
        assertEquals(screens + 1, workspace.getChildCount());
        assertTrue(workspace.getChildAt(screens) instanceof XScreenView);
    }

    @Test
    public void deletedTemplatesLeaveTheListAndTheirFiles() throws Exception {
        LauncherActivity launcher = StartedLauncher.start();
        File sports = install(7, 1, "0");
        File news = install(8, 2, "0");
        Preview preview = openPreview(launcher);

        // one screen of a package: only its folder goes
        GLViewGroup items = openGroup(preview, 8);
        items.getChildAt(0).performLongClick();
        ((BaseOptionDialog) ShadowDialog.getLatestDialog()).getOkButton().performClick();
        idle(1000);
        assertEquals(1, items.getChildCount());
        assertEquals(1, news.list((dir, name) -> name.matches("\\d+")).length);

        // a whole package, from the group list
        preview.onBackPressed();
        idle(1000);
        GLView group = findGroup(preview, 7);
        group.performLongClick();
        ((BaseOptionDialog) ShadowDialog.getLatestDialog()).getOkButton().performClick();
        idle(1000);
        assertFalse(sports.exists());
        assertNull(findGroup(preview, 7));
    }

    @Test
    public void sharedTemplateOpensTheShareScreenWithItsPreviews() throws Exception {
        LauncherActivity launcher = StartedLauncher.start();
        File sports = install(7, 2, "0");
        Preview preview = openPreview(launcher);
        openGroup(preview, 7);

        // a finger's tap on the share button
        HomeUser.tap(launcher, preview.findViewById(R.id.share_button));
        idle(300);

        Intent share = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ThemeShareActivity.class.getName(), share.getComponent().getClassName());
        assertEquals(7, share.getLongExtra("theme_id", -1));
        assertEquals(new File(sports, "0/res/drawable/preview").getAbsolutePath(),
                share.getStringArrayListExtra("xpackage_infomation").get(0));
        assertEquals(2, share.getStringArrayListExtra("xpackage_infomation").size());

        // the share screen sends the chosen preview to the chosen app
        shadowOf(launcher.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("image/*"),
                HomeUser.activity("com.example.chat", "Send"));
        ThemeShareActivity shareScreen = Robolectric.buildActivity(ThemeShareActivity.class, share).setup().get();
        GLView content = shareScreen.getGlContentView().getContentView();
        GLViewGroup previews = (GLViewGroup) content.findViewById(R.id.share_list_layout);
        idle(1000);
        previews.getChildAt(0).performClick();
        GLViewGroup apps = (GLViewGroup) content.findViewById(R.id.share_apps);
        idle(1000);
        apps.getChildAt(0).performClick();
        Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.example.chat", sent.getComponent().getPackageName());
        assertTrue(new File(((Uri) sent.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).exists());
    }

    // ---- steps shared with the other custom screen tests

    /** Runs the main looper's clock forward, then lets the worker go on. */
    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        TaskRunner.flush();
        StartedLauncher.idle(20);
    }

    /** The desk menu (menu key), then its screen preview entry. */
    public static Preview openPreview(LauncherActivity launcher) {
        launcher.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        // the desk menu comes and goes as it is drawn
        StartedLauncher.frames(launcher, 300);
        launcher.getTopContainer().findViewById(R.id.menu_screen_view).findViewById(R.id.icon).performClick();
        StartedLauncher.frames(launcher, 300);
        Preview preview = (Preview) ModuleRegistry.getInstance().getModule(12);
        // the template list loads 800 ms after the preview opens
        for (int i = 0; i < 10; i++) {
            idle(500);
        }
        assertEquals(GLView.VISIBLE, preview.getVisibility());
        return preview;
    }

    /** Taps the template package in the preview's list and returns the list of its screens. */
    public static GLViewGroup openGroup(Preview preview, long packageId) {
        GLView group = findGroup(preview, packageId);
        assertNotNull("package " + packageId + " listed", group);
        group.performClick();
        idle(1000);
        return HomeUser.find(preview, XScreenContentView.class);
    }

    /**
     * Adds the launcher's own template (package 0, from its assets) as a custom screen, the way
     * the preview's template list does, and closes the preview.
     */
    public static XScreenView addTemplateScreen(LauncherActivity launcher) {
        Preview preview = openPreview(launcher);
        Workspace workspace = (Workspace) ModuleRegistry.getInstance().getModule(1);
        int screens = workspace.getChildCount();
        openGroup(preview, 0).getChildAt(0).performClick();
        idle(1000);
        // back leaves the template's screens, then the expanded preview, then the preview
        for (int i = 0; i < 5 && preview.isVisible(); i++) {
            preview.onBackPressed();
            idle(1000);
        }
        assertFalse(preview.isVisible());
        assertEquals(screens + 1, workspace.getChildCount());
        return (XScreenView) workspace.getChildAt(screens);
    }

    /** The custom screen becomes the current one; the desk menu's edit entry opens the editor. */
    public static XScreenEditView openEditor(LauncherActivity launcher, XScreenView screen) {
        Workspace workspace = (Workspace) ModuleRegistry.getInstance().getModule(1);
        workspace.setCurrentScreen(workspace.indexOfChild(screen));
        StartedLauncher.frames(launcher, 1000);
        launcher.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        StartedLauncher.frames(launcher, 300);
        launcher.getTopContainer().findViewById(R.id.menu_edit).findViewById(R.id.icon).performClick();
        StartedLauncher.frames(launcher, 1000);
        XScreenEditView editor = HomeUser.find(launcher.getTopContainer(), XScreenEditView.class);
        assertEquals(GLView.VISIBLE, editor.getVisibility());
        return editor;
    }

    /**
     * The editor's save, as a new template version: the editor closes when it is written, then the
     * saved screen's animations play once.
     */
    public static void saveAsNew(LauncherActivity launcher, XScreenEditView editor) {
        editor.findViewById(R.id.xscreen_menupanel_save).performClick();
        ((TextViewDialog) ShadowDialog.getLatestDialog()).okButton.performClick();
        GLView played = HomeUser.find(launcher.getTopContainer(), XScreenSavedAnimationPreview.class);
        for (int i = 0; i < 20 && (editor.isVisible() || played.isVisible()); i++) {
            StartedLauncher.frames(launcher, 500);
            TaskRunner.flush();
        }
        assertFalse(editor.isVisible() || played.isVisible());
    }

    private static GLView findGroup(Preview preview, long packageId) {
        GLViewGroup groups = HomeUser.find(preview, XScreenGroupContentView.class);
        for (int i = 0; i < groups.getChildCount(); i++) {
            GLView child = groups.getChildAt(i);
            PreviewXScreenGroupitemView group = (PreviewXScreenGroupitemView) child.findViewById(R.id.preview_xscreen_group);
            if (group.getItemGroup().getXPkgId() == packageId) {
                return child;
            }
        }
        return null;
    }

    /**
     * An installed template package: a manifest and the given number of screens, each with a
     * preview and the element version it needs.
     */
    private static File install(long id, int screens, String elementVersion) throws Exception {
        File folder = new File(FileUtils.getIconDir(), String.valueOf(id));
        write(new File(folder, "manifest.xml"), "<manifest xpackage_name=\"Package " + id + "\" color=\"#336699\" />");
        for (int i = 0; i < screens; i++) {
            write(new File(folder, i + "/xscreen.xml"), "<xscreen title=\"Screen " + i
                    + "\" img=\"@drawable/preview\" max_xelement_version=\"" + elementVersion
                    + "\"><xelement x=\"10dp\" y=\"10dp\" width=\"100dp\" height=\"40dp\" type=\"0\">"
                    + "<xattribute id=\"0\" value=\"Hello\" /></xelement></xscreen>");
            File preview = new File(folder, i + "/res/drawable/preview");
            preview.getParentFile().mkdirs();
            android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(9, 16, android.graphics.Bitmap.Config.ARGB_8888);
            try (FileOutputStream out = new FileOutputStream(preview)) {
                bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        return folder;
    }

    private static void write(File file, String text) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes("UTF-8"));
        }
    }
}

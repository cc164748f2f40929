package com.melviria.launcherstyleoppof5theme.adding;

import static com.melviria.launcherstyleoppof5theme.HomeUser.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;

import com.go.gl.view.GLView;
import com.go.gl.widget.GLEditText;
import com.melviria.launcherstyleoppof5theme.HomeUser;
import com.melviria.launcherstyleoppof5theme.LauncherActivity;
import com.melviria.launcherstyleoppof5theme.R;
import com.melviria.launcherstyleoppof5theme.StartedLauncher;
import com.melviria.launcherstyleoppof5theme.common.info.AppInfo;
import com.melviria.launcherstyleoppof5theme.common.info.FolderInfo;
import com.melviria.launcherstyleoppof5theme.common.info.ShortcutInfo;
import com.melviria.launcherstyleoppof5theme.common.database.dbtables.XAttributeTable;
import com.melviria.launcherstyleoppof5theme.common.manager.XPackageLoader;
import com.melviria.launcherstyleoppof5theme.common.model.XScreen;
import com.melviria.launcherstyleoppof5theme.common.privacy.CompositePrivacyFilter;
import com.melviria.launcherstyleoppof5theme.common.receivers.AppMonitor;
import com.melviria.launcherstyleoppof5theme.folder.Folder;
import com.melviria.launcherstyleoppof5theme.preview.XScreenTemplatesTest;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.XScreenView;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.data.XElement;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.edit.XScreenEditView;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.edit.XScreenToolPanel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The action picker of the custom screen editor: an element's tap action chosen from the apps,
 * the shortcuts or a folder is saved with the screen, and a tap on the element then starts it.
 */
@RunWith(RobolectricTestRunner.class)
public class ActionSelectedViewTest {

    private static final ComponentName NOTES = new ComponentName("com.example.notes", "com.example.notes.Main");

    private LauncherActivity launcher;
    private XScreenView screen;
    private XScreenEditView editor;

    @Test
    public void elementBoundToAnAppStartsItWhenTapped() {
        StartedLauncher.installApp(NOTES);
        ActionSelectedView picker = openPicker();
        picker.findViewById(R.id.action_select_app).performClick();
        HomeUser.settle(300);
        for (GLView icon : HomeUser.tagged(picker.findViewById(R.id.action_select_app_content), AppInfo.class)) {
            if (NOTES.equals(((AppInfo) icon.getTag()).getComponentName())) {
                icon.performClick();
            }
        }
        HomeUser.settle(300);

        XElement element = bound();
        XScreenTemplatesTest.saveAsNew(launcher, editor);
        assertEquals(String.valueOf(((AppInfo) element.getSource()).getId()), attribute(element, 62));
        element.getView2().performClick();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(NOTES, started.getComponent());
    }

    @Test
    public void elementBoundToAShortcutStartsItsIntentWhenTapped() throws Exception {
        ResolveInfo dial = HomeUser.activity("com.example.contacts", "com.example.contacts.DirectDial");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_CREATE_SHORTCUT), dial);
        ActionSelectedView picker = openPicker();
        picker.findViewById(R.id.action_select_shortcut).performClick();
        HomeUser.settle(300);
        HomeUser.tagged(picker.findViewById(R.id.action_select_shortcut_content), ResolveInfo.class).get(0).performClick();
        HomeUser.settle(300);
        // the shortcut's own activity makes the shortcut and hands it back
        ShadowActivity.IntentForResult create = shadowOf(launcher).getNextStartedActivityForResult();
        assertEquals("com.example.contacts.DirectDial", create.intent.getComponent().getClassName());
        Intent dialAnn = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:5551234"));
        shadowOf(launcher).receiveResult(create.intent, Activity.RESULT_OK,
                new Intent().putExtra(Intent.EXTRA_SHORTCUT_INTENT, dialAnn).putExtra(Intent.EXTRA_SHORTCUT_NAME, "Call Ann"));
        HomeUser.settle(300);

        XElement element = bound();
        XScreenTemplatesTest.saveAsNew(launcher, editor);
        assertEquals(String.valueOf(((ShortcutInfo) element.getSource()).getId()), attribute(element, 64));
        // the saved template writes the call out, and a shared copy of it loses the number
        XScreen saved = (XScreen) screen.getTag();
        File template = new XPackageLoader(launcher).getXScreenFile(saved.getXPkgId(), saved.getXPkgScreenIndex());
        String call = null;
        for (String line : Files.readAllLines(template.toPath())) {
            if (line.contains("id=\"64\"")) {
                call = line.trim();
            }
        }
        assertTrue(call, call.contains("tel:5551234"));
        assertEquals("<xattribute id=\"63\" value=\"1\" />", new CompositePrivacyFilter().rewrite(call));
        element.getView2().performClick();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, started.getAction());
        assertEquals("tel:5551234", started.getDataString());
    }

    @Test
    public void elementBoundToAFolderOpensItWhenTapped() {
        ActionSelectedView picker = openPicker();
        picker.findViewById(R.id.action_select_folder).performClick();
        HomeUser.settle(300);
        picker.findViewById(R.id.action_custom_folder).performClick();
        HomeUser.settle(300);

        XElement element = bound();
        XScreenTemplatesTest.saveAsNew(launcher, editor);
        assertEquals(String.valueOf(((FolderInfo) element.getSource()).getId()), attribute(element, 65));
        element.getView2().performClick();
        HomeUser.settle(1000);
        assertEquals(GLView.VISIBLE, find(launcher.getTopContainer(), Folder.class).getVisibility());
    }

    @Test
    public void appRenamedWhileTheSearchHidesItKeepsOneIconWithItsNewName() {
        ComponentName maps = HomeUser.install("com.example.maps", "Maps");
        HomeUser.install("com.example.notes", "Notes");
        ActionSelectedView picker = openPicker();
        picker.findViewById(R.id.action_select_app).performClick();
        HomeUser.settle(300);
        assertTrue(listedApps(picker).contains(maps));
        GLEditText search = (GLEditText) picker.findViewById(R.id.action_select_app_search);
        search.setText("Notes");
        assertFalse(listedApps(picker).contains(maps));

        // an update of the app renames it
        shadowOf(launcher.getPackageManager()).addActivityIfNotPresent(maps).nonLocalizedLabel = "Atlas";
        new AppMonitor().onReceive(launcher, new Intent(Intent.ACTION_PACKAGE_CHANGED,
                Uri.parse("package:" + maps.getPackageName())));
        HomeUser.settle(500);
        search.setText("");

        assertEquals(1, Collections.frequency(listedApps(picker), maps));
        HomeUser.icon(picker.findViewById(R.id.action_select_app_content), "Atlas");
    }

    /** The apps that the picker's app list shows. */
    private List<ComponentName> listedApps(ActionSelectedView picker) {
        List<ComponentName> apps = new ArrayList<ComponentName>();
        for (GLView icon : HomeUser.tagged(picker.findViewById(R.id.action_select_app_content), AppInfo.class)) {
            apps.add(((AppInfo) icon.getTag()).getComponentName());
        }
        return apps;
    }

    /**
     * The editor on a custom screen of the launcher's template: the attribute tab's action entry
     * opens the picker for the element the editor selected.
     */
    private ActionSelectedView openPicker() {
        launcher = StartedLauncher.start();
        screen = XScreenTemplatesTest.addTemplateScreen(launcher);
        editor = XScreenTemplatesTest.openEditor(launcher, screen);
        XScreenToolPanel tools = find(editor, XScreenToolPanel.class);
        editor.findViewById(R.id.attribute_layout).performClick();
        HomeUser.settle(500);
        tools.getCurrentLayout().findViewById(R.id.action_text).performClick();
        HomeUser.settle(500);
        ActionSelectedView picker = find(launcher.getTopContainer(), ActionSelectedView.class);
        assertEquals(GLView.VISIBLE, picker.getVisibility());
        return picker;
    }

    /** The element the pick went to. */
    private XElement bound() {
        for (XElement element : screen.getElements()) {
            if (element.getSource() != null) {
                return element;
            }
        }
        throw new AssertionError("no element took the action");
    }

    /** The stored value of the element's attribute, or null. */
    private String attribute(XElement element, int id) {
        Cursor c = launcher.getContentResolver().query(XAttributeTable.CONTENT_URI, new String[] { "attr_value" },
                "x_screen_item_id = ? and attr_id = ?", new String[] { String.valueOf(element.attrs.getItemId()),
                        String.valueOf(id) }, null);
        String value = c.moveToFirst() ? c.getString(0) : null;
        c.close();
        return value;
    }
}

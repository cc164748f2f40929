package com.melviria.launcherstyleoppof5theme.adding;

import static com.melviria.launcherstyleoppof5theme.HomeUser.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNull;

import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.KeyEvent;

import com.go.gl.view.GLView;
import com.go.gl.view.GLViewGroup;
import com.melviria.launcherstyleoppof5theme.HomeUser;
import com.melviria.launcherstyleoppof5theme.LauncherActivity;
import com.melviria.launcherstyleoppof5theme.R;
import com.melviria.launcherstyleoppof5theme.StartedLauncher;
import com.melviria.launcherstyleoppof5theme.common.info.AppInfo;
import com.melviria.launcherstyleoppof5theme.common.info.AppWidgetInfo;
import com.melviria.launcherstyleoppof5theme.common.info.FakeInfo;
import com.melviria.launcherstyleoppof5theme.common.info.FolderInfo;
import com.melviria.launcherstyleoppof5theme.common.info.ItemInfo;
import com.melviria.launcherstyleoppof5theme.common.info.ShortcutInfo;
import com.melviria.launcherstyleoppof5theme.common.database.dbtables.ScreenItemTable;
import com.melviria.launcherstyleoppof5theme.common.items.ScreenItem;
import com.melviria.launcherstyleoppof5theme.common.manager.ModuleRegistry;
import com.melviria.launcherstyleoppof5theme.common.model.WidgetGroupInfo;
import com.melviria.launcherstyleoppof5theme.common.receivers.AppMonitor;
import com.melviria.launcherstyleoppof5theme.common.views.icon.IconView;
import com.melviria.launcherstyleoppof5theme.folder.Folder;
import com.melviria.launcherstyleoppof5theme.preview.XScreenTemplatesTest;
import com.melviria.launcherstyleoppof5theme.workspace.Workspace;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * The adding panel of the started launcher, opened from the desk menu: its tabs put apps, folders,
 * widgets, shortcuts and built-in items on the current screen, and its screen strip picks that
 * screen.
 */
@RunWith(RobolectricTestRunner.class)
public class AddingViewTest {

    private static final ComponentName NOTES = new ComponentName("com.example.notes", "com.example.notes.Main");

    private LauncherActivity launcher;

    @Test
    public void tappedAppIsAddedToTheCurrentScreen() {
        StartedLauncher.installApp(NOTES);
        AddingView adding = open();
        GLView app = null;
        for (GLView icon : HomeUser.tagged(adding.findViewById(R.id.app_content), AppInfo.class)) {
            if (NOTES.equals(((AppInfo) icon.getTag()).getComponentName())) {
                app = icon;
            }
        }
        app.performClick();
        HomeUser.settle(1000);

        GLView shown = StartedLauncher.findItem(workspace().getCurrentScreenView(), NOTES);
        assertNotNull("the icon is on the current screen", shown);
        assertEquals(1, HomeUser.rows(ScreenItemTable.CONTENT_URI, "id = ?", ((ScreenItem) shown.getTag()).getItemId()));
    }

    @Test
    public void folderTabAddsAFolderAndOpensIt() {
        AddingView adding = open();
        adding.findViewById(R.id.add_folder).performClick();
        HomeUser.settle(500);
        adding.findViewById(R.id.submit).performClick();
        HomeUser.settle(500);

        List<GLView> folders = HomeUser.tagged(workspace().getCurrentScreenView(), ScreenItem.class);
        ScreenItem folder = null;
        for (GLView view : folders) {
            if (((ScreenItem) view.getTag()).getItemInfo() instanceof FolderInfo) {
                folder = (ScreenItem) view.getTag();
            }
        }
        assertNotNull("a folder is on the current screen", folder);
        assertEquals(1, HomeUser.rows(ScreenItemTable.CONTENT_URI, "id = ?", folder.getItemId()));
        assertEquals(GLView.VISIBLE, find(launcher.getTopContainer(), Folder.class).getVisibility());
    }

    @Test
    public void widgetOfItsGroupIsAddedToTheCurrentScreen() {
        AppWidgetProviderInfo clock = new AppWidgetProviderInfo();
        clock.provider = new ComponentName("com.example.clock", "com.example.clock.ClockWidget");
        clock.label = "Clock";
        clock.minWidth = 100;
        clock.minHeight = 50;
        clock.icon = 1;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addDrawableResolution("com.example.clock", 1,
                new BitmapDrawable(RuntimeEnvironment.getApplication().getResources(),
                        Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888)));
        AppWidgetManager widgets = AppWidgetManager.getInstance(RuntimeEnvironment.getApplication());
        shadowOf(widgets).addInstalledProvider(clock);
        shadowOf(widgets).setAllowedToBindAppWidgets(true);
        StartedLauncher.installApp(new ComponentName("com.example.clock", "com.example.clock.Main"));
        AddingView adding = open();
        group(adding, "com.example.clock").performClick();
        HomeUser.settle(500);
        HomeUser.tagged(adding.findViewById(R.id.widget_list), AppWidgetProviderInfo.class).get(0).performClick();
        HomeUser.settle(500);

        int shown = 0;
        for (GLView view : HomeUser.tagged(workspace().getCurrentScreenView(), ScreenItem.class)) {
            ItemInfo info = ((ScreenItem) view.getTag()).getItemInfo();
            if (info instanceof AppWidgetInfo && clock.provider.equals(((AppWidgetInfo) info).getComponentName())) {
                shown++;
            }
        }
        assertEquals(1, shown);
    }

    /** Picks the contacts app's direct-dial shortcut; returns the request it starts. */
    private ShadowActivity.IntentForResult pickDirectDialShortcut() {
        StartedLauncher.installApp(new ComponentName("com.example.contacts", "com.example.contacts.Main"));
        ResolveInfo dial = HomeUser.activity("com.example.contacts", "com.example.contacts.DirectDial");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_CREATE_SHORTCUT), dial);
        AddingView adding = open();
        group(adding, "com.example.contacts").performClick();
        HomeUser.settle(500);
        HomeUser.tagged(adding.findViewById(R.id.widget_list), ResolveInfo.class).get(0).performClick();
        return shadowOf(launcher).getNextStartedActivityForResult();
    }

    @Test
    public void shortcutOfItsGroupIsAddedOnceItsActivityMadeIt() {
        ShadowActivity.IntentForResult create = pickDirectDialShortcut();
        assertEquals("com.example.contacts.DirectDial", create.intent.getComponent().getClassName());
        Intent call = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:5551234"));
        shadowOf(launcher).receiveResult(create.intent, Activity.RESULT_OK,
                new Intent().putExtra(Intent.EXTRA_SHORTCUT_INTENT, call).putExtra(Intent.EXTRA_SHORTCUT_NAME, "Call Ann")
                        .putExtra(Intent.EXTRA_SHORTCUT_ICON, Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888)));
        HomeUser.settle(500);

        ScreenItem shortcut = null;
        for (GLView view : HomeUser.tagged(workspace().getCurrentScreenView(), ScreenItem.class)) {
            ItemInfo info = ((ScreenItem) view.getTag()).getItemInfo();
            if (info instanceof ShortcutInfo && call.filterEquals(((ShortcutInfo) info).getIntent())) {
                shortcut = (ScreenItem) view.getTag();
            }
        }
        assertNotNull("the shortcut is on the current screen", shortcut);
        assertEquals(1, HomeUser.rows(ScreenItemTable.CONTENT_URI, "id = ?", shortcut.getItemId()));
    }

    @Test
    public void shortcutResultWithoutItsIntentAddsNothing() {
        ShadowActivity.IntentForResult create = pickDirectDialShortcut();
        int items = HomeUser.tagged(workspace().getCurrentScreenView(), ScreenItem.class).size();
        // the shortcut's activity hands back a name but no intent to start
        shadowOf(launcher).receiveResult(create.intent, Activity.RESULT_OK,
                new Intent().putExtra(Intent.EXTRA_SHORTCUT_NAME, "Call Ann"));
        HomeUser.settle(500);

        assertEquals(items, HomeUser.tagged(workspace().getCurrentScreenView(), ScreenItem.class).size());
        assertNull("no toast", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void groupOfAnAppWithAStyledLabelShowsItsName() {
        // an app without a launcher icon that only offers a shortcut, and names itself in bold
        PackageInfo tools = new PackageInfo();
        tools.packageName = "com.example.tools";
        tools.applicationInfo = new ApplicationInfo();
        tools.applicationInfo.packageName = "com.example.tools";
        SpannableString label = new SpannableString("Tools");
        label.setSpan(new StyleSpan(Typeface.BOLD), 0, 5, 0);
        tools.applicationInfo.nonLocalizedLabel = label;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(tools);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_CREATE_SHORTCUT), HomeUser.activity("com.example.tools", "com.example.tools.Torch"));
        AddingView adding = open();

        IconView group = (IconView) group(adding, "com.example.tools").findViewById(R.id.model_icon);
        assertEquals("Tools", group.getTitle());
    }

    @Test
    public void builtInItemOfTheLauncherGroupIsAddedToTheCurrentScreen() {
        AddingView adding = open();
        group(adding, launcher.getPackageName()).performClick();
        HomeUser.settle(500);
        GLView item = HomeUser.tagged(adding.findViewById(R.id.fake_list), FakeInfo.class).get(0);
        int id = ((FakeInfo) item.getTag()).getId();
        item.performClick();
        HomeUser.settle(500);

        GLView shown = StartedLauncher.findItem(workspace().getCurrentScreenView(), id);
        assertNotNull("the built-in item is on the current screen", shown);
        assertEquals(1, HomeUser.rows(ScreenItemTable.CONTENT_URI, "id = ?", ((ScreenItem) shown.getTag()).getItemId()));
    }

    @Test
    public void screenOfTheStripBecomesTheCurrentOne() {
        AddingView adding = open();
        Workspace workspace = workspace();
        int current = workspace.getCurrentScreenIndex();
        GLViewGroup strip = (GLViewGroup) adding.findViewById(R.id.screen_list);
        int other = current == 0 ? 1 : 0;
        strip.getChildAt(other).performClick();
        HomeUser.settle(1500);

        assertEquals(other, workspace.getCurrentScreenIndex());
        assertEquals(GLView.INVISIBLE, adding.getVisibility());
    }

    @Test
    public void twoAppsInstalledBackToBackLeaveOneViewPerWidgetGroup() {
        AddingView adding = open();
        group(adding, launcher.getPackageName());
        HomeUser.install("com.example.alpha", "Alpha");
        HomeUser.install("com.example.beta", "Beta");
        AppMonitor monitor = new AppMonitor();
        for (String packageName : new String[] { "com.example.alpha", "com.example.beta" }) {
            monitor.onReceive(RuntimeEnvironment.getApplication(),
                    new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + packageName)));
        }
        HomeUser.settle(500);

        List<String> shown = new ArrayList<String>();
        for (GLView view : HomeUser.tagged(adding.findViewById(R.id.widget_group_content), WidgetGroupInfo.class)) {
            shown.add(((WidgetGroupInfo) view.getTag()).getPackageName());
        }
        assertTrue("the launcher's group is shown", shown.contains(launcher.getPackageName()));
        assertEquals("one view per group", new ArrayList<String>(new LinkedHashSet<String>(shown)), shown);
    }

    /** The group of the widget tab's grid, by its package. */
    private GLView group(AddingView adding, String packageName) {
        adding.findViewById(R.id.add_widget).performClick();
        HomeUser.settle(500);
        for (GLView view : HomeUser.tagged(adding.findViewById(R.id.widget_group_content), WidgetGroupInfo.class)) {
            if (packageName.equals(((WidgetGroupInfo) view.getTag()).getPackageName())) {
                return view;
            }
        }
        throw new AssertionError("no group of " + packageName);
    }

    private AddingView open() {
        launcher = StartedLauncher.start();
        launcher.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        HomeUser.settle(300);
        launcher.getTopContainer().findViewById(R.id.menu_adding).findViewById(R.id.icon).performClick();
        HomeUser.settle(1500);
        AddingView adding = (AddingView) ModuleRegistry.getInstance().getModule(8);
        assertEquals(GLView.VISIBLE, adding.getVisibility());
        return adding;
    }

    private Workspace workspace() {
        return (Workspace) ModuleRegistry.getInstance().getModule(1);
    }
}

package com.melviria.launcherstyleoppof5theme.common.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.Settings;

import com.go.gl.view.GLView;
import com.melviria.launcherstyleoppof5theme.HomeUser;
import com.melviria.launcherstyleoppof5theme.LauncherActivity;
import com.melviria.launcherstyleoppof5theme.R;
import com.melviria.launcherstyleoppof5theme.StartedLauncher;
import com.melviria.launcherstyleoppof5theme.common.info.AppInfo;
import com.melviria.launcherstyleoppof5theme.common.info.FolderInfo;
import com.melviria.launcherstyleoppof5theme.common.info.ShortcutInfo;
import com.melviria.launcherstyleoppof5theme.common.database.dbtables.AppTable;
import com.melviria.launcherstyleoppof5theme.common.items.FolderItem;
import com.melviria.launcherstyleoppof5theme.common.items.ScreenItem;
import com.melviria.launcherstyleoppof5theme.common.views.icon.IconView;
import com.melviria.launcherstyleoppof5theme.settings.activity.DeskSettingMainActivity;
import com.melviria.launcherstyleoppof5theme.workspace.Workspace;

import java.io.File;
import java.util.Collections;

/**
 * Tapping an icon of the started launcher launches what it stands for: an app, a shortcut or the
 * action of a fake icon, on a screen, in the dock, in a folder or in the drawer.
 */
@RunWith(RobolectricTestRunner.class)
public class ItemLaunchTest {

    private static final ComponentName SETTINGS =
            new ComponentName("com.android.settings", "com.android.settings.Settings");
    private static final ComponentName CAMERA =
            new ComponentName("com.android.camera2", "com.android.camera.CameraLauncher");

    private LauncherActivity launcher;

    @Before
    public void setUp() {
        StartedLauncher.installApp(SETTINGS);
        StartedLauncher.installApp(CAMERA);
    }

    private GLView start(String layout) throws Exception {
        launcher = HomeUser.start(layout);
        return launcher.getTopContainer();
    }

    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void screenIconStartsItsAppAndTheLaunchIsCounted() throws Exception {
        GLView top = start("b");
        HomeUser.tap(launcher, StartedLauncher.findItem(top.findViewById(R.id.workspace), SETTINGS));

        assertEquals(SETTINGS, nextStarted().getComponent());
        // the count the drawer sorts by is written to the app's row when the launcher goes
        StartedLauncher.stop();
        assertEquals(1, HomeUser.rows(AppTable.CONTENT_URI, "class_anme = ? and launch_count = 1", SETTINGS.getClassName()));
    }

    @Test
    public void appNotOnTheDeviceOpensItsStorePageInstead() throws Exception {
        GLView icon = StartedLauncher.findItem(start("b").findViewById(R.id.workspace), SETTINGS);
        AppInfo settings = (AppInfo) ((ScreenItem) icon.getTag()).getItemInfo();
        settings.setState(0);
        HomeUser.tap(launcher, icon);

        Intent started = nextStarted();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.android.settings", started.getDataString());
        assertNull(nextStarted());
        assertEquals(0, settings.getLaunchCount());
    }

    @Test
    public void dockIconsStartTheirAppOrAction() throws Exception {
        GLView dock = start("a").findViewById(R.id.dock);
        HomeUser.tap(launcher, StartedLauncher.findItem(dock, CAMERA));
        assertEquals(CAMERA, nextStarted().getComponent());

        // the phone fake icon; no dialer answers DIAL here, so the empty tel: view is asked for
        HomeUser.tap(launcher, StartedLauncher.findItem(dock, 0));
        Intent dial = nextStarted();
        assertEquals(Intent.ACTION_VIEW, dial.getAction());
        assertEquals("tel:", dial.getDataString());
    }

    @Test
    public void folderItemStartsItsApp() throws Exception {
        GLView top = start("b");
        GLView folder = StartedLauncher.findItem(top.findViewById(R.id.workspace), FolderInfo.class);
        int folderId = ((ScreenItem) folder.getTag()).getItemInfo().getId();
        // as a drop into the folder hands it on
        FolderItemManager.getInstance().addFolderItems(Collections.singletonList(
                new FolderItem(900, folderId, AppManager.getInstance().getAppByComponent(CAMERA), 0)), folderId);
        HomeUser.tap(launcher, folder);

        GLView item = StartedLauncher.findItem((GLView) ModuleRegistry.getInstance().getModule(11), CAMERA);
        HomeUser.tap(launcher, item);
        assertEquals(CAMERA, nextStarted().getComponent());
    }

    @Test
    public void drawerIconStartsItsApp() throws Exception {
        GLView top = start("b");
        // the Apps fake icon opens the drawer
        HomeUser.tap(launcher, StartedLauncher.findItem(top.findViewById(R.id.dock), 2));
        HomeUser.tap(launcher, StartedLauncher.findItem(top.findViewById(R.id.appdrawer), SETTINGS));
        assertEquals(SETTINGS, nextStarted().getComponent());
    }

    @Test
    public void addedShortcutStartsItsIntentAndIsKept() throws Exception {
        GLView top = start("b");
        launcher.startAddShortcut(HomeUser.activity("com.android.settings", "com.android.settings.CreateShortcut"));
        Intent request = shadowOf(launcher).getNextStartedActivity();
        ComponentName wifi = new ComponentName("com.android.settings", "com.android.settings.Settings$WifiSettingsActivity");
        Intent data = new Intent()
                .putExtra(Intent.EXTRA_SHORTCUT_INTENT, new Intent(Settings.ACTION_WIFI_SETTINGS).setComponent(wifi))
                .putExtra(Intent.EXTRA_SHORTCUT_NAME, "Wi-Fi")
                .putExtra(Intent.EXTRA_SHORTCUT_ICON, Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888));
        shadowOf(launcher).receiveResult(request, Activity.RESULT_OK, data);
        StartedLauncher.idle(50);

        GLView shortcut = StartedLauncher.findItem(top.findViewById(R.id.workspace), wifi);
        HomeUser.tap(launcher, shortcut);
        Intent started = nextStarted();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, started.getAction());
        assertEquals(wifi, started.getComponent());
        assertNotNull(started.getSourceBounds());
        // saved with the layout: the next start shows it again
        GLView again = StartedLauncher.start().getTopContainer().findViewById(R.id.workspace);
        assertNotNull(StartedLauncher.findItem(again, wifi));
    }

    @Test
    public void addedShortcutWithoutAnIconOfItsOwnShowsAndKeepsTheDefaultOne() throws Exception {
        Workspace workspace = (Workspace) start("b").findViewById(R.id.workspace);
        ComponentName wifi = new ComponentName("com.android.settings", "com.android.settings.Settings$WifiSettingsActivity");
        workspace.addShortcutFromIntent(new Intent()
                .putExtra(Intent.EXTRA_SHORTCUT_INTENT, new Intent(Settings.ACTION_WIFI_SETTINGS).setComponent(wifi))
                .putExtra(Intent.EXTRA_SHORTCUT_NAME, "Wi-Fi"));

        GLView shown = StartedLauncher.findItem(workspace, wifi);
        assertNotNull(((IconView) shown.findViewById(R.id.model_icon)).getIcon());
        ShortcutInfo shortcut = (ShortcutInfo) ((ScreenItem) shown.getTag()).getItemInfo();
        assertTrue(new File(shortcut.getImgPath()).length() > 0);
    }

    @Test
    public void fakeIconsStartTheirSystemActions() throws Exception {
        start("b");
        String[][] expected = {
                {"3", Intent.ACTION_MAIN, null},
                {"4", Intent.ACTION_VIEW, null},
                {"5", "android.media.action.STILL_IMAGE_CAMERA", null},
                {"6", Intent.ACTION_MAIN, "android.intent.category.APP_EMAIL"},
                {"8", Settings.ACTION_SETTINGS, null},
                {"10", Intent.ACTION_MAIN, "android.intent.category.APP_CALENDAR"},
                {"11", "android.intent.action.MUSIC_PLAYER", null},
                {"12", Intent.ACTION_MAIN, "android.intent.category.APP_MARKET"},
                {"13", Intent.ACTION_MAIN, "android.intent.category.APP_CALCULATOR"},
        };
        for (String[] fake : expected) {
            FakeIconLauncher.launch(FakeIconLauncher.getFakeIcon(Integer.parseInt(fake[0])), null);
            Intent started = nextStarted();
            assertEquals(fake[0], fake[1], started.getAction());
            if (fake[2] != null) {
                assertEquals(fake[0], Collections.singleton(fake[2]), started.getCategories());
            }
        }
        FakeIconLauncher.launch(FakeIconLauncher.getFakeIcon(7), null);
        assertEquals(DeskSettingMainActivity.class.getName(), nextStarted().getComponent().getClassName());
    }
}

package com.melviria.launcherstyleoppof5theme.common.receivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;

import com.go.gl.view.GLView;
import com.melviria.launcherstyleoppof5theme.HomeUser;
import com.melviria.launcherstyleoppof5theme.LauncherActivity;
import com.melviria.launcherstyleoppof5theme.R;
import com.melviria.launcherstyleoppof5theme.StartedLauncher;
import com.melviria.launcherstyleoppof5theme.common.info.FolderInfo;
import com.melviria.launcherstyleoppof5theme.common.database.dbtables.AppTable;
import com.melviria.launcherstyleoppof5theme.common.database.dbtables.DockItemTable;
import com.melviria.launcherstyleoppof5theme.common.database.dbtables.FolderItemTable;
import com.melviria.launcherstyleoppof5theme.common.database.dbtables.ScreenItemTable;
import com.melviria.launcherstyleoppof5theme.common.items.FolderItem;
import com.melviria.launcherstyleoppof5theme.common.items.ScreenItem;
import com.melviria.launcherstyleoppof5theme.common.manager.AppManager;
import com.melviria.launcherstyleoppof5theme.common.manager.FolderItemManager;
import com.melviria.launcherstyleoppof5theme.common.manager.ModuleRegistry;
import com.melviria.launcherstyleoppof5theme.common.manager.Preferences;
import com.melviria.launcherstyleoppof5theme.common.views.icon.IconView;
import com.melviria.launcherstyleoppof5theme.workspace.Workspace;

import java.util.Arrays;

/**
 * The manifest's receivers, handed what the system broadcasts while the launcher runs (Robolectric
 * registers no receivers from a binary manifest): package changes, storage, network, referrer.
 */
@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {

    private static final ComponentName SETTINGS =
            new ComponentName("com.android.settings", "com.android.settings.Settings");
    private static final ComponentName CAMERA =
            new ComponentName("com.android.camera2", "com.android.camera.CameraLauncher");

    private final Context context = RuntimeEnvironment.getApplication();
    private LauncherActivity launcher;
    private GLView top;

    @Before
    public void setUp() {
        StartedLauncher.installApp(SETTINGS);
        StartedLauncher.installApp(CAMERA);
    }

    private void start(String layout) throws Exception {
        launcher = HomeUser.start(layout);
        top = launcher.getTopContainer();
    }

    private void packageBroadcast(String action, String packageName) throws Exception {
        new AppMonitor().onReceive(context, new Intent(action, Uri.parse("package:" + packageName)));
        StartedLauncher.drain();
    }

    @Test
    public void removedAppsLeaveTheScreenTheDockTheDrawerAndTheirRows() throws Exception {
        start("a");
        int cameraId = AppManager.getInstance().getAppByComponent(CAMERA).getId();
        shadowOf(context.getPackageManager()).removePackage(CAMERA.getPackageName());
        shadowOf(context.getPackageManager()).removePackage(SETTINGS.getPackageName());
        packageBroadcast(Intent.ACTION_PACKAGE_REMOVED, CAMERA.getPackageName());
        packageBroadcast(Intent.ACTION_PACKAGE_REMOVED, SETTINGS.getPackageName());

        for (int view : new int[] {R.id.workspace, R.id.dock, R.id.appdrawer}) {
            assertNull(StartedLauncher.findItem(top.findViewById(view), CAMERA));
            assertNull(StartedLauncher.findItem(top.findViewById(view), SETTINGS));
        }
        assertEquals(0, HomeUser.rows(DockItemTable.CONTENT_URI, "item_type = 1 and ref_id = ?", cameraId));
        assertEquals(0, HomeUser.rows(AppTable.CONTENT_URI, "package_name in (?, ?)",
                CAMERA.getPackageName(), SETTINGS.getPackageName()));
        // the fake icons stay
        assertNotNull(StartedLauncher.findItem(top.findViewById(R.id.dock), 0));
    }

    @Test
    public void removedAppLeavesItsFolder() throws Exception {
        start("b");
        GLView folder = StartedLauncher.findItem(top.findViewById(R.id.workspace), FolderInfo.class);
        FolderInfo tools = (FolderInfo) ((ScreenItem) folder.getTag()).getItemInfo();
        int cameraId = AppManager.getInstance().getAppByComponent(CAMERA).getId();
        FolderItemManager.getInstance().addFolderItems(Arrays.asList(
                new FolderItem(900, tools.getId(), AppManager.getInstance().getAppByComponent(CAMERA), 0),
                new FolderItem(901, tools.getId(), AppManager.getInstance().getAppByComponent(SETTINGS), 1)), tools.getId());
        StartedLauncher.drain();
        assertEquals(1, HomeUser.rows(FolderItemTable.CONTENT_URI, "item_type = 1 and ref_id = ?", cameraId));

        shadowOf(context.getPackageManager()).removePackage(CAMERA.getPackageName());
        packageBroadcast(Intent.ACTION_PACKAGE_REMOVED, CAMERA.getPackageName());

        assertEquals(0, HomeUser.rows(FolderItemTable.CONTENT_URI, "item_type = 1 and ref_id = ?", cameraId));
        HomeUser.tap(launcher, folder);
        GLView opened = (GLView) ModuleRegistry.getInstance().getModule(11);
        assertNull(StartedLauncher.findItem(opened, CAMERA));
        assertNotNull(StartedLauncher.findItem(opened, SETTINGS));
    }

    @Test
    public void disabledAppLeavesAndComesBackWhenEnabled() throws Exception {
        start("b");
        PackageManager pm = context.getPackageManager();
        pm.setComponentEnabledSetting(SETTINGS, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 0);
        packageBroadcast(Intent.ACTION_PACKAGE_CHANGED, SETTINGS.getPackageName());
        assertNull(StartedLauncher.findItem(top.findViewById(R.id.workspace), SETTINGS));
        assertNull(StartedLauncher.findItem(top.findViewById(R.id.appdrawer), SETTINGS));

        pm.setComponentEnabledSetting(SETTINGS, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, 0);
        packageBroadcast(Intent.ACTION_PACKAGE_CHANGED, SETTINGS.getPackageName());
        assertNotNull(StartedLauncher.findItem(top.findViewById(R.id.appdrawer), SETTINGS));
        assertEquals(1, HomeUser.rows(AppTable.CONTENT_URI, "package_name = ?", SETTINGS.getPackageName()));
    }

    @Test
    public void appsOnAnUnmountedCardLeaveTheDrawerUntilItIsBack() throws Exception {
        start("b");
        Intent unavailable = new Intent(Intent.ACTION_EXTERNAL_APPLICATIONS_UNAVAILABLE)
                .putExtra(Intent.EXTRA_CHANGED_PACKAGE_LIST, new String[] {SETTINGS.getPackageName()});
        new AppMonitor().onReceive(context, unavailable);
        StartedLauncher.drain();
        assertNull(StartedLauncher.findItem(top.findViewById(R.id.appdrawer), SETTINGS));
        assertEquals(1, HomeUser.rows(AppTable.CONTENT_URI, "package_name = ? and state = 2", SETTINGS.getPackageName()));

        new AppMonitor().onReceive(context, new Intent(Intent.ACTION_EXTERNAL_APPLICATIONS_AVAILABLE)
                .putExtra(Intent.EXTRA_CHANGED_PACKAGE_LIST, new String[] {SETTINGS.getPackageName()}));
        StartedLauncher.drain();
        assertNotNull(StartedLauncher.findItem(top.findViewById(R.id.appdrawer), SETTINGS));
        assertEquals(1, HomeUser.rows(AppTable.CONTENT_URI, "package_name = ? and state = 1", SETTINGS.getPackageName()));
    }

    @Test
    public void mountedCardRefreshesShortcutIconsAndReloadsTheLayout() throws Exception {
        start("b");
        Workspace workspace = (Workspace) ModuleRegistry.getInstance().getModule(1);
        ComponentName wifi = new ComponentName("com.android.settings", "com.android.settings.Settings$WifiSettingsActivity");
        workspace.addShortcutFromIntent(new Intent()
                .putExtra(Intent.EXTRA_SHORTCUT_INTENT, new Intent().setComponent(wifi))
                .putExtra(Intent.EXTRA_SHORTCUT_NAME, "Wi-Fi")
                .putExtra(Intent.EXTRA_SHORTCUT_ICON, Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888)));
        StartedLauncher.drain();
        IconView shortcut = (IconView) StartedLauncher.findItem(top, wifi).findViewById(R.id.model_icon);
        Object before = shortcut.getIcon();
        GLView gallery = StartedLauncher.findItem(top, 16);
        context.getContentResolver().delete(ScreenItemTable.CONTENT_URI, "id = ?",
                new String[] {String.valueOf(((ScreenItem) gallery.getTag()).getItemId())});

        new SDCardMonitor().onReceive(context, new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file:///sdcard")));
        assertNotSame(before, shortcut.getIcon());
        assertNotNull(StartedLauncher.findItem(top, 16));
        // ten seconds on, the saved layout is read again
        HomeUser.settle(10000);
        StartedLauncher.drain();
        assertNull(StartedLauncher.findItem(top, 16));
    }

    @Test
    public void networkComingBackStartsTheStatistics() throws Exception {
        start("b");
        ConnChgBroacstReceiver receiver = new ConnChgBroacstReceiver();
        receiver.onReceive(context, new Intent("android.net.conn.CONNECTIVITY_CHANGE").putExtra("noConnectivity", true));
        receiver.onReceive(context, new Intent("android.net.conn.CONNECTIVITY_CHANGE"));

        int starts = 0;
        for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if ("com.melviria.launcherstyleoppof5theme.statistics.START".equals(sent.getAction())) {
                starts++;
            }
        }
        assertEquals(1, starts);
    }

    @Test
    public void installReferrerIsKeptUntilANewOneComes() {
        TrackerReceiver receiver = new TrackerReceiver();
        receiver.onReceive(context, new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source=a"));
        receiver.onReceive(context, new Intent("com.android.vending.INSTALL_REFERRER"));
        assertEquals("utm_source=a", Preferences.getInstance(context).getString("referrer", null));

        receiver.onReceive(context, new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source=b"));
        assertEquals("utm_source=b", Preferences.getInstance(context).getString("referrer", null));
    }
}

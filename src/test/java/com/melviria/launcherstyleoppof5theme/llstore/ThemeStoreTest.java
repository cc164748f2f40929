package com.melviria.launcherstyleoppof5theme.llstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.go.gl.view.GLView;
import com.go.gl.view.GLViewGroup;
import com.melviria.launcherstyleoppof5theme.HomeUser;
import com.melviria.launcherstyleoppof5theme.LauncherActivity;
import com.melviria.launcherstyleoppof5theme.R;
import com.melviria.launcherstyleoppof5theme.StartedLauncher;
import com.melviria.launcherstyleoppof5theme.common.constants.StoragePaths;
import com.melviria.launcherstyleoppof5theme.common.dialog.SimpleTextDialog;
import com.melviria.launcherstyleoppof5theme.common.manager.Preferences;
import com.melviria.launcherstyleoppof5theme.common.net.DownloadManager;
import com.melviria.launcherstyleoppof5theme.llstore.activity.ThemeDetailActivity;
import com.melviria.launcherstyleoppof5theme.llstore.activity.ThemeIntentUriHandler;
import com.melviria.launcherstyleoppof5theme.llstore.activity.ThemeReportActivity;
import com.melviria.launcherstyleoppof5theme.llstore.activity.ThemeShareActivity;
import com.melviria.launcherstyleoppof5theme.llstore.activity.ThemeStoreActivity;
import com.melviria.launcherstyleoppof5theme.llstore.activity.ThemeUploadActivity;
import com.melviria.launcherstyleoppof5theme.llstore.data.ThemeInformation;
import com.melviria.launcherstyleoppof5theme.llstore.view.RemoteThemeGridItemView;
import com.melviria.launcherstyleoppof5theme.llstore.view.RemoteThemeGridView;
import com.melviria.launcherstyleoppof5theme.llstore.view.ShareThemeLayout;
import com.melviria.launcherstyleoppof5theme.llstore.view.ThemeStoreRemoteThemeListLayout;
import com.melviria.launcherstyleoppof5theme.llstore.view.ThemeStoreTabViewLayout;
import com.melviria.launcherstyleoppof5theme.themepreview.ThemePreviewItemView;
import com.melviria.stubserver.store.StoreServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

/**
 * The theme store through its activities against the store server stand-in on a loopback port:
 * browsing tabs and pages, installing from the detail page, sharing, reporting, uploading and the
 * detail link, with the device's own image decoding.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ThemeStoreTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private File themes;
    private StoreServer server;
    private Context context;

    @Before
    public void startServer() throws IOException {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        context = RuntimeEnvironment.getApplication();
        themes = temp.newFolder("themes");
        server = new StoreServer(themes, 0);
        Preferences.getInstance(context).putString(DownloadManager.KEY_SERVER_URL, server.getUrl());
    }

    @After
    public void stopServer() {
        DownloadManager.destroy();
        server.stop();
    }

    @Test
    public void tabListsThemesOfItsTypeAndNextPageAddsMore() throws Exception {
        ThemeStoreActivity store = Robolectric.buildActivity(ThemeStoreActivity.class).setup().get();
        ThemeStoreTabViewLayout tabs = store.findViewById(R.id.theme_store_tab);
        final ThemeStoreRemoteThemeListLayout featured = (ThemeStoreRemoteThemeListLayout) tabs.getChildAt(0);
        final int pageSize = featured.getRequestPageSize();
        for (int i = 0; i < pageSize + 2; i++) {
            addTheme(1, 100 + i, 1);
        }
        addTheme(2, 500, 0);

        waitFor(() -> featured.getDatas().size() == pageSize);
        assertEquals(100, featured.getDatas().get(0).themeId);
        // the first cell shows the theme's preview, downloaded (9x16) in place of the loading picture
        final RemoteThemeGridItemView first = firstCell(featured);
        waitFor(() -> first.getImageView().getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) first.getImageView().getDrawable()).getBitmap().getWidth() == 9);
        // the pull-up footer asks for the next page
        ((RemoteThemeGridView) featured.findViewById(R.id.grid)).requestPage(1);
        waitFor(() -> featured.getDatas().size() == pageSize + 2);
        assertEquals(100 + pageSize + 1, featured.getDatas().get(pageSize + 1).themeId);
        // the cells shown again read their previews from the disk cache
        final Drawable downloaded = first.getImageView().getDrawable();
        waitFor(() -> first.getImageView().getDrawable() != downloaded);
        assertEquals(9, ((BitmapDrawable) first.getImageView().getDrawable()).getBitmap().getWidth());

        store.findViewById(R.id.tab_hot_title).performClick();
        final ThemeStoreRemoteThemeListLayout hot = (ThemeStoreRemoteThemeListLayout) tabs.getChildAt(1);
        waitFor(() -> hot.getDatas().size() == 1);
        assertEquals(500, hot.getDatas().get(0).themeId);
    }

    @Test
    public void themeDownloadedFromDetailIsInstalled() throws Exception {
        addTheme(1, 300, 1);
        Intent intent = new Intent(context, ThemeDetailActivity.class).putExtra("theme_infomation", theme(300, 1));
        Activity detail = Robolectric.buildActivity(ThemeDetailActivity.class, intent).setup().get();

        detail.findViewById(R.id.action_button).performClick();
        final File installed = new File(StoragePaths.xpackagesDir, "300");
        waitFor(() -> new File(installed, "manifest.xml").exists());
        assertTrue(new File(installed, "1/xscreen.xml").exists());
    }

    @Test
    public void reportGoesToMailAndServer() throws Exception {
        ResolveInfo mail = HomeUser.activity("com.example.mail", "Compose");
        ShadowPackageManager packages = shadowOf(context.getPackageManager());
        packages.addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("image/png"), mail);
        packages.addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_APP_EMAIL), mail);
        Intent intent = new Intent(context, ThemeReportActivity.class).putExtra("theme_infomation", theme(300, 0));
        Activity report = Robolectric.buildActivity(ThemeReportActivity.class, intent).setup().get();

        ((EditText) report.findViewById(R.id.edit_report_content)).setText("looks copied");
        report.findViewById(R.id.send).performClick();
        Intent sent = shadowOf(report).getNextStartedActivity();
        assertEquals("com.example.mail", sent.getPackage());
        assertTrue(sent.getStringExtra(Intent.EXTRA_SUBJECT).contains("Theme Report_Id:300"));
        final File stored = new File(themes, "reports/report_1.json");
        waitFor(stored::exists);
        JSONObject json = new JSONObject(new String(Files.readAllBytes(stored.toPath()), "UTF-8"));
        assertEquals(300, json.getInt("theme_id"));
        assertEquals(context.getResources().getStringArray(R.array.theme_report)[0], json.getString("reason"));
        assertEquals("looks copied", json.getString("description"));
        assertEquals(DownloadManager.getDeviceId(context), json.getString("user_device_id"));
    }

    @Test
    public void uploadOfALocalScreenReachesServer() throws Exception {
        File screen = new File(StoragePaths.localXpackageDir, "1");
        new File(screen, "res/drawable").mkdirs();
        Files.write(new File(screen, "xscreen.xml").toPath(),
                "<xscreen title=\"Mine\" img=\"exported_xscreen_preview\" />".getBytes("UTF-8"));
        png(new File(screen, "res/drawable/exported_xscreen_preview"));
        Activity upload = Robolectric.buildActivity(ThemeUploadActivity.class).setup().get();
        idle(1200);

        ViewPager pages = upload.findViewById(R.id.list_layout);
        ((ViewGroup) pages.getChildAt(0)).getChildAt(0).performClick();
        upload.findViewById(R.id.button_upload).performClick();
        ((SimpleTextDialog) ShadowDialog.getLatestDialog()).getOkButton().performClick();
        final File stored = new File(themes, "uploads/upload_1.txt");
        waitFor(stored::exists);
        assertEquals("0/res/drawable/exported_xscreen_preview",
                new String(Files.readAllBytes(stored.toPath()), "UTF-8").trim().replaceFirst("^\\d+/", ""));
        try (ZipFile zip = new ZipFile(new File(themes, "uploads/upload_1.zip"))) {
            assertTrue(zip.stream().anyMatch(entry -> entry.getName().endsWith("0/xscreen.xml")));
        }
    }

    @Test
    public void detailLinkOpensThatTheme() throws Exception {
        addTheme(3, 300, 2);
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("llstore://detail/300"));
        Activity handler = Robolectric.buildActivity(ThemeIntentUriHandler.class, link).setup().get();
        Intent opened = shadowOf(handler).getNextStartedActivity();
        assertEquals(ThemeDetailActivity.class.getName(), opened.getComponent().getClassName());

        final Activity detail = Robolectric.buildActivity(ThemeDetailActivity.class, opened).setup().get();
        final ViewPager pager = detail.findViewById(R.id.pager);
        waitFor(() -> pager.getAdapter() != null);
        assertEquals(2, pager.getAdapter().getCount());
        detail.findViewById(R.id.share_button).performClick();
        Intent share = shadowOf(detail).getNextStartedActivity();
        assertEquals(ThemeShareActivity.class.getName(), share.getComponent().getClassName());
        assertEquals(300, ((ThemeInformation) share.getParcelableExtra("theme_infomation")).themeId);
    }

    @Test
    public void sharedPreviewGoesToTheChosenApp() throws Exception {
        addTheme(1, 300, 1);
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("image/*"),
                HomeUser.activity("com.example.chat", "Send"));
        Intent intent = new Intent(context, ThemeShareActivity.class).putExtra("theme_infomation", theme(300, 1));
        ThemeShareActivity share = Robolectric.buildActivity(ThemeShareActivity.class, intent).setup().get();
        final File cached = new File(ShareThemeLayout.SHARE_CACHE_DIR, "300_1.png0.png");
        waitFor(cached::exists);

        GLView content = share.getGlContentView().getContentView();
        ((GLViewGroup) content.findViewById(R.id.share_list_layout)).getChildAt(0).performClick();
        final GLViewGroup apps = (GLViewGroup) content.findViewById(R.id.share_apps);
        waitFor(() -> apps.getChildCount() == 1);
        apps.getChildAt(0).performClick();
        Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.example.chat", sent.getComponent().getPackageName());
        assertEquals(Uri.fromFile(cached), sent.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void themeAppliedFromDetailIsPreviewedByTheLauncher() throws Exception {
        LauncherActivity launcher = StartedLauncher.start();
        addTheme(1, 300, 1);
        Intent intent = new Intent(context, ThemeDetailActivity.class).putExtra("theme_infomation", theme(300, 1));
        Activity detail = Robolectric.buildActivity(ThemeDetailActivity.class, intent).setup().get();
        detail.findViewById(R.id.action_button).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing());

        detail.findViewById(R.id.action_button).performClick();
        assertEquals(LauncherActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
        HomeUser.comeBack(launcher);
        GLViewGroup previews = (GLViewGroup) launcher.getTopContainer().findViewById(R.id.theme_preview_content);
        assertTrue(((GLView) previews.getGLParent()).isVisible());
        ThemePreviewItemView added = (ThemePreviewItemView) previews.getChildAt(previews.getChildCount() - 1);
        assertTrue(added.isPlaceholderSelected());
        assertEquals(300, added.getPreviewInfo().getXPkgId());
    }

    @Test
    public void storeLinkOpensTheStore() {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("llstore://store/"));
        Activity handler = Robolectric.buildActivity(ThemeIntentUriHandler.class, link).setup().get();
        assertEquals(ThemeStoreActivity.class.getName(), shadowOf(handler).getNextStartedActivity().getComponent().getClassName());
    }

    /** A package of one top folder holding one screen, with its preview images. */
    private void addTheme(int type, long id, int previews) throws IOException {
        File folder = new File(themes, String.valueOf(type));
        folder.mkdirs();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(folder, id + ".zip")))) {
            zip.putNextEntry(new ZipEntry("theme" + id + "/1/xscreen.xml"));
            zip.write("<xscreen title=\"Theme\" />".getBytes("UTF-8"));
        }
        for (int n = 1; n <= previews; n++) {
            png(new File(folder, id + "_" + n + ".png"));
        }
    }

    /** The theme as the store's list gives it. */
    private ThemeInformation theme(long id, int previews) throws Exception {
        JSONArray paths = new JSONArray();
        for (int n = 1; n <= previews; n++) {
            paths.put(server.getUrl() + "/files/1/" + id + "_" + n + ".png");
        }
        return ThemeInformation.fromJson(new JSONObject().put("theme_id", id)
                .put("theme_download_url", server.getUrl() + "/files/1/" + id + ".zip").put("preview_path_list", paths));
    }

    private static RemoteThemeGridItemView firstCell(View view) {
        if (view instanceof RemoteThemeGridItemView) {
            return (RemoteThemeGridItemView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            RemoteThemeGridItemView found = firstCell(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static void png(File file) throws IOException {
        ImageIO.write(new BufferedImage(9, 16, BufferedImage.TYPE_INT_RGB), "png", file);
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the UI thread, with its clock, until the condition holds; fails after 20 s. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            Thread.sleep(20);
            idle(50);
        }
    }
}

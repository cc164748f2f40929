package com.melviria.launcherstyleoppof5theme.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.go.gl.view.GLView;
import com.go.gl.view.GLViewGroup;
import com.melviria.launcherstyleoppof5theme.FakeLauncher;
import com.melviria.launcherstyleoppof5theme.HomeUser;
import com.melviria.launcherstyleoppof5theme.LauncherActivity;
import com.melviria.launcherstyleoppof5theme.R;
import com.melviria.launcherstyleoppof5theme.StartedLauncher;
import com.melviria.launcherstyleoppof5theme.common.dialog.BaseOptionDialog;
import com.melviria.launcherstyleoppof5theme.common.guide.GLGuideDemoView;
import com.melviria.launcherstyleoppof5theme.common.guide.GuideXScreenWebActivity;
import com.melviria.launcherstyleoppof5theme.common.guide.MakeThemeWebActivity;
import com.melviria.launcherstyleoppof5theme.common.manager.Preferences;
import com.melviria.launcherstyleoppof5theme.common.util.Logger;
import com.melviria.launcherstyleoppof5theme.common.views.icon.GLModel3DView;
import com.melviria.launcherstyleoppof5theme.settings.activity.DeskSettingHelpTranslatingActivity;
import com.melviria.launcherstyleoppof5theme.settings.activity.DeskSettingMainActivity;
import com.melviria.launcherstyleoppof5theme.settings.activity.DeskSettingPrivacyPolicyActivity;
import com.melviria.launcherstyleoppof5theme.settings.activity.DeskSettingSecondActivity;
import com.melviria.launcherstyleoppof5theme.settings.activity.DeskSettingThanksActivity;
import com.melviria.launcherstyleoppof5theme.settings.dialog.GridSettingDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

import java.time.Duration;

/**
 * The launcher settings as a user reaches them: the "Launcher settings" icon on the home screen
 * opens the main screen, whose rows open their screens or run their actioners.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsFromHomeTest {

    private LauncherActivity launcher;
    private Activity main;

    @Before
    public void tapTheSettingsIcon() {
        launcher = StartedLauncher.start();
        HomeUser.tap(launcher, StartedLauncher.findItem(launcher.getTopContainer(), 7));
        main = open(shadowOf(launcher).getNextStartedActivity(), DeskSettingMainActivity.class);
    }

    @Test
    public void eachRowReachesItsScreenOrActioner() {
        int[] rows = { R.id.pref_icon, R.id.pref_screens, R.id.pref_gestures, R.id.pref_language, R.id.pref_backup,
                R.id.pref_guide, R.id.pref_helpus, R.id.pref_likeus, R.id.pref_about };
        for (int row : rows) {
            String screen = launcher.getResources().getResourceEntryName(row).replace("pref_", "pref_setting_") + "_layout";
            assertEquals(screen.replace("_icon_", "_icons_"), click(main, row).getStringExtra("layout"));
        }
        Activity about = open(click(main, R.id.pref_about), DeskSettingSecondActivity.class);
        assertTrue(click(about, R.id.pref_about_update).getDataString().endsWith("id=" + launcher.getPackageName()));
        assertStarts(DeskSettingThanksActivity.class, click(about, R.id.pref_about_thanks));
        assertStarts(DeskSettingPrivacyPolicyActivity.class, click(about, R.id.pref_about_privacy_policy));
        Activity helpus = open(click(main, R.id.pref_helpus), DeskSettingSecondActivity.class);
        assertStarts(DeskSettingHelpTranslatingActivity.class, click(helpus, R.id.pref_helpus_help_translating));
        Activity likeus = open(click(main, R.id.pref_likeus), DeskSettingSecondActivity.class);
        assertEquals(Intent.ACTION_VIEW, click(likeus, R.id.pref_likeus_google_plus).getAction());
        Activity screens = open(click(main, R.id.pref_screens), DeskSettingSecondActivity.class);
        assertEquals(Intent.ACTION_SET_WALLPAPER, click(screens, R.id.pref_screens_set_wallpaper).getAction());
        click(screens, R.id.pref_screens_design);
        assertTrue(screens.isFinishing());
        // back on the home screen, its screens are shown for arranging
        HomeUser.comeBack(launcher);
        assertTrue(launcher.getTopContainer().findViewById(R.id.preview).isVisible());
        Activity guide = open(click(main, R.id.pref_guide), DeskSettingSecondActivity.class);
        assertStarts(GuideXScreenWebActivity.class, click(guide, R.id.pref_guide_edit));
        assertStarts(MakeThemeWebActivity.class, click(guide, R.id.pref_guide_make_theme));
        click(guide, R.id.pref_guide_basic);
        assertTrue(guide.isFinishing());
        // the guide shows over the launcher; taps turn its pages until it closes
        int pages = 0;
        while (GLGuideDemoView.isShowing && pages < 20) {
            HomeUser.tap(launcher, launcher.getTopContainer());
            pages++;
        }
        assertTrue(pages > 0);
        assertFalse(GLGuideDemoView.isShowing);
    }

    @Test
    public void iconSizeChangesTheHomeIcons() {
        Activity icons = open(click(main, R.id.pref_icon), DeskSettingSecondActivity.class);
        SeekBar seekBar = icons.findViewById(R.id.seekbar);
        SeekBar.OnSeekBarChangeListener listener = shadowOf(seekBar).getOnSeekBarChangeListener();
        int before = GLModel3DView.iconSize;
        try {
            listener.onStartTrackingTouch(seekBar);
            seekBar.setProgress(seekBar.getMax());
            listener.onStopTrackingTouch(seekBar);
            StartedLauncher.frames(launcher, 100);
            GLView model = StartedLauncher.findItem(launcher.getTopContainer(), 7).findViewById(R.id.model);
            assertTrue(GLModel3DView.iconSize > before);
            assertEquals(GLModel3DView.iconSize, model.getWidth());
        } finally {
            launcher.setIconSize(before);
        }
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp") // tall enough for the dialog to offer 5 rows
    public void gridChosenInTheSettingsLaysOutTheHomeScreens() {
        assertHomeGrid(4, 5); // the stored grid of a fresh install
        Activity screens = open(click(main, R.id.pref_screens), DeskSettingSecondActivity.class);
        click(screens, R.id.pref_screens_set_grid);
        ((GridSettingDialog) ShadowDialog.getLatestDialog()).setColumn(3);
        pressOk();
        HomeUser.settle(500);
        assertHomeGrid(3, 5);
        launcher = StartedLauncher.start(); // the launcher starts again
        assertHomeGrid(3, 5);
    }

    private void assertHomeGrid(int columns, int rows) {
        GLView icon = StartedLauncher.findItem(launcher.getTopContainer(), 16);
        GLViewGroup screen = (GLViewGroup) icon.getGLParent();
        assertEquals((screen.getWidth() - screen.getPaddingLeft() - screen.getPaddingRight()) / columns, icon.getWidth());
        assertEquals((screen.getHeight() - screen.getPaddingTop() - screen.getPaddingBottom()) / rows, icon.getHeight());
    }

    @Test
    public void gestureChosenInTheSettingsRunsOnTheHomeScreen() {
        Activity gestures = open(click(main, R.id.pref_gestures), DeskSettingSecondActivity.class);
        click(gestures, R.id.pref_gestures_double_click);
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.app_selected_list);
        int position = 0;
        while (!launcher.getString(R.string.control_center).equals(list.getAdapter().getItem(position))) {
            position++;
        }
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);

        HomeUser.doubleTap(launcher, StartedLauncher.surface(launcher).getWidth() / 2, 200);
        assertEquals(GLView.VISIBLE, launcher.getGlContentView().getContentView().findViewById(R.id.control_center).getVisibility());
    }

    @Test
    public void languageRowRebuildsTheScreenInTheChosenLanguage() {
        ActivityController<DeskSettingSecondActivity> language = Robolectric.buildActivity(
                DeskSettingSecondActivity.class, click(main, R.id.pref_language)).setup();
        ViewGroup rows = (ViewGroup) language.get().findViewById(R.id.pref_language_default).getParent();
        click(rows.getChildAt(3)); // Deutsch
        TextView title = language.get().findViewById(R.id.title_name);
        assertEquals("Sprache", title.getText().toString());
    }

    @Test
    public void savedLanguageIsShownAfterARestart() {
        Preferences.getInstance(launcher).putString("current_language", "de");
        tapTheSettingsIcon();
        TextView row = main.findViewById(R.id.pref_language).findViewById(R.id.title);
        assertEquals("Sprache", row.getText().toString());
    }

    @Test
    public void defaultHomeRowClearsTheDefaultAndOpensTheHomeChooser() {
        // another home app is the default
        shadowOf(launcher.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), HomeUser.activity("com.example.home", "Main"));
        Intent home = click(main, R.id.pref_default_launcher);
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, main.getPackageManager()
                .getComponentEnabledSetting(new ComponentName(main, FakeLauncher.class)));
    }

    @Test
    public void debugModeOnThenOffSendsTheLogs() {
        Activity helpus = open(click(main, R.id.pref_helpus), DeskSettingSecondActivity.class);
        click(helpus, R.id.pref_helpus_debug_mode);
        pressOk();
        assertTrue(Logger.isDebugMode());
        click(helpus, R.id.pref_helpus_debug_mode);
        pressOk();
        assertFalse(Logger.isDebugMode());
        Intent chooser = shadowOf(helpus).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
    }

    @Test
    public void debugModeNotificationOffersTheLogsOnTheHomeScreen() {
        Activity helpus = open(click(main, R.id.pref_helpus), DeskSettingSecondActivity.class);
        click(helpus, R.id.pref_helpus_debug_mode);
        pressOk();
        try {
            NotificationManager notifications = (NotificationManager) launcher.getSystemService(Context.NOTIFICATION_SERVICE);
            Intent tapped = shadowOf(shadowOf(notifications).getAllNotifications().get(0).contentIntent).getSavedIntent();
            new Instrumentation().callActivityOnNewIntent(launcher, tapped);
            ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
            Intent chooser = shadowOf(launcher).getNextStartedActivity();
            assertEquals(Intent.ACTION_SEND, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        } finally {
            Logger.disableDebugMode(launcher);
        }
    }

    @Test
    public void exitFinishesAndEndsTheProcess() throws Exception {
        click(main, R.id.pref_exit);
        for (int i = 0; i < 50 && !ShadowProcess.wasKilled(Process.myPid()); i++) {
            Thread.sleep(20);
            idle(100);
        }
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        assertTrue(main.isFinishing());
    }

    @Test
    public void helpTranslatingSendsAFeedbackMail() {
        ResolveInfo mail = HomeUser.activity("com.example.mail", "Main");
        shadowOf(launcher.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("plain/text"), mail);
        shadowOf(launcher.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_APP_EMAIL), mail);
        Activity help = Robolectric.buildActivity(DeskSettingHelpTranslatingActivity.class).setup().get();
        help.findViewById(R.id.pref_helpus_help_translating_tips_1_ok).performClick();
        pressOk();
        Intent sent = shadowOf(help).getNextStartedActivity();
        assertEquals("com.example.mail", sent.getPackage());
        assertTrue(sent.getStringExtra(Intent.EXTRA_SUBJECT).contains("Translation"));
    }

    @Test
    public void thanksListShowsTheEntriesOfTheAsset() {
        Activity thanks = Robolectric.buildActivity(DeskSettingThanksActivity.class).setup().get();
        LinearLayout list = thanks.findViewById(R.id.thanks_list);
        assertEquals(1, list.getChildCount());
    }

    @Test
    public void privacyPolicyLoadsThePolicyPage() {
        Activity policy = Robolectric.buildActivity(DeskSettingPrivacyPolicyActivity.class).setup().get();
        WebView web = policy.findViewById(R.id.webview);
        assertEquals("http://docs.example/dynamic/Policy/privacy-policy_en.html", shadowOf(web).getLastLoadedUrl());
    }

    private static void assertStarts(Class<?> activity, Intent intent) {
        assertEquals(activity.getName(), intent.getComponent().getClassName());
    }

    private static <T extends Activity> T open(Intent intent, Class<T> type) {
        assertNotNull(intent);
        assertStarts(type, intent);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** A tap on a row; returns the activity it started, if any. */
    private static Intent click(Activity activity, int id) {
        click(activity.findViewById(id));
        return shadowOf(activity).getNextStartedActivity();
    }

    /** A finger's tap: the row plays its release effect, then runs its actioner or starts its screen. */
    private static void click(View row) {
        for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) {
            long now = SystemClock.uptimeMillis();
            MotionEvent event = MotionEvent.obtain(now, now, action, 10, 10, 0);
            row.dispatchTouchEvent(event);
            event.recycle();
        }
        idle(1000);
    }

    private static void pressOk() {
        ((BaseOptionDialog) ShadowDialog.getLatestDialog()).getOkButton().performClick();
        idle(500);
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}

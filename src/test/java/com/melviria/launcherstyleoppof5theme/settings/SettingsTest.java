package com.melviria.launcherstyleoppof5theme.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.melviria.launcherstyleoppof5theme.AppSettings;
import com.melviria.launcherstyleoppof5theme.LauncherApplication;
import com.melviria.launcherstyleoppof5theme.R;
import com.melviria.launcherstyleoppof5theme.StartedLauncher;
import com.melviria.launcherstyleoppof5theme.common.dialog.BaseOptionDialog;
import com.melviria.launcherstyleoppof5theme.common.manager.TaskRunner;
import com.melviria.launcherstyleoppof5theme.common.util.FileUtils;
import com.melviria.launcherstyleoppof5theme.settings.activity.DeskSettingSecondActivity;
import com.melviria.launcherstyleoppof5theme.settings.dialog.GridSettingDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;

/**
 * Settings rows through DeskSettingSecondActivity, as the main settings screen opens them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = LauncherApplication.class, shadows = ShadowWallpaperDrawable.class)
public class SettingsTest {

    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        StartedLauncher.openDatabase();
    }

    @Test
    public void backupThenRestoreBringsTheDatabaseBack() throws Exception {
        AppSettings.getInstance().putInt(1, "screen_row", 5);
        WallpaperManager.getInstance(context).setBitmap(Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888));
        Activity backup = open("pref_setting_backup_layout");

        clickRow(backup, R.id.pref_backup_backup);
        pressOk();
        assertTrue(new File(FileUtils.getDownloadDir(), "backup_description").exists());

        AppSettings.getInstance().putInt(1, "screen_row", 7);
        assertEquals(7, storedSetting("screen_row"));
        clickRow(backup, R.id.pref_backup_restore);
        pressOk();

        assertTrue(backup.isFinishing());
        assertEquals(5, storedSetting("screen_row"));
    }

    @Test
    public void gridChangeIsSavedAndReadBack() throws Exception {
        Activity screens = open("pref_setting_screens_layout");

        clickRow(screens, R.id.pref_screens_set_grid);
        GridSettingDialog dialog = (GridSettingDialog) ShadowDialog.getLatestDialog();
        dialog.setRow(3);
        dialog.setColumn(2);
        pressOk();

        // a new AppSettings reads the launcher_setting table again
        Field instance = AppSettings.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        assertEquals(3, AppSettings.getInstance().getInt(1, "screen_row", 0));
        assertEquals(2, AppSettings.getInstance().getInt(1, "screen_col", 0));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void gridWheelFlungPastItsEndStopsOnItsLastValue() throws Exception {
        Activity screens = open("pref_setting_screens_layout");
        clickRow(screens, R.id.pref_screens_set_grid);
        GridSettingDialog dialog = (GridSettingDialog) ShadowDialog.getLatestDialog();
        // the default screen offers rows 2 to 4; a fast swipe up runs towards the highest
        dialog.setRow(2);
        View wheel = dialog.findViewById(R.id.row);
        float x = wheel.getWidth() / 2f;
        float y = wheel.getHeight() / 2f;
        long time = SystemClock.uptimeMillis();
        wheel.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 4; i++) {
            wheel.dispatchTouchEvent(MotionEvent.obtain(time, time + i * 10, MotionEvent.ACTION_MOVE, x, y - i * 20, 0));
        }
        wheel.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y - 80, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        wheel.computeScroll();

        assertEquals(4, dialog.getRow());
    }

    @Test
    public void settingSavedBeforeAnyIsReadWhileTheWorkerReadsOneIsSaved() throws Exception {
        Field instance = AppSettings.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        final Thread saver = new Thread(new Runnable() {
            @Override
            public void run() {
                AppSettings.getInstance().putInt(1, "screen_row", 3);
            }
        });
        // queued work that reads a setting, once the save waits for the queue
        TaskRunner.runAsync(new Runnable() {
            @Override
            public void run() {
                while (saver.getState() != Thread.State.WAITING) {
                    Thread.yield();
                }
                AppSettings.getInstance().getInt(1, "screen_col", 0);
            }
        });
        saver.start();
        saver.join(10000);

        assertFalse("the save hangs", saver.isAlive());
        assertEquals(3, storedSetting("screen_row"));
    }

    private Activity open(String layout) {
        Intent intent = new Intent(context, DeskSettingSecondActivity.class).putExtra("layout", layout);
        return Robolectric.buildActivity(DeskSettingSecondActivity.class, intent).setup().get();
    }

    /** A tap: the row plays its release effect, then runs its actioner. */
    private static void clickRow(Activity activity, int id) throws Exception {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static void pressOk() throws Exception {
        ((BaseOptionDialog) ShadowDialog.getLatestDialog()).getOkButton().performClick();
        StartedLauncher.drain();
    }

    private int storedSetting(String name) {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(context.getDatabasePath("launcherlab.db").getPath(), null, 0);
        try {
            Cursor c = db.query("launcher_setting", new String[] {"value"}, "name = ?", new String[] {name}, null, null, null);
            assertTrue(c.moveToFirst());
            int value = c.getInt(0);
            c.close();
            return value;
        } finally {
            db.close();
        }
    }
}

package com.melviria.launcherstyleoppof5theme.controlcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Rect;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.MotionEvent;

import com.go.gl.view.GLView;
import com.melviria.launcherstyleoppof5theme.HomeUser;
import com.melviria.launcherstyleoppof5theme.LauncherActivity;
import com.melviria.launcherstyleoppof5theme.R;
import com.melviria.launcherstyleoppof5theme.StartedLauncher;
import com.melviria.launcherstyleoppof5theme.common.manager.MessageDispatcher;
import com.melviria.launcherstyleoppof5theme.settings.activity.DeskSettingMainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The control center as a user reaches it: a swipe up on the home screen opens the panel, and
 * taps on the panel change the device's settings or start the screens its buttons name.
 */
@RunWith(RobolectricTestRunner.class)
public class ControlCenterFromHomeTest {

    private LauncherActivity launcher;
    private GLView controlCenter;

    @Before
    public void swipeUpOnTheHomeScreen() {
        launcher = StartedLauncher.start();
        controlCenter = launcher.getGlContentView().getContentView().findViewById(R.id.control_center);
        int x = StartedLauncher.surface(launcher).getWidth() / 2;
        int y = StartedLauncher.surface(launcher).getHeight() * 3 / 4;
        HomeUser.swipe(launcher, x, y, x, y - 360);
        assertEquals(GLView.VISIBLE, controlCenter.getVisibility());
    }

    @Test
    public void wifiToggleSwitchesWifi() {
        WifiManager wifi = (WifiManager) launcher.getSystemService(Context.WIFI_SERVICE);
        boolean before = wifi.isWifiEnabled();
        tap(R.id.wifi, 0.5f);
        assertEquals(!before, wifi.isWifiEnabled());
    }

    @Test
    public void slidersSetBrightnessAndRingVolume() throws Exception {
        tap(R.id.brightness, 0.9f);
        int brightness = Settings.System.getInt(launcher.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
        assertTrue(String.valueOf(brightness), brightness > 128);
        assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL,
                Settings.System.getInt(launcher.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE));

        AudioManager audio = (AudioManager) launcher.getSystemService(Context.AUDIO_SERVICE);
        tap(R.id.sound, 0.05f);
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_RING));
        tap(R.id.sound, 0.95f);
        assertTrue(audio.getStreamVolume(AudioManager.STREAM_RING) > audio.getStreamMaxVolume(AudioManager.STREAM_RING) / 2);
    }

    @Test
    public void buttonsStartCameraLauncherSettingsAndSystemSettings() {
        tap(R.id.camera, 0.5f);
        assertEquals(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA, shadowOf(launcher).getNextStartedActivity().getAction());
        // a button closes the panel; what the control-center shortcut sends opens it again
        assertEquals(GLView.INVISIBLE, controlCenter.getVisibility());
        MessageDispatcher.getInstance().sendMessage(-1, 5, 0, null);
        StartedLauncher.frames(launcher, 1000);
        tap(R.id.preferences, 0.5f);
        assertEquals(DeskSettingMainActivity.class.getName(),
                shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
        MessageDispatcher.getInstance().sendMessage(-1, 5, 0, null);
        StartedLauncher.frames(launcher, 1000);
        tap(R.id.settings, 0.5f);
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(launcher).getNextStartedActivity().getAction());
    }

    /** A finger's tap on the panel's view, at the given fraction of its width. */
    private void tap(int id, float across) {
        Rect r = new Rect();
        controlCenter.findViewById(id).getGlobalVisibleRect(r);
        int x = r.left + (int) (r.width() * across);
        StartedLauncher.touch(launcher, MotionEvent.ACTION_DOWN, x, r.centerY());
        StartedLauncher.frames(launcher, 50);
        StartedLauncher.touch(launcher, MotionEvent.ACTION_UP, x, r.centerY());
        StartedLauncher.frames(launcher, 500);
    }
}

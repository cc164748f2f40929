/*
 * Ties a seek bar to the system screen-brightness settings in both directions. Moving the bar maps
 * its 0–1 progress onto the range from the device minimum up to 255, writes that value and turns
 * automatic mode off, while toggling the bar writes the automatic-mode flag. A content observer
 * watches both settings and pushes outside changes back into the bar, and the syncProgress flag
 * stops the slider's own write from snapping the bar back. The minimum must be loaded before the
 * first progress is read, and onRelease detaches the observer.
 */
package com.melviria.launcherstyleoppof5theme.controlcenter.slider;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.PowerManager;
import android.provider.Settings;

import com.go.gl.view.GLView;
import com.melviria.launcherstyleoppof5theme.common.util.DeviceConfig;
import com.melviria.launcherstyleoppof5theme.controlcenter.ComplexSeekBar;

public class BrightnessSlider implements ComplexSeekBar.OnSeekListener {

    /**
     * Lowest setting value, reached at progress 0; both the write and the read mapping use the
     * span of 255 minus this value.
     */
    private int minBrightness = 5;
    private ComplexSeekBar seekBar;
    private ContentResolver resolver;
    private BrightnessObserver observer;
    // False while a brightness value written by this slider is being reported back
    boolean syncProgress = true;

    public BrightnessSlider(ComplexSeekBar seekBar) {
        this.seekBar = seekBar;
        Context context = this.seekBar.getContext();
        // Loaded first because getBrightness below depends on the minimum.
        loadMinimumBrightness(context);
        registerObserver(context);

        seekBar.setProgress(getBrightness(context));
        seekBar.setToggled(isAutoBrightness(seekBar.getContext()));
    }

    private void setBrightness(Context context, float progress) {
        // Cleared before writing so the observer's next onChange leaves the bar where the user
        // dragged it.
        syncProgress = false;
        ContentResolver resolver = context.getContentResolver();
        // Linear map, e.g. with minimum 5 and progress 0.5: 5 + 250 × 0.5 = 130.
        int value = (int) (minBrightness + (255 - minBrightness) * progress);
        try {
            if (!Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS, value)) {
                // A failed write produces no change notification, so the flag is restored here
                // instead of in the observer.
                syncProgress = true;
                return;
            }
        } catch (SecurityException e) {
            e.printStackTrace();
            syncProgress = true;
            return;
        }
        // Turned off after each successful write, so the bar's toggle reads manual once the value
        // is set.
        setAutoBrightness(context, false);
    }

    public void loadMinimumBrightness(Context context) {
        PowerManager mPowerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // Lower fallback for matching models; the reflected value below replaces it whenever that
        // call succeeds.
        if (isLegacyDevice()) {
            minBrightness = 2;
        }
        try {
            // Called by reflection; any failure keeps the current default.
            minBrightness = ((int) mPowerManager.getClass()
                    .getMethod("getMinimumScreenBrightnessSetting", new Class[0])
                    .invoke(mPowerManager, new Object[0]));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setAutoBrightness(Context context, boolean auto) {
        try {
            Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, auto ? 1 : 0);
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }

    private void registerObserver(Context context) {
        // Handler bound to the constructing thread's looper, so onChange runs on that thread.
        Handler handler = new Handler();
        resolver = context.getContentResolver();
        Uri brightness = Settings.System.getUriFor(Settings.System.SCREEN_BRIGHTNESS);
        Uri brightnessMode = Settings.System.getUriFor(Settings.System.SCREEN_BRIGHTNESS_MODE);

        observer = new BrightnessObserver(handler);
        // One observer covers both the brightness value and the mode flag, and onChange refreshes
        // both.
        resolver.registerContentObserver(brightness, true, observer);
        resolver.registerContentObserver(brightnessMode, true, observer);
    }

    private class BrightnessObserver extends ContentObserver {

        public BrightnessObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            if (seekBar != null) {
                // The toggle state always refreshes; progress refreshes only when the change did
                // not come from this slider.
                seekBar.setToggled(isAutoBrightness(seekBar.getContext()));
                if (syncProgress) {
                    seekBar.setProgress(getBrightness(seekBar.getContext()));
                }
                // Re-armed after one skipped notification so that later outside changes sync
                // again.
                syncProgress = true;
            }
        }
    }

    @Override
    public void onProgressChanged(GLView glView, float progress) {
        Context context = glView.getContext();
        setBrightness(context, progress);
    }

    @Override
    public void onToggled(GLView glView, boolean isToggled) {
        Context context = glView.getContext();
        setAutoBrightness(context, isToggled);
    }

    public float getBrightness(Context context) {
        int value = 0;
        try {
            value = android.provider.Settings.System.getInt(
                    context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Inverse of the write mapping: 130 with minimum 5 gives 125 / 250 = 0.5. A value below
        // the minimum comes out negative and is clamped to 0, and a failed read leaves value at 0
        // with the same result.
        float progress = (float) (value - minBrightness) / (255 - minBrightness);
        return (progress < 0) ? 0 : progress;
    }

    public boolean isAutoBrightness(Context context) {
        boolean automatic = false;
        try {
            int brightnessMode = Settings.System.getInt(context.getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS_MODE);
            // Any read failure leaves the result false.
            automatic = brightnessMode == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return automatic;
    }

    @Override
    public void onRelease() {
        if (resolver != null) {
            // After release the observer and bar references are dropped; onChange checks seekBar
            // for null before using it.
            resolver.unregisterContentObserver(observer);
            observer = null;
            resolver = null;
        }

        if (seekBar != null) {
            seekBar = null;
        }
    }

    // Devices whose model name matches get a lower default minimum brightness
    private boolean isLegacyDevice() {
        // Matches by substring, so any model name containing a listed entry counts.
        String model = DeviceConfig.getDeviceModel();
        String[] models = {"MI 2SC"};
        int found = 0;
        for (int index = 0; index < models.length; index++)
            if (model.contains(models[index]))
                found = 1;
        return found != 0;
    }
}

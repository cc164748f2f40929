package com.melviria.launcherstyleoppof5theme.common.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

/**
 * What the device and its Android version offer, and facts about this app's package.
 */
public final class DeviceConfig {

    /** Status and navigation bar colours can be set (Android 5). */
    public static final boolean transparentSystemBars = Build.VERSION.SDK_INT >= 21;
    /** Resources.getDrawableForDensity exists (Android 4.0.3). */
    public static final boolean useDensityApi = Build.VERSION.SDK_INT >= 15;
    /** AppWidgetManager.bindAppWidgetIdIfAllowed exists (Android 4.1). */
    public static final boolean widgetBindSupported = Build.VERSION.SDK_INT >= 16;
    /** The user picks a default SMS app (Android 4.4). */
    public static final boolean supportsDefaultSmsApp = Build.VERSION.SDK_INT >= 19;
    /** The dialer answers ACTION_DIAL; before Android 4.0 only CALL_BUTTON was dependable. */
    public static final boolean useDialAction = Build.VERSION.SDK_INT >= 14;
    /** Intent.CATEGORY_APP_CONTACTS exists (Android 4.0.3). */
    public static final boolean hasContactsCategory = Build.VERSION.SDK_INT >= 15;

    private DeviceConfig() {
    }

    public static boolean isLollipopOrLater() {
        return Build.VERSION.SDK_INT >= 21;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    /** Maker and model, e.g. "HUAWEI P9" or "LGE Nexus 5". */
    public static String getDeviceName() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    public static boolean isOppoDevice() {
        return "OPPO".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static boolean isColorOsDevice() {
        return Build.DISPLAY != null && Build.DISPLAY.toUpperCase().contains("COLOROS");
    }

    public static boolean isTablet(Context context) {
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    /** Back and home are keys on the device, so it shows no navigation bar. */
    public static boolean hasHardwareKeys() {
        return KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK)
                && KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_HOME);
    }

    public static boolean isNavigationBarHidden() {
        return hasHardwareKeys();
    }

    /**
     * The status bar service cannot be asked to expand, so the notification shortcut has nothing
     * to open.
     */
    public static boolean isNotificationShortcutRestricted() {
        try {
            Class.forName("android.app.StatusBarManager").getMethod("expandNotificationsPanel");
            return false;
        } catch (Exception e) {
            return true;
        }
    }

    @SuppressLint("WrongConstant")
    public static void expandNotificationBar(Context context) {
        try {
            Object service = context.getSystemService("statusbar");
            service.getClass().getMethod("expandNotificationsPanel").invoke(service);
        } catch (Exception e) {
            Logger.error(DeviceConfig.class, "expandNotificationBar", "", e);
        }
    }

    /** The launcher window is drawn by hardware. */
    public static void configureWindow(Window window) {
        window.setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** A number for this device, from its Android id. */
    public static int getDeviceId(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        return androidId == null ? 0 : androidId.hashCode();
    }

    public static String getVersionName(Context context) {
        return PackageUtils.getVersionName(context, context.getPackageName());
    }

    public static String getVersionCode(Context context) {
        return PackageUtils.getVersionCode(context, context.getPackageName());
    }

    /** The store channel of this build, the one the weather request also sends. */
    public static String getChannelId(Context context) {
        return "900";
    }
}

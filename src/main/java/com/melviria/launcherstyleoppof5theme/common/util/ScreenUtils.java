/*
 * Reads screen, status bar and navigation bar sizes from resources and from hidden platform
 * classes reached by reflection, and applies translucent system bar flags to an activity window.
 * The status bar height is cached in statusBarHeightCache after the first getCachedStatusBarHeight
 * call. Its fallbacks use DensityUtils.dpToPx and DensityUtils.compatDensity, so DensityUtils
 * should be initialised first. Whether a navigation bar exists combines the platform config flag,
 * a system property override, hardware keys and an AppSettings value. ScaleInfo turns the ratios
 * between a base size and a target size into scaled widths and heights.
 */
package com.melviria.launcherstyleoppof5theme.common.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.melviria.launcherstyleoppof5theme.AppSettings;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ScreenUtils {

    public static int getLargeIconDensity(Context context) {
        final ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        return am.getLauncherLargeIconDensity();
    }

    /**
     * Uses the system Resources rather than a context, so no per-context configuration affects the
     * value.
     */
    public static float getDensity() {
        return Resources.getSystem().getDisplayMetrics().density;
    }

    public static int getScreenHeight(Context context) {
        Display defaultDisplay = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        // Starts from the display metrics height, which can leave out system decorations. The
        // reflected calls replace it with the full display height, and the metrics value is kept
        // if they throw.
        int result = context.getResources().getDisplayMetrics().heightPixels;
        try {
        	// API 14 to 16 use getRawHeight and API 17 and later use getRealSize; below 14 the
        	// metrics value is returned.
        	if (Build.VERSION.SDK_INT >= 14 && Build.VERSION.SDK_INT < 17) {
        		result = (Integer) Display.class.getMethod("getRawHeight").invoke(defaultDisplay);
        	} else if (Build.VERSION.SDK_INT >= 17) {
				Point point = new Point();
				Display.class.getMethod("getRealSize", Point.class).invoke(defaultDisplay, point);
				result = point.y;
			}
        } catch (Exception e) {
            Logger.error(ScreenUtils.class, "getScreentHeight", e.getMessage(), e);
        }
        return result;
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * <em>Caution:</em> depending on the current system UiVisibility flags,
     * this may or may not contain the heights of the status and/or navigation bars
     */
    public static int getDisplayHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int getDisplayWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getStatusBarHeight(Context context) {
        int statusBarHeight = 0;

        try {
            // Reads the status_bar_height resource id from the internal R class and resolves it to
            // pixels; any failure returns 0.
            Class<?> clazz = Class.forName("com.android.internal.R$dimen");
            Object object = clazz.newInstance();
            final int height = Integer.parseInt( clazz.getField( "status_bar_height" ).get(object).toString());
            statusBarHeight = context.getResources().getDimensionPixelSize(height);
        }
        catch (Exception ex) {
            Logger.error(ScreenUtils.class, "getStatusBarHeight", ex.getMessage(), ex);
        }

        return statusBarHeight;
    }

    public static int getCachedStatusBarHeight(Context context) {
        // After the first call stores a non-negative value, later calls return it without
        // recomputing.
        if (statusBarHeightCache >= 0)
            return statusBarHeightCache;
        Class<?> clazz = null;
        Object obj = null;
        Field field = null;
        try {
            clazz = Class.forName("com.android.internal.R$dimen");
            obj = clazz.newInstance();
            field = clazz.getField("status_bar_height");
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (field != null && obj != null) {
            try {
                int result = Integer.parseInt(field.get(obj).toString());
                statusBarHeightCache = context.getResources().getDimensionPixelSize(result);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        // fall back to 25dp when the reported height is missing or implausible
       final int defaultHeight = DensityUtils.dpToPx(25);
        // On tablets, a height above 25dp is set to 0. Otherwise a missing height, or one above
        // 50dp, becomes 25dp, scaled by compatDensity when one was recorded: at density 3, a
        // reported 200px exceeds 150 and becomes 75.
        if (DeviceConfig.isTablet(context) && statusBarHeightCache > (defaultHeight)) {
            statusBarHeightCache = 0;
        }
        else {
            if ((statusBarHeightCache <= 0) || (statusBarHeightCache > defaultHeight * 2)) {
                if (DensityUtils.compatDensity != -1)
                    statusBarHeightCache = (int) (25 * DensityUtils.compatDensity + 0.5f);
                else
                    statusBarHeightCache = defaultHeight;
            }
        }
        return statusBarHeightCache;
    }

    private static int statusBarHeightCache = -1;

    /**
     * Reads the top of the window's visible display frame as reported by the decor view.
     */
    public static int getVisibleTop(Activity activity) {
        Rect rect= new Rect();
        Window window= activity.getWindow();
        View wrapper= window.getDecorView();
        wrapper.getWindowVisibleDisplayFrame(rect);
        return rect.top;
    }

    /**
     * Returns the height defined for the system navigation bar, or 0 if none is defined.
     * This does not check whether the bar is visible, see {@link ScreenUtils#isNavigationBarVisible(Context)}.
     */
    public static int getNavigationBarHeight(Context context){
        final Resources resources = context.getResources();
        int id = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        if (id > 0)
            return resources.getDimensionPixelSize(id);
        else
            return 0;
    }

    /**
     * Returns true if the navigation bar setting is enabled and the device has a navigation bar.
     */
    public static boolean isNavigationBarVisible(Context context) {
        // The AppSettings value "screen_navigation_bar" defaults to 1; any other stored value
        // reports no visible bar without checking the device.
        final boolean shouldShow = AppSettings.getInstance().getInt(1, "screen_navigation_bar", 1) == 1;
        return (shouldShow) ? hasPhysicalNavigationBar(context) : false;
    }

    public static boolean hasPhysicalNavigationBar(Context context) {
    	// A bar counts as physical only when the device lacks hardware keys and the system
    	// declares a navigation bar.
    	return !DeviceConfig.hasHardwareKeys() && hasNavigationBarConfig(context);      
    }

    public static boolean hasNavigationBarConfig(Context context) {
        boolean rtn = false;
        final Resources resources = context.getResources();
        final int resourceId = resources.getIdentifier("config_showNavigationBar", "bool", "android");
        if (resourceId > 0)
            rtn = resources.getBoolean(resourceId);
        try {
            Class<?> serviceManagerClass = Class.forName("android.os.SystemProperties");
            Method method = serviceManagerClass.getMethod("get", String.class);
            String navBarOverride = (String)method.invoke(serviceManagerClass, "qemu.hw.mainkeys");
            if ("1".equals(navBarOverride))
                return false;
            else if ("0".equals(navBarOverride))
                return true;
        } catch (Exception e) {
        }
        return rtn;
    }

    /**
     * Only type 1 scales, by the system density, with 0.5 added so that a later int cast rounds;
     * other types return the input unchanged. Example: 10 at density 2 gives 20.5.
     */
    public static float scaleByDensity(int type, float in) {
        float result = in;
        switch (type) {
            case 1: {
                result = getDensity() * in + 0.5f;
                break;
            }
        }
        return result;
    }

    /**
     * Same convention as scaleByDensity but with a ratio from the caller: type 1 turns 10 with
     * ratio 1.5 into 15.5.
     */
    public static float scaleWithRatio(int type, float in, float ratio) {
        float result = in;
        switch (type) {
            case 1: {
                result = in * ratio + 0.5f;
                break;
            }
        }
        return result;
    }

    public static ScaleInfo createScale(final int originWidth, final int originHeight, final float originDensity, final int targetWidth, final int targetHeight, final float targetDensity, final int type) {
        return new ScaleInfo(originWidth, originHeight, originDensity, targetWidth, targetHeight, targetDensity, type);
    }

    /**
     * Holds the target-to-base ratio for each axis, and minRatio keeps the smaller of the two;
     * every scale method truncates toward zero.
     */
    public static class ScaleInfo {
        private int baseWidth;
        private int baseHeight;
        private float baseDensity;
        private int targetWidth;
        private int targetHeight;
        private float targetDensity;
        private float widthRatio = 1;
        private float heightRatio = 1;
        private float minRatio = 1;
        private int mode;

        public ScaleInfo(final int originWidth, final int originHeight, final float originDensity, final int targetWidth, final int targetHeight, final float targetDensity, int mode) {
            this.baseWidth = originWidth;
            this.baseHeight = originHeight;
            this.baseDensity = originDensity;

            this.targetWidth = targetWidth;
            this.targetHeight = targetHeight;
            this.targetDensity = targetDensity;

            // These are float divisions, so a zero origin width or height gives an infinite or NaN
            // ratio instead of an exception.
            this.widthRatio = (float) targetWidth / originWidth;
            this.heightRatio = (float) this.targetHeight / this.baseHeight;
            minRatio = (widthRatio < heightRatio) ? widthRatio : heightRatio;
            this.mode = mode;
        }

        public float getBaseDensity() {
            return this.baseDensity;
        }

        public int scaleWidth(int i) {
            return (int) (i * widthRatio);
        }

        public int scaleHeight(int i) {
            return (int) (i * heightRatio);
        }

        public int scaleWidthByRatio(int i) {
            return (int) (i * widthRatio);
        }

        /**
         * For modes below 2, the scaled height is divided by DensityUtils.usableHeightRatio to
         * enlarge it over the navigation bar area: 1000 at height ratio 1 with a usable ratio of
         * 0.93 becomes 1075.
         */
        public int scaleHeightForMode(int i) {
            int result = (int) (i * heightRatio);
            if (mode < 2)
                result = (int) (result / DensityUtils.usableHeightRatio);
            return result;
        }
    }

	@TargetApi(19)
    public static void applyTranslucentWindow(Activity activity){
        // With a visible navigation bar on Lollipop or later, and only when transparentSystemBars
        // is set, the window is laid out behind both bars and they are painted transparent.
        // Earlier versions use the translucent status and navigation flags. Without a bar, only
        // the status bar is made translucent.
        if (isNavigationBarVisible(activity)) {
            if (DeviceConfig.isLollipopOrLater()) {
                if (DeviceConfig.transparentSystemBars) {
                    try{
                        activity.getWindow().getAttributes().systemUiVisibility |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
                        // The translucent flags must be cleared and
                        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS added, or the bar colours set below do
                        // not take effect.
                        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                                | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                        // A reflection failure is swallowed: flags already changed stay in place
                        // and the bar colours stay unchanged.
                        Field field = WindowManager.LayoutParams.class.getField("FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS");
                        activity.getWindow().addFlags(field.getInt(null));
                        Method setStatusBarColor = Window.class.getDeclaredMethod("setStatusBarColor", new Class[]{int.class});
                        Method setNavigationBarColor = Window.class.getDeclaredMethod("setNavigationBarColor", new Class[]{int.class});
                        setStatusBarColor.invoke(activity.getWindow(), new Object[]{Color.TRANSPARENT});
                        setNavigationBarColor.invoke(activity.getWindow(), new Object[]{Color.TRANSPARENT});
                    }catch (NoSuchFieldException | NoSuchMethodException | IllegalAccessException | IllegalArgumentException | InvocationTargetException e){
                    }
                }
            } else {
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            }
        } else {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        // lay the window out over the whole screen
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
    }

}

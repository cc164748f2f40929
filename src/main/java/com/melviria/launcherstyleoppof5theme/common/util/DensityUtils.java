/*
 * Caches display metrics in static fields and converts between dp and pixels with the cached
 * density. Until updateDisplayMetrics runs, density is 1 and the screen sizes are 0, so dpToPx
 * returns its input rounded. updateDisplayMetrics also probes a compatibility density by
 * reflection. updateUsableHeightRatio reads the cached screenHeight, so it should run after
 * updateDisplayMetrics.
 */
package com.melviria.launcherstyleoppof5theme.common.util;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import java.lang.reflect.Field;

public class DensityUtils {

    public static float density = 1f; // sensible default until initialization
    /**
     * Stays -1 unless applyCompatDensity finds a compatibility density that differs from the
     * regular one; getCachedStatusBarHeight in ScreenUtils checks for -1 before using it.
     */
    public static float compatDensity = -1f;
    public static float scaledDensity; //sp
    public static int defaultDpSize = 15;
    public static int screenWidth;
    public static int screenHeight;
    public static float usableHeightRatio;

	/**
	 * Converts the given number of device independent
	 * display pixel units (dp) to actual (real) pixel units.
	 */
	public static int dpToPx(float dpUnits) {
		// Adding 0.5 before the int cast rounds positive values to the nearest pixel: at density
		// 2.75, 10dp gives 27.5 + 0.5, which casts to 28.
		final int px = (int) (density * dpUnits + 0.5f);
		return px;
	}

	/**
	 * Converts the given dimension in device pixels to
	 * the equivalent number of logical display pixel units, or dp.
	 *
	 * @param pixels
	 * @return The pixels converted to dp
	 */
	public static int pxToDp(float pixels) {
		return (int) ((pixels / density) + 0.5f);
	}

	public static int dpToPxTruncated(float dpUnits) {
	    // Truncates instead of rounding: the same 10dp at density 2.75 gives 27.
	    final int px = (int)(dpUnits * density);
	    return px;
    }

    public static void updateDisplayMetrics(Context context){
        if (context == null || context.getResources() == null) {
            return;
        }
        final DisplayMetrics dm = context.getResources().getDisplayMetrics();
        density = dm.density;
        scaledDensity = dm.scaledDensity;
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        DensityUtils.applyCompatDensity(context.getResources());
    }

    private static void applyCompatDensity(Resources resource){
        // A copy of the Resources that receives the hidden compatibility info below; comparing its
        // display metrics with the originals exposes any compatibility density.
        Resources compatResources = new Resources(resource.getAssets(), resource.getDisplayMetrics(), resource.getConfiguration());
        try{
            Field mCompatibilityInfoField = Resources.class.getDeclaredField("mCompatibilityInfo");

            if (mCompatibilityInfoField == null) {
                return;
            }else{
                mCompatibilityInfoField.setAccessible(true);
                final Object value = mCompatibilityInfoField.get(resource);
                if (value != null) {
                    mCompatibilityInfoField.set(compatResources, value);
                }
            }
        }catch (Exception e) {
            e.printStackTrace();
            return;
        }
        DisplayMetrics resourcesDisplayMetrics = resource.getDisplayMetrics();
        DisplayMetrics compatResourcesDisplatMetrics = compatResources.getDisplayMetrics();

        if (resourcesDisplayMetrics.density != compatResourcesDisplatMetrics.density) {
            DensityUtils.compatDensity = compatResourcesDisplatMetrics.density;
        }
    }

    public static void updateUsableHeightRatio(Context context){
        final boolean hasNavBarConfig = ScreenUtils.hasNavigationBarConfig(context);
        final boolean isTablet = DeviceConfig.isTablet(context);
        final boolean navBarHidden = DeviceConfig.isNavigationBarHidden();
        int offset = 0;
        // The bar height counts only when the system declares a navigation bar, or on a tablet
        // whose bar is not hidden; a failed lookup keeps offset 0.
        if (hasNavBarConfig || (isTablet && !navBarHidden)) {
            try {
                offset = ScreenUtils.getNavigationBarHeight(context);
            } catch (Exception e) {
            }
        }
        // Example: screenHeight 1920 with a 144px bar gives 1920 / 2064, about 0.93; with no bar
        // counted the ratio is 1.
        usableHeightRatio = ((float) screenHeight)*1.0f / (offset + screenHeight);
    }
}

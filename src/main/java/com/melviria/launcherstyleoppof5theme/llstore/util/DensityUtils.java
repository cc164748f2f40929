/*
 * Converts dp to pixels with the system display density, which is read once and cached.
 */
package com.melviria.launcherstyleoppof5theme.llstore.util;

import android.content.res.Resources;

public class DensityUtils {

	private static float density = 1f;
	private static boolean initialized = false;

	public static int dpToPx(float dp) {
		ensureDensityLoaded();
		// Adds 0.5 before truncating to round; density 1.5 and 3 dp give 5.
		return (int) (density * dp + 0.5f);
	}

	private static void ensureDensityLoaded() {
		if (!initialized) {
			density = Resources.getSystem().getDisplayMetrics().density;
			initialized = true;
		}
	}

}

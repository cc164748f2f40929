/*
 * Static helpers: a Fahrenheit-to-Celsius conversion and a check of whether system location is
 * switched on, which ScreenDataManager uses to choose between codes 13 and 14.
 */
package com.melviria.launcherstyleoppof5theme.workspace.xscreen.weather;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

public class TemperatureConverter {

    /**
     * Example: 212 °F gives (212 − 32) / 1.8 = 100 °C; 32 °F gives 0.
     */
    public static double fahrenheitToCelsius(double fahrenheit) {
        return (fahrenheit - 32.0D) / 1.8D;
    }

    /**
     * Reports false for a null context, for location mode off on API 19 and later, for an empty
     * provider list on older versions, or for any error reading settings.
     */
    public static boolean isLocationEnabled(Context context) {
        boolean result = true;

        if (context != null) {
            try {
                if (Build.VERSION.SDK_INT >= 19) {
                    int mode = Settings.Secure.getInt(context.getContentResolver(),
                            Settings.Secure.LOCATION_MODE);
                    if (mode == Settings.Secure.LOCATION_MODE_OFF) {
                        result = false;
                    }
                } else {
                    String provider = Settings.Secure.getString(context.getContentResolver(),
                            Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
                    if (provider == null || TextUtils.isEmpty(provider)) {
                        result = false;
                    }
                }
            } catch (Exception e) {
                result = false;
                e.printStackTrace();
            }
        } else {
            result = false;
        }

        return result;
    }
}

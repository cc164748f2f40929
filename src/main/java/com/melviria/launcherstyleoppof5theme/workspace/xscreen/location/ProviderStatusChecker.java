/*
 * Maps LocationManager.isProviderEnabled to a status code: ON when enabled, OFF when not, and
 * EXCEPTION when the call throws IllegalArgumentException. Other exceptions, such as
 * SecurityException, reach the caller.
 */
package com.melviria.launcherstyleoppof5theme.workspace.xscreen.location;

import android.location.LocationManager;

public class ProviderStatusChecker {
    public static final int PROVIDER_STATUS_ON = 1;
    public static final int PROVIDER_STATUS_OFF = 2;
    public static final int PROVIDER_STATUS_EXCEPTION = 3;

    public static int getProviderStatus(LocationManager manager, String provider) {
        try {
            return manager.isProviderEnabled(provider) ? PROVIDER_STATUS_ON : PROVIDER_STATUS_OFF;
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
            return PROVIDER_STATUS_EXCEPTION;
        }
    }
}

/*
 * Common base for the location providers that LocationRequester builds: a subclass starts work in
 * requestLocation, reports stages, errors or a fix through the callback, and calls back into the
 * requester to stop its timeout.
 */
package com.melviria.launcherstyleoppof5theme.workspace.xscreen.location;

import android.content.Context;

public abstract class BaseLocationProvider {
    
    /**
     * Type codes passed to LocationRequester.startLocating; when its timeout fires, the requester
     * reports the running one through onResult.
     */
    public static final int PROVIDER_TYPE_COUNTRY = 1;
    public static final int PROVIDER_TYPE_NETWORK = 2;
    public static final int PROVIDER_TYPE_GPS = 3;

    protected Context context;
    protected LocationRequester locator;
    protected LocationCallback callback;

    protected BaseLocationProvider(Context c, LocationRequester l) {
        context = c;
        locator = l;
    }

    public abstract boolean requestLocation(int step, LocationCallback c);

    public abstract void cancel();
}

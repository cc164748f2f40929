package com.evlarix.cleanplugln.boost;

import android.app.Activity;

/**
 * Plain stand-in for an outside boost plug-in's hook (com.evlarix.cleanplugln.boost.a) that the
 * launcher attaches on resume and detaches on pause; the plug-in can't be had, so both do nothing.
 */
public class a {
    public static void a(Activity activity) {
    }

    public static void a() {
    }
}

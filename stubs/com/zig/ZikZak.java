package com.zig;

import android.content.Context;

/**
 * Plain stand-in for an outside SDK (com.zig.ZikZak) that the launcher starts with its activity;
 * the SDK can't be had, so starting it does nothing.
 */
public class ZikZak {
    public static void init(Context context) {
    }
}

package com.zig;

import android.content.Context;

/**
 * Plain stand-in for a second entry of the outside com.zig SDK (com.zig.A), called right after
 * ZikZak.init; it does nothing.
 */
public class A {
    public static void f(Context context) {
    }
}

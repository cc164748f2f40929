package com.melviria.launcherstyleoppof5theme.common.util;

/**
 * Two-digit date parts: 7 gives "07", 12 stays "12".
 */
public final class NumberFormatter {

    private NumberFormatter() {
    }

    public static String pad(int value) {
        return pad(String.valueOf(value));
    }

    public static String pad(String value) {
        return value.length() < 2 ? "0" + value : value;
    }
}

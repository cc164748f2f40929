package com.melviria.launcherstyleoppof5theme.common.util;

/**
 * Text checks for file names and attribute values.
 */
public final class ThreadUtil {

    private ThreadUtil() {
    }

    /** True for a name of digits only, like the folders of downloaded screen packs. */
    public static boolean isNumericName(String name) {
        return name != null && name.matches("\\d+");
    }

    /** The number in text such as "12" or "1.5"; defaultValue when it is not one. */
    public static float parseNumber(String text, int defaultValue) {
        try {
            return Float.parseFloat(text.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }
}

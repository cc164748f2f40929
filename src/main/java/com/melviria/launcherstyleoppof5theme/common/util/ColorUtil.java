package com.melviria.launcherstyleoppof5theme.common.util;

/**
 * Colours as hex text: "#AARRGGBB" when stored, "#RRGGBB" when shown.
 */
public final class ColorUtil {

    private ColorUtil() {
    }

    public static String toArgbHex(int color) {
        return String.format("#%08X", color);
    }

    public static String toRgbHex(int color) {
        return String.format("#%06X", color & 0xFFFFFF);
    }

    /**
     * Reads "#AARRGGBB" or "#RRGGBB", with or without the "#"; six digits are opaque. Throws
     * NumberFormatException for other text.
     */
    public static int parseHexColor(String text) {
        String hex = text.startsWith("#") ? text.substring(1) : text;
        int color = (int) Long.parseLong(hex, 16);
        return hex.length() == 6 ? color | 0xFF000000 : color;
    }
}

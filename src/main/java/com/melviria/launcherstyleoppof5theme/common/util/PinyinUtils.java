/*
 * Turns text into pinyin one char at a time. Chinese characters are looked up in the Hanzi2Pinyin
 * table loaded from a raw resource, and any other char is copied unchanged. It also offers a check
 * for Chinese characters and a range join for object arrays.
 */
package com.melviria.launcherstyleoppof5theme.common.util;

import android.content.Context;

import com.jb.util.pylib.Hanzi2Pinyin;
import com.melviria.launcherstyleoppof5theme.R;

public class PinyinUtils {
    /**
     * Convert an input string to pinyin
     *
     * @return Pinyin
     */
    public static final String toPinyin(Context c, String text) {
        // A null input is returned unchanged.
        if (text == null)
            return text;
        char[] chars = text.toCharArray();

        StringBuilder sb = new StringBuilder();
        for (char aChar : chars) {
            // Non-Chinese chars pass through unchanged, so "a1" stays "a1".
            String pinyin = charToPinyin(c, aChar);
            sb.append(pinyin);
        }
        return sb.toString();
    }

    /**
     * Convert an input char to pinyin
     *
     * @return Pinyin
     */
    private static String charToPinyin(Context context, char c) {
        String out = null;
        if (isChineseChar(c)) {
            Hanzi2Pinyin finder =
                    Hanzi2Pinyin.getInstance(context,
                            R.raw.unicode2pinyin);
            // Without a lookup table, the Chinese char is kept as it is.
            if (finder == null) {
                out = String.valueOf(c);
            } else {
                String[] pinyins = finder.GetPinyin(c);
                if (pinyins != null && pinyins.length > 0) {
                    // When a char has several readings, only the first one is used.
                    out = pinyins[0];
                }
            }
        } else {
            out = String.valueOf(c);
        }

        return out;
    }

    /**
     * Return true if the input string contains any Chinese chars
     */
    public static boolean containsChinese(String input) {
        if (input != null) {
            char[] chars = input.toCharArray();
            for (char aChar : chars) {
                if (isChineseChar(aChar)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * return true if the input char is a Chinese char
     */
    public static boolean isChineseChar(char c) {
        // Only chars from 0x4E00 to 0x9FA5 count; for example, '中' (0x4E2D) counts, while Latin
        // letters and digits don't.
        return c >= 0x4e00 && c <= 0x9fa5;
    }

	public static String joinObjects(Object[] array, String separator, int startIndex, int endIndex) {
        if (array == null) {
            return null;
        } else {
            // Requires 0 <= startIndex and endIndex <= array.length; an empty or reversed range
            // gives "".
            int noOfItems = endIndex - startIndex;
            if (noOfItems <= 0) {
                return "";
            } else {
                StringBuilder buf = new StringBuilder(noOfItems * 16);

				for (int i = startIndex; i < endIndex; ++i) {
                    if (i > startIndex) {
                        buf.append(separator);
                    }

                    // A null element adds nothing, but its separator stays; for example, {"a",
                    // null, "c"} joined with "," over 0..3 gives "a,,c".
                    if (array[i] != null) {
                        buf.append(array[i]);
                    }
                }

                return buf.toString();
            }
        }
    }
}

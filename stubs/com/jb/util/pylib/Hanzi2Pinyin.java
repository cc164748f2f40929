package com.jb.util.pylib;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * Stand-in for an outside pinyin library (com.jb.util.pylib.Hanzi2Pinyin). The conversion is
 * handed on to pinyin4j; the raw resource the caller passes names the tone style of the readings
 * (WITHOUT_TONE, WITH_TONE_NUMBER or WITH_TONE_MARK).
 */
public class Hanzi2Pinyin {
    private static Hanzi2Pinyin sInstance;

    private final HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();

    private Hanzi2Pinyin(HanyuPinyinToneType toneType) {
        format.setToneType(toneType);
        if (toneType == HanyuPinyinToneType.WITH_TONE_MARK) {
            // pinyin4j writes tone marks only with a Unicode ü.
            format.setVCharType(HanyuPinyinVCharType.WITH_U_UNICODE);
        }
    }

    /**
     * Returns null when the raw resource can't be read or names no tone style, so callers leave
     * characters as they are.
     */
    public static synchronized Hanzi2Pinyin getInstance(Context context, int rawId) {
        if (sInstance == null) {
            String toneName;
            try {
                BufferedReader reader = new BufferedReader(new InputStreamReader(
                        context.getResources().openRawResource(rawId), "UTF-8"));
                toneName = reader.readLine();
                reader.close();
            } catch (IOException | RuntimeException e) {
                return null;
            }
            HanyuPinyinToneType[] toneTypes = {HanyuPinyinToneType.WITHOUT_TONE,
                    HanyuPinyinToneType.WITH_TONE_NUMBER, HanyuPinyinToneType.WITH_TONE_MARK};
            for (HanyuPinyinToneType toneType : toneTypes) {
                if (toneName != null && toneType.getName().equals(toneName.trim())) {
                    sInstance = new Hanzi2Pinyin(toneType);
                }
            }
        }
        return sInstance;
    }

    /** All readings of the character, or null for one that has none. */
    public String[] GetPinyin(char c) {
        try {
            return PinyinHelper.toHanyuPinyinStringArray(c, format);
        } catch (BadHanyuPinyinOutputFormatCombination e) {
            return null;
        }
    }
}

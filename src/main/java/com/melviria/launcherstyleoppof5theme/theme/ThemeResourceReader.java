package com.melviria.launcherstyleoppof5theme.theme;

import android.content.Context;
import android.util.Log;

import com.melviria.launcherstyleoppof5theme.common.util.XmlUtils;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;

/**
 * Opens the files of an icon theme. An installed theme package keeps them in its assets; a theme
 * shipped with the launcher keeps them in the launcher's assets, in a folder named after it. Each
 * open gives null when the file cannot be had.
 */
public class ThemeResourceReader {

    /**
     * A file of a theme shipped in the launcher's own assets.
     */
    public static InputStream openAssetFile(Context context, String themeName, String fileName) {
        try {
            return context.getAssets().open(themeName + "/" + fileName);
        } catch (Exception e) {
            Log.i("ThemeResourceReader", "no asset " + fileName + " for " + themeName);
            return null;
        }
    }

    /**
     * A file in the assets of the installed theme package.
     */
    public static InputStream openThemeFile(Context context, String themePkgName, String fileName) {
        try {
            return context.createPackageContext(themePkgName, 0).getAssets().open(fileName);
        } catch (Exception e) {
            Log.i("ThemeResourceReader", "no file " + fileName + " in " + themePkgName);
            return null;
        }
    }

    /**
     * The icon list (drawable.xml) of an installed theme package.
     */
    public static InputStream openDrawableXml(Context context, String themePkgName, String fileName) {
        return openThemeFile(context, themePkgName, fileName);
    }

    /**
     * A parser over the stream, or null for a null stream or a parser that cannot be made.
     */
    public static XmlPullParser createParser(InputStream inputStream) {
        try {
            return XmlUtils.createParserFromStream(inputStream);
        } catch (Exception e) {
            Log.i("ThemeResourceReader", "no parser: " + e);
            return null;
        }
    }
}

/*
 * Reads a theme's appfilter.xml into a map from each item's component attribute to its drawable
 * attribute. parseTheme first checks the theme's themecfg.xml through isEncrypted, which decides
 * whether the file is opened from assets or from the theme, then hands the parser to parseXml and
 * closes the stream. Failures are logged or printed, and the result holds whatever pairs were
 * read, possibly none.
 */
package com.melviria.launcherstyleoppof5theme.theme;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ConcurrentHashMap;

import org.xmlpull.v1.XmlPullParser;

public class ThemeConfigParser {
	private static String encryptTag = "encrypt";
	private static String itemTag = "item";
	private static String componentTag = "component";
	private static String drawableTag = "drawable";
	private Context context;
	private String fileName = null;
	private String themeName;
	/**
	 * Filled by parseXml and returned itself by parseTheme, so repeated calls add to the same map.
	 */
	private ConcurrentHashMap<String, String> themeMap = new ConcurrentHashMap<String, String>();

	public ThemeConfigParser(Context context, String themeName) {
		this.fileName = "appfilter.xml";
		this.context = context;
		this.themeName = themeName;
	}

	public ConcurrentHashMap<String, String> parseTheme() {
		if (fileName == null) {
			Log.i("IParser", "Auto Parse failed, you should init mAutoParserFileName first");
			return themeMap;
		}
		Log.i("ThemeManager", "begin parserTheme " + fileName);
		InputStream inputStream = null;
		if (isEncrypted(themeName)) {
			inputStream = ThemeResourceReader.openAssetFile(context, themeName, fileName);
		} else {
			inputStream = ThemeResourceReader.openThemeFile(context, themeName, fileName);
		}
		// With no parser, parsing is skipped and the map is returned as it is.
		XmlPullParser parser = ThemeResourceReader.createParser(inputStream);
		if (parser != null) {
			parseXml(parser);
		}
		if (inputStream != null) {
			try {
				inputStream.close();
			} catch (IOException e) {
				Log.i("ThemeManager", "IOException for close inputSteam");
			}
		}
		return themeMap;
	}

	private void parseXml(XmlPullParser xmlPullParser) {
		Log.i("praseXml", "ThemeInfoPraser.praseXml");
		if (xmlPullParser == null) {
			Log.i("praseXml", "ThemeInfoPraser.praseXml xmlPullParser == null || bean == null");
			return;
		}
		try {
			while (xmlPullParser.next() != XmlPullParser.END_DOCUMENT) {
				String tagName = xmlPullParser.getName();
				// Items missing either attribute are skipped, a repeated component keeps the last
				// drawable, and any exception ends parsing while keeping the pairs read so far.
				if (tagName != null && tagName.equals(itemTag)) {
					String component = xmlPullParser.getAttributeValue(null, componentTag);
					String drawable = xmlPullParser.getAttributeValue(null, drawableTag);
					if (component != null && drawable != null) {
						themeMap.put(component, drawable);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns true when themecfg.xml has an encrypt element whose text is a nonzero integer, such
	 * as 1; 0 or a missing file or element leaves false. The last encrypt element read wins, text
	 * that is not an integer throws and ends the scan with the value so far, and the stream is
	 * closed on both exit paths.
	 */
	private boolean isEncrypted(String themePkgName) {
		boolean encrypted = false;
		InputStream inputStream = null;
		inputStream = ThemeResourceReader.openThemeFile(context, themePkgName, "themecfg.xml");
		XmlPullParser parser = ThemeResourceReader.createParser(inputStream);
		if (parser == null) {
			try {
				if (inputStream != null)
					inputStream.close();
			} catch (Exception io) {
			}
			return encrypted;
		}

		try {
			while (parser.next() != XmlPullParser.END_DOCUMENT) {
				String tagName = parser.getName();
				if (tagName != null && tagName.equals(encryptTag)) {
					String value = parser.nextText();
					encrypted = Integer.valueOf(value).intValue() != 0;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (inputStream != null) {
			try {
				inputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return encrypted;
	}

}

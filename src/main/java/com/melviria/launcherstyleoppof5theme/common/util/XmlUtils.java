package com.melviria.launcherstyleoppof5theme.common.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Pull-parser creation, typed attribute readers, and hex entity escaping for XML text.
 */
public class XmlUtils {
    /**
     * A null stream gives null. A null encoding lets the parser detect the encoding itself.
     */
    public static XmlPullParser createParser(InputStream in, String encoding)
            throws XmlPullParserException {
        if (in == null) {
            return null;
        }
        final XmlPullParserFactory xmlPullParserFactory = XmlPullParserFactory.newInstance();
        final XmlPullParser parser = xmlPullParserFactory.newPullParser();
        parser.setInput(in, encoding);
        return parser;
    }

    public static XmlPullParser createParserFromStream(InputStream in)
            throws XmlPullParserException {
        return createParser(in, null);
    }

    /**
     * The FileInputStream goes to the parser and is not closed here; the caller owns it.
     */
    public static XmlPullParser createParserFromFile(File file)
            throws FileNotFoundException, XmlPullParserException {
        return createParserFromStream(new FileInputStream(file));
    }

    /**
     * Always advances at least one event, so a start tag the parser is already on is skipped.
     * Reaching the end of the document without another start tag throws.
     */
    public static void skipToStartTag(XmlPullParser parser)
            throws XmlPullParserException, IOException {
        int type;
        do {
            type = parser.next();
        } while (type != XmlPullParser.START_TAG && type != XmlPullParser.END_DOCUMENT);

        if (type != XmlPullParser.START_TAG) {
            throw new XmlPullParserException("No start tag found");
        }
    }

    /**
     * Attributes are read with no namespace.
     */
    public static String getStringAttribute(XmlPullParser parser, String name) {
        return parser.getAttributeValue(null, name);
    }

    /**
     * A missing or non-integer value gives the default; for example "12px" gives the default.
     */
    public static int getIntAttribute(XmlPullParser parser, String name, int defaultValue) {
        String value = parser.getAttributeValue(null, name);
        if (value != null) {
            try {
                defaultValue = Integer.parseInt(value);
            } catch (NumberFormatException ignore) {
            }
        }
        return defaultValue;
    }

	/**
	 * Strips a "dp" or "px" suffix before parsing. For example, "16dp" becomes scaleByDensity(1,
	 * 16) and "16px" becomes scaleByDensity(0, 16).
	 */
	public static int getDimensionAttribute(XmlPullParser parser, String name, int defaultValue) {
		String value = parser.getAttributeValue(null, name);
		if (value != null) {
			// 1 for a "dp" value, 0 for "px" or no unit
			int dp = 0;
			if (value.endsWith("dp")) {
				dp = 1;
				value = value.substring(0, value.length() - 2);
			} else if (value.endsWith("px")) {
				value = value.substring(0, value.length() - 2);
			}

			defaultValue = (int) ScreenUtils.scaleByDensity(dp, ThreadUtil.parseNumber(value, defaultValue));
		}
		return defaultValue;
	}

	/**
	 * Same suffix handling as getDimensionAttribute, but the value is scaled by ratio instead of
	 * density.
	 */
	public static int getScaledDimensionAttribute(XmlPullParser parser, String name, float ratio, int defaultValue) {
		String value = parser.getAttributeValue(null, name);
		if (value != null) {
			defaultValue = parseDimension(ratio, defaultValue, value);
		}
		return defaultValue;
	}

	public static int parseDimension(float ratio, int defaultValue, String value) {
		// 1 for a "dp" value, 0 for "px" or no unit
		int dp = 0;
		if (value.endsWith("dp")) {
			dp = 1;
			value = value.substring(0, value.length() - 2);
		} else if (value.endsWith("px")) {
			value = value.substring(0, value.length() - 2);
		}

		defaultValue = (int) ScreenUtils.scaleWithRatio(dp, ThreadUtil.parseNumber(value, defaultValue),
				ratio);
		return defaultValue;
	}

    /**
     * Boolean.parseBoolean gives false for anything except "true" in any case, so a present but
     * odd value never yields the default.
     */
    public static boolean getBooleanAttribute(XmlPullParser parser, String name,
                                              boolean defaultValue) {
        String value = parser.getAttributeValue(null, name);
        if (value != null) {
            defaultValue = Boolean.parseBoolean(value);
        }
        return defaultValue;
    }

    /**
     * A present but malformed value throws NumberFormatException instead of giving the default.
     */
    public static float getFloatAttribute(XmlPullParser parser, String name, float defaultValue) {
        String value = parser.getAttributeValue(null, name);
        if (value != null) {
            defaultValue = Float.parseFloat(value);
        }
        return defaultValue;
    }

    private static final boolean hasInvalidXmlChars(String string) {
        if (string == null) {
            return false;
        }

        for (int i = 0; i < string.length(); i++) {
            if (isInvalidXmlChar(string.charAt(i))) {
                return true;
            }
        }

        return false;
    }

    // true for chars outside the ranges 0x20-0xD7FF and 0xE000-0xFFFD
    private static final boolean isInvalidXmlChar(char c) {
        return !((c >= 0x20 && c <= 0xD7FF) || (c >= 0xE000 && c <= 0xFFFD));
    }

    /**
     * @return "&#x" + hexNumbers + ";"
     */
    private static final String toHexEntity(char c) {
        // Lowercase hex with no padding; for example, char 0x1 becomes "&#x1;".
        return "&#x" + Integer.toHexString(c) + ";";
    }

    /**
     * Replace all invalid xml chars to hex characters. But if the
     * <code>string</code> does not contain such characters, return it directly.
     */
    public static final String escapeXml(final String string) {
        // Null or already valid input comes back as the same instance. Tab, LF and CR fall below
        // 0x20, so they are escaped too.
        if (hasInvalidXmlChars(string)) {
            StringBuilder sb = new StringBuilder();

            for (int i = 0; i < string.length(); i++) {
                char c = string.charAt(i);
                if (isInvalidXmlChar(c)) {
                    sb.append(toHexEntity(c));
                } else {
                    sb.append(c);
                }
            }

            return sb.toString();
        } else {
            return string;
        }
    }

    /**
     * @return true if the string contains "&#xHexNumbers;", where the "HexNumbers" is
     *         any-char-of: 0~9 or a~f (case insensitive). Otherwise false.
     */
    private static final boolean containsHexEntity(String string) {
        return string != null && string.matches(".*&#x[0-9a-fA-F]+;.*");
    }

    /*
     * The source format is "&#xHexNumber;" or "&#xHexNumber;..aaa...&#xHexNumber;" or
     * "...aaa..&#xHexNumber;". Get the hex numbers in the hex number entitys and decode them to
     * char and replace the entiys with the char values.
     */
    public static final String unescapeXml(String string) {
        if (containsHexEntity(string)) {
            // split the string in body into a string array as "&#xHexNumber;"..
            String[] results = string.split("&#x");
            for (int i = 0; i < results.length; i++) {
                results[i] = "&#x" + results[i];
            }

            // create a map to hold the needed entiys and their corresponding chars.
            Pattern pattern = Pattern.compile(".*(&#x[0-9a-fA-F]+;).*");
            HashMap<String, Character> map = new HashMap<String, Character>();

            // match each elem with pattern and get all needed entiys.
            for (int i = 0; i < results.length; i++) {
                // Each piece starts with the restored "&#x", so it holds at most one entity.
                Matcher matcher = pattern.matcher(results[i]);
                if (matcher.find()) {

                    // the "entity" is in format "&#xHexNumber;"
                    String entity = matcher.group(1);

                    // get the HexNumber part, and parse it to int with radix 16.
                    int charIntValue = Integer.parseInt(entity.substring(3, entity.length() - 1),
                            16);

                    // Cast to character
                    char c = (char) charIntValue;

                    // add it to map
                    map.put(entity, c);
                }
            }

            // replace the entiys with the stringValueOf its char value.
            Set<String> entitys = map.keySet();
            // String.replace substitutes every occurrence, so each distinct entity needs only one
            // pass. For example, "a&#x41;b&#x41;" becomes "aAbA".
            for (String entity : entitys) {
                char c = map.get(entity);
                string = string.replace(entity, new String(new char[] {
                    c
                }));
            }
        }

        return string;
    }
}

/*
 * Holds a single shared set of style values addressed by integer item ids, with -1 marking a value
 * as unset. Callers store channels and numbers through setValue and setText, and the color getters
 * then assemble ArgbColor or ColorStyle objects from those parts. reset returns every field to its
 * unset state. getInstance creates the instance lazily without synchronization.
 */
package com.melviria.launcherstyleoppof5theme.common.manager;

import com.melviria.launcherstyleoppof5theme.workspace.xscreen.data.ArgbColor;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.data.ColorStyle;

public class StyleCache {

	private static StyleCache mInstance;
	private String mText;
	private int mLayoutType;
	private int mPrimaryAlpha;
	private int mPrimaryRed;
	private int mPrimaryGreen;
	private int mPrimaryBlue;
	private int mSpacingHeight;
	private int mAccentValue;
	private int mAccentAlpha;
	private int mWidth;
	private int mAppCountX;
	private int mSecondaryAlpha;
	private int mSecondaryRed;
	private int mSecondaryGreen;
	private int mSecondaryBlue;

	/**
	 * getValue cannot tell an unset field from an unknown id, because both give -1.
	 */
	private StyleCache() {

		mText = null;
		mLayoutType = -1;
		mPrimaryAlpha = -1;
		mPrimaryRed = -1;
		mPrimaryGreen = -1;
		mPrimaryBlue = -1;
		mSpacingHeight = -1;
		mAccentValue = -1;
		mAccentAlpha = -1;
		mWidth = -1;
		mAppCountX = -1;
		mSecondaryAlpha = -1;
		mSecondaryRed = -1;
		mSecondaryGreen = -1;
		mSecondaryBlue = -1;
	}

	public static StyleCache getInstance() {
		if (mInstance == null) {
			mInstance = new StyleCache();
		}
		return mInstance;
	}

	/**
	 * Ids 4 to 7 are the red, green, blue and alpha channels, with isPrimary choosing which of the
	 * two color sets is written. Ids 1, 10, 13, 14, 15 and 16 are single values, and any other id
	 * is silently ignored. Text for id 2 goes through setText.
	 */
	public void setValue(int itemId, int value, boolean isPrimary) {
		switch (itemId) {
		case 1:
			mLayoutType = value;
			break;
		case 4:
			if (isPrimary) {
				mPrimaryRed = value;
			} else {
				mSecondaryRed = value;
			}
			break;
		case 5:
			if (isPrimary) {
				mPrimaryGreen = value;
			} else {
				mSecondaryGreen = value;
			}
			break;
		case 6:
			if (isPrimary) {
				mPrimaryBlue = value;
			} else {
				mSecondaryBlue = value;
			}
			break;
		case 7:
			if (isPrimary) {
				mPrimaryAlpha = value;
			} else {
				mSecondaryAlpha = value;
			}
			break;
		case 10:
			mSpacingHeight = value;
			break;
		case 15:
			mAccentValue = value;
			break;
		case 14:
			mAccentAlpha = value;
			break;
		case 13:
			mWidth = value;
			break;
		case 16:
			mAppCountX = value;
			break;
		}
	}

	/**
	 * For ids 4 to 7 only the primary channels are returned. A secondary channel stored with
	 * setValue(4, 200, false) still reads back -1 here and is reachable only through
	 * getSecondaryColor.
	 */
	public int getValue(int itemId) {
		int value = -1;
		switch (itemId) {
		case 1:
			value = mLayoutType;
			break;
		case 4:
			value = mPrimaryRed;
			break;
		case 5:
			value = mPrimaryGreen;
			break;
		case 6:
			value = mPrimaryBlue;
			break;
		case 7:
			value = mPrimaryAlpha;
			break;
		case 10:
			value = mSpacingHeight;
			break;
		case 15:
			value = mAccentValue;
			break;
		case 14:
			value = mAccentAlpha;
			break;
		case 13:
			value = mWidth;
			break;
		case 16:
			value = mAppCountX;
			break;
		}
		return value;
	}

	/**
	 * Id 2 is the only text slot; any other id is ignored.
	 */
	public void setText(int itemId, String text) {
		switch (itemId) {
		case 2:
			mText = text;
			break;
		}

	}

	public String getText(int itemId) {
		String text = null;
		switch (itemId) {
		case 2:
			text = mText;
			break;
		}
		return text;
	}

	/**
	 * When only some channels are set, the defaults are written back into the fields. For example,
	 * with only red set to 128, alpha becomes 0xff000000 and green and blue become 0, and
	 * afterwards getValue(5) returns 0 instead of -1.
	 */
	public ArgbColor getPrimaryColor() {

		ArgbColor color;

		// A default ArgbColor is built only when all four channels are unset.
		if (mPrimaryAlpha == -1 && mPrimaryRed == -1 && mPrimaryGreen == -1
				&& mPrimaryBlue == -1) {
			color = new ArgbColor();
		} else {
			if (mPrimaryAlpha == -1) {
				mPrimaryAlpha = 0xff000000;
			}
			if (mPrimaryRed == -1) {
				mPrimaryRed = 0;
			}
			if (mPrimaryGreen == -1) {
				mPrimaryGreen = 0;
			}
			if (mPrimaryBlue == -1) {
				mPrimaryBlue = 0;
			}
			color = new ArgbColor(mPrimaryAlpha, mPrimaryRed, mPrimaryGreen,
					mPrimaryBlue);
		}
		return color;
	}

	/**
	 * Follows the same rules as getPrimaryColor, including writing the defaults back into the
	 * secondary fields.
	 */
	public ArgbColor getSecondaryColor() {

		ArgbColor color;

		if (mSecondaryAlpha == -1 && mSecondaryRed == -1
				&& mSecondaryGreen == -1 && mSecondaryBlue == -1) {
			color = new ArgbColor();
		} else {
			if (mSecondaryAlpha == -1) {
				mSecondaryAlpha = 0xff000000;
			}
			if (mSecondaryRed == -1) {
				mSecondaryRed = 0;
			}
			if (mSecondaryGreen == -1) {
				mSecondaryGreen = 0;
			}
			if (mSecondaryBlue == -1) {
				mSecondaryBlue = 0;
			}
			color = new ArgbColor(mSecondaryAlpha, mSecondaryRed,
					mSecondaryGreen, mSecondaryBlue);
		}
		return color;
	}

	/**
	 * With only one of the two fields set, the other is filled with its default and stored, so it
	 * no longer reads as unset.
	 */
	public ColorStyle getAccentColor() {
		ColorStyle colorStyle;

		if (mAccentAlpha == -1 && mAccentValue == -1) {
			colorStyle = new ColorStyle();
		} else {
			if (mAccentAlpha == -1) {
				mAccentAlpha = 0xff000000;
			}
			if (mAccentValue == -1) {
				mAccentValue = 0;
			}
			colorStyle = new ColorStyle(mAccentAlpha, mAccentValue);
		}
		return colorStyle;
	}

	/**
	 * Restores exactly the state the constructor sets up.
	 */
	public void reset(){
		mText = null;
		mLayoutType = -1;
		mPrimaryAlpha = -1;
		mPrimaryRed = -1;
		mPrimaryGreen = -1;
		mPrimaryBlue = -1;
		mSpacingHeight = -1;
		mAccentValue = -1;
		mAccentAlpha = -1;
		mWidth = -1;
		mAppCountX = -1;
		mSecondaryAlpha = -1;
		mSecondaryRed = -1;
		mSecondaryGreen = -1;
		mSecondaryBlue = -1;
		
	}
}

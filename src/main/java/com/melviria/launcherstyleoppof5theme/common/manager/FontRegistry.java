/*
 * Holds font asset paths in fixed string arrays: a short preset list whose paths also appear in
 * the full list, which is read by position. The single instance is created lazily on the first
 * getInstance call, without locking.
 */
package com.melviria.launcherstyleoppof5theme.common.manager;

public class FontRegistry {

	public static final String PRESET_FONTS[] = {
		"fonts/Bangers.ttf",
		"fonts/Codystar-Regular.ttf",
		"fonts/Ewert-Regular.ttf",
	};
	
	private static FontRegistry instance;
	/**
	 * Indexes 0 to 3 hold the strings "0" to "3" rather than paths, so fonts start at index 4; for
	 * example, getFontPath(7) gives fonts/Bangers.ttf.
	 */
	private final String fontFiles[] = {
		"0",
		"1",
		"2",
		"3",
		"fonts/Roboto-Thin.ttf",
		"fonts/Allan-Bold.ttf",
		"fonts/Audiowide-Regular.ttf",
		"fonts/Bangers.ttf",
		"fonts/BlackOpsOne-Regular.ttf",

		"fonts/Chewy.ttf",
		"fonts/CinzelDecorative-Black.ttf",
		"fonts/Codystar-Regular.ttf",
		"fonts/Damion-Regular.ttf",
		"fonts/Ewert-Regular.ttf",

		"fonts/Exo-Black.ttf",
		"fonts/Exo-Thin.ttf",
		"fonts/Fascinate-Regular.ttf",
		"fonts/FasterOne-Regular.ttf",

		"fonts/FontdinerSwanky.ttf",
		"fonts/FrederickatheGreat-Regular.ttf",
		"fonts/Griffy-Regular.ttf",
		"fonts/Kranky.ttf",

		"fonts/Monoton-Regular.ttf",
		"fonts/Orbitron-Bold.ttf",
		"fonts/PressStart2P-Regular.ttf",
	};

	private FontRegistry() {
	}

	public static FontRegistry getInstance() {
		if (instance == null) {
			instance = new FontRegistry();
		}
		return instance;
	}

	/**
	 * Returns the array itself, so changes made by a caller show up here.
	 */
	public String[] getFontFiles() {
		return fontFiles;
	}

	/**
	 * Any index outside 0 to 24 throws ArrayIndexOutOfBoundsException.
	 */
	public String getFontPath(int index) {
		return fontFiles[index];
	}
}

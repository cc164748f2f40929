package com.melviria.launcherstyleoppof5theme.settings.action;

import android.content.Context;
import android.content.Intent;

/**
 * The work behind one settings row. PreferenceItemView creates it by reflection from the row's
 * click action ("lab_pref_" + simple name, in this package), and the hosting PreferenceActivity
 * hands it the resume, click, activity results and destroy of the screen.
 */
public interface IPreferenceAcitoner {

	/** Called on every resume of the screen, with the row and its click intent. */
	void doInit(Context context, Object... args);

	/** Called when the row is clicked, with the row and its click intent. */
	void doAction(Context context, Object... args);

	/** Every result of the screen reaches every row; each checks requestCode itself. */
	void onActivityResult(Context context, int requestCode, int resultCode, Intent data);

	void onDestroy(Context context);
}

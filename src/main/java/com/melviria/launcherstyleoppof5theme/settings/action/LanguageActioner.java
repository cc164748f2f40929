package com.melviria.launcherstyleoppof5theme.settings.action;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.melviria.launcherstyleoppof5theme.common.language.DeskActivity;
import com.melviria.launcherstyleoppof5theme.common.manager.Preferences;
import com.melviria.launcherstyleoppof5theme.settings.view.PreferenceItemView;

/**
 * A row of the language screen. Its "language" extra ("zh_CN", "en", or empty for the system
 * language) becomes "current_language", which DeskActivity applies on each configuration change;
 * it is applied to the open screen at once, and the screen is rebuilt in that language.
 */
public class LanguageActioner extends AbstractPreferenceAcitoner {

	@Override
	public void initPreference(Context context, PreferenceItemView item, Intent intent) {
	}

	@Override
	public void runAction(Context context, PreferenceItemView item, Intent intent) {
		Preferences.getInstance(context).putString("current_language", intent.getStringExtra("language"));
		if (context instanceof DeskActivity) {
			Activity activity = (Activity) context;
			activity.onConfigurationChanged(activity.getResources().getConfiguration());
			activity.recreate();
		}
	}
}

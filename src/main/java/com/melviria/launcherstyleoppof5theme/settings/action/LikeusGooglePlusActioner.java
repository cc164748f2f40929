package com.melviria.launcherstyleoppof5theme.settings.action;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.melviria.launcherstyleoppof5theme.R;
import com.melviria.launcherstyleoppof5theme.settings.view.PreferenceItemView;

/**
 * "Like us" row: opens the launcher's community page in a browser.
 */
public class LikeusGooglePlusActioner extends AbstractPreferenceAcitoner {

	@Override
	public void initPreference(Context context, PreferenceItemView item, Intent intent) {
	}

	@Override
	public void runAction(Context context, PreferenceItemView item, Intent intent) {
		openGooglePlus(context);
	}

	public void openGooglePlus(Context context) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(context.getString(R.string.pref_likeus_google_plus_url)));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(context, R.string.activity_not_found, Toast.LENGTH_SHORT).show();
		}
	}
}

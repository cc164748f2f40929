/*
 * Routes a store deep link to the matching page and closes itself right away, showing nothing.
 * Only the scheme and authority are checked. A detail link is forwarded with its URI intact so
 * ThemeDetailActivity can take the theme id from the last path segment.
 */
package com.melviria.launcherstyleoppof5theme.llstore.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

/**
 * 用于处理Intent的URI，目前支持两种Uri:
 * <ul>
 * <li>llstore://store/</li>
 * <li>llstore://detail/[themeId]</li>
 * </ul>
 */
public class ThemeIntentUriHandler extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		handleIntent(intent);
		finish();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		handleIntent(intent);
		finish();
	}

	private boolean handleIntent(Intent intent) {
		Uri uri = intent.getData();
		// Links with another scheme, an unknown authority, or no data open nothing.
		if (uri == null || !"llstore".equals(uri.getScheme())) {
			return false;
		}

		String host = uri.getAuthority();
		if ("store".equals(host)) {
			Intent storeIntent = new Intent(this, ThemeStoreActivity.class);
			storeIntent.setData(uri);
			storeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(storeIntent);
			return true;

		} else if ("detail".equals(host)) {
			Intent detailIntent = new Intent(this, ThemeDetailActivity.class);
			detailIntent.setData(uri);
			startActivity(detailIntent);
			return true;
		}

		return false;
	}
}

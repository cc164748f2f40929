package com.melviria.launcherstyleoppof5theme.common.guide;

import com.melviria.launcherstyleoppof5theme.R;

/**
 * Shows the "make your own theme" guide page in a WebView.
 */
public class MakeThemeWebActivity extends GuideXScreenWebActivity {

	@Override
	protected int getUrlResId() {
		return R.string.guide_make_theme_url;
	}
}

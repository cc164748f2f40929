package com.melviria.launcherstyleoppof5theme.common.guide;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.melviria.launcherstyleoppof5theme.R;

/**
 * Shows the custom-screen guide page (with its video) in a WebView. When the page is closed it
 * broadcasts "LL_WebVideoStopped", which the settings row that opened it waits for.
 */
public class GuideXScreenWebActivity extends Activity {

	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient());
		setContentView(webView);
		webView.loadUrl(getString(getUrlResId()));
	}

	protected int getUrlResId() {
		return R.string.guide_xscreen_url;
	}

	@Override
	public void onBackPressed() {
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onDestroy() {
		webView.destroy();
		sendBroadcast(new Intent("LL_WebVideoStopped").setPackage(getPackageName()));
		super.onDestroy();
	}
}

/*
 * Shows the privacy policy in a WebView when a network is available, and otherwise a view that
 * opens the system wireless settings when tapped. The state seen at creation is kept in
 * hasNetwork, and onResume compares it with the current state and redraws only when it changed. So
 * returning from the wireless settings with a connection loads the page. The page chosen depends
 * on the current locale.
 */
package com.melviria.launcherstyleoppof5theme.settings.activity;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.melviria.launcherstyleoppof5theme.R;

import java.util.Locale;

/**
 * 隐私声明界面，
 * 如果有网络则显示在线隐私声明，没有则显示无网络的提示。
 */
public class DeskSettingPrivacyPolicyActivity extends PreferenceActivity {
	
	private WebView webView;
	private View noNetworkView;
	/**
	 * Last state passed to showPolicy, kept so onResume can skip reloading when nothing changed.
	 */
	private boolean hasNetwork;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pref_setting_privacy_policy_layout);
		
		webView = (WebView) findViewById(R.id.webview);
		WebSettings webSettings = webView.getSettings();
		// Each setting has its own try block, so an Error from one call does not skip the ones
		// after it.
		try {
		    webSettings.setLoadsImagesAutomatically(true);
		} catch (Error e) {
		}
		try {
		    webSettings.setAllowContentAccess(false);
		} catch (Error e) {
		}
		try {
		    webSettings.setAllowFileAccess(false);
		} catch (Error e) {
		}
		try {
		    webSettings.setAllowUniversalAccessFromFileURLs(false);
		} catch (Error e) {
		}
		
		noNetworkView = findViewById(R.id.no_network);
		noNetworkView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
				startActivity(intent);
			}
		});
		
		hasNetwork = isNetworkAvailable(this);
		showPolicy(hasNetwork);
	}

	@Override
	protected void onResume() {
		super.onResume();
		boolean networkAvailable = isNetworkAvailable(this);
		if (hasNetwork != networkAvailable) {
			hasNetwork = networkAvailable;
			showPolicy(networkAvailable);
		}
	}

	private void showPolicy(boolean networkAvailable) {
		if (networkAvailable) {
			webView.setVisibility(View.VISIBLE);
			noNetworkView.setVisibility(View.GONE);
			// Locale.CHINA matches only language zh with country CN, so other Chinese locales get
			// the English page.
			if (Locale.CHINA.equals(getResources().getConfiguration().locale)) {
				webView.loadUrl("http://docs.example/dynamic/Policy/privacy-policy_zh.html");
			} else {
				webView.loadUrl("http://docs.example/dynamic/Policy/privacy-policy_en.html");
			}
		} else {
		    webView.loadUrl(null);
			webView.setVisibility(View.GONE);
			noNetworkView.setVisibility(View.VISIBLE);
		}
	}

	private boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = cm.getActiveNetworkInfo();
		// No active network, for example in airplane mode, counts as unavailable.
		return activeNetworkInfo != null ? activeNetworkInfo.isAvailable() : false;
	}


}

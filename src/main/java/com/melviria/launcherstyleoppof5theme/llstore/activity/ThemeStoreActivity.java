/*
 * Shows the theme store tabs, with the title view following the tab scroll. Each resume refreshes
 * the current page, except the one right after a new intent. Leaving sends the "theme_store_exit"
 * broadcast and ends the process.
 */
package com.melviria.launcherstyleoppof5theme.llstore.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Process;

import com.melviria.launcherstyleoppof5theme.R;
import com.melviria.launcherstyleoppof5theme.llstore.view.TabTitleView;
import com.melviria.launcherstyleoppof5theme.llstore.view.ThemeStoreTabViewLayout;
import com.melviria.launcherstyleoppof5theme.statistics.AppStatistics;

/**
 * 主题商店界面
 */

public class ThemeStoreActivity extends Activity {
	private boolean skipNextRefresh;
	private ThemeStoreTabViewLayout tabViewLayout;
	private TabTitleView tabTitleView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.llstore_theme_tab_view);

		tabViewLayout = (ThemeStoreTabViewLayout) findViewById(R.id.theme_store_tab);
		tabTitleView = (TabTitleView) findViewById(R.id.theme_store_tab_title);
		tabViewLayout.setScrollerObserver(tabTitleView);

		new AppStatistics("g001", "1");

	}

	@Override
	protected void onResume() {
		super.onResume();

		if (!skipNextRefresh) {
			tabViewLayout.refreshCurrentPage();
		} else {
			skipNextRefresh = false;
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		boolean isReload = intent != null ? intent.getBooleanExtra("isreload", true)
				: true;
		if (isReload) {

		}
		// onResume follows onNewIntent when the page is brought back, so this stops that resume
		// from refreshing; the flag clears itself there.
		skipNextRefresh = true;
	}

	@Override
	protected void onDestroy() {
		tabViewLayout.reloadAll();
		sendBroadcast(new Intent("theme_store_exit"));
		super.onDestroy();
		// Kills this app's process after the broadcast, so nothing in it outlives the store.
		Process.killProcess(Process.myPid());
	}
}

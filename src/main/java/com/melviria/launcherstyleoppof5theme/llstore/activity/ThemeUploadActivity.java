/*
 * Lists themes for upload in UploadThemeListLayout, loading with true when created and false on
 * each new intent. On destroy it resets the list, broadcasts "theme_upload_exit" and kills its own
 * process, so the next launch starts fresh.
 */
package com.melviria.launcherstyleoppof5theme.llstore.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Process;

import com.melviria.launcherstyleoppof5theme.R;
import com.melviria.launcherstyleoppof5theme.llstore.view.UploadThemeListLayout;

/**
 * 主题上传界面
 */
public class ThemeUploadActivity extends Activity {
	private UploadThemeListLayout uploadListLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.llstore_activity_theme_upload);
		uploadListLayout = (UploadThemeListLayout) findViewById(R.id.llstore_upload_theme_list_layout);
		uploadListLayout.loadThemes(true);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		uploadListLayout.loadThemes(false);
	}

	@Override
	protected void onDestroy() {
		uploadListLayout.reset();
		sendBroadcast(new Intent("theme_upload_exit"));
		super.onDestroy();
		// Runs last, after super.onDestroy, since nothing after it executes.
		Process.killProcess(Process.myPid());
	}
}

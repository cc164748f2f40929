/*
 * Shows the main settings screen and, on each resume, checks a timed flag that a sub screen can
 * set to close this screen too.
 */
package com.melviria.launcherstyleoppof5theme.settings.activity;

import android.os.Bundle;

import com.melviria.launcherstyleoppof5theme.LauncherApplication;
import com.melviria.launcherstyleoppof5theme.R;
import com.melviria.launcherstyleoppof5theme.common.util.TimedFlags;

/**
 * 设置主界面
 */
public class DeskSettingMainActivity extends PreferenceActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pref_setting_layout);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// 如果子界面要求关闭父界面，则在这里结束设置主界面
		handleLaunchState(TimedFlags.getState("parent_activity_finish"));
	}
	
	private void handleLaunchState(TimedFlags.FlagState state) {
		if (state == null || !state.isEnabled()) {
			return;
		}
		// Cleared before the expiry check, so the flag is cleared whether or not it has expired.
		state.clear();
		
		if (state.isExpired()) {
			return;
		}
		
		long set_skip = state.getArg1();
		long set_pen = state.getArg2();
		
		finish();

		// arg1 wins: arg1 = 1 and arg2 = 1 notifies true, arg1 = 0 and arg2 = 1 notifies false,
		// and both 0 finishes without notifying.
		if (set_skip > 0) {
			LauncherApplication.notifySettingsClosed(true);
		} else if (set_pen > 0) {
			LauncherApplication.notifySettingsClosed(false);
		}
	}

}

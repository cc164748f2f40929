package com.melviria.launcherstyleoppof5theme.controlcenter.toggle;

import android.content.Context;
import android.content.Intent;

import com.go.gl.view.GLView;
import com.melviria.launcherstyleoppof5theme.common.views.GLTopCoverView;
import com.melviria.launcherstyleoppof5theme.settings.activity.DeskSettingMainActivity;

/**
 * 处理"Settings"ToggleButton点击事件
 */
public class SettingsToggle implements ToggleAction {
	
	@Override
	public void onClick(Context context,GLView view) {
		Intent intent = new Intent(context, DeskSettingMainActivity.class);
		// NEW_TASK lets a non-Activity context start the settings activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
		// The top cover is popped once the settings activity has been started.
		GLTopCoverView.popTop();
	}

	@Override
	public boolean isCheckable() {
		return true;
	}

	@Override
	public void onDestroy() {
	}

}

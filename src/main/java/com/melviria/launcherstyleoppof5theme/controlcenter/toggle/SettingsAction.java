package com.melviria.launcherstyleoppof5theme.controlcenter.toggle;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.widget.Toast;

import com.go.gl.view.GLView;
import com.melviria.launcherstyleoppof5theme.R;
import com.melviria.launcherstyleoppof5theme.common.util.Logger;

/**
 * 处理"系统设置"按钮点击事件：打开系统设置
 */
public class SettingsAction implements ToggleAction {

	@Override
	public void onClick(Context context, GLView glView) {
		Intent intent = new Intent(Settings.ACTION_SETTINGS);
		// NEW_TASK lets a non-Activity context start the system settings.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException ex) {
			Toast.makeText(context, R.string.activity_not_found, Toast.LENGTH_SHORT).show();
			Logger.logException(SettingsAction.class, "startSystemSettings", ex.getMessage(), ex);
		}
	}

	@Override
	public boolean isCheckable() {
		return true;
	}

	@Override
	public void onDestroy() {
	}

}

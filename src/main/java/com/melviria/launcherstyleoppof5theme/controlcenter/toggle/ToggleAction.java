package com.melviria.launcherstyleoppof5theme.controlcenter.toggle;

import android.content.Context;

import com.go.gl.view.GLView;

/**
 * 通知栏Toggle点击事件接口
 */
public interface ToggleAction {

	/**
	 * 点击事件回调
	 */
	void onClick(Context context,GLView glView);
	
	/**
	 * Whether the toggle reports itself checkable; CameraToggle and SettingsToggle return true,
	 * the others false.
	 */
	boolean isCheckable();
	
	/**
	 * Releases whatever the implementation registered or holds.
	 */
	void onDestroy();
}

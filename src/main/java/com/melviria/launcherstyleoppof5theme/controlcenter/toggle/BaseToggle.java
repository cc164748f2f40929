package com.melviria.launcherstyleoppof5theme.controlcenter.toggle;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;

import com.go.gl.view.GLView;
import com.melviria.launcherstyleoppof5theme.controlcenter.CheckBoxButton;

/**
 * Base for toggles that follow a system state; a subclass stores its receiver, or its resolver and
 * observer, in these fields so that onDestroy can release them.
 */
public class BaseToggle implements ToggleAction {

	protected BroadcastReceiver receiver;
	
	protected ContentResolver contentResolver;
	protected ContentObserver observer;

	protected CheckBoxButton button;
	
	/**
	 * 构造器
	 */
	public BaseToggle(CheckBoxButton button) {
		this.button = button;
	}

	@Override
	public void onClick(Context context, GLView glView) {
	}

	@Override
	public void onDestroy() {
		// The receiver is unregistered through the button's context, so this step must stay ahead
		// of clearing button below.
		if (receiver != null) {
			this.button.getContext().unregisterReceiver(receiver);
			receiver = null;
		}
		if(button != null){
			button = null;
		}
		
		// The observer is released only when contentResolver was set, so subclasses assign both
		// together.
		if(contentResolver != null){
			contentResolver.unregisterContentObserver(observer);
			contentResolver = null;
			observer = null;
		}
	}
	@Override
	public boolean isCheckable() {
		return false;
	}
}

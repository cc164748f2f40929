package com.melviria.launcherstyleoppof5theme.controlcenter.toggle;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.provider.Settings;
import android.widget.Toast;

import com.go.gl.view.GLView;
import com.melviria.launcherstyleoppof5theme.R;
import com.melviria.launcherstyleoppof5theme.common.util.DeviceConfig;
import com.melviria.launcherstyleoppof5theme.common.util.Logger;
import com.melviria.launcherstyleoppof5theme.controlcenter.CheckBoxButton;

import java.text.MessageFormat;

/**
 * 处理"飞行模式"ToggleButton点击事件
 */
public class AirplaneModeToggle extends BaseToggle {
	/**
	 * Reads the setting again instead of the broadcast's "state" extra.
	 */
	private class AirplaneModeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(Intent.ACTION_AIRPLANE_MODE_CHANGED)) {
				boolean isAirplaneModeOn = isAirplaneModeOn(context);
				if (Logger.isEnabled()) {
					Logger.log(getClass(), "onReceive",
							MessageFormat.format("Update airplane_mode_on[{0}]",isAirplaneModeOn));
				}
				if (button != null) {
					button.setChecked(isAirplaneModeOn);
				}
			}
		}
	}
	
	/**
	 * 构造器
	 */
	public AirplaneModeToggle(CheckBoxButton button) {
		super(button);
		receiver = new AirplaneModeReceiver();
		// This literal is the value of Intent.ACTION_AIRPLANE_MODE_CHANGED, which onReceive
		// compares against.
		IntentFilter filter = new IntentFilter("android.intent.action.AIRPLANE_MODE");
		Context context = button.getContext();
		context.registerReceiver(receiver, filter);
		if(this.button != null){
			this.button.setChecked(isAirplaneModeOn(context));
		}
	}
	
	@Override
	public void onClick(Context context,GLView view) {
		// Any exception here, including the one raised when putInt returns false, falls through to
		// opening a settings screen.
		try{
			boolean isAirplaneModeOn = !isAirplaneModeOn(context);
			if (Logger.isEnabled()) {
				Logger.log(getClass(), "doAction",MessageFormat.format("Set airplane_mode_on[{0}]",isAirplaneModeOn));
			}
			// A false return from putInt becomes an exception so that it takes the same settings
			// fallback.
			if(!setAirplaneMode(context,isAirplaneModeOn)) {
				throw new UnsupportedOperationException("Save System param airplane_mode_on failed!");
			}
			Intent intent = new Intent("android.intent.action.AIRPLANE_MODE");
			intent.putExtra("state", isAirplaneModeOn);
			context.sendBroadcast(intent);
		}catch(Exception ex2) {
			// 无法直接修改时启动系统设置界面
			try {
				// Devices named HUAWEI get the main settings screen instead of the airplane mode
				// screen.
				if (isHuaweiDevice()) {
					Intent intent = new Intent(Settings.ACTION_SETTINGS);
					context.startActivity(intent);
				} else {
					Intent intent = new Intent(Settings.ACTION_AIRPLANE_MODE_SETTINGS);
					context.startActivity(intent);
				}
			} catch (Exception ex) {
				// If neither screen can be started, only a toast is shown.
				Toast.makeText(context, R.string.airplane_mode_error,Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/**
	 * True when the device name contains any entry of names.
	 */
	private  boolean isHuaweiDevice() {
    	String deviceName =  DeviceConfig.getDeviceName();
    	String names[] = {"HUAWEI"};
    	boolean isHuawei = false;
    	for (int i = 0; i < names.length; i ++) {
    		if (deviceName.contains(names[i])) {
    			isHuawei = true;
    		}
    	}
    	return isHuawei;
    }

	private boolean isAirplaneModeOn(Context context) {
		// A missing setting defaults to 0 and reads as off.
		return Settings.System.getInt(context.getContentResolver(),
				Settings.System.AIRPLANE_MODE_ON, 0) != 0;
	}
	
	private boolean setAirplaneMode(Context context,boolean value) {
		return Settings.System.putInt(context.getContentResolver(),
				Settings.System.AIRPLANE_MODE_ON,value?1:0);
	}
}

package com.melviria.launcherstyleoppof5theme.controlcenter.toggle;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Looper;

import com.go.gl.view.GLView;
import com.melviria.launcherstyleoppof5theme.controlcenter.CheckBoxButton;

/**
 * 处理"Bluetooth"ToggleButton点击事件
 */
public class BluetoothToggle extends BaseToggle {
	/**
	 * Keeps the button in step with Bluetooth changes made anywhere. Broadcasts that arrive after
	 * onDestroy has cleared button are ignored.
	 */
	private class BluetoothStateReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (button != null) {
				if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
					button.setChecked(isBluetoothEnabled(context));
				}
			}
		}
	}
	
	public BluetoothToggle(CheckBoxButton button) {
		super(button);
		receiver = new BluetoothStateReceiver();
		IntentFilter filter = new IntentFilter(
				BluetoothAdapter.ACTION_STATE_CHANGED);
		Context context = button.getContext();
		// The receiver is registered before the first read, so a change made between the two still
		// reaches the button.
		context.registerReceiver(receiver, filter);
		if(this.button != null){
			this.button.setChecked(isBluetoothEnabled(context));
		}
	}

	@Override
	public void onClick(Context context,GLView view) {
		if (isBluetoothEnabled(context)) {
			setBluetoothEnabled(context, 0);
		} else {
			// On this model the system enable request is started instead, and context is cast to
			// Activity, so the caller must pass an Activity here.
			if(Build.MODEL.equals("HM 1SC")){
				Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
				((Activity)context).startActivityForResult(intent, 1);
			}else{
				setBluetoothEnabled(context, 1);
			}
		}
	}
	
	/**
	 * state为1时打开蓝牙，为0时关闭蓝牙
	 */
	public static boolean setBluetoothEnabled(Context context, int state) {
		boolean enabled = false;
		if (state != -1) {
			if(Looper.myLooper() == null) {
				Looper.prepare();
			}
			BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
			if (bluetoothAdapter != null) {
				try {
					if (state == 1) {
						enabled = bluetoothAdapter.enable();
					} else if (state == 0) {
						enabled = bluetoothAdapter.disable();
					}
				} catch (SecurityException e) {
					e.printStackTrace();
				}
			}
		}
		return enabled;
	}
	
	private boolean isBluetoothEnabled(Context context) {
		if(Looper.myLooper() == null) {
			Looper.prepare();
		}
		BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		// A device with no Bluetooth adapter reads as off.
		if (bluetoothAdapter == null) {
			return false;
		}
		return bluetoothAdapter.isEnabled();
	}
}

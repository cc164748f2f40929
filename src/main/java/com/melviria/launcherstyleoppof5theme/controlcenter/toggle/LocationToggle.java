package com.melviria.launcherstyleoppof5theme.controlcenter.toggle;

import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Handler;
import android.provider.Settings;

import com.go.gl.view.GLView;
import com.melviria.launcherstyleoppof5theme.controlcenter.CheckBoxButton;

/**
 * 处理"Location"ToggleButton点击事件
 */
public class LocationToggle extends BaseToggle {
	
	/**
	 * A null handler is passed, so onChange runs on whichever thread delivers the change
	 * notification.
	 */
	private class LocationObserver extends ContentObserver {

		public LocationObserver(Handler handler) {
			super(handler);
		}

		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			if (button != null) {
				button.setChecked(isGpsEnabled(button.getContext()));
			}
		}		
	}
	
	private LocationManager locationManager; //位置管理器

	/**
	 * 构造器
	 */
	public LocationToggle(CheckBoxButton button) {
		super(button);
		Context context = button.getContext();
		contentResolver = context.getContentResolver();
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		observer = new LocationObserver(null);
		
		contentResolver.registerContentObserver(Settings.Secure.getUriFor(Settings.Secure.LOCATION_PROVIDERS_ALLOWED), true, observer);
		
		if(this.button != null){
			this.button.setChecked(isGpsEnabled(context));
		}
	}

	@Override
	public void onClick(final Context context, GLView view) {
		// The button's checked state, not the current setting, decides which direction to switch.
		if(button != null){
			if (button.isChecked()) {
				setLocationMode(context,false);
				// After 2000 ms, if GPS is still on, the location settings screen is opened so the
				// user can switch it by hand.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						if(isGpsEnabled(context)) {
							openLocationSettings(context);
						}
					}
				}, 2000);
			} else {
				setLocationMode(context,true);
				// After 2000 ms, if GPS is still off, the location settings screen is opened.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						if(!isGpsEnabled(context)) {
							openLocationSettings(context);
						}
					}
				}, 2000);
			}
		}
	}

	
	/**
	 * Always returns true, whether or not the change took effect; onClick checks the real state
	 * later through isGpsEnabled.
	 */
	public static boolean setLocationMode(Context context,boolean mode) {
		
		boolean oldMode = isGpsEnabled(context);
		if (mode == oldMode) {
			return true;
		} else {
			try {
				// Sent only when the current state differs from mode; the broadcast itself carries
				// no target state.
				Intent intent = new Intent();
				intent.setClassName("com.android.settings","com.android.settings.widget.SettingsAppWidgetProvider");
				intent.addCategory("android.intent.category.ALTERNATIVE");
				intent.setData(Uri.parse("custom:3"));
				context.sendBroadcast(intent);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			return true;
		}
	}
	
	public static boolean isGpsEnabled(Context context) {
		String status = Settings.Secure.getString(context.getContentResolver(),Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
		if (status == null) {
			return false;
		}
		// GPS counts as on only when the allowed-providers list contains "gps", ignoring case. A
		// null setting means off.
		status = status.trim().toLowerCase();
		return status.contains("gps");
	}

	private void openLocationSettings(Context context) {
		Intent intent = new Intent();
		intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
	
}

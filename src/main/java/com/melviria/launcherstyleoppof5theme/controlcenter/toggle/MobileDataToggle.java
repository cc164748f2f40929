package com.melviria.launcherstyleoppof5theme.controlcenter.toggle;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.go.gl.view.GLView;
import com.melviria.launcherstyleoppof5theme.R;
import com.melviria.launcherstyleoppof5theme.controlcenter.CheckBoxButton;

import java.lang.reflect.Method;
import java.net.URISyntaxException;

/**
 * 处理"Mobile Data"ToggleButton点击事件
 */
public class MobileDataToggle extends BaseToggle {
	
	/**
	 * mobileDataOn holds the requested state and is flipped back when the reflective call fails.
	 */
	private boolean mobileDataOn;
	private boolean simReady;
	
	/**
	 * Rereads the SIM and data state after airplane mode turns off.
	 */
	private Runnable updateRunnable;
	
	private class MobileDataAirplaneReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(Intent.ACTION_AIRPLANE_MODE_CHANGED)) {
				boolean isAirplaneModeOn = isAirplaneModeOn(context);
				if(button != null){
					// Turning airplane mode on greys out and unchecks the button at once. Turning
					// it off rereads the state after 2000 ms, and removeCallbacks first means
					// repeated broadcasts leave only one pending update.
					if(isAirplaneModeOn) {
						button.setActive(false);
						button.setChecked(false);
					}else {
						button.removeCallbacks(updateRunnable);
						button.postDelayed(updateRunnable, 2000);
					}
				}
			}
		}
	}
	
	private class MobileDataObserver extends ContentObserver {

		public MobileDataObserver(Handler handler) {
			super(handler);
		}

		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			if (button != null) {
				// Any change to mobile_data makes the button active again and copies the setting.
				button.setActive(true);
				boolean isMobileDataEnabled = isMobileDataEnabled(button.getContext());
				button.setChecked(isMobileDataEnabled);
			}
		}		
	}
	
	/**
	 * 构造器
	 */
	public MobileDataToggle(final CheckBoxButton button) {
		super(button);
		Context context = button.getContext();
		//注册飞行模式监听
		receiver = new MobileDataAirplaneReceiver();
		// This literal equals Intent.ACTION_AIRPLANE_MODE_CHANGED, which the receiver compares
		// against.
		IntentFilter airplaneFilter = new IntentFilter("android.intent.action.AIRPLANE_MODE");
		context.registerReceiver(receiver, airplaneFilter);
		//注册移动数据流量变化监听
		registerMobileDataObserver(context);
		
		simReady = hasSimCard(context);
		// Uses the constructor's button parameter rather than the field, so onDestroy clearing the
		// field does not affect it. A SIM in any state other than absent makes the button active
		// here.
		updateRunnable = new Runnable() {
			
			@Override
			public void run() {
				if(hasSimCard(context)) {
					button.setActive(true);
					boolean isMobileDataEnabled = isMobileDataEnabled(button.getContext());
					button.setChecked(isMobileDataEnabled);
				}else {
					button.setActive(false);
					button.setChecked(false);
				}
				
			}
		};
		
		if (this.button != null) {
			// The first state requires a READY SIM; any other SIM state shows the button inactive
			// and unchecked.
			if (!isSimReady(context)) {
				this.button.setActive(false);
				this.button.setChecked(false);
			} else {
				this.button.setChecked(isMobileDataEnabled(context));
			}
		}
	}
	
	private void registerMobileDataObserver(Context context) {
		Handler handler = new Handler();
		contentResolver = context.getContentResolver();
		Uri uri = Settings.Secure.getUriFor("mobile_data");
		observer = new MobileDataObserver(handler);
		contentResolver.registerContentObserver(uri, true, observer);
	}

	@Override
	public void onClick(Context context,GLView view) {
		// Three paths by API level. Level 8 opens the phone app's settings, and level 21 and above
		// opens a settings screen; only the levels in between toggle data directly.
		if(Build.VERSION.SDK_INT==8){  
			Intent intent = new Intent();  
	        intent.setAction(Settings.ACTION_DATA_ROAMING_SETTINGS);  
	        final ComponentName cn = new ComponentName("com.android.phone","com.android.phone.Settings");  
	        intent.setComponent(cn);  
	        try {
	        	context.startActivity(intent);  
	        } catch(Exception e) {
		        e.printStackTrace();
	        }
		} else if (Build.VERSION.SDK_INT >= 21) {
			// On this model the phone app's mobile network settings are opened, and failures are
			// ignored.
			if("MI 2SC".equals(android.os.Build.MODEL)) {
				try {
					Intent szIntent = new Intent();
					ComponentName szComponentName = new ComponentName("com.android.phone","com.android.phone.settings.MobileNetworkSettings");
					szIntent.setComponent(szComponentName);
					szIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(szIntent);
				}catch(Exception e) {
					
				}
			}else {
				try {
					Intent intent = Intent.parseUri("#Intent;action=android.intent.action.MAIN;" +
							"category=com.android.settings.SHORTCUT;launchFlags=0x200000;" +
							"component=com.android.settings/.Settings%24DataUsageSummaryActivity;end",0);
					// setFlags replaces the launchFlags parsed from the URI with NEW_TASK alone.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					// The screen is started only if some activity resolves it; otherwise the click
					// does nothing.
					if (intent.resolveActivity(context.getPackageManager()) != null) {
						 context.startActivity(intent);
					}
				} catch (URISyntaxException e) {
					e.printStackTrace();
				}
			}
		} else {
			// In airplane mode the no-SIM message is shown and nothing changes.
			if (isAirplaneModeOn(context)) {
				Toast.makeText(context, R.string.have_not_sim, Toast.LENGTH_SHORT).show();
				return;
			} 
			
			if(button != null){
				if (!isSimReady(context)) {
					// An active button with a SIM that is not ready means a SIM is present but
					// still loading; an inactive button means there is no SIM.
					if (button.isActive()) {
						Toast.makeText(context, R.string.sim_reading, Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(context, R.string.have_not_sim, Toast.LENGTH_SHORT).show();
					}
					return;
				}else {
					button.setActive(true);
					mobileDataOn = !isMobileDataEnabled(context);
					toggleMobileData((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE),mobileDataOn);
				}
			}
		}
	}
	
	/**
	 * 返回移动网络数据连接状态
	 * 
	 * @return 移动网络数据连接状态
	 */
	private boolean isMobileDataEnabled(Context context) {
		// At API level 8 and below this always reports off. Above that, only a mobile_data value
		// of 1 counts as on.
		if (Build.VERSION.SDK_INT > 8) {
			int enabled = Settings.Secure.getInt(context.getContentResolver(),"mobile_data", 0);
			return (enabled == 1);
		}
		return false;
	}

	/**
	 * 开启或关闭移动网络数据连接
	 */
	private void toggleMobileData(ConnectivityManager conManager,Boolean on) {
		// Its component type is boolean.class, so the lookup finds setMobileDataEnabled(boolean).
		Class<? extends boolean[]> paramArray = new boolean[0].getClass();
		try {
			Method method = ConnectivityManager.class.getMethod("setMobileDataEnabled", paramArray.getComponentType());
			if (method != null) {
				Object argObjects[] = new Object[1];
				argObjects[0] = on;
				boolean accessible = method.isAccessible();  
				method.setAccessible(true);
				method.invoke(conManager, argObjects);
				// The original accessibility flag is restored after the call.
				method.setAccessible(accessible);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// On any failure, whether the method is missing, access is refused or the call throws,
			// the requested state is flipped back.
			mobileDataOn = !mobileDataOn;
		}
	}

	/**
	 * Determine if SIM is ready，is or not ready
	 * 
	 * @return boolean true if ready
	 */
	public boolean isSimReady(Context context) {
		// Only SIM_STATE_READY counts as ready; an exception reads as not ready.
		boolean ready = false;
		try{
			// SIM_STATE_READY = 5;
			ready = TelephonyManager.SIM_STATE_READY == ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSimState();
		}catch(Exception e){
			e.printStackTrace();
		}
		return ready;
	}
	
	/**
	 * Determine if have SIM
	 * 
	 */
	public boolean hasSimCard(Context context){
		// Any state other than SIM_STATE_ABSENT counts as present, including unknown or locked. An
		// exception reads as absent.
		boolean hasSim = false;
		try{
			//SIM_STATE_ABSENT = 1;
			hasSim = TelephonyManager.SIM_STATE_ABSENT != ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSimState();
		}catch(Exception e){
			e.printStackTrace();
		}
		return hasSim;
	}
	
	/**
	 * 检测飞行模式是否打开
	 */
	private boolean isAirplaneModeOn(Context context) {
		// A missing setting reads as off.
		return Settings.System.getInt(context.getContentResolver(),
				Settings.System.AIRPLANE_MODE_ON, 0) != 0;
	}
}

/*
 * Requests GPS fixes through LocationManager and hands a fix to the callback on the thread that
 * built this provider. requestLocation turns the provider status into either a stage plus a
 * listener registration, or an error after stopping the requester's timeout. The listener stops
 * that timeout on each non-null fix and posts the fix to handler, which unregisters the listener
 * and then reports the fix.
 */
package com.melviria.launcherstyleoppof5theme.workspace.xscreen.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.melviria.launcherstyleoppof5theme.R;

public class GpsLocationProvider extends BaseLocationProvider {
	private GpsListener gpsListener;
	private LocationManager locationManager;
	private boolean permissionPrompt = true;
	/**
	 * Bound to the Looper of the constructing thread, so onLocation runs there, after updates are
	 * removed.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				removeUpdates();
				Location l = (Location) msg.obj;
				callback.onLocation(l);
				break;
			default:
				break;
			}
		}
	};

	public GpsLocationProvider(Context c, LocationRequester l) {
		super(c, l);
		locationManager = (LocationManager) context.getSystemService(
				Context.LOCATION_SERVICE);
	}

	private void removeUpdates() {
		if (gpsListener != null) {
			locationManager.removeUpdates(gpsListener);
		}
	}

	@Override
	public void cancel() {
		removeUpdates();
	}

	@Override
	public boolean requestLocation(int step, LocationCallback c) {
		callback = c;
		int status;
		try {
			status = ProviderStatusChecker.getProviderStatus(locationManager,
					LocationManager.GPS_PROVIDER);
		} catch (SecurityException e2) {
			// The toast shows once per instance. The requester makes a new provider for each
			// request, so each request that fails this way can show it again.
			if (permissionPrompt) {
				permissionPrompt = false;
				Toast.makeText(
						context,
						R.string.weather_location_permission_request,
						Toast.LENGTH_LONG).show();
			}
			e2.printStackTrace();
			status = 2; // 认为不可用
		} catch (Exception e2) {
			// 定位失败
			e2.printStackTrace();
			status = 2;
		}
		// The values 1 and 2 match PROVIDER_STATUS_ON and PROVIDER_STATUS_OFF. Any other status,
		// meaning 3 after an IllegalArgumentException, reports error 1.
		if (status == 1) {
			gpsListener = new GpsListener();
			if (step == 1) {
				callback.onStage(3);
			} else if (step == 2) {
				callback.onStage(2);
			}
			// Zero minimum time and zero minimum distance ask for every fix. Without a Looper
			// argument, listener callbacks arrive on the calling thread's Looper.
			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
					0, 0, gpsListener);
			return true;
		} else if (status == 2) {
			locator.stop();
			callback.onError(2);
			return false;
		} else {
			locator.stop();
			callback.onError(1);
			return false;
		}
	}

	class GpsListener implements LocationListener {

		@Override
		public void onLocationChanged(Location location) {
			if (location != null) {
				locator.stop();
				Message msg = new Message();
				msg.what = 1;
				msg.obj = location;
				handler.sendMessage(msg);
			}
		}

		@Override
		public void onProviderDisabled(String provider) {

		}

		@Override
		public void onProviderEnabled(String provider) {

		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {

		}

	}
}

/*
 * Decides whether the device is in China instead of getting coordinates. It needs a ready SIM and
 * a connected network, then compares the country code with CN. On success it returns true without
 * stopping the requester, so the requester's timeout later ends the request with onResult and the
 * country type.
 */
package com.melviria.launcherstyleoppof5theme.workspace.xscreen.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.telephony.TelephonyManager;

/**
 * 国家定位（仅限中国）
 */
public class CountryLocationProvider extends BaseLocationProvider implements
	LocationListener {
	private LocationCallback callback2;
	private boolean cancelled;

	public CountryLocationProvider(Context c, LocationRequester l) {
		super(c, l);
		cancelled = false;
	}

	@Override
	public boolean requestLocation(int step, LocationCallback c) {
		callback2 = c;
		// Error codes are 6 for a SIM that is not ready, 7 for no network and 5 for a country
		// other than China. Each failure returns false, so no timeout is armed.
		if (LocationUtils.getSimState2(context) != TelephonyManager.SIM_STATE_READY) {
			locator.stop();
			callback2.onError(6);
			return false;
		} else if (!LocationUtils.isNetworkConnected(context)) {
			locator.stop();
			callback2.onError(7);
			return false;
		} else {
			// Step 3 reports stage 5 and step 2 reports stage 6; any other step reports no stage.
			if (step == 3) {
				callback2.onStage(5);
			} else if (step == 2) {
				callback2.onStage(6);
			}
		}

		// The SIM was just checked as ready, so the country code comes from the SIM's ISO code,
		// not from the locale.
		if (LocationUtils.isChina(context)) {
			notifyReady();
			return true;
		} else {
			callback2.onError(5);
			return false;
		}

	}

	@Override
	public void cancel() {
		cancelled = true;
	}

    @Override
    public void onLocationChanged(Location location) {
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    private void notifyReady() {
    }

}

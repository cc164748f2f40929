/*
 * Static helpers that read connectivity and SIM state and derive a country code. The providers use
 * them to decide whether a request can start and whether the country is China.
 */
package com.melviria.launcherstyleoppof5theme.workspace.xscreen.location;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public class LocationUtils {

	/**
	 * 联网状态
	 */
	public static boolean isNetworkConnected(Context context) {
		// Returns false for a null context, a missing ConnectivityManager, or an active network
		// that is absent or not connected.
		if (context != null) {
			ConnectivityManager connectivity = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (connectivity != null) {
				NetworkInfo info = connectivity.getActiveNetworkInfo();
				if (info != null && info.isConnected()) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * SIM卡状态
	 */
	public static int getSimState2(Context context) {
		TelephonyManager telManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		return telManager.getSimState();
	}

	public static boolean isChina(Context c) {
		if (c != null) {
			// equalsIgnoreCase accepts both the lowercase SIM ISO code and the uppercase locale
			// code. A null context gives false.
			String cc = getCountryCode(c);
			if (cc != null && cc.equalsIgnoreCase("CN")) {
				return true;
			}
		}
		return false;
	}

	public static String getCountryCode(Context context) {
		String country = null;
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		boolean isSIMCardReady = tm.getSimState() == TelephonyManager.SIM_STATE_READY;
		// A ready SIM's ISO code is returned as is, so an empty code from the SIM is not replaced
		// by ZZ. With no SIM and a locale that has no country, the result is ZZ, which isChina
		// rejects.
		if (isSIMCardReady) {
			country = tm.getSimCountryIso();
		} else {
			country = context.getResources().getConfiguration().locale
					.getCountry();
			// 得不到国家信息时默认为ZZ
			if ("".equals(country)) {
				country = "ZZ";
			}
		}
		return country;
	}
}

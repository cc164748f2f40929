package com.melviria.launcherstyleoppof5theme.common.util;

import android.content.Context;
import android.widget.Toast;

import com.melviria.launcherstyleoppof5theme.R;

/**
 * Tells the user that a page needs a network connection. Whether there is one comes from
 * DeviceConfig.isNetworkAvailable.
 */
public final class NetworkChecker {

    private NetworkChecker() {
    }

    public static void showNetworkError(Context context) {
        Toast.makeText(context, R.string.network_unavailable,
                Toast.LENGTH_SHORT).show();
    }
}

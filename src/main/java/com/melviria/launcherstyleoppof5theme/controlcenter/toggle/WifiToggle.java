/*
 * Mirrors the Wi-Fi radio state on a checkbox button. A click asks WifiManager for the opposite of
 * the current state without touching the button; the checked state changes only when the receiver
 * gets a Wi-Fi state broadcast and rereads the actual state.
 */
package com.melviria.launcherstyleoppof5theme.controlcenter.toggle;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;

import com.go.gl.view.GLView;
import com.melviria.launcherstyleoppof5theme.controlcenter.CheckBoxButton;

public class WifiToggle extends BaseToggle {
    private boolean enableTarget;

    public WifiToggle(CheckBoxButton button) {
        super(button);
        // Stored in the inherited receiver field.
        this.receiver = new WifiStateReceiver();
        IntentFilter filter = new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION);
        Context context = button.getContext();
        context.registerReceiver(receiver, filter);

        if (this.button != null) {
            this.button.setChecked(isWifiOn(context));
        }
    }

    @Override
    public void onClick(Context context, GLView glView) {
        // The target comes from the live radio state rather than the button, so a stale checkmark
        // cannot invert the request.
        enableTarget = !isWifiOn(context);
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        try {
            wifiManager.setWifiEnabled(enableTarget);
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }

    private boolean isWifiOn(Context context) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        try {
            return wifiManager.isWifiEnabled();
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        // A SecurityException reports Wi-Fi as off.
        return false;
    }

    private class WifiStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (button != null && action.equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
                // Rereads the manager instead of the intent extras, so an enabling state still
                // shows unchecked until Wi-Fi is fully enabled.
                button.setChecked(isWifiOn(context));
            }
        }
    }
}

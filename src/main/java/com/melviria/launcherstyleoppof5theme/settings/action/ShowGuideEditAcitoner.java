/*
 * Starts the guide web activity in a new task and keeps one listener for its "LL_WebVideoStopped"
 * broadcast, which removes itself when that broadcast arrives.
 */
package com.melviria.launcherstyleoppof5theme.settings.action;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.melviria.launcherstyleoppof5theme.common.guide.GuideXScreenWebActivity;
import com.melviria.launcherstyleoppof5theme.settings.view.PreferenceItemView;

public class ShowGuideEditAcitoner extends AbstractPreferenceAcitoner {

    /**
     * Static, so all instances share it. While it is non-null, repeated runs start the activity
     * again but do not register a second receiver.
     */
    private static BroadcastReceiver sStopReceiver;

    @Override
    public void initPreference(Context context, PreferenceItemView view, Intent params) {
    }

    @Override
    public void runAction(final Context context, PreferenceItemView view, Intent params) {
        Intent intent = new Intent(context, GuideXScreenWebActivity.class);
        // NEW_TASK lets the activity start from a non-Activity context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        // At most one receiver is registered, on the application context. It unregisters itself
        // on the first "LL_WebVideoStopped" broadcast, and unregister failures are ignored.
        final Context appContext = context.getApplicationContext();
        if (sStopReceiver == null) {
            sStopReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context receiverContext, Intent broadcastIntent) {
                    if (broadcastIntent.getAction().equals("LL_WebVideoStopped")) {
                        try {
                            appContext.unregisterReceiver(this);
                        } catch (Exception e) {
                        }
                        // Clearing the field lets the next runAction register a fresh receiver.
                        sStopReceiver = null;
                    }
                }
            };
            appContext.registerReceiver(sStopReceiver, new IntentFilter("LL_WebVideoStopped"));
        }
    }
}

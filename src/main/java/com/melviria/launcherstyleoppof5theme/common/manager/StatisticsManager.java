package com.melviria.launcherstyleoppof5theme.common.manager;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.melviria.launcherstyleoppof5theme.common.util.TimedFlags;

/**
 * Starts the statistics round, a broadcast StatisticsReceiver answers every 8 hours, and holds
 * the flag that a change waits to be reported.
 */
public class StatisticsManager {

    public static final String ACTION_START = "com.melviria.launcherstyleoppof5theme.statistics.START";
    private static final long INTERVAL = 8 * AlarmManager.INTERVAL_HOUR;

    /** Whether the launcher counts as newly installed; mirrored in the flag of the same name. */
    public static boolean newInstalledState;

    private static StatisticsManager instance;

    private volatile boolean enabled;

    public static synchronized StatisticsManager getInstance() {
        if (instance == null) {
            instance = new StatisticsManager();
        }
        return instance;
    }

    /** True while a change (a new theme, say) waits for the next statistics round. */
    public boolean getEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public static void setNewInstalledState(Context context, boolean state) {
        newInstalledState = state;
        TimedFlags.setFlag("statistics_new_installed_state", state, 0, 0);
    }

    /** Replaces any earlier alarm; the first round comes one interval from now. */
    public void startStatisticsAlarm(Context context) {
        Intent intent = new Intent(ACTION_START).setPackage(context.getPackageName());
        PendingIntent pending = PendingIntent.getBroadcast(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarms.setInexactRepeating(AlarmManager.RTC, System.currentTimeMillis() + INTERVAL, INTERVAL, pending);
    }
}

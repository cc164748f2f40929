package com.melviria.launcherstyleoppof5theme;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Process;

import com.melviria.launcherstyleoppof5theme.common.constants.StoragePaths;
import com.melviria.launcherstyleoppof5theme.common.manager.MessageDispatcher;
import com.melviria.launcherstyleoppof5theme.common.manager.TaskRunner;
import com.melviria.launcherstyleoppof5theme.common.util.Logger;

/**
 * The launcher's process. It sets up what the rest reaches before any activity exists (storage
 * paths, debug mode, the task runner) and holds the current LauncherActivity, which callers reach
 * under the several names they use for it.
 */
public class LauncherApplication extends Application {

    private static LauncherApplication instance;

    private LauncherActivity launcherActivity;
    private final LauncherLoader loader = new LauncherLoader();

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        TaskRunner.init();
        StoragePaths.initPaths(this);
        Logger.restoreDebugMode(this);
    }

    public static LauncherApplication getInstance() {
        return instance;
    }

    public static LauncherApplication a() {
        return instance;
    }

    public static Context getAppContext() {
        return instance;
    }

    public static Context getContext() {
        return instance;
    }

    public void setLauncherActivity(LauncherActivity activity) {
        launcherActivity = activity;
    }

    public LauncherActivity getLauncherActivity() {
        return launcherActivity;
    }

    public LauncherActivity getActivity() {
        return launcherActivity;
    }

    public LauncherActivity getLauncher() {
        return launcherActivity;
    }

    public LauncherActivity getCurrentActivity() {
        return launcherActivity;
    }

    public LauncherActivity getController() {
        return launcherActivity;
    }

    public LauncherActivity getLauncherController() {
        return launcherActivity;
    }

    public LauncherActivity getModel() {
        return launcherActivity;
    }

    public LauncherActivity getCore() {
        return launcherActivity;
    }

    public LauncherActivity getUiState() {
        return launcherActivity;
    }

    public LauncherActivity getLaunchHelper() {
        return launcherActivity;
    }

    /** The layout loader, shared by every LauncherActivity of this process. */
    public LauncherLoader getLoader() {
        return loader;
    }

    /**
     * Before leaving: drops the activity and the module messages still waiting to be delivered.
     */
    public void cleanup() {
        launcherActivity = null;
        MessageDispatcher.getInstance().cancelPending();
    }

    /**
     * Ends the process once the background work handed in so far is done. With restart, the
     * launcher is started again a second later.
     */
    public static void exit(boolean restart) {
        TaskRunner.flush();
        if (restart && instance != null) {
            Intent intent = new Intent(instance, LauncherActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            PendingIntent pending = PendingIntent.getActivity(instance, 0, intent,
                    PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            ((AlarmManager) instance.getSystemService(Context.ALARM_SERVICE))
                    .set(AlarmManager.RTC, System.currentTimeMillis() + 1000, pending);
        }
        Process.killProcess(Process.myPid());
    }

    /** Starts the launcher afresh, so it reads its data again. */
    public void restart() {
        exit(true);
    }

    /**
     * Settings closed after a child screen finished. After a restore the launcher restarts to
     * read the restored data.
     */
    public static void notifySettingsClosed(boolean restart) {
        if (restart) {
            instance.restart();
        }
    }
}

package com.melviria.launcherstyleoppof5theme.common.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.melviria.launcherstyleoppof5theme.R;
import com.melviria.launcherstyleoppof5theme.common.comparator.LogFileComparator;
import com.melviria.launcherstyleoppof5theme.common.constants.StoragePaths;
import com.melviria.launcherstyleoppof5theme.common.manager.Preferences;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

/**
 * Log lines go to android.util.Log as "Class.method: message". Debug and info lines are written
 * only in debug mode, which also appends every line to a file in StoragePaths.debugLogDir and
 * shows a notification that leads to sending the logs. Warnings and errors are always logged.
 */
public final class Logger {

    private static final String TAG = "Launcher";
    private static final String KEY_DEBUG_MODE = "key_debug_mode";
    private static final int NOTIFICATION_ID = 2;
    /** About 200 KB in the intent's parcel, two bytes a character. */
    private static final int MAX_SENT_CHARS = 100000;

    private static boolean debugMode;
    private static File logFile;

    private Logger() {
    }

    public static boolean isDebugMode() {
        return debugMode;
    }

    public static boolean isEnabled() {
        return debugMode;
    }

    public static boolean isDebug() {
        return debugMode;
    }

    public static boolean isDebugEnabled() {
        return debugMode;
    }

    public static boolean isLoggable() {
        return debugMode;
    }

    public static boolean isLogEnabled() {
        return debugMode;
    }

    public static void debug(Class<?> cls, String method, String msg) {
        write(Log.DEBUG, cls, method, msg, null);
    }

    public static void log(Class<?> cls, String method, String msg) {
        write(Log.DEBUG, cls, method, msg, null);
    }

    public static void log(Class<?> cls, String method, String msg, Throwable t) {
        write(Log.DEBUG, cls, method, msg, t);
    }

    public static void logDebug(Class<?> cls, String method, String msg) {
        write(Log.DEBUG, cls, method, msg, null);
    }

    public static void logMethod(Class<?> cls, String method, String args) {
        write(Log.DEBUG, cls, method, "(" + args + ")", null);
    }

    public static void info(Class<?> cls, String method, String msg) {
        write(Log.INFO, cls, method, msg, null);
    }

    public static void warn(Class<?> cls, String method, String msg) {
        write(Log.WARN, cls, method, msg, null);
    }

    public static void error(Class<?> cls, String method, String msg) {
        write(Log.ERROR, cls, method, msg, null);
    }

    public static void error(Class<?> cls, String method, String msg, Throwable t) {
        write(Log.ERROR, cls, method, msg, t);
    }

    public static void e(Class<?> cls, String method, String msg) {
        write(Log.ERROR, cls, method, msg, null);
    }

    public static void e(Class<?> cls, String method, String msg, Throwable t) {
        write(Log.ERROR, cls, method, msg, t);
    }

    public static void logError(Class<?> cls, String method, String msg) {
        write(Log.ERROR, cls, method, msg, null);
    }

    public static void logError(Class<?> cls, String method, String msg, Throwable t) {
        write(Log.ERROR, cls, method, msg, t);
    }

    public static void exception(Class<?> cls, String method, String msg, Throwable t) {
        write(Log.ERROR, cls, method, msg, t);
    }

    public static void logException(Class<?> cls, String method, String msg, Throwable t) {
        write(Log.ERROR, cls, method, msg, t);
    }

    private static void write(int priority, Class<?> cls, String method, String msg, Throwable t) {
        if (priority < Log.WARN && !debugMode) {
            return;
        }
        String line = cls.getSimpleName() + "." + method + ": " + msg;
        if (t != null) {
            line = line + '\n' + Log.getStackTraceString(t);
        }
        Log.println(priority, TAG, line);
        if (debugMode) {
            appendToFile(line);
        }
    }

    private static synchronized void appendToFile(String line) {
        if (logFile == null) {
            String time = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss.SSS", Locale.US).format(new Date());
            logFile = new File(StoragePaths.debugLogDir, "debug_log" + time + ".txt");
        }
        logFile.getParentFile().mkdirs();
        try (FileWriter writer = new FileWriter(logFile, true)) {
            writer.write(line + "\n");
        } catch (IOException e) {
            Log.w(TAG, "log file not writable: " + logFile, e);
        }
    }

    /**
     * Turns debug mode on, keeps it for the next start and shows the debug notification.
     */
    public static void enableDebugMode(Context context) {
        debugMode = true;
        Preferences.getInstance(context).putBoolean(KEY_DEBUG_MODE, true);
        showNotification(context);
    }

    public static void disableDebugMode(Context context) {
        debugMode = false;
        logFile = null;
        Preferences.getInstance(context).putBoolean(KEY_DEBUG_MODE, false);
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                .cancel(NOTIFICATION_ID);
    }

    /**
     * Restores the debug mode saved by enableDebugMode, at process start.
     */
    public static void restoreDebugMode(Context context) {
        if (Preferences.getInstance(context).getBoolean(KEY_DEBUG_MODE, false)) {
            enableDebugMode(context);
        }
    }

    /**
     * A tap on the notification opens the launcher with the extra that asks to send the logs.
     */
    private static void showNotification(Context context) {
        NotificationManager manager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Intent intent = new Intent().setClassName(context.getPackageName(),
                context.getPackageName() + ".LauncherActivity")
                .putExtra(context.getPackageName() + ".notification.debugmodel.click", true)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pending = PendingIntent.getActivity(context, NOTIFICATION_ID, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(TAG,
                    context.getString(R.string.debug_mode), NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(context, TAG);
        } else {
            builder = new Notification.Builder(context);
        }
        builder.setSmallIcon(android.R.drawable.stat_sys_warning)
                .setContentTitle(context.getString(R.string.debug_mode))
                .setContentText(context.getString(R.string.debug_mode_close_dialog_content))
                .setContentIntent(pending).setOngoing(true);
        manager.notify(NOTIFICATION_ID, builder.build());
    }

    private static File[] logFiles() {
        File[] files = new File(StoragePaths.debugLogDir).listFiles();
        if (files == null) {
            return new File[0];
        }
        Arrays.sort(files, new LogFileComparator());
        return files;
    }

    /**
     * Hands the log files, oldest first, to a mail app as the message text. Only the newest
     * MAX_SENT_CHARS characters go, so that the intent stays under the binder's size limit.
     */
    public static void sendLogs(Context context) {
        StringBuilder text = new StringBuilder();
        for (File file : logFiles()) {
            text.append(file.getName()).append('\n').append(FileUtils.readFileToString(file)).append('\n');
        }
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_EMAIL, new String[] {"feedback@mail.example"})
                .putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.debug_mode))
                .putExtra(Intent.EXTRA_TEXT,
                        text.substring(Math.max(0, text.length() - MAX_SENT_CHARS)));
        context.startActivity(Intent.createChooser(send, context.getString(R.string.debug_mode))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    public static void clearLog(Context context) {
        for (File file : logFiles()) {
            file.delete();
        }
        logFile = null;
    }
}

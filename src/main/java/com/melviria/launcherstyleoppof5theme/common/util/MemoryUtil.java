package com.melviria.launcherstyleoppof5theme.common.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.text.format.Formatter;

import com.melviria.launcherstyleoppof5theme.R;
import com.melviria.launcherstyleoppof5theme.common.views.toast.QuickToast;

/**
 * Device memory in bytes, and the clean-up that stops other apps' background processes.
 */
public final class MemoryUtil {

    /** Free memory as last read by getAvailableMemory. */
    public static long availableMemory;

    private static long totalMemory;

    private MemoryUtil() {
    }

    private static ActivityManager.MemoryInfo readMemoryInfo(Context context) {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(info);
        return info;
    }

    public static long getAvailableMemory(Context context) {
        availableMemory = readMemoryInfo(context).availMem;
        return availableMemory;
    }

    /** Read once; the total does not change while the process lives. */
    public static long getTotalMemory(Context context) {
        if (totalMemory <= 0) {
            totalMemory = readMemoryInfo(context).totalMem;
        }
        return totalMemory;
    }

    /** The share of memory in use, from 0 to 1. */
    public static float getUsedMemoryRatio(Context context) {
        long total = getTotalMemory(context);
        return total <= 0 ? 0f : 1f - (float) getAvailableMemory(context) / total;
    }

    public static void killBackgroundProcesses(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ApplicationInfo app : context.getPackageManager().getInstalledApplications(0)) {
            if (!app.packageName.equals(context.getPackageName())) {
                manager.killBackgroundProcesses(app.packageName);
            }
        }
    }

    /**
     * Tells how much memory the clean-up freed, or that there was nothing to free. The drop in free
     * memory (before less after) is negative when memory was freed.
     */
    public static void showReleasedToast(Context context, long availableDrop) {
        String text = availableDrop < 0
                ? context.getString(R.string.memory_released, Formatter.formatShortFileSize(context, -availableDrop))
                : context.getString(R.string.memory_nothing_released);
        QuickToast.show(context, text);
    }
}

/*
 * A used-memory fraction is shared by the beaker icon views, and the formatted percent is pushed
 * to them as title text. The first addView creates the view list, registers a broadcast receiver
 * on the application and posts a refresh runnable. That runnable re-reads the ratio, updates every
 * view and posts itself again while views remain. setMemPercent clamps and stores an outside
 * value, restarts the refresh delay and updates the views, and the broadcast runs the refresh
 * right away through pauseRefresh. Removing the last view calls releaseResources, which cancels
 * the runnable and unregisters the receiver; after removeView returns true the instance has
 * nothing left to drive it.
 */
package com.melviria.launcherstyleoppof5theme.common.views.icon.clean;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.melviria.launcherstyleoppof5theme.LauncherApplication;
import com.melviria.launcherstyleoppof5theme.common.manager.TaskRunner;
import com.melviria.launcherstyleoppof5theme.common.util.MemoryUtil;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

public class CleanTaskManager {

    /**
     * The -1 is overwritten by the constructor's first reading.
     */
    private float memPercent = -1f;
    /**
     * views, receiver and refreshTask are created together in the first addView and released
     * together in releaseResources; a null list means the manager is not set up.
     */
    private List<CleanTaskGLModel3DView> views;
    private BroadcastReceiver receiver;
    private Runnable refreshTask;

    public CleanTaskManager() {
        final Context context = LauncherApplication.getInstance();
        memPercent = MemoryUtil.getUsedMemoryRatio(context);
    }

    public void addView(CleanTaskGLModel3DView view) {
        // Setup runs only on the first registration; later calls just append, so a view added
        // twice is stored twice.
        if (views == null) {
            views = new ArrayList<CleanTaskGLModel3DView>();
            receiver = new MemPercentReceiver();
            final LauncherApplication application = LauncherApplication.getInstance();
            application.registerReceiver(receiver,
                    new IntentFilter("com.melviria.launcherstyleoppof5theme.common.UPDATE_MEM_PERCENT"));

            refreshTask = new Runnable() {
                @Override
                public void run() {
                    // The runnable stops posting itself once the list is empty or released, so no
                    // refresh chain outlives the views.
                    if (views != null && !views.isEmpty()) {
                        final Context context = LauncherApplication.getInstance();
                        memPercent = MemoryUtil.getUsedMemoryRatio(context);
                        String text = CleanTaskManager.formatPercent(memPercent);
                        for (CleanTaskGLModel3DView view : views) {
                            view.showPercentText(text);
                        }

                        if (refreshTask != null) {
                            // The same fixed delay is used for the initial post, this self-repost
                            // and the restart in setMemPercent.
                            TaskRunner.postDelayed(refreshTask, 108000000L);
                        }
                    }
                }
            };
            TaskRunner.postDelayed(refreshTask, 108000000L);
        }

        views.add(view);
    }

    public float getMemPercent() {
        return memPercent;
    }

    public final void setMemPercent(float value) {
        // Example: 1.3 is stored as 1 and -0.2 as 0, which formatPercent turns into "100%" and
        // "0%".
        if (value < 0) {
            value = 0;
        } else if (value > 1) {
            value = 1;
        }

        memPercent = value;

        // The pending run is removed before posting again, so only one refresh is queued and the
        // next automatic refresh counts from this update.
        if (refreshTask != null) {
            TaskRunner.removeCallbacks(refreshTask);
            TaskRunner.postDelayed(refreshTask, 108000000L);
        }

        if (views != null && !views.isEmpty()) {
            String text = formatPercent(memPercent);
            for (CleanTaskGLModel3DView view: views) {
                view.showPercentText(text);
            }
        }
    }

    /**
     * Cancels the pending delayed run and queues the refresh to run without delay, so the ratio is
     * read again at once.
     */
    private final void pauseRefresh() {
        if (refreshTask != null) {
            TaskRunner.removeCallbacks(refreshTask);
            TaskRunner.post(refreshTask);
        }
    }

    public static final String formatPercent(float percent) {
        // The fraction is truncated, not rounded: 0.456 becomes 45 and then "45%".
        final int value = (int) (percent * 100);
        return MessageFormat.format("{0}%", value);
    }

    /**
     * Returns true when no views remain, including when the list was already released, telling the
     * caller to drop this manager.
     */
    public boolean removeView(CleanTaskGLModel3DView view) {
        if (views != null) {
            views.remove(view);
            if (views.size() == 0) {
                releaseResources();

                return true;
            }

            return false;
        }

        return true;
    }

    private void releaseResources() {
        if (views != null) {
            views.clear();
            views = null;
        }

        if (refreshTask != null) {
            TaskRunner.removeCallbacks(refreshTask);
            refreshTask = null;
        }

        if (receiver != null) {
            final LauncherApplication application = LauncherApplication.getInstance();
            application.unregisterReceiver(receiver);
            receiver = null;
        }
    }

    /**
     * A non-static inner class, so each broadcast with the update action triggers pauseRefresh on
     * the manager that registered it.
     */
    class MemPercentReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("com.melviria.launcherstyleoppof5theme.common.UPDATE_MEM_PERCENT".equals(action)) {
                pauseRefresh();
            }
        }
    }

}

package com.melviria.launcherstyleoppof5theme.common.views.toast;

import android.content.Context;
import android.os.SystemClock;
import android.widget.Toast;

import com.melviria.launcherstyleoppof5theme.common.manager.TaskRunner;

/**
 * The short message that ends a memory clean-up. The clean-up's view counts as on the window
 * from the start of the clean-up until its message is gone; meanwhile no second clean-up starts,
 * and while the message shows the workspace takes no touch.
 */
public class QuickToast {
    /** How long a short toast shows, in milliseconds. */
    private static final long DURATION = 2000;
    private static boolean viewOnWindow;
    private static long shownUntil;

    public static boolean isShowing() {
        return SystemClock.uptimeMillis() < shownUntil;
    }

    public static boolean isViewOnWindow() {
        return viewOnWindow;
    }

    public static void setViewOnWindow(boolean onWindow) {
        viewOnWindow = onWindow;
    }

    /** Shows the text; the clean-up's view leaves the window with it. */
    public static void show(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
        shownUntil = SystemClock.uptimeMillis() + DURATION;
        TaskRunner.postDelayed(new Runnable() {
            @Override
            public void run() {
                viewOnWindow = false;
            }
        }, DURATION);
    }
}

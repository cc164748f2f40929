/*
 * Builds the Intent that launches CropImageActivity, names timestamped PNG files under the custom
 * icon folders, and runs work on a background thread behind a loading dialog. createCropIntent
 * takes the source image from the picked Intent's data. It sizes the output from
 * GLModel3DView.iconSize, the screen sizes cached in DensityUtils, or the wallpaper's desired
 * minimum size, depending on cropMode. runWithProgress pairs a new thread with a DialogTask that
 * follows the activity's lifecycle and posts the dialog's dismissal to the given Handler when the
 * work ends.
 */
package com.melviria.launcherstyleoppof5theme.common.util;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;

import com.melviria.launcherstyleoppof5theme.R;
import com.melviria.launcherstyleoppof5theme.common.cropimage.CropImageActivity;
import com.melviria.launcherstyleoppof5theme.common.cropimage.MonitoredActivity;
import com.melviria.launcherstyleoppof5theme.common.constants.ExternalStorage;
import com.melviria.launcherstyleoppof5theme.common.views.icon.GLModel3DView;

import java.io.Closeable;

public class ImageUtils {
    public static final String customIconDir = ExternalStorage.Locations.externalRoot + "/LauncherLab_Data/desk/customicon";

    public static String createDockIconPath() {
        String path = ExternalStorage.Locations.externalRoot + "/LauncherLab_Data/desk/customicon/dock/";
        // The current time in milliseconds names the file, so two calls in the same millisecond
        // yield the same path.
        String iconPath = new StringBuilder().append(System.currentTimeMillis()).append(".png").toString();

        return path + iconPath;
    }

    public static String createAppDrawerIconPath() {
        String path = ExternalStorage.Locations.externalRoot + "/LauncherLab_Data/desk/customicon/appdrawer/";
        String iconPath = new StringBuilder().append(System.currentTimeMillis()).append(".png").toString();

        return path + iconPath;
    }

    /**
     * Returns null when context or imageIntent is null. outputPath is the save target only when
     * cropMode is not 2, 3 or 4, since modes 2 and 3 build their own path and mode 4 sends no
     * output extra.
     */
    public static Intent createCropIntent(Context context, Intent imageIntent, int cropMode, boolean saveToFile, String outputPath, int aspectX, int aspectY, boolean isImageElement) {
        if (context == null || imageIntent == null) {
            return null;
        }

        Uri original = imageIntent.getData();
        Uri target = Uri.parse("file://" + outputPath);
        int ssize = GLModel3DView.iconSize;
        Intent cropIntent = new Intent(context, CropImageActivity.class);

        // Becomes the "aspectX" extra, paired with an "aspectY" of 1, in every mode but 4; the
        // default branch leaves it 0.
        int aspectX2 = 0;
        switch (cropMode) {
            case 1: {
                aspectX2 = 1;
                aspectY = ssize;
                break;
            }
            case 2: {
                target = Uri.parse("file://" + createDockIconPath());
                aspectX2 = 1;
                aspectY = ssize;
                break;
            }
            case 3: {
                target = Uri.parse("file://" + createAppDrawerIconPath());

                // minHW holds the larger screen side and minWH the smaller, so cropRatio is at
                // most 1: a 1080x1920 screen gives 0.5625 and a 1920 by 1920 output.
                int minHW = Math.max(DensityUtils.screenWidth, DensityUtils.screenHeight);
                int minWH = Math.min(DensityUtils.screenWidth, DensityUtils.screenHeight);
                float cropRatio = (float)minWH/(float)minHW;
                cropIntent.putExtra("addRect", true);
                cropIntent.putExtra("addRectRatio", cropRatio);
                cropIntent.putExtra("noCropBtn", false);
                aspectX2 = 1;
                aspectY = minHW;
                ssize = minHW;
                break;
            }
            case 4: {
                // Replaces the caller's aspect values with the wallpaper's desired minimum size,
                // then falls into the shared mode 5 and 6 extras, so xradio and outputX also come
                // from that size.
                aspectX = context.getWallpaperDesiredMinimumWidth();
                aspectY = context.getWallpaperDesiredMinimumHeight();
                cropIntent.putExtra("addRectRatio", (float)aspectY/aspectX);
                cropIntent.putExtra("wallpaperCutmode", 0);
            }
            // falls through
            case 5:
            case 6: {
                aspectX2 = 1;
                cropIntent.putExtra("image_element", isImageElement);
                cropIntent.putExtra("xradio", (float) aspectX / (float) aspectY);
                cropIntent.putExtra("noCropBtn", false);
                ssize = aspectX;
                break;
            }
            default: {
                ssize = aspectX;
                break;
            }
        }

        cropIntent.setData(original);
        // Only mode 4 sends pixel sizes as the aspect extras and neither output option; other
        // modes either save to target or ask for the bitmap back through return-data.
        if (cropMode == 4) {
            cropIntent.putExtra("setWallpaper", true);
            cropIntent.putExtra("aspectX", ssize);
            cropIntent.putExtra("aspectY", aspectY);
        } else {
            if (saveToFile) {
                cropIntent.putExtra("output", target);
            } else {
                cropIntent.putExtra("return-data", true);
            }
            cropIntent.putExtra("aspectX", aspectX2);
            cropIntent.putExtra("aspectY", 1);
        }

        cropIntent.putExtra("outputFormat", "PNG");
        cropIntent.putExtra("scale", true);
        // outputY is aspectY as the switch left it: iconSize for modes 1 and 2, the larger screen
        // side for mode 3, and the wallpaper or caller height otherwise.
        cropIntent.putExtra("outputX", ssize);
        cropIntent.putExtra("outputY", aspectY);
        cropIntent.putExtra("arrowHorizontal", R.drawable.widget_size_regulation_control_rod);
        cropIntent.putExtra("arrowVertical", R.drawable.widget_size_regulation_control_rod);
        return cropIntent;
    }

    /**
     * Runs the runnable on a background thread while a dialog is shown.
     */
    public static void runWithProgress(MonitoredActivity activity, String title, String message, Runnable runnable, Handler handler, boolean cancelable) {
        // The dialog is shown by DialogTask's constructor on the calling thread before the worker
        // thread starts.
        Dialog dialog = new com.melviria.launcherstyleoppof5theme.workspace.xscreen.dialog.LoadingDialog(activity);
        new Thread(new DialogTask(activity, runnable, dialog, handler)).start();
    }

    /**
     * Ties the dialog to the activity: hidden on stop, shown again on start, and dismissed either
     * when the activity is destroyed or after the task ends.
     */
    private static class DialogTask extends MonitoredActivity.LifeCycleAdapter implements Runnable {
        private final Runnable task;
        private final MonitoredActivity activity;
        private final Dialog dialog;
        private final Handler handler;

        public DialogTask(MonitoredActivity activity, Runnable task, Dialog dialog, Handler handler) {
            this.activity = activity;
            this.dialog = dialog;
            this.task = task;
            this.activity.addLifeCycleListener(this);
            this.handler = handler;
            this.dialog.show();
        }

        @Override
        public void run() {
            try {
                task.run();
            } finally {
                // The finally block queues the dismissal even when the task throws.
                handler.post(dismissRunnable);
            }
        }

        @Override
        public void onActivityDestroyed(MonitoredActivity monitoredActivity) {
            // Dismissing at once and removing any queued copy keeps the dismissal from running a
            // second time.
            dismissRunnable.run();
            handler.removeCallbacks(dismissRunnable);
        }

        @Override
        public void onActivityStopped(MonitoredActivity monitoredActivity) {
            dialog.hide();
        }

        @Override
        public void onActivityStarted(MonitoredActivity monitoredActivity) {
            dialog.show();
        }

        private final Runnable dismissRunnable = new Runnable() {
            @Override
            public void run() {
                // Unregistering first stops later start events from showing the dialog again; the
                // window check skips dismiss when the dialog has no window.
                activity.removeLifeCycleListener(DialogTask.this);
                if (dialog.getWindow() != null)
                    dialog.dismiss();
            }
        };
    }

    public static void closeQuietly(Closeable closeable)
    {
        if (closeable != null) {
            try {
                closeable.close();
            }
            catch (Throwable t) {
            }
        }
    }
}

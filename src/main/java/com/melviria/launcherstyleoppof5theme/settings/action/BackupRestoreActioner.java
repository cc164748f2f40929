/*
 * Restores a backup from the download directory into the app's private storage. It checks each
 * file listed in the backup_description manifest against its MD5 digest. It then wipes and refills
 * databases, shared_prefs and the theme directory, and finally reapplies the backed-up wallpaper.
 * runAction asks for confirmation only when the manifest exists; onOk shows a loading dialog and
 * runs runRestore on a background thread, which posts the result back to the UI thread. The set of
 * verified absolute paths built by checkBackupDescription gates every copy and the wallpaper step,
 * so only files that passed the digest check are restored.
 */
package com.melviria.launcherstyleoppof5theme.settings.action;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.text.TextUtils;
import android.widget.Toast;

import com.melviria.launcherstyleoppof5theme.R;
import com.melviria.launcherstyleoppof5theme.common.dialog.BaseOptionDialog;
import com.melviria.launcherstyleoppof5theme.common.dialog.SimpleTextDialog;
import com.melviria.launcherstyleoppof5theme.common.manager.TaskRunner;
import com.melviria.launcherstyleoppof5theme.common.util.DensityUtils;
import com.melviria.launcherstyleoppof5theme.common.util.FileDigestUtils;
import com.melviria.launcherstyleoppof5theme.common.util.FileUtils;
import com.melviria.launcherstyleoppof5theme.common.util.Logger;
import com.melviria.launcherstyleoppof5theme.common.util.TimedFlags;
import com.melviria.launcherstyleoppof5theme.settings.view.PreferenceItemView;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.dialog.LoadingDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashSet;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <pre>
 * 备份恢复，目前包括 databases、shared_prefs、主题内容和 wallpaper 信息
 * </pre>
 */
public class BackupRestoreActioner extends AbstractPreferenceAcitoner implements BaseOptionDialog.OptionListener {

    /**
     * Stored by initPreference and later used by onOk and the background restore for toasts, the
     * loading dialog, the data directory and the wallpaper manager, so initPreference must have
     * run before the OK button can be pressed.
     */
    private Context context;

    /**
     * Built lazily in runAction and set back to null on cancel or confirmation, so a repeated tap
     * while it exists reuses the same dialog instead of creating another.
     */
    private SimpleTextDialog rebootDialog;
    /**
     * Written on the UI thread in onOk, then dismissed and cleared in the UI-thread callback
     * posted at the end of runRestore; that callback is the only place it is dismissed.
     */
    private volatile AlertDialog progressDialog;

    @Override
    public void initPreference(Context context, PreferenceItemView preferenceItem, Intent intent) {
        this.context = context;
    }

    @Override
    public void runAction(Context context, PreferenceItemView preferenceItem, Intent intent) {
        // Only the manifest's presence is checked here; its digests are verified later, during the
        // background restore.
        if (!hasBackup()) {
            Toast.makeText(context, R.string.pref_backup_restore_fail_no_backup, Toast.LENGTH_SHORT)
                    .show();
        } else {
            if (rebootDialog == null) {
                rebootDialog = new SimpleTextDialog(context,
                        R.string.pref_backup_reboot_dialog_title,
                        R.string.pref_backup_reboot_dialog_content);
                rebootDialog.getOkButton().setText(R.string.xscreen_reboot);
                rebootDialog.setOptionListener(this);
            }
            rebootDialog.show();
        }
    }

    @Override
    public void onCancel() {
        // Dropping the instance makes the next runAction build a fresh dialog.
        rebootDialog.dismiss();
        rebootDialog = null;
    }

    @Override
    public void onOk() {
        // When no SD card is mounted, the confirmation dialog stays open, so the user can press OK
        // again after mounting one.
        if (!FileUtils.isSdCardMounted()) {
            Toast.makeText(context, R.string.tips_no_usable_sdcard, Toast.LENGTH_SHORT).show();
            return;
        }

        rebootDialog.dismiss();
        rebootDialog = null;

        progressDialog = new LoadingDialog(context);
        progressDialog.show();

        TaskRunner.runInBackground(new Runnable() {

            @Override
            public void run() {
                runRestore();
            }

        });
    }

    private void runRestore() {
        // 稍微等待一下 Dialog 能显示出来
        try {
            Thread.sleep(1000);
        } catch (Exception localException) {
        }

        final boolean success;
        HashSet<String> backupedSet = new HashSet<String>(); // 只有存在这个集合里面的文件才可以用于恢复
        boolean res = false;

        // 读取备份描述文件
        res = checkBackupDescription(backupedSet);

        // If verification fails, nothing on disk is touched and the restore reports failure.
        if (res) {
            File backupDir = FileUtils.getDownloadDir();
            // The parent of getFilesDir is the app's data root, where databases and shared_prefs
            // sit next to files.
            File dataDir = context.getFilesDir().getParentFile();

            // 恢复 databases
            File dbDestDir = new File(dataDir, "databases");
            File dbResDir = new File(backupDir, "databases");

            // Database files use the limited copy (isLimit true) and the copy is not recursive, so
            // only top-level files are copied and subdirectories are just created.
            clearDirectory(dbDestDir);
            // The res && test skips the copy once any earlier step has failed, and res then stays
            // false for every remaining step.
            if (res && copyFiles(dbResDir, dbDestDir, false, backupedSet, true))
                res = true;
            else
                res = false;

            // 恢复 shared_prefs（即使前一步失败，目标目录也会被清空）
            File destDir = new File(dataDir, "shared_prefs");
            File resDir = new File(backupDir, "shared_prefs");

            clearDirectory(destDir);
            if (res && copyFiles(resDir, destDir, false, backupedSet, false))
                res = true;
            else
                res = false;

            // 恢复主题文件
            File selfThemebDir = FileUtils.getThemeDir();
            File resDestDir = new File(backupDir, "res");

            clearDirectory(selfThemebDir);
            // Only the theme copy is recursive, so verified files inside nested theme folders are
            // restored too.
            if (res && copyFiles(resDestDir, selfThemebDir, true, backupedSet, false))
                res = true;
            else
                res = false;

            // 恢复 wallpaper
            success = res && restoreWallpaper(backupedSet);
        } else {
            success = false;
        }

        // Dismissing the dialog and finishing the activity must happen on the UI thread, so the
        // final success value is captured and posted there.
        TaskRunner.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                progressDialog.dismiss();
                progressDialog = null;

                if (success) {
                    // The parent_activity_finish flag is set through TimedFlags even when context
                    // is not an Activity; only the finish call depends on that check.
                    TimedFlags.setFlag("parent_activity_finish", true, 1L, 0);
                    if (context instanceof Activity)
                        ((Activity) context).finish();
                } else {
                    Toast.makeText(context, R.string.pref_backup_restore_fail, Toast.LENGTH_SHORT).show();
                }
            }

        });
    }

    /**
     * Returns false only when the description is empty or cannot be parsed. When the image or its
     * description is not in the verified set, it returns true without touching the wallpaper. The
     * outcome of the stream calls does not affect the return value.
     */
    private boolean restoreWallpaper(HashSet<String> hasRestoreSet) {
        File wallpaperFile = new File(FileUtils.getDownloadDir(), "back_wallpaper");
        File descFile = new File(FileUtils.getDownloadDir(), "back_wallpaper_description");
        if (hasRestoreSet.contains(wallpaperFile.getAbsolutePath())
                && hasRestoreSet.contains(descFile.getAbsolutePath())) {
            String wallpaperDescription = FileUtils.readFileToString(descFile);
            if (TextUtils.isEmpty(wallpaperDescription)) {
                return false;
            }
            try {
                JSONObject json = new JSONObject(wallpaperDescription);
                // A missing density, width, height, screenWidth or screenHeight key throws
                // JSONException, which is logged and makes the method return false.
                final float density = (float) json.getDouble("density");
                // Width and height are stored in dp and converted to this device's pixels with
                // DensityUtils.dpToPxTruncated.
                final int wallpaperWidth = DensityUtils.dpToPxTruncated(json.getInt("width"));
                final int wallpaperHeight = DensityUtils.dpToPxTruncated(json.getInt("height"));

                final int screenWidth = json.getInt("screenWidth");
                final int screenHeight = json.getInt("screenHeight");

                WallpaperManager wm = WallpaperManager.getInstance(context);
                // Asks the system for a wallpaper of this pixel size before any image is set.
                wm.suggestDesiredDimensions(wallpaperWidth, wallpaperHeight);

                Resources res = context.getResources();
                int width = 0;
                int height = 0;
                // Normalises the current screen size to portrait. In landscape, the display
                // metrics are swapped, so a 1920x1080 reading becomes width 1080 and height 1920,
                // which can then be compared with the stored screen size.
                if (res.getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    width = res.getDisplayMetrics().widthPixels;
                    height = res.getDisplayMetrics().heightPixels;
                } else {
                    width = res.getDisplayMetrics().heightPixels;
                    height = res.getDisplayMetrics().widthPixels;
                }

                // When the backed-up screen size equals this screen's size, the original file is
                // streamed in unchanged. Otherwise it is scaled and cropped to the desired size,
                // and the stream is used if setting the bitmap fails.
                if (screenWidth == width && screenHeight == height) {
                    setWallpaperStream(wm, wallpaperFile);
                } else if (!setWallpaperBitmap(wm,
                        scaleWallpaper(wallpaperFile, wallpaperWidth, wallpaperHeight))) {
                    // Setting a bitmap failed for some reason, fallback to
                    // setting a stream on the wallpaper manager
                    setWallpaperStream(wm, wallpaperFile);
                }
            } catch (JSONException e) {
                Logger.error(BackupRestoreActioner.class, "restoreWallpaper", "", e);
                return false;
            }
        }
        // 备份中没有壁纸文件时也视为成功
        return true;
    }

    /**
     * Scales the image to cover the size of the wallpaper and crops it to the center.
     */
    private Bitmap scaleWallpaper(File wallpaperFile, int w, int h) {
        Bitmap wallpaper = BitmapFactory.decodeFile(wallpaperFile.getAbsolutePath());

        int wallpaperWidth = wallpaper.getWidth();
        int wallpaperHeight = wallpaper.getHeight();

        // The larger of the two ratios is used so the image covers both dimensions. For example, a
        // 1000x2000 image with a 1440x2560 target gives ratios 1.44 and 1.28, so 1.44 is chosen
        // and the scaled image is 1440x2880.
        float scale = (float) w / wallpaperWidth;
        float scaleHeight = (float) h / wallpaperHeight;
        if (!(scale > scaleHeight))
            scale = scaleHeight;
        Matrix m = new Matrix();
        m.postScale(scale, scale);

        Bitmap scaledWallpaper;
        try {
            // Any exception while scaling returns the unscaled decoded image.
            scaledWallpaper = Bitmap.createBitmap(wallpaper, 0, 0, wallpaperWidth, wallpaperHeight, m, true);
        } catch (Exception e) {
            return wallpaper;
        }

        if (scaledWallpaper != null) {
            int currentWidth = scaledWallpaper.getWidth();
            int currentHeight = scaledWallpaper.getHeight();
            // Crops only when the scaled image is larger than the target in some dimension. w and
            // h are clamped so the crop fits, and x and y centre it. Continuing the example,
            // 1440x2880 against 1440x2560 gives x = 0 and y = (2880 - 2560) >> 1 = 160, so the
            // middle 2560 rows are kept.
            if (currentWidth > w || currentHeight > h) {
                if (currentWidth < w) {
                    w = currentWidth;
                }
                if (currentHeight < h) {
                    h = currentHeight;
                }
                int x = (currentWidth - w) >> 1;
                int y = (currentHeight - h) >> 1;

                // An identity matrix makes this createBitmap call a pure crop.
                m = new Matrix();
                try {
                    scaledWallpaper = Bitmap
                            .createBitmap(scaledWallpaper, x, y, w, h, m, true);
                } catch (Exception e) {
                    return wallpaper;
                }
            }
        }

        if (scaledWallpaper != null) {
            return scaledWallpaper;
        }
        return wallpaper;
    }

    /**
     * Returns false for a null bitmap or when setBitmap throws, which makes restoreWallpaper fall
     * back to the stream. The bitmap is recycled only after setBitmap succeeds.
     */
    private boolean setWallpaperBitmap(WallpaperManager wm, Bitmap bitmapToSet) {
        boolean succeeded = false;
        if (bitmapToSet != null) {
            try {
                wm.setBitmap(bitmapToSet);
            } catch (Exception e) {
                Logger.error(BackupRestoreActioner.class, "restoreWallpaperInternal", "", e);
                return succeeded;
            }
            bitmapToSet.recycle();
            succeeded = true;
        }
        return succeeded;
    }

    /**
     * The stream is closed in finally whether or not setStream throws, and a failure to close is
     * ignored.
     */
    private boolean setWallpaperStream(WallpaperManager wm, File backupWallpaper) {
        InputStream fishWallpaperStream = null;

        try {
            fishWallpaperStream = new FileInputStream(backupWallpaper);
            wm.setStream(fishWallpaperStream);
            return true;
        } catch (Exception e) {
            Logger.error(BackupRestoreActioner.class, "restoreWallpaperInternal", "", e);
            return false;
        } finally {
            if (fishWallpaperStream != null) {
                try {
                    fishWallpaperStream.close();
                } catch (IOException e) {
                    // fishWallpaperStream not close
                }
            }
        }
    }

    /**
     * Parses backup_description as JSON, with keys as paths relative to the download directory and
     * values as MD5 digests. Each listed file must exist and match its digest, and its absolute
     * path is added to backupedFileSet. The loop stops at the first mismatch and clears the set.
     * do/while(false) lets each failed check break to the single return.
     */
    private boolean checkBackupDescription(HashSet<String> backupedFileSet) {
        boolean res = true;

        do {
            File backupDir = FileUtils.getDownloadDir();
            File bdescFile = new File(backupDir, "backup_description");
            if (!bdescFile.exists()) {
                res = false;
                break;
            }

            String backupedFilePathRes = FileUtils.readFileToString(bdescFile);
            if (Logger.isDebugMode()) {
                Logger.debug(BackupRestoreActioner.class, "checkBackupDescription", "backup_description : "
                        + backupedFilePathRes);
            }
            if (TextUtils.isEmpty(backupedFilePathRes)) {
                res = false;
                break;
            }

            // 检验文件是否有损坏
            try {
                JSONObject fishConfigJson = new JSONObject(backupedFilePathRes);
                Iterator<String> keys = fishConfigJson.keys();
                while (keys.hasNext()) {
                    String path = keys.next();

                    String orignialDigest = fishConfigJson.getString(path);
                    File f = new File(backupDir, path);

                    // A listed path that is missing on disk, or whose MD5 differs, fails
                    // verification of the whole backup.
                    if (orignialDigest == null || !f.exists()
                            || !orignialDigest.equals(FileDigestUtils.computeMd5(f))) {
                        res = false;
                        // bad files exist
                        break;
                    }

                    // add to root set
                    backupedFileSet.add(f.getAbsolutePath());
                }

                if (!res) {
                    // clear root mutableSet
                    backupedFileSet.clear();
                }
            } catch (JSONException e) {
                Logger.error(BackupRestoreActioner.class, "checkBackupDescription", "", e);
                res = false;
            }
        } while (false);

        return res;
    }

    /**
     * 目前通过那个标志文件 backup_description 来判断
     */
    private boolean hasBackup() {
        boolean res = true;
        do {
            File backupDir = FileUtils.getDownloadDir();
            File bdescFile = new File(backupDir, "backup_description");
            if (!bdescFile.exists()) {
                res = false;
                break;
            }
        } while (false);
        return res;
    }

    /**
     * Creates the directory when missing; otherwise deletes every child, both files and
     * subdirectories. A path that exists but is not a directory is left as is.
     */
    private void clearDirectory(File dir) {
        if (!dir.exists()) {
            dir.mkdirs();
        } else if (dir.isDirectory()) {
            File[] files = dir.listFiles();
            if (files != null && files.length > 0) {
                for (File f : files) {
                    FileUtils.deleteFileOrDirectory(f);
                }
            }
        }
    }

    /**
     * 拷贝文件夹下属于备份集合的文件；子目录总会被创建，仅当 recursive==true 时才拷贝子目录中的内容
     *
     * @param src                        源目录
     * @param dest                       目标目录
     * @param recursive                  是否递归拷贝子目录
     * @param hasBackupedOriginalFileSet 允许拷贝的文件路径集合
     * @param isLimit                    为 true 时使用 copyFileLimited 拷贝
     * @return 是否全部成功
     */
    private boolean copyFiles(File src, File dest, boolean recursive,
                              HashSet<String> hasBackupedOriginalFileSet, boolean isLimit) {
        // A missing or empty source directory returns true. Files not in the verified set are
        // skipped and leave res unchanged; every other entry sets res, and the loop stops at the
        // first false.
        boolean res = true;
        File[] files = src.listFiles();
        if (files != null && files.length > 0) {
            for (File f : files) {
                File cf = new File(dest, f.getName());
                if (f.isDirectory()) {
                    // The destination was cleared just before, so mkdirs normally creates cf and
                    // returns true; if it returns false and recursion is off, copying stops here.
                    res = cf.mkdirs();
                    if (recursive)
                        res = copyFiles(f, cf, recursive, hasBackupedOriginalFileSet, isLimit);
                } else if (hasBackupedOriginalFileSet.contains(f.getAbsolutePath())) {
                    if (isLimit) {
                        try {
                            // copyFileLimited is called with 10 as given. Success is judged by
                            // whether the destination exists afterwards, and any exception counts
                            // as failure.
                            FileUtils.copyFileLimited(f, cf, 10);
                            res = cf.exists();
                        } catch (Exception e) {
                            Logger.error(BackupRestoreActioner.class, "copyFiles", "copy fail", e);
                            res = false;
                        }
                    } else {
                        res = FileUtils.copyFile(f, cf);
                    }
                } else {
                    if (Logger.isDebugMode()) {
                        Logger.debug(BackupRestoreActioner.class, "copyFiles",
                                "file out of backup : " + f.getAbsolutePath());
                    }
                }
                if (!res) {
                    break;
                }
            }
        }
        return res;
    }

}

/*
 * Backs up launcher data from a Settings entry. runAction shows a confirmation dialog. onOk checks
 * for a mounted SD card, shows a loading dialog and runs performBackup on a background thread.
 * performBackup rebuilds the download dir, copies databases, shared_prefs, theme files and the
 * wallpaper, and writes an MD5 manifest, deleting all partial output if any step fails. It then
 * posts back to the UI thread to dismiss the dialog and refresh the summary, which shows the
 * manifest's modification time.
 */
package com.melviria.launcherstyleoppof5theme.settings.action;

import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.Toast;

import com.go.gl.graphics.BitmapTexture;
import com.melviria.launcherstyleoppof5theme.R;
import com.melviria.launcherstyleoppof5theme.common.constants.StoragePaths;
import com.melviria.launcherstyleoppof5theme.common.dialog.BaseOptionDialog;
import com.melviria.launcherstyleoppof5theme.common.dialog.SimpleTextDialog;
import com.melviria.launcherstyleoppof5theme.common.manager.TaskRunner;
import com.melviria.launcherstyleoppof5theme.common.util.DensityUtils;
import com.melviria.launcherstyleoppof5theme.common.util.FileDigestUtils;
import com.melviria.launcherstyleoppof5theme.common.util.FileUtils;
import com.melviria.launcherstyleoppof5theme.common.util.Logger;
import com.melviria.launcherstyleoppof5theme.settings.view.PreferenceItemView;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.dialog.LoadingDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主界面备份
 */
public class BackupActioner extends AbstractPreferenceAcitoner implements BaseOptionDialog.OptionListener {
	private Context context;
	private SimpleTextDialog progressDialog;
	/**
	 * Loading dialog shown while performBackup runs off the UI thread; the completion callback
	 * dismisses and clears it.
	 */
	private volatile AlertDialog resultDialog;
	private PreferenceItemView item;

	/**
	 * Keeps the context and item because onOk, the background backup and refreshSummary use them
	 * later.
	 */
	@Override
	public void initPreference(Context context, PreferenceItemView item, Intent intent) {
		this.context = context;
		this.item = item;
		refreshSummary();
	}

	@Override
	public void runAction(Context context, PreferenceItemView item, Intent intent) {
		// The dialog is reused while it is still open; onCancel and onOk null it so the next click
		// builds a fresh one.
		if (progressDialog == null) {
			progressDialog = new SimpleTextDialog(context, R.string.pref_backup_backup_dialog_title,
					R.string.pref_backup_backup_dialog_content);
			progressDialog.setOptionListener(this);
		}
		progressDialog.show();
	}

	@Override
	public void onCancel() {
		progressDialog.dismiss();
		progressDialog = null;
	}

	@Override
	public void onOk() {
		boolean canContinue = true;
		if (canContinue) {
			// Without a mounted SD card, the confirmation dialog stays open and only a toast is
			// shown.
			if (!FileUtils.isSdCardMounted()) {
				// SD 卡不可用
				canContinue = false;
				Toast.makeText(context, R.string.tips_no_usable_sdcard, Toast.LENGTH_SHORT).show();
			}
		}

		if (canContinue) {
			progressDialog.dismiss();
			progressDialog = null;

			resultDialog = new LoadingDialog(context);
			resultDialog.show();

			// performBackup does file I/O off the UI thread and posts its own result back.
			TaskRunner.runAsync(new Runnable() {

				@Override
				public void run() {
					performBackup();
				}
			});
		}
	}

	private void performBackup() {
		boolean backupSuccessed = true;
		File downloadDir = FileUtils.getDownloadDir();
		File appInternalDir = context.getFilesDir().getParentFile();
		// The whole download dir is wiped first, so each run replaces the previous backup rather
		// than merging with it.
		FileUtils.deleteFileOrDirectory(downloadDir);
		downloadDir.mkdirs();
		List<File> backupFiles = new ArrayList<File>();

		File srcDir;
		File targetDir;
		srcDir = new File(appInternalDir, "databases");
		targetDir = new File(downloadDir, "databases");
		recreateDir(targetDir);
		// Database files go through FileUtils.copyTail with 10, while the other two copies use a
		// plain copyFile.
		backupSuccessed = copyFiles(srcDir, targetDir, false, backupFiles, true);

		srcDir = new File(appInternalDir, "shared_prefs");
		targetDir = new File(downloadDir, "shared_prefs");
		recreateDir(targetDir);
		// Because of &&, once one step fails, each later step is skipped rather than run.
		backupSuccessed = backupSuccessed && copyFiles(srcDir, targetDir, false, backupFiles, false);

		srcDir = FileUtils.getThemeDir();
		targetDir = new File(downloadDir, "res");
		recreateDir(targetDir);
		// Only the theme dir is copied recursively, into res; databases and shared_prefs copy only
		// their top-level files.
		backupSuccessed = backupSuccessed && copyFiles(srcDir, targetDir, true, backupFiles, false);

		// 备份壁纸
		backupSuccessed = backupSuccessed && backupWallpaper(backupFiles);
		// 创建备份文件
		backupSuccessed = backupSuccessed && writeBackupDescription(backupFiles);

		// On failure, every output is removed, including the manifest, so refreshSummary then
		// reports that there is no backup.
		if (!backupSuccessed) {
			File backDatabase = new File(downloadDir, "databases");
			File backSharePref = new File(downloadDir, "shared_prefs");
			File backRes = new File(downloadDir, "res");
			FileUtils.deleteFileOrDirectory(backDatabase);
			FileUtils.deleteFileOrDirectory(backSharePref);
			FileUtils.deleteFileOrDirectory(backRes);
			FileUtils.deleteFileOrDirectory(new File(FileUtils.getDownloadDir(),
					"back_wallpaper"));
			FileUtils.deleteFileOrDirectory(new File(FileUtils.getDownloadDir(),
					"back_wallpaper_description"));
			FileUtils.deleteFileOrDirectory(new File(FileUtils.getDownloadDir(),
					"backup_description"));
		}

		final boolean result = backupSuccessed;
		TaskRunner.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// Runs on the UI thread because it touches dialogs, toasts and the item view.
				resultDialog.dismiss();
				resultDialog = null;

				refreshSummary();
				if (!result) {
					Toast.makeText(context, R.string.pref_backup_backup_fail, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	private boolean backupWallpaper(List<File> backupFiles) {
		boolean result;

		File wallPaperFile = new File(FileUtils.getDownloadDir(), "back_wallpaper");

		String wallpaperPackageName = getWallpaperPackageName(context);
		WallpaperManager instance = WallpaperManager.getInstance(context);
		// A null package name means a static wallpaper, whose bitmap is saved; a live wallpaper
		// only gets a description.
		if (wallpaperPackageName == null) {
			Drawable workspaceWallpaper = instance.getDrawable();
			Bitmap wallpaperBitmap = ((BitmapDrawable) workspaceWallpaper).getBitmap();
			boolean needFreeBitmap = false;
			// A recycled bitmap is restored from native memory into a new copy, and only that copy
			// is recycled after saving.
			if (wallpaperBitmap != null && wallpaperBitmap.isRecycled()) {
				wallpaperBitmap = BitmapTexture.restoreBitmapFromNativeMemory(wallpaperBitmap);
				needFreeBitmap = true;
			}

			result = FileUtils.saveBitmap(wallpaperBitmap, wallPaperFile, Bitmap.CompressFormat.PNG, 100);
			if (needFreeBitmap && wallpaperBitmap != null && !wallpaperBitmap.isRecycled()) {
				wallpaperBitmap.recycle();
			}

			if (result) {
				backupFiles.add(wallPaperFile);
				// 静态壁纸时描述文件的写入结果不影响返回值
				backupWallpaperDescription(instance, backupFiles);
			}
		} else {
			// 不备份动态壁纸文件，保存描述
			result = backupWallpaperDescription(instance, backupFiles);
		}

		return result;
	}

	private boolean backupWallpaperDescription(WallpaperManager wallpaperManager, List<File> backupFiles) {
		File backWallPaperDescriptionFile = new File(FileUtils.getDownloadDir(),
				"back_wallpaper_description");
		// The desired wallpaper size is stored in dp, converted from pixels.
		int wallpaperWidth = DensityUtils.pxToDp(wallpaperManager.getDesiredMinimumWidth());
		int wallpaperHeight = DensityUtils.pxToDp(wallpaperManager.getDesiredMinimumHeight());

		final Resources resources = context.getResources();
		int screenWidth;
		int screenHeight;
		// Records portrait-oriented sizes: in landscape, a 1920x1080 display is stored as
		// screenWidth 1080 and screenHeight 1920.
		if (resources.getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			screenWidth = resources.getDisplayMetrics().widthPixels;
			screenHeight = resources.getDisplayMetrics().heightPixels;
		} else {
			screenWidth = resources.getDisplayMetrics().heightPixels;
			screenHeight = resources.getDisplayMetrics().widthPixels;
		}
		float density = DensityUtils.density;

		JSONObject description = new JSONObject();
		try {
			description.put("density", density);
			description.put("width", wallpaperWidth);
			description.put("height", wallpaperHeight);
			description.put("screenWidth", screenWidth);
			description.put("screenHeight", screenHeight);

			String wallpaperPackageName = getWallpaperPackageName(context);
			if (wallpaperPackageName == null) {
				// 静态壁纸
			} else {
				// 动态壁纸包名
				description.put("packageName", wallpaperPackageName);
			}

			String descriptionStr = description.toString();
			boolean writeOK = FileUtils.writeStringToFile(descriptionStr, backWallPaperDescriptionFile);
			if (writeOK) {
				backupFiles.add(backWallPaperDescriptionFile);
				return true;
			}
		} catch (JSONException e) {
			Logger.error(BackupActioner.class, "backupWallpaper", "", e);
		}

		return false;
	}

	/**
	 * 写备份文件，存储各项文件的摘要
	 */
	private boolean writeBackupDescription(List<File> backupFiles) {
		File backDescriptionFile = new File(FileUtils.getDownloadDir(), "backup_description");

		boolean writeOK = true;
		final String backDirPath = StoragePaths.backupDir;
		JSONObject description = new JSONObject();
		for (File file : backupFiles) {
			String md5Str = FileDigestUtils.computeMd5(file);
			// A file whose MD5 cannot be computed fails the whole manifest, and the loop stops at
			// the first failure.
			if (md5Str == null) {
				writeOK = false;
			} else {
				// Keys are paths relative to StoragePaths.backupDir, so each backed-up file must
				// lie under it. For example, /x/bk/databases/a.db with backupDir /x/bk gives
				// databases/a.db.
				String record = file.getAbsolutePath().substring(backDirPath.length() + 1);
				try {
					// 备份文件信息格式 => 相对路径 : 摘要字符串
					description.put(record, md5Str);
				} catch (JSONException e) {
					writeOK = false;
					Logger.error(BackupActioner.class, "createBackupDescription", "", e);
				}
			}

			if (!writeOK) {
				break;
			}
		}

		String descriptionStr = description.toString();
		if (writeOK) {
			// The manifest is written only when every digest succeeded, and it does not list
			// itself.
			writeOK = FileUtils.writeStringToFile(descriptionStr, backDescriptionFile);
		}
		if (Logger.isDebugEnabled()) {
			Logger.debug(BackupRestoreActioner.class, "createBackupDescription", "backup_description : "
					+ descriptionStr);
		}
		return writeOK;
	}

	private void recreateDir(File targetDir) {
		FileUtils.deleteFileOrDirectory(targetDir);
		targetDir.mkdirs();
	}

	/**
	 * copyOK reflects only the latest file or subdirectory, and the loop stops at the first
	 * failure. A missing or empty srcDir returns true. Only files are added to copiedFiles, so the
	 * manifest lists no directories.
	 */
	private boolean copyFiles(File srcDir, File targetDir, boolean recursive, List<File> copiedFiles,
			boolean copyTail) {
		boolean copyOK = true;
		File[] files = srcDir.listFiles();
		if (files != null && files.length > 0) {
			for (File file : files) {
				File targetFile = new File(targetDir, file.getName());
				if (file.isDirectory()) {
					// Without recursion, subdirectories are created empty; with recursion, the
					// mkdirs result is overwritten by the nested copy's result.
					copyOK = targetFile.mkdirs();
					if (recursive) {
						copyOK = copyFiles(file, targetFile, recursive, copiedFiles, copyTail);
					}
				} else {
					if (copyTail) {
						try {
							FileUtils.copyTail(file, targetFile, 10);
							copyOK = targetFile.exists();
						} catch (Exception e) {
							copyOK = false;
							Logger.error(BackupActioner.class, "copyFiles", "copy fail", e);
						}
					} else {
						copyOK = FileUtils.copyFile(file, targetFile);
					}
					if (copyOK) copiedFiles.add(targetFile);
				}
				if (!copyOK) {
					break;
				}
			}
		}
		return copyOK;
	}

	private void refreshSummary() {
		long backupTime = 0;
		File backDescriptionFile = new File(FileUtils.getDownloadDir(), "backup_description");
		if (backDescriptionFile.exists()) {
			backupTime = backDescriptionFile.lastModified();
		}

		// A missing manifest gives 0 and the no-backup text; otherwise its last-modified time is
		// shown as yyyy-MM-dd HH:mm.
		if (backupTime == 0) {
			item.setSummaryText(R.string.pref_backup_no_backup_summary);
		} else {
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
			item.setSummaryText(format.format(backupTime));
		}
	}

	private String getWallpaperPackageName(Context context) {
		WallpaperManager wallpaperManager = WallpaperManager.getInstance(context);
		String packageName = null;
		try {
			// getWallpaperInfo returns null for a static wallpaper, so the dereference throws and
			// null is returned; any other failure also gives null.
			packageName = wallpaperManager.getWallpaperInfo().getPackageName();
		} catch (Throwable e) {
		}
		return packageName;
	}
}

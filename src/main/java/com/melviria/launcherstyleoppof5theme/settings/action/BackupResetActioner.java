/*
 * Restarts the launcher from Settings after a confirmation. runAction shows a dialog whose OK
 * button reads reboot. When an SD card is mounted, onOk swaps that dialog for a loading dialog and
 * runs performReset on a background thread. performReset waits a second, asks LauncherApplication
 * to restart, then posts back to the UI thread to dismiss the loading dialog, set a timed flag and
 * finish the Settings activity.
 */
package com.melviria.launcherstyleoppof5theme.settings.action;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.melviria.launcherstyleoppof5theme.LauncherApplication;
import com.melviria.launcherstyleoppof5theme.R;
import com.melviria.launcherstyleoppof5theme.common.dialog.BaseOptionDialog;
import com.melviria.launcherstyleoppof5theme.common.dialog.SimpleTextDialog;
import com.melviria.launcherstyleoppof5theme.common.manager.TaskRunner;
import com.melviria.launcherstyleoppof5theme.common.util.FileUtils;
import com.melviria.launcherstyleoppof5theme.common.util.TimedFlags;
import com.melviria.launcherstyleoppof5theme.settings.view.PreferenceItemView;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.dialog.LoadingDialog;

/**
 * reset
 */
public class BackupResetActioner extends AbstractPreferenceAcitoner implements BaseOptionDialog.OptionListener {
	private Context context;
	private SimpleTextDialog progressDialog;
	private volatile AlertDialog resultDialog;

	@Override
	public void initPreference(Context context, PreferenceItemView item, Intent intent) {
		this.context = context;
	}

	@Override
	public void runAction(Context context, PreferenceItemView item, Intent intent) {
		// The dialog is reused while it is still open; onCancel and onOk null it so the next click
		// builds a fresh one.
		if (progressDialog == null) {
			progressDialog = new SimpleTextDialog(context, R.string.pref_backup_reboot_dialog_title,
					R.string.pref_backup_reboot_dialog_content);
			progressDialog.getOkButton().setText(R.string.xscreen_reboot);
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

			TaskRunner.runAsync(new Runnable() {

				@Override
				public void run() {
					performReset();
				}
			});
		}
	}

	private void performReset() {
		try {
			// Waits one second before restarting, keeping the loading dialog visible; an interrupt
			// just cuts the wait short.
			Thread.sleep(1000);
		} catch (Exception e) {
		}

		LauncherApplication.getInstance().restart();

		TaskRunner.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				resultDialog.dismiss();
				resultDialog = null;

				// 需要结束掉settings
				TimedFlags.setFlag("parent_activity_finish", true, 1L, 0);
				// The parent_activity_finish flag is set first, then context is finished only when
				// it is an Activity.
				if (context instanceof Activity) {
					((Activity) context).finish();
				}
			}
		});
	}
}

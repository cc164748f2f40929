/*
 * When run, opens this app's store detail page through PackageUtils. The class is also an
 * OK/cancel listener for a loading dialog: cancel interrupts the delayed thread and dismisses the
 * dialog, and OK only dismisses it. The thread waits three seconds, then posts one of two UI
 * tasks, chosen at random. These fill the dialog with either a latest-version message or a
 * new-version message.
 */
package com.melviria.launcherstyleoppof5theme.settings.action;

import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.melviria.launcherstyleoppof5theme.R;
import com.melviria.launcherstyleoppof5theme.common.dialog.BaseOptionDialog;
import com.melviria.launcherstyleoppof5theme.common.manager.TaskRunner;
import com.melviria.launcherstyleoppof5theme.common.util.PackageUtils;
import com.melviria.launcherstyleoppof5theme.settings.dialog.LoadingDialog;
import com.melviria.launcherstyleoppof5theme.settings.view.PreferenceItemView;

import java.util.Random;

public class UpdateCheckActioner extends AbstractPreferenceAcitoner implements BaseOptionDialog.OptionListener {
    private Context context;
    private LoadingDialog dialog;
    private DelayedUpdateThread updateThread;

    @Override
    public void initPreference(Context context, PreferenceItemView view, Intent params) {
        // The stored context is what the result tasks and the clickable span use, so
        // initPreference must run before them.
        this.context = context;
    }

    @Override
    public void runAction(Context context, PreferenceItemView view, Intent params) {
        openStorePage(context);
    }

    private void openStorePage(Context context) {
        PackageUtils.openMarketForDetail(context, context.getPackageName());
    }

    @Override
    public void onCancel() {
        // Requires both updateThread and dialog to be non-null.
        updateThread.interrupt();
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    public void onOk() {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    private class DelayedUpdateThread extends Thread {
        /**
         * Must be set before start; run dereferences it after the sleep.
         */
        UpdateCheckActioner owner;

        @Override
        public void run() {
            // An interrupt during the sleep is caught here. One arriving just after the sleep is
            // caught by Thread.interrupted, which also clears the flag. Either way no task is
            // posted.
            boolean interruped = false;
            try {
                Thread.sleep(3000);
            } catch (InterruptedException e) {
                interruped = true;
            }
            if (interruped || Thread.interrupted()) {
                return;
            }
            // nextInt(100) returns 0 to 99. Values 51 to 99 (49 outcomes) post the latest-version
            // task, and 0 to 50 (51 outcomes) post the new-version task.
            int value = new Random().nextInt(100);
            if (value > 50) {
                TaskRunner.runOnUiThread(owner.lastedVersionTask);
            } else {
                TaskRunner.runOnUiThread(owner.newVersionTask);
            }
        }
    }

    private Runnable lastedVersionTask = new Runnable() {
        @Override
        public void run() {
            dialog.updateButtonsVisibility();
            dialog.setTitle(R.string.pref_update_lasted_version_title);
            dialog.setOkVisible(true);
            TextView messageView = dialog.getMessageView();
            // The keyword is inserted into the template as a format argument, then found again
            // with indexOf so the span covers it. It must appear in the formatted text, or indexOf
            // returns -1 and setSpan fails.
            String keyword = context.getString(R.string.pref_update_lasted_version_content_target);
            String template = context.getString(R.string.pref_update_lasted_version_content_template, keyword);
            int indexStart = template.indexOf(keyword);
            SpannableStringBuilder stringbuilder = new SpannableStringBuilder(template);
            // EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge of the keyword outside the
            // span.
            stringbuilder.setSpan(new GooglePlusSpan(), indexStart, indexStart + keyword.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            messageView.setText(stringbuilder);
        }
    };

    private Runnable newVersionTask = new Runnable() {
        @Override
        public void run() {
            dialog.updateButtonsVisibility();
            dialog.setTitle(R.string.pref_update_new_version_title);
            dialog.setOkVisible(true);
            // Unlike the latest-version task, this one also relabels the OK button.
            dialog.getOkButton().setText(R.string.xscreen_update);
            dialog.getMessageView().setText("    Launcher Oppo F5 Theme V2.1 is available now\n\n●  Move fantastic screen packs available;\n●  Screen packs market appears;\n●  Love you all;");
        }
    };

    private class GooglePlusSpan extends ClickableSpan {
        @Override
        public void onClick(View widget) {
            // Uses the context saved by initPreference, not the widget's own context.
            new LikeusGooglePlusActioner().openGooglePlus(context);
        }
    }

}

/*
 * Shows the translation help screen, whose single button opens a FeedbackDialog with the feedback
 * type selector hidden and a translation tip as its text. Confirming dismisses the dialog and
 * passes the fixed address list and the label "Translation" to the dialog's email sender, while
 * cancelling only dismisses it.
 */
package com.melviria.launcherstyleoppof5theme.settings.activity;

import android.os.Bundle;
import android.view.View;

import com.melviria.launcherstyleoppof5theme.R;
import com.melviria.launcherstyleoppof5theme.common.dialog.BaseOptionDialog;
import com.melviria.launcherstyleoppof5theme.settings.dialog.FeedbackDialog;

/**
 * 语言帮助翻译界面，点击按钮后弹出反馈对话框
 */
public class DeskSettingHelpTranslatingActivity extends PreferenceActivity implements View.OnClickListener {
	
	//语言帮助翻译用的邮箱地址
	public static final String[] emailAddresses = {"translate@team.example", "support@team.example"};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pref_setting_help_translating_layout);
		// The activity itself is the listener, so onClick has to switch on the view id.
		findViewById(R.id.pref_helpus_help_translating_tips_1_ok).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pref_helpus_help_translating_tips_1_ok:
			final FeedbackDialog dialog = new FeedbackDialog(this);
			dialog.setFeedbackTypeVisible(false);
			dialog.setFeedbackTipsText(R.string.pref_helpus_feedback_type_tips);
			dialog.setOptionListener(new BaseOptionDialog.OptionListener() {

				@Override
				public void onOk() {
					// The dialog is dismissed before sending, and this activity is passed as the
					// context for the email.
					dialog.dismiss();
					dialog.sendFeedbackEmail(DeskSettingHelpTranslatingActivity.this, emailAddresses, "Translation");
				}

				@Override
				public void onCancel() {
					dialog.dismiss();
				}

			});
			dialog.show();
			break;
		}
	}

}

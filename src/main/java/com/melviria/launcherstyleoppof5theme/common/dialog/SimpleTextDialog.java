/*
 * Option dialog that shows a title and one text message with both buttons visible; the base
 * constructor has already inflated the content layout, so content_text can be found right after
 * super returns.
 */
package com.melviria.launcherstyleoppof5theme.common.dialog;

import android.content.Context;
import android.widget.TextView;

import com.melviria.launcherstyleoppof5theme.R;

/**
 * this class implements a simple text dialog for general tips.
 */
public class SimpleTextDialog extends BaseOptionDialog {

	private TextView contentText;
	
	public SimpleTextDialog(Context context, int titleResId, int contentResId, int theme) {
		super(context, theme);
		this.contentText = (TextView)findViewById(R.id.content_text);
		if (titleResId > 0) {
			this.setTitle(titleResId);
		}
		
		if (contentResId > 0) {
			this.contentText.setText(contentResId);
		}
		
		
	}
	
	public SimpleTextDialog(Context context, int titleResId, int contentResId) {
		this(context, titleResId, contentResId, R.style.LLDialogTheme);
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.pref_setting_simple_text_dialog_content;
	}

	@Override
	protected boolean showCancelButton() {
		return true;
	}

	@Override
	protected boolean showOkButton() {
		return true;
	}

	@Override
	protected int getTitleResId() {
		// Returning 0 makes the base constructor leave the title unset; the constructor then sets
		// it from titleResId when that id is positive.
		return 0;
	}

}

/*
 * MessageDialog variant with a cancel button: it inflates a confirm layout that adds a cancel
 * view, and binds that view's handler after the one the parent binds for ok.
 */
package com.melviria.launcherstyleoppof5theme.common.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melviria.launcherstyleoppof5theme.R;

// 如果有取消按钮，用这个弹窗。
public class ConfirmDialog extends MessageDialog {

	//取消按钮事件
	protected View.OnClickListener clickListener;
	/**
	 * Stays null until onCreate calls createView.
	 */
	protected TextView cancelView = null;

	public ConfirmDialog(Context context) {
		super(context);
	}

	
	@Override
	protected View createView() {
		View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_confirm, null);
	    layout = (LinearLayout)dialogView.findViewById(R.id.dialog_layout);
		titleView = (TextView)dialogView.findViewById(R.id.dialog_title);
		messageView = (TextView)dialogView.findViewById(R.id.dialog_msg);
		okView = (TextView)dialogView.findViewById(R.id.dialog_ok);
		cancelView = (TextView)dialogView.findViewById(R.id.dialog_cancel);
		return dialogView;
	}
	
	/**
	 * Each button runs its optional listener first and then dismisses the dialog.
	 */
	@Override
	protected void bindListeners() {
		super.bindListeners();
		
		if(cancelView != null){
			cancelView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(clickListener != null){
						clickListener.onClick(v);
					}
					dismiss();
				}
			});
		}
		
	}
	
	/**
	 * Takes effect only after onCreate has inflated the view; if called earlier, cancelView is
	 * still null and both the text and the listener are ignored.
	 */
	public void setCancelAction(int resId, View.OnClickListener listener) {
		if (cancelView != null) {
			cancelView.setText(context.getText(resId));
			clickListener = listener;
		}
	}
}

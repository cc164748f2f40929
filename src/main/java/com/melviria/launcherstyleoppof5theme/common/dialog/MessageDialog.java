/*
 * Dialog with a title, a message and an ok button whose view is built in onCreate: createView
 * inflates the layout and fills the protected view fields, the content width is then set from the
 * screen width, and the ok handler is bound. Subclasses override createView and bindListeners to
 * add views.
 */
package com.melviria.launcherstyleoppof5theme.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melviria.launcherstyleoppof5theme.R;
import com.melviria.launcherstyleoppof5theme.common.util.ScreenUtils;

public class MessageDialog extends Dialog {

	protected Context context = null;

	//确认按钮事件
	protected View.OnClickListener okListener;
	//ok button
	protected TextView okView = null;

	//线性布局
	protected LinearLayout layout = null;
	//标题
	protected TextView titleView = null;
	//内容
	protected TextView messageView = null;

	public MessageDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	public MessageDialog(Context context) {
		this(context, R.style.EditTextDialog);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// createView must run first because setLayoutWidth and bindListeners read the fields it
		// fills; a null view leaves the dialog with no content.
		View dialogView = createView();
		if(dialogView != null){
			setLayoutWidth(layout, context);
			bindListeners();
			setContentView(dialogView);
		}
	}
	
	protected void bindListeners() {
		if(okView != null){
			okView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(okListener != null){
						okListener.onClick(v);
					}
					dismiss();
				}
			});
		}
		
	}
	
	protected View createView() {
		View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_message, null);
		layout = (LinearLayout)dialogView.findViewById(R.id.dialog_layout);
		titleView = (TextView)dialogView.findViewById(R.id.dialog_title);
		messageView = (TextView)dialogView.findViewById(R.id.dialog_msg);
		okView = (TextView)dialogView.findViewById(R.id.dialog_ok);
		return dialogView;
	}
	
	/**
	 * The width is the display width minus the padding dimension, so a 1080 px display with 80 px
	 * padding gives 1000 px.
	 */
	public static void setLayoutWidth(LinearLayout layout, Context context) {
		if (layout != null) {
			final int width = ScreenUtils.getDisplayWidth(context);
			int padding = (int)context.getResources().getDimension(R.dimen.dialog_padding_width);
			layout.getLayoutParams().width = width - padding;
		}
	}
	
	@Override
	public void setTitle(CharSequence text) {
		if (titleView != null) {
			titleView.setText(text);
			titleView.invalidate();
		}
	}
	
	@Override
	public void setTitle(int id) {
		if (titleView != null) {
			titleView.setText(id);
			titleView.invalidate();
		}
	}
	
	/**
	 * Like setTitle and setMessage, this does nothing until onCreate has built the views.
	 */
	public void setOkAction(int resId, View.OnClickListener listener) {
		if (okView != null) {
			okView.setText(context.getText(resId));
			okListener = listener;
		}
	}

	/**
	 * Works at any time, because the ok handler reads okListener only when a click happens.
	 */
	public void setOkListener(View.OnClickListener listener) {
		okListener = listener;
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	public void setMessage(int msg) {
		if (messageView != null) {
			messageView.setText(context.getText(msg));
			messageView.invalidate();
		}
	}
}

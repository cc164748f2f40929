/*
 * A modal loading dialog that can't be cancelled by default; it inflates its layout in onCreate
 * and shows progress strings in the layout's text view. setProgressText does nothing until
 * onCreate has run, which first happens when the dialog is shown.
 */
package com.melviria.launcherstyleoppof5theme.llstore.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.melviria.launcherstyleoppof5theme.R;

public class LoadingDialog extends Dialog {

	public LoadingDialog(Context context, int theme) {
		super(context, theme);
		// The inflater in createContentView takes its service from this stored context.
		this.context = context;
		setCancelable(false);
		setCanceledOnTouchOutside(false);
	}

	public LoadingDialog(Context context) {
		this(context,R.style.LoadingDialog);
	}

	public Context context = null;
	private TextView progressText;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View view = createContentView();
		if (view != null) {
			setContentView(view);
		}
	}

	public View createContentView() {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.llstore_theme_loading_layout, null);
		progressText = (TextView) view.findViewById(R.id.progress);
		return view;
	}
	
	public void setProgressText(String text){
		// progressText stays null before the first onCreate, so earlier updates are dropped.
		if(progressText != null){
			progressText.setText(text);
		}
	}

	protected void onStop() {
		super.onStop();
	}
}

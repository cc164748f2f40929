/*
 * Template for option dialogs that share one frame: the constructor inflates a fixed layout with a
 * title, a content area and cancel and ok buttons, then asks subclass hooks for the title, the
 * content layout and which buttons to show. Clicks on either button go to a single OptionListener,
 * and the dialog does not dismiss itself. The visibility setters keep the button bar hidden
 * whenever both buttons are hidden.
 */
package com.melviria.launcherstyleoppof5theme.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.melviria.launcherstyleoppof5theme.R;

public abstract class BaseOptionDialog extends Dialog implements View.OnClickListener {

	/**
	 * the content view layout
	 */
	private FrameLayout contentLayout;
	
	private TextView titleView;
	
	/**
	 * listener
	 */
	private OptionListener listener;

	
	/**
	 * cancel btn
	 */
	private Button cancelBtn;
	
	/**
	 * ok btn
	 */
	private Button okBtn;
	
	/**
	 * 
	 * @param context
	 * @param theme dialog style
	 */
	public BaseOptionDialog(Context context, int theme) {
		super(context, theme);
		// The hooks run inside the superclass constructor, before the subclass's own fields are
		// initialized, so they must not depend on subclass instance state.
		int layoutResId = getLayoutResId();
		setContentView(R.layout.pref_setting_dialog);
		titleView = (TextView) this.findViewById(R.id.dialog_title);
		int titleResId = getTitleResId();
		if (titleResId > 0) {
			titleView.setText(titleResId);
		}
		
		cancelBtn = (Button) findViewById(R.id.cancel);
		this.cancelBtn.setOnClickListener(this);
		boolean showCancel = showCancelButton();
		cancelBtn.setVisibility((showCancel) ? View.VISIBLE	: View.GONE);
		
		okBtn = (Button) findViewById(R.id.ok);
		this.okBtn.setOnClickListener(this);
		boolean showOk = showOkButton();
		okBtn.setVisibility((showOk) ? View.VISIBLE	: View.GONE);
		
		// The bar is hidden only when both buttons are hidden; showing either one shows the bar.
		if (!(showCancel || showOk)) {
			this.findViewById(R.id.dialog_buttons).setVisibility(View.GONE);
		} else {
			this.findViewById(R.id.dialog_buttons).setVisibility(View.VISIBLE);
		}
		
		contentLayout = (FrameLayout) this.findViewById(R.id.dialog_content);
		// Tagging the content frame with the dialog lets code that holds only the frame get the
		// dialog back.
		contentLayout.setTag(this);
		// A layout id of 0 or less leaves the content area empty.
		if (layoutResId > 0) {
			getLayoutInflater().inflate(layoutResId, contentLayout);
		}
	}
	
	public BaseOptionDialog(Context context) {
		this(context, R.style.LLDialogTheme);
	}
	
	/**
	 * get the dialog title resource id by this method
	 */
	protected abstract int getTitleResId();
	
	/**
	 * get the layout resource id of dialog's content view
	 */
	protected abstract int getLayoutResId();
	
	/**
	 * if show cancel button in the dialog
	 */
	protected abstract boolean showCancelButton();
	
	/**
	 * if show ok button in the dialog
	 */
	protected abstract boolean showOkButton();
	
	public FrameLayout getContentLayout() {
		return contentLayout;
	}

	/**
	 * Clicks only notify the listener; with no listener set, a click does nothing and the dialog
	 * stays open.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancel:
			if (this.listener != null) {
				listener.onCancel();
			}
			break;
		case R.id.ok:
			if (this.listener != null) {
				listener.onOk();
			}
			break;
		}
	}

	/**
	 * Returns this so that calls can be chained.
	 */
	public BaseOptionDialog setOptionListener(OptionListener listener) {
		this.listener = listener;
		return this;
	}

	/**
	 * An id of 0 or less clears the title instead of being looked up as a resource.
	 */
	@Override
	public void setTitle(int resId) {
		if (resId > 0) {
			titleView.setText(resId);
		} else {
			titleView.setText(null);
		}
	}

	public Button getCancelButton() {
		return cancelBtn;
	}

	public Button getOkButton() {
		return okBtn;
	}
	
	public BaseOptionDialog setCancelVisible(boolean visible) {
		cancelBtn.setVisibility((visible) ? View.VISIBLE : View.GONE);
		updateButtonsVisibility();
		return this;
	}
	
	public BaseOptionDialog setOkVisible(boolean visible) {
		okBtn.setVisibility((visible) ? View.VISIBLE : View.GONE);
		updateButtonsVisibility();
		return this;
	}
	
	public BaseOptionDialog setCancelText(int resId) {
		cancelBtn.setText(resId);
		return this;
	}
	
	public BaseOptionDialog setOkText(int resId) {
		okBtn.setText(resId);
		return this;
	}
	
	/**
	 * Recomputes the bar from the buttons' current visibility, so code that changes button
	 * visibility directly should call this afterwards.
	 */
	public void updateButtonsVisibility() {
		boolean cancelBtnVisible = cancelBtn.getVisibility() == View.VISIBLE;
		boolean okBtnVisible = okBtn.getVisibility() == View.VISIBLE;
		
		if (cancelBtnVisible || okBtnVisible) {
			this.findViewById(R.id.dialog_buttons).setVisibility(View.VISIBLE);
		} else {
			this.findViewById(R.id.dialog_buttons).setVisibility(View.GONE);
		}
	}
	
	public interface OptionListener {
		void onCancel();

		void onOk();
	}
}

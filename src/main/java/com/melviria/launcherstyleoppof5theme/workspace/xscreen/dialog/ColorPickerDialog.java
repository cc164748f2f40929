package com.melviria.launcherstyleoppof5theme.workspace.xscreen.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.melviria.launcherstyleoppof5theme.R;
import com.melviria.launcherstyleoppof5theme.common.manager.MessageDispatcher;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.widget.ColorPickerView;

/**
 * Colour picker dialog. The chosen colour reaches the listener on OK, or on every change with live
 * update; with auto dismiss the dialog also closes once a touch on the picker ends. The eyedropper
 * button hands the dialog to the editor (module 7, message 54), which shows it again with the
 * colour picked from the screen.
 */
public class ColorPickerDialog extends Dialog implements View.OnClickListener {
	private final ColorPickerView pickerView;
	private final View preview;
	private final Button okButton;
	private final Button cancelButton;
	private final Button pickButton;
	private ColorPickerView.OnColorChangedListener listener;
	private boolean liveUpdate;
	private boolean autoDismiss;

	public ColorPickerDialog(Context context, int color) {
		super(context);
		setTitle(R.string.xscreen_color_picker_title);
		LinearLayout content = new LinearLayout(context);
		content.setOrientation(LinearLayout.VERTICAL);
		int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
		content.setPadding(padding, padding, padding, padding);
		pickerView = new ColorPickerView(context);
		content.addView(pickerView);
		preview = new View(context);
		content.addView(preview, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, padding * 2));
		LinearLayout buttons = new LinearLayout(context);
		pickButton = addButton(buttons, R.string.xscreen_color_picker_pick);
		cancelButton = addButton(buttons, android.R.string.cancel);
		okButton = addButton(buttons, android.R.string.ok);
		content.addView(buttons);
		setContentView(content);
		pickerView.setOnColorChangedListener(new ColorPickerView.OnColorChangedListener() {
			@Override
			public void onColorChanged(int newColor) {
				preview.setBackgroundColor(newColor);
				if (liveUpdate && listener != null) {
					listener.onColorChanged(newColor);
				}
			}
		});
		pickerView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, android.view.MotionEvent event) {
				if (autoDismiss && event.getAction() == android.view.MotionEvent.ACTION_UP) {
					v.post(new Runnable() {
						@Override
						public void run() {
							deliver();
							dismiss();
						}
					});
				}
				return false;
			}
		});
		setColor(color);
	}

	private Button addButton(LinearLayout row, int textId) {
		Button button = new Button(getContext());
		button.setText(textId);
		button.setOnClickListener(this);
		row.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		return button;
	}

	public void setColor(int color) {
		pickerView.setColor(color);
		preview.setBackgroundColor(color);
	}

	public int getColor() {
		return pickerView.getColor();
	}

	public void setOnColorChangedListener(ColorPickerView.OnColorChangedListener listener) {
		this.listener = listener;
	}

	public void setAlphaEnabled(boolean enabled) {
		pickerView.setAlphaEnabled(enabled);
	}

	public void setLiveUpdate(boolean liveUpdate) {
		this.liveUpdate = liveUpdate;
	}

	public void setAutoDismiss(boolean autoDismiss) {
		this.autoDismiss = autoDismiss;
	}

	private void deliver() {
		if (!liveUpdate && listener != null) {
			listener.onColorChanged(getColor());
		}
	}

	@Override
	public void onClick(View v) {
		if (v == okButton) {
			deliver();
			dismiss();
		} else if (v == cancelButton) {
			dismiss();
		} else if (v == pickButton) {
			hide();
			Message msg = Message.obtain();
			msg.obj = this;
			MessageDispatcher.getInstance().sendMessage(-1, 7, 54, msg);
		}
	}
}

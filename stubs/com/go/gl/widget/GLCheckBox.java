// Stand-in for the outside GL UI framework (com.go.gl), written from the project's callers: a GL
// check box, shown by an android CheckBox; a click toggles it.
package com.go.gl.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;
import android.widget.TextView;

public class GLCheckBox extends GLTextView implements GLCheckable {

	public GLCheckBox(Context context) {
		this(context, null);
	}

	public GLCheckBox(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected TextView createTextView(Context context, AttributeSet attrs) {
		return new CheckBox(context, attrs);
	}

	private CheckBox checkBox() {
		return (CheckBox) getTextView();
	}

	public boolean isChecked() {
		return checkBox().isChecked();
	}

	public void setChecked(boolean checked) {
		checkBox().setChecked(checked);
		invalidate();
	}

	public void toggle() {
		setChecked(!isChecked());
	}

	public void setButtonDrawable(int resId) {
		checkBox().setButtonDrawable(resId);
		requestLayout();
	}

	@Override
	public boolean performClick() {
		toggle();
		return super.performClick();
	}
}

// Stand-in for the outside GL UI framework (com.go.gl), written from the project's callers: a GL
// button, shown by an android Button.
package com.go.gl.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.TextView;

public class GLButton extends GLTextView {

	public GLButton(Context context) {
		this(context, null);
	}

	public GLButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected TextView createTextView(Context context, AttributeSet attrs) {
		return new Button(context, attrs);
	}

	public void setBold(boolean bold) {
		getTextView().setTypeface(Typeface.create(getTextView().getTypeface(), bold ? Typeface.BOLD : Typeface.NORMAL));
		requestLayout();
		invalidate();
	}
}

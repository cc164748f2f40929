// Stand-in for the outside GL UI framework (com.go.gl), written from the project's callers: GL
// editable text, held by an android EditText (set and read by code; no soft keyboard).
package com.go.gl.widget;

import android.content.Context;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.TextView;

public class GLEditText extends GLTextView {

	public GLEditText(Context context) {
		this(context, null);
	}

	public GLEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected TextView createTextView(Context context, AttributeSet attrs) {
		return new EditText(context, attrs);
	}

	public void addTextChangedListener(TextWatcher watcher) {
		getTextView().addTextChangedListener(watcher);
	}
}

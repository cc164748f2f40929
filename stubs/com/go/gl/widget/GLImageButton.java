// Stand-in for the outside GL UI framework (com.go.gl), written from the project's callers: a
// clickable GL image view.
package com.go.gl.widget;

import android.content.Context;
import android.util.AttributeSet;

public class GLImageButton extends GLImageView {

	public GLImageButton(Context context) {
		this(context, null);
	}

	public GLImageButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClickable(true);
	}
}

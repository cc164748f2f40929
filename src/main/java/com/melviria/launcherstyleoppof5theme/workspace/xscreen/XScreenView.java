package com.melviria.launcherstyleoppof5theme.workspace.xscreen;

import android.content.Context;
import android.util.AttributeSet;

import com.go.gl.view.GLViewGroup;

public class XScreenView extends GLViewGroup {
	public XScreenView(Context context) {
		super(context);
	}

	public XScreenView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}

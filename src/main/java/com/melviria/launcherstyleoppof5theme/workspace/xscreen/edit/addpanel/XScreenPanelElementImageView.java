/*
 * Square image cell whose measured width and height both come from `size`, adjusted by the
 * parent's measure specs. It starts with the empty background.
 */
package com.melviria.launcherstyleoppof5theme.workspace.xscreen.edit.addpanel;

import android.content.Context;
import android.util.AttributeSet;

import com.go.gl.widget.GLImageView;
import com.melviria.launcherstyleoppof5theme.R;

public class XScreenPanelElementImageView extends GLImageView {

	private int size;
	public XScreenPanelElementImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundDrawable(getResources().getDrawable(R.drawable.custom_tools_objects_setting_empty_bg));
	}

	/**
	 * Takes effect on the next measure pass. Until this is called, size is 0.
	 */
	public void setSize(int size) {
		this.size = size;
	}
	
	@Override
	protected void onMeasure(int widthSpec, int heightSpec) {
		setMeasuredDimension(resolveSize(size, widthSpec), resolveSize(size, heightSpec));
	}
}

/*
 * A GL view that passes layout and measuring straight to GLView unchanged, so it sizes and
 * positions itself exactly as the base class does.
 */
package com.melviria.launcherstyleoppof5theme.workspace.lscreen;

import android.content.Context;
import android.util.AttributeSet;

import com.go.gl.view.GLView;

public class LScreenItemView extends GLView {

	public LScreenItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

}

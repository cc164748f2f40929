package com.melviria.launcherstyleoppof5theme.workspace.xscreen.widget.dslv;

import android.content.Context;

import com.go.gl.view.GLView;
import com.go.gl.view.GLViewGroup;

/**
 * A row of a drag-sort list: holds the row view as its only child and takes its size.
 */
public class DragSortItemView extends GLViewGroup {

	public DragSortItemView(Context context) {
		super(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		GLView child = getChildAt(0);
		if (child != null) {
			measureChild(child, widthMeasureSpec, heightMeasureSpec);
			setMeasuredDimension(child.getMeasuredWidth(), child.getMeasuredHeight());
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		GLView child = getChildAt(0);
		if (child != null) {
			child.layout(0, 0, r - l, b - t);
		}
	}
}

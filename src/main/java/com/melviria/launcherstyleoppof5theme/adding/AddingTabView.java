package com.melviria.launcherstyleoppof5theme.adding;

import android.content.Context;
import android.util.AttributeSet;

import com.go.gl.graphics.GLCanvas;
import com.go.gl.view.GLLinearLayout;
import com.go.gl.view.GLView;

/**
 * The row of tab buttons of the adding panel; a bar under the selected tab marks it.
 */
public class AddingTabView extends GLLinearLayout {
	private int selected;

	public AddingTabView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void selectTab(int index) {
		selected = index;
		invalidate();
	}

	@Override
	protected void dispatchDraw(GLCanvas canvas) {
		super.dispatchDraw(canvas);
		GLView tab = getChildAt(selected);
		if (tab != null) {
			int bar = Math.max(2, getHeight() / 16);
			canvas.setDrawColor(0xFF07D556);
			canvas.fillRect(tab.getLeft(), getHeight() - bar, tab.getRight(), getHeight());
			canvas.setDrawColor(0xFFFFFFFF);
		}
	}
}

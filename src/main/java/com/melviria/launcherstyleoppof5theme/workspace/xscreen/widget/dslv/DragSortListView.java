package com.melviria.launcherstyleoppof5theme.workspace.xscreen.widget.dslv;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;

import com.go.gl.view.GLView;
import com.go.gl.widget.GLListView;

/**
 * A list whose rows can be dragged to a new place; a FloatViewManager supplies the view that
 * follows the finger.
 */
public class DragSortListView extends GLListView {

	public interface FloatViewManager {
		GLView createFloatView(int position);

		void onDragFloatView(GLView floatView, Point position, Point touch);

		void onDestroyFloatView(GLView floatView);
	}

	public DragSortListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}

/*
 * Builds the floating view for a dragged list row by having the list's adapter create a view for
 * that position, passing null so that no existing row is reused; the drag and destroy callbacks
 * take no action.
 */
package com.melviria.launcherstyleoppof5theme.workspace.xscreen.widget.dslv;

import android.graphics.Color;
import android.graphics.Point;

import com.go.gl.view.GLView;
import com.go.gl.widget.GLListView;

public class ListFloatViewManager implements DragSortListView.FloatViewManager {

    private GLListView listView;
	
	private int backgroundColor = Color.BLACK;
	
	public ListFloatViewManager(GLListView view) {
		listView = view;
	}
	
	public void setBackgroundColor(int color) {
		backgroundColor = color;
	}
	
	@Override
	public GLView createFloatView(int position) {
		// The list given to the constructor must be a DragSortListView when this runs, or the cast
		// throws ClassCastException.
		return ((DragSortListView) listView).getAdapter().getView(position, null, listView);
	}
	
	@Override
	public void onDragFloatView(GLView floatView, Point position,
			Point touch) {

	}
	
	@Override
	public void onDestroyFloatView(GLView floatView) {
		
	}

}

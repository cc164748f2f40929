// Stand-in for the outside GL UI framework (com.go.gl), written from the project's callers.
package com.go.gl.widget;

import android.database.DataSetObserver;

import com.go.gl.view.GLView;
import com.go.gl.view.GLViewGroup;

/** Groups of items for a GLExpandableListView. */
public interface GLExpandableListAdapter {
	int getGroupCount();

	int getChildrenCount(int groupPosition);

	Object getGroup(int groupPosition);

	Object getChild(int groupPosition, int childPosition);

	long getGroupId(int groupPosition);

	long getChildId(int groupPosition, int childPosition);

	boolean hasStableIds();

	GLView getGroupView(int groupPosition, boolean isExpanded, GLView convertView, GLViewGroup parent);

	GLView getChildView(int groupPosition, int childPosition, boolean isLastChild, GLView convertView,
			GLViewGroup parent);

	boolean isChildSelectable(int groupPosition, int childPosition);

	void registerDataSetObserver(DataSetObserver observer);

	void unregisterDataSetObserver(DataSetObserver observer);
}

// Stand-in for the outside GL UI framework (com.go.gl), written from the project's callers: a list
// of groups, each followed by its children while expanded; a tap on a group opens or closes it.
package com.go.gl.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.go.gl.view.GLView;

import java.util.ArrayList;
import java.util.HashSet;

public class GLExpandableListView extends GLListView {
	private GLExpandableListAdapter mExpandableAdapter;
	private final HashSet<Integer> mExpanded = new HashSet<Integer>();
	/** group and child (-1 for the group row) of each row. */
	private final ArrayList<int[]> mPositions = new ArrayList<int[]>();
	private OnChildClickListener mOnChildClickListener;

	public interface OnChildClickListener {
		boolean onChildClick(GLExpandableListView parent, GLView v, int groupPosition, int childPosition, long id);
	}

	public GLExpandableListView(Context context) {
		super(context);
	}

	public GLExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdapter(GLExpandableListAdapter adapter) {
		if (mExpandableAdapter != null) {
			mExpandableAdapter.unregisterDataSetObserver(mObserver);
		}
		mExpandableAdapter = adapter;
		adapter.registerDataSetObserver(mObserver);
		refill();
	}

	public GLExpandableListAdapter getExpandableListAdapter() {
		return mExpandableAdapter;
	}

	public void setOnChildClickListener(OnChildClickListener listener) {
		mOnChildClickListener = listener;
	}

	public boolean expandGroup(int groupPosition) {
		boolean changed = mExpanded.add(groupPosition);
		refill();
		return changed;
	}

	public boolean collapseGroup(int groupPosition) {
		boolean changed = mExpanded.remove(groupPosition);
		refill();
		return changed;
	}

	@Override
	protected void refill() {
		mPositions.clear();
		if (mExpandableAdapter != null) {
			for (int g = 0; g < mExpandableAdapter.getGroupCount(); g++) {
				mPositions.add(new int[] { g, -1 });
				if (mExpanded.contains(g)) {
					for (int c = 0; c < mExpandableAdapter.getChildrenCount(g); c++) {
						mPositions.add(new int[] { g, c });
					}
				}
			}
		}
		super.refill();
	}

	@Override
	protected int getRowCount() {
		return mPositions.size();
	}

	@Override
	protected GLView getRowView(int row, GLView convertView) {
		int[] p = mPositions.get(row);
		if (p[1] < 0) {
			return mExpandableAdapter.getGroupView(p[0], mExpanded.contains(p[0]), null, this);
		}
		boolean last = p[1] == mExpandableAdapter.getChildrenCount(p[0]) - 1;
		return mExpandableAdapter.getChildView(p[0], p[1], last, null, this);
	}

	@Override
	protected void onRowClick(GLView view, int row) {
		int[] p = mPositions.get(row);
		if (p[1] < 0) {
			if (mExpanded.contains(p[0])) {
				collapseGroup(p[0]);
			} else {
				expandGroup(p[0]);
			}
		} else if (mOnChildClickListener != null) {
			mOnChildClickListener.onChildClick(this, view, p[0], p[1], mExpandableAdapter.getChildId(p[0], p[1]));
		}
	}
}

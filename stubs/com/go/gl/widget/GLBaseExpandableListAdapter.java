// Stand-in for the outside GL UI framework (com.go.gl), written from the project's callers.
package com.go.gl.widget;

import android.database.DataSetObservable;
import android.database.DataSetObserver;

/** An expandable list adapter that tells its observers when its data change. */
public abstract class GLBaseExpandableListAdapter implements GLExpandableListAdapter {
	private final DataSetObservable mObservable = new DataSetObservable();

	public void registerDataSetObserver(DataSetObserver observer) {
		mObservable.registerObserver(observer);
	}

	public void unregisterDataSetObserver(DataSetObserver observer) {
		mObservable.unregisterObserver(observer);
	}

	public void notifyDataSetChanged() {
		mObservable.notifyChanged();
	}

	public int getGroupType(int groupPosition) {
		return 0;
	}

	public int getGroupTypeCount() {
		return 1;
	}
}

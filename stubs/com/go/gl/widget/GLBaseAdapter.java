// Stand-in for the outside GL UI framework (com.go.gl), written from the project's callers.
package com.go.gl.widget;

import android.database.DataSetObservable;
import android.database.DataSetObserver;

/** A list adapter that tells its observers when its data change. */
public abstract class GLBaseAdapter implements GLListAdapter {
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
}

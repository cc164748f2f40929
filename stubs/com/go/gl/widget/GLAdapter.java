// Stand-in for the outside GL UI framework (com.go.gl), written from the project's callers.
package com.go.gl.widget;

import android.database.DataSetObserver;

/** Items for a GLAdapterView. */
public interface GLAdapter {
	int getCount();

	Object getItem(int position);

	long getItemId(int position);

	void registerDataSetObserver(DataSetObserver observer);

	void unregisterDataSetObserver(DataSetObserver observer);
}

/*
 * Gives each child page GridView a new IconItemAdapter built over that page's items from
 * getPageItems.
 */
package com.melviria.launcherstyleoppof5theme.common.iconreplace;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

import java.util.ArrayList;

public class IconReplaceGridView extends AbsScrollGridView {

	public IconReplaceGridView(Context context) {
		super(context);
	}

	public IconReplaceGridView(Context context, AttributeSet attrs ) {
		super(context, attrs);
	}

	/**
	 * Building new adapters on every call discards the per-position view caches of the previous
	 * adapters.
	 */
	@Override
	public void populatePages() {
		int N = this.getChildCount();
		for (int i=0; i<N; ++i) {
			GridView page = (GridView) this.getChildAt(i);
			ArrayList<Object> items = getPageItems(i);
			IconItemAdapter viewAdapter = new IconItemAdapter(items, this.getContext());
			page.setAdapter(viewAdapter);
			page.requestLayout();
		}
	}

}

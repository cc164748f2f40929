/*
 * Generic list adapter that holds a replaceable item list, a Context and a customIcons flag for
 * subclasses; getCount and getItem treat a null list as empty, while getView returns no view and
 * is overridden by IconItemAdapter.
 */
package com.melviria.launcherstyleoppof5theme.common.iconreplace;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

public class BaseListAdapter<T> extends BaseAdapter {

	public List<T> items;
	protected Context context;
	protected boolean customIcons = false;

	public BaseListAdapter(List<T> items, Context context) {
		super();
		this.items = items;
		this.context = context;
	}
	
	public void setCustomIcons(boolean customIcons) {
		this.customIcons = customIcons;
	}
	
	/**
	 * notifyDataSetChanged makes attached views re-query getCount and getView for the new list.
	 */
	public void setItems(List<T> items) {
		this.items = items;
		this.notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return items != null ? items.size() : 0;
	}

	@Override
	public T getItem(int position) {
		// An out-of-range position returns null instead of throwing, for example position 5 on a
		// 3-item list.
		if (items != null && position >= 0 && position < items.size()) {
			return items.get(position);
		} else {
			return null;
		}
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return null;
	}
	
}

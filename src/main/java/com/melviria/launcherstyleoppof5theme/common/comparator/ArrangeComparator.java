/*
 * Sorts AppDrawerItem entries by passing each pair, with the stored mode and order, to
 * SortUtils.compareAppEntries, which decides the result. ComparatorFactory builds it with mode set
 * to one of ENTRY_NAME_SINGLE, ENTRY_DATE or ENTRY_RANK.
 */
package com.melviria.launcherstyleoppof5theme.common.comparator;

import android.content.Context;

import com.melviria.launcherstyleoppof5theme.common.items.AppDrawerItem;
import com.melviria.launcherstyleoppof5theme.common.util.SortUtils;

import java.util.Comparator;

public class ArrangeComparator implements Comparator {
	
	protected int order = ComparatorFactory.ORDER_NORMAL;
	protected int mode = 0;
	
	private Context context;
	
	@Override
	public int compare(Object obj1, Object obj2) {
		return compareItems((AppDrawerItem) obj1, (AppDrawerItem ) obj2);
	}

	public ArrangeComparator(Context context, int mode, int order) {
		this.context = context;
		this.order = order;
		this.mode = mode;
	}
	
	/**
	 * Arguments that are not AppDrawerItem fail at the cast in compare before reaching here.
	 */
	public int compareItems(AppDrawerItem c1, AppDrawerItem c2) {
		return SortUtils.compareAppEntries(c1, c2, mode, order);
	}
	
}

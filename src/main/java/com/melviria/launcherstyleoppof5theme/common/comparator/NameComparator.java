/*
 * Orders AppInfo entries by title through SortUtils.compareLabels, with
 * ComparatorFactory.ORDER_NORMAL giving the natural direction.
 */
package com.melviria.launcherstyleoppof5theme.common.comparator;

import android.content.Context;

import com.melviria.launcherstyleoppof5theme.common.info.AppInfo;
import com.melviria.launcherstyleoppof5theme.common.util.SortUtils;

import java.util.Comparator;

/**
 * Comparator for comparing application information by app name.
 * 
 */
public class NameComparator implements Comparator {

	protected int order = ComparatorFactory.ORDER_NORMAL;

	@Override
	public int compare(Object obj1, Object obj2) {
		return compareNames((AppInfo) obj1, (AppInfo) obj2);
	}

	public NameComparator(int order) {
		this.order = order;
	}

	public int compareNames(AppInfo c1, AppInfo c2) {

		// The Context comes from the first argument only; c2's context is never read.
		Context context = c1.getContext();
		String value1 = c1.getTitle();
		String value2 = c2.getTitle();

		// Any order other than ORDER_NORMAL swaps the titles, so compareNames(a, b) in reverse
		// mode equals the normal result of compareNames(b, a).
		if (order == ComparatorFactory.ORDER_NORMAL) {

			return SortUtils.compareLabels(context, value1, value2);

		} else {

			return SortUtils.compareLabels(context, value2, value1);

		}

	}

}

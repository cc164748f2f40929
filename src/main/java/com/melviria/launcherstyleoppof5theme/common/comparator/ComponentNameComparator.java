/*
 * Orders FakeInfo entries by the string from getName, using SortUtils.compareLabels with the
 * Context supplied at construction. It reads names already held by the entries instead of loading
 * labels from the PackageManager.
 */
package com.melviria.launcherstyleoppof5theme.common.comparator;

import android.content.Context;

import com.melviria.launcherstyleoppof5theme.common.info.FakeInfo;
import com.melviria.launcherstyleoppof5theme.common.util.SortUtils;

import java.util.Comparator;

public class ComponentNameComparator implements Comparator {

	protected int order = ComparatorFactory.ORDER_NORMAL;
	private Context context;
	
	@Override
	public int compare(Object obj1, Object obj2) {
		return compareComponents((FakeInfo) obj1, (FakeInfo) obj2);
	}

	public ComponentNameComparator(Context context, int order) {
		this.context = context;
		this.order = order;
	}
	
	public int compareComponents(FakeInfo c1, FakeInfo c2) {
		String value1 = c1.getName();
		String value2 = c2.getName();
		// Reverse order swaps the arguments passed to compareLabels rather than negating its
		// result.
		if (order == ComparatorFactory.ORDER_NORMAL) {
			return SortUtils.compareLabels(context, value1, value2);
		} else {
			return SortUtils.compareLabels(context, value2, value1);
		}
	}
	
}

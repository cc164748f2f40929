/*
 * Orders AppInfo entries by launch count, ascending under ORDER_NORMAL and descending for any
 * other order value.
 */
package com.melviria.launcherstyleoppof5theme.common.comparator;

import com.melviria.launcherstyleoppof5theme.common.info.AppInfo;

import java.util.Comparator;

/**
 * Comparator for comparing application information by launch num/ranking.
 * 
 */
public class RankComparator implements Comparator {

	protected int order = ComparatorFactory.ORDER_NORMAL;

	@Override
	public int compare(Object obj1, Object obj2) {
		return compareRanks((AppInfo) obj1, (AppInfo) obj2);
	}

	public RankComparator(int order) {
		this.order = order;
	}

	public int compareRanks(AppInfo c1, AppInfo c2) {

		int value1 = c1.getLaunchCount();
		int value2 = c2.getLaunchCount();

		// For launch counts 3 and 7, normal order returns -1 and reversed order returns 1, so in
		// reverse the most launched app comes first.
		if (order == ComparatorFactory.ORDER_NORMAL) {

			if (value1 > value2) {
				return 1;
			} else if (value1 == value2) {
				return 0;
			} else {
				return -1;
			}

		} else {

			if (value1 > value2) {
				return -1;
			} else if (value1 == value2) {
				return 0;
			} else {
				return 1;
			}

		}

	}

}

/*
 * Orders AppInfo entries by the long returned from getInstallDateTime, ascending under
 * ORDER_NORMAL and descending for any other order value.
 */
package com.melviria.launcherstyleoppof5theme.common.comparator;

import com.melviria.launcherstyleoppof5theme.common.info.AppInfo;

import java.util.Comparator;

public class TimeComparator implements Comparator {

	protected int order = ComparatorFactory.ORDER_NORMAL;

	@Override
	public int compare(Object obj1, Object obj2) {
		return compareTimes((AppInfo) obj1, (AppInfo) obj2);
	}

	public TimeComparator(int order) {
		this.order = order;
	}

	public int compareTimes(AppInfo c1, AppInfo c2) {

		long value1 = c1.getInstallDateTime();
		long value2 = c2.getInstallDateTime();

		// The longs are compared directly instead of casting their difference to int, which stops
		// large gaps from overflowing into the wrong sign; equal times return 0.
		if (order == ComparatorFactory.ORDER_NORMAL) {
			if (value1 > value2)
				return 1;
			else if (value1 == value2)
				return 0;
			else
				return -1;
		} else {
			if (value1 > value2)
				return -1;
			else if (value1 == value2)
				return 0;
			else
				return 1;
		}

	}

}

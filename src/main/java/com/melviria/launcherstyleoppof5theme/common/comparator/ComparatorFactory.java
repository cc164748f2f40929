/*
 * Hands out Comparator instances for AppInfo, ResolveInfo, FakeInfo and AppDrawerItem entries,
 * plus log files. Each typed getter builds a CacheKey from the type and order and checks its own
 * WeakHashMap for that key. If the key is not there, it picks a comparator class by type, stores
 * it and returns it. The label, component and arrange comparators get the application Context from
 * LauncherApplication, so that instance must exist before they are requested. A type with no
 * matching case yields null and leaves the map unchanged.
 */
package com.melviria.launcherstyleoppof5theme.common.comparator;

import android.content.pm.ResolveInfo;

import com.melviria.launcherstyleoppof5theme.LauncherApplication;
import com.melviria.launcherstyleoppof5theme.common.info.AppInfo;
import com.melviria.launcherstyleoppof5theme.common.info.FakeInfo;
import com.melviria.launcherstyleoppof5theme.common.items.AppDrawerItem;

import java.io.File;
import java.util.Comparator;
import java.util.WeakHashMap;

public class ComparatorFactory {

	/**
	 * Order value for the natural direction; every comparator here treats any other value as
	 * reversed.
	 */
	public static final int ORDER_NORMAL = 0;
	/**
	 * Sort types shared by all getters. ENTRY_NAME_SINGLE has the same value as ORDER_NORMAL, but
	 * the two are independent parameters.
	 */
	public static final int ENTRY_NAME_SINGLE = 0;
	public static final int ENTRY_DATE = 1;
	public static final int ENTRY_RANK = 2;

	/**
	 * There is one map per element type, so the same type and order pair can map to a different
	 * comparator in each.
	 */
	private static WeakHashMap<CacheKey, Comparator<AppInfo>> appCache = new WeakHashMap<CacheKey, Comparator<AppInfo>>();
	private static WeakHashMap<CacheKey, Comparator<ResolveInfo>> resolveInfoCache = new WeakHashMap<CacheKey, Comparator<ResolveInfo>>();
	private static WeakHashMap<CacheKey, Comparator<FakeInfo>> componentCache = new WeakHashMap<CacheKey, Comparator<FakeInfo>>();
	private static WeakHashMap<CacheKey, Comparator<AppDrawerItem>> arrangeCache = new WeakHashMap<CacheKey, Comparator<AppDrawerItem>>();

	public static class CacheKey {
		private int type, order;

		public CacheKey(int type, int order) {
			this.type = type;
			this.order = order;
		}
	}

	/**
	 * Maps ENTRY_NAME_SINGLE to NameComparator, ENTRY_DATE to TimeComparator and ENTRY_RANK to
	 * RankComparator. For example, getComparator(ENTRY_RANK, 1) yields a RankComparator that puts
	 * the most launched app first.
	 */
	public static final Comparator<AppInfo> getComparator(int type, int order) {

		CacheKey key = new CacheKey(type, order);
		Comparator<AppInfo> comparator = null;

		if (appCache.containsKey(key)) {
			comparator = appCache.get(key);
		} else {
			switch (type) {
			case ENTRY_NAME_SINGLE: {
				comparator = new NameComparator(order);
				break;
			}
			case ENTRY_DATE: {
				comparator = new TimeComparator(order);
				break;
			}
			case ENTRY_RANK: {
				comparator = new RankComparator(order);
				break;
			}
			default: {
				break;
			}
			}
			if (comparator != null) {
				appCache.put(key, comparator);
			}
		}

		return comparator;
	}

	/**
	 * Only ENTRY_NAME_SINGLE is supported, and it yields an AppLabelComparator; ENTRY_DATE and
	 * ENTRY_RANK return null.
	 */
	public static final Comparator<ResolveInfo> getResolveInfoComparator(
			int type, int order) {

		CacheKey key = new CacheKey(type, order);
		Comparator<ResolveInfo> resComparator = null;

		if (resolveInfoCache.containsKey(key)) {
			resComparator = resolveInfoCache.get(key);
		} else {
			switch (type) {
			case ENTRY_NAME_SINGLE: {
				resComparator = new AppLabelComparator(
						LauncherApplication.getInstance().getApplicationContext(), order);
				break;
			}
			default: {
				break;
			}
			}
			if (resComparator != null) {
				resolveInfoCache.put(key, resComparator);
			}
		}

		return resComparator;
	}

	/**
	 * Only ENTRY_NAME_SINGLE yields a comparator, a ComponentNameComparator over FakeInfo names;
	 * other types return null.
	 */
	public static final Comparator<FakeInfo> getComponentComparator(int type,
			int order) {

		CacheKey key = new CacheKey(type, order);
		Comparator<FakeInfo> nameComparator = null;

		if (componentCache.containsKey(key)) {
			nameComparator = componentCache.get(key);
		} else {
			switch (type) {
			case ENTRY_NAME_SINGLE: {
				nameComparator = new ComponentNameComparator(
						LauncherApplication.getInstance().getApplicationContext(), order);
				break;
			}
			default: {
				break;
			}
			}
			if (nameComparator != null) {
				componentCache.put(key, nameComparator);
			}
		}

		return nameComparator;
	}

	/**
	 * All three sort types share ArrangeComparator, which receives the type as its mode so
	 * SortUtils picks the rule.
	 */
	public static final Comparator<AppDrawerItem> getArrangeComparator(
			int type, int order) {

		CacheKey key = new CacheKey(type, order);
		Comparator<AppDrawerItem> arrComparator = null;

		if (arrangeCache.containsKey(key)) {
			arrComparator = arrangeCache.get(key);
		} else {
			switch (type) {
			case ENTRY_NAME_SINGLE:
			case ENTRY_DATE:
			case ENTRY_RANK: {
				arrComparator = new ArrangeComparator(
						LauncherApplication.getInstance().getApplicationContext(), type,
						order);
				break;
			}
			default: {
				break;
			}
			}
			if (arrComparator != null) {
				arrangeCache.put(key, arrComparator);
			}
		}

		return arrComparator;
	}
	
	/**
	 * Returns a new LogFileComparator on every call and bypasses the maps, so each caller gets its
	 * own date formatter.
	 */
	public static final Comparator<File> getLogFileComparator() {
		return new LogFileComparator();
	}
	
	
}

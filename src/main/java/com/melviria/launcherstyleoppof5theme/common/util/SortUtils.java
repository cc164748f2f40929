/*
 * Orders launcher data (app infos, resolve infos, shortcut infos, package item folders and drawer
 * entries) and compares pairs of them, mostly with a comparator that ComparatorFactory builds from
 * a sort type and a sort order. Each list sort runs in place through Collections.sort after
 * setting the legacy merge sort property. Any exception is printed and swallowed, so a caller
 * cannot tell a failed sort from a finished one. The drawer-entry path also writes the sorted list
 * back into the AppDrawerManager singleton.
 */
package com.melviria.launcherstyleoppof5theme.common.util;

import android.content.Context;
import android.content.pm.ResolveInfo;

import com.melviria.launcherstyleoppof5theme.common.comparator.ComparatorFactory;
import com.melviria.launcherstyleoppof5theme.common.manager.AppDrawerManager;
import com.melviria.launcherstyleoppof5theme.common.model.XPackageInfo;
import com.melviria.launcherstyleoppof5theme.common.info.AppInfo;
import com.melviria.launcherstyleoppof5theme.common.info.FakeInfo;
import com.melviria.launcherstyleoppof5theme.common.items.AppDrawerItem;

import java.io.File;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class SortUtils {
    /**
     * Uses the same getComparator result as compareAppInfos, so a whole-list sort and a single
     * comparison order apps the same way.
     */
    public static final void sortAppItems(List<AppInfo> items, int sortByType, int sortOrder) {
       Comparator comparator = ComparatorFactory.getComparator(sortByType, sortOrder);
        // legacy merge sort tolerates comparators that break the general contract
        System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
        try {
            Collections.sort(items, comparator);
        } catch (Exception ex) {
            ex.printStackTrace();

        }

    }

    /**
     * Same flow as sortAppItems, but with the factory's ResolveInfo comparator, which matches
     * compareResolveInfos.
     */
    public static final void sortResolveInfos(List<ResolveInfo> items, int sortByType, int sortOrder) {
        Comparator comparator = ComparatorFactory.getResolveInfoComparator(sortByType, sortOrder);
        // legacy merge sort tolerates comparators that break the general contract
        System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
        try {
            Collections.sort(items, comparator);
        } catch (Exception ex) {
            ex.printStackTrace();

        }

    }

    public static final void sortShortcutItems(List<FakeInfo> items, int sortByType, int sortOrder) {
        Comparator comparator = ComparatorFactory.getComponentComparator(sortByType, sortOrder);
        // legacy merge sort tolerates comparators that break the general contract
        System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
        try {
            Collections.sort(items, comparator);
        } catch (Exception ex) {
            ex.printStackTrace();

        }

    }

    /**
     * Orders entries by the last-modified time of the item folder that FileUtils maps each package
     * id to, newest first.
     */
    public static final void sortFilesByModified(List<XPackageInfo> files) {
        Comparator c = new Comparator() {

            public int compare(Object lhs, Object rhs) {
                return compareByModified((XPackageInfo) lhs, (XPackageInfo) rhs);
            }

            private int compareByModified(XPackageInfo lhs, XPackageInfo rhs) {
                File lhsFile = FileUtils.getItemDir(lhs.getXPkgId());
                // The folder is looked up again on every comparison. A folder that does not exist
                // reports time 0 from File.lastModified and so sorts last.
                long lhsTime = FileUtils.getItemDir(lhs.getXPkgId()).lastModified();
                // Example: lhs modified at 200 and rhs at 100 gives -1, so lhs comes first.
                long rhsTime = FileUtils.getItemDir(rhs.getXPkgId()).lastModified();
                // newest first
                int comparision = lhsTime > rhsTime ? -1 : (lhsTime < rhsTime ? 1 : 0);
                return comparision;
            }
        };
        // legacy merge sort tolerates comparators that break the general contract
        System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
        try {
            Collections.sort(files, c);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Nulls sort before any text, and two nulls are equal; for example a null lhs against "a"
     * returns -1.
     */
    public static final int compareLabels(Context context, String lhsStr, String rhsStr) {
        if (lhsStr == null && rhsStr == null) {
            return 0;
        }
        if (lhsStr == null) {
            return -1;
        }
        if (rhsStr == null) {
            return 1;
        }

        // Labels with Chinese characters are replaced by their pinyin, so they interleave with
        // Latin labels under the same collation.
        if (PinyinUtils.containsChinese(lhsStr)) {
            lhsStr = PinyinUtils.toPinyin(context, lhsStr);
        }
        if (PinyinUtils.containsChinese(rhsStr)) {
            rhsStr = PinyinUtils.toPinyin(context, rhsStr);
        }
        // Uppercasing both sides removes case differences before the collator compares them.
        lhsStr = lhsStr.toUpperCase();
        rhsStr = rhsStr.toUpperCase();
        // A new collator for the current default locale is built on every call, so a locale change
        // takes effect on the next comparison.
        Collator collator = Collator.getInstance(Locale.getDefault());
        return collator.compare(lhsStr, rhsStr);
    }

    public static final int compareAppEntries(AppDrawerItem lhs, AppDrawerItem rhs, int sortByType, int sortOrder) {
        Comparator comparator = ComparatorFactory.getComparator(sortByType, sortOrder);
        // Both items must hold AppInfo objects; any other item info fails the cast with
        // ClassCastException.
        return comparator.compare((AppInfo) lhs.getItemInfo(), (AppInfo) rhs.getItemInfo());
    }

    public static final int compareAppInfos(AppInfo lhs, AppInfo rhs, int sortByType, int sortOrder) {
        Comparator comparator = ComparatorFactory.getComparator(sortByType, sortOrder);
        return comparator.compare(lhs, rhs);
    }

    public static final int compareResolveInfos(ResolveInfo lhs, ResolveInfo rhs, int sortByType, int sortOrder) {
        Comparator comparator = ComparatorFactory.getResolveInfoComparator(sortByType, sortOrder);
        return comparator.compare(lhs, rhs);
    }

    public static final int compareFiles(File lhs, File rhs) {
        Comparator comparator = ComparatorFactory.getLogFileComparator();
        return comparator.compare(lhs, rhs);
    }

    /**
     * Sorts a copy of the app drawer items and stores the sorted list back.
     */
    public static void loadAndSortApps(int sortByType, int sortOrder) {
        // Copying first means the manager's current list is not reordered while the sort runs.
        List<AppDrawerItem> allAppDrawerItems = new ArrayList<AppDrawerItem>();
        allAppDrawerItems.addAll(AppDrawerManager.getInstance().getAppDrawerItems());
        sortAppEntries(allAppDrawerItems, sortByType, sortOrder);
    }

    public static void sortAppEntries(List<AppDrawerItem> items, int sortByType, int sortOrder) {
        // Drawer entries use the factory's arrange comparator, a different factory method from the
        // one compareAppEntries uses.
        Comparator comparator = ComparatorFactory.getArrangeComparator(sortByType, sortOrder);
        // legacy merge sort tolerates comparators that break the general contract
        System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
        try {
            Collections.sort(items, comparator);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // The list is stored even when the sort threw, so the manager then holds it in whatever
        // order it was left.
        AppDrawerManager.getInstance().setAppDrawerItems(items);

    }

}

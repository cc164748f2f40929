/*
 * Orders ResolveInfo entries by their user-visible labels, loaded through the application's
 * PackageManager and compared by SortUtils.compareLabels with the Context given at construction.
 * The untyped compare casts both arguments to ResolveInfo and passes them to compareLabels, so any
 * other element type fails with ClassCastException.
 */
package com.melviria.launcherstyleoppof5theme.common.comparator;

import android.content.Context;
import android.content.pm.ResolveInfo;

import com.melviria.launcherstyleoppof5theme.common.util.SortUtils;

import java.util.Comparator;

public class AppLabelComparator implements Comparator {
    
    protected int order = ComparatorFactory.ORDER_NORMAL;
    private Context context;
    
    @Override
    public int compare(Object obj1, Object obj2) {
        return compareLabels((ResolveInfo) obj1, (ResolveInfo) obj2);
    }

    public AppLabelComparator(Context context, int order) {
        this.context = context;
        this.order = order;
    }
    
    /**
     * Each call loads both labels afresh, so sorting n entries loads labels about n log n times.
     * Any order other than ORDER_NORMAL reverses the result by swapping the arguments.
     */
    public int compareLabels(ResolveInfo c1, ResolveInfo c2) {
        String value1 = c1.loadLabel(context.getPackageManager()).toString();
        String value2 = c2.loadLabel(context.getPackageManager()).toString();
        if (order == ComparatorFactory.ORDER_NORMAL) {
            return SortUtils.compareLabels(context, value1, value2);
        } else {
            return SortUtils.compareLabels(context, value2, value1);
        }
    }
    
}

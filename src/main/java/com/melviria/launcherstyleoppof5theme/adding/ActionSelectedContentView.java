/*
 * Layers a tag filter over LineContentView. When items is set, getChildCount and getChildAt expose
 * only children whose tag passes isItemVisible, so the base layout and subclasses see just those
 * children. getAllChildCount and getAllChildAt bypass the filter. Drawing is clipped to the
 * horizontal window at the current scroll.
 */
package com.melviria.launcherstyleoppof5theme.adding;

import android.content.Context;
import android.content.pm.ResolveInfo;
import android.util.AttributeSet;
import android.view.View;

import com.go.gl.graphics.GLCanvas;
import com.go.gl.view.GLView;

import java.util.ArrayList;

public class ActionSelectedContentView extends LineContentView {

    // When set, only children whose tag is in this list are counted and returned
    private ArrayList<Object> items;

    public ActionSelectedContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void dispatchDraw(GLCanvas canvas) {
        // Clips to the width shown at the current scroll offset, so children on neighbouring pages
        // are not drawn into view.
        canvas.clipRect(getScrollX(), 0.0F, getScrollX() + getWidth(), getHeight());
        super.dispatchDraw(canvas);
    }

    /**
     * The first loop hides the children that pass the old filter, and the second shows those that
     * pass the new one. Children outside the new filter therefore end up GONE. Passing null clears
     * the filter and makes every child visible.
     */
    public void setItems(ArrayList<Object> items) {
        int childCount = getChildCount();
        for(int i=0; i<childCount; i++) {
            GLView v = getChildAt(i);
            v.setVisibility(View.GONE);
        }

        this.items = items;

        childCount = getChildCount();
        for(int i=0; i<childCount; i++) {
            GLView v = getChildAt(i);
            v.setVisibility(View.VISIBLE);
        }

        requestLayout();
    }

    @Override
    public int getChildCount() {
        // With a filter each call walks all children. Example: 5 children, of which 2 have tags in
        // items, gives 2.
        int count = 0;
        if(items == null) {
            count = super.getChildCount();
        }else {
            int childCount = super.getChildCount();
            for(int i=0; i<childCount; i++) {
                GLView child = super.getChildAt(i);
                if(isItemVisible(child.getTag())) {
                    count++;
                }
            }
        }

        return count;
    }

    @Override
    public GLView getChildAt(int index) {
        // Returns the index-th child among those that pass the filter. Example: if only raw
        // children 1 and 3 pass, index 1 returns raw child 3. With a filter, an index past the
        // last passing child gives null.
        GLView child = null;
        if(items == null) {
            child = super.getChildAt(index);
        }else {
            int temp = 0;
            int childCount = super.getChildCount();
            for(int i=0; i<childCount; i++) {
                GLView v = super.getChildAt(i);
                if(isItemVisible(v.getTag())) {
                    if(temp == index) {
                        child = super.getChildAt(i);
                        break;
                    }else {
                        temp++;
                    }
                }
            }
        }

        return child;
    }

    /** The number of all children, those that the filter hides included. */
    protected int getAllChildCount() {
        return super.getChildCount();
    }

    /** Any child by its index among all children, whether or not it passes the filter. */
    protected GLView getAllChildAt(int index) {
        return super.getChildAt(index);
    }

    // ResolveInfo tags also match by package and activity name
    private boolean isItemVisible(Object item) {
        // Called only while items is non-null. indexOf matches by equals, and ResolveInfo tags
        // that fail it get the package-and-name check below.
        boolean isVisible = -1 != items.indexOf(item);
        if(!isVisible && item instanceof ResolveInfo) {
            int count = items.size();
            for(int i=0; i<count; i++) {
                Object obj = items.get(i);
                if(obj instanceof ResolveInfo) {
                    ResolveInfo info1 = (ResolveInfo)obj;
                    ResolveInfo info2 = (ResolveInfo)item;
                    // Both activityInfo fields must be present, so a ResolveInfo without one never
                    // matches this way.
                    if(info1.activityInfo != null && info2.activityInfo != null
                            && info1.activityInfo.packageName.equals(info2.activityInfo.packageName)
                            && info1.activityInfo.name.equals(info2.activityInfo.name)) {
                        isVisible = true;
                        break;
                    }
                }
            }
        }

        return isVisible;
    }
}

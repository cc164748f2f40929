/*
 * Keeps a paged grid of app icon views in step with load results. onLoaded sends ADD, DELETE and
 * UPDATE batches to addItems, removeItems and updateItems. Only AppInfo entries are used. An entry
 * whose state equals 1 gets a view inserted at its sorted place, and an UPDATE with another state
 * removes the view. Each view is tagged with its AppInfo object, and findItemView matches by that
 * identity across all children, hidden ones included. After each batch the screen count is set
 * again from getPageCount. setClickListener must come before views are created, since each view
 * takes the listener held at that moment.
 */
package com.melviria.launcherstyleoppof5theme.adding;

import android.content.Context;
import android.util.AttributeSet;

import com.go.gl.view.GLView;
import com.melviria.launcherstyleoppof5theme.R;
import com.melviria.launcherstyleoppof5theme.common.ActionType;
import com.melviria.launcherstyleoppof5theme.common.callback.LoadCallback;
import com.melviria.launcherstyleoppof5theme.common.callback.Request;
import com.melviria.launcherstyleoppof5theme.common.info.AppInfo;
import com.melviria.launcherstyleoppof5theme.common.util.SortUtils;
import com.melviria.launcherstyleoppof5theme.common.views.factory.IconViewFactory;
import com.melviria.launcherstyleoppof5theme.common.views.icon.GLModel3DView;
import com.melviria.launcherstyleoppof5theme.common.views.icon.IconView;

import java.util.ArrayList;
import java.util.List;

public class ActionSelectedAppContentView extends ActionSelectedContentView implements LoadCallback {

    private GLView.OnClickListener clickListener;

    public ActionSelectedAppContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setClickListener(GLView.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onLoaded(Request request, ActionType actionType, List result) {
        if(actionType == ActionType.UPDATE) {
            updateItems(result);
        } else if (actionType == ActionType.DELETE) {
            removeItems(result);
        } else if (actionType == ActionType.ADD) {
            addItems(result);
        }
    }

    private void addItems(List result) {
        if(result != null) {
            for(int i=0; i<result.size(); i++) {
                Object obj = result.get(i);
                if(obj instanceof AppInfo) {
                    AppInfo info = (AppInfo)obj;
                    if(info.getState() == 1) {
                        insertApp(info);
                    }
                }
            }

            // Pages are recounted once per batch rather than once per inserted app.
            setScreenCount(getPageCount());
        }
    }

    // Inserts the app view at its sorted position
    private void insertApp(AppInfo info) {
        // Defaults to the end, so an app sorting after every child is appended. Counts and indices
        // here come from the filtered view, so the position is among children the filter shows.
        // Example: if the new app sorts before child 2 but not before children 0 or 1, the scan
        // stops with pos 2. Children without an AppInfo tag are skipped.
        int pos = getChildCount();
        int totalChildCount = getChildCount();
        for (int i = 0; i < totalChildCount; i++) {
            GLView child = getChildAt(i);
            Object tag = child.getTag();
            if (tag != null && tag instanceof AppInfo) {
                AppInfo appInfo = (AppInfo)tag;

                int order = SortUtils.compareAppInfos(info, appInfo, 0, 0);

                if (order < 0) {
                    pos = i;
                    break;
                }
            }
        }

        if(pos > getChildCount()) {
            pos = getChildCount();
        }

        addItem(createItemView(info), pos);
    }

    private void removeItems(List result) {
        // Matching views are gathered first and removed afterwards, so every lookup runs against
        // the full set of children. A null result removes nothing but still recounts pages.
        List views = new ArrayList();
        if(result != null) {
            for(int i=0; i<result.size(); i++) {
                Object obj = result.get(i);
                if(obj instanceof AppInfo) {
                    GLView v = findItemView((AppInfo)obj);
                    if(v != null) {
                        views.add(v);
                    }
                }
            }
        }

        for(Object v: views) {
            // cleanup follows removeView, so each removed view is also cleaned up and not just
            // detached.
            removeView((GLView)v);
            ((GLView)v).cleanup();
        }

        setScreenCount(getPageCount());
    }

    /**
     * For each AppInfo there are four cases. A state of 1 with an existing view refreshes its icon
     * and title in place. A state of 1 without a view inserts one. Another state with a view
     * removes it. Another state without a view does nothing.
     */
    private void updateItems(List result) {
        if(result != null) {
            for(int i=0; i<result.size(); i++) {
                Object obj = result.get(i);
                if(obj instanceof AppInfo) {
                    AppInfo info = (AppInfo)obj;
                    GLView v = findItemView(info);
                    if(info.getState() == 1) {
                        if(v != null) {
                            // Relies on every item view holding an IconView with this id, as
                            // createItemView builds them.
                            IconView iv = (IconView)v.findViewById(R.id.model_icon);
                            iv.setIcon(info.getGLIcon());
                            iv.setTitle(info.getTitle());
                        }else {
                            insertApp(info);
                        }
                    }else if(v != null) {
                        removeView(v);
                        v.cleanup();
                    }
                }
            }
            setScreenCount(getPageCount());
        }
    }

    private GLView createItemView(AppInfo info) {
        // The view is built by the factory from the AppInfo. If it contains a 3D model, that model
        // is put in static mode.
        GLView v = IconViewFactory.createIconView(getContext(), info, 2);
        IconView iv = (IconView)v.findViewById(R.id.model_icon);
        GLModel3DView m3dv = (GLModel3DView)iv.findViewById(R.id.model);
        if(m3dv != null) {
            m3dv.setStaticMode(true);
        }
        iv.setIcon(info.getGLIcon());
        iv.setTitle(info.getTitle());

        // The tag is the AppInfo itself, which insertApp reads for sorting and findItemView
        // compares by identity.
        v.setTag(info);
        v.setOnClickListener(clickListener);

        return v;
    }

    /**
     * Compares tags with ==, so only the same AppInfo object matches, not an equal copy. v is
     * reset on each miss, so a loop that finds nothing returns null.
     */
    private GLView findItemView(AppInfo info) {
        GLView v = null;
        // Hidden children are searched too, so a change reaches an app that the filter hides.
        int count = getAllChildCount();
        for(int i=0; i<count; i++) {
            v = getAllChildAt(i);
            Object tag = v.getTag();
            if(tag != null && tag == info) {
                break;
            }else {
                v = null;
            }
        }

        return v;
    }
}

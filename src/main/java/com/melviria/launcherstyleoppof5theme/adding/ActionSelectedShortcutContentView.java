/*
 * Keeps a paged grid of shortcut views in step with app changes. On ADD it queries all shortcut
 * activities and adds every one whose package matches an added AppInfo with state 1. On DELETE it
 * removes every shortcut view whose package matches, clearing its icon drawable. UPDATE batches
 * are ignored. Views are tagged with their ResolveInfo and built from the label and icon that
 * PackageManager loads.
 */
package com.melviria.launcherstyleoppof5theme.adding;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;

import com.go.gl.graphics.BitmapGLDrawable;
import com.go.gl.graphics.GLDrawable;
import com.go.gl.view.GLView;
import com.melviria.launcherstyleoppof5theme.R;
import com.melviria.launcherstyleoppof5theme.common.ActionType;
import com.melviria.launcherstyleoppof5theme.common.callback.LoadCallback;
import com.melviria.launcherstyleoppof5theme.common.callback.Request;
import com.melviria.launcherstyleoppof5theme.common.info.AppInfo;
import com.melviria.launcherstyleoppof5theme.common.util.IconBitmapUtils;
import com.melviria.launcherstyleoppof5theme.common.util.PackageUtils;
import com.melviria.launcherstyleoppof5theme.common.util.SortUtils;
import com.melviria.launcherstyleoppof5theme.common.views.factory.IconViewFactory;
import com.melviria.launcherstyleoppof5theme.common.views.icon.GLModel3DView;
import com.melviria.launcherstyleoppof5theme.common.views.icon.IconView;

import java.util.ArrayList;
import java.util.List;

public class ActionSelectedShortcutContentView extends ActionSelectedContentView implements LoadCallback {

    private GLView.OnClickListener clickListener;

    public ActionSelectedShortcutContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setClickListener(GLView.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onLoaded(Request request, ActionType actionType, List result) {
        // Updates are ignored for shortcuts
        if(actionType != ActionType.UPDATE) {
            if (actionType == ActionType.DELETE) {
                removeShortcuts(result);
            } else if (actionType == ActionType.ADD) {
                addShortcuts(result);
            }
        }
    }

    /**
     * result is used without a null check here. The whole shortcut list is matched against every
     * result entry. If two entries share a package, a matching shortcut is added once per entry.
     */
    private void addShortcuts(List result) {
        List<ResolveInfo> added = new ArrayList<>();
        List<ResolveInfo> infos = PackageUtils.queryShortcutActivities(mContext);
        int N = infos.size();
        int M = result.size();
        for(int i=0; i<N; i++) {
            ResolveInfo info = infos.get(i);
            for(int j=0; j<M; j++) {
                Object obj = result.get(j);
                if(obj instanceof AppInfo) {
                    AppInfo applicationInfo = (AppInfo)obj;
                    if(applicationInfo.getState() == 1) {
                        // Matching is by package only, so every shortcut activity of an added
                        // package is taken.
                        if(info.activityInfo.packageName != null && info.activityInfo.packageName.equals(applicationInfo.getComponentName().getPackageName())) {
                            added.add(info);
                        }
                    }
                }
            }
        }

        // Views are built only after all matching, so the matched list is complete before any
        // insert.
        int len = added.size();
        for(int i=0; i<len; i++) {
            addShortcut(added.get(i));
        }

        setScreenCount(getPageCount());
    }

    // Inserts the shortcut view at its sorted position
    private void addShortcut(ResolveInfo info) {
        // Works like the app insert. pos defaults to the end and is the index, among filtered
        // children, of the first ResolveInfo-tagged child that sorts after the new one.
        int pos = getChildCount();
        int totalChildCount = getChildCount();
        for (int i = 0; i < totalChildCount; i++) {
            GLView child = getChildAt(i);
            Object tag = child.getTag();
            if (tag != null && tag instanceof ResolveInfo) {
                ResolveInfo appInfo = (ResolveInfo)tag;

                int r = SortUtils.compareResolveInfos(info, appInfo, 0, 0);

                if (r < 0) {
                    pos = i;
                    break;
                }
            }
        }

        if(pos > getChildCount()) {
            pos = getChildCount();
        }

        addItem(createShortcutView(info), pos);
    }

    /**
     * One AppInfo can remove several shortcut views, one for each shortcut activity of its
     * package. The state is not checked on delete.
     */
    private void removeShortcuts(List result) {
        List views = new ArrayList();
        if(result != null) {
            for(int i=0; i<result.size(); i++) {
                Object obj = result.get(i);
                if(obj instanceof AppInfo) {
                    views.addAll(findShortcutViews((AppInfo)obj));
                }
            }
        }

        for(Object v: views) {
            removeView((GLView)v);
            // Each shortcut view holds a GLDrawable made just for it in createShortcutView, so
            // clear is called on that drawable before cleanup.
            if(((GLView)v).getTag() instanceof ResolveInfo) {
                GLView v1 = ((GLView)v).findViewById(R.id.model_icon);
                GLDrawable d = ((IconView) v1).getIcon();
                if(d != null) {
                    d.clear();
                }
            }

            ((GLView)v).cleanup();
        }

        setScreenCount(getPageCount());
    }

    /**
     * Scans all children, those the filter hides included, and returns an empty list when no
     * shortcut tag has the package.
     */
    private ArrayList<GLView> findShortcutViews(AppInfo info) {
        ArrayList<GLView> views = new ArrayList<>();
        GLView v;
        // Hidden children are searched too, so a removal reaches shortcuts that the filter hides.
        int count = getAllChildCount();
        for(int i = 0; i < count; i++) {
            v = getAllChildAt(i);
            Object tag = v.getTag();
            if (tag != null && tag instanceof ResolveInfo) {
                ResolveInfo applicationInfo = (ResolveInfo)tag;
                if (applicationInfo.activityInfo.packageName != null
                        && applicationInfo.activityInfo.packageName.equals(info.getComponentName().getPackageName())) {
                    views.add(v);
                }
            }
        }

        return views;
    }

    /**
     * The label and icon come from PackageManager. The icon is turned into a bitmap by
     * IconBitmapUtils and wrapped first in a BitmapDrawable, then in a BitmapGLDrawable.
     */
    private GLView createShortcutView(ResolveInfo info) {
        PackageManager pm = mContext.getPackageManager();
        String label = info.activityInfo.loadLabel(pm).toString();
        Bitmap bitmap = IconBitmapUtils.drawableToIconBitmap(info.activityInfo.loadIcon(pm), mContext);
        BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmap);
        GLDrawable glDrawable = new BitmapGLDrawable(drawable);

        // The factory gets no AppInfo here, so the icon and title are set from the ResolveInfo
        // below.
        GLView v = IconViewFactory.createIconView(getContext(), null, 2);
        IconView iv = (IconView)v.findViewById(R.id.model_icon);
        GLModel3DView m3dv = (GLModel3DView)iv.findViewById(R.id.model);
        if(m3dv != null) {
            m3dv.setStaticMode(true);
        }
        iv.setIcon(glDrawable);
        iv.setTitle(label);

        // The ResolveInfo tag is read by addShortcut for sorting, by findShortcutViews for package
        // matching and by the parent filter.
        v.setTag(info);
        v.setOnClickListener(clickListener);

        return v;
    }
}

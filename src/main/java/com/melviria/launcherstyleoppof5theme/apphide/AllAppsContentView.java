package com.melviria.launcherstyleoppof5theme.apphide;

import android.content.Context;
import android.util.AttributeSet;

import com.melviria.launcherstyleoppof5theme.R;
import com.melviria.launcherstyleoppof5theme.adding.LineContentView;
import com.melviria.launcherstyleoppof5theme.common.info.AppInfo;
import com.melviria.launcherstyleoppof5theme.common.manager.AppManager;
import com.melviria.launcherstyleoppof5theme.common.util.SortUtils;
import com.melviria.launcherstyleoppof5theme.common.views.factory.IconViewFactory;
import com.melviria.launcherstyleoppof5theme.common.views.icon.IconView;
import com.melviria.launcherstyleoppof5theme.folder.FolderAppIconView;

import java.util.ArrayList;
import java.util.List;

/**
 * Picker of the apps to hide, at most maxRows by columns cells per page: every app, the hidden
 * ones checked. Checking an app hides it from the drawer, unchecking shows it again.
 */
public class AllAppsContentView extends LineContentView implements FolderAppIconView.OnCheckedChangeListener {

    public static int maxRows = 5;
    public static int columns = 4;

    public AllAppsContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        rowCount = maxRows;
        columnCount = columns;
    }

    public void reload() {
        removeAllViews();
        List<AppInfo> apps = AppManager.getInstance().getVisibleApps();
        SortUtils.sortAppItems(apps, 0, 0);
        for (AppInfo app : apps) {
            FolderAppIconView view = (FolderAppIconView) IconViewFactory.createIconView(getContext(), app, 4);
            IconView icon = (IconView) view.findViewById(R.id.model_icon);
            icon.setIcon(app.getGLIcon());
            icon.setTitle(app.getTitle());
            view.setTag(app);
            view.setCheckedQuietly(app.isHidden());
            view.setOnCheckedChangeListener(this);
            // a tap toggles the check (FolderAppIconView.performClick)
            view.setClickable(true);
            addItem(view, getChildCount());
        }
        setCurrentScreen(0);
        setScreenCount(getPageCount());
    }

    @Override
    public void onCheckedChanged(FolderAppIconView view, boolean checked) {
        ((AppInfo) view.getTag()).setHidden(checked);
        List<AppInfo> hidden = new ArrayList<AppInfo>();
        for (AppInfo app : AppManager.getInstance().getVisibleApps()) {
            if (app.isHidden()) {
                hidden.add(app);
            }
        }
        AppManager.getInstance().updateHiddenApps(hidden);
    }
}

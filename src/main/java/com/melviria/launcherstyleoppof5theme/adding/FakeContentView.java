/*
 * Shows the FakeInfo entries of a FakeGroupInfo as icons in a paged grid and rebuilds them on each
 * bindData call. bindData disposes of the current icons, builds the new views synchronously on the
 * calling thread and updates the scroller's page count. Each view carries its FakeInfo as the tag,
 * and onClick reads it back to pass it to the application's launch helper.
 */
package com.melviria.launcherstyleoppof5theme.adding;

import android.content.Context;
import android.util.AttributeSet;

import com.go.gl.graphics.GLDrawable;
import com.go.gl.view.GLView;
import com.melviria.launcherstyleoppof5theme.LauncherApplication;
import com.melviria.launcherstyleoppof5theme.R;
import com.melviria.launcherstyleoppof5theme.common.model.FakeGroupInfo;
import com.melviria.launcherstyleoppof5theme.common.model.WidgetGroupInfo;
import com.melviria.launcherstyleoppof5theme.common.info.FakeInfo;
import com.melviria.launcherstyleoppof5theme.common.views.factory.IconViewFactory;
import com.melviria.launcherstyleoppof5theme.common.views.icon.GLModel3DView;
import com.melviria.launcherstyleoppof5theme.common.views.icon.IconView;

import java.util.ArrayList;
import java.util.List;

/**
 * Two-row, four-column page of FakeInfo icons. A tap puts the built-in item on the current
 * screen.
 */
public class FakeContentView extends LineContentView implements GLView.OnClickListener {
    public FakeContentView(Context context, AttributeSet atts) {
        super(context, atts);

        rowCount = 2;
        columnCount = 4;
    }

    /**
     * Any group that is not a FakeGroupInfo leaves the grid empty, with zero pages.
     */
    public void bindData(WidgetGroupInfo info) {
        removeAllItems();

        List<GLView> itemViews = null;
        if (info instanceof FakeGroupInfo) {
            itemViews = createItemViews(((FakeGroupInfo) info).getAppInfo());
        }
        if (itemViews != null) {
            for (int i = 0; i < itemViews.size(); i++) {
                GLView itemView = itemViews.get(i);
                itemView.setOnClickListener(this);
                // Appending at the current child count keeps the order of the source list.
                addItem(itemView, getChildCount());
            }
        }

        scroller.setScreenCount(getPageCount());
    }

    /**
     * Drops entries that are not FakeInfo or that have no GL icon; a null list gives an empty
     * list.
     */
    private List<GLView> createItemViews(List fakes) {
        List<GLView> itemViews = new ArrayList<GLView>();
        if (fakes != null) {
            for (int i = 0; i < fakes.size(); i++) {
                Object object = fakes.get(i);
                if (!(object instanceof FakeInfo))
                    continue;
                FakeInfo info = (FakeInfo) object;
                GLView itemView = IconViewFactory.createIconView(getContext(), info, 1);
                IconView iconView = (IconView) itemView.findViewById(R.id.model_icon);

                Object tag = info;
                String title = "";
                GLDrawable icon = null;

                title = info.getName();
                icon = info.getGLIcon();

                // The icon view is built before this check, so a view made for an entry without an
                // icon is discarded without being added.
                if (icon != null) {
                    GLModel3DView iconModel = (GLModel3DView) itemView.findViewById(R.id.model);
                    if (iconModel != null) {
                        iconModel.setStaticMode(true);
                    }
                    iconView.setIcon(icon);
                    iconView.setTitle(title);
                    itemView.setTag(tag);
                    itemView.setOnClickListener(this);

                    itemViews.add(itemView);
                }
            }
        }

        return itemViews;
    }

    /**
     * Taps on views whose tag is not a FakeInfo do nothing.
     */
    @Override
    public void onClick(GLView view) {
        Object object = view.getTag();
        if (object != null && object instanceof FakeInfo) {
            FakeInfo info = (FakeInfo) object;
            LauncherApplication.getInstance().getLaunchHelper().addFakeInfo(info);
        }
    }

    /**
     * Runs each child's cleanup while it is still attached, then removes all children at once.
     */
    public void removeAllItems() {
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            GLView v = getChildAt(i);
            v.cleanup();
        }
        removeAllViews();
    }
}

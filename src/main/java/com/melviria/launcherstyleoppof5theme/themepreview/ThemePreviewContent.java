package com.melviria.launcherstyleoppof5theme.themepreview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.go.gl.view.GLView;
import com.go.gl.view.GLViewGroup;
import com.melviria.launcherstyleoppof5theme.common.callback.CountProvider;
import com.melviria.launcherstyleoppof5theme.common.manager.ModuleRegistry;
import com.melviria.launcherstyleoppof5theme.common.manager.XPackageLoader;
import com.melviria.launcherstyleoppof5theme.common.model.XScreenPreInfo;
import com.melviria.launcherstyleoppof5theme.workspace.Workspace;

import java.util.ArrayList;
import java.util.List;

/**
 * The screens a theme would give, three to a row: first the workspace's own screens, drawn live,
 * then the theme's screens, shown by their preview images. A tap checks or unchecks a screen:
 * a checked screen of the workspace is deleted, a checked screen of the theme is added, and the
 * checked ones are numbered in the order they were checked.
 */
public class ThemePreviewContent extends GLViewGroup implements GLView.OnClickListener {
    private static final int COLUMNS = 3;

    private final List<ThemePreviewItemView> checkedItems = new ArrayList<ThemePreviewItemView>();
    private boolean blocked;

    public ThemePreviewContent(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows the workspace's screens and those of the theme package xpkgId; the theme's start
     * checked.
     */
    public void updatePreviews(long xpkgId) {
        removeAllViews();
        checkedItems.clear();
        blocked = false;
        CountProvider ws = ModuleRegistry.getInstance().getModule(1);
        if (ws instanceof Workspace) {
            Workspace workspace = (Workspace) ws;
            for (int i = 0; i < workspace.getChildCount(); i++) {
                addItem(workspace.getChildAt(i), null);
            }
        }
        for (XScreenPreInfo info : new XPackageLoader(mContext).loadAllXScreenPreInfos()) {
            if (info.getXPkgId() == xpkgId) {
                onClick(addItem(null, info));
            }
        }
    }

    private ThemePreviewItemView addItem(GLView screenView, XScreenPreInfo info) {
        ThemePreviewItemView item = new ThemePreviewItemView(mContext, null);
        item.setPreview(screenView, info);
        item.setOnClickListener(this);
        addView(item);
        return item;
    }

    @Override
    public void onClick(GLView view) {
        ThemePreviewItemView item = (ThemePreviewItemView) view;
        if (item.isChecked()) {
            checkedItems.remove(item);
            item.setIndex(-1);
        } else {
            checkedItems.add(item);
        }
        item.setChecked(!item.isChecked());
        for (int i = 0; i < checkedItems.size(); i++) {
            checkedItems.get(i).setIndex(i + 1);
        }
    }

    /**
     * The screens the workspace will hold, in order: its kept screens, then the checked screens
     * of the theme.
     */
    public List<ThemePreviewItemView> getPreviewItems() {
        List<ThemePreviewItemView> items = new ArrayList<ThemePreviewItemView>();
        for (int i = 0; i < getChildCount(); i++) {
            ThemePreviewItemView item = (ThemePreviewItemView) getChildAt(i);
            if (item.isPreviewShown() || item.isPlaceholderSelected()) {
                items.add(item);
            }
        }
        return items;
    }

    /**
     * Adds the checked workspace screens to views; true when there is any.
     */
    public boolean collectDeletedViews(List<GLView> views) {
        for (int i = 0; i < getChildCount(); i++) {
            ThemePreviewItemView item = (ThemePreviewItemView) getChildAt(i);
            if (item.getPreviewView() != null && item.isChecked()) {
                views.add(item.getPreviewView());
            }
        }
        return !views.isEmpty();
    }

    /**
     * A theme leaves at least one screen.
     */
    public boolean canApplyTheme() {
        return !getPreviewItems().isEmpty();
    }

    /**
     * Called as the theme is applied: touches are blocked until onThemeApplied.
     */
    public void resetPreviews() {
        blocked = true;
    }

    public void onThemeApplied() {
        blocked = false;
        removeAllViews();
        checkedItems.clear();
    }

    public boolean isBlocked() {
        return blocked;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = View.MeasureSpec.getSize(widthMeasureSpec);
        int height = View.MeasureSpec.getSize(heightMeasureSpec);
        int itemWidth = width / COLUMNS;
        int itemHeight = itemWidth * getResources().getDisplayMetrics().heightPixels
                / Math.max(1, getResources().getDisplayMetrics().widthPixels);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(View.MeasureSpec.makeMeasureSpec(itemWidth, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(itemHeight, View.MeasureSpec.EXACTLY));
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            GLView child = getChildAt(i);
            int left = (i % COLUMNS) * child.getMeasuredWidth();
            int top = (i / COLUMNS) * child.getMeasuredHeight();
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
        }
    }
}

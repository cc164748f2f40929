/*
 * Lists the entries of one widget group as tappable cards and turns a tap into an add request to
 * the launcher controller. setItems removes the old cards and builds new ones, first for the
 * group's app widget providers, then for its shortcut resolvers, then, for a FakeGroupInfo, for
 * its custom entries. Each card is tagged with its source object, and the page count is reset
 * afterwards. onClick acts on the tag's type: a widget provider passes a short click lock and an
 * app-list update before addWidget, a resolver goes to startAddShortcut, and a custom entry goes
 * to addFakeInfo.
 */
package com.melviria.launcherstyleoppof5theme.adding;

import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.go.gl.view.GLLayoutInflater;
import com.go.gl.view.GLView;
import com.melviria.launcherstyleoppof5theme.LauncherApplication;
import com.melviria.launcherstyleoppof5theme.R;
import com.melviria.launcherstyleoppof5theme.common.ActionType;
import com.melviria.launcherstyleoppof5theme.common.manager.AppManager;
import com.melviria.launcherstyleoppof5theme.common.model.FakeGroupInfo;
import com.melviria.launcherstyleoppof5theme.common.model.WidgetGroupInfo;
import com.melviria.launcherstyleoppof5theme.common.info.AppInfo;
import com.melviria.launcherstyleoppof5theme.common.info.FakeInfo;
import com.melviria.launcherstyleoppof5theme.common.util.BitmapUtil;
import com.melviria.launcherstyleoppof5theme.common.util.WidgetUtils;

import java.util.ArrayList;
import java.util.List;

public class WidgetContentView extends LineContentView implements GLView.OnClickListener {

    /**
     * Set while a widget add is being handled and cleared 500 ms later, so repeated taps on widget
     * cards within that window add only one widget.
     */
    private boolean clickLocked;

    public WidgetContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // rowCount and columnCount are both 1 here, against 3 and 4 in WidgetGroupContentView.
        rowCount = 1;
        columnCount = 1;
    }

    public void setItems(WidgetGroupInfo GroupInfo) {
        // Cards of the previously shown group are cleaned up and removed before the new ones are
        // built.
        clearItems();
        // GroupInfo must not be null, since it is dereferenced at once.
        final List<GLView> widgetViews = createWidgetViews(GroupInfo.getAppWidgetProviders());
        final List<GLView> resolveViews = createResolveViews(GroupInfo.getShortcutResolvers());
        List<GLView> fakeViews = null;
        if (GroupInfo instanceof FakeGroupInfo) {
            fakeViews = createShortcutViews(((FakeGroupInfo) GroupInfo).getAppInfo());
        }
        for (int i = 0; i < widgetViews.size(); i++) {
            final GLView item = widgetViews.get(i);
            item.setOnClickListener(this);
            // Widget cards go in at positions 0 to n-1, and resolver and custom cards are added at
            // the current child count, which keeps the order widgets, then resolvers, then custom
            // entries.
            addItem(item, i);
        }
        for (int i = 0; i < resolveViews.size(); i++) {
            final GLView item = resolveViews.get(i);
            item.setOnClickListener(this);
            addItem(item, getChildCount());
        }
        if (fakeViews != null) {
            for (int i = 0; i < fakeViews.size(); i++) {
                final GLView item = fakeViews.get(i);
                item.setOnClickListener(this);
                addItem(item, getChildCount());
            }
        }
        // The page count is recomputed after all cards are in, so the scroller can reach the last
        // card.
        scroller.setScreenCount(getPageCount());
    }

    /**
     * 创建WidgetProvider列表视图
     */
    private List<GLView> createWidgetViews(List providers) {
        final GLLayoutInflater inflater = GLLayoutInflater.from(getContext());
        PackageManager pm = mContext.getPackageManager();
        final List<GLView> views = new ArrayList<GLView>();
        if (providers != null) {
            for (int i = 0; i < providers.size(); i++) {
                // Entries that are not AppWidgetProviderInfo are skipped without error, so the raw
                // list can hold mixed types.
                Object info = providers.get(i);
                if (info instanceof AppWidgetProviderInfo) {
                    AppWidgetProviderInfo appWidgetProviderInfo = (AppWidgetProviderInfo) info;
                    WidgetItemView castView = (WidgetItemView) inflater.inflate(R.layout.adding_widget_item, null);
                    castView.setTitle(appWidgetProviderInfo.label);
                    // 设置widget默认大小
                    int[] size = WidgetUtils.getWidgetCellSpan(mContext, appWidgetProviderInfo);
                    // A preview resource id of 0 is not a valid resource, so the provider icon is
                    // shown at the widget's cell span; otherwise the preview drawable is turned
                    // into a bitmap and shown without a span.
                    int previewImage = WidgetUtils.getPreviewImage(appWidgetProviderInfo);
                    if (previewImage == 0) {
                        Drawable icon = pm.getDrawable(appWidgetProviderInfo.provider.getPackageName(), appWidgetProviderInfo.icon, null);
                        castView.setIconDrawable(icon, size[0], size[1]);
                    } else {
                        Drawable drawable = pm.getDrawable(appWidgetProviderInfo.provider.getPackageName(), previewImage, null);
                        Bitmap bitmap = BitmapUtil.drawableToBitmap(drawable);
                        BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), bitmap);
                        castView.setIconDrawable(bitmapDrawable);
                    }
                    // The cell span is stored on the card in both branches, and the tag carries
                    // the provider info that onClick needs.
                    castView.setSize(size);
                    castView.setTag(appWidgetProviderInfo);
                    views.add(castView);
                }
            }
        }
        return views;
    }

    /**
     * 创建系统应用快捷方式列表视图
     */
    private List<GLView> createResolveViews(List resolves) {
        final GLLayoutInflater inflater = GLLayoutInflater.from(getContext());
        PackageManager pm = mContext.getPackageManager();
        final List<GLView> views = new ArrayList<GLView>();
        if (resolves != null) {
            for (int i = 0; i < resolves.size(); i++) {
                Object info = resolves.get(i);
                if (info instanceof ResolveInfo) {
                    ResolveInfo resolveInfo = (ResolveInfo) info;
                    WidgetItemView castView = (WidgetItemView) inflater.inflate(R.layout.adding_widget_item, null);
                    // loadLabel returns a CharSequence; String.valueOf turns it into the title
                    // text.
                    String label = String.valueOf(resolveInfo.activityInfo.loadLabel(pm));
                    castView.setTitle(label);
                    // 设置默认大小
                    int[] size = new int[]{1, 1};
                    Drawable icon = resolveInfo.activityInfo.loadIcon(pm);
                    castView.setIconDrawable(icon, size[0], size[1]);
                    castView.setSize(size);
                    castView.setTag(resolveInfo);
                    views.add(castView);
                }
            }
        }
        return views;
    }

    /**
     * 创建自定义快捷方式列表视图
     */
    private List<GLView> createShortcutViews(List appInfos) {
        final GLLayoutInflater inflater = GLLayoutInflater.from(getContext());
        PackageManager pm = mContext.getPackageManager();
        final List<GLView> views = new ArrayList<GLView>();
        if (appInfos != null) {
            for (int i = 0; i < appInfos.size(); i++) {
                Object info = appInfos.get(i);
                // Only FakeInfo entries become cards, and their icon comes from the entry itself.
                if (info instanceof FakeInfo) {
                    FakeInfo appInfo = (FakeInfo) info;
                    WidgetItemView castView = (WidgetItemView) inflater.inflate(R.layout.adding_widget_item, null);
                    String label = appInfo.getName();
                    castView.setTitle(label);
                    // 设置默认大小
                    int[] size = new int[]{1, 1};
                    castView.setSize(size);
                    Drawable icon = appInfo.getIcon();
                    castView.setIconDrawable(icon, size[0], size[1]);
                    castView.setTag(appInfo);
                    views.add(castView);
                }
            }
        }
        return views;
    }

    @Override
    public void onClick(GLView view) {
        // Taps on anything but a WidgetItemView, or on a card with no tag, do nothing.
        if (view instanceof WidgetItemView) {
            final Object info = view.getTag();
            if (info != null) {
                if (info instanceof AppWidgetProviderInfo) {
                    // The lock is taken before any work, so a second tap inside the 500 ms window
                    // does not add another widget.
                    if (!clickLocked) {
                        clickLocked = true;
                        AppWidgetProviderInfo providerInfo = (AppWidgetProviderInfo) info;
                        // 华为加速小部件，无法直接添加
                        if ("com.huawei.systemmanager.widget.OneKeyCleanWidget".equals(providerInfo.provider.getClassName())) {
                            clickLocked = false;
                            return;
                        }

                        // Apps from the widget's package are marked as no longer newly installed,
                        // and observers get an UPDATE with them, before the widget goes to the
                        // controller.
                        List<AppInfo> addedDatas = AppManager.getInstance().getAppsByPackage(providerInfo.provider.getPackageName());
                        for (AppInfo appInfo : addedDatas) {
                            appInfo.setNewInstalled(false);
                        }

                        AppManager.getInstance().notifyObservers(ActionType.UPDATE, addedDatas);

                        LauncherApplication.getInstance().getLauncherController().addWidget(providerInfo);

                        // The lock is released 500 ms after the tap through this view's post
                        // queue, whether or not addWidget has finished its work.
                        postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                clickLocked = false;
                            }
                        }, 500);
                    }
                } else if (info instanceof ResolveInfo) {
                    // Resolver and custom-entry taps do not use the lock.
                    LauncherApplication.getInstance().getLauncherController().startAddShortcut((ResolveInfo) info);
                } else if (info instanceof FakeInfo) {
                    LauncherApplication.getInstance().getLauncherController().addFakeInfo((FakeInfo) info);
                }
            }
        }
    }

    /**
     * 清除所有列表项
     */
    public void clearItems() {
        // Children are gathered first and each one is cleaned up; only then are they all detached,
        // so every card gets cleanup before removal.
        List<GLView> iconViews = new ArrayList<GLView>();
        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            iconViews.add(getChildAt(i));
        }
        for (GLView iconView : iconViews) {
            iconView.cleanup();
        }
        removeAllViews();
    }

}

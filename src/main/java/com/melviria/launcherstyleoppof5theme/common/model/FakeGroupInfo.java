/*
 * Presents the launcher's own fake icons as one widget group. Its package name, title and icon all
 * come from this application, not from an installed package, and its entries are the list held by
 * FakeIconLauncher. The constructor passes a null package name, but every accessor that would read
 * the inherited lookup fields is overridden here. Adding shortcut resolvers or widget providers
 * throws UnsupportedOperationException.
 */
package com.melviria.launcherstyleoppof5theme.common.model;

import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.go.gl.graphics.BitmapGLDrawable;
import com.go.gl.graphics.GLDrawable;
import com.melviria.launcherstyleoppof5theme.LauncherApplication;
import com.melviria.launcherstyleoppof5theme.R;
import com.melviria.launcherstyleoppof5theme.common.info.FakeInfo;
import com.melviria.launcherstyleoppof5theme.common.manager.FakeIconLauncher;
import com.melviria.launcherstyleoppof5theme.common.util.PackageUtils;

import java.util.List;

public class FakeGroupInfo extends WidgetGroupInfo {

    public FakeGroupInfo(Context context) {
        // The null package name is harmless because getPackageName, getTitle and getIcon below
        // never read the inherited field.
        super(context, null);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("FakeGroupInfo[");
        sb.append("packageName=").append(getPackageName());
        sb.append(",title=").append(getTitle());
        sb.append(",fakeInfoList=").append(getAppInfo());
        sb.append("]");

        return sb.toString();
    }

    @Override
    public String getPackageName() {
        return PackageUtils.getAppPackageName(LauncherApplication.getContext());
    }

    /**
     * Not supported.
     */
    @Override
    public void addShortcutResolver(ResolveInfo shortcutsResolver) {
        throw new UnsupportedOperationException("FakeGroupInfo do not support this operation");
    }

    /**
     * Not supported.
     */
    @Override
    public void addAppWidgetProvider(AppWidgetProviderInfo widgetProviderInfo) {
        throw new UnsupportedOperationException("FakeGroupInfo do not support this operation");
    }

    @Override
    public String getTitle() {
        return context.getResources().getString(R.string.app_name);
    }

    @Override
    public GLDrawable getIcon() {
        Drawable oldIconDrawable = context.getResources().getDrawable(R.drawable.launcher_lab_icon);
        // The cast requires the resource to decode as a BitmapDrawable; any other drawable type
        // raises ClassCastException.
        return new BitmapGLDrawable((BitmapDrawable)(oldIconDrawable));
    }

    /**
     * This is not an override: the base getAppInfo is private, so this public method with a
     * different return type stands on its own.
     */
    public List<FakeInfo> getAppInfo() {
        return FakeIconLauncher.getFakeIcons();
    }
}

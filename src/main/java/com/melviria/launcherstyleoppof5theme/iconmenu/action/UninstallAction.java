/*
 * Passes the package name behind the target icon to PackageUtils.uninstallPackage. execute reads
 * the icon's tag and acts only when it is a ScreenItem whose item info is an AppInfo; any other
 * tag, or a null target, does nothing.
 */
package com.melviria.launcherstyleoppof5theme.iconmenu.action;

import com.go.gl.view.GLView;
import com.melviria.launcherstyleoppof5theme.common.info.AppInfo;
import com.melviria.launcherstyleoppof5theme.common.info.ItemInfo;
import com.melviria.launcherstyleoppof5theme.common.items.ScreenItem;
import com.melviria.launcherstyleoppof5theme.common.util.PackageUtils;

public class UninstallAction extends MenuItem {

    public UninstallAction(GLView view, String title, int type) {
        super(view, title, type);
    }

    @Override
    public void execute() {
        if (targetView != null) {
            Object appInfoObject = targetView.getTag();
            if (appInfoObject instanceof ScreenItem) {
                ItemInfo appInfo = ((ScreenItem) appInfoObject).getItemInfo();
                if (appInfo instanceof AppInfo) {
                    AppInfo info = (AppInfo) appInfo;
                    PackageUtils.uninstallPackage(targetView.getContext(), info.getPackageName());
                }
            }
        }
    }
}

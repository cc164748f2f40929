/*
 * Chooses which menu provider a long-pressed workspace view gets, based on the ItemInfo behind its
 * tag. A null result means the view gets no menu.
 */
package com.melviria.launcherstyleoppof5theme.workspace.menu;

import com.go.gl.view.GLView;
import com.melviria.launcherstyleoppof5theme.common.info.AppInfo;
import com.melviria.launcherstyleoppof5theme.common.info.AppWidgetInfo;
import com.melviria.launcherstyleoppof5theme.common.info.FakeInfo;
import com.melviria.launcherstyleoppof5theme.common.info.FolderInfo;
import com.melviria.launcherstyleoppof5theme.common.info.ItemInfo;
import com.melviria.launcherstyleoppof5theme.common.info.ShortcutInfo;
import com.melviria.launcherstyleoppof5theme.common.glext.metaballmenu.MetaballMenu;
import com.melviria.launcherstyleoppof5theme.common.items.ScreenItem;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.data.XElement;

public class MenuFactory {
	public static MetaballMenu.ItemProvider createMenu(GLView target) {

		if (target != null) {

			// Only ScreenItem and XElement tags carry item info; a null view, a null tag or any
			// other tag type returns null.
			final Object tag = target.getTag();
			if ((tag != null) && (tag instanceof ScreenItem)) {
				final ScreenItem screenItem = (ScreenItem) tag;
				final ItemInfo itemInfo = screenItem.getItemInfo();
				return createMenuForInfo(itemInfo);
			} else if ((tag != null) && (tag instanceof XElement)) {
				XElement element = (XElement) tag;
				final ItemInfo itemInfo = element.attrs.getItemInfo();
				return createMenuForInfo(itemInfo);
			}
		}
		return null;
	}

	private static MetaballMenu.ItemProvider createMenuForInfo(ItemInfo itemInfo) {
		if (itemInfo instanceof AppInfo) {
			final AppInfo appInfo = (AppInfo) itemInfo;
			// Only state 1 gives an application a menu, and system apps lose the uninstall entry.
			// Any other state falls through to null.
			if (((AppInfo) itemInfo).getState() == 1) {
				return (appInfo.isSystemApp()) ? new InfoEditRemoveMenuItems() : new InfoEditRemoveUninstallMenuItems();
			}
		} else if (itemInfo instanceof ShortcutInfo) {
			return new EditRemoveMenuItemsAlt();
		} else if (itemInfo instanceof FakeInfo) {
			FakeInfo fakeInfo = (FakeInfo) itemInfo;
			// A FakeInfo with a badge gets remove alone; one without a badge gets edit and remove.
			if (fakeInfo.hasBadge()) {
				return new RemoveMenuItems();
			} else {
				return new EditRemoveMenuItemsAlt();
			}
		} else if (itemInfo instanceof FolderInfo) {
			return new EditRemoveMenuItems();
		} else if (itemInfo instanceof AppWidgetInfo) {
			// widgets get no menu
		}
		// Reached for widgets, unmatched info types, null info and applications whose state is not
		// 1.
		return null;
	}

}

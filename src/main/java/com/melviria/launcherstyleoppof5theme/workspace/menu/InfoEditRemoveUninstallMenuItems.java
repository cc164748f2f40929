/*
 * Provides the four-entry menu of info, edit, remove and uninstall that MenuFactory returns for
 * state-1 applications not reported as system apps. getItemCount reads labelIds, so both arrays
 * must keep four entries in the same order as the switch cases.
 */
package com.melviria.launcherstyleoppof5theme.workspace.menu;

import com.go.gl.view.GLView;
import com.melviria.launcherstyleoppof5theme.R;
import com.melviria.launcherstyleoppof5theme.common.glext.metaballmenu.MetaballMenu;

public class InfoEditRemoveUninstallMenuItems implements MetaballMenu.ItemProvider {

	public static final int[] labelIds = new int[] { R.string.metaballmenu_item_name_info, R.string.metaballmenu_item_name_edit,
			R.string.metaballmenu_item_name_remove, R.string.metaballmenu_item_name_uninstall };
	public static final int[] iconIds = new int[] { R.drawable.screen_preview_long_pressing_popup_menu_info,
			R.drawable.screen_preview_long_pressing_popup_menu_edit, R.drawable.screen_preview_long_pressing_popup_menu_remove,
			R.drawable.screen_preview_long_pressing_popup_menu_uninstall, };

	@Override
	public int getItemCount(GLView target, MetaballMenu menu) {
		return labelIds.length;
	}


	@Override
	public int getItemNameRes(GLView target, MetaballMenu menu, int index) {
		return index < labelIds.length ? labelIds[index] : 0;
	}

	@Override
	public int getItemIconRes(GLView target, MetaballMenu menu, int index) {
		// With four icons, index 4 or higher returns 0.
		return index < iconIds.length ? iconIds[index] : 0;
	}

	@Override
	public void onItemSelected(GLView target, MetaballMenu menu, int index) {
		switch (index) {
		case 0:
			MenuActions.showInfo(target, menu);
			break;
		case 1:
			MenuActions.openEditor(target, menu);
			break;
		case 2:
			MenuActions.removeItem(target, menu);
			break;
		// Uninstall hands the package name to PackageUtils after 300 ms, and only when the item's
		// info is an AppInfo.
		case 3:
			MenuActions.uninstallItem(target, menu);
			break;
		}
	}
}

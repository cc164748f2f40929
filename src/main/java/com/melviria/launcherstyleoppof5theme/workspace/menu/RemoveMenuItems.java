/*
 * Provides a one-entry menu whose only action removes the item with the particle effect.
 * MenuFactory uses it for FakeInfo items that have a badge.
 */
package com.melviria.launcherstyleoppof5theme.workspace.menu;

import com.go.gl.view.GLView;
import com.melviria.launcherstyleoppof5theme.R;
import com.melviria.launcherstyleoppof5theme.common.glext.metaballmenu.MetaballMenu;

public class RemoveMenuItems implements MetaballMenu.ItemProvider {

	public static final int[] labelIds = new int[] { R.string.metaballmenu_item_name_remove, };
	public static final int[] iconIds = new int[] { R.drawable.screen_preview_long_pressing_popup_menu_remove, };

	@Override
	public int getItemCount(GLView target, MetaballMenu menu) {
		return labelIds.length;
	}


	@Override
	public int getItemNameRes(GLView target, MetaballMenu menu, int index) {
		// Only index 0 maps to a resource; any higher index yields 0.
		return index < labelIds.length ? labelIds[index] : 0;
	}

	@Override
	public int getItemIconRes(GLView target, MetaballMenu menu, int index) {
		return index < iconIds.length ? iconIds[index] : 0;
	}

	@Override
	public void onItemSelected(GLView target, MetaballMenu menu, int index) {
		// Every index except 0 is ignored, so nothing, not even dismiss, is called.
		switch (index) {
		case 0:
			MenuActions.removeItem(target, menu);
			break;
		}
	}
}

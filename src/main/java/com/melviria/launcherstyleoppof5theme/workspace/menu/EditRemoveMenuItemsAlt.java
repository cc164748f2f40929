/*
 * Offers the same two entries as EditRemoveMenuItems, edit at index 0 and remove at index 1.
 * MenuFactory returns it for shortcuts and for FakeInfo items without a badge.
 */
package com.melviria.launcherstyleoppof5theme.workspace.menu;

import com.go.gl.view.GLView;
import com.melviria.launcherstyleoppof5theme.R;
import com.melviria.launcherstyleoppof5theme.common.glext.metaballmenu.MetaballMenu;

public class EditRemoveMenuItemsAlt implements MetaballMenu.ItemProvider {

	public static final int[] labelIds = new int[] { R.string.metaballmenu_item_name_edit, R.string.metaballmenu_item_name_remove, };
	public static final int[] iconIds = new int[] { R.drawable.screen_preview_long_pressing_popup_menu_edit,
			R.drawable.screen_preview_long_pressing_popup_menu_remove, };

	@Override
	public int getItemCount(GLView target, MetaballMenu menu) {
		return labelIds.length;
	}


	@Override
	public int getItemNameRes(GLView target, MetaballMenu menu, int index) {
		// Indices past the end return 0, so a caller asking beyond getItemCount gets no label.
		return index < labelIds.length ? labelIds[index] : 0;
	}

	@Override
	public int getItemIconRes(GLView target, MetaballMenu menu, int index) {
		return index < iconIds.length ? iconIds[index] : 0;
	}

	@Override
	public void onItemSelected(GLView target, MetaballMenu menu, int index) {
		// An index other than 0 or 1 matches no case, so nothing is called, not even dismiss.
		switch (index) {
		case 0:
			MenuActions.openEditor(target, menu);
			break;
		case 1:
			MenuActions.removeItem(target, menu);
			break;
		}
	}
}

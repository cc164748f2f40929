/*
 * Lets drawer, dock and folder wrappers expose the ItemInfo they refer to.
 */
package com.melviria.launcherstyleoppof5theme.common.items;

import com.melviria.launcherstyleoppof5theme.common.info.ItemInfo;

public interface ItemInfoProvider {
	/**
	 * 获取对应的ItemInfo
	 * @return
	 */
	public ItemInfo getItemInfo();
}

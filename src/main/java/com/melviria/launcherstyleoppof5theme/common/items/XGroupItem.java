/*
 * A group entry among freely placed screen items. It reuses XScreenItem's fields but always
 * reports item type 6 and group -1, and it gets its members by passing its own id to
 * ScreenItemManager.
 */
package com.melviria.launcherstyleoppof5theme.common.items;

import com.melviria.launcherstyleoppof5theme.common.manager.ScreenItemManager;
import com.melviria.launcherstyleoppof5theme.common.info.ItemInfo;

import java.util.List;

public class XGroupItem extends XScreenItem {

    public XGroupItem(int id, int screenId, ItemInfo itemInfo) {
        super(id, screenId, itemInfo);
    }

    @Override
    public String toString() {
        // Group id, lock, guide flag and image path are left out of this text.
        StringBuilder buf = new StringBuilder();
        buf.append("XGroupItem[");
        buf.append("mId=").append(itemId);
        buf.append(",mScreenId=").append(screenId);
        buf.append(",mZOrder=").append(zOrder);
        buf.append(",mHeight=").append(height);
        buf.append(",mWidth=").append(width);
        buf.append(",mX=").append(cellX);
        buf.append(",mY=").append(cellY);
        buf.append(",mVisible=").append(visible);
        buf.append(",mTitle=").append(title);
        buf.append(",mItemInfo=").append(itemInfo);
        buf.append("]");
        return buf.toString();
    }

    public List<XScreenItem> getChildren() {
        // Each call queries the manager afresh with this group's id, so the list reflects the
        // manager's current state.
        return ScreenItemManager.getInstance().getItemsByType(itemId);
    }

    @Override
    public int getGroupId() {
        // Because this overrides the getter, whatever setGroupId stores is never what callers
        // read.
        return -1;
    }

    @Override
    public int getItemType() {
        return 6;
    }
}

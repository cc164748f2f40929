/*
 * Base for launcher entries that holds an integer id, -1 by default, and asks each subclass for
 * its numeric item type.
 */
package com.melviria.launcherstyleoppof5theme.common.info;

import com.go.gl.ICleanup;

public abstract class ItemInfo implements ICleanup {
    protected int mId = -1;

    public ItemInfo(int id) {
        mId = id;
    }

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        mId = id;
    }

    public abstract int getItemType();
}

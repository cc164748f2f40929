/*
 * Base contract for items that supply an ItemInfo, a drawable, an image path and a title. Each
 * subclass decides where each of these comes from.
 */
package com.melviria.launcherstyleoppof5theme.common.items;

import android.content.Context;

import com.go.gl.graphics.GLDrawable;

public abstract class BaseItem implements ItemInfoProvider {
    /**
     * 获取或创建GLDrawable
     * @param context
     * @return
     */
    public abstract GLDrawable createDrawable(Context context);

    /**
     * 获取图片路径
     * @return
     */
    public abstract String getImagePath();

    /**
     * 获取标题
     * @return
     */
    public abstract String getTitle();
}

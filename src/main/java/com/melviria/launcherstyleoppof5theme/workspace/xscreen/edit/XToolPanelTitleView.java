/*
 * A frame layout that lets the superclass measure its children, then overrides its own measured
 * size with fixed values regardless of the parent's specs.
 */
package com.melviria.launcherstyleoppof5theme.workspace.xscreen.edit;

import android.content.Context;
import android.util.AttributeSet;

import com.go.gl.view.GLFrameLayout;
import com.melviria.launcherstyleoppof5theme.common.util.DensityUtils;

/**
 * <br>功能简述:编辑面板标题布局，宽度为屏幕宽度，高度固定为65dp
 */
public class XToolPanelTitleView extends GLFrameLayout {

    public XToolPanelTitleView(Context context) {
        super(context);
    }

    public XToolPanelTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XToolPanelTitleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Super runs first so the children are still measured; the call after it replaces only
        // this view's size, ignoring the parent's measure specs and layout params.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // 宽高强制指定
        setMeasuredDimension(DensityUtils.screenWidth, DensityUtils.dpToPx(65.0f));
    }


}

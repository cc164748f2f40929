/*
 * Edit-mode menu bar panel that slides vertically by distances taken from dimension resources and
 * notifies a GLViewLifecycle parent when it is shown or hidden.
 */
package com.melviria.launcherstyleoppof5theme.workspace.xscreen.edit;

import android.content.Context;
import android.util.AttributeSet;

import com.go.gl.animation.Animation;
import com.go.gl.animation.TranslateAnimation;
import com.melviria.launcherstyleoppof5theme.R;

/**
 * 编辑模式下的工具菜单栏面板
 */
public class XScreenMenuPanel extends XScreenPanel {

    public XScreenMenuPanel(Context context) {
        super(context);
    }

    public XScreenMenuPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onShow() {
        // Unlike the base onShow, visibility is left unchanged; the fill-after offset from the
        // animation is dropped and layout is redone, so the bar draws at its laid-out position.
        clearAnimation();
        requestLayout();
        if (getGLParent() instanceof GLViewLifecycle) {
            ((GLViewLifecycle)getGLParent()).onAttached(this);
        }
    }


    @Override
    protected void onHide() {
        clearAnimation();
        requestLayout();
        if (getGLParent() instanceof GLViewLifecycle) {
            ((GLViewLifecycle)getGLParent()).onDetached(this);
        }
    }

    /**
     * 编辑菜单显示动画
     */
    @Override
    protected Animation createEnterAnimation() {
        // A negative y delta, so the bar moves up by the function bar height.
        return new TranslateAnimation(0, 0, 0, - getResources().getDimension(R.dimen.xscreen_menupanel_funcbar_height));
    }

    /**
     * 编辑菜单隐藏动画
     */
    @Override
    protected Animation createExitAnimation() {
        return new TranslateAnimation(0, 0, 0, getResources().getDimension(R.dimen.xscreen_menupanel_funcbar_height));
    }

    /**
     * 编辑菜单隐藏至屏幕最下动画
     */
    @Override
    protected Animation createDismissAnimation() {
        // Reads isPanelShown before dismiss clears the flag: a shown panel drops by the full menu
        // panel height, otherwise by the scroller height.
        return isPanelShown() ? new TranslateAnimation(0, 0, 0, getResources().getDimension(R.dimen.xscreen_menupanel_height)) : new TranslateAnimation(0, 0, 0, getResources().getDimension(R.dimen.xscreen_menupanel_scroller_height));
    }
}

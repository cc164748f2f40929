/*
 * A side menu with three actions: choosing a wallpaper image, applying a filter and picking a
 * solid color. Clicks become requests to the parent, either as events passed to an EventFilter
 * parent or, for the filter, a message through MessageDispatcher, and the menu hides itself after
 * each click. Showing and hiding are reported to a GLViewLifecycle parent, and the panel slides in
 * from and out to its left edge.
 */
package com.melviria.launcherstyleoppof5theme.workspace.xscreen.edit;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.Toast;

import com.go.gl.animation.Animation;
import com.go.gl.animation.TranslateAnimation;
import com.go.gl.view.GLView;
import com.go.gl.widget.GLTextView;
import com.melviria.launcherstyleoppof5theme.R;
import com.melviria.launcherstyleoppof5theme.common.manager.MessageDispatcher;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.dialog.ColorPickerDialog;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.widget.ColorPickerView;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.widget.EventFilter;

/**
 * 壁纸菜单面板：选择图片、图片滤镜和选择颜色
 */
public class XScreenWallpaperMenuPanel extends XScreenPanel2 implements GLView.OnClickListener {

    /**
     * Set from outside through setFilterEnabled; it gates the filter action and the filter label's
     * color.
     */
    private boolean filterEnabled = false;
    private ColorPickerDialog colorPickerDialog;
    /**
     * Initial color of the picker; it is updated only through setSelectedColor, not by picks made
     * in the dialog.
     */
    private int selectedColor = Color.RED;

    public XScreenWallpaperMenuPanel(Context context) {
        super(context);
    }

    public XScreenWallpaperMenuPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSelectedColor(int color) {
        selectedColor = color;
    }

    public void setFilterEnabled(boolean isFilterEnabled) {
        filterEnabled = isFilterEnabled;
        if (isFilterEnabled) {
            ((GLTextView) findViewById(R.id.xscreen_wallpapermenu_filtertext)).setTextColor(mContext
                    .getResources().getColor(R.color.xscreen_wallpapermenu_text));
        } else {
            ((GLTextView) findViewById(R.id.xscreen_wallpapermenu_filtertext)).setTextColor(mContext
                    .getResources().getColor(R.color.xscreen_wallpapermenu_text_disable));
        }
    }

    @Override
    protected void onShow() {
        super.onShow();
        // Attach and detach are reported only to a parent that implements GLViewLifecycle.
        if (getGLParent() instanceof GLViewLifecycle) {
            ((GLViewLifecycle) getGLParent()).onAttached(this);
        }
    }

    @Override
    protected void onHide() {
        super.onHide();
        if (getGLParent() instanceof GLViewLifecycle) {
            ((GLViewLifecycle) getGLParent()).onDetached(this);
        }
    }

    @Override
    protected Animation createEnterAnimation() {
        // Enter slides from one full width left of its place into place; exit below does the
        // reverse.
        return new TranslateAnimation(-getWidth(), 0, 0, 0);
    }

    @Override
    protected Animation createExitAnimation() {
        return new TranslateAnimation(0, -getWidth(), 0, 0);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // All three buttons route to onClick on this panel.
        findViewById(R.id.xscreen_wallpapermenu_selectcolor).setOnClickListener(this);
        findViewById(R.id.xscreen_wallpapermenu_imagefilter).setOnClickListener(this);
        findViewById(R.id.xscreen_wallpapermenu_selectimage).setOnClickListener(this);
    }

    @Override
    public void onClick(GLView v) {
        // After the switch, every click, including unmatched ids, hides the menu.
        switch (v.getId()) {
            case R.id.xscreen_wallpapermenu_selectimage: {
                // Image selection is posted with a 10ms delay, so it runs after the hide call at
                // the end of onClick.
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // 选择背景
                        requestSelectImage();
                    }
                }, 10);
                break;
            }
            case R.id.xscreen_wallpapermenu_imagefilter: {
                // Without a background set, the filter only shows a toast; the menu still hides.
                if (filterEnabled) {
                    // 滤镜
                    MessageDispatcher.getInstance().sendMessage(-1, 7, 26, null);
                } else {
                    Toast.makeText(mContext, R.string.xscreen_set_background_first, Toast.LENGTH_SHORT)
                            .show();
                }
                break;
            }
            case R.id.xscreen_wallpapermenu_selectcolor: {
                // 选择颜色
                showColorPicker(selectedColor);
                break;
            }
            default:
                break;
        }
        // 隐藏菜单
        setShownStaggered(false, false);
    }

    private void requestSelectImage() {
        // The request reaches only a parent that implements EventFilter; with any other parent the
        // click does nothing.
        if (getGLParent() instanceof EventFilter) {
            ((EventFilter) getGLParent()).accept(this, 11, 0, 0,
                    null);
        }
    }

    private void requestSetColor(int color) {
        // Each color change sends the color as the event's object to an EventFilter parent.
        if (getGLParent() instanceof EventFilter) {
            ((EventFilter) getGLParent()).accept(this, 10, 0, 0, color);
        }
    }

    private void showColorPicker(int defaultColor) {
        // The dialog is created once and reused; later calls only reset its color to the given
        // default.
        if (colorPickerDialog == null) {
            colorPickerDialog = new ColorPickerDialog(mContext, defaultColor);
        } else {
            colorPickerDialog.setColor(defaultColor);
        }
        // The listener is set again on each show, and every color change is forwarded through
        // requestSetColor.
        colorPickerDialog.setOnColorChangedListener(new ColorPickerView.OnColorChangedListener() {
            // 颜色改变时回调
            @Override
            public void onColorChanged(int color) {
                requestSetColor(color);
            }
        });
        colorPickerDialog.setAutoDismiss(true);
        colorPickerDialog.show();
    }

    public ColorPickerDialog getColorPickerDialog() {
        return colorPickerDialog;
    }
}

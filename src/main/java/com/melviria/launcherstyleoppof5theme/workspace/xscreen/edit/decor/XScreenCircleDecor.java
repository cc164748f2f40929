/*
 * Edits one ShapeColorItem through four tabs: filling, texture, shadow and edging. onFinishInflate
 * looks up the views and then binds listeners, which also fixes the tab order and shows the
 * starting tab. setDecorData then loads the item's colors, alphas, shadow radius and border width
 * into the controls. Slider moves, direction nudges and picked colors are written straight back to
 * the item, and touch-down and touch-up on each slider wrap the change in the item's start and end
 * calls. The three color panels share one ColorPickerDialog, whose listener routes a picked color
 * by the panel that opened it.
 */
package com.melviria.launcherstyleoppof5theme.workspace.xscreen.edit.decor;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Toast;

import com.go.gl.view.GLView;
import com.go.gl.widget.GLImageView;
import com.go.gl.widget.GLTextView;
import com.melviria.launcherstyleoppof5theme.R;
import com.melviria.launcherstyleoppof5theme.common.util.ColorUtil;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.data.ShapeColorItem;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.dialog.ColorPickerDialog;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.widget.ColorPickerView;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.widget.EventFilter;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.widget.GLDirectionPanel;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.widget.GLIndicator;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.widget.GLProgressBarView;

public class XScreenCircleDecor extends XScreenDecor implements GLView.OnClickListener,
        GLDirectionPanel.OnDirectionChangeListener, GLProgressBarView.ProgressListener,
        GLProgressBarView.TouchListener {
    /**
     * The item being edited; it may be null until setDecorData, and the slider and direction
     * handlers skip their write-back while it is.
     */
    private ShapeColorItem mDecorData;

    public XScreenCircleDecor(Context context) {
        super(context);
    }

    public XScreenCircleDecor(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XScreenCircleDecor(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        findViews();
        bindListeners();
    }

    public void setDecorData(ShapeColorItem decorData) {
        mDecorData = decorData;
        updateViews();
    }

    /**
     * Fills the controls from the item. The filling and edging alpha sliders run from 0 to 255,
     * shadow radius from 0 to 50 and border width from 0 to 100. The filling label uses float math
     * and the edging label integer math; alpha 128 shows 50 % in both (50.19 truncated, and 12800
     * / 255).
     */
    private void updateViews() {
        if (mDecorData != null) {
            mFillingColorPanel.setBackgroundColor(mDecorData.color);
            mFillingColorValue.setText(ColorUtil.toRgbHex(mDecorData.color));
            mFillingProgress.setRange(0, 0xff);
            mFillingProgress.updateStep(true);
            final int filingAlpha = Color.alpha(mDecorData.color);
            mFillingProgress.setValue(filingAlpha);
            mFillingValue.setText((int) (filingAlpha * 100f / 0xff) + " %");

            mShadowColorPanel.setBackgroundColor(mDecorData.shadow.color);
            mShadowColorValue.setText(ColorUtil.toRgbHex(mDecorData.shadow.color));
            mShadowProgress.setRange(0, 50);
            mShadowProgress.updateStep(false);
            mShadowProgress.setValue(mDecorData.shadow.radius);

            final int edgingAlpha = Color.alpha(mDecorData.border.color);
            mEdgingAlphaValue.setText((edgingAlpha * 100 / 255) + " %");
            mEdgingThicknessValue.setText(mDecorData.border.width + " px");
            mEdgingColorPanel.setBackgroundColor(mDecorData.border.color);
            mEdgingColorValue.setText(ColorUtil.toRgbHex(mDecorData.border.color));
            mEdgingAlphaProgress.setRange(0, 0xff);
            mEdgingAlphaProgress.updateStep(true);
            mEdgingThicknessProgress.setRange(0, 100);
            mEdgingThicknessProgress.updateStep(false);
            mEdgingAlphaProgress.setValue(edgingAlpha);
            mEdgingThicknessProgress.setValue(mDecorData.border.width);
        }
    }

    /**
     * Indices 0 to 3 here are filling, texture, shadow and edging, and the indicator gets one page
     * per tab.
     */
    private void findViews() {
        mLabels[0] = (GLTextView) findViewById(R.id.filling);
        mLabels[1] = (GLTextView) findViewById(R.id.texture);
        mLabels[2] = (GLTextView) findViewById(R.id.shadow);
        mLabels[3] = (GLTextView) findViewById(R.id.edging);
        mIndicator = (GLIndicator) findViewById(R.id.indicator);
        mIndicator.setPageCount(4);

        mTabPanels[0] = findViewById(R.id.filling_decor);
        mTabPanels[1] = findViewById(R.id.texture_decor);
        mTabPanels[2] = findViewById(R.id.shadow_decor);
        mTabPanels[3] = findViewById(R.id.edging_decor);

        mFillingProgress = (GLProgressBarView) findViewById(R.id.progressbar_filling);
        mShadowProgress = (GLProgressBarView) findViewById(R.id.progressbar_shadow);
        mEdgingAlphaProgress = (GLProgressBarView) findViewById(R.id.progressbar_edging_alpha);
        mEdgingThicknessProgress = (GLProgressBarView) findViewById(R.id.progressbar_edging_thickness);

        mFillingValue = (GLTextView) findViewById(R.id.filling_value);
        mEdgingAlphaValue = (GLTextView) findViewById(R.id.edging_alpha_value);
        mEdgingThicknessValue = (GLTextView) findViewById(R.id.edging_thickness_value);

        mFillingColorPanel = (GLImageView) findViewById(R.id.filling_color_pannel);
        mShadowColorPanel = (GLImageView) findViewById(R.id.shadow_color_pannel);
        mEdgingColorPanel = (GLImageView) findViewById(R.id.edging_color_pannel);

        mFillingColorValue = (GLTextView) findViewById(R.id.filling_color_value);
        mShadowColorValue = (GLTextView) findViewById(R.id.shadow_color_value);
        mEdgingColorValue = (GLTextView) findViewById(R.id.edging_color_value);
    }

    /**
     * Has to run after findViews, because it uses the views that method looked up.
     */
    private void bindListeners() {
        for (int i = 0; i < 4; i++) {
            mLabels[i].setOnClickListener(this);
            mTabPanels[i].setOnTouchListener(this);
        }

        mFillingColorPanel.setOnClickListener(this);
        mShadowColorPanel.setOnClickListener(this);
        mEdgingColorPanel.setOnClickListener(this);

        mFillingProgress.setProgressListener(this);
        mFillingProgress.setTouchListener(this);
        mShadowProgress.setProgressListener(this);
        mShadowProgress.setTouchListener(this);
        mEdgingAlphaProgress.setProgressListener(this);
        mEdgingAlphaProgress.setTouchListener(this);
        mEdgingThicknessProgress.setProgressListener(this);
        mEdgingThicknessProgress.setTouchListener(this);

        final GLDirectionPanel panel = (GLDirectionPanel) findViewById(R.id.shadow_direction);
        panel.setOnDirectionChangeListener(this);
        
        findViewById(R.id.texture_image).setOnClickListener(this);
        // Order must match mLabels and mTabPanels. updateTabState pairs elements[i] with the
        // label and panel at index i.
        setElements(new DecorElement[] { DecorElement.filling, DecorElement.texture, DecorElement.shadow,
                DecorElement.edging });
        // Falls back to the first element, filling, when no element is set or the current one is
        // not in the list.
        if (currentElement == DecorElement.invalid || !hasCurrentElement()) {
            currentElement = elements[0];
        }
        updateTabState(mPreviousType, currentElement);

    }

    /**
     * Highlights the label of newTab and shows its panel, and hides the other three. The old index
     * is searched only among tabs other than the new one, so it stays 0 when oldTab is absent or
     * equals newTab. Switching from shadow to edging passes indices 2 and 3 to animateSwitch.
     */
    private void updateTabState(DecorElement oldTab, DecorElement newTab) {
        int oldTabIndex = 0;
        int newTabIndex = 0;
        for (int i = 0; i < 4; i++) {
            if (elements[i] == newTab) {
                mLabels[i].setTextColor(getResources().getColor(R.color.xscreen_text_selector_press));
                mTabPanels[i].setVisibility(View.VISIBLE);
                newTabIndex = i;
            } else {
                if (oldTab == elements[i]) {
                    oldTabIndex = i;
                }
                mLabels[i].setTextColor(getResources().getColor(R.color.xscreen_text_selector_normal));
                mTabPanels[i].setVisibility(View.GONE);
            }
        }
        animateSwitch(mTabPanels, oldTabIndex, newTabIndex);
        mIndicator.setPosition(-1, newTabIndex);
    }

    @Override
    public void onDirectionChanged(boolean left, boolean up, boolean right, boolean down) {
        int dx = 0;
        int dy = 0;
        if (left) {
            dx = -1;
            dy = 0;
        } else if (up) {
            dx = 0;
            dy = -1;
        } else if (right) {
            dx = 1;
            dy = 0;
        } else if (down) {
            dx = 0;
            dy = 1;
        } else {
            dx = 0;
            dy = 0;
        }

        if (mDecorData != null) {
            if (mDecorData.shadow != null && mDecorData.shadow.radius == 0) {
                Toast.makeText(mContext, R.string.set_element_shadow_radius, Toast.LENGTH_SHORT).show();
            }
            final int x = (mDecorData.shadow == null ? 0 : mDecorData.shadow.offsetX) + dx;
            final int y = (mDecorData.shadow == null ? 0 : mDecorData.shadow.offsetY) + dy;
            mDecorData.setShadowOffset(x, y);
        }
    }

    @Override
    public void onProgressChanged(GLView view, float percentage, int value) {
        if (view != null) {
            switch (view.getId()) {
            case R.id.progressbar_filling:
                mFillingValue.setText(((int) (percentage * 100)) + " %");
                if (mDecorData != null) {
                    final int alpha = (int) (0xff * percentage);
                    mDecorData.setAlpha(alpha);
                }
                break;
            case R.id.progressbar_shadow:
                if (mDecorData != null) {
                    mDecorData.setShadowRadius(value);
                }
                break;

            case R.id.progressbar_edging_alpha:
                mEdgingAlphaValue.setText(((int) (percentage * 100)) + " %");
                if (mDecorData != null) {
                    mDecorData.setBorderAlpha(value);
                    mEdgingColorPanel.setBackgroundColor(mDecorData.border.color);
                    mEdgingColorValue.setText(ColorUtil.toRgbHex(mDecorData.border.color));
                }
                break;
            case R.id.progressbar_edging_thickness:
                mEdgingThicknessValue.setText((int) value + " px");
                if (mDecorData != null) {
                    mDecorData.setBorderWidth(value);
                }
                break;
            }
        }
    }

    @Override
    public void onStartDrag(GLView view) {
    }

    @Override
    public void onStopDrag(GLView view) {
    }

    @Override
    public void onTouchDown(GLView view, int value) {
        if (view != null) {
            switch (view.getId()) {
            case R.id.progressbar_filling:
                if (mDecorData != null) {
                    mDecorData.refreshShadow();
                }
                break;
            case R.id.progressbar_shadow:
                if (mDecorData != null) {
                    mDecorData.startEditShadowRadius();
                }
                break;
            case R.id.progressbar_edging_alpha:
                if (mDecorData != null) {
                    mDecorData.startEditBorderColor();
                }
                break;
            case R.id.progressbar_edging_thickness:
                if (mDecorData != null) {
                    mDecorData.startEditBorderWidth();
                }
                break;
            }
        }
    }

    @Override
    public void onTouchUp(GLView view, int value) {
        if (view != null) {
            switch (view.getId()) {
            case R.id.progressbar_filling:
                if (mDecorData != null) {
                    mDecorData.refreshBorder();
                }
                break;
            case R.id.progressbar_shadow:
                if (mDecorData != null) {
                    mDecorData.endEditShadowRadius();
                }
                break;
            case R.id.progressbar_edging_alpha:
                if (mDecorData != null) {
                    mDecorData.endEditBorderColor();
                }
                break;
            case R.id.progressbar_edging_thickness:
                if (mDecorData != null) {
                    mDecorData.endEditBorderWidth();
                }
                break;
            }
        }
    }

    @Override
    public void onClick(GLView view) {
        if (view != null) {
            mPreviousType = currentElement;
            switch (view.getId()) {
            case R.id.filling:
                currentElement = DecorElement.filling;
                updateTabState(mPreviousType, currentElement);
                break;
            case R.id.texture:
                currentElement = DecorElement.texture;
                updateTabState(mPreviousType, currentElement);
                break;
            case R.id.shadow:
                currentElement = DecorElement.shadow;
                updateTabState(mPreviousType, currentElement);
                break;
            case R.id.edging:
                currentElement = DecorElement.edging;
                updateTabState(mPreviousType, currentElement);
                break;
            case R.id.filling_color_pannel:
                showColorPicker(mFillingColorPanel, mFillingColorValue, mDecorData.color);
                break;
            case R.id.texture_image:
                // The event goes to the view three GL parents up, and only when that view is an
                // EventFilter; otherwise the click does nothing.
                if (getGLParent().getGLParent().getGLParent() instanceof EventFilter) {
                    ((EventFilter) getGLParent().getGLParent().getGLParent()).accept(this, 12,
                            0, 0, null);
                }
                break;
            case R.id.shadow_color_pannel:
                showColorPicker(mShadowColorPanel, mShadowColorValue, mDecorData.shadow.color);
                break;
            case R.id.edging_color_pannel:
                showColorPicker(mEdgingColorPanel, mEdgingColorValue, mDecorData.border.color);
                break;
            }
        }
    }

    /**
     * Reuses one dialog for all three panels and only updates its color on later calls. The
     * listener is replaced on each call, so only the panel that opened the dialog last gets
     * updates, and that panel's identity picks which item field changes.
     */
    private void showColorPicker(final GLImageView panel, final GLTextView valueView, int color) {
        if (colorPicker == null) {
            colorPicker = new ColorPickerDialog(mContext, color);
        } else {
            colorPicker.setColor(color);
        }
        colorPicker.setOnColorChangedListener(new ColorPickerView.OnColorChangedListener() {

            @Override
            public void onColorChanged(int color) {
                if (panel != null) {
                    panel.setBackgroundColor(color);
                }
                if (valueView != null) {
                    valueView.setText(ColorUtil.toRgbHex(color));
                }
                if (mDecorData != null) {
                    // A picked filling color carries its own alpha, so the filling slider and
                    // label are synced with it: alpha 0x80 gives 128 and 50 %. The shadow and
                    // border writes are wrapped in their start and end calls, as the slider edits
                    // are.
                    if (mFillingColorPanel == panel) {
                        mDecorData.refreshShadow();
                        mDecorData.setColor(color);
                        mDecorData.refreshBorder();

                        final int fillingAlpha = Color.alpha(color);
                        mFillingProgress.setValue(fillingAlpha);
                        mFillingValue.setText((int) (fillingAlpha * 100f / 0xff) + " %");
                    } else if (mShadowColorPanel == panel) {
                        mDecorData.startEditShadowColor();
                        mDecorData.setShadowColor(color);
                        mDecorData.endEditShadowColor();
                    } else if (mEdgingColorPanel == panel) {
                        mDecorData.startEditBorderColor();
                        mDecorData.setBorderColor(color);
                        mDecorData.endEditBorderColor();

                        final int alpha = Color.alpha(color);
                        mEdgingAlphaProgress.setValue(alpha);
                        mEdgingAlphaValue.setText((int) (alpha * 100f / 0xff) + " %");
                    }
                }
            }
        });
        colorPicker.setAlphaEnabled(true);
        colorPicker.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                // The dialog is added to dialogs just before show and stays there until this
                // dismiss callback removes it.
                dialogs.remove(colorPicker);
            }
        });
        dialogs.add(colorPicker);
        colorPicker.show();
    }

    /**
     * Views looked up in findViews; each one is null until onFinishInflate has run.
     */
    private GLIndicator mIndicator;
    private GLProgressBarView mFillingProgress;
    private GLProgressBarView mShadowProgress;
    private GLProgressBarView mEdgingAlphaProgress;
    private GLProgressBarView mEdgingThicknessProgress;

    private GLTextView mFillingValue;
    private GLTextView mEdgingAlphaValue;
    private GLTextView mEdgingThicknessValue;

    private GLImageView mFillingColorPanel;
    private GLImageView mShadowColorPanel;
    private GLImageView mEdgingColorPanel;

    private GLTextView mFillingColorValue;
    private GLTextView mShadowColorValue;
    private GLTextView mEdgingColorValue;

    /**
     * Starts invalid, so the first updateTabState finds no old tab and uses index 0.
     */
    private DecorElement mPreviousType = DecorElement.invalid;
    /**
     * Fixed four-slot arrays that findViews fills by index.
     */
    private GLTextView[] mLabels = new GLTextView[] { null, null, null, null };
    private GLView[] mTabPanels = new GLView[] { null, null, null, null };

    @Override
    public void refresh() {
        super.refresh();
        updateTabState(mPreviousType, currentElement);
    }
}

/*
 * Edits one ImageShapeData through a five-tab panel (filling, fillet, texture, shadow, edging)
 * that uses sliders, color swatches and a direction pad. After inflation the child views are
 * looked up and then wired, and setDecorData pushes the data's current values into the bars and
 * labels. During a slider gesture onTouchDown, onProgressChanged and onTouchUp call paired methods
 * on the data around each value change, and the labels are updated as the bar moves. Tab clicks
 * move currentElement, and updateTabs shows only the matching panel and moves the indicator. The
 * color swatches share one picker dialog, which sits in the inherited dialogs list while it is
 * shown.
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
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.data.ImageShapeData;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.dialog.ColorPickerDialog;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.widget.ColorPickerView;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.widget.EventFilter;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.widget.GLDirectionPanel;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.widget.GLIndicator;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.widget.GLProgressBarView;

/**
 * One instance handles tab clicks, swatch clicks, slider progress and touch events, and direction
 * events, because bindListeners registers it on every control; each callback dispatches on the
 * view id.
 */
public class XScreenSquareDecor extends XScreenDecor implements GLView.OnClickListener, GLDirectionPanel.OnDirectionChangeListener, GLProgressBarView.ProgressListener,
        GLProgressBarView.TouchListener {
    /**
     * Null until setDecorData is called; the slider, direction, refresh and color-callback paths
     * skip their writes while it is null.
     */
    private ImageShapeData decorData;
    private GLProgressBarView fillingBar;
    private GLProgressBarView filletBar;
    private GLProgressBarView shadowBar;
    private GLProgressBarView edgingAlphaBar;
    private GLProgressBarView edgingThicknessBar;

    private GLIndicator indicator;

    /**
     * tabs and tabPanels are parallel to the elements array set in bindListeners: index i in all
     * three refers to the same element, and updateTabs relies on that pairing.
     */
    private GLTextView[] tabs = new GLTextView[]{null, null, null, null, null};
    private GLView[] tabPanels = new GLView[]{null, null, null, null, null};

    private GLTextView fillingValue;
    private GLTextView filletValue;
    private GLTextView edgingAlphaValue;
    private GLTextView edgingThicknessValue;

    private GLImageView fillingColorPanel;
    private GLImageView shadowColorPanel;
    private GLImageView edgingColorPanel;

    private GLTextView fillingColorText;
    private GLTextView shadowColorText;
    private GLTextView edgingColorText;

    public XScreenSquareDecor(Context context) {
        super(context);
    }

    public XScreenSquareDecor(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XScreenSquareDecor(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * bindViews must run before bindListeners, which attaches listeners to the fields it fills and
     * ends with updateTabs, which needs the indicator and panels.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        bindViews();
        bindListeners();
    }

    /**
     * Replacing the data re-syncs every control; passing null leaves the controls showing the
     * previous values.
     */
    public void setDecorData(ImageShapeData decorData) {
        this.decorData = decorData;
        refreshValues();
    }

    private void refreshValues() {
        if (decorData != null) {
            fillingColorPanel.setBackgroundColor(decorData.color);
            fillingColorText.setText(ColorUtil.toRgbHex(decorData.color));

            // A 0 to 255 range makes the bar value equal the fill alpha; for alpha 128 the label
            // shows (int)(128*100/255f) = 50 %.
            fillingBar.setRange(0, 255);
            fillingBar.updateStep(true);
            int alpha = Color.alpha(decorData.color);
            fillingBar.setValue(alpha);
            fillingValue.setText(((int) (alpha * 100.0f / 255.0f)) + " %");

            // The fillet is measured against the shorter side: width 200, height 100 and radius 25
            // give range 0 to 100 and a label of 25 %.
            filletBar.setRange(0, Math.min(decorData.width, decorData.height));
            filletBar.updateStep(true);
            filletBar.setValue(decorData.edgeRadius);
            filletValue.setText(((int) (decorData.edgeRadius * 100.0f / Math.min(decorData.width, decorData.height))) + " %");

            shadowColorPanel.setBackgroundColor(decorData.shadow.color);
            shadowColorText.setText(ColorUtil.toRgbHex(decorData.shadow.color));

            // The shadow radius has no text label here, so only the bar shows it.
            shadowBar.setRange(0, 50);
            shadowBar.updateStep(false);
            shadowBar.setValue(decorData.shadow.radius);

            // Integer arithmetic truncates: alpha 128 gives 12800/255 = 50 %. The alpha variable
            // is reused here for the border, not the fill.
            alpha = Color.alpha(decorData.border.color);
            edgingAlphaValue.setText((alpha * 100 / 255) + " %");
            edgingThicknessValue.setText(decorData.border.width + " px");

            edgingColorPanel.setBackgroundColor(decorData.border.color);
            edgingColorText.setText(ColorUtil.toRgbHex(decorData.border.color));

            // The border bars get their ranges before their values, as the other bars do above.
            edgingAlphaBar.setRange(0, 255);
            edgingAlphaBar.updateStep(true);
            edgingThicknessBar.setRange(0, 100);
            edgingThicknessBar.updateStep(false);
            edgingAlphaBar.setValue(alpha);
            edgingThicknessBar.setValue(decorData.border.width);
        }
    }

    /**
     * The order filling, fillet, texture, shadow, edging must match the elements array in
     * bindListeners, and the indicator's page count of 5 matches the five tabs.
     */
    private void bindViews() {
        tabs[0] = (GLTextView) findViewById(R.id.filling);
        tabs[1] = (GLTextView) findViewById(R.id.fillet);
        tabs[2] = (GLTextView) findViewById(R.id.texture);
        tabs[3] = (GLTextView) findViewById(R.id.shadow);
        tabs[4] = (GLTextView) findViewById(R.id.edging);

        indicator = (GLIndicator) findViewById(R.id.indicator);
        indicator.setPageCount(5);

        tabPanels[0] = findViewById(R.id.filling_decor);
        tabPanels[1] = findViewById(R.id.fillet_decor);
        tabPanels[2] = findViewById(R.id.texture_decor);
        tabPanels[3] = findViewById(R.id.shadow_decor);
        tabPanels[4] = findViewById(R.id.edging_decor);

        fillingBar = (GLProgressBarView) findViewById(R.id.progressbar_filling);
        filletBar = (GLProgressBarView) findViewById(R.id.progressbar_fillet);
        shadowBar = (GLProgressBarView) findViewById(R.id.progressbar_shadow);
        edgingAlphaBar = (GLProgressBarView) findViewById(R.id.progressbar_edging_alpha);
        edgingThicknessBar = (GLProgressBarView) findViewById(R.id.progressbar_edging_thickness);

        fillingValue = (GLTextView) findViewById(R.id.filling_value);
        filletValue = (GLTextView) findViewById(R.id.fillet_value);
        edgingAlphaValue = (GLTextView) findViewById(R.id.edging_alpha_value);
        edgingThicknessValue = (GLTextView) findViewById(R.id.edging_thickness_value);

        fillingColorPanel = (GLImageView) findViewById(R.id.filling_color_pannel);
        shadowColorPanel = (GLImageView) findViewById(R.id.shadow_color_pannel);
        edgingColorPanel = (GLImageView) findViewById(R.id.edging_color_pannel);

        fillingColorText = (GLTextView) findViewById(R.id.filling_color_value);
        shadowColorText = (GLTextView) findViewById(R.id.shadow_color_value);
        edgingColorText = (GLTextView) findViewById(R.id.edging_color_value);
    }

    private void bindListeners() {
        for (int i = 0; i < 5; i++) {
            tabs[i].setOnClickListener(this);
        }

        fillingColorPanel.setOnClickListener(this);
        shadowColorPanel.setOnClickListener(this);
        edgingColorPanel.setOnClickListener(this);

        fillingBar.setProgressListener(this);
        fillingBar.setTouchListener(this);
        filletBar.setProgressListener(this);
        filletBar.setTouchListener(this);
        shadowBar.setProgressListener(this);
        shadowBar.setTouchListener(this);
        edgingAlphaBar.setProgressListener(this);
        edgingAlphaBar.setTouchListener(this);
        edgingThicknessBar.setProgressListener(this);
        edgingThicknessBar.setTouchListener(this);

        GLDirectionPanel panel = (GLDirectionPanel) findViewById(R.id.shadow_direction);
        panel.setOnDirectionChangeListener(this);

        findViewById(R.id.texture_image).setOnClickListener(this);

        // This order defines what index i means in tabs, tabPanels and the loops over 5.
        setElements(new DecorElement[]{DecorElement.filling, DecorElement.filleter, DecorElement.texture, DecorElement.shadow, DecorElement.edging});

        // If there is no valid current element yet, it falls back to filling, so updateTabs always
        // finds one matching tab.
        if (currentElement == DecorElement.invalid || !hasCurrentElement()) {
            currentElement = elements[0];
        }
        updateTabs(previousElement, currentElement);
    }

    @Override
    public void onDirectionChanged(boolean left, boolean up, boolean right, boolean down) {
        // each direction shifts the shadow offset by one step on a single axis
        int x = 0;
        int y = 0;
        // Only the first flag that is set counts, in the order left, up, right, down.
        if (left) {
            x = -1;
        } else if (up) {
            y = -1;
        } else if (right) {
            x = 1;
        } else if (down) {
            y = 1;
        }
        if (decorData != null) {
            // The toast is only a hint: the offset below is still applied when the radius is 0.
            if (decorData.shadow != null && decorData.shadow.radius == 0) {
                Toast.makeText(mContext, R.string.set_element_shadow_radius, Toast.LENGTH_SHORT).show();
            }
            // With no shadow object the offset starts from 0; otherwise a step is added to the
            // stored offset, so pressing up at (3, 2) gives (3, 1).
            int offsetX = decorData.shadow == null ? 0 : decorData.shadow.offsetX;
            int offsetY = decorData.shadow == null ? 0 : decorData.shadow.offsetY;
            decorData.setShadowOffset(x + offsetX, y + offsetY);
        }
    }

    /**
     * Highlights the tab and shows the panel whose element matches currentElement, and hides the
     * others. pre stays 0 when previousElement is absent or equals currentElement, because the
     * matching index goes into the first branch. For example, shadow to edging gives pre 3 and now
     * 4, but fillet to fillet gives pre 0 and now 1.
     */
    private void updateTabs(DecorElement previousElement, DecorElement currentElement) {
        int pre = 0;
        int now = 0;
        for (int i = 0; i < 5; i++) {
            if (elements[i] == currentElement) {
                tabs[i].setTextColor(getResources().getColor(R.color.xscreen_text_selector_press));
                tabPanels[i].setVisibility(View.VISIBLE);
                now = i;
            } else {
                if (previousElement == elements[i]) {
                    pre = i;
                }
                tabs[i].setTextColor(getResources().getColor(R.color.xscreen_text_selector_normal));
                tabPanels[i].setVisibility(View.GONE);
            }
        }
        animateSwitch(tabPanels, pre, now);
        indicator.setPosition(-1, now);
    }

    /**
     * Called as a bar moves, between onTouchDown and onTouchUp. Percentage labels come from the
     * ratio, and writes to the data use either the ratio or the raw bar value, depending on the
     * bar.
     */
    @Override
    public void onProgressChanged(GLView glview, float progressRatio, int progressValue) {
        if (glview == null) {
            return;
        }
        switch (glview.getId()) {
            default:
                break;
            case R.id.progressbar_filling:
                // The filling alpha is derived from the ratio: at 0.5 the label is 50 % and the
                // alpha is (int)(127.5) = 127.
                fillingValue.setText((int) (progressRatio * 100) + " %");
                if (decorData != null) {
                    decorData.setAlpha((int) (255.0f * progressRatio));
                }
                break;
            case R.id.progressbar_fillet:
                filletValue.setText((int) (progressRatio * 100) + " %");
                if (decorData != null) {
                    // The fillet radius is the raw bar value, in the same units as the shorter
                    // side that bounds the range.
                    decorData.applyEdgeRadius(progressValue);
                }
                break;
            case R.id.progressbar_shadow:
                if (decorData != null) {
                    decorData.setShadowRadius(progressValue);
                }
                break;
            case R.id.progressbar_edging_alpha:
                edgingAlphaValue.setText(((int) (progressRatio * 100)) + " %");
                if (decorData != null) {
                    // The edging bar's 0 to 255 range lets progressValue be used directly as the
                    // alpha; the border color is read back afterwards so that the swatch and hex
                    // text include the new alpha.
                    decorData.setBorderAlpha(progressValue);
                    edgingColorPanel.setBackgroundColor(decorData.border.color);
                    edgingColorText.setText(ColorUtil.toRgbHex(decorData.border.color));
                }
                break;
            case R.id.progressbar_edging_thickness:
                edgingThicknessValue.setText(progressValue + " px");
                if (decorData != null) {
                    decorData.setBorderWidth(progressValue);
                }
                break;
        }
    }

    /**
     * Drag callbacks do nothing; the paired calls on the data are made from the touch callbacks
     * instead.
     */
    @Override
    public void onStartDrag(GLView glview) {
    }

    @Override
    public void onStopDrag(GLView glview) {
    }


    /**
     * Each bar calls a method on the data here that pairs with the one onTouchUp calls: begin and
     * end for the fillet, start and end for the shadow radius, border color and border width. The
     * filling bar calls refreshShadow here and refreshBorder on release, the same two calls that
     * surround setColor in the color callback.
     */
    @Override
    public void onTouchDown(GLView glview, int progressValue) {
        if (glview == null) {
            return;
        }
        switch (glview.getId()) {
            default:
                break;
            case R.id.progressbar_filling:
                if (decorData != null) {
                    decorData.refreshShadow();
                }
                break;
            case R.id.progressbar_fillet:
                if (decorData != null) {
                    decorData.beginEdgeRadiusEdit();
                }
                break;
            case R.id.progressbar_shadow:
                if (decorData != null) {
                    decorData.startEditShadowRadius();
                }
                break;
            case R.id.progressbar_edging_alpha:
                if (decorData != null) {
                    decorData.startEditBorderColor();
                }
                break;
            case R.id.progressbar_edging_thickness:
                if (decorData != null) {
                    decorData.startEditBorderWidth();
                }
                break;
        }
    }

    /**
     * Closes the pairing opened in onTouchDown for the same bar id.
     */
    @Override
    public void onTouchUp(GLView glview, int progressValue) {
        if (glview == null) {
            return;
        }
        switch (glview.getId()) {
            default:
                break;
            case R.id.progressbar_filling:
                if (decorData != null) {
                    decorData.refreshBorder();
                }
                break;
            case R.id.progressbar_fillet:
                if (decorData != null) {
                    decorData.endEdgeRadiusEdit();
                }
                break;
            case R.id.progressbar_shadow:
                if (decorData != null) {
                    decorData.endEditShadowRadius();
                }
                break;
            case R.id.progressbar_edging_alpha:
                if (decorData != null) {
                    decorData.endEditBorderColor();
                }
                break;
            case R.id.progressbar_edging_thickness:
                if (decorData != null) {
                    decorData.endEditBorderWidth();
                }
                break;
        }
    }

    @Override
    public void onClick(GLView glview) {
        if (glview == null) {
            return;
        }
        // Saved on every click, including swatch and texture clicks; those leave previousElement
        // equal to currentElement, which refresh then passes to updateTabs.
        previousElement = currentElement;
        switch (glview.getId()) {
            default:
                break;
            case R.id.filling:
                currentElement = DecorElement.filling;
                updateTabs(previousElement, currentElement);
                break;
            case R.id.fillet:
                currentElement = DecorElement.filleter;
                updateTabs(previousElement, currentElement);
                break;
            case R.id.texture:
                currentElement = DecorElement.texture;
                updateTabs(previousElement, currentElement);
                break;
            case R.id.shadow:
                currentElement = DecorElement.shadow;
                updateTabs(previousElement, currentElement);
                break;
            case R.id.edging:
                currentElement = DecorElement.edging;
                updateTabs(previousElement, currentElement);
                break;
            // The receiver is looked up three GL levels up; if that ancestor is not an
            // EventFilter, the click has no effect.
            case R.id.texture_image:
                // hand the texture request (code 12) to the enclosing container
                if (getGLParent().getGLParent().getGLParent() instanceof EventFilter) {
                    ((EventFilter) getGLParent().getGLParent().getGLParent()).accept(XScreenSquareDecor.this, 12, 0, 0, null);
                }
                break;
            // Each swatch opens the picker seeded with the current color of its part.
            case R.id.filling_color_pannel:
                showColorPicker(fillingColorPanel, fillingColorText, decorData.color);
                break;
            case R.id.shadow_color_pannel:
                showColorPicker(shadowColorPanel, shadowColorText, decorData.shadow.color);
                break;
            case R.id.edging_color_pannel:
                showColorPicker(edgingColorPanel, edgingColorText, decorData.border.color);
                break;
        }
    }

    /**
     * Reuses one inherited dialog: it is created with initColor on the first call and re-seeded
     * with setColor afterwards. The color listener is replaced on every call, so picks go to the
     * swatch and label most recently passed in. The dialog is added to dialogs before show and
     * removed from it on dismiss.
     */
    private void showColorPicker(final GLImageView view, final GLTextView label, int initColor) {
        if (colorPicker == null) {
            colorPicker = new ColorPickerDialog(mContext, initColor);
        } else {
            colorPicker.setColor(initColor);
        }
        colorPicker.setOnColorChangedListener(new ColorPickerView.OnColorChangedListener() {
            @Override
            public void onColorChanged(int color) {
                if (view != null) {
                    view.setBackgroundColor(color);
                }
                if (label != null) {
                    label.setText(ColorUtil.toRgbHex(color));
                }
                if (decorData != null) {
                    // Which part to change is chosen by comparing the captured view reference with
                    // the three swatch fields.
                    if (fillingColorPanel == view) {
                        decorData.refreshShadow();
                        decorData.setColor(color);
                        decorData.refreshBorder();
                        // The picked color carries its own alpha, so the filling bar and label are
                        // synced to it; alpha 255 shows 100 %.
                        int fillingAlpha = Color.alpha(color);
                        fillingBar.setValue(fillingAlpha);
                        fillingValue.setText(((int) (fillingAlpha * 100.0f / 255.0f)) + " %");
                    } else if (shadowColorPanel == view) {
                        // The shadow color change is wrapped in start and end calls, in the same
                        // way the slider gestures wrap their edits.
                        decorData.startEditShadowColor();
                        decorData.setShadowColor(color);
                        decorData.endEditShadowColor();
                    } else if (edgingColorPanel == view) {
                        decorData.startEditBorderColor();
                        decorData.setBorderColor(color);
                        decorData.endEditBorderColor();
                        // The edging alpha bar follows the alpha of the picked border color, just
                        // as the filling bar does above.
                        int alpha = Color.alpha(color);
                        edgingAlphaBar.setValue(alpha);
                        edgingAlphaValue.setText(((int) (alpha * 100.0f / 255.0f)) + " %");
                    }
                }
            }
        });
        // Alpha is enabled so that the picked color's alpha channel feeds the alpha bars that are
        // synced in the callback above.
        colorPicker.setAlphaEnabled(true);
        colorPicker.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                dialogs.remove(colorPicker);
            }
        });
        dialogs.add(colorPicker);
        colorPicker.show();
    }

    /**
     * Re-ranges the fillet bar to the current shorter side, then reapplies the radius from the
     * bar's ratio scaled by that side. For example, a ratio of 0.2 on a 300 by 150 shape gives
     * (int)(0.2*150) = 30.
     */
    public void syncFilletBar() {
        if (decorData != null) {
            filletBar.setRange(0, Math.min(decorData.width, decorData.height));
            filletBar.updateStep(true);
            decorData.applyEdgeRadius((int) (filletBar.getProgressRatio() * (Math.min(decorData.width, decorData.height))));
        }
    }

    /**
     * After the base refresh, reapplies the tab highlight, panel visibility and indicator position
     * from the stored elements, and runs animateSwitch again.
     */
    @Override
    public void refresh() {
        super.refresh();
        updateTabs(previousElement, currentElement);
    }
}

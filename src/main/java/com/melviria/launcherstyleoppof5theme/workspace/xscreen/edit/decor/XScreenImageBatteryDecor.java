/*
 * Edits the styling of a battery element through three tabs: background, gauge and shadow.
 * setElement stores a ShapeColorItem and refreshValues fills the sliders, percentage texts, hex
 * texts and color swatches from it. For a BatteryShapeData the two sliders on each tab hold an
 * alpha byte and an edge radius; for a CirqueBatteryItem the same sliders hold outer and inner
 * ring radii. Each slider drag is bracketed by onTouchDown and onTouchUp, which open and close an
 * edit on the element, while onProgressChanged applies the values in between. Color swatches open
 * one shared ColorPickerDialog that writes back the same way, and tab clicks and refresh go
 * through updateTabs.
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
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.dialog.ColorPickerDialog;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.data.BatteryShapeData;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.data.CirqueBatteryItem;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.data.ShapeColorItem;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.widget.ColorPickerView;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.widget.GLDirectionPanel;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.widget.GLIndicator;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.widget.GLProgressBarView;

public class XScreenImageBatteryDecor extends XScreenDecor implements GLView.OnClickListener, GLProgressBarView.ProgressListener,
        GLProgressBarView.TouchListener {
    /**
     * Index order must match the DecorElement array given to setElements in bindListeners (0
     * background, 1 gauge, 2 shadow), because updateTabs pairs elements[i] with tabLabels[i].
     */
    private GLTextView[] tabLabels = {null, null, null};

    /**
     * Content container for each tab, indexed like tabLabels; after updateTabs only the selected
     * tab's container is VISIBLE and the others are GONE.
     */
    private GLView[] tabDecors = {null, null, null};

    private GLIndicator indicator;

    /**
     * For a BatteryShapeData this holds the background alpha in 0..255; for a CirqueBatteryItem it
     * holds width / 2 minus the outer background radius.
     */
    private GLProgressBarView backgroundOpacityBar;

    /**
     * For a BatteryShapeData this holds the background edge radius in 0..100; for a
     * CirqueBatteryItem it holds width / 2 minus the inner background radius.
     */
    private GLProgressBarView backgroundThicknessBar;

    /**
     * Gauge counterpart of backgroundOpacityBar: an alpha byte for BatteryShapeData, an
     * outer-radius offset for CirqueBatteryItem.
     */
    private GLProgressBarView gaugeOpacityBar;

    /**
     * Gauge counterpart of backgroundThicknessBar: an edge radius for BatteryShapeData, an
     * inner-radius offset for CirqueBatteryItem.
     */
    private GLProgressBarView gaugeThicknessBar;

    private GLTextView backgroundOpacityText;

    private GLTextView backgroundThicknessText;

    private GLTextView gaugeOpacityText;

    private GLTextView gaugeThicknessText;

    /**
     * refreshValues relabels this row as roundness or as inside, depending on the element type.
     */
    private GLTextView backgroundThicknessLabel;

    private GLTextView gaugeThicknessLabel;

    /**
     * Shows the current background color; clicking it opens the color picker, whose listener
     * identifies this property by comparing its panel argument with this reference.
     */
    private GLImageView backgroundColorPanel;

    private GLTextView backgroundColorText;

    private GLImageView gaugeColorPanel;

    private GLTextView gaugeColorText;

    private GLImageView shadowColorPanel;

    private GLTextView shadowColorText;

    /**
     * Holds the shadow radius in 0..50 and writes it to the element unchanged.
     */
    private GLProgressBarView shadowBar;

    private GLDirectionPanel shadowDirection;

    /**
     * Item being edited, set through setElement. Slider, touch and direction handlers leave it
     * alone while it is null.
     */
    private ShapeColorItem element;

    public XScreenImageBatteryDecor(Context context) {
        super(context);
    }

    public XScreenImageBatteryDecor(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XScreenImageBatteryDecor(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        bindViews();
        bindListeners();
    }

    /**
     * refreshValues writes into the bound views, so this is meant to be called after
     * onFinishInflate has run.
     */
    public void setElement(ShapeColorItem element) {
        this.element = element;
        refreshValues();
    }

    /**
     * Picks the layout by runtime type; a ShapeColorItem that is neither BatteryShapeData nor
     * CirqueBatteryItem leaves every view as it was.
     */
    private void refreshValues() {
        if (element != null) {
            if (element instanceof BatteryShapeData) {
                final int bgColor = ((BatteryShapeData) element).backgroundColor;
                backgroundColorPanel.setBackgroundColor(bgColor);
                backgroundColorText.setText(ColorUtil.toRgbHex(bgColor));

                // The range spans the whole alpha byte, so onProgressChanged can shift the slider
                // value straight into the top eight bits of the color.
                backgroundOpacityBar.setRange(0x00, 0xFF);
                backgroundOpacityBar.updateStep(true);
                final int alpha = Color.alpha(bgColor);
                backgroundOpacityBar.setValue(alpha);
                // The alpha byte is shown as a truncated percentage: 128 gives 128 * 100 / 255 =
                // 50.19, displayed as "50 %".
                backgroundOpacityText.setText((int) (alpha * 100.0f / 255) + " %");

                backgroundThicknessBar.setRange(0, 100);
                backgroundThicknessBar.updateStep(true);
                final int edgeRadius = ((BatteryShapeData) element).backgroundEdgeRadius;
                backgroundThicknessBar.setValue(edgeRadius);
                // The edge radius range is 0..100, so the radius shows as its own number: 40
                // displays "40 %".
                backgroundThicknessText.setText((int) (edgeRadius * 100.0f / 100) + " %");

                backgroundThicknessLabel.setText(R.string.xscreen_roundness);

                final int gaugeColor = ((BatteryShapeData) element).gaugeColor;
                gaugeColorPanel.setBackgroundColor(gaugeColor);
                gaugeColorText.setText(ColorUtil.toRgbHex(gaugeColor));

                gaugeOpacityBar.setRange(0x00, 0xFF);
                gaugeOpacityBar.updateStep(true);
                final int gaugeAlpha = Color.alpha(gaugeColor);
                gaugeOpacityBar.setValue(gaugeAlpha);
                gaugeOpacityText.setText((int) (gaugeAlpha * 100.0f / 255) + " %");

                gaugeThicknessBar.setRange(0, 100);
                gaugeThicknessBar.updateStep(true);
                final int gaugeEdgeRadius = ((BatteryShapeData) element).gaugeEdgeRadius;
                gaugeThicknessBar.setValue(gaugeEdgeRadius);
                gaugeThicknessText.setText((int) (gaugeEdgeRadius * 100.0f / 100) + " %");

                gaugeThicknessLabel.setText(R.string.xscreen_roundness);

                // The shadow row has no percentage text; only the swatch, the hex value and the
                // slider are refreshed.
                shadowColorPanel.setBackgroundColor(element.shadow.color);
                shadowColorText.setText(ColorUtil.toRgbHex(element.shadow.color));
                shadowBar.setRange(0, 50);
                shadowBar.updateStep(false);
                shadowBar.setValue(element.shadow.radius);

            } else if (element instanceof CirqueBatteryItem) {
                final int bgColor = ((CirqueBatteryItem) element).backgroundColor;
                backgroundColorPanel.setBackgroundColor(bgColor);
                backgroundColorText.setText(ColorUtil.toRgbHex(bgColor));

                // The slider measures how far the outer radius sits inside half the width. With
                // width 200 and bgOutsideRadius 80 the range is 0..100 and the value is 100 - 80 =
                // 20; the int cast drops any fraction of the radius.
                backgroundOpacityBar.setRange(0, element.width / 2);
                backgroundOpacityBar.updateStep(true);
                float radius = ((CirqueBatteryItem) element).bgOutsideRadius;
                int value = element.width / 2 - (int) radius;
                backgroundOpacityBar.setValue(value);
                // The percentage comes from the element's outer scale rather than from the slider
                // value.
                backgroundOpacityText.setText((int) (((CirqueBatteryItem) element).getBgOuterScale() * 100) + " %");

                ((GLTextView) findViewById(R.id.opacity_text_background)).setText(R.string.xscreen_outside);

                // The inner ring uses the same offset scheme as the outer ring, measured from
                // width / 2.
                backgroundThicknessBar.setRange(0, element.width / 2);
                backgroundThicknessBar.updateStep(true);
                radius = ((CirqueBatteryItem) element).bgInsideRadius;
                value = element.width / 2 - (int) radius;
                backgroundThicknessBar.setValue(value);
                // value * 200 / width equals value / (width / 2) * 100: with width 200 and
                // bgInsideRadius 50 the value is 50 and the text reads "50 %".
                backgroundThicknessText.setText((int) (value * 200.0f / element.width) + " %");

                backgroundThicknessLabel.setText(R.string.xscreen_inside);

                final int gaugeColor = ((CirqueBatteryItem) element).gaugeColor;
                gaugeColorPanel.setBackgroundColor(gaugeColor);
                gaugeColorText.setText(ColorUtil.toRgbHex(gaugeColor));

                // Gauge ring follows the same offset scheme as the background ring above.
                gaugeOpacityBar.setRange(0, element.width / 2);
                gaugeOpacityBar.updateStep(true);
                radius = ((CirqueBatteryItem) element).gaugeOutsideRadius;
                value = element.width / 2 - (int) radius;
                gaugeOpacityBar.setValue(value);
                gaugeOpacityText.setText((int) (((CirqueBatteryItem) element).getGaugeOuterScale() * 100) + " %");

                ((GLTextView) findViewById(R.id.opacity_text_gauge)).setText(R.string.xscreen_outside);

                gaugeThicknessBar.setRange(0, element.width / 2);
                gaugeThicknessBar.updateStep(true);
                radius = ((CirqueBatteryItem) element).gaugeInsideRadius;
                value = element.width / 2 - (int) radius;
                gaugeThicknessBar.setValue(value);
                gaugeThicknessText.setText((int) (value * 200.0f / element.width) + " %");

                gaugeThicknessLabel.setText(R.string.xscreen_inside);

                // Shadow values are read the same way for both element types.
                shadowColorPanel.setBackgroundColor(element.shadow.color);
                shadowColorText.setText(ColorUtil.toRgbHex(element.shadow.color));
                shadowBar.setRange(0, 50);
                shadowBar.updateStep(false);
                shadowBar.setValue(element.shadow.radius);
            }

        }

    }

    private void bindViews() {
        // Each lookup is cast to the type the layout is expected to hold; a view of another type
        // under these ids throws ClassCastException here.
        tabLabels[0] = (GLTextView) findViewById(R.id.background);
        tabLabels[1] = (GLTextView) findViewById(R.id.gauge);
        tabLabels[2] = (GLTextView) findViewById(R.id.shadow);

        indicator = (GLIndicator) findViewById(R.id.indicator);
        // Three pages, one per tab, so indicator positions match tab indices 0..2.
        indicator.setPageCount(3);

        tabDecors[0] = findViewById(R.id.background_decor);
        tabDecors[1] = findViewById(R.id.gauge_decor);
        tabDecors[2] = findViewById(R.id.shadow_decor);

        backgroundOpacityBar = (GLProgressBarView) findViewById(R.id.progressbar_opacity_background);
        backgroundThicknessBar = (GLProgressBarView) findViewById(R.id.progressbar_thickness_background);
        gaugeOpacityBar = (GLProgressBarView) findViewById(R.id.progressbar_opacity_gauge);
        gaugeThicknessBar = (GLProgressBarView) findViewById(R.id.progressbar_thickness_gauge);
        shadowBar = (GLProgressBarView) findViewById(R.id.progressbar_shadow);

        backgroundOpacityText = (GLTextView) findViewById(R.id.opacity_value_background);
        backgroundThicknessText = (GLTextView) findViewById(R.id.thickness_value_background);
        gaugeOpacityText = (GLTextView) findViewById(R.id.opacity_value_gauge);
        gaugeThicknessText = (GLTextView) findViewById(R.id.thickness_value_gauge);

        backgroundThicknessLabel = (GLTextView) findViewById(R.id.thickness_text_background);
        gaugeThicknessLabel = (GLTextView) findViewById(R.id.thickness_text_gauge);

        backgroundColorPanel = (GLImageView) findViewById(R.id.color_panel_background);
        backgroundColorText = (GLTextView) findViewById(R.id.color_value_background);

        gaugeColorPanel = (GLImageView) findViewById(R.id.color_panel_gauge);
        gaugeColorText = (GLTextView) findViewById(R.id.color_value_gauge);

        shadowColorText = (GLTextView) findViewById(R.id.shadow_color_value);
        // The id is spelled as declared in the layout; onClick matches on the same spelling.
        shadowColorPanel = (GLImageView) findViewById(R.id.shadow_color_pannel);

        shadowDirection = (GLDirectionPanel) findViewById(R.id.shadow_direction);
    }

    private void bindListeners() {
        // This view is the click listener for all three tabs and all three swatches, and the
        // progress and touch listener for all five sliders, so every handler dispatches on the
        // view id.
        for (int i = 0; i < 3; i++) {
            tabLabels[i].setOnClickListener(this);
        }
        backgroundColorPanel.setOnClickListener(this);
        gaugeColorPanel.setOnClickListener(this);
        shadowColorPanel.setOnClickListener(this);

        shadowBar.setProgressListener(this);
        shadowBar.setTouchListener(this);

        backgroundOpacityBar.setProgressListener(this);
        backgroundOpacityBar.setTouchListener(this);

        backgroundThicknessBar.setProgressListener(this);
        backgroundThicknessBar.setTouchListener(this);

        gaugeOpacityBar.setProgressListener(this);
        gaugeOpacityBar.setTouchListener(this);

        gaugeThicknessBar.setProgressListener(this);
        gaugeThicknessBar.setTouchListener(this);

        // This order defines the tab indices used by updateTabs and the default tab chosen just
        // below.
        setElements(new DecorElement[]{
                DecorElement.background, DecorElement.gauge, DecorElement.shadow});

        // Keeps a selection that is already set and present in elements; otherwise falls back to
        // the first entry, the background tab.
        if (currentElement == DecorElement.invalid || !hasCurrentElement()) {
            currentElement = elements[0];
        }

        // Applies the initial tab visibility and indicator position once the listeners are in
        // place.
        updateTabs(previousElement, currentElement);

        ((GLDirectionPanel) findViewById(R.id.shadow_direction)).setOnDirectionChangeListener(new GLDirectionPanel.OnDirectionChangeListener() {

            @Override
            public void onDirectionChanged(boolean left, boolean top, boolean right, boolean bottom) {
                int x = 0, y = 0;
                if (left) {
                    x = -1;
                    y = 0;
                } else if (top) {
                    x = 0;
                    y = -1;
                } else if (right) {
                    x = 1;
                    y = 0;
                } else if (bottom) {
                    x = 0;
                    y = 1;
                }
                if (element != null) {
                    // The toast is only a prompt: the offset below is still changed when the
                    // shadow radius is zero.
                    if (element.shadow != null && element.shadow.radius == 0) {
                        Toast.makeText(mContext, R.string.set_element_shadow_radius, Toast.LENGTH_SHORT).show();
                    }
                    // A missing shadow is treated as offset (0, 0), so the first step yields a
                    // unit offset.
                    element.setShadowOffset((element.shadow == null ? 0 : element.shadow.offsetX) + x, (element.shadow == null ? 0 : element.shadow.offsetY)
                            + y);
                }

            }
        });
    }

    /**
     * Recolors the labels, shows only the current tab's container and moves the indicator.
     * previousTabIndex stays 0 when the previous element is not found or equals the current one:
     * with both set to gauge, the indices passed on are 0 and 1.
     */
    private void updateTabs(DecorElement previousElement, DecorElement currentElement) {
        int previousTabIndex = 0;
        int currentTabIndex = 0;
        for (int i = 0; i < 3; i++) {
            if (elements[i] == currentElement) {
                tabLabels[i].setTextColor(getResources().getColor(R.color.xscreen_text_selector_press));
                tabDecors[i].setVisibility(View.VISIBLE);
                currentTabIndex = i;
            } else {
                if (previousElement == elements[i]) {
                    previousTabIndex = i;
                }
                tabLabels[i].setTextColor(getResources().getColor(R.color.xscreen_text_selector_normal));
                tabDecors[i].setVisibility(View.GONE);
            }
        }
        // Both indices are resolved before the call, inside the same loop that sets visibility.
        animateSwitch(tabDecors, previousTabIndex, currentTabIndex);
        indicator.setPosition(-1, currentTabIndex);
    }

    @Override
    public void onProgressChanged(GLView view, float percent, int value) {
        if (view == null) {
            return;
        }
        switch (view.getId()) {
            case R.id.progressbar_opacity_background:
                // The text always follows the slider fraction, whatever the element type.
                backgroundOpacityText.setText((int) (percent * 100) + " %");
                if (element != null) {
                    if (element instanceof BatteryShapeData) {
                        // Example: slider value 0x80 and color 0xFF112233. Shifting left then
                        // unsigned right by 8 gives 0x00112233, and OR-ing 0x80000000 gives
                        // 0x80112233.
                        int colorValue = ((BatteryShapeData) element).backgroundColor;
                        // keep the RGB part and replace the alpha byte
                        ((BatteryShapeData) element).applyBackgroundColor((value << 24) | (((colorValue << 8) >>> 8)));
                        // The swatch reads the color back from the element after the apply call.
                        backgroundColorPanel.setBackgroundColor(((BatteryShapeData) element).backgroundColor);
                    } else if (element instanceof CirqueBatteryItem) {
                        ((CirqueBatteryItem) element).setBgOuterScale(percent);
                        // The radii are read after setBgOuterScale, so the comparison uses the
                        // updated outer radius.
                        float outsideRadius = ((CirqueBatteryItem) element).bgOutsideRadius;
                        float insideRadius = ((CirqueBatteryItem) element).bgInsideRadius;
                        // 如果外圆径半大于内圆半径，可以调整内圆,且内圆半径随外圆增大而增大
                        if (outsideRadius > insideRadius) {
                            ((CirqueBatteryItem) element).setBgInnerScale(percent);
                            // The inner slider is set from the outer radius and its text to the
                            // same percent, so both sliders show the same position after the inner
                            // ring is rescaled.
                            backgroundThicknessBar.setValue(element.width / 2 - (int) outsideRadius);
                            backgroundThicknessText.setText((int) (percent * 100) + " %");
                        }
                    }
                }
                break;
            case R.id.progressbar_opacity_gauge:
                // Gauge counterpart of the background alpha and outer-radius handling above.
                gaugeOpacityText.setText((int) (percent * 100) + " %");
                if (element != null) {
                    if (element instanceof BatteryShapeData) {
                        int colorValue = ((BatteryShapeData) element).gaugeColor;
                        // keep the RGB part and replace the alpha byte
                        ((BatteryShapeData) element).applyGaugeColor((value << 24) | (((colorValue << 8) >>> 8)));
                        gaugeColorPanel.setBackgroundColor(((BatteryShapeData) element).gaugeColor);
                    } else if (element instanceof CirqueBatteryItem) {
                        ((CirqueBatteryItem) element).setGaugeOuterScale(percent);
                        float outsideRadius = ((CirqueBatteryItem) element).gaugeOutsideRadius;
                        float insideRadius = ((CirqueBatteryItem) element).gaugeInsideRadius;
                        // 如果外圆径半大于内圆半径，可以调整内圆,且内圆半径随外圆增大而增大
                        if (outsideRadius > insideRadius) {
                            ((CirqueBatteryItem) element).setGaugeInnerScale(percent);
                            gaugeThicknessBar.setValue(element.width / 2 - (int) outsideRadius);
                            gaugeThicknessText.setText((int) (percent * 100) + " %");
                        }
                    }
                }
                break;
            case R.id.progressbar_thickness_background:
                // For BatteryShapeData the raw value in 0..100 is applied as the edge radius.
                backgroundThicknessText.setText((int) (percent * 100) + " %");
                if (element != null) {
                    if (element instanceof BatteryShapeData) {
                        ((BatteryShapeData) element).applyBackgroundEdgeRadius(value);
                    } else if (element instanceof CirqueBatteryItem) {
                        ((CirqueBatteryItem) element).setBgInnerScale(percent);
                        // Radii are read after setBgInnerScale, so the check sees the new inner
                        // radius.
                        float outsideRadius = ((CirqueBatteryItem) element).bgOutsideRadius;
                        float insideRadius = ((CirqueBatteryItem) element).bgInsideRadius;
                        // 如果内圆半径小于外圆半径，可以调整外圆,且随内圆半径增大，外圆要增大
                        if (insideRadius < outsideRadius) {
                            ((CirqueBatteryItem) element).setBgOuterScale(percent);
                            // The outer slider is set from the inner radius, so after the outer
                            // ring is rescaled to the same percent both sliders show the same
                            // position.
                            backgroundOpacityBar.setValue(element.width / 2 - (int) insideRadius);
                            backgroundOpacityText.setText((int) (percent * 100) + " %");
                        }

                    }
                }
                break;
            case R.id.progressbar_thickness_gauge:
                // Gauge counterpart of the background inner-radius handling above.
                gaugeThicknessText.setText((int) (percent * 100) + " %");
                if (element != null) {
                    if (element instanceof BatteryShapeData) {
                        ((BatteryShapeData) element).applyGaugeEdgeRadius(value);
                    } else if (element instanceof CirqueBatteryItem) {
                        ((CirqueBatteryItem) element).setGaugeInnerScale(percent);
                        float outsideRadius = ((CirqueBatteryItem) element).gaugeOutsideRadius;
                        float insideRadius = ((CirqueBatteryItem) element).gaugeInsideRadius;
                        // 如果内圆半径小于外圆半径，可以调整外圆,且随内圆半径增大，外圆要增大
                        if (insideRadius < outsideRadius) {
                            ((CirqueBatteryItem) element).setGaugeOuterScale(percent);
                            gaugeOpacityBar.setValue(element.width / 2 - (int) insideRadius);
                            gaugeOpacityText.setText((int) (percent * 100) + " %");
                        }
                    }
                }
                break;
            case R.id.progressbar_shadow:
                if (element != null) {
                    // The raw value in 0..50 becomes the shadow radius.
                    element.setShadowRadius(value);
                }
                break;

            default:
                break;
        }
    }

    /**
     * Nothing happens at drag start or stop; edits are bracketed by onTouchDown and onTouchUp
     * instead.
     */
    @Override
    public void onStartDrag(GLView view) {

    }

    @Override
    public void onStopDrag(GLView view) {

    }

    @Override
    public void onTouchDown(GLView view, int value) {
        if (view == null) {
            return;
        }
        switch (view.getId()) {
            case R.id.progressbar_opacity_background:
                if (element != null) {
                    if (element instanceof BatteryShapeData) {
                        ((BatteryShapeData) element).beginBackgroundColorEdit();
                    } else if (element instanceof CirqueBatteryItem) {
                        ((CirqueBatteryItem) element).startEditBgInnerScale();
                    }
                }
                break;
            case R.id.progressbar_opacity_gauge:
                if (element != null) {
                    if (element instanceof BatteryShapeData) {
                        ((BatteryShapeData) element).beginGaugeColorEdit();
                    } else if (element instanceof CirqueBatteryItem) {
                        ((CirqueBatteryItem) element).startEditGaugeInnerScale();
                    }
                }
                break;
            case R.id.progressbar_thickness_background:
                if (element != null) {
                    if (element instanceof BatteryShapeData) {
                        ((BatteryShapeData) element).beginBackgroundEdgeRadiusEdit();
                    } else if (element instanceof CirqueBatteryItem) {
                        ((CirqueBatteryItem) element).startEditBgInnerScale();
                    }
                }
                break;
            case R.id.progressbar_thickness_gauge:
                if (element != null) {
                    if (element instanceof BatteryShapeData) {
                        ((BatteryShapeData) element).beginGaugeEdgeRadiusEdit();
                    } else if (element instanceof CirqueBatteryItem) {
                        ((CirqueBatteryItem) element).startEditGaugeInnerScale();
                    }
                }
                break;
            case R.id.progressbar_shadow:
                if (element != null) {
                    element.startEditShadowRadius();
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onTouchUp(GLView view, int value) {
        if (view == null) {
            return;
        }
        switch (view.getId()) {
            case R.id.progressbar_opacity_background:
                if (element != null) {
                    if (element instanceof BatteryShapeData) {
                        ((BatteryShapeData) element).endBackgroundColorEdit();
                    } else if (element instanceof CirqueBatteryItem) {
                        ((CirqueBatteryItem) element).finishEditBgInnerScale();
                    }
                }
                break;
            case R.id.progressbar_opacity_gauge:
                if (element != null) {
                    if (element instanceof BatteryShapeData) {
                        ((BatteryShapeData) element).endGaugeColorEdit();
                    } else if (element instanceof CirqueBatteryItem) {
                        ((CirqueBatteryItem) element).finishEditGaugeInnerScale();
                    }
                }
                break;
            case R.id.progressbar_thickness_background:
                if (element != null) {
                    if (element instanceof BatteryShapeData) {
                        ((BatteryShapeData) element).endBackgroundEdgeRadiusEdit();
                    } else if (element instanceof CirqueBatteryItem) {
                        ((CirqueBatteryItem) element).finishEditBgInnerScale();
                    }
                }
                break;
            case R.id.progressbar_thickness_gauge:
                if (element != null) {
                    if (element instanceof BatteryShapeData) {
                        ((BatteryShapeData) element).endGaugeEdgeRadiusEdit();
                    } else if (element instanceof CirqueBatteryItem) {
                        ((CirqueBatteryItem) element).finishEditGaugeInnerScale();
                    }
                }
                break;
            case R.id.progressbar_shadow:
                if (element != null) {
                    element.endEditShadowRadius();
                }
                break;

            default:
                break;
        }

    }

    @Override
    public void onClick(GLView view) {
        if (view == null) {
            return;
        }
        previousElement = currentElement;
        switch (view.getId()) {
            case R.id.background:
                currentElement = DecorElement.background;
                updateTabs(previousElement, currentElement);
                break;
            case R.id.gauge:
                currentElement = DecorElement.gauge;
                updateTabs(previousElement, currentElement);
                break;
            case R.id.shadow:
                currentElement = DecorElement.shadow;
                updateTabs(previousElement, currentElement);
                break;
            case R.id.shadow_color_pannel:
                // The picker starts from the element's current shadow color.
                openColorPicker(shadowColorPanel, shadowColorText, element.shadow.color);
                break;
            case R.id.color_panel_background:
                // For any other element type the swatch click opens nothing.
                if (element instanceof BatteryShapeData) {
                    openColorPicker(backgroundColorPanel, backgroundColorText, ((BatteryShapeData) element).backgroundColor);
                } else if (element instanceof CirqueBatteryItem) {
                    openColorPicker(backgroundColorPanel, backgroundColorText, ((CirqueBatteryItem) element).backgroundColor);
                }

                break;
            case R.id.color_panel_gauge:
                if (element instanceof BatteryShapeData) {
                    openColorPicker(gaugeColorPanel, gaugeColorText, ((BatteryShapeData) element).gaugeColor);
                } else if (element instanceof CirqueBatteryItem) {
                    openColorPicker(gaugeColorPanel, gaugeColorText, ((CirqueBatteryItem) element).gaugeColor);
                }
                break;

            default:
                break;
        }
    }

    /**
     * One dialog is created lazily and reused; each call resets its color and replaces the color
     * listener, so edits go to the panel and text passed in this time.
     */
    private void openColorPicker(final GLImageView panel, final GLTextView valueText, int color) {
        if (colorPicker == null) {
            colorPicker = new ColorPickerDialog(mContext, color);
        } else {
            colorPicker.setColor(color);
        }
        colorPicker.setOnColorChangedListener(new ColorPickerView.OnColorChangedListener() {

            @Override
            public void onColorChanged(int color) {
                // Panel and text are updated before the element so the swatch follows the picker
                // even when no element is set.
                if (panel != null) {
                    panel.setBackgroundColor(color);
                }
                if (valueText != null) {
                    valueText.setText(ColorUtil.toRgbHex(color));
                }
                if (element != null) {
                    // The panel reference decides which property the color is written to.
                    if (backgroundColorPanel == panel) {
                        // Each change is a complete begin/apply/end edit. For BatteryShapeData the
                        // opacity slider and text are then resynced to the new alpha, because the
                        // picker can change alpha; for CirqueBatteryItem that slider holds a
                        // radius, so it is not touched.
                        if (element instanceof BatteryShapeData) {
                            ((BatteryShapeData) element).beginBackgroundColorEdit();
                            ((BatteryShapeData) element).applyBackgroundColor(color);
                            ((BatteryShapeData) element).endBackgroundColorEdit();
                            final int alpha = Color.alpha(color);
                            backgroundOpacityBar.setValue(alpha);
                            backgroundOpacityText.setText((int) (alpha * 100.0f / 255) + " %");
                        } else if (element instanceof CirqueBatteryItem) {
                            ((CirqueBatteryItem) element).startEditBgColor();
                            ((CirqueBatteryItem) element).setBgColorValue(color);
                            ((CirqueBatteryItem) element).finishEditBgColor();
                        }
                    } else if (gaugeColorPanel == panel) {
                        // Gauge counterpart: the opacity slider follows the picked alpha only for
                        // BatteryShapeData.
                        if (element instanceof BatteryShapeData) {
                            ((BatteryShapeData) element).beginGaugeColorEdit();
                            ((BatteryShapeData) element).applyGaugeColor(color);
                            ((BatteryShapeData) element).endGaugeColorEdit();
                            final int alpha = Color.alpha(color);
                            gaugeOpacityBar.setValue(alpha);
                            gaugeOpacityText.setText((int) (alpha * 100.0f / 255) + " %");
                        } else if (element instanceof CirqueBatteryItem) {
                            ((CirqueBatteryItem) element).startEditGaugeColor();
                            ((CirqueBatteryItem) element).setGaugeColorValue(color);
                            ((CirqueBatteryItem) element).finishEditGaugeColor();
                        }
                    } else if (shadowColorPanel == panel) {
                        // The shadow color is applied as one complete start/set/end edit.
                        element.startEditShadowColor();
                        element.setShadowColor(color);
                        element.endEditShadowColor();
                    }

                }

            }
        });
        // With alpha enabled, picked colors carry an alpha byte, which the BatteryShapeData
        // opacity sliders then show.
        colorPicker.setAlphaEnabled(true);
        colorPicker.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                // Removes the shared dialog from the inherited dialogs list when it closes.
                dialogs.remove(colorPicker);
            }
        });
        // The dialog is added to the list each time it is shown, and the dismiss listener above
        // removes it again.
        dialogs.add(colorPicker);
        colorPicker.show();
    }

    @Override
    public void refresh() {
        super.refresh();
        updateTabs(previousElement, currentElement);
    }
}

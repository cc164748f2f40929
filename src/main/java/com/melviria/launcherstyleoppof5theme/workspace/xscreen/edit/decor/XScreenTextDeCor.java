/*
 * Edit panel for a text element's look, split into three tabs (text, font, shadow). Each tab's
 * button, content view and elements entry share one index. After inflation it looks up its child
 * views, then wires listeners and selects a tab. setTextData later binds an XElementText and
 * copies its color, opacity, font, style and shadow into the controls. Clicks, slider drags, the
 * color picker and the shadow direction pad write back into that same element, and the opacity
 * bar, color swatch and hex label are kept in step whenever one of them changes.
 */
package com.melviria.launcherstyleoppof5theme.workspace.xscreen.edit.decor;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Toast;

import com.go.gl.view.GLView;
import com.go.gl.widget.GLImageView;
import com.go.gl.widget.GLTextView;
import com.melviria.launcherstyleoppof5theme.LauncherApplication;
import com.melviria.launcherstyleoppof5theme.R;
import com.melviria.launcherstyleoppof5theme.common.util.ColorUtil;
import com.melviria.launcherstyleoppof5theme.common.util.DensityUtils;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.dialog.ColorPickerDialog;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.data.XElementText;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.widget.ColorPickerView;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.widget.GLDirectionPanel;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.widget.GLIndicator;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.widget.GLProgressBarView;

public class XScreenTextDeCor extends XScreenDecor implements GLView.OnClickListener,
        GLProgressBarView.ProgressListener, GLProgressBarView.TouchListener {

    /**
     * Index i here, in tabDecors and in elements (set in bindListeners as text, font, shadow) must
     * name the same tab, because updateTabs pairs them only by position.
     */
    private GLTextView[] tabTexts = new GLTextView[] { null, null, null };
    private GLView[] tabDecors = new GLView[] { null, null, null };
    private GLIndicator indicator;

    /**
     * Element being edited; it stays null until setTextData is called, and the slider and
     * direction handlers check for that before writing to it.
     */
    private XElementText textData;
    private GLProgressBarView fontProgressBar, shadowProgressBar;
    private GLTextView fontOpacityValue;
    private GLTextView textEditButton;
    private GLImageView fontColorPanel, shadowColorPanel;
    private GLTextView shadowColorValue, fontColorValue,
            fontStyleValue, textStyleValue;

    public XScreenTextDeCor(Context context) {
        super(context);
    }

    public XScreenTextDeCor(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XScreenTextDeCor(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Views are looked up before listeners are attached, because bindListeners dereferences
        // every field that bindViews fills.
        bindViews();
        bindListeners();
    }

    /**
     * Replacing the element re-reads all of its values into the controls at once.
     */
    public void setTextData(XElementText data) {
        textData = data;
        updateViews();
    }

    /**
     * Copies textData into every control; does nothing while no element is bound.
     */
    private void updateViews() {
        if (textData != null) {
            fontColorPanel.setBackgroundColor(textData.textColor);
            fontColorValue.setText(ColorUtil.toRgbHex(textData.textColor));

            // The opacity bar spans the full 0 to 255 alpha range, so its value is the color's
            // alpha byte unchanged.
            fontProgressBar.setRange(0, 255);
            fontProgressBar.updateStep(true);
            int progress = Color.alpha(textData.textColor);
            fontProgressBar.setValue(progress);
            // Shown as a truncated percentage: alpha 128 gives 128 * 100 / 255 = 50.19, displayed
            // as "50 %".
            fontOpacityValue.setText((int) (progress * 100 / 255f) + " %");

            fontStyleValue.setText(R.string.xscreen_font_example);
            if (textData.fontName != null) {
                // a number is a built-in typeface style, anything else an asset font path
                int style = -1;
                try {
                    style = Integer.valueOf(textData.fontName);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                try {
                    Typeface typeface = null;
                    // style is still -1 only when parsing failed, so the name is loaded from the
                    // app assets. A number from NORMAL to BOLD_ITALIC picks the matching default
                    // typeface, and any other number leaves typeface null.
                    if (style == -1) {
                        typeface = Typeface.createFromAsset(LauncherApplication.getInstance()
                                .getApplicationContext().getAssets(), textData.fontName);
                    }
                    else if (style >= Typeface.NORMAL && style <= Typeface.BOLD_ITALIC) {
                        typeface = Typeface.defaultFromStyle(style);
                    }
                    // If loading the asset font throws, the exception is printed and this call is
                    // skipped, so the preview keeps the typeface it already had.
                    fontStyleValue.getTextView().setTypeface(typeface);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (textData != null) {
                // The preview label is restyled from the element together with its caseMode.
                applyTextStyle(textData, textStyleValue, true, textData.caseMode);
            }

            shadowColorPanel.setBackgroundColor(textData.shadow.color);
            shadowColorValue.setText(ColorUtil.toRgbHex(textData.shadow.color));
            // The shadow radius slider runs from 0 to 50, and the element's radius is used
            // directly as the slider value.
            shadowProgressBar.setRange(0, 50);
            shadowProgressBar.updateStep(false);
            shadowProgressBar.setValue(textData.shadow.radius);
        }
    }

    private void bindViews() {
        tabTexts[0] = (GLTextView) findViewById(R.id.text);
        tabTexts[1] = (GLTextView) findViewById(R.id.font);
        tabTexts[2] = (GLTextView) findViewById(R.id.shadow);

        indicator = (GLIndicator) findViewById(R.id.indicator);
        indicator.setPageCount(3);

        tabDecors[0] = findViewById(R.id.text_decor);
        tabDecors[1] = findViewById(R.id.font_decor);
        tabDecors[2] = findViewById(R.id.shadow_decor);

        fontProgressBar = (GLProgressBarView) findViewById(R.id.progressbar_font);
        shadowProgressBar = (GLProgressBarView) findViewById(R.id.progressbar_shadow);

        fontOpacityValue = (GLTextView) findViewById(R.id.font_opacity_value);
        fontColorPanel = (GLImageView) findViewById(R.id.font_color_pannel);
        shadowColorPanel = (GLImageView) findViewById(R.id.shadow_color_pannel);
        shadowColorValue = (GLTextView) findViewById(R.id.shadow_color_value);
        fontColorValue = (GLTextView) findViewById(R.id.font_color_value);
        fontStyleValue = (GLTextView) findViewById(R.id.font_style_value);
        textStyleValue = (GLTextView) findViewById(R.id.text_style_value);

        fontProgressBar.setValueRange(DensityUtils.dpToPx(100.0F),
                DensityUtils.dpToPx(2.5F));
        textEditButton = (GLTextView) findViewById(R.id.text_edit);
    }

    private void bindListeners() {
        // Each of the three tab labels routes its click to onClick, which tells them apart by view
        // id.
        for (GLTextView textView : tabTexts)
            textView.setOnClickListener(this);

        fontColorPanel.setOnClickListener(this);
        shadowColorPanel.setOnClickListener(this);
        fontStyleValue.setOnClickListener(this);
        textStyleValue.setOnClickListener(this);

        textEditButton.setOnClickListener(this);

        fontProgressBar.setProgressListener(this);
        fontProgressBar.setTouchListener(this);
        shadowProgressBar.setProgressListener(this);
        shadowProgressBar.setTouchListener(this);

        // The element order here fixes which tab each index in tabTexts and tabDecors stands for.
        setElements(new DecorElement[] { DecorElement.text, DecorElement.font, DecorElement.shadow });
        // Falls back to the first tab, text, when nothing is selected yet or when
        // hasCurrentElement rejects the current element.
        if (currentElement == DecorElement.invalid || !hasCurrentElement()) {
            currentElement = elements[0];
        }
        updateTabs(previousElement, currentElement);

        final GLDirectionPanel directionPanel = (GLDirectionPanel) findViewById(R.id.shadow_direction);
        directionPanel.setOnDirectionChangeListener(new GLDirectionPanel.OnDirectionChangeListener() {

            @Override
            public void onDirectionChanged(boolean left, boolean up, boolean right, boolean down) {
                // Each callback takes a single unit step. Left is checked before up, right and
                // down, so a report with several directions moves along the first one only. For
                // example, up with a current offset of (3, -2) yields (3, -3).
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
                }
                if (textData != null) {
                    // A zero radius only triggers a hint toast; the offset below is still changed.
                    if (textData.shadow != null && textData.shadow.radius == 0) {
                        Toast.makeText(mContext, R.string.set_element_shadow_radius,
                                Toast.LENGTH_SHORT).show();
                    }
                    // A missing shadow counts as offset (0, 0), so the first press sets the offset
                    // to the step itself.
                    int oldDx = textData.shadow == null ? 0 : textData.shadow.offsetX;
                    int oldDy = textData.shadow == null ? 0 : textData.shadow.offsetY;
                    textData.setShadowOffset(oldDx + dx, oldDy + dy);
                }
            }
        });
    }

    /**
     * Highlights the tab for current and shows only its content view. It then animates from the
     * previous tab's content to the current one and moves the indicator.
     */
    private void updateTabs(DecorElement previous, DecorElement current) {
        int previousIndex = 0;
        int currentIndex = 0;
        for (int index = 0; index < 3; index++) {
            if (elements[index] == current) {
                tabTexts[index].setTextColor(getResources().getColor(R.color.xscreen_text_selector_press));
                tabDecors[index].setVisibility(View.VISIBLE);
                currentIndex = index;
            } else {
                // previousIndex stays 0 when previous is not among the other tabs, for example
                // when it equals current or is still invalid, so the animation then starts from
                // the first tab.
                if (previous == elements[index])
                    previousIndex = index;
                tabTexts[index].setTextColor(getResources().getColor(R.color.xscreen_text_selector_normal));
                tabDecors[index].setVisibility(View.GONE);
            }
        }
        animateSwitch(tabDecors, previousIndex, currentIndex);
        indicator.setPosition(-1, currentIndex);
    }

    @Override
    public void onClick(final GLView glview) {
        if (glview != null) {
            // Saved before the switch so the tab cases can animate from the tab that was showing.
            // For non-tab clicks, currentElement is left as it is and both fields end up equal.
            previousElement = currentElement;

            switch (glview.getId()) {
                case R.id.text:
                    currentElement = DecorElement.text;
                    updateTabs(previousElement, currentElement);
                    break;

                case R.id.font:
                    currentElement = DecorElement.font;
                    updateTabs(previousElement, currentElement);
                    break;

                case R.id.shadow:
                    currentElement = DecorElement.shadow;
                    updateTabs(previousElement, currentElement);
                    break;

                case R.id.font_color_pannel:
                    // The picker starts from the element's current text color and reports back
                    // through the swatch and label passed here.
                    showColorPicker(fontColorPanel, fontColorValue, textData.textColor);
                    break;

                case R.id.shadow_color_pannel:
                    showColorPicker(shadowColorPanel, shadowColorValue, textData.shadow.color);
                    break;

                case R.id.font_style_value:
                    showFontDialog(textData, fontStyleValue, textStyleValue);
                    break;

                case R.id.text_style_value:
                    showTextStyleDialog(textData, textStyleValue);
                    break;

                case R.id.text_edit:
                    showEditTextDialog(textData);
                default:
                    break;
            }
        }
    }

    @Override
    public void onStartDrag(GLView view) {

    }

    /**
     * Live slider updates. The opacity bar rewrites the element's alpha and refreshes the swatch
     * and hex label from the resulting color; the shadow bar sets the radius.
     */
    @Override
    public void onProgressChanged(GLView view, float ratio, int progress) {
        if (view != null) {
            switch (view.getId()) {
                case R.id.progressbar_font:
                    // The label uses the bar's ratio rather than the raw progress: a ratio of 0.5
                    // shows "50 %".
                    fontOpacityValue.setText((int) (ratio * 100) + " %");
                    if (textData != null) {
                        textData.setAlpha(progress);
                        fontColorPanel.setBackgroundColor(textData.textColor);
                        fontColorValue.setText(ColorUtil.toRgbHex(textData.textColor));
                    }
                    break;

                case R.id.progressbar_shadow:
                    if (textData != null) {
                        textData.applyShadowRadius(progress);
                    }
                    break;

                default:
                    break;
            }
        }
    }

    @Override
    public void onStopDrag(GLView view) {

    }

    /**
     * Start of a slider touch. saveColor or saveShadowRadius is called here and the matching reset
     * method in onTouchUp, so the setAlpha or applyShadowRadius calls of one drag fall between the
     * two.
     */
    @Override
    public void onTouchDown(GLView view, int value) {
        if (view != null) {
            switch (view.getId()) {
                case R.id.progressbar_font:
                    if (textData != null) {
                        textData.saveColor();
                    }
                    break;

                case R.id.progressbar_shadow:
                    if (textData != null) {
                        textData.saveShadowRadius();
                    }
                    break;

                default:
                    break;
            }
        }

    }

    /**
     * End of a slider touch; pairs with the save call made in onTouchDown for the same bar.
     */
    @Override
    public void onTouchUp(GLView view, int value) {
        if (view != null) {
            switch (view.getId()) {
                case R.id.progressbar_font:
                    if (textData != null) {
                        textData.resetColor();
                    }
                    break;

                case R.id.progressbar_shadow:
                    if (textData != null) {
                        textData.resetShadowRadius();
                    }
                    break;

                default:
                    break;
            }
        }

    }

    /**
     * Opens the shared color picker for either swatch. panel and valueText are the controls to
     * update, and which swatch panel is decides whether the text color or the shadow color is
     * written.
     */
    private void showColorPicker(final GLImageView panel, final GLTextView valueText,
                                 int colorValue) {
        // A single dialog is created lazily and reused; later calls only move it to the new start
        // color.
        if (colorPicker == null) {
            colorPicker = new ColorPickerDialog(mContext, colorValue);
        } else {
            colorPicker.setColor(colorValue);
        }
        // The listener is replaced on every call, so changes always go to the swatch this call was
        // made for.
        colorPicker.setOnColorChangedListener(new ColorPickerView.OnColorChangedListener() {

            @Override
            public void onColorChanged(int color) {
                if (panel != null) {
                    panel.setBackgroundColor(color);
                }
                if (valueText != null) {
                    valueText.setText(ColorUtil.toRgbHex(color));
                }
                if (textData != null) {
                    // Colors are written with the same save, apply, reset sequence that brackets a
                    // slider drag.
                    if (fontColorPanel == panel) {
                        textData.saveColor();
                        textData.applyColor(color);
                        textData.resetColor();
                        // keep the opacity bar in sync with the picked color's alpha
                        int alpha = Color.alpha(color);
                        // For example, a picked alpha of 204 moves the bar to 204 and shows 204 *
                        // 100 / 255 = 80, as "80 %".
                        fontProgressBar.setValue(alpha);
                        fontOpacityValue.setText((int) (100 * alpha / 255f) + " %");
                    } else if (shadowColorPanel == panel) {
                        textData.saveShadowColor();
                        textData.applyShadowColor(color);
                        textData.resetShadowColor();
                    }
                }
            }
        });
        colorPicker.setAlphaEnabled(true);
        colorPicker.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                // The dialog is tracked in dialogs only while open: it is added just before show
                // and removed on dismiss.
                dialogs.remove(colorPicker);
            }
        });
        dialogs.add(colorPicker);
        colorPicker.show();
    }

    @Override
    public void refresh() {
        // The tab selection is re-applied after the base refresh so the visible tab matches
        // currentElement.
        super.refresh();
        updateTabs(previousElement, currentElement);
    }

    public void release() {

    }

}

/*
 * Builds the editing panel for one weather element on the custom screen, and handles two kinds of
 * element: a text-style WeatherItem and a WeatherIconWidget. setData stores the element and calls
 * refreshViews. That call looks up every child view, shows or hides tabs and option rows by the
 * element's type or style, registers this object as click, progress and touch listener, and fills
 * each control from the element's fields. User input flows back the other way: tab clicks move
 * currentElement, option rows and list dialogs write into the element through its setters, and
 * slider drags are bracketed by save and reset calls on the element. The panel joins the weather
 * manager's listeners when inflated so the location label follows weather updates, and leaves them
 * in cleanup.
 */
package com.melviria.launcherstyleoppof5theme.workspace.xscreen.edit.decor;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.go.gl.view.GLView;
import com.go.gl.widget.GLImageView;
import com.go.gl.widget.GLTextView;
import com.melviria.launcherstyleoppof5theme.LauncherApplication;
import com.melviria.launcherstyleoppof5theme.R;
import com.melviria.launcherstyleoppof5theme.common.manager.WeatherManager;
import com.melviria.launcherstyleoppof5theme.common.util.ColorUtil;
import com.melviria.launcherstyleoppof5theme.common.util.DensityUtils;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.adapter.TimeFormatAdapter;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.adapter.WeatherIconAdapter;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.dialog.ColorPickerDialog;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.data.WeatherIconWidget;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.data.XElement;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.data.XElementText;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.data.WeatherItem;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.weather.ScreenDataManager;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.weather.ThemeItem;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.widget.ColorPickerView;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.widget.GLDirectionPanel;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.widget.GLIndicator;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.widget.GLProgressBarView;

public class XScreenWeatherDecor extends XScreenDecor implements GLView.OnClickListener, WeatherManager.WeatherListener,
        GLProgressBarView.ProgressListener, GLProgressBarView.TouchListener {
    /**
     * Number of tabs actually shown and the page count given to the indicator; applyTypeVisibility
     * lowers it to 3 or 2 for element kinds that hide tabs.
     */
    private int tabCount = 4;
    /**
     * Index in elements of the first visible tab; it is 1 when the type tab is hidden, and
     * updateTabSelection subtracts it to turn a tab index into an indicator page.
     */
    private int tabOffset = 0;
    /**
     * Indexed like the elements array set in bindListeners: 0 type, 1 gps, 2 font, 3 shadow;
     * tabDecors uses the same order.
     */
    private GLTextView[] tabTexts = new GLTextView[] { null, null, null, null };
    private GLView[] tabDecors = new GLView[] { null, null, null, null };

    private GLView dateLayout1;
    private GLView dateLayout2;
    private GLView showLayout;
    private GLView symbolLayout1;
    private GLView symbolLayout2;
    private GLView iconLayout;
    private GLTextView locationText;
    private GLTextView relocationText;

    /**
     * Checkbox rows whose index is the unit value passed to setUnit, so exactly one of the three
     * shows as checked.
     */
    private GLTextView[] showOptionTexts = new GLTextView[] { null, null, null };
    /**
     * Index 0 is the hide choice and index 1 the show choice for the unit symbol; setSymbolVisible
     * ticks exactly one of them.
     */
    private GLTextView[] symbolToggleTexts = new GLTextView[] { null, null };
    /**
     * Index is the temperature scale passed to setTemperatureScale.
     */
    private GLTextView[] symbolOptionTexts = new GLTextView[] { null, null };

    private GLProgressBarView fontProgress;
    private GLProgressBarView shadowProgress;
    private GLTextView fontOpacityText;
    private GLImageView fontColorPanel;
    private GLImageView shadowColorPanel;
    private GLTextView shadowColorText;
    private GLTextView fontColorText;
    private GLTextView fontStyleText;
    private GLTextView textStyleText;

    private GLTextView dateText1;
    private GLTextView dateText2;
    private GLTextView tempText;
    private GLTextView iconText;

    private GLIndicator indicator;

    /**
     * Element being edited; null until setData. Only WeatherItem and WeatherIconWidget fill the
     * controls, and any other type leaves them as found.
     */
    private XElement data;

    public XScreenWeatherDecor(Context context) {
        super(context);
    }

    public XScreenWeatherDecor(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public XScreenWeatherDecor(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Every call rebuilds the panel from scratch, so it must come after inflation, when
     * findViewById can reach the children.
     */
    public void setData(XElement data) {
        this.data = data;
        refreshViews();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Paired with the removeListener call in cleanup; until refreshViews runs, locationText is
        // still null, which is why onWeatherChanged checks it.
        WeatherManager.getInstance().addListener(this);
    }

    private void refreshViews() {
        if (data == null) {
            return;
        }

        // Views must be found and listeners bound before any field below is touched, because every
        // control reference starts out null.
        initViews();

        if (data instanceof WeatherItem) {
            WeatherItem weatherData = (WeatherItem) data;

            // When sourceIndex is 7 the first temperature list is used. For any other index the
            // second list is used, and a stored valueType of 2 is written back into the element as
            // 1 before indexing. For example, sourceIndex 3 with valueType 2 leaves valueType 1
            // and shows entry 1 of the second list. The element itself is changed here, not just
            // the label.
            final String[] dateSource = this.mContext.getResources().getStringArray(R.array.xscreen_weather_date_entry);
            int tempSourceId = R.array.xscreen_weather_type1;
            if (weatherData.sourceIndex != 7) {
                tempSourceId = R.array.xscreen_weather_type2;
                if (weatherData.valueType == 2) {
                    weatherData.valueType = 1;
                }
            }
            final String[] temperatureSource = this.mContext.getResources().getStringArray(tempSourceId);

            // Source index 7 is shown as date entry 1; any other index is used directly, so
            // sourceIndex 4 shows dateSource[4].
            dateText1.setText(dateSource[weatherData.sourceIndex == 7 ? 1 : weatherData.sourceIndex]);
            tempText.setText(temperatureSource[weatherData.valueType]);
            // These helpers also write the same value back into the element through its setters
            // while ticking the matching checkbox.
            setShowOption(weatherData.unit);
            setSymbolOption(weatherData.scale);

            // Both date labels are filled because applyTypeVisibility shows only one of the two
            // date rows for a given type.
            dateText2.setText(dateSource[weatherData.sourceIndex == 7 ? 1 : weatherData.sourceIndex]);
            setSymbolVisible(weatherData.showUnit);

            fontColorPanel.setBackgroundColor(weatherData.textColor);
            fontColorText.setText(ColorUtil.toRgbHex(weatherData.textColor));
            // Slider covers the full 0 to 255 alpha range. The label shows it as a truncated
            // percentage: alpha 128 gives 128 * 100 / 255 = 50.19, shown as 50 %.
            fontProgress.setRange(0, 255);
            fontProgress.updateStep(true);
            int alpha = Color.alpha(weatherData.textColor);
            fontProgress.setValue(alpha);
            fontOpacityText.setText(String.valueOf((int) (alpha * 100.0f / 255)) + " %");

            fontStyleText.setText(R.string.xscreen_font_example);
            // fontName holds either a number or an asset path. When parsing fails, fontType stays
            // -1 and the name is loaded as an asset font.
            if (weatherData.fontName != null) {
                int fontType = -1;
                try {
                    fontType = Integer.valueOf(weatherData.fontName);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                try {
                    Typeface typeFont = null;
                    // Values 0 to 3 match the Typeface style constants NORMAL, BOLD, ITALIC and
                    // BOLD_ITALIC. Any other number leaves typeFont null, and that null is passed
                    // on as is.
                    if (fontType == -1) {
                        typeFont = Typeface.createFromAsset(LauncherApplication.getInstance().getApplicationContext().getAssets(),
                                weatherData.fontName);
                    } else if (fontType >= 0 && fontType <= 3) {
                        typeFont = Typeface.defaultFromStyle(fontType);
                    }
                    fontStyleText.getTextView().setTypeface(typeFont);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (this.data != null) {
                // fromManual is true here, so applyTextStyle only updates the label and does not
                // apply the case mode to the element again.
                applyTextStyle((XElementText) data, this.textStyleText, true, weatherData.caseMode);
            }

            shadowColorPanel.setBackgroundColor(weatherData.shadow.color);
            shadowColorText.setText(ColorUtil.toRgbHex(weatherData.shadow.color));
            // The shadow slider works in radius units from 0 to 50 and starts at the stored
            // radius.
            shadowProgress.setRange(0, 50);
            shadowProgress.updateStep(false);
            shadowProgress.setValue(weatherData.shadow.radius);
        } else if (data instanceof WeatherIconWidget) {
            WeatherIconWidget widgetData = (WeatherIconWidget) data;

            final String[] dateSource = this.mContext.getResources().getStringArray(R.array.xscreen_weather_date_entry);
            final String[] titleSource = this.mContext.getResources().getStringArray(R.array.xscreen_weather_icontitle_entry);

            dateText2.setText(dateSource[widgetData.iconIndex == 7 ? 1 : widgetData.iconIndex]);
            // A colorIndex at or past the end of the title list falls back to title 0.
            iconText.setText(titleSource[widgetData.colorIndex >= titleSource.length ? 0 : widgetData.colorIndex]);
        }
        
        // The city comes from theme entry 7 and is set only when the manager holds more than seven
        // themes.
        if (locationText != null) {
        	ThemeItem[] mThemeItems = WeatherManager.getInstance().getThemes();
        	if (mThemeItems != null && mThemeItems.length > 7) {
        		locationText.setText(mThemeItems[7].getCity());
        	}
        }
    }

    /**
     * Order matters. applyTypeVisibility needs the tab and indicator references from findViews.
     * bindListeners calls updateTabSelection, which depends on the tabOffset chosen by
     * applyTypeVisibility.
     */
    private void initViews() {
        findViews();
        applyTypeVisibility();
        bindListeners();
    }

    private void findViews() {
        tabTexts[0] = (GLTextView) findViewById(R.id.type);
        tabTexts[1] = (GLTextView) findViewById(R.id.gps);
        tabTexts[2] = (GLTextView) findViewById(R.id.font);
        tabTexts[3] = (GLTextView) findViewById(R.id.shadow);
        indicator = (GLIndicator) findViewById(R.id.indicator);
        // Set first with the current tabCount; the cases in applyTypeVisibility that hide tabs set
        // the count again.
        indicator.setPageCount(tabCount);

        tabDecors[0] = findViewById(R.id.type_decor);
        tabDecors[1] = findViewById(R.id.gps_decor);
        tabDecors[2] = findViewById(R.id.font_decor);
        tabDecors[3] = findViewById(R.id.shadow_decor);

        dateLayout1 = findViewById(R.id.date_layout1);
        dateLayout2 = findViewById(R.id.date_layout2);
        showLayout = findViewById(R.id.show_layout);
        symbolLayout1 = findViewById(R.id.symbol_layout1);
        symbolLayout2 = findViewById(R.id.symbol_layout2);
        iconLayout = findViewById(R.id.icon_layout);

        dateText1 = (GLTextView) findViewById(R.id.date_value1);
        tempText = (GLTextView) findViewById(R.id.temp_value1);
        dateText2 = (GLTextView) findViewById(R.id.date_value2);
        iconText = (GLTextView) findViewById(R.id.icon_value2);

        showOptionTexts[0] = (GLTextView) findViewById(R.id.show_value1);
        showOptionTexts[1] = (GLTextView) findViewById(R.id.show_value2);
        showOptionTexts[2] = (GLTextView) findViewById(R.id.show_value3);
        symbolToggleTexts[0] = (GLTextView) findViewById(R.id.symbol_hide);
        symbolToggleTexts[1] = (GLTextView) findViewById(R.id.symbol_show);
        symbolOptionTexts[0] = (GLTextView) findViewById(R.id.symbol_value1);
        symbolOptionTexts[1] = (GLTextView) findViewById(R.id.symbol_value2);
        
        locationText = (GLTextView) findViewById(R.id.location);
        relocationText = (GLTextView) findViewById(R.id.relocation);

        fontProgress = (GLProgressBarView) findViewById(R.id.progressbar_font);
        shadowProgress = (GLProgressBarView) findViewById(R.id.progressbar_shadow);
        fontOpacityText = (GLTextView) findViewById(R.id.font_opacity_value);
        fontColorPanel = (GLImageView) findViewById(R.id.font_color_pannel);
        shadowColorPanel = (GLImageView) findViewById(R.id.shadow_color_pannel);
        shadowColorText = (GLTextView) findViewById(R.id.shadow_color_value);
        fontColorText = (GLTextView) findViewById(R.id.font_color_value);
        fontStyleText = (GLTextView) findViewById(R.id.font_style_value);
        textStyleText = (GLTextView) findViewById(R.id.text_style_value);
        fontProgress.setValueRange(DensityUtils.dpToPx(100f), DensityUtils.dpToPx(2.5f));
    }

    private void bindListeners() {
        // All four tabs get the listener even when some of them are hidden for this element.
        for (int index = 0; index < 4; index++) {
            tabTexts[index].setOnClickListener(this);
        }
        fontColorPanel.setOnClickListener(this);
        shadowColorPanel.setOnClickListener(this);
        fontStyleText.setOnClickListener(this);
        textStyleText.setOnClickListener(this);
        dateText1.setOnClickListener(this);
        dateText2.setOnClickListener(this);
        tempText.setOnClickListener(this);
        iconText.setOnClickListener(this);
        for (int index = 0; index < showOptionTexts.length; index++) {
            showOptionTexts[index].setOnClickListener(this);
        }
        for (int index = 0; index < symbolToggleTexts.length; index++) {
            symbolToggleTexts[index].setOnClickListener(this);
        }
        for (int index = 0; index < symbolOptionTexts.length; index++) {
            symbolOptionTexts[index].setOnClickListener(this);
        }
        
        relocationText.setOnClickListener(this);

        fontProgress.setProgressListener(this);
        fontProgress.setTouchListener(this);
        shadowProgress.setProgressListener(this);
        shadowProgress.setTouchListener(this);

        // This order fixes the index mapping shared with tabTexts and tabDecors, and it is what
        // updateTabSelection compares against.
        setElements(new DecorElement[] { DecorElement.type, DecorElement.gps, DecorElement.font, DecorElement.shadow });
        // Falls back to the first visible tab when no element is selected yet, or when the
        // selected tab is hidden for this data. For type 24 that is elements[1], the gps tab.
        if (this.currentElement == DecorElement.invalid || !hasCurrentElement()) {
            this.currentElement = elements[tabOffset];
        }
        updateTabSelection(previousElement, currentElement);

        ((GLDirectionPanel) findViewById(R.id.shadow_direction)).setOnDirectionChangeListener(new GLDirectionPanel.OnDirectionChangeListener() {
            @Override
            public void onDirectionChanged(boolean left, boolean up, boolean right, boolean down) {
                // Only one axis moves per event, tested in the order left, up, right, down. If
                // left and up are both true, only offsetX becomes -1.
                int offsetX = 0;
                int offsetY = 0;
                if (left) {
                    offsetX = -1;
                } else if (up) {
                    offsetY = -1;
                } else if (right) {
                    offsetX = 1;
                } else if (down) {
                    offsetY = 1;
                }

                if (data != null && data instanceof WeatherItem) {
                    WeatherItem weatherItem = (WeatherItem) data;
                    // With a zero radius the user is told to set one, but the offset is still
                    // applied below.
                    if (weatherItem.shadow != null && weatherItem.shadow.radius == 0) {
                        Toast.makeText(mContext, R.string.set_element_shadow_radius, Toast.LENGTH_SHORT).show();
                    }
                    // A missing shadow counts as offset 0. A stored offsetX of 3 with left pressed
                    // becomes 2.
                    weatherItem.setShadowOffset((weatherItem.shadow == null ? 0 : weatherItem.shadow.offsetX) + offsetX,
                            (weatherItem.shadow == null ? 0 : weatherItem.shadow.offsetY) + offsetY);
                }
            }
        });
    }

    /**
     * Reports no valid selection when the current tab is one that is hidden for this data: the
     * type tab for WeatherItem type 24, or the font and shadow tabs for icon style 23. Every other
     * case is left to the parent class.
     */
    @Override
    public boolean hasCurrentElement() {
        if (data != null) {
            if (data instanceof WeatherItem) {
                WeatherItem weatherItem = (WeatherItem) data;
                if (weatherItem.type == 24
                        && currentElement == DecorElement.type) {
                    return false;
                }
            } else if (data instanceof WeatherIconWidget) {
                WeatherIconWidget iconWidget = (WeatherIconWidget) data;
                if (iconWidget.style == 23
                        && (currentElement == DecorElement.font || currentElement == DecorElement.shadow)) {
                    return false;
                }
            }
        }
        return super.hasCurrentElement();
    }

    /**
     * Only turns rows and tabs on or off for the listed codes. It sets rows VISIBLE but never
     * hides them, so a row not listed for a type keeps its current visibility. Codes not listed
     * leave tabOffset and tabCount unchanged.
     */
    private void applyTypeVisibility() {
        if (data instanceof WeatherItem) {
            switch (((WeatherItem) data).type) {
                case 21:
                    tabOffset = 0;
                    tabCount = 4;
                    dateLayout1.setVisibility(View.VISIBLE);
                    showLayout.setVisibility(View.VISIBLE);
                    symbolLayout1.setVisibility(View.VISIBLE);
                    break;
                case 22:
                    tabOffset = 0;
                    tabCount = 4;
                    dateLayout2.setVisibility(View.VISIBLE);
                    break;
                case 24:
                    // The type tab is dropped, so the visible tabs are gps, font and shadow, and
                    // the pages start at elements index 1.
                    tabOffset = 1;
                    tabCount = 3;
                    indicator.setPageCount(tabCount);
                    tabTexts[0].setVisibility(View.GONE);
                    tabDecors[0].setVisibility(View.GONE);
                    break;
                case 25:
                    tabOffset = 0;
                    tabCount = 4;
                    dateLayout2.setVisibility(View.VISIBLE);
                    symbolLayout2.setVisibility(View.VISIBLE);
                    break;
                case 26:
                    tabOffset = 0;
                    tabCount = 4;
                    dateLayout2.setVisibility(View.VISIBLE);
                    break;
                case 27:
                    tabOffset = 0;
                    tabCount = 4;
                    symbolLayout2.setVisibility(View.VISIBLE);
                    break;
            }
        } else if (data instanceof WeatherIconWidget) {
            switch (((WeatherIconWidget) data).style) {
                case 23:
                    tabOffset = 0;
                    // Only the type and gps tabs remain, and the date and icon-title rows are
                    // shown instead of the text controls.
                    tabCount = 2;
                    indicator.setPageCount(tabCount);
                    tabTexts[2].setVisibility(View.GONE);
                    tabDecors[2].setVisibility(View.GONE);
                    tabTexts[3].setVisibility(View.GONE);
                    tabDecors[3].setVisibility(View.GONE);
                    dateLayout2.setVisibility(View.VISIBLE);
                    iconLayout.setVisibility(View.VISIBLE);
                    break;
            }
        }
    }

    /**
     * Highlights the tab that matches newSelected and dims and hides the underline of every other
     * tab. It also records where the old selection was so the underline can animate from there.
     * fromIndex stays 0 when oldSelected is not found.
     */
    private void updateTabSelection(DecorElement oldSelected, DecorElement newSelected) {
        int fromIndex = 0;
        int toIndex = 0;
        int pageIndex = 0;
        for (int index = 0; index < 4; index++) {
            if (elements[index] == newSelected) {
                tabTexts[index].setTextColor(getResources().getColor(R.color.xscreen_text_selector_press));
                tabDecors[index].setVisibility(View.VISIBLE);
                toIndex = index;
                // Converts the tab index to a visible page. With type 24, the shadow tab at index
                // 3 becomes page 2 of 3; the max keeps the page at 0 or above.
                pageIndex = Math.max(0, toIndex - tabOffset);
            } else {
                if (oldSelected == elements[index]) {
                    fromIndex = index;
                }
                tabTexts[index].setTextColor(getResources().getColor(R.color.xscreen_text_selector_normal));
                tabDecors[index].setVisibility(View.GONE);
            }
        }

        animateSwitch(tabDecors, fromIndex, toIndex);
        indicator.setPosition(-1, pageIndex);
    }

    @Override
    public void onProgressChanged(GLView view, float ratio, int progress) {
        if (view != null) {
            switch (view.getId()) {
                case R.id.progressbar_font:
                    // ratio is scaled to a truncated percentage, so a ratio of 0.5 shows 50 %.
                    fontOpacityText.setText(String.valueOf((int) (100 * ratio)) + " %");
                    if (data != null && data instanceof WeatherItem) {
                        WeatherItem weatherItem = (WeatherItem) data;
                        weatherItem.setAlpha(progress);
                        fontColorPanel.setBackgroundColor(weatherItem.textColor);
                        fontColorText.setText(ColorUtil.toRgbHex(weatherItem.textColor));
                    }
                    break;
                case R.id.progressbar_shadow:
                    if (data != null && data instanceof WeatherItem) {
                        WeatherItem weatherData = (WeatherItem) data;
                        weatherData.applyShadowRadius(progress);
                    }
                    break;
            }
        }
    }

    @Override
    public void onStartDrag(GLView container) {
    }

    @Override
    public void onStopDrag(GLView container) {
    }

    /**
     * A drag is bracketed. The save call here runs on touch down, the setters run in
     * onProgressChanged while moving, and the reset call runs in onTouchUp when the finger lifts.
     */
    @Override
    public void onTouchDown(GLView view, int progress) {
        if (view != null) {
            switch (view.getId()) {
                case R.id.progressbar_font:
                    if (data != null && data instanceof WeatherItem) {
                        WeatherItem weatherItem = (WeatherItem) data;
                        weatherItem.saveColor();
                    }
                    break;
                case R.id.progressbar_shadow:
                    if (data != null && data instanceof WeatherItem) {
                        WeatherItem weatherData = (WeatherItem) data;
                        weatherData.saveShadowRadius();
                    }
                    break;
            }
        }
    }

    @Override
    public void onTouchUp(GLView view, int progress) {
        if (view != null) {
            switch (view.getId()) {
                case R.id.progressbar_font:
                    if (data != null && data instanceof WeatherItem) {
                        WeatherItem weatherItem = (WeatherItem) data;
                        weatherItem.resetColor();
                    }
                    break;
                case R.id.progressbar_shadow:
                    if (data != null && data instanceof WeatherItem) {
                        WeatherItem weatherData = (WeatherItem) data;
                        weatherData.resetShadowRadius();
                    }
                    break;
            }
        }
    }

    @Override
    public void onClick(GLView view) {
        if (view != null) {
            // Recorded for every click, not only tab clicks, so after an option click
            // previousElement equals currentElement.
            previousElement = currentElement;
            switch (view.getId()) {
                case R.id.type:
                    currentElement = DecorElement.type;
                    updateTabSelection(previousElement, currentElement);
                    break;
                case R.id.gps:
                    currentElement = DecorElement.gps;
                    updateTabSelection(previousElement, currentElement);
                    break;
                case R.id.font:
                    currentElement = DecorElement.font;
                    updateTabSelection(previousElement, currentElement);
                    break;
                case R.id.shadow:
                    currentElement = DecorElement.shadow;
                    updateTabSelection(previousElement, currentElement);
                    break;
                case R.id.date_value1:
                    showDatePicker(true);
                    break;
                case R.id.temp_value1:
                    showTempPicker();
                    break;
                case R.id.show_value1:
                    setShowOption(0);
                    break;
                case R.id.show_value2:
                    setShowOption(1);
                    break;
                case R.id.show_value3:
                    setShowOption(2);
                    break;
                case R.id.symbol_value1:
                    setSymbolOption(0);
                    break;
                case R.id.symbol_value2:
                    setSymbolOption(1);
                    break;
                case R.id.date_value2:
                    showDatePicker(false);
                    break;
                case R.id.icon_value2:
                    showIconPicker();
                    break;
                case R.id.symbol_hide:
                    setSymbolVisible(false);
                    break;
                case R.id.symbol_show:
                    setSymbolVisible(true);
                    break;
                case R.id.relocation:
                	// Only shows a notice and asks the data manager for fresh weather; the
                	// location label itself changes only in onWeatherChanged or refreshViews.
                	Toast.makeText(mContext, R.string.go_weather_relocation, Toast.LENGTH_SHORT).show();
                	ScreenDataManager.getInstance(mContext).requestWeatherData(true);
                	break;
                case R.id.font_color_pannel:
                    if (data instanceof WeatherItem) {
                        WeatherItem weatherItem = (WeatherItem) data;
                        showColorPicker(fontColorPanel, fontColorText, weatherItem.textColor);
                    }
                    break;
                case R.id.shadow_color_pannel:
                    if (data instanceof WeatherItem) {
                        WeatherItem weatherItem = (WeatherItem) data;
                        showColorPicker(shadowColorPanel, shadowColorText, weatherItem.shadow.color);
                    }
                    break;
                case R.id.font_style_value:
                    // Both style dialogs take data as XElementText; the font dialog also gets the
                    // style label so it can update it.
                    showFontDialog((XElementText) data, fontStyleText, textStyleText);
                    break;
                case R.id.text_style_value:
                    showTextStyleDialog((XElementText) data, textStyleText);
                    break;
            }
        }
    }

    @Override
    protected void applyTextStyle(XElementText data, GLTextView textStyleText, boolean fromManual, int mode) {
        if (!fromManual && data != null && data instanceof WeatherItem) {
            ((WeatherItem) data).applyCase(mode);
        }

        switch (mode) {
            case 0:
                textStyleText.setText(R.string.xscreen_sentence_case);
                break;
            case 1:
                textStyleText.setText(R.string.xscreen_uppercase);
                break;
            case 2:
                textStyleText.setText(R.string.xscreen_lowercase);
                break;
        }
    }

    /**
     * Reuses the time-format list layout. data must be a WeatherIconWidget here, because its
     * colorIndex preselects the row. The eight thumbnails are paired with the titles by position.
     */
    private void showIconPicker() {
        View dlgView = LayoutInflater.from(mContext).inflate(R.layout.xscreen_timeformat_layout, null);
        ListView formatList = (ListView) dlgView.findViewById(R.id.time_list);
        final String[] iconTitles = mContext.getResources().getStringArray(R.array.xscreen_weather_icontitle_entry);
        WeatherIconAdapter formatAdapter = new WeatherIconAdapter(mContext, iconTitles, new int[] { R.drawable.weather_icon_thumbnail_a_dark,
                R.drawable.weather_icon_thumbnail_a_light, R.drawable.weather_icon_thumbnail_b_dark, R.drawable.weather_icon_thumbnail_b_light,
                R.drawable.weather_icon_thumbnail_c_light, R.drawable.weather_icon_thumbnail_d_dark, R.drawable.weather_icon_thumbnail_d_light,
                R.drawable.weather_icon_thumbnail_e_dark });
        formatAdapter.setSelectedIndex(((WeatherIconWidget) data).colorIndex);
        formatList.setAdapter(formatAdapter);

        ((TextView) dlgView.findViewById(R.id.title)).setText(R.string.xscreen_weatherformat);

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setView(dlgView);
        final AlertDialog dialog = builder.show();
        // The shared dialogs list holds only open dialogs: each one is added when shown and
        // removed by its own dismiss listener.
        dialogs.add(dialog);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface arg0) {
                dialogs.remove(dialog);
            }
        });
        formatList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                // The chosen position is both the title index and the new colorIndex, which keeps
                // the label and the element matched.
                iconText.setText(iconTitles[position]);
                if (data != null) {
                    ((WeatherIconWidget) data).setColorIndex(position);
                }
            }
        });
    }

    /**
     * One color dialog is created once and then reused with a new initial color. Its listener is
     * replaced on every call, so changes go to the panel and label passed this time.
     */
    private void showColorPicker(final GLImageView panel, final GLTextView text, int initialColor) {
        if (colorPicker == null) {
            colorPicker = new ColorPickerDialog(mContext, initialColor);
        } else {
            colorPicker.setColor(initialColor);
        }
        colorPicker.setOnColorChangedListener(new ColorPickerView.OnColorChangedListener() {
            @Override
            public void onColorChanged(int color) {
                if (panel != null) {
                    panel.setBackgroundColor(color);
                }
                if (text != null) {
                    text.setText(ColorUtil.toRgbHex(color));
                }
                if (data != null && data instanceof WeatherItem) {
                    WeatherItem weatherItem = (WeatherItem) data;
                    // A font color change is applied as a single save, apply and reset step. Then
                    // the opacity slider and label follow the chosen alpha: alpha 0x80 is 128,
                    // shown as 50 %.
                    if (fontColorPanel == panel) {
                        weatherItem.saveColor();
                        weatherItem.applyColor(color);
                        weatherItem.resetColor();
                        int alpha = Color.alpha(color);
                        fontProgress.setValue(alpha);
                        fontOpacityText.setText(String.valueOf((int) (alpha * 100.0f / 255)) + " %");
                    } else if (shadowColorPanel == panel) {
                        weatherItem.saveShadowColor();
                        weatherItem.applyShadowColor(color);
                        weatherItem.resetShadowColor();
                    }
                }
            }
        });

        // Alpha is enabled so that a picked color carries an alpha that the opacity slider can
        // follow.
        colorPicker.setAlphaEnabled(true);
        colorPicker.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // The dismiss listener is set again on each call and removes the one shared picker
                // from the open-dialog list.
                dialogs.remove(colorPicker);
            }
        });

        dialogs.add(colorPicker);
        colorPicker.show();
    }

    /**
     * Writes the unit into a WeatherItem, then ticks the box at position and clears the rest. A
     * position outside 0 to 2 clears all three boxes.
     */
    private void setShowOption(int position) {
        if (data != null && data instanceof WeatherItem) {
            WeatherItem weatherData = (WeatherItem) data;
            weatherData.setUnit(position);
        }
        for (int index = 0; index < showOptionTexts.length; index++) {
            if (position == index) {
                showOptionTexts[index].getTextView().setCompoundDrawablesWithIntrinsicBounds(
                        getResources().getDrawable(R.drawable.xscreen_checkbox_checked), null, null, null);
            } else {
                showOptionTexts[index].getTextView().setCompoundDrawablesWithIntrinsicBounds(
                        getResources().getDrawable(R.drawable.xscreen_checkbox_normal), null, null, null);
            }
        }
    }

    /**
     * Same pattern as setShowOption for the two temperature scale boxes; position is the scale
     * value.
     */
    private void setSymbolOption(int position) {
        if (data != null && data instanceof WeatherItem) {
            WeatherItem weatherData = (WeatherItem) data;
            weatherData.setTemperatureScale(position);
        }
        for (int index = 0; index < symbolOptionTexts.length; index++) {
            if (position == index) {
                symbolOptionTexts[index].getTextView().setCompoundDrawablesWithIntrinsicBounds(
                        getResources().getDrawable(R.drawable.xscreen_checkbox_checked), null, null, null);
            } else {
                symbolOptionTexts[index].getTextView().setCompoundDrawablesWithIntrinsicBounds(
                        getResources().getDrawable(R.drawable.xscreen_checkbox_normal), null, null, null);
            }
        }
    }

    /**
     * Stores the flag, then ticks the hide box for false or the show box for true, so exactly one
     * toggle shows as checked.
     */
    private void setSymbolVisible(boolean visible) {
        if (data != null && data instanceof WeatherItem) {
            WeatherItem weatherData = (WeatherItem) data;
            weatherData.setShowUnit(visible);
        }
        if (!visible) {
            symbolToggleTexts[0].getTextView().setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.xscreen_checkbox_checked),
                    null, null, null);
            symbolToggleTexts[1].getTextView().setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.xscreen_checkbox_normal),
                    null, null, null);
        } else {
            symbolToggleTexts[1].getTextView().setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.xscreen_checkbox_checked),
                    null, null, null);
            symbolToggleTexts[0].getTextView().setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.xscreen_checkbox_normal),
                    null, null, null);
        }
    }

    /**
     * isFirst selects which of the two date labels is updated. Both labels share the same date
     * list, and index 7 is preselected as row 1, as in refreshViews.
     */
    private void showDatePicker(final boolean isFirst) {
        View dlgView = LayoutInflater.from(mContext).inflate(R.layout.xscreen_timeformat_layout, null);
        ((TextView) dlgView.findViewById(R.id.title)).setText(R.string.xscreen_select_date);

        ListView formatList = (ListView) dlgView.findViewById(R.id.time_list);
        final String[] dateEntries = mContext.getResources().getStringArray(R.array.xscreen_weather_date_entry);
        final TimeFormatAdapter formatAdapter = new TimeFormatAdapter(mContext, dateEntries);
        if (this.data instanceof WeatherItem) {
            WeatherItem weatherData = (WeatherItem) this.data;
            if (weatherData.sourceIndex == 7) {
                formatAdapter.setSelectedIndex(1);
            } else {
                formatAdapter.setSelectedIndex(weatherData.sourceIndex);
            }
        } else if (this.data instanceof WeatherIconWidget) {
            WeatherIconWidget iconWidget = (WeatherIconWidget) this.data;
            if (iconWidget.iconIndex == 7) {
                formatAdapter.setSelectedIndex(1);
            } else {
                formatAdapter.setSelectedIndex(iconWidget.iconIndex);
            }
        }
        formatList.setAdapter(formatAdapter);

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setView(dlgView);

        final AlertDialog dialog = builder.show();
        dialogs.add(dialog);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface arg0) {
                dialogs.remove(dialog);
            }
        });

        formatList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                if (isFirst) {
                    dateText1.setText(dateEntries[position]);
                } else {
                    dateText2.setText(dateEntries[position]);
                }
                // After storing the new source index, valueType is derived again from the current
                // temperature label, compared case-insensitively against the first temperature
                // list. For position 1, a label matching entry k gives valueType k. For any other
                // position, entry 0 gives valueType 0 and changes the label to entry 1, entry 1
                // gives 0, and entry 2 gives 1. A label that matches none leaves valueType as it
                // is.
                if (data instanceof WeatherItem) {
                    WeatherItem weatherData = (WeatherItem) data;
                    weatherData.setSourceIndex(position);
                    final String oldTemp = tempText.getText().toString();
                    final String[] tempEntrys = mContext.getResources().getStringArray(R.array.xscreen_weather_type1);
                    if (position == 1) {
                        if (oldTemp.equalsIgnoreCase(tempEntrys[0])) {
                            weatherData.setValueType(0);
                        } else if (oldTemp.equalsIgnoreCase(tempEntrys[1])) {
                            weatherData.setValueType(1);
                        } else if (oldTemp.equalsIgnoreCase(tempEntrys[2])) {
                            weatherData.setValueType(2);
                        }
                    } else {
                        if (oldTemp.equalsIgnoreCase(tempEntrys[0])) {
                            weatherData.setValueType(0);
                            tempText.setText(tempEntrys[1]);
                        } else if (oldTemp.equalsIgnoreCase(tempEntrys[1])) {
                            weatherData.setValueType(0);
                        } else if (oldTemp.equalsIgnoreCase(tempEntrys[2])) {
                            weatherData.setValueType(1);
                        }
                    }
                } else if (data instanceof WeatherIconWidget) {
                    ((WeatherIconWidget) data).setIconIndex(position);
                }
                // The adapter's cache is cleared once the choice is applied.
                formatAdapter.clearCache();
            }
        });
    }

    /**
     * Picks the temperature list with the same rule as refreshViews and writes the same clamp of
     * valueType 2 to 1 into the element before the user chooses anything.
     */
    private void showTempPicker() {
        View dlgView = LayoutInflater.from(mContext).inflate(R.layout.xscreen_timeformat_layout, null);
        ((TextView) dlgView.findViewById(R.id.title)).setText(R.string.xscreen_select_temp);

        ListView formatList = (ListView) dlgView.findViewById(R.id.time_list);
        WeatherItem weatherData = null;
        int typeId = R.array.xscreen_weather_type1;
        if (this.data instanceof WeatherItem) {
            weatherData = (WeatherItem) this.data;
            if (weatherData.sourceIndex != 7) {
                typeId = R.array.xscreen_weather_type2;
                if (weatherData.valueType == 2) {
                    weatherData.valueType = 1;
                }
            }
        }
        final String[] entries = mContext.getResources().getStringArray(typeId);
        final TimeFormatAdapter formatAdapter = new TimeFormatAdapter(mContext, entries);
        // Without a WeatherItem no row is preselected, and only the label changes on selection.
        if (weatherData != null) {
            formatAdapter.setSelectedIndex(weatherData.valueType);
        }
        formatList.setAdapter(formatAdapter);

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setView(dlgView);

        final AlertDialog dialog = builder.show();
        dialogs.add(dialog);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface arg0) {
                dialogs.remove(dialog);
            }
        });

        formatList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                // The list position becomes both the label text and the new valueType.
                tempText.setText(entries[position]);
                if (data instanceof WeatherItem) {
                    WeatherItem weatherData = (WeatherItem) data;
                    weatherData.setValueType(position);
                }
                formatAdapter.clearCache();
            }
        });
    }

    @Override
    public void cleanup() {
        // The parent cleanup runs first, then the weather listener added in onFinishInflate is
        // removed.
        super.cleanup();
        WeatherManager.getInstance().removeListener(this);
    }

	@Override
	public void onWeatherChanged() {
		if (locationText != null) {
        	ThemeItem[] mThemeItems = WeatherManager.getInstance().getThemes();
        	if (mThemeItems != null && mThemeItems.length > 7) {
        		locationText.setText(mThemeItems[7].getCity());
        	}
        }
	}
	
	@Override
	public void refresh() {
        // Reapplies the tab highlight after the parent refresh, using the stored previous and
        // current elements.
        super.refresh();
        updateTabSelection(previousElement, currentElement);
    }
}

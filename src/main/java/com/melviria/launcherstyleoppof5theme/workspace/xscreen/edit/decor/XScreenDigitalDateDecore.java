/*
 * Edit panel for a date decoration. setData hands it a DateItem, and refreshViews copies the
 * item's format, spacing, color, opacity, font, text style and shadow into the controls. Every
 * user action writes straight back to that item. Five tab labels (type, font, prefix, suffix,
 * shadow) choose which of five matching edit panels is visible, and the indicator follows the
 * selected index. Sliders report through the progress and touch callbacks, with one call on touch
 * down and a counterpart call on touch up around the stream of value changes. The format, day
 * offset, color and text choices open dialogs that are added to the inherited dialogs list and
 * removed again when dismissed.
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

import com.go.gl.view.GLRelativeLayout;
import com.go.gl.view.GLView;
import com.go.gl.widget.GLImageView;
import com.go.gl.widget.GLTextView;
import com.melviria.launcherstyleoppof5theme.LauncherApplication;
import com.melviria.launcherstyleoppof5theme.R;
import com.melviria.launcherstyleoppof5theme.common.util.ColorUtil;
import com.melviria.launcherstyleoppof5theme.common.util.DensityUtils;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.adapter.TimeFormatAdapter;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.dialog.ColorPickerDialog;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.data.DateItem;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.edit.EditTextDialog;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.widget.ColorPickerView;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.widget.GLDirectionPanel;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.widget.GLIndicator;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.widget.GLProgressBarView;

import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

public class XScreenDigitalDateDecore extends XScreenDecor implements GLView.OnClickListener, GLProgressBarView.ProgressListener, GLProgressBarView.TouchListener {
	
	/**
	 * The item being edited. It is null until setData runs, and most handlers skip their
	 * write-back while it is null.
	 */
	private DateItem data;
	
	/**
	 * Tab labels in element order. Index i here, in decorViews and in elements all refer to the
	 * same element, as set up by bindViews and setElements.
	 */
	private GLTextView[] typeViews = { null, null, null, null, null };
	/**
	 * Edit panels shown one at a time by updateSelection, parallel to typeViews.
	 */
	private GLView[] decorViews = { null, null, null, null, null };
	
	/**
	 * Position marker across the five tabs; bindViews sets its page count to 5.
	 */
	private GLIndicator indicator;
	
	/**
	 * Sliders for spacing, font opacity and shadow blur. Their view ids pick the branch in the
	 * progress and touch callbacks.
	 */
	private GLProgressBarView gapBar, fontBar, shadowBar;
	private GLTextView gapValue, 
			   fontOpacityValue,
			   typeValue,
			   prefixText, suffixText,
			   dayOffsetView, dayOffsetLabel, dayOffsetValue;
	private GLImageView fontColorPanel, shadowColorPanel;
	private GLTextView  shadowColorValue, fontColorValue, fontStyleValue, textStyleValue;
	
	public XScreenDigitalDateDecore(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public XScreenDigitalDateDecore(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public XScreenDigitalDateDecore(Context context) {
		super(context);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		
		bindViews();
		
		bindListeners();
	}
	
	/**
	 * Replaces the edited item and immediately pushes its values into the controls.
	 */
	public void setData(DateItem data) {
		this.data = data;
		
		refreshViews();
	}
	
	/**
	 * Copies every editable property of data into the controls and does nothing when data is null.
	 * Which rows are visible depends on data.style, and the format label comes from a per-style
	 * string array indexed by data.format.
	 */
	private void refreshViews() {
		if (data != null) {
			// Only style 15 keeps the spacing row; every other style hides it and widens typeValue
			// to the 232 margin dimension. Styles 18 and 19 switch to the label-plus-value
			// day-offset pair, while 16, 17 and 20 leave the day-offset views as they were.
			if(data.style != 15) {
				findViewById(R.id.gap_text).setVisibility(View.INVISIBLE);
				gapBar.setVisibility(View.INVISIBLE);
				gapValue.setVisibility(View.INVISIBLE);
				
				if(data.style == 18 || data.style == 19) {
					dayOffsetView.setVisibility(View.GONE);
					dayOffsetLabel.setVisibility(View.VISIBLE);
					dayOffsetValue.setVisibility(View.VISIBLE);
					
					String[] entries = mContext.getResources().getStringArray(R.array.xscreen_weather_date_entry);
					dayOffsetValue.setText(entries[data.dayOffset]);
				}
					
				
				GLRelativeLayout.LayoutParams lp = (GLRelativeLayout.LayoutParams) typeValue.getLayoutParams();
				lp.width = getResources().getDimensionPixelSize(R.dimen.xscreen_margin_232);
				typeValue.setLayoutParams(lp);
			} else {
				// For style 15 the single dayOffsetView replaces the label/value pair, showing the
				// entry at data.dayOffset.
				dayOffsetView.setVisibility(View.VISIBLE);
				dayOffsetLabel.setVisibility(View.GONE);
				dayOffsetValue.setVisibility(View.GONE);
				
				String[] entries = mContext.getResources().getStringArray(R.array.xscreen_weather_date_entry);
				dayOffsetView.setText(entries[data.dayOffset]);
			}
			
			// 间距滑动条
			gapBar.setRange(0, 20);
			// Spacing is stored as padding text, so the slider value is the length of padding3:
			// three padding characters show 3.
			gapBar.updateStep(false);
			int padding3 = data.padding3.length();
			gapBar.setValue(padding3);
			gapValue.setText(padding3 + "");
			
			// Each style reads its own list. These lists must line up with the ones
			// showDateFormatDialog offers, since both are indexed by the same data.format.
			switch (data.style) {
			case 15:
				typeValue.setText(buildDateFormats()[data.format]);
				break;
				
			case 16:
				typeValue.setText(mContext.getResources().getStringArray(R.array.xscreen_year_entry)[data.format]);
				break;
			case 17:
				typeValue.setText(mContext.getResources().getStringArray(R.array.xscreen_month_entry)[data.format]);
				break;
			case 18:
				typeValue.setText(mContext.getResources().getStringArray(R.array.xscreen_day_entry)[data.format]);
				break;
			case 19:
				typeValue.setText(mContext.getResources().getStringArray(R.array.xscreen_week_entry)[data.format]);
				break;
			case 20:
				typeValue.setText(mContext.getResources().getStringArray(R.array.xscreen_weeks_entry)[data.format]);
				break;
			default:
				break;
			}
			
			
			// 字体颜色
			fontColorPanel.setBackgroundColor(data.textColor);
			// The hex text comes from the same color the swatch shows.
			fontColorValue.setText(ColorUtil.toRgbHex(data.textColor));
			
			//字体透明度
			fontBar.setRange(0, 255);
			// Opacity is the alpha byte of textColor, shown as a whole percent: alpha 128 gives
			// 128*100/255 = 50.19, which truncates to 50 %.
			fontBar.updateStep(true);
			int fondsOpacity = Color.alpha(data.textColor);
			fontBar.setValue(fondsOpacity);
			fontOpacityValue.setText((int) (fondsOpacity * 100f / 255f) + " %");
			
			// 字体样式
			fontStyleValue.setText(R.string.xscreen_font_example);
			// A numeric fontName selects a built-in style from Typeface.NORMAL (0) through
			// BOLD_ITALIC (3). Any other text fails parsing, leaves type at -1, and is loaded as a
			// path in the app's assets. A number outside 0..3 leaves typeface null. Load errors
			// are printed, and the earlier typeface stays in place.
			if (data.fontName != null) {
				int type = -1;
				try {
					type = Integer.valueOf(data.fontName);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
				try {
					Typeface typeface = null;
					if (type == -1) {
						typeface = Typeface.createFromAsset(LauncherApplication.getInstance().getApplicationContext().getAssets(), data.fontName);
					} else if (type >= Typeface.NORMAL && type <= Typeface.BOLD_ITALIC) {
						typeface = Typeface.defaultFromStyle(type);
					}
					fontStyleValue.getTextView().setTypeface(typeface);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			
			// 文字样式
			if (data != null) {
				applyTextStyle(data, textStyleValue, true, data.caseMode);
			}
			
			// 阴影颜色
			shadowColorPanel.setBackgroundColor(data.shadow.color);
			shadowColorValue.setText(ColorUtil.toRgbHex(data.shadow.color));
			
			// 阴影模糊半径
			shadowBar.setRange(0, 50);
			// Shadow blur uses the range 0..50, and the radius is copied to the slider unscaled.
			shadowBar.updateStep(false);
			shadowBar.setValue(data.shadow.radius);
		}
	}
	
	/**
	 * Looks up every child view by id. The tab and panel arrays are filled in the order type,
	 * font, prefix, suffix, shadow, which setElements repeats later.
	 */
	private void bindViews() {
		//侧面指示器(类型/字体/前缀/后缀/阴影)
		typeViews[0] = (GLTextView) findViewById(R.id.type); 
		typeViews[1] = (GLTextView) findViewById(R.id.font);
		typeViews[2] = (GLTextView) findViewById(R.id.prefix);
		typeViews[3] = (GLTextView) findViewById(R.id.suffix);
		typeViews[4] = (GLTextView) findViewById(R.id.shadow);
		indicator = (GLIndicator) findViewById(R.id.indicator);
		indicator.setPageCount(5);
		
		
		//编辑区(类型/字体/前缀/后缀/阴影)
		decorViews[0] = findViewById(R.id.type_decor);
		decorViews[1] = findViewById(R.id.font_decor);
		decorViews[2] = findViewById(R.id.prefix_decor);
		decorViews[3] = findViewById(R.id.suffix_decor);
		decorViews[4] = findViewById(R.id.shadow_decor);
		
		//进度条
		gapBar = (GLProgressBarView) findViewById(R.id.progressbar_gap);
		fontBar = (GLProgressBarView) findViewById(R.id.progressbar_font);
		shadowBar = (GLProgressBarView) findViewById(R.id.progressbar_shadow);
		
		//各个类型对应的label
		gapValue = (GLTextView) findViewById(R.id.gap_value);
		typeValue = (GLTextView) findViewById(R.id.type_value);
		fontOpacityValue = (GLTextView) findViewById(R.id.font_opacity_value);
		
		dayOffsetView = (GLTextView) findViewById(R.id.dayoffset);
		dayOffsetLabel = (GLTextView) findViewById(R.id.dayoffset_text);
		dayOffsetValue = (GLTextView) findViewById(R.id.dayoffset_value);
		
		prefixText = (GLTextView) findViewById(R.id.prefix_text);
		suffixText = (GLTextView) findViewById(R.id.suffix_text);
		
		//各个类型对应的button
		fontColorPanel = (GLImageView) findViewById(R.id.font_color_pannel);
		shadowColorPanel = (GLImageView) findViewById(R.id.shadow_color_pannel);
		shadowColorValue = (GLTextView) findViewById(R.id.shadow_color_value);
		fontColorValue = (GLTextView) findViewById(R.id.font_color_value);
		fontStyleValue = (GLTextView) findViewById(R.id.font_style_value);
		textStyleValue = (GLTextView) findViewById(R.id.text_style_value);
		
		// Only the opacity slider gets this dp-based value range, converted to pixels for the
		// current density.
		fontBar.setValueRange(DensityUtils.dpToPx(100.0f), DensityUtils.dpToPx(2.5f));
	}
	
	/**
	 * Sets this view as the click, progress and touch listener for all its controls, installs the
	 * element list and restores the selection.
	 */
	private void bindListeners() {
		for (int i = 0; i < 5; i++) {
			typeViews[i].setOnClickListener(this);
		}
		
		
		typeValue.setOnClickListener(this);
		fontColorPanel.setOnClickListener(this);
		shadowColorPanel.setOnClickListener(this);
		fontStyleValue.setOnClickListener(this);
		textStyleValue.setOnClickListener(this);
		
		prefixText.setOnClickListener(this);
		suffixText.setOnClickListener(this);
		
		dayOffsetView.setOnClickListener(this);
		dayOffsetValue.setOnClickListener(this);
		
		gapBar.setProgressListener(this);
		gapBar.setTouchListener(this);
		
		fontBar.setProgressListener(this);
		fontBar.setTouchListener(this);
		
		shadowBar.setProgressListener(this);
		shadowBar.setTouchListener(this);
		
		// The element order must match the typeViews and decorViews indices. updateSelection
		// compares elements[i] with the selected element to decide which tab and panel index to
		// highlight.
		setElements(new DecorElement[] { DecorElement.type, DecorElement.font, DecorElement.prefix, DecorElement.suffix, DecorElement.shadow });
		// A selection that is already valid survives re-binding; otherwise the first element,
		// type, is selected.
		if (currentElement == DecorElement.invalid || !hasCurrentElement()) {
			currentElement = elements[0];
		}
		updateSelection(previousElement, currentElement);
		
		((GLDirectionPanel) findViewById(R.id.shadow_direction)).setOnDirectionChangeListener(new GLDirectionPanel.OnDirectionChangeListener() {

			@Override
			public void onDirectionChanged(boolean left, boolean up, boolean right, boolean down) {
				// Only the first pressed direction in the order left, up, right, down counts, and
				// it moves the shadow one unit from its current offset. With offset (2, 0),
				// pressing up gives (2, -1); with no flag set the step is zero.
				int x = 0;
				int y = 0;
				if (left) {
					x = -1;
					y = 0;
				} else if (up) {
					x = 0;
					y = -1;
				} else if (right) {
					x = 1;
					y = 0;
				} else if (down) {
					x = 0;
					y = 1;
				}
				if (data != null) {
					
					// With a zero radius the offset still changes, but the toast asks the user to
					// set a radius.
					if (data.shadow != null&& data.shadow.radius == 0) {
						Toast.makeText(mContext, R.string.set_element_shadow_radius, Toast.LENGTH_SHORT).show();
					}
					
					int offsetX = data.shadow == null ? 0 : data.shadow.offsetX;
					int offsetY = data.shadow == null ? 0 : data.shadow.offsetY;
					data.setShadowOffset(x + offsetX, y + offsetY);
				}
			}
		});
	}
	
	/**
	 * Highlights the tab and shows the panel whose element equals current, hides the rest, then
	 * animates from the previous panel index to the current one. previousIndex stays 0 when
	 * previous is not one of the other elements, which includes the case where it equals current.
	 */
	private void updateSelection(DecorElement previous, DecorElement current) {
		int previousIndex = 0;
    	int currentIndex = 0;
		for (int i = 0; i < 5; i++) {
			if (elements[i] == current) {
				typeViews[i].setTextColor(getResources().getColor(R.color.xscreen_text_selector_press));
				decorViews[i].setVisibility(View.VISIBLE);
				currentIndex = i;
			} else {
				if (previous == elements[i]) {
					previousIndex = i;
				}
				typeViews[i].setTextColor(getResources().getColor(R.color.xscreen_text_selector_normal));
				decorViews[i].setVisibility(View.GONE);
			}
		}
    	animateSwitch(decorViews, previousIndex, currentIndex);
    	indicator.setPosition(-1, currentIndex);
	}
	
	@Override
	public void onProgressChanged(GLView view, float percent, int value) {
		if (view != null) {
			switch (view.getId()) {
			case R.id.progressbar_gap:
				gapValue.setText("" + value);
				if (data != null) {
					data.padText(value);
				}
				break;
			case R.id.progressbar_font:
				// percent is the bar's own fraction, so 0.5 shows 50 %.
				fontOpacityValue.setText((int) (percent * 100) + " %");
				
				if (data != null) {
					data.setAlpha(value);
					fontColorPanel.setBackgroundColor(data.textColor);
					fontColorValue.setText(ColorUtil.toRgbHex(data.textColor));
				}
				break;
				
			case R.id.progressbar_shadow:
				if (data != null) {
					data.applyShadowRadius(value);
				}
				break;
			default:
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
	public void onTouchDown(GLView view, int touchOffset) {
		if (view != null) {
			switch (view.getId()) {
			case R.id.progressbar_gap:
				if (data != null) {
					data.applyShadow();
				}
				break;
			case R.id.progressbar_font:
				if (data != null) {
					data.saveColor();
				}
				break;
			case R.id.progressbar_shadow:
				if (data != null) {
					data.saveShadowRadius();
				}
				break;
			default:
				break;
			}
		}
		
	}
	@Override
	public void onTouchUp(GLView view, int touchOffset) {
		if (view != null) {
			switch (view.getId()) {
			case R.id.progressbar_gap:
				if (data != null) {
					data.endEdit();
				}
				break;
			case R.id.progressbar_font:
				if (data != null) {
					data.resetColor();
				}
				break;
			case R.id.progressbar_shadow:
				if (data != null) {
					data.resetShadowRadius();
				}
				break;
			default:
				break;
			}
		}
	}
	
	@Override
	public void onClick(GLView view) {
		if (view != null) {
			previousElement = currentElement;
			switch (view.getId()) {
			case R.id.type:
				currentElement = DecorElement.type;
				updateSelection(previousElement, currentElement);
				break;
			case R.id.font:
				currentElement = DecorElement.font;
				updateSelection(previousElement, currentElement);
				break;
			case R.id.prefix:
				currentElement = DecorElement.prefix;
				updateSelection(previousElement, currentElement);
				break;
			case R.id.suffix:
				currentElement = DecorElement.suffix;
				updateSelection(previousElement, currentElement);
				break;
			case R.id.shadow:
				currentElement = DecorElement.shadow;
				updateSelection(previousElement, currentElement);
				break;
			case R.id.type_value:
				showDateFormatDialog();
				break;
			case R.id.prefix_text:
				showTextEditor(true);
				break;
			case R.id.suffix_text:
				showTextEditor(false);
				break;
			case R.id.font_color_pannel:
				// These branches read data without a null check, so setData must have run before
				// the color, font and text style controls are clicked.
				showColorPicker(fontColorPanel, fontColorValue, data.textColor);
				break;
			case R.id.shadow_color_pannel:
				showColorPicker(shadowColorPanel, shadowColorValue, data.shadow.color);
				break;
			case R.id.font_style_value:
				showFontDialog(data, fontStyleValue, textStyleValue);
				break;
			case R.id.text_style_value:
				showTextStyleDialog(data, textStyleValue);
				break;
				
			case R.id.dayoffset:
				showDayOffsetDialog(dayOffsetView);
				break;
			case R.id.dayoffset_value:
				showDayOffsetDialog(dayOffsetValue);
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * Lists the day-offset choices and preselects data.dayOffset. A pick writes the index to data
	 * and the chosen text to whichever view opened the dialog.
	 */
	private void showDayOffsetDialog(final GLTextView textView) {
		View view = LayoutInflater.from(mContext).inflate(R.layout.xscreen_timeformat_layout, null);
		((TextView)view.findViewById(R.id.title)).setText(R.string.xscreen_dateselect);
		ListView listView = (ListView)view.findViewById(R.id.time_list);
		
		final String[] entries = mContext.getResources().getStringArray(R.array.xscreen_weather_date_entry);
		final TimeFormatAdapter adapter = new TimeFormatAdapter(mContext, entries);
		adapter.setSelectedIndex(data.dayOffset);
		listView.setAdapter(adapter);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setView(view);
		
		// Adding the dialog to dialogs and removing it on dismiss keeps that list limited to
		// dialogs still showing.
		final AlertDialog dialog = builder.show();
		dialogs.add(dialog);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialogInterface) {
				dialogs.remove(dialog);
			}

		});
		final AlertDialog mDialog = dialog;
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (mDialog != null) {
					mDialog.dismiss();
				}
				textView.setText(entries[position]);
				data.setDayOffset(position);
				
				adapter.clearCache();
			}
		});
	}
	
	/**
	 * Offers the format list for the current style, using the same lists refreshViews reads, and
	 * preselects data.format. A pick dismisses the dialog, updates typeValue and stores the index
	 * with setFormat. A style outside 15..20 gets an empty list.
	 */
	private void showDateFormatDialog() {
		View view = LayoutInflater.from(mContext).inflate(R.layout.xscreen_timeformat_layout, null);
		((TextView)view.findViewById(R.id.title)).setText(R.string.xscreen_dateformat);
		ListView listView = (ListView)view.findViewById(R.id.time_list);
		
		
		final String[] items;
		
		if(data.style == 15) {
			items = buildDateFormats();
		} else if(data.style == 16) {
			items = mContext.getResources().getStringArray(R.array.xscreen_year_entry);
		} else if(data.style == 17) {
			items = mContext.getResources().getStringArray(R.array.xscreen_month_entry);
		} else if(data.style == 18) {
			items = mContext.getResources().getStringArray(R.array.xscreen_day_entry);
		} else if(data.style == 19) {
			items = mContext.getResources().getStringArray(R.array.xscreen_week_entry);
		} else if(data.style == 20){
			items = mContext.getResources().getStringArray(R.array.xscreen_weeks_entry);
		}else {
			items = new String[]{};
		}
		
		final TimeFormatAdapter adapter = new TimeFormatAdapter(mContext, items);
		adapter.setSelectedIndex(data.format);
		listView.setAdapter(adapter);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setView(view);
		
		final AlertDialog dialog = builder.show();
		dialogs.add(dialog);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialogInterface) {
				dialogs.remove(dialog);
			}

		});
		final AlertDialog mDialog = dialog;
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (mDialog != null) {
					mDialog.dismiss();
				}
				typeValue.setText(items[position]);
				data.setFormat(position);
				adapter.clearCache();
			}
		});
	}
	
	/**
	 * Builds the twelve style-15 samples from the current clock: year/month/day, day/month/year
	 * and month/day/year with dashes, the same three with slashes, then all six again with the
	 * short weekday name appended. This order defines what data.format means for style 15.
	 * Calendar.MONTH is zero-based, so each month is shown plus 1 (index 2 appears as 3).
	 */
	private String[] buildDateFormats() {
		String[] simpleWeeks = mContext.getResources().getStringArray(R.array.xscreen_week_shortname_entry);
		Calendar date = Calendar.getInstance(); 
		date.setTimeInMillis(System.currentTimeMillis());
		int year = date.get(Calendar.YEAR);
		int month = date.get(Calendar.MONTH);
		int day = date.get(Calendar.DAY_OF_MONTH);
		int wday = date.get(Calendar.DAY_OF_WEEK);
		return new String[] {
				 year + "-" + (month + 1) + "-" + day,
				 day + "-" + (month + 1) + "-" + year,
				 (month + 1) + "-" + day + "-" + year,
				 year + "/" + (month + 1) + "/" + day,
				 day + "/" + (month + 1) + "/" + year,
				 (month + 1) + "/" + day + "/" + year,
				 
				 year + "-" + (month + 1) + "-" + day + " " + simpleWeeks[wday],
				 day + "-" + (month + 1) + "-" + year + " " + simpleWeeks[wday],
				 (month + 1) + "-" + day + "-" + year + " " + simpleWeeks[wday],
				 year + "/" + (month + 1) + "/" + day + " " + simpleWeeks[wday],
				 day + "/" + (month + 1) + "/" + year + " " + simpleWeeks[wday],
				 (month + 1) + "/" + day + "/" + year + " " + simpleWeeks[wday]};
	}
	
	/**
	 * One shared picker is created on first use and reused afterwards with a new start color. The
	 * listener is replaced on every call, and the panel passed in decides whether the font or the
	 * shadow color is written.
	 */
	private void showColorPicker(final GLImageView panel, final GLTextView valueView, int initColor) {
		if (colorPicker == null) {
			colorPicker = new ColorPickerDialog(mContext, initColor);
		} else {
			colorPicker.setColor(initColor);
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
				if (data != null) {
					// Each change runs as a single save, apply, reset step. For the font color,
					// the opacity slider and percent text are synced to the new color's alpha, so
					// alpha 255 shows 100 %.
					if (fontColorPanel == panel) {
						data.saveColor();
						data.applyColor(color);
						data.resetColor();
						
						float opacity = Color.alpha(color);
						fontBar.setValue((int) (opacity));
						fontOpacityValue.setText((int) (opacity * 100f / 255f) + " %");
					} else if (shadowColorPanel == panel) {
						data.saveShadowColor();
						data.applyShadowColor(color);
						data.resetShadowColor();
					}
				}
			}
		});
		colorPicker.setAutoDismiss(true);
		colorPicker.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				dialogs.remove(colorPicker);
			}
		});
		// The picker is added before it shows and removed on dismiss, like the other dialogs.
		dialogs.add(colorPicker);
		colorPicker.show();
	}
	
	/**
	 * Edits the prefix when prefix is true and the suffix otherwise. The dialog is pre-filled only
	 * when the existing text is non-empty. OK dismisses and stores the field text; Cancel only
	 * dismisses.
	 */
	private void showTextEditor(final boolean prefix) {
		final EditTextDialog dialog = new EditTextDialog(mContext);
		dialog.show();
		dialogs.add(dialog);
		
		dialog.setTitle(R.string.xscreen_edit_text);
		if (prefix) {
			if (!data.headText.equals("")) {
				dialog.setMessage(data.headText);
			}
		} else {
			if (!data.tailText.equals("")) {
				dialog.setMessage(data.tailText);
			}
		}
		dialog.setOkButton(R.string.ok, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (dialog != null) {
					dialog.dismiss();
				}
				if (prefix) {
					data.setHeadText(dialog.getMessage().toString());
				} else {
					data.setTailText(dialog.getMessage().toString());
				}
			}
		});
		dialog.setCancelButton(R.string.cancel_upcase, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (dialog != null) {
					dialog.dismiss();
				}
			}
		});
		// The keyboard is requested 100 ms after the dialog shows. The timer cancels itself inside
		// run, so its thread ends after this one task.
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				timer.cancel();
				dialog.showKeyboard();
			}
		}, 100L);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialogInterface) {
				dialogs.remove(dialog);
			}
		});
	}
	
	@Override
	public void refresh() {
		super.refresh();
		updateSelection(previousElement, currentElement);
	}

}

/*
 * Edit panel for a digital clock item. setData stores a ClockItem2, finds the tab and setting
 * views, wires listeners and fills every control from the item. The clock's style decides which of
 * the five tabs (type, font, prefix, suffix, shadow) are shown. Tab clicks move currentElement and
 * call updateSelection, which highlights one tab, shows its settings page and moves the indicator
 * using the itemCount and itemOffset chosen for the style. Sliders, the direction panel, color
 * pickers and text dialogs write straight back to the item, and open dialogs are kept in the
 * inherited dialogs list. setData must run first, because binding and selection read the item's
 * style.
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
import android.widget.Toast;

import com.go.gl.view.GLView;
import com.go.gl.widget.GLImageView;
import com.go.gl.widget.GLTextView;
import com.melviria.launcherstyleoppof5theme.LauncherApplication;
import com.melviria.launcherstyleoppof5theme.R;
import com.melviria.launcherstyleoppof5theme.common.util.ColorUtil;
import com.melviria.launcherstyleoppof5theme.common.util.DensityUtils;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.adapter.TimeFormatAdapter;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.data.ClockItem2;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.dialog.ColorPickerDialog;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.edit.EditTextDialog;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.widget.ColorPickerView;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.widget.GLDirectionPanel;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.widget.GLIndicator;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.widget.GLProgressBarView;

import java.util.Timer;
import java.util.TimerTask;

public class XScreenDigitalClockDecore extends XScreenDecor implements GLView.OnClickListener,
		GLProgressBarView.ProgressListener, GLProgressBarView.TouchListener {
	/**
	 * Clock being edited, set by setData. Progress and touch handlers check it for null, but
	 * bindListeners, updateSelection and several click paths read it directly, so they need
	 * setData to have run.
	 */
	private ClockItem2 item;

	/**
	 * Number of visible tabs: 5 by default, 4 for style 11 and 2 for style 12. It bounds the loop
	 * in updateSelection and gives the indicator's page count.
	 */
	private int itemCount = 5;
	/**
	 * Shift from a position in elements to an index in textViews and decorViews. It is 1 for style
	 * 11, where the type tab at index 0 is hidden, so elements2[0] (font) maps to tab 1.
	 */
	private int itemOffset = 0;

	/**
	 * Tab labels in the fixed order type, font, prefix, suffix, shadow. The index matches
	 * decorViews and the order of elements1.
	 */
	private GLTextView[] textViews = new GLTextView[] { null, null, null, null, null };

	/**
	 * Settings page for each tab, same indexes as textViews. updateSelection leaves only the
	 * current page visible.
	 */
	private GLView[] decorViews = new GLView[] { null, null, null, null, null };

	private GLIndicator indicator;

	/**
	 * Ranges set in updateViews: gap 0–20, font opacity 0–255 (alpha), shadow radius 0–50.
	 */
	private GLProgressBarView gapProgressBar;
	private GLProgressBarView fontProgressBar;
	private GLProgressBarView shadowProgressBar;

	private GLTextView gapValue;
	private GLTextView fontOpacityValue;
	private GLTextView typeValue;
	private GLTextView prefixText;
	private GLTextView suffixText;
	private GLImageView fontColorPanel;
	private GLImageView shadowColorPanel;
	private GLTextView shadowColorValue;
	private GLTextView fontColorValue;
	private GLTextView fontStyleValue;
	private GLTextView textStyleValue;

	public XScreenDigitalClockDecore(Context context) {
		super(context);
	}

	public XScreenDigitalClockDecore(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public XScreenDigitalClockDecore(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
	}

	/**
	 * findViews must come first, because bindListeners sets listeners on the views it stores.
	 */
	private void initViews() {
		findViews();
		bindListeners();
	}

	public void setData(ClockItem2 item) {
		this.item = item;
		updateViews();
	}

	/**
	 * Picks the tab layout for the item's style, then loads every control from the item's fields.
	 * Does nothing while item is null.
	 */
	private void updateViews() {
		if (this.item != null) {
			if (this.item.style == 9 || this.item.style == 10) {
				// these styles have no gap setting
				initViews();
				this.findViewById(R.id.gap_text).setVisibility(View.INVISIBLE);
				gapProgressBar.setVisibility(View.INVISIBLE);
				gapValue.setVisibility(View.INVISIBLE);
			} else if (this.item.style == 11) {
				// no type tab: the remaining tabs start at index 1
				itemCount = 4;
				itemOffset = 1;
				initViews();
				indicator.setPageCount(itemCount);

				textViews[0].setVisibility(View.GONE);
				decorViews[0].setVisibility(View.GONE);
			} else if (this.item.style == 12) {
				// only the font and shadow tabs
				itemCount = 2;
				initViews();
				indicator.setPageCount(itemCount);

				// Tabs 1 (font) and 4 (shadow) stay. They are not contiguous, so updateSelection
				// handles style 12 as a special case instead of using itemOffset.
				textViews[0].setVisibility(View.GONE);
				textViews[2].setVisibility(View.GONE);
				textViews[3].setVisibility(View.GONE);

				decorViews[0].setVisibility(View.GONE);
				decorViews[2].setVisibility(View.GONE);
				decorViews[3].setVisibility(View.GONE);
			} else {
				initViews();
			}

			gapProgressBar.setRange(0, 20);
			gapProgressBar.updateStep(false);
			// The gap shown is the length of padding2. For example, a padding string of three
			// characters puts the slider and label at 3.
			int gap = this.item.padding2.length();
			gapProgressBar.setValue(gap);
			gapValue.setText(gap + "");

			// item.format is used as an index into the format entry array, so it must lie within
			// that array; the dialog below stores the chosen list position for the same reason.
			typeValue.setText(mContext.getResources().getStringArray(R.array.xscreen_timeformat_entry)[this.item.format]);

			fontColorPanel.setBackgroundColor(this.item.textColor);
			fontColorValue.setText(ColorUtil.toRgbHex(this.item.textColor));
			fontProgressBar.setRange(0, 0xff);
			fontProgressBar.updateStep(true);
			int alpha = Color.alpha(this.item.textColor);
			fontProgressBar.setValue(alpha);
			// Alpha is shown as a whole percent of 255. For example, alpha 128 gives 128 * 100 /
			// 255 = 50.19, which is truncated to "50 %".
			fontOpacityValue.setText((int) (alpha * 100f / 0xff) + " %");

			fontStyleValue.setText(R.string.xscreen_font_example);
			if (this.item.fontName != null) {
				// fontName holds either a number or an asset path. If parsing fails, index stays
				// -1 and the name is loaded from the app's assets.
				int index = -1;
				try {
					index = Integer.valueOf(this.item.fontName);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
				try {
					Typeface typeface = null;
					if (index == -1) {
						typeface = Typeface.createFromAsset(
								LauncherApplication.getInstance().getApplicationContext().getAssets(), this.item.fontName);
					} else if (index >= 0 && index <= 3) {
						typeface = Typeface.defaultFromStyle(index);
					}
					fontStyleValue.getTextView().setTypeface(typeface);
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
			if (this.item != null) {
				applyTextStyle(this.item, textStyleValue, true, this.item.caseMode);
			}

			shadowColorPanel.setBackgroundColor(this.item.shadow.color);
			shadowColorValue.setText(ColorUtil.toRgbHex(this.item.shadow.color));
			// The shadow radius slider has no numeric label; only its position shows the value.
			shadowProgressBar.setRange(0, 50);
			shadowProgressBar.updateStep(false);
			shadowProgressBar.setValue(this.item.shadow.radius);
		}
	}

	/**
	 * Looks up every control in the inflated layout. The tab and page arrays are filled in the
	 * order type, font, prefix, suffix, shadow, which the element lists and updateSelection rely
	 * on.
	 */
	private void findViews() {
		textViews[0] = (GLTextView) findViewById(R.id.type);
		textViews[1] = (GLTextView) findViewById(R.id.font);
		textViews[2] = (GLTextView) findViewById(R.id.prefix);
		textViews[3] = (GLTextView) findViewById(R.id.suffix);
		textViews[4] = (GLTextView) findViewById(R.id.shadow);

		indicator = (GLIndicator) findViewById(R.id.indicator);
		indicator.setPageCount(itemCount);

		decorViews[0] = findViewById(R.id.type_decor);
		decorViews[1] = findViewById(R.id.font_decor);
		decorViews[2] = findViewById(R.id.prefix_decor);
		decorViews[3] = findViewById(R.id.suffix_decor);
		decorViews[4] = findViewById(R.id.shadow_decor);

		gapProgressBar = (GLProgressBarView) findViewById(R.id.progressbar_gap);
		fontProgressBar = (GLProgressBarView) findViewById(R.id.progressbar_font);
		shadowProgressBar = (GLProgressBarView) findViewById(R.id.progressbar_shadow);
		gapValue = (GLTextView) findViewById(R.id.gap_value);
		typeValue = (GLTextView) findViewById(R.id.type_value);
		fontOpacityValue = (GLTextView) findViewById(R.id.font_opacity_value);
		prefixText = (GLTextView) findViewById(R.id.prefix_text);
		suffixText = (GLTextView) findViewById(R.id.suffix_text);
		fontColorPanel = (GLImageView) findViewById(R.id.font_color_pannel);
		shadowColorPanel = (GLImageView) findViewById(R.id.shadow_color_pannel);
		shadowColorValue = (GLTextView) findViewById(R.id.shadow_color_value);
		fontColorValue = (GLTextView) findViewById(R.id.font_color_value);
		fontStyleValue = (GLTextView) findViewById(R.id.font_style_value);
		textStyleValue = (GLTextView) findViewById(R.id.text_style_value);
		// Only the font opacity slider gets a custom track size, given in dp and converted to
		// pixels.
		fontProgressBar.setTrackSize(DensityUtils.dpToPx(100f), DensityUtils.dpToPx(2.5f));
	}

	private void bindListeners() {
		// All five tabs get the listener, including ones hidden for styles 11 and 12.
		for (int i = 0; i < 5; i++) {
			textViews[i].setOnClickListener(this);
		}

		typeValue.setOnClickListener(this);
		fontColorPanel.setOnClickListener(this);
		shadowColorPanel.setOnClickListener(this);
		fontStyleValue.setOnClickListener(this);
		textStyleValue.setOnClickListener(this);
		prefixText.setOnClickListener(this);
		suffixText.setOnClickListener(this);

		gapProgressBar.setProgressListener(this);
		gapProgressBar.setTouchListener(this);
		fontProgressBar.setProgressListener(this);
		fontProgressBar.setTouchListener(this);
		shadowProgressBar.setProgressListener(this);
		shadowProgressBar.setTouchListener(this);

		XScreenDecor.DecorElement[] elements1 = { XScreenDecor.DecorElement.type, XScreenDecor.DecorElement.font,
				XScreenDecor.DecorElement.prefix, XScreenDecor.DecorElement.suffix, XScreenDecor.DecorElement.shadow };
		XScreenDecor.DecorElement[] elements2 = { XScreenDecor.DecorElement.font, XScreenDecor.DecorElement.prefix,
				XScreenDecor.DecorElement.suffix, XScreenDecor.DecorElement.shadow };
		XScreenDecor.DecorElement[] elements3 = { XScreenDecor.DecorElement.font, XScreenDecor.DecorElement.shadow };
		// The element list matches the visible tabs: four without type for style 11, font and
		// shadow for style 12, and all five otherwise.
		setElements(this.item.style == 11 ? elements2
				: (this.item.style == 12 ? elements3 : elements1));

		// A selection left from an earlier state is kept when it is still valid. Otherwise the
		// first element is selected; for example, prefix under style 12 falls back to font.
		if (currentElement == XScreenDecor.DecorElement.invalid || !hasCurrentElement()) {
			currentElement = elements[0];
		}

		updateSelection(previousElement, currentElement);

		GLDirectionPanel panel = (GLDirectionPanel) findViewById(R.id.shadow_direction);
		panel.setOnDirectionChangeListener(new GLDirectionPanel.OnDirectionChangeListener() {

			@Override
			public void onDirectionChanged(boolean left, boolean up, boolean right, boolean down) {
				// Only one direction counts per event, checked in the order left, up, right, down.
				// With none set, the move is zero.
				int moveX = 0, moveY = 0;
				if (left) {
					moveX = -1;
					moveY = 0;
				} else if (up) {
					moveX = 0;
					moveY = -1;
				} else if (right) {
					moveX = 1;
					moveY = 0;
				} else if (down) {
					moveX = 0;
					moveY = 1;
				} else {
					moveX = 0;
					moveY = 0;
				}

				if (item != null) {
					// The hint appears when the radius is 0, but the offset is still changed.
					if (item.shadow != null && item.shadow.radius == 0) {
						Toast.makeText(mContext, R.string.set_element_shadow_radius, Toast.LENGTH_SHORT).show();
					}

					int baseX = item.shadow == null ? 0 : item.shadow.offsetX;
					int baseY = item.shadow == null ? 0 : item.shadow.offsetY;

					// Each event nudges the offset by one unit. For example, offset (2, 3) with up
					// gives (2, 2). With no shadow, the base is (0, 0).
					item.setShadowOffset(baseX + moveX, baseY + moveY);
				}
			}

		});
	}

	/**
	 * Highlights the tab for curElement, shows its page and hides the others, then animates from
	 * the previous page and moves the indicator. prevIdx stays 0 when prevElement matches no other
	 * visible tab.
	 */
	private void updateSelection(DecorElement prevElement, DecorElement curElement) {
		int curIdx = 0, prevIdx = 0, indicatorPos = 0;
		for (int i = 0; i < itemCount; i++) {
			// With style 12 the loop runs once and then breaks. Font gives current tab 1, previous
			// 4 and indicator 0; shadow gives current 4, previous 1 and indicator 1.
			if (item.style == 12) {
				if (elements[0] == curElement) {
					textViews[1].setTextColor(getResources().getColor(R.color.xscreen_text_selector_press));
					decorViews[1].setVisibility(View.VISIBLE);

					textViews[4].setTextColor(getResources().getColor(R.color.xscreen_text_selector_normal));
					decorViews[4].setVisibility(View.GONE);

					curIdx = 1;
					prevIdx = 4;
					indicatorPos = 0;
				} else if (elements[1] == curElement) {
					textViews[4].setTextColor(getResources().getColor(R.color.xscreen_text_selector_press));
					decorViews[4].setVisibility(View.VISIBLE);

					textViews[1].setTextColor(getResources().getColor(R.color.xscreen_text_selector_normal));
					decorViews[1].setVisibility(View.GONE);

					curIdx = 4;
					prevIdx = 1;
					indicatorPos = 1;
				}
				break;
			}
			// Element position i maps to tab itemOffset + i. For example, suffix is elements2[2],
			// so it uses tab 3 while the indicator shows position 2.
			if (item.style == 11) {
				if (elements[i] == curElement) {
					textViews[itemOffset + i].setTextColor(getResources().getColor(R.color.xscreen_text_selector_press));
					decorViews[itemOffset + i].setVisibility(View.VISIBLE);

					curIdx = itemOffset + i;
					indicatorPos = i;
				} else {
					if (prevElement == elements[i]) {
						prevIdx = itemOffset + i;
					}
					textViews[itemOffset + i].setTextColor(getResources().getColor(R.color.xscreen_text_selector_normal));
					decorViews[itemOffset + i].setVisibility(View.GONE);
				}
			} else {
				// Element position, tab index and indicator position are all the same here.
				if (elements[i] == curElement) {
					textViews[i].setTextColor(getResources().getColor(R.color.xscreen_text_selector_press));
					decorViews[i].setVisibility(View.VISIBLE);

					curIdx = i;
					indicatorPos = i;
				} else {
					if (prevElement == elements[i]) {
						prevIdx = i;
					}
					textViews[i].setTextColor(getResources().getColor(R.color.xscreen_text_selector_normal));
					decorViews[i].setVisibility(View.GONE);
				}
			}
		}

		animateSwitch(decorViews, prevIdx, curIdx);
		indicator.setPosition(-1, indicatorPos);
	}

	@Override
	public void onProgressChanged(GLView v, float progress, int absoluteProgress) {
		if (v != null) {
			switch (v.getId()) {
			case R.id.progressbar_font:
				fontOpacityValue.setText((int) (progress * 100) + " %");
				if (item != null) {
					item.setAlpha(absoluteProgress);
					fontColorPanel.setBackgroundColor(item.textColor);
					fontColorValue.setText(ColorUtil.toRgbHex(item.textColor));
				}
				break;
			case R.id.progressbar_gap:
				gapValue.setText(absoluteProgress + "");
				if (item != null) {
					item.padText(absoluteProgress);
				}
				break;
			case R.id.progressbar_shadow:
				if (item != null) {
					item.applyShadowRadius(absoluteProgress);
				}
				break;
			}
		}
	}

	@Override
	public void onStartDrag(GLView v) {
	}

	@Override
	public void onStopDrag(GLView v) {
	}

	@Override
	public void onTouchDown(GLView v, int TouchId) {
		if (v != null) {
			switch (v.getId()) {
			case R.id.progressbar_font:
				if (item != null) {
					item.saveColor();
				}
				break;
			case R.id.progressbar_gap:
				if (item != null) {
					item.applyShadow();
				}
				break;
			case R.id.progressbar_shadow:
				if (item != null) {
					item.saveShadowRadius();
				}
				break;
			}
		}
	}

	@Override
	public void onTouchUp(GLView v, int TouchId) {
		if (v != null) {
			switch (v.getId()) {
			case R.id.progressbar_font:
				if (item != null) {
					item.resetColor();
				}
				break;
			case R.id.progressbar_gap:
				if (item != null) {
					item.endEdit();
				}
				break;
			case R.id.progressbar_shadow:
				if (item != null) {
					item.resetShadowRadius();
				}
				break;
			}
		}
	}

	@Override
	public void onClick(GLView v) {
		if (v != null) {
			// Recorded for every click, including non-tab controls, so after a dialog click
			// previousElement equals currentElement.
			previousElement = currentElement;
			switch (v.getId()) {
			case R.id.type:
				currentElement = XScreenDecor.DecorElement.type;
				updateSelection(previousElement, currentElement);
				break;
			case R.id.font:
				currentElement = XScreenDecor.DecorElement.font;
				updateSelection(previousElement, currentElement);
				break;
			case R.id.prefix:
				currentElement = XScreenDecor.DecorElement.prefix;
				updateSelection(previousElement, currentElement);
				break;
			case R.id.suffix:
				currentElement = XScreenDecor.DecorElement.suffix;
				updateSelection(previousElement, currentElement);
				break;
			case R.id.shadow:
				currentElement = XScreenDecor.DecorElement.shadow;
				updateSelection(previousElement, currentElement);
				break;
			case R.id.type_value:
				showTimeFormatDialog();
				break;
			case R.id.font_color_pannel:
				// Reads item without a null check, so the color, font and text style clicks need
				// setData to have run.
				showColorPicker(fontColorPanel, fontColorValue, item.textColor);
				break;
			case R.id.shadow_color_pannel:
				showColorPicker(shadowColorPanel, shadowColorValue, item.shadow.color);
				break;
			case R.id.font_style_value:
				showFontDialog(item, fontStyleValue, textStyleValue);
				break;
			case R.id.text_style_value:
				showTextStyleDialog(item, textStyleValue);
				break;
			case R.id.prefix_text:
				showTextEditDialog(true);
				break;
			case R.id.suffix_text:
				showTextEditDialog(false);
				break;
			}
		}
	}

	/**
	 * Shows the time formats as a list with the item's current format marked. Choosing a row
	 * closes the dialog, updates the label and stores the row position as the item's format.
	 */
	private void showTimeFormatDialog() {
		final AlertDialog dialog;

		View timeLayout = LayoutInflater.from(mContext).inflate(R.layout.xscreen_timeformat_layout, null);
		ListView list = (ListView) timeLayout.findViewById(R.id.time_list);
		final String[] entries = mContext.getResources().getStringArray(R.array.xscreen_timeformat_entry);
		final TimeFormatAdapter adapter = new TimeFormatAdapter(mContext, entries);
		adapter.setSelectedIndex(item.format);
		list.setAdapter(adapter);
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setView(timeLayout);
		dialog = builder.show();
		// Kept in dialogs while open and removed by the dismiss listener below.
		dialogs.add(dialog);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialogInterface) {
				dialogs.remove(dialog);
			}
		});
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (dialog != null) {
					dialog.dismiss();
				}
				typeValue.setText(entries[position]);
				item.setFormat(position);
				adapter.clearCache();
			}
		});
	}

	/**
	 * One ColorPickerDialog is created once and reused for both panels. Each call sets the
	 * starting color and replaces the listener, so changes go to the panel passed most recently.
	 */
	private void showColorPicker(final GLImageView panel, final GLTextView hexText, int color) {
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
				if (hexText != null) {
					hexText.setText(ColorUtil.toRgbHex(color));
				}
				if (item != null) {
					// The panel reference tells font from shadow. For font, the alpha of the
					// picked color also moves the opacity slider; for example, 0x80FF0000 gives
					// 128 and "50 %".
					if (fontColorPanel == panel) {
						item.saveColor();
						item.applyColor(color);
						item.resetColor();
						int alpha = Color.alpha(color);
						fontProgressBar.setValue(alpha);
						fontOpacityValue.setText((int) (alpha * 100f / 0xff) + " %");
					} else if (shadowColorPanel == panel) {
						item.saveShadowColor();
						item.applyShadowColor(color);
						item.resetShadowColor();
					}
				}
			}
		});
		colorPicker.setAlphaEnabled(true);
		colorPicker.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialogInterface) {
				dialogs.remove(colorPicker);
			}
		});
		// Added on every show and removed again by the dismiss listener.
		dialogs.add(colorPicker);
		colorPicker.show();
	}

	/**
	 * Edits the prefix text when head is true and the suffix text otherwise. The existing text is
	 * prefilled only when it is not empty, and headText or tailText must not be null for the
	 * equals check.
	 */
	private void showTextEditDialog(final boolean head) {
		final EditTextDialog dialog = new EditTextDialog(mContext);
		dialog.show();
		dialogs.add(dialog);
		dialog.setTitle(R.string.xscreen_edit_text);
		if (head) {
			if (!item.headText.equals("")) {
				dialog.setMessage(item.headText);
			}
		} else {
			if (!item.tailText.equals("")) {
				dialog.setMessage(item.tailText);
			}
		}
		dialog.setOkButton(R.string.ok, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (dialog != null) {
					dialog.dismiss();
				}
				if (head) {
					item.setHeadText(dialog.getMessage().toString());
				} else {
					item.setTailText(dialog.getMessage().toString());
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
		// The keyboard is requested 100 ms after showing, on the Timer's own thread. The task
		// cancels the timer, so it runs only once.
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				timer.cancel();
				dialog.showKeyboard();
			}
		}, 100);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialogInterface) {
				dialogs.remove(dialog);
			}
		});
	}

	/**
	 * Reapplies the tab highlight, page visibility and indicator position after the base refresh.
	 */
	@Override
	public void refresh() {
		super.refresh();

		updateSelection(previousElement, currentElement);
	}

}

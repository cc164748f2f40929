/*
 * Editor panel for a text element with prefix and suffix. Four tabs (font, prefix, suffix, shadow)
 * each reveal a sub-panel whose controls edit the bound XElementText's color, opacity, font, case,
 * prefix and suffix text, and shadow color, radius and offset. After inflation the panel looks up
 * its views and wires listeners; bindElement then copies the element's values into the controls.
 * Slider drags and color picks write straight to the element, wrapped in the element's save and
 * reset calls. The tab choice lives in XScreenDecor's static fields, so it is shared with other
 * decor panels.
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
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.edit.EditTextDialog;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.widget.ColorPickerView;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.widget.GLDirectionPanel;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.widget.GLIndicator;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.widget.GLProgressBarView;

import java.util.Timer;
import java.util.TimerTask;

public class XScreenDigitBatteryDecore extends XScreenDecor implements GLView.OnClickListener,
		GLProgressBarView.ProgressListener,GLProgressBarView.TouchListener {
	/**
	 * Page indicator with four pages; it is moved to the selected tab's index.
	 */
	private GLIndicator indicator;
	/**
	 * Opacity slider with range 0–255, matching the alpha channel of textColor.
	 */
	private GLProgressBarView fontProgressBar;
	/**
	 * Shadow radius slider with range 0–50.
	 */
	private GLProgressBarView shadowProgressBar;
	private GLTextView fontOpacityValue;
	private GLTextView prefixText;
	private GLTextView suffixText;

	private GLImageView fontColorPanel;
	private GLImageView shadowColorPanel;

	private GLTextView shadowColorValue;
	private GLTextView fontColorValue;
	private GLTextView fontStyleValue;
	private GLTextView textStyleValue;
	

	/**
	 * Element being edited. It is null until bindElement; most listeners check for null before
	 * writing to it.
	 */
	private XElementText elementData;

	/**
	 * Tab labels and their panels, kept in the same order as elements: 0 font, 1 prefix, 2 suffix,
	 * 3 shadow.
	 */
	private GLTextView[] textViews = { null, null, null, null };
	private GLView[] decorViews = { null, null, null, null };

	public XScreenDigitBatteryDecore(Context context) {
		super(context);
	}

	public XScreenDigitBatteryDecore(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public XScreenDigitBatteryDecore(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onFinishInflate() {
		// Child views exist only after inflation. findViews must run before bindListeners, because
		// bindListeners uses the fields it fills.
		super.onFinishInflate();
		findViews();
		bindListeners();
	}

	public void bindElement(XElementText element) {
		this.elementData = element;
		updateFromElement();
	}

	/**
	 * Opacity percent is alpha*100/255, truncated; for example, alpha 128 shows 50 %.
	 */
	private void updateFromElement() {
		if (elementData != null) {
			fontColorPanel.setBackgroundColor(elementData.textColor);
			fontColorValue.setText(ColorUtil.toRgbHex(elementData.textColor));
			fontProgressBar.setRange(0, 255);
			fontProgressBar.updateStep(true);
			int alpha = Color.alpha(elementData.textColor);
			fontProgressBar.setValue(alpha);
			fontOpacityValue.setText(((int) (alpha * 100f / 255)) + " %");
			fontStyleValue.setText(R.string.xscreen_font_example);

			// fontName holds either a number or an asset path. An integer from 0 to 3 picks the
			// default typeface in that style, a non-number (i stays -1) is loaded from assets, and
			// any other integer gives a null typeface.
			if (elementData.fontName != null) {
				int i = -1;
				try {
					i = Integer.valueOf(elementData.fontName);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
				Typeface semiface = null;
				try {
					if (i == -1) {
						semiface = Typeface.createFromAsset(
								LauncherApplication.getInstance().getApplicationContext().getAssets(), elementData.fontName);
					}else if(i >= Typeface.NORMAL && i <= Typeface.BOLD_ITALIC) {
						semiface = Typeface.defaultFromStyle(i);
					}
					fontStyleValue.getTextView().setTypeface(semiface);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			if (elementData != null) {
				// preview true makes the label show the stored caseMode without rewriting the
				// element.
				applyTextStyle(elementData, textStyleValue, true, elementData.caseMode);
			}

			shadowColorPanel.setBackgroundColor(elementData.shadow.color);
			shadowColorValue.setText(ColorUtil.toRgbHex(elementData.shadow.color));
			shadowProgressBar.setRange(0, 50);
			shadowProgressBar.updateStep(false);
			shadowProgressBar.setValue(elementData.shadow.radius);
		}
	}

	private void findViews() {
		textViews[0] = (GLTextView) findViewById(R.id.font);
        textViews[1] = (GLTextView) findViewById(R.id.prefix);
        textViews[2] = (GLTextView) findViewById(R.id.suffix);
        textViews[3] = (GLTextView) findViewById(R.id.shadow);
        
        indicator = (GLIndicator) findViewById(R.id.indicator);
        indicator.setPageCount(4);

        decorViews[0] = findViewById(R.id.font_decor);
        decorViews[1] = findViewById(R.id.prefix_decor);
        decorViews[2] = findViewById(R.id.suffix_decor);
        decorViews[3] = findViewById(R.id.shadow_decor);

		fontProgressBar = (GLProgressBarView) findViewById(R.id.progressbar_font);
		shadowProgressBar = (GLProgressBarView) findViewById(R.id.progressbar_shadow);
		fontOpacityValue = (GLTextView) findViewById(R.id.font_opacity_value);
		prefixText = (GLTextView) findViewById(R.id.prefix_text);
		suffixText = (GLTextView) findViewById(R.id.suffix_text);
		fontColorPanel = (GLImageView) findViewById(R.id.font_color_pannel);
		shadowColorPanel = (GLImageView) findViewById(R.id.shadow_color_pannel);

		shadowColorValue = (GLTextView) findViewById(R.id.shadow_color_value);
		fontColorValue = (GLTextView) findViewById(R.id.font_color_value);
		fontStyleValue = (GLTextView) findViewById(R.id.font_style_value);
		textStyleValue = (GLTextView) findViewById(R.id.text_style_value);
		
    	int dimension = 100;
    	// Sets the opacity track to 100 dp by 2.5 dp, converted to pixels.
    	fontProgressBar.setTrackSize(DensityUtils.dpToPx(dimension), DensityUtils.dpToPx(2.5f));
	}

	private void bindListeners() {
		for (int i=0; i<4; i++) {
			textViews[i].setOnClickListener(this);
		}
		fontColorPanel.setOnClickListener(this);
		shadowColorPanel.setOnClickListener(this);
		fontStyleValue.setOnClickListener(this);
		textStyleValue.setOnClickListener(this);
		prefixText.setOnClickListener(this);
		suffixText.setOnClickListener(this);

		fontProgressBar.setProgressListener(this);
		fontProgressBar.setTouchListener(this);
		shadowProgressBar.setProgressListener(this);
		shadowProgressBar.setTouchListener(this);

		setElements(new DecorElement[] {DecorElement.font,DecorElement.prefix,DecorElement.suffix,DecorElement.shadow});

		// If no tab is chosen yet, or the choice came from a panel with other tabs, the selection
		// falls back to the first tab, font.
		if (currentElement == DecorElement.invalid || !hasCurrentElement()) {
			currentElement = elements[0];
		}

		updateSelection(previousElement, currentElement);
		
		GLDirectionPanel shadowDirection = (GLDirectionPanel) findViewById(R.id.shadow_direction);
		shadowDirection.setOnDirectionChangeListener(new GLDirectionPanel.OnDirectionChangeListener() {
			
			@Override
			public void onDirectionChanged(boolean left, boolean top, boolean right, boolean bottom) {
				int sdx = 0, sdy = 0;
				if(left)
				{
					sdx = -1;
					sdy = 0;
				} else if(top)
				{
					sdx = 0;
					sdy = -1;
				} else if(right)
				{
					sdx = 1;
					sdy = 0;
				} else if(bottom)
				{
					sdx = 0;
					sdy = 1;
				}
				
				if (elementData != null) {
					if(elementData.shadow != null && elementData.shadow.radius == 0) {
						Toast.makeText(mContext, R.string.set_element_shadow_radius, Toast.LENGTH_SHORT).show();
					}
					
					int sx = elementData.shadow == null ? 0 : elementData.shadow.offsetX;
					int sy = elementData.shadow == null ? 0 : elementData.shadow.offsetY;
					elementData.setShadowOffset(sx + sdx, sy + sdy);
				}
			}
		});
	}

	/**
	 * Highlights the tab matching newElement and shows its panel, while the other three are grayed
	 * and hidden. It then slides from oldElement's index to the new one. An oldElement that is not
	 * among the tabs, such as invalid, leaves oldIndex at 0.
	 */
	private void updateSelection(DecorElement oldElement, DecorElement newElement) {
		int oldIndex = 0, newIndex = 0;
		for (int i = 0; i < 4; i++) {
			if (elements[i] == newElement) {
				textViews[i].setTextColor(getResources().getColor(R.color.xscreen_text_selector_press));
				decorViews[i].setVisibility(View.VISIBLE);
				newIndex = i;
			} else {
				if (oldElement == elements[i]) {
					oldIndex = i;
				}

				textViews[i].setTextColor(getResources().getColor(R.color.xscreen_text_selector_normal));
				decorViews[i].setVisibility(View.GONE);
			}
		}
		animateSwitch(decorViews, oldIndex, newIndex);

		indicator.setPosition(-1, newIndex);
	}

	@Override
	public void onProgressChanged(GLView v, float progressIndex, int progressValue) {

		if (v != null) {
			switch (v.getId()) {
				case R.id.progressbar_shadow:
					if (elementData != null) {
						elementData.applyShadowRadius(progressValue);
					}
					break;
				case R.id.progressbar_font:
					fontOpacityValue.setText(((int) (progressIndex * 100)) + " %");
					if (elementData != null) {
						elementData.setAlpha(progressValue);
						fontColorPanel.setBackgroundColor(elementData.textColor);
						fontColorValue.setText(ColorUtil.toRgbHex(elementData.textColor));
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
	public void onTouchDown(GLView v, int progress) {
		if (v != null) {
			switch (v.getId()) {
				case R.id.progressbar_shadow:
					if (elementData != null) {
						elementData.saveShadowRadius();
					}
					break;
				case R.id.progressbar_font:
					if (elementData != null) {
						elementData.saveColor();
					}
					break;
			}
		}
	}
	
	@Override
	public void onTouchUp(GLView v, int progress) {
		if (v != null) {
			switch (v.getId()) {
				case R.id.progressbar_shadow:
					if (elementData != null) {
						elementData.resetShadowRadius();
					}
					break;
				case R.id.progressbar_font:
					if (elementData != null) {
						elementData.resetColor();
					}
					break;
			}
		}
	}
	
	@Override
	public void onClick(GLView v) {
		if (v != null) {
			previousElement = currentElement;
			switch (v.getId()) {
			case R.id.shadow:
				currentElement = DecorElement.shadow;
				updateSelection(previousElement, currentElement);
				break;
			case R.id.shadow_color_pannel:
				showColorPicker(shadowColorPanel, shadowColorValue,elementData.shadow.color);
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
			case R.id.font_color_pannel:
				showColorPicker(fontColorPanel, fontColorValue,elementData.textColor);
                break;
			case R.id.font_style_value:
				showFontDialog(elementData, fontStyleValue, textStyleValue);
                break;
			case R.id.text_style_value:
             	showTextStyleDialog(elementData, textStyleValue);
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
	 * Reuses the single picker with the given starting color. Each change updates the panel and
	 * hex text live and writes to the element between save and reset calls. The panel is compared
	 * by identity to tell font color from shadow color. For the font color, the opacity slider and
	 * percent follow the picked alpha.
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
				if(elementData != null) {
					if(fontColorPanel == panel) {
						elementData.saveColor();
						elementData.applyColor(color);
						elementData.resetColor();
						
						int alpha = Color.alpha(color);
						fontProgressBar.setValue(alpha);
						fontOpacityValue.setText(((int) (alpha * 100f / 255)) + " %");
					}else if(shadowColorPanel == panel) {
						elementData.saveShadowColor();
						elementData.applyShadowColor(color);
						elementData.resetShadowColor();
					}
				}
			}
		});

		colorPicker.setAlphaEnabled(true);
		colorPicker.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dia) {
				// Removes the shared picker from the open-dialog list each time it closes, since
				// it is added again on every open.
				dialogs.remove(colorPicker);
			}
		});

		dialogs.add(colorPicker);
		colorPicker.show();
	}

	/**
	 * Edits the prefix when isHeadText is true, otherwise the suffix. An empty stored text leaves
	 * the field at the dialog's default. On OK the entry is stored exactly as typed, even when it
	 * is empty.
	 */
	private void showTextEditDialog(final boolean isHeadText) {
		final EditTextDialog dialog = new EditTextDialog(mContext);
		dialog.show();
		dialogs.add(dialog);
		dialog.setTitle(R.string.xscreen_edit_text);
		
		if (isHeadText) {
			if(!elementData.headText.equals("")) {
				dialog.setMessage(elementData.headText);
			}
		}else {
			if(!elementData.tailText.equals("")) {
				dialog.setMessage(elementData.tailText);
			}
		}
		
		dialog.setOkButton(R.string.ok, new View.OnClickListener() {
			public void onClick(View v) {					
				if (dialog != null) {
					dialog.dismiss();
				}
				if (isHeadText) {
					elementData.setHeadText(dialog.getMessage().toString());
				}else {
					elementData.setTailText(dialog.getMessage().toString());				
				}
			}
		});

		dialog.setCancelButton(R.string.cancel_upcase, new View.OnClickListener() {
			public void onClick(View v) {					
				if (dialog != null) {
					dialog.dismiss();
				}
			}
		});

	
	    // Asks for the keyboard about 100 ms after the dialog is shown, from a one-shot Timer
	    // thread that cancels itself.
	    final Timer timer = new Timer();
	    timer.schedule(new TimerTask() { 
	        public void run() { 
	        	timer.cancel();
	        	dialog.showKeyboard();
	        } 
	    }, 100); 
					
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dia) {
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

/*
 * Builds the edit panel for a circular clock decoration with three tabs (bezel, hour and minute),
 * each holding a color swatch, an opacity slider and a thickness slider bound to a ClockItem.
 * Inflation binds the widgets first, then wires listeners and selects the starting tab.
 * setDecorData fills every widget from the model. Slider callbacks write alpha or scale back and
 * keep each slider pair consistent, touch down and up bracket each drag with model edit calls, and
 * swatch clicks open one shared color picker whose result is written to the matching model color.
 */
package com.melviria.launcherstyleoppof5theme.workspace.xscreen.edit.decor;

import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.View;

import com.go.gl.view.GLView;
import com.go.gl.widget.GLImageView;
import com.go.gl.widget.GLTextView;
import com.melviria.launcherstyleoppof5theme.R;
import com.melviria.launcherstyleoppof5theme.common.util.ColorUtil;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.dialog.ColorPickerDialog;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.data.ClockItem;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.widget.ColorPickerView;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.widget.GLIndicator;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.widget.GLProgressBarView;

/**
 * 环型时钟装饰
 */
public class XScreenCircularClockDecore extends XScreenDecor implements GLView.OnClickListener, GLProgressBarView.ProgressListener,
		GLProgressBarView.TouchListener {
	/**
	 * Slot 0 is bezel, 1 is hour and 2 is minute, the same order as the elements array set in
	 * bindListeners; selectTab and onClick rely on this index match.
	 */
	private GLTextView[] tabLabels = new GLTextView[] { null, null, null };
	/**
	 * Content containers for the three tabs, in the same order as tabLabels; only the selected one
	 * stays visible.
	 */
	private GLView[] tabDecors = new GLView[] { null, null, null };
	/**
	 * Configured for three pages in bindViews and moved to the selected tab's index by selectTab.
	 */
	private GLIndicator indicator;
	
	/**
	 * Bezel widgets: the swatch and its hex text show the color, and each slider has a percentage
	 * label; the hour and minute groups below follow the same layout.
	 */
	private GLImageView bezelColorPanel;
	private GLProgressBarView bezelOpacityBar;
	private GLProgressBarView bezelThicknessBar;
	private GLTextView bezelColorValue;
	private GLTextView bezelOpacityValue;
	private GLTextView bezelThicknessValue;
	
	private GLImageView hourColorPanel;
	private GLProgressBarView hourOpacityBar;
	private GLProgressBarView hourThicknessBar;
	private GLTextView hourColorValue;
	private GLTextView hourOpacityValue;
	private GLTextView hourThicknessValue;
	
	private GLImageView minuteColorPanel;
	private GLProgressBarView minuteOpacityBar;
	private GLProgressBarView minuteThicknessBar;
	private GLTextView minuteColorValue;
	private GLTextView minuteOpacityValue;
	private GLTextView minuteThicknessValue;
	
	/**
	 * Model being edited; it stays null until setDecorData, and the slider and touch handlers skip
	 * every model call while it is null.
	 */
	private ClockItem decorData;
	
	public XScreenCircularClockDecore(Context context) {
		super(context);
	}
	
    public XScreenCircularClockDecore(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public XScreenCircularClockDecore(Context context, AttributeSet attrs, int defStyle) {
    	super(context, attrs, defStyle);
    }
    
    /**
     * Views must be bound before listeners, because bindListeners dereferences the bound widgets
     * and selectTab reads tabLabels and tabDecors.
     */
    @Override
    protected void onFinishInflate() {
    	super.onFinishInflate();
    	
    	// 绑定和初始化组件
    	bindViews();
    	// 绑定监听器
    	bindListeners();
    }
    
    /**
     * Stores the model and repopulates every widget; passing null keeps the reference null and
     * leaves the widgets showing their previous values.
     */
    public void setDecorData(ClockItem data) {
    	decorData = data;
    	updateValues();
    }
    
    /**
     * Sets every slider's range to 0..width/2 and its position to width/2 minus the matching
     * inset, so a smaller inset puts the slider further right. Each label, however, is built from
     * the model's alpha or scale, not from the slider position.
     */
    private void updateValues() {
    	if (decorData != null) {
    		int bezelColor = decorData.getBezelColor();
    		bezelColorPanel.setBackgroundColor(bezelColor);
    		bezelColorValue.setText(ColorUtil.toRgbHex(bezelColor));
    		
    		// Example: width 200 gives a range of 0..100; with an X inset of 30 the slider is set
    		// to 100 - 30 = 70.
    		bezelOpacityBar.setRange(0, (decorData.width / 2));
    		bezelOpacityBar.updateStep(true);
    		int bezelOpacity = (decorData.width / 2) - (int)decorData.getBezelInsetX();
    		bezelOpacityBar.setValue(bezelOpacity);
    		// The cast truncates, so an alpha of 0.456 shows as "45 %" and 0.999 as "99 %".
    		bezelOpacityValue.setText((int)(decorData.getBezelAlpha() * 100) + " %");
    		
    		bezelThicknessBar.setRange(0, (decorData.width / 2));
    		bezelThicknessBar.updateStep(true);
    		int bezelThickess = (decorData.width / 2) - (int)decorData.getBezelInset();
    		bezelThicknessBar.setValue(bezelThickess);
    		bezelThicknessValue.setText((int)(decorData.getBezelScale() * 100) + " %");
    		
    		int hourColor = decorData.getHourColor();
    		hourColorPanel.setBackgroundColor(hourColor);
    		hourColorValue.setText(ColorUtil.toRgbHex(hourColor));
    		
    		hourOpacityBar.setRange(0, (decorData.width / 2));
    		hourOpacityBar.updateStep(true);
    		int hourOpacity =  (decorData.width / 2) - (int)decorData.getHourInsetX();
    		hourOpacityBar.setValue(hourOpacity);
    		hourOpacityValue.setText((int)(decorData.getHourAlpha() * 100) + " %");
    		
    		hourThicknessBar.setRange(0, (decorData.width / 2));
    		hourThicknessBar.updateStep(true);
    		int hourThickess = (decorData.width / 2) - (int)decorData.getHourInset();
    		hourThicknessBar.setValue(hourThickess);
    		hourThicknessValue.setText((int)(decorData.getHourScale() * 100) + " %");
     		
    		int minuteColor = decorData.getMinuteColor();
    		minuteColorPanel.setBackgroundColor(minuteColor);
    		minuteColorValue.setText(ColorUtil.toRgbHex(minuteColor));
    		
    		minuteOpacityBar.setRange(0, (decorData.width / 2));
    		minuteOpacityBar.updateStep(true);
    		int minuteOpacity = (decorData.width / 2) - (int)decorData.getMinuteInsetX();
    		minuteOpacityBar.setValue(minuteOpacity);
    		minuteOpacityValue.setText((int)(decorData.getMinuteAlpha() * 100) + " %");
    		
    		minuteThicknessBar.setRange(0, (decorData.width / 2));
    		minuteThicknessBar.updateStep(true);
    		int minuteThickess = (decorData.width / 2) - (int)decorData.getMinuteInset();
    		minuteThicknessBar.setValue(minuteThickess);
    		minuteThicknessValue.setText((int)(decorData.getMinuteScale() * 100) + " %");
    	}
    }

	/**
	 * Looks up and casts every child by id; a missing id or a different widget type in the layout
	 * fails here during inflation.
	 */
	private void bindViews() {
		tabLabels[0] = (GLTextView)findViewById(R.id.bezel);
		tabLabels[1] = (GLTextView)findViewById(R.id.hour);
		tabLabels[2] = (GLTextView)findViewById(R.id.minute);
		indicator = (GLIndicator)findViewById(R.id.indicator);
		// Three pages, one per tab, matching the fixed loop bound of 3 used throughout.
		indicator.setPageCount(3);
		
		tabDecors[0] = (GLView)findViewById(R.id.bezel_decor);
		tabDecors[1] = (GLView)findViewById(R.id.hour_decor);
		tabDecors[2] = (GLView)findViewById(R.id.minute_decor);
		
		bezelColorPanel = (GLImageView)findViewById(R.id.color_panel_bezel);
		bezelOpacityBar = (GLProgressBarView)findViewById(R.id.progressbar_opacity_bezel);
		bezelThicknessBar = (GLProgressBarView)findViewById(R.id.progressbar_thickness_bezel);
		bezelColorValue = (GLTextView)findViewById(R.id.color_value_bezel);
		bezelOpacityValue = (GLTextView)findViewById(R.id.opacity_value_bezel);
		bezelThicknessValue = (GLTextView)findViewById(R.id.thickness_value_bezel);
		
		hourColorPanel = (GLImageView)findViewById(R.id.color_panel_hour);
		hourOpacityBar = (GLProgressBarView)findViewById(R.id.progressbar_opacity_hour);
		hourThicknessBar = (GLProgressBarView)findViewById(R.id.progressbar_thickness_hour);
		hourColorValue = (GLTextView)findViewById(R.id.color_value_hour);
		hourOpacityValue = (GLTextView)findViewById(R.id.opacity_value_hour);
		hourThicknessValue = (GLTextView)findViewById(R.id.thickness_value_hour);
		
		minuteColorPanel = (GLImageView)findViewById(R.id.color_panel_minute);
		minuteOpacityBar = (GLProgressBarView)findViewById(R.id.progressbar_opacity_minute);
		minuteThicknessBar = (GLProgressBarView)findViewById(R.id.progressbar_thickness_minute);
		minuteColorValue = (GLTextView)findViewById(R.id.color_value_minute);
		minuteOpacityValue = (GLTextView)findViewById(R.id.opacity_value_minute);
		minuteThicknessValue = (GLTextView)findViewById(R.id.thickness_value_minute);
	}
	
	/**
	 * All three tabs, all three swatches and all six sliders report to this one object; the
	 * handlers tell sources apart by view id.
	 */
	private void bindListeners() {
		for (int i = 0; i < 3; i++) {
			tabLabels[i].setOnClickListener(this);
		}
		
		// bezel
		bezelColorPanel.setOnClickListener(this);
		bezelOpacityBar.setProgressListener(this);
		bezelOpacityBar.setTouchListener(this);
		bezelThicknessBar.setProgressListener(this);
		bezelThicknessBar.setTouchListener(this);
		
		// hour
		hourColorPanel.setOnClickListener(this);
		hourOpacityBar.setProgressListener(this);
		hourOpacityBar.setTouchListener(this);
		hourThicknessBar.setProgressListener(this);
		hourThicknessBar.setTouchListener(this);
		
		// minute
		minuteColorPanel.setOnClickListener(this);
		minuteOpacityBar.setProgressListener(this);
		minuteOpacityBar.setTouchListener(this);
		minuteThicknessBar.setProgressListener(this);
		minuteThicknessBar.setTouchListener(this);
		
		// tabs与indicator
		setElements(new DecorElement[] { DecorElement.bezel, DecorElement.hour, DecorElement.minute });
		// Falls back to the first element (bezel) when no element is chosen yet or the inherited
		// choice is not one of these three.
		if (currentElement == DecorElement.invalid || !hasCurrentElement()) {
			currentElement = elements[0];
		}
		selectTab(previousElement, currentElement);
	}
    
    /**
     * Highlights the current tab, shows its content and hides the rest, then animates from the
     * previous index to the current one. preIndex stays 0 when pre equals cur or is not found.
     * Example: pre bezel and cur minute give 0 to 2, while pre and cur both hour give 0 to 1.
     */
    private void selectTab(DecorElement pre, DecorElement cur) {
    	int preIndex = 0;
    	int curIndex = 0;
    	for (int i = 0; i < 3; i++) {
    		if (elements[i] == cur) {
    			tabLabels[i].setTextColor(getResources().getColor(R.color.xscreen_text_selector_press));
    			tabDecors[i].setVisibility(View.VISIBLE);
    			curIndex = i;
    		} else {
    			if (pre == elements[i]) {
    				preIndex = i;
    			}
    			
    			tabLabels[i].setTextColor(getResources().getColor(R.color.xscreen_text_selector_normal));
    			tabDecors[i].setVisibility(View.GONE);
    		}
    	}
    	
    	// 设置动画切换decor的效果
    	animateSwitch(tabDecors, preIndex, curIndex);
    	// 设置indicator显示的位置
    	indicator.setPosition(-1, curIndex);
    }

    
	/**
	 * process is used both as the new alpha or scale and, times 100, as the label. After each
	 * write, both insets are read back from the model. If the X inset now exceeds the plain inset,
	 * the partner value is set to the same process, and the partner slider is moved to width/2
	 * minus the X inset, the same formula updateValues uses for the opacity slider.
	 */
	@Override
	public void onProgressChanged(GLView view, float process, int value) {
		if (view != null) {
			switch (view.getId()) {
			case R.id.progressbar_opacity_bezel:
				bezelOpacityValue.setText((int)(process * 100) + " %");
				if (decorData != null) {
					decorData.setBezelAlpha(process);
					// 如果透明度的偏移超过了宽度，则需要调整宽度
					float thickness = decorData.getBezelInset();
					float opacityInset = decorData.getBezelInsetX();
					// Only on this overlap does the thickness side follow; otherwise opacity
					// changes leave the thickness slider and scale untouched.
					if (opacityInset > thickness) {
						decorData.setBezelScale(process);
						bezelThicknessBar.setValue((decorData.width / 2) - (int)opacityInset);
						bezelThicknessValue.setText((int)(process * 100) + " %");
					}
				}
				break;
			case R.id.progressbar_thickness_bezel:
				bezelThicknessValue.setText((int)(process * 100) + " %");
				if (decorData != null) {
					decorData.setBezelScale(process);
					// The opposite direction: a thickness change drags alpha along only when the X
					// inset ends up greater than the inset.
					float thickness = decorData.getBezelInset();
					float opacityInset = decorData.getBezelInsetX();
					if (opacityInset > thickness) {
				        decorData.setBezelAlpha(process);
						// The X inset is read again after setBezelAlpha, so the slider position
						// uses the value that follows the alpha update.
						bezelOpacityBar.setValue((decorData.width / 2) - (int)decorData.getBezelInsetX());
						bezelOpacityValue.setText((int)(process * 100) + " %");
					}
				}
				break;
			// The hour and minute cases below repeat the bezel logic using their own model
			// accessors and widgets.
			case R.id.progressbar_opacity_hour:
				hourOpacityValue.setText((int)(process * 100) + " %");
				if (decorData != null) {
					decorData.setHourAlpha(process);
					float thickness = decorData.getHourInset();
					float opacityInset = decorData.getHourInsetX();
					if (opacityInset > thickness) {
						decorData.setHourScale(process);
						hourThicknessBar.setValue((decorData.width / 2) - (int)opacityInset);
						hourThicknessValue.setText((int)(process * 100) + " %");
					}
				}
				break;
			case R.id.progressbar_thickness_hour:
				hourThicknessValue.setText((int)(process * 100) + " %");
				if (decorData != null) {
					decorData.setHourScale(process);
					float thickness = decorData.getHourInset();
					float opacityInset = decorData.getHourInsetX();
					if (opacityInset > thickness) {
				        decorData.setHourAlpha(process);
						hourOpacityBar.setValue((decorData.width / 2) - (int)decorData.getHourInsetX());
						hourOpacityValue.setText((int)(process * 100) + " %");
					}
				}
				break;
			case R.id.progressbar_opacity_minute:
				minuteOpacityValue.setText((int)(process * 100) + " %");
				if (decorData != null) {
					decorData.setMinuteAlpha(process);
					float thickness = decorData.getMinuteInset();
					float opacityInset = decorData.getMinuteInsetX();
					if (opacityInset > thickness) {
						decorData.setMinuteScale(process);
						minuteThicknessBar.setValue((decorData.width / 2) - (int)opacityInset);
						minuteThicknessValue.setText((int)(process * 100) + " %");
					}
				}
				break;
			case R.id.progressbar_thickness_minute:
				minuteThicknessValue.setText((int)(process * 100) + " %");
				if (decorData != null) { 
					decorData.setMinuteScale(process);
					float thickness = decorData.getMinuteInset();
					float opacityInset = decorData.getMinuteInsetX();
					if (opacityInset > thickness) {
				        decorData.setMinuteAlpha(process);
						minuteOpacityBar.setValue((decorData.width / 2) - (int)decorData.getMinuteInsetX());
						minuteOpacityValue.setText((int)(process * 100) + " %");
					}
				}
				break;
			}
		}
	}

	/**
	 * No drag handling is needed; edits are bracketed by onTouchDown and onTouchUp instead.
	 */
	@Override
	public void onStartDrag(GLView view) {}

	@Override
	public void onStopDrag(GLView view) {}

	/**
	 * Touching a slider starts a model edit before any progress callbacks arrive: bezel sliders
	 * refresh the shadow, hour and minute sliders open their edit sessions. Both sliders of a
	 * group make the same call.
	 */
	@Override
	public void onTouchDown(GLView view, int touchSlot) {
		if (view != null) {
			switch (view.getId()) {
			case R.id.progressbar_opacity_bezel:
				if (decorData != null) {
					decorData.refreshShadow();
				}
				break;
			case R.id.progressbar_thickness_bezel:
				if (decorData != null) {
					decorData.refreshShadow();
				}
				break;
			case R.id.progressbar_opacity_hour:
				if (decorData != null) {
					decorData.beginHourEdit();
				}
				break;
			case R.id.progressbar_thickness_hour:
				if (decorData != null) {
					decorData.beginHourEdit();
				}
				break;
			case R.id.progressbar_opacity_minute:
				if (decorData != null) {
					decorData.beginMinuteEdit();
				}
				break;
			case R.id.progressbar_thickness_minute:
				if (decorData != null) {
					decorData.beginMinuteEdit();
				}
				break;
			}
		}
	}

	/**
	 * Lifting the finger closes what onTouchDown opened: bezel sliders refresh the border, hour
	 * and minute sliders end their edit sessions, so each begin call is paired with an end call.
	 */
	@Override
	public void onTouchUp(GLView view, int touchSlot) {
		if (view != null) {
			switch (view.getId()) {
			case R.id.progressbar_opacity_bezel:
				if (decorData != null) {
					decorData.refreshBorder();
				}
				break;
			case R.id.progressbar_thickness_bezel:
				if (decorData != null) {
					decorData.refreshBorder();
				}
				break;
			case R.id.progressbar_opacity_hour:
				if (decorData != null) {
					decorData.endHourEdit();
				}
				break;
			case R.id.progressbar_thickness_hour:
				if (decorData != null) {
					decorData.endHourEdit();
				}
				break;
			case R.id.progressbar_opacity_minute:
				if (decorData != null) {
					decorData.endMinuteEdit();
				}
				break;
			case R.id.progressbar_thickness_minute:
				if (decorData != null) {
					decorData.endMinuteEdit();
				}
				break;
			}
		}
	}

	/**
	 * Tab clicks set currentElement by index into elements and redraw the tabs. Swatch clicks open
	 * the picker seeded with the model's current color, so decorData must already be set when a
	 * swatch is clicked.
	 */
	@Override
	public void onClick(GLView view) {
		if (view != null) {
			// Runs before the switch for every click, so a swatch click also sets previousElement
			// equal to currentElement.
			previousElement = currentElement;
			switch (view.getId()) {
			case R.id.bezel:
				currentElement = elements[0];
				selectTab(previousElement, currentElement);
				break;
			case R.id.hour:
				currentElement = elements[1];
				selectTab(previousElement, currentElement);
				break;
			case R.id.minute:
				currentElement = elements[2];
				selectTab(previousElement, currentElement);
				break;
			case R.id.color_panel_bezel:
				showColorPicker(bezelColorPanel, bezelColorValue, decorData.getBezelColor());
				break;
			case R.id.color_panel_hour:
				showColorPicker(hourColorPanel, hourColorValue, decorData.getHourColor());
				break;
			case R.id.color_panel_minute:
				showColorPicker(minuteColorPanel, minuteColorValue, decorData.getMinuteColor());
				break;
			}
		}
	}
	
    /**
     * One picker dialog is created lazily and then reused, with only its color reset on later
     * opens. The color listener is replaced on every call so that it captures this panel and
     * label.
     */
    private void showColorPicker(final GLImageView panel, final GLTextView valueText, int initialColor) {
    	if (colorPicker == null) {
    		colorPicker = new ColorPickerDialog(mContext, initialColor);
    	} else {
    		colorPicker.setColor(initialColor);
    	}
    	// Each color change updates the swatch and hex text immediately, then writes to the model
    	// field chosen by comparing the captured panel against the three swatch fields by
    	// identity.
    	colorPicker.setOnColorChangedListener(new ColorPickerView.OnColorChangedListener() {
			@Override
			public void onColorChanged(int color) {
				if (panel != null) {
					panel.setBackgroundColor(color);
				}
				if (valueText != null) {
					valueText.setText(ColorUtil.toRgbHex(color));
				}
				if (decorData != null) {
					if (panel == bezelColorPanel) {
						decorData.setBezelColor2(color);
					} else if (panel == hourColorPanel) {
						decorData.setHourColor2(color);
					} else if (panel == minuteColorPanel) {
						decorData.setMinuteColor2(color);
					}
				}
			}
			
		});
    	// Alpha editing is switched on for every open.
    	colorPicker.setAlphaEnabled(true);
    	// The dialog is tracked in the inherited dialogs collection while it is shown and removed
    	// from it on dismiss. It is added before show() so the entry already exists when the
    	// dialog appears.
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
	 * Reapplies tab highlight, content visibility, animation and indicator position from the
	 * stored elements after the base refresh.
	 */
	@Override
	public void refresh() {
		super.refresh();
		selectTab(previousElement, currentElement);
	}
}

/*
 * Edits an image element's texture, shadow and border through three tabs, using color panels with
 * a shared picker dialog, three progress bars and a direction pad. After inflation, views are
 * looked up first and listeners attached second; setImageData then loads the element's shadow and
 * border values into the controls. For each bar drag, touch-down opens an edit on the element,
 * onProgressChanged writes values while dragging, and touch-up closes the edit. Tab clicks move
 * the inherited currentElement and previousElement and redraw the selection. A texture image click
 * is handed to an EventFilter found three parents up.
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
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.data.XScreenImageElement;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.widget.ColorPickerView;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.widget.EventFilter;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.widget.GLDirectionPanel;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.widget.GLIndicator;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.widget.GLProgressBarView;

public class XScreenImageDecor extends XScreenDecor implements GLView.OnClickListener,
		GLDirectionPanel.OnDirectionChangeListener, GLProgressBarView.ProgressListener,
		GLProgressBarView.TouchListener {

	/**
	 * Null until setImageData; refreshUi and the bar and direction handlers skip the element while
	 * it is null.
	 */
	private XScreenImageElement imageData;

	private GLIndicator indicator;

	private GLTextView textureImage;

	private GLProgressBarView shadowBar;
	private GLProgressBarView edgingAlphaBar;
	private GLProgressBarView edgingThicknessBar;

	private GLTextView edgingAlphaValue;
	private GLTextView edgingThicknessValue;

	private GLImageView shadowColorPanel;
	private GLImageView edgingColorPanel;
	
	private GLTextView shadowColorValue;
	private GLTextView edgingColorValue;

	private GLDirectionPanel shadowDirection;

	// Tabs
	private GLTextView tabs[] = { null, null, null };
	/**
	 * Index i pairs with tabs[i] and with elements[i] as set in bindListeners: 0 texture, 1
	 * shadow, 2 edging.
	 */
	private GLView tabDecors[] = { null, null, null };

	public XScreenImageDecor(Context context) {
		super(context);
	}

	public XScreenImageDecor(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public XScreenImageDecor(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		// bindViews must run first, because bindListeners attaches listeners to the fields it
		// fills.
		bindViews();
		bindListeners();
	}

	public void setImageData(XScreenImageElement data) {
		imageData = data;
		refreshUi();
	}

	/**
	 * The color panels show the full ARGB color, while the alpha label and bar show the border
	 * alpha taken from the border color.
	 */
	private void refreshUi() {
		if (imageData != null) {
			shadowColorPanel.setBackgroundColor(imageData.shadow.color);
			shadowColorValue.setText(ColorUtil.toRgbHex(imageData.shadow.color));

			// Shadow radius is edited in the range 0 to 50.
			shadowBar.setRange(0, 50);
			shadowBar.updateStep(false);
			shadowBar.setValue(imageData.shadow.radius);
			
			int alpha = Color.alpha(imageData.border.color);
			// Integer percent, truncated: alpha 128 gives 128 * 100 / 255 = 50, so "50 %"; alpha
			// 255 gives "100 %".
			edgingAlphaValue.setText(alpha * 100 / 255 + " %");
			edgingThicknessValue.setText(imageData.border.width + " px");
			
			edgingColorPanel.setBackgroundColor(imageData.border.color);
			edgingColorValue.setText(ColorUtil.toRgbHex(imageData.border.color));
			
			// The alpha bar spans the full 0 to 255 alpha channel, and the thickness bar spans 0
			// to 100 px.
			edgingAlphaBar.setRange(0, 255);
			edgingAlphaBar.updateStep(true);
			edgingThicknessBar.setRange(0, 100);
			edgingThicknessBar.updateStep(false);
			
			edgingAlphaBar.setValue(alpha);
			edgingThicknessBar.setValue(imageData.border.width);
		}
	}

	private void bindViews() {
		tabs[0] = (GLTextView) findViewById(R.id.texture);
		tabs[1] = (GLTextView) findViewById(R.id.shadow);
		tabs[2] = (GLTextView) findViewById(R.id.edging);

		indicator = (GLIndicator) findViewById(R.id.indicator);
		// One indicator page per tab.
		indicator.setPageCount(3);

		tabDecors[0] = findViewById(R.id.texture_decor);
		tabDecors[1] = findViewById(R.id.shadow_decor);
		tabDecors[2] = findViewById(R.id.edging_decor);

		// Widget
		shadowBar = (GLProgressBarView) findViewById(R.id.progressbar_shadow);
		edgingAlphaBar = (GLProgressBarView) findViewById(R.id.progressbar_edging_alpha);
		edgingThicknessBar = (GLProgressBarView) findViewById(R.id.progressbar_edging_thickness);

		textureImage = (GLTextView) findViewById(R.id.texture_image);

		edgingAlphaValue = (GLTextView) findViewById(R.id.edging_alpha_value);
		edgingThicknessValue = (GLTextView) findViewById(R.id.edging_thickness_value);

		shadowColorPanel = (GLImageView) findViewById(R.id.shadow_color_pannel);
		edgingColorPanel = (GLImageView) findViewById(R.id.edging_color_pannel);
		
		shadowColorValue = (GLTextView) findViewById(R.id.shadow_color_value);
		edgingColorValue = (GLTextView) findViewById(R.id.edging_color_value);
		
		shadowDirection = (GLDirectionPanel) findViewById(R.id.shadow_direction);
	}

	private void bindListeners() {
		for (int i = 0; i < 3; ++i) {
			tabs[i].setOnClickListener(this);
		}
		
		textureImage.setOnClickListener(this);
		shadowColorPanel.setOnClickListener(this);
		edgingColorPanel.setOnClickListener(this);

		shadowDirection.setOnDirectionChangeListener(this);

		findViewById(R.id.texture_image).setOnClickListener(this);

		shadowBar.setProgressListener(this);
		shadowBar.setTouchListener(this);
		edgingAlphaBar.setProgressListener(this);
		edgingAlphaBar.setTouchListener(this);
		edgingThicknessBar.setProgressListener(this);
		edgingThicknessBar.setTouchListener(this);
		
		// This order fixes which tab index stands for which element in updateTabSelection.
		setElements(new DecorElement[] { DecorElement.texture, DecorElement.shadow, DecorElement.edging });

		// Update UI
		if (currentElement == DecorElement.invalid || !hasCurrentElement()) {
			currentElement = elements[0];
		}
		updateTabSelection(previousElement, currentElement);
	}

	/**
	 * Marks only the tab equal to current as selected, and animates from the previous tab's index
	 * to the current one. For example, previous shadow and current edging give from 1 and to 2. If
	 * previous matches no other tab (or equals current), from stays 0.
	 */
	private void updateTabSelection(DecorElement previous, DecorElement current) {
		// Select & Unselect TAB
		int from = 0;
		int to = 0;
		for (int i = 0; i < 3; ++i) {
			if (elements[i] == current) {
				tabs[i].setTextColor(getResources().getColor(R.color.xscreen_text_selector_press));
				tabDecors[i].setVisibility(View.VISIBLE);
				to = i;
			} else {
				if (previous == elements[i]) {
					from = i;
				}
				tabs[i].setTextColor(getResources().getColor(R.color.xscreen_text_selector_normal));
				tabDecors[i].setVisibility(View.GONE);
			}
		}

		animateSwitch(tabDecors, from, to);

		indicator.setPosition(-1, to);
	}

	@Override
	public void onDirectionChanged(boolean left, boolean top, boolean right, boolean bottom) {
		int x = 0;
		int y = 0;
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

		if (imageData != null) {
			if ((imageData.shadow != null) && (imageData.shadow.radius == 0)) {
				Toast.makeText(mContext, R.string.set_element_shadow_radius, Toast.LENGTH_SHORT).show();
			}

			// A missing shadow is treated as offset 0 before the step is added.
			int shadowDx = (imageData.shadow == null ? 0 : imageData.shadow.offsetX) + x;
			int shadowDy = (imageData.shadow == null ? 0 : imageData.shadow.offsetY) + y;
			imageData.setShadowOffset(shadowDx, shadowDy);
		}
	}

	@Override
	public void onProgressChanged(GLView view, float progress, int value) {
		if (view != null) {
			switch (view.getId()) {
				case R.id.progressbar_shadow:
					if (imageData != null) {
						imageData.setShadowRadius(value);
					}
					break;
				case R.id.progressbar_edging_alpha:
					edgingAlphaValue.setText(((int)(progress * 100)) + " %");
					if (imageData != null) {
						imageData.setBorderAlpha(value);
						
						edgingColorPanel.setBackgroundColor(imageData.border.color);
						edgingColorValue.setText(ColorUtil.toRgbHex(imageData.border.color));
					}
					break;
				case R.id.progressbar_edging_thickness:
					edgingThicknessValue.setText(value + " px");
					if (imageData != null) {
						imageData.setBorderWidth(value);
					}
					break;
				default:
					break;
			}
		}
	}

	@Override
	public void onStartDrag(GLView glView) {
	}

	@Override
	public void onStopDrag(GLView glView) {
	}

	@Override
	public void onTouchDown(GLView view, int pointerIdx) {
		if (view != null) {
			switch (view.getId()) {
				case R.id.progressbar_shadow:
					if (imageData != null) {
						imageData.startEditShadowRadius();
					}
					break;
				case R.id.progressbar_edging_alpha:
					if (imageData != null) {
						imageData.startEditBorderColor();
					}
					break;
				case R.id.progressbar_edging_thickness:
					if (imageData != null) {
						imageData.startEditBorderWidth();
					}
					break;
				default:
					break;
			}
		}
	}

	@Override
	public void onTouchUp(GLView view, int pointerIdx) {
		if (view != null) {
			switch (view.getId()) {
				case R.id.progressbar_shadow:
					if (imageData != null) {
						imageData.endEditShadowRadius();
					}
					break;
				case R.id.progressbar_edging_alpha:
					if (imageData != null) {
						imageData.endEditBorderColor();
					}
					break;
				case R.id.progressbar_edging_thickness:
					if (imageData != null) {
						imageData.endEditBorderWidth();
					}
					break;
				default:
					break;
			}
		}
	}

	@Override
	public void onClick(GLView v) {
		if (v != null) {
			previousElement = currentElement;

			switch (v.getId()) {
				case R.id.texture:
					currentElement = DecorElement.texture;
					updateTabSelection(previousElement, currentElement);
					break;
				case R.id.shadow:
					currentElement = DecorElement.shadow;
					updateTabSelection(previousElement, currentElement);
					break;
				case R.id.edging:
					currentElement = DecorElement.edging;
					updateTabSelection(previousElement, currentElement);
					break;
				case R.id.texture_image:
					// Passes this view and fixed arguments to the ancestor three levels up; if
					// that ancestor is not an EventFilter, nothing happens.
					if (getGLParent().getGLParent().getGLParent() instanceof EventFilter) {
						((EventFilter) getGLParent().getGLParent().getGLParent()).accept(this,
								12, 0, 0, null);
					}
					break;
				case R.id.shadow_color_pannel:
					pickColor(shadowColorPanel, shadowColorValue, imageData.shadow.color);
					break;
				case R.id.edging_color_pannel:
					pickColor(edgingColorPanel, edgingColorValue, imageData.border.color);
					break;
				default:
					break;
			}
		}
	}

	/**
	 * One dialog is reused across both panels: its color is reset, and its listener is replaced on
	 * each call so changes go to the panel last passed in. Each color change runs as a complete
	 * start/set/end edit. For the border, the picked alpha is copied to the bar and label (alpha
	 * 128 gives 50.19, shown as "50 %"). The dialog stays in dialogs only while shown.
	 */
	private void pickColor(final GLImageView panel, final GLTextView valueView, int color) {
		if (colorPicker == null) {
			colorPicker = new ColorPickerDialog(mContext, color);
		} else {
			colorPicker.setColor(color);
		}
		colorPicker.setOnColorChangedListener(new ColorPickerView.OnColorChangedListener() {
			@Override
			public void onColorChanged(int newColor) {
				if (panel != null) {
					panel.setBackgroundColor(newColor);
				}

				if (valueView != null) {
					valueView.setText(ColorUtil.toRgbHex(newColor));
				}

				if (imageData != null) {
					if (shadowColorPanel == panel) {
						imageData.startEditShadowColor();
						imageData.setShadowColor(newColor);
						imageData.endEditShadowColor();
					} else if (edgingColorPanel == panel) {
						imageData.startEditBorderColor();
						imageData.setBorderColor(newColor);
						imageData.endEditBorderColor();
						
						int alpha = Color.alpha(newColor);
						edgingAlphaBar.setValue(alpha);
						edgingAlphaValue.setText(((int)(alpha * 100.0f / 255f)) + " %");
					}
				}
			}
		});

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

	@Override
	public void refresh() {
		super.refresh();

		updateTabSelection(previousElement, currentElement);
	}
}

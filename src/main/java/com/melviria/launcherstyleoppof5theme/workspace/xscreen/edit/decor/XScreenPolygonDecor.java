/*
 * Edits a polygon shape through five tabs: edges, filling, texture, shadow and edging. setInfo
 * loads the shape into the bars, hex labels and color swatches. After that, bar moves, swatch
 * color picks and the shadow direction pad write back into the PolygonShapeInfo. Each bar drag is
 * bracketed by onTouchDown and onTouchUp, which call paired shape methods around the
 * onProgressChanged updates made during the drag. The color swatches share one ColorPickerDialog
 * held by the base class, and its listener is rebound each time it opens. The texture image is
 * forwarded with code 12 to an EventFilter three parents up.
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
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.data.PolygonShapeInfo;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.dialog.ColorPickerDialog;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.widget.ColorPickerView;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.widget.EventFilter;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.widget.GLDirectionPanel;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.widget.GLIndicator;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.widget.GLProgressBarView;

/**
 * Editor panel for a polygon with five tabs: edges, filling, texture, shadow and edging. Bars,
 * color panels and the direction pad write into the PolygonShapeInfo passed to setInfo. Bar drags are
 * bracketed by the touch down and touch up handlers.
 */
public class XScreenPolygonDecor extends XScreenDecor implements GLView.OnClickListener,
      GLDirectionPanel.OnDirectionChangeListener, GLProgressBarView.ProgressListener, GLProgressBarView.TouchListener {

  /**
   * Shape being edited; null until setInfo. The bar and direction handlers skip their writes while
   * it is null.
   */
  private PolygonShapeInfo shapeInfo;

  private GLIndicator indicator;
  /**
   * Tab labels and content containers share indexes 0 to 4, in the order passed to setElements.
   */
  private GLTextView[] textViews = {null, null, null, null, null};
  private GLView[] decorViews = {null, null, null, null, null};
  private GLTextView fillingColorValue;
  private GLTextView edgingColorValue;
  private GLTextView shadowColorValue;
  private GLTextView fillingValue;
  private GLTextView edgingAlphaValue;
  private GLTextView edgingThicknessValue;
  private GLTextView edgesValue;
  private GLImageView fillingColorPanel;
  private GLImageView shadowColorPanel;
  private GLImageView edgingColorPanel;
  private GLProgressBarView fillingBar;
  private GLProgressBarView shadowBar;
  private GLProgressBarView edgingAlphaBar;
  private GLProgressBarView edgingThicknessBar;
  private GLProgressBarView edgesBar;

  public XScreenPolygonDecor(Context context) {
    super(context);
  }

  public XScreenPolygonDecor(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  public XScreenPolygonDecor(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();
    findViews();
    setupListeners();
  }

  /**
   * Needs the views found during onFinishInflate, since updateValues writes to them directly.
   */
  public void setInfo(PolygonShapeInfo shapeInfo) {
    this.shapeInfo = shapeInfo;
    updateValues();
  }

  /**
   * Ranges are set before values so each value lands in its bar's range: edges 3 to 8, alpha 0 to
   * 255, shadow radius 0 to 50 and border width 0 to 100.
   */
  private void updateValues() {
    if (null != shapeInfo) {
      edgesBar.setRange(3, 8);
      edgesBar.updateStep(false);
      edgesBar.setValue(shapeInfo.edges);
      edgesValue.setText("" + shapeInfo.edges);

      fillingColorPanel.setBackgroundColor(shapeInfo.color);
      fillingColorValue.setText(ColorUtil.toRgbHex(shapeInfo.color));
      fillingBar.setRange(0, 255);
      fillingBar.updateStep(true);
      // The filling bar works on the color's alpha byte, and the label shows it as a truncated
      // percent: alpha 128 reads 50 % (128 * 100 / 255 = 50.19).
      int alpha = Color.alpha(shapeInfo.color);
      fillingBar.setValue(alpha);
      fillingValue.setText((int)(alpha * 100.0f / 255) + " %");

      shadowColorPanel.setBackgroundColor(shapeInfo.shadow.color);
      shadowColorValue.setText(ColorUtil.toRgbHex(shapeInfo.shadow.color));
      shadowBar.setRange(0, 50);
      shadowBar.updateStep(false);
      shadowBar.setValue(shapeInfo.shadow.radius);

      // Here the same percent uses integer math: 128 * 100 / 255 = 50, so the label again reads 50
      // %.
      int borderAlpha = Color.alpha(shapeInfo.border.color);
      edgingAlphaValue.setText((borderAlpha * 100 / 255) + " %");
      edgingThicknessValue.setText(shapeInfo.border.width + " px");
      edgingColorPanel.setBackgroundColor(shapeInfo.border.color);
      edgingColorValue.setText(ColorUtil.toRgbHex(shapeInfo.border.color));
      edgingAlphaBar.setRange(0, 255);
      edgingAlphaBar.updateStep(true);
      edgingThicknessBar.setRange(0, 100);
      edgingThicknessBar.updateStep(false);
      edgingAlphaBar.setValue(borderAlpha);
      edgingThicknessBar.setValue(shapeInfo.border.width);
    }
  }

  private void findViews() {
    textViews[0] = (GLTextView)findViewById(R.id.edges);
    textViews[1] = (GLTextView)findViewById(R.id.filling);
    textViews[2] = (GLTextView)findViewById(R.id.texture);
    textViews[3] = (GLTextView)findViewById(R.id.shadow);
    textViews[4] = (GLTextView)findViewById(R.id.edging);

    indicator = (GLIndicator)findViewById(R.id.indicator);
    // Five pages, one per tab.
    indicator.setPageCount(5);

    decorViews[0] = findViewById(R.id.edges_decor);
    decorViews[1] = findViewById(R.id.filling_decor);
    decorViews[2] = findViewById(R.id.texture_decor);
    decorViews[3] = findViewById(R.id.shadow_decor);
    decorViews[4] = findViewById(R.id.edging_decor);

    edgesBar = (GLProgressBarView)findViewById(R.id.progressbar_edges);
    fillingBar = (GLProgressBarView)findViewById(R.id.progressbar_filling);
    shadowBar = (GLProgressBarView)findViewById(R.id.progressbar_shadow);
    edgingAlphaBar = (GLProgressBarView)findViewById(R.id.progressbar_edging_alpha);
    edgingThicknessBar = (GLProgressBarView)findViewById(R.id.progressbar_edging_thickness);

    edgesValue = (GLTextView) findViewById(R.id.edges_value);
    fillingValue = (GLTextView) findViewById(R.id.filling_value);
    edgingAlphaValue = (GLTextView) findViewById(R.id.edging_alpha_value);
    edgingThicknessValue = (GLTextView) findViewById(R.id.edging_thickness_value);

    fillingColorPanel = (GLImageView) findViewById(R.id.filling_color_pannel);
    shadowColorPanel = (GLImageView) findViewById(R.id.shadow_color_pannel);
    edgingColorPanel = (GLImageView) findViewById(R.id.edging_color_pannel);

    fillingColorValue = (GLTextView) findViewById(R.id.filling_color_value);
    shadowColorValue = (GLTextView) findViewById(R.id.shadow_color_value);
    edgingColorValue = (GLTextView) findViewById(R.id.edging_color_value);
  }

  private void setupListeners() {
      // The labels, the three swatches and the texture image all go to onClick, which tells them
      // apart by id.
      for (int i = 0; i < 5; i++) {
          textViews[i].setOnClickListener(this);
      }

      fillingColorPanel.setOnClickListener(this);
      shadowColorPanel.setOnClickListener(this);
      edgingColorPanel.setOnClickListener(this);

      // Every bar reports both value changes and touch down and up to this panel, and the handlers
      // route them by view id.
      edgesBar.setProgressListener(this);
      edgesBar.setTouchListener(this);

      fillingBar.setProgressListener(this);
      fillingBar.setTouchListener(this);

      shadowBar.setProgressListener(this);
      shadowBar.setTouchListener(this);

      edgingAlphaBar.setProgressListener(this);
      edgingAlphaBar.setTouchListener(this);
      edgingThicknessBar.setProgressListener(this);
      edgingThicknessBar.setTouchListener(this);

      GLDirectionPanel shadowDirection = (GLDirectionPanel)findViewById(R.id.shadow_direction);
      shadowDirection.setOnDirectionChangeListener(this);
      findViewById(R.id.texture_image).setOnClickListener(this);

      // The array order fixes the tab indexes. A carried-over element is kept only if it is one of
      // these five; otherwise the panel starts on edges.
      setElements(new DecorElement[]{DecorElement.edges, DecorElement.filling, DecorElement.texture, DecorElement.shadow, DecorElement.edging});
      if (DecorElement.invalid == currentElement || !hasCurrentElement()) {
          currentElement = elements[0];
      }
      updateSelection(previousElement, currentElement);
  }

  /**
   * Highlights and shows the current tab, dims and hides the rest, and takes the previous tab's
   * index as the animation start. Previous filling and current edging give from 1 and to 4. When
   * previous is not here or equals current, from stays 0.
   */
  private void updateSelection(DecorElement previous, DecorElement current) {
      int from = 0;
      int to = 0;
      for (int i = 0; i < 5; i++) {
          if (elements[i] == current) {
              to = i;
              textViews[i].setTextColor(getResources().getColor(R.color.xscreen_text_selector_press));
              decorViews[i].setVisibility(View.VISIBLE);
          } else {
              if (previous == elements[i]) {
                  from = i;
              }
              textViews[i].setTextColor(getResources().getColor(R.color.xscreen_text_selector_normal));
              decorViews[i].setVisibility(View.GONE);
          }
      }
      animateSwitch(decorViews, from, to);
      indicator.setPosition(-1, to);
  }

  @Override
  public void onDirectionChanged(boolean left, boolean up, boolean right, boolean down) {
      // Only one direction counts per call, checked in the order left, up, right, down. Each
      // call moves the offset by one unit. For example, offset (2, 0) with right gives (3, 0), and
      // up lowers y by 1. With no direction set, the offset is rewritten with its current
      // value.
      int xOffset = 0;
      int yOffset = 0;
      if (left) {
          xOffset = -1;
      } else if (up) {
          yOffset = -1;
      } else if (right) {
          xOffset = 1;
      } else if (down) {
          yOffset = 1;
      }
      if (shapeInfo != null) {
          // The toast only prompts for a radius when the radius is 0; the offset is still applied
          // below.
          if (shapeInfo.shadow != null && shapeInfo.shadow.radius == 0) {
              Toast.makeText(mContext, R.string.set_element_shadow_radius, Toast.LENGTH_SHORT).show();
          }
          // A missing shadow counts as offset (0, 0), so a right press gives (1, 0).
          shapeInfo.setShadowOffset((shapeInfo.shadow == null ? 0: shapeInfo.shadow.offsetX) + xOffset, (shapeInfo.shadow == null ? 0: shapeInfo.shadow.offsetY) + yOffset);
      }
  }

  @Override
  public void onProgressChanged(GLView view, float percent, int value) {
      if (null == view) return;
      switch (view.getId()) {
          // Filling alpha comes from percent, truncated: percent 0.5 gives alpha 127 and the label
          // 50 %.
          case R.id.progressbar_filling:
              fillingValue.setText((int) (percent * 100) + " %");
              if (null != shapeInfo) {
                  shapeInfo.setAlpha((int) (percent * 255));
              }
              break;

          // The radius is applied as the raw value, within 0 to 50, with no label update.
          case R.id.progressbar_shadow:
              if (null != shapeInfo) {
                  shapeInfo.setShadowRadius(value);
              }
              break;

          case R.id.progressbar_edging_alpha:
              // The label uses percent, but the shape gets the raw 0 to 255 value. The swatch and
              // hex label are then re-read from border.color so they show the new alpha.
              edgingAlphaValue.setText((int) (percent * 100) + " %");
              if (null != shapeInfo) {
                  shapeInfo.setBorderAlpha(value);
                  edgingColorPanel.setBackgroundColor(shapeInfo.border.color);
                  edgingColorValue.setText(ColorUtil.toRgbHex(shapeInfo.border.color));
              }
              break;

          case R.id.progressbar_edging_thickness:
              // The value is used directly as pixels, within 0 to 100.
              edgingThicknessValue.setText(value + " px");
              if (null != shapeInfo) {
                  shapeInfo.setBorderWidth(value);
              }
              break;

          case R.id.progressbar_edges:
              // 7 edges is skipped: move on in the direction of the drag
              if (value == 7 && null != shapeInfo) {
                  // shapeInfo.edges still holds the last applied count, which gives the drag
                  // direction: from 6 the bar jumps to 8, from 8 it goes back to 6, and the thumb
                  // is moved to match. With no shape, 7 is shown unchanged.
                  if (shapeInfo.edges < value) {
                      value++;
                  } else {
                      value--;
                  }
                  edgesBar.setValue(value);
              }
              edgesValue.setText("" + value);
              if (null != shapeInfo) {
                  shapeInfo.setEdges2(value);
              }
              break;
      }
  }

  @Override
  public void onStartDrag(GLView view) {
  }

  @Override
  public void onStopDrag(GLView view) {
  }

  /**
   * Begins a drag on one bar. Each call here has a counterpart in onTouchUp for the same bar id
   * (refreshShadow with refreshBorder, a start edit with its end edit, saveEdges with
   * commitCurrent), and onProgressChanged runs between the two.
   */
  @Override
  public void onTouchDown(GLView view, int id) {
      if (null == view) return;
      switch (view.getId()) {
          // Filling uses the same refreshShadow and refreshBorder bracket as a filling color pick
          // does in showColorDialog.
          case R.id.progressbar_filling:
              if (null != shapeInfo) {
                  shapeInfo.refreshShadow();
              }
              break;

          case R.id.progressbar_shadow:
              if (null != shapeInfo) {
                  shapeInfo.startEditShadowRadius();
              }
              break;

          case R.id.progressbar_edging_alpha:
              if (null != shapeInfo) {
                  shapeInfo.startEditBorderColor();
              }
              break;

          case R.id.progressbar_edging_thickness:
              if (null != shapeInfo) {
                  shapeInfo.startEditBorderWidth();
              }
              break;

          case R.id.progressbar_edges:
              if (null != shapeInfo) {
                  shapeInfo.saveEdges();
              }
              break;
      }
  }

  /**
   * Closes the bracket that onTouchDown opened for the same bar id.
   */
  @Override
  public void onTouchUp(GLView view, int id) {
      if (null == view) return;
      switch (view.getId()) {
          case R.id.progressbar_filling:
              if (null != shapeInfo) {
                  shapeInfo.refreshBorder();
              }
              break;

          case R.id.progressbar_shadow:
              if (null != shapeInfo) {
                  shapeInfo.endEditShadowRadius();
              }
              break;

          case R.id.progressbar_edging_alpha:
              if (null != shapeInfo) {
                  shapeInfo.endEditBorderColor();
              }
              break;

          case R.id.progressbar_edging_thickness:
              if (null != shapeInfo) {
                  shapeInfo.endEditBorderWidth();
              }
              break;

          case R.id.progressbar_edges:
              if (null != shapeInfo) {
                  shapeInfo.commitCurrent();
              }
              break;
      }
  }

  @Override
  public void onClick(GLView view) {
      if (null == view) return;
      // Set on every click, including swatch and texture clicks that leave currentElement
      // unchanged, so after those clicks previous equals current.
      previousElement = currentElement;
      switch (view.getId()) {
          case R.id.filling:
              currentElement = DecorElement.filling;
              updateSelection(previousElement, currentElement);
              break;

          case R.id.texture:
              currentElement = DecorElement.texture;
              updateSelection(previousElement, currentElement);
              break;

          case R.id.shadow:
              currentElement = DecorElement.shadow;
              updateSelection(previousElement, currentElement);
              break;

          case R.id.edging:
              currentElement = DecorElement.edging;
              updateSelection(previousElement, currentElement);
              break;

          // Swatch clicks read shapeInfo directly, so they expect setInfo to have run; the picker
          // opens on the shape's current color.
          case R.id.filling_color_pannel:
              showColorDialog(fillingColorPanel, fillingColorValue, shapeInfo.color);
              break;
          case R.id.texture_image:
              // Texture picks are not handled here: code 12 with index 0 goes to the EventFilter
              // three parents up, if that ancestor is one.
              if (getGLParent().getGLParent().getGLParent() instanceof EventFilter) {
                  EventFilter neighbor = (EventFilter)getGLParent().getGLParent().getGLParent();
                  neighbor.accept(this, 12, 0, 0, null);
              }
              break;

          case R.id.shadow_color_pannel:
              showColorDialog(shadowColorPanel, shadowColorValue, shapeInfo.shadow.color);
              break;

          case R.id.edging_color_pannel:
              showColorDialog(edgingColorPanel, edgingColorValue, shapeInfo.border.color);
              break;

          case R.id.edges:
              currentElement = DecorElement.edges;
              updateSelection(previousElement, currentElement);
              break;
      }
  }

  /**
   * Reuses one picker from the base class, created on first use with the start color and only
   * recolored after that. The listener is replaced on every call, so it updates only the swatch
   * and label passed this time. The shape setter is chosen by comparing imageView with the three
   * swatch fields.
   */
  private void showColorDialog(final GLImageView imageView, final GLTextView textView, int color) {
      if (null == colorPicker) {
          colorPicker = new ColorPickerDialog(mContext, color);
      } else {
          colorPicker.setColor(color);
      }
      colorPicker.setOnColorChangedListener(new ColorPickerView.OnColorChangedListener() {

          @Override
          public void onColorChanged(int color) {
              if (null != imageView) {
                  imageView.setBackgroundColor(color);
              }
              if (null != textView) {
                  textView.setText(ColorUtil.toRgbHex(color));
              }
              if (shapeInfo != null) {
                  // A filling color carries alpha, so the filling bar and label are synced: a
                  // picked alpha of 128 sets the bar to 128 and reads 50 %.
                  if (fillingColorPanel == imageView) {
                      shapeInfo.refreshShadow();
                      shapeInfo.setColor(color);
                      shapeInfo.refreshBorder();
                      int fillingAlpha = Color.alpha(color);
                      fillingBar.setValue(fillingAlpha);
                      fillingValue.setText((int) (fillingAlpha * 100.0f / 255) + " %");
                  } else if (shadowColorPanel == imageView) {
                      // Shadow and border colors are each wrapped in their start and end edit
                      // calls, the same way a bar drag is.
                      shapeInfo.startEditShadowColor();
                      shapeInfo.setShadowColor(color);
                      shapeInfo.endEditShadowColor();
                  } else if (edgingColorPanel == imageView) {
                      shapeInfo.startEditBorderColor();
                      shapeInfo.setBorderColor(color);
                      shapeInfo.endEditBorderColor();
                      // A picked border alpha also moves the edging alpha bar, so the bar and the
                      // color agree.
                      int alpha = Color.alpha(color);
                      edgingAlphaBar.setValue(alpha);
                      edgingAlphaValue.setText((int) (alpha * 100.0f / 255) + " %");
                  }
              }
          }

      });
      colorPicker.setAlphaEnabled(true);
      // The dialog is tracked in dialogs while it is shown and removed from it when dismissed.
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
   * Re-applies the tab state after the base refresh.
   */
  @Override
  public void refresh() {
      super.refresh();
      updateSelection(previousElement, currentElement);
  }
}

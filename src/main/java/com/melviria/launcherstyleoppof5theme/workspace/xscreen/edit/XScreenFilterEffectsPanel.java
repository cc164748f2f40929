/*
 * Lets the user pick a preset filter for a screen's background, fine-tune it with sliders, and
 * store the result. animatePanel binds the panel to one XScreenView, resets every slider and backs
 * up the current background bitmap, then slides the panel in or out. Preset taps go through
 * EditEffectPresets to build a PreviewDrawable that the view shows. Slider moves either set the
 * view's background alpha or pass a scaled level to EditEffectPresets.setEffectValue. The mode
 * field picks which of eight tagged child views is visible. applyBitmap takes the rendered result,
 * sets it as the background, saves a PNG next to the background path on a worker thread, and then
 * detaches the panel.
 */
package com.melviria.launcherstyleoppof5theme.workspace.xscreen.edit;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;

import com.go.gl.animation.Animation;
import com.go.gl.animation.TranslateAnimation;
import com.go.gl.graphics.GLDrawable;
import com.go.gl.view.GLRelativeLayout;
import com.go.gl.view.GLView;
import com.go.gl.view.GLViewGroup;
import com.go.gl.widget.GLAdapterView;
import com.go.gl.widget.GLImageView;
import com.go.gl.widget.GLListAdapter;
import com.melviria.launcherstyleoppof5theme.R;
import com.melviria.launcherstyleoppof5theme.common.manager.TaskRunner;
import com.melviria.launcherstyleoppof5theme.common.util.BitmapUtil;
import com.melviria.launcherstyleoppof5theme.common.util.DensityUtils;
import com.melviria.launcherstyleoppof5theme.common.views.GLHorizontalListView;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.XScreenView;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.adapter.FilterEffectAdapter;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.dialog.LoadingDialog;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.widget.GLProgressBarView;

import java.io.File;

/**
 * The panel is its own listener for tab and button clicks, list item clicks and slider events, so
 * each handler finds the source by comparing view ids or view references.
 */
public class XScreenFilterEffectsPanel extends GLRelativeLayout implements GLView.OnClickListener, GLAdapterView.OnItemClickListener,
        GLProgressBarView.ProgressListener, GLProgressBarView.TouchListener {

    /**
     * Each value except none is set as the tag of exactly one entry in tabViews. none is only
     * passed to setMode as a request to leave a slider, and setMode never stores it.
     */
    public static enum PanelMode {
        none, effect, setting, alpha, brightness, saturation, contrast, blur, sharpen
    }

    /**
     * Starts at effect, which matches filterTab being marked selected at the end of bindListeners.
     */
    private PanelMode mode = PanelMode.effect;
    /**
     * Index of the chosen preset into filterIcons, filterNames and alphaValues. It is also the id
     * passed to EditEffectPresets.playEffect; 0 is the first entry.
     */
    private int currentEffect = 0;
    /**
     * Set when any slider moves or when a preset with effects is chosen; cleared by applyBitmap.
     */
    private boolean userEdited = false;

    /**
     * Set by applyBitmap when a non-null result arrives; callers can also set it through
     * setBitmapApplied.
     */
    private boolean bitmapApplied = false;

    private GLView tabLayout;
    private GLView filterTab;
    private GLView settingTab;

    private GLAdapterView<GLListAdapter> effectsList;
    private GLAdapterView<GLListAdapter> settingList;

    private FilterEffectAdapter effectsAdapter;
    private FilterEffectAdapter settingAdapter;

    private XScreenView xScreenView;

    private GLView alphaLayout;
    private GLView saturationLayout;
    private GLView brightnessLayout;
    private GLView contrastLayout;
    private GLView sharpenLayout;
    private GLView blurLayout;

    private GLImageView alphaCancelButton;
    private GLImageView alphaOkButton;
    private GLImageView saturationCancelButton;
    private GLImageView saturationOkButton;
    private GLImageView brightnessCancelButton;
    private GLImageView brightnessOkButton;
    private GLImageView contrastCancelButton;
    private GLImageView contrastOkButton;
    private GLImageView sharpenCancelButton;
    private GLImageView sharpenOkButton;
    private GLImageView blurCancelButton;
    private GLImageView blurOkButton;

    private GLProgressBarView alphaBar;
    private GLProgressBarView saturationBar;
    private GLProgressBarView brightnessBar;
    private GLProgressBarView contrastBar;
    private GLProgressBarView sharpenBar;
    private GLProgressBarView blurBar;
    private GLView alphaBarLayout;
    private GLView saturationBarLayout;
    private GLView brightnessBarLayout;
    private GLView contrastBarLayout;
    private GLView sharpenBarLayout;
    private GLView blurBarLayout;

    private AlertDialog loadingDialog;

    /**
     * Background bitmap captured by resetFilterState. Preset changes use its size, and applyBitmap
     * uses it as the base for merging when the background alpha is below 255.
     */
    private Bitmap originalBitmap;
    private Bitmap cachedBitmap;
    private Bitmap workingBitmap;

    /**
     * Each saved value is what the slider and effect return to when its cancel button is pressed.
     * savedAlpha is refreshed from alphaValues each time setMode enters a mode.
     */
    private int savedAlpha;
    private int savedSaturation;
    private int savedBrightness;
    private int savedContrast;
    private int savedSharpen;
    private int savedBlur;
    /**
     * Blur level at the last touch-up on blurBar, the only point where blur is applied. blur_ok
     * copies it into savedBlur and then resets it to 0.
     */
    private int lastBlur = 1;

    private boolean paramsEdited = false;

    /**
     * One background alpha per preset, indexed by currentEffect. resetFilterState sizes it to
     * filterIcons (10 entries) and fills it with 255.
     */
    private Integer[] alphaValues;

    /**
     * Set on the worker thread in applyBitmap to the PNG just written; set to null when
     * applyBitmap receives null.
     */
    private String resultPath = null;

    /**
     * Runs only when the slide-out animation ends. findViews and bindListeners, which fill these
     * fields, run only from onFinishInflate.
     */
    private void releaseViews() {
        tabLayout = null;
        filterTab = settingTab = null;
        effectsList = settingList = null;
        effectsAdapter = settingAdapter = null;
        xScreenView = null;
        alphaLayout = saturationLayout = brightnessLayout = contrastLayout = sharpenLayout = blurLayout = null;
        alphaCancelButton = alphaOkButton = saturationCancelButton = saturationOkButton = brightnessCancelButton = brightnessOkButton = null;
        contrastCancelButton = contrastOkButton = sharpenCancelButton = sharpenOkButton = blurCancelButton = blurOkButton = null;
        alphaBar = saturationBar = brightnessBar = contrastBar = sharpenBar = blurBar = null;
        alphaBarLayout = saturationBarLayout = brightnessBarLayout = contrastBarLayout = sharpenBarLayout = blurBarLayout = null;
        loadingDialog = null;
        originalBitmap = null;
        cachedBitmap = null;
        workingBitmap = null;
        alphaValues = null;
        tabViews = null;
        settingIcons = null;
        settingNames = null;
        filterIcons = null;
        filterNames = null;
    }

    /**
     * The eight slots are filled in bindListeners. setMode reads the tag of every slot, so all of
     * them must be set before setMode is first called.
     */
    private GLView[] tabViews = new GLView[] {
            null, null, null, null, null, null, null, null
    };// filled in bindListeners(), each view tagged with its PanelMode

    /**
     * True from startAnimation until onAnimationEnd. It blocks a repeated call for the same view
     * while a slide is still running.
     */
    private boolean animating = false;

    /**
     * Slides vertically by the panel's own height over 250 ms. For example, with a height of 300
     * px it slides in from 300 to 0 and slides out from 0 to 300.
     */
    public void animatePanel(final boolean in, XScreenView xScreenView) {

        // The guard only applies to the same view; a call for a different view starts again even
        // mid-animation.
        if (this.xScreenView == xScreenView && animating)
            return;

        this.xScreenView = xScreenView;
        // Runs in both directions, so the sliders and the original-bitmap backup are reset before
        // the slide starts.
        resetFilterState();

        float from, to;

        if (in) {
            from = getHeight();
            to = 0;

            // register all filter effects
            GLDrawable drawable = this.xScreenView.getBackgroundDrawable();
            if (drawable != null) {
                // Presets are set up at the drawable's bounds size, and the first preset is shown
                // at once so the view starts with a preview.
                EditEffectPresets.init(drawable.getBounds().width(), drawable.getBounds().height());
                PreviewDrawable previewDrawable = EditEffectPresets.playEffect(0);
                this.xScreenView.setPreviewDrawable(previewDrawable);
            }
        } else {
            from = 0;
            to = getHeight();

            // release all filter effects
            EditEffectPresets.release();
        }

        // fillAfter keeps the final offset after the animation ends, so a slid-out panel stays off
        // screen until the end callback hides it.
        TranslateAnimation animation = new TranslateAnimation(0, 0, from, to);
        animation.setDuration(250);
        animation.setFillAfter(true);
        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Visibility changes only when the animation ends. Slide-out also drops all view
                // and bitmap references here.
                animating = false;
                if (in) {
                    setVisibility(VISIBLE);
                } else {
                    setVisibility(GONE);
                    releaseViews();
                }
            }
        });
        startAnimation(animation);

        // Set after startAnimation; the listener's onAnimationEnd clears it again.
        animating = true;

    }

    /**
     * Keeps the filtered preview: the screen view draws it again and hands the rendered bitmap to
     * the capture listener the editor set, which passes it to applyBitmap.
     */
    public void applyEffect() {
        showLoading();
        if (xScreenView != null) {
            // With no view bound, only the loading dialog is shown and nothing is redrawn.
            xScreenView.invalidate();
        }
    }

    /**
     * Does nothing once releaseViews has cleared loadingDialog.
     */
    public void showLoading() {
        if (loadingDialog != null) {
            loadingDialog.show();
        }

    }

    /**
     * Checks isShowing, so dismiss is only called on a dialog that is on screen.
     */
    public void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Needs the bars from findViews and the filterIcons array. Returns early when no view is
     * bound, leaving every slider as it was.
     */
    private void resetFilterState() {

        if (xScreenView == null)
            return;

        currentEffect = 0;
        if (effectsAdapter != null)
            effectsAdapter.setSelectedIndex(currentEffect);

        // backup
        GLDrawable drawable = xScreenView.getBackgroundDrawable();
        // If the view has no drawable, originalBitmap keeps its previous value.
        if (drawable != null)
            originalBitmap = drawable.getBitmap();

        // reset alapha values
        alphaBar.setRange(0, 255);
        // Alpha runs over the full 0–255 range and starts opaque; it is the only bar given
        // updateStep(true).
        alphaBar.updateStep(true);
        alphaBar.setValue(255);
        // One slot per preset, so switching presets keeps each preset's own alpha.
        alphaValues = new Integer[filterIcons.length];
        for (int i = 0; i < alphaValues.length; i++) {
            alphaValues[i] = new Integer(255);
        }

        // Saturation runs 0–200 and starts at 100, which applySaturation turns into 100/100 = 1.0.
        savedSaturation = 100;
        saturationBar.setRange(0, 200);
        saturationBar.updateStep(false);
        saturationBar.setValue(savedSaturation);

        // Brightness runs −255 to 255 and starts at 0. applyBrightness divides by 255, so the
        // level spans −1.0 to 1.0.
        savedBrightness = 0;
        brightnessBar.setRange(-255, 255);
        brightnessBar.updateStep(false);
        brightnessBar.setValue(savedBrightness);

        // Contrast uses the same 0–200 scale as saturation; its neutral 100 maps to 1.0.
        savedContrast = 100;
        contrastBar.setRange(0, 200);
        contrastBar.updateStep(false);
        contrastBar.setValue(savedContrast);

        // Sharpen runs −200 to 200, which applySharpen maps to −2.0 to 2.0; it starts at 0.
        savedSharpen = 0;
        sharpenBar.setRange(-200, 200);
        sharpenBar.updateStep(false);
        sharpenBar.setValue(savedSharpen);

        // Blur runs 0–200, which applyBlur maps to 0–2.0; it starts at 0.
        savedBlur = 0;
        blurBar.setRange(0, 200);
        blurBar.updateStep(false);
        blurBar.setValue(savedBlur);
    }

    /**
     * Used on a preset change. It moves only the five adjust bars to their neutral values; the
     * saved values and the alpha bar are left unchanged.
     */
    private void resetSliderPositions() {

        brightnessBar.setValue(0);
        saturationBar.setValue(100);
        contrastBar.setValue(100);
        blurBar.setValue(0);
        sharpenBar.setValue(0);
    }

    /**
     * List order sets slider positions 0 brightness, 1 saturation, 2 contrast, 3 blur, 4 sharpen.
     * commitSlider and settingTouched use the same indices, and settingNames must follow the same
     * order.
     */
    private int[] settingIcons = new int[] {
            R.drawable.picture_custom_regulate_brightness,
            R.drawable.picture_custom_regulate_saturtion,
            R.drawable.picture_custom_regulate_contrast,
            R.drawable.picture_custom_regulate_blur,
            R.drawable.picture_custom_regulate_sharpen
    };
    private int[] settingNames = new int[] {
            R.string.xscreen_effect_bri,
            R.string.xscreen_effect_sat,
            R.string.xscreen_effect_con,
            R.string.xscreen_effect_blur, R.string.xscreen_effect_sharpen
    };
    /**
     * filterIcons and filterNames are parallel arrays of 10. A list position is passed unchanged
     * to EditEffectPresets.playEffect, and their length sizes alphaValues.
     */
    private int[] filterIcons = new int[] {
            R.drawable.filter_name_origin, R.drawable.filter_name_lomo_classic,
            R.drawable.filter_name_old_photo, R.drawable.filter_name_fashion_soft_foucs,
            R.drawable.filter_name_polaroid, R.drawable.filter_name_elegance,
            R.drawable.filter_name_decolor, R.drawable.filter_name_contrast_more,
            R.drawable.filter_name_oilpaint, R.drawable.filter_name_mosaic
    };
    private int[] filterNames = new int[] {
            R.string.filter_name_origin, R.string.filter_name_lomo_classic,
            R.string.filter_name_old_photo, R.string.filter_name_fashion_soft_foucs,
            R.string.filter_name_polaroid, R.string.filter_name_elegance,
            R.string.filter_name_decolor, R.string.filter_name_contrast_more,
            R.string.filter_name_oilpaint, R.string.filter_name_mosaic
    };

    /**
     * Child views are only looked up in onFinishInflate, so the panel must be inflated from a
     * layout that provides all of the ids below.
     */
    public XScreenFilterEffectsPanel(Context context) {
        super(context);
    }

    public XScreenFilterEffectsPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XScreenFilterEffectsPanel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // findViews fills the fields that bindListeners registers listeners on, so this order must
        // be kept.
        findViews();
        initDefaults();
        bindListeners();
    }

    private void findViews() {

        if (loadingDialog == null) {
            // Created only once and reused each time the panel is shown again.
            loadingDialog = new LoadingDialog(mContext);
        }

        tabLayout = findViewById(R.id.tab_layout);
        filterTab = findViewById(R.id.filter_tab);
        settingTab = findViewById(R.id.setting_tab);

        // Both ids must be GLHorizontalListView in the layout, because the next lines cast to it.
        effectsList = (GLAdapterView<GLListAdapter>) findViewById(R.id.effects_list);
        settingList = (GLAdapterView<GLListAdapter>) findViewById(R.id.setting_list);

        ((GLHorizontalListView) effectsList).setItemPadding(0, 0);
        ((GLHorizontalListView) settingList).setItemPadding(0, 0);
        ((GLHorizontalListView) effectsList).setItemSpacing(0);
        ((GLHorizontalListView) settingList).setItemSpacing(0);

        alphaLayout = findViewById(R.id.alpha_layout);
        saturationLayout = findViewById(R.id.saturation_layout);
        brightnessLayout = findViewById(R.id.brightness_layout);
        contrastLayout = findViewById(R.id.contrast_layout);
        sharpenLayout = findViewById(R.id.sharpen_layout);
        blurLayout = findViewById(R.id.blur_layout);

        alphaBarLayout = findViewById(R.id.alphabar_layout);
        saturationBarLayout = findViewById(R.id.saturationbar_layout);
        brightnessBarLayout = findViewById(R.id.brightnessbar_layout);
        contrastBarLayout = findViewById(R.id.contrastbar_layout);
        sharpenBarLayout = findViewById(R.id.sharpenbar_layout);
        blurBarLayout = findViewById(R.id.blurbar_layout);

        alphaBar = (GLProgressBarView) findViewById(R.id.progressbar_alpha);
        saturationBar = (GLProgressBarView) findViewById(R.id.progressbar_saturation);
        brightnessBar = (GLProgressBarView) findViewById(R.id.progressbar_brightness);
        contrastBar = (GLProgressBarView) findViewById(R.id.progressbar_contrast);
        sharpenBar = (GLProgressBarView) findViewById(R.id.progressbar_sharpen);
        blurBar = (GLProgressBarView) findViewById(R.id.progressbar_blur);

        alphaCancelButton = (GLImageView) findViewById(R.id.alpha_cancel);
        alphaOkButton = (GLImageView) findViewById(R.id.alpha_ok);

        saturationCancelButton = (GLImageView) findViewById(R.id.saturation_cancel);
        saturationOkButton = (GLImageView) findViewById(R.id.saturation_ok);

        brightnessCancelButton = (GLImageView) findViewById(R.id.brightness_cancel);
        brightnessOkButton = (GLImageView) findViewById(R.id.brightness_ok);

        contrastCancelButton = (GLImageView) findViewById(R.id.contrast_cancel);
        contrastOkButton = (GLImageView) findViewById(R.id.contrast_ok);

        blurCancelButton = (GLImageView) findViewById(R.id.blur_cancel);
        blurOkButton = (GLImageView) findViewById(R.id.blur_ok);

        sharpenCancelButton = (GLImageView) findViewById(R.id.sharpen_cancel);
        sharpenOkButton = (GLImageView) findViewById(R.id.sharpen_ok);

        // 260 dp and 5 dp, converted to pixels for the screen density, are passed as the two track
        // sizes of every bar.
        int padding = DensityUtils.dpToPx(260.0F);
        int barWidth = DensityUtils.dpToPx(5.0F);

        Resources resources = getResources();

        // All six bars share one style and the same two colours.
        int gaugeColor = resources.getColor(R.color.xscreen_progressbar_gauge);
        int displayColor = resources.getColor(R.color.xscreen_tab_selector_normal);

        alphaBar.applyStyle(
                R.drawable.picture_custom_tuningbar_regulator,
                R.drawable.picture_custom_tuningbar_regulator_start, gaugeColor,
                displayColor);
        alphaBar.setTrackSize(padding, barWidth);

        saturationBar.applyStyle(
                R.drawable.picture_custom_tuningbar_regulator,
                R.drawable.picture_custom_tuningbar_regulator_start, gaugeColor,
                displayColor);
        saturationBar.setTrackSize(padding, barWidth);

        brightnessBar.applyStyle(
                R.drawable.picture_custom_tuningbar_regulator,
                R.drawable.picture_custom_tuningbar_regulator_start, gaugeColor,
                displayColor);
        brightnessBar.setTrackSize(padding, barWidth);

        contrastBar.applyStyle(
                R.drawable.picture_custom_tuningbar_regulator,
                R.drawable.picture_custom_tuningbar_regulator_start, gaugeColor,
                displayColor);
        contrastBar.setTrackSize(padding, barWidth);

        sharpenBar.applyStyle(
                R.drawable.picture_custom_tuningbar_regulator,
                R.drawable.picture_custom_tuningbar_regulator_start, gaugeColor,
                displayColor);
        sharpenBar.setTrackSize(padding, barWidth);

        blurBar.applyStyle(
                R.drawable.picture_custom_tuningbar_regulator,
                R.drawable.picture_custom_tuningbar_regulator_start, gaugeColor,
                displayColor);
        blurBar.setTrackSize(padding, barWidth);

    }

    private void bindListeners() {

        // Slot order here only matters for the tags set next. setMode selects a view by its tag,
        // not by its slot.
        tabViews[0] = effectsList;
        tabViews[1] = settingList;
        tabViews[2] = alphaLayout;
        tabViews[3] = brightnessLayout;
        tabViews[4] = saturationLayout;
        tabViews[5] = contrastLayout;
        tabViews[6] = blurLayout;
        tabViews[7] = sharpenLayout;

        // setMode compares these tags with mode to decide which single view stays visible.
        tabViews[0].setTag(PanelMode.effect);
        tabViews[1].setTag(PanelMode.setting);
        tabViews[2].setTag(PanelMode.alpha);
        tabViews[3].setTag(PanelMode.brightness);
        tabViews[4].setTag(PanelMode.saturation);
        tabViews[5].setTag(PanelMode.contrast);
        tabViews[6].setTag(PanelMode.blur);
        tabViews[7].setTag(PanelMode.sharpen);

        filterTab.setOnClickListener(this);
        settingTab.setOnClickListener(this);

        alphaCancelButton.setOnClickListener(this);
        alphaOkButton.setOnClickListener(this);

        saturationCancelButton.setOnClickListener(this);
        saturationOkButton.setOnClickListener(this);

        brightnessCancelButton.setOnClickListener(this);
        brightnessOkButton.setOnClickListener(this);

        contrastCancelButton.setOnClickListener(this);
        contrastOkButton.setOnClickListener(this);

        blurCancelButton.setOnClickListener(this);
        blurOkButton.setOnClickListener(this);

        sharpenCancelButton.setOnClickListener(this);
        sharpenOkButton.setOnClickListener(this);

        // Layout onclick do nothing
        alphaBarLayout.setOnClickListener(this);
        saturationBarLayout.setOnClickListener(this);
        brightnessBarLayout.setOnClickListener(this);
        contrastBarLayout.setOnClickListener(this);
        sharpenBarLayout.setOnClickListener(this);
        blurBarLayout.setOnClickListener(this);

        // The filter list uses different normal and selected colours, so the chosen preset is
        // highlighted.
        effectsAdapter = new FilterEffectAdapter(mContext, filterIcons, filterNames);
        effectsAdapter.setColors(getResources().getColor(
                R.color.xscreen_tab_selector_normal), getResources().getColor(
                R.color.xscreen_item_selected));
        effectsList.setAdapter(effectsAdapter);
        effectsList.setOnItemClickListener(this);

        // The settings list starts with no selection and both colours equal, so no row is
        // highlighted. Its indicators start hidden and are shown per row in onItemClick.
        settingAdapter = new FilterEffectAdapter(mContext, settingIcons, settingNames);
        settingAdapter.setSelectedIndex(-1);
        settingAdapter.setColors(getResources().getColor(
                R.color.xscreen_item_normal), getResources().getColor(
                R.color.xscreen_item_normal));
        settingAdapter.setIndicatorVisibility(GLView.INVISIBLE);
        settingList.setAdapter(settingAdapter);
        settingList.setOnItemClickListener(this);

        // Every bar reports progress here, but only blurBar also gets the touch listener. Blur is
        // applied from onTouchUp, not from onProgressChanged.
        alphaBar.setProgressListener(this);
        saturationBar.setProgressListener(this);
        brightnessBar.setProgressListener(this);
        contrastBar.setProgressListener(this);
        sharpenBar.setProgressListener(this);
        blurBar.setProgressListener(this);
        blurBar.setTouchListener(this);

        // Matches the initial effect mode.
        filterTab.setSelected(true);
    }

    private void initDefaults() {
    }

    @Override
    public void onClick(GLView v) {
        // Ignores a null view.
        if (v == null)
            return;

        // The id is kept in a local so the shared branch below can tell which button of the group
        // was pressed.
        final int id = v.getId();

        switch (v.getId()) {
            case R.id.filter_tab:
                // A tab tap only switches between the two lists when another mode is showing;
                // tapping the active tab does nothing.
                if (mode != PanelMode.effect) {
                    filterTab.setSelected(true);
                    settingTab.setSelected(false);
                    setMode(PanelMode.effect, false);
                }
                break;

            case R.id.setting_tab:
                if (mode != PanelMode.setting) {
                    filterTab.setSelected(false);
                    settingTab.setSelected(true);
                    setMode(PanelMode.setting, false);
                }
                break;

            // Cancel buttons put their bar back to its saved value and reapply it. For example,
            // saturation dragged to 150 and then cancelled returns to 100, and
            // applySaturation(100) sends 1.0. Ok buttons other than blur_ok fall through the
            // if-chain, keeping the current value. Every button in this group then leaves the
            // slider through setMode(none, true).
            case R.id.alpha_cancel:
            case R.id.alpha_ok:
            case R.id.saturation_cancel:
            case R.id.saturation_ok:
            case R.id.brightness_cancel:
            case R.id.brightness_ok:
            case R.id.contrast_cancel:
            case R.id.contrast_ok:
            case R.id.sharpen_cancel:
            case R.id.sharpen_ok:
            case R.id.blur_cancel:
                if (id == R.id.alpha_cancel) {
                    if (xScreenView != null)
                        xScreenView.setBackgroundAlphaValue(savedAlpha);
                    // Writes the restored alpha into the preset's slot as well, so the next
                    // setMode applies savedAlpha and not the dragged value.
                    alphaValues[currentEffect] = savedAlpha;
                    alphaBar.setValue(savedAlpha);
                } else if (id == R.id.saturation_cancel) {
                    saturationBar.setValue(savedSaturation);
                    applySaturation(savedSaturation);
                } else if (id == R.id.brightness_cancel) {
                    brightnessBar.setValue(savedBrightness);
                    applyBrightness(savedBrightness);
                } else if (id == R.id.contrast_cancel) {
                    contrastBar.setValue(savedContrast);
                    applyContrast(savedContrast);
                } else if (id == R.id.sharpen_cancel) {
                    sharpenBar.setValue(savedSharpen);
                    applySharpen(savedSharpen, true);
                } else if (id == R.id.blur_cancel) {
                    blurBar.setValue(savedBlur);
                    applyBlur(savedBlur);
                }

                setMode(PanelMode.none, true);
                break;

            // Blur is applied only on touch-up, so lastBlur holds the level now in effect; it
            // becomes the new cancel target.
            case R.id.blur_ok: {
                savedBlur = lastBlur;
                lastBlur = 0;
                setMode(PanelMode.none, true);
                break;
            }
        }
    }

    /**
     * Indicator child of the last settings row that showed its indicator, and that row's position;
     * updateIndicator uses both when a slider closes.
     */
    private GLView indicatorView;
    private int selectedIndex;

    /**
     * Settings rows open a slider; preset rows change the preview, or open the alpha slider when
     * the selected preset is tapped again.
     */
    @Override
    public void onItemClick(GLAdapterView<?> av, GLView view, int position, long id) {
        if (view == null)
            return;
        // Settings rows are handled separately from preset rows.
        if (av == settingList) {
            indicatorView = view.findViewById(R.id.indicator);
            // A tap on a row with a hidden indicator shows it and records the row. A tap on a row
            // whose indicator is already visible clears that row's touched flag, except for blur
            // at position 3, so updateIndicator will no longer hide it.
            if (!indicatorView.isVisible()) {
                selectedIndex = position;
                indicatorView.setVisibility(GLView.VISIBLE);
            } else {
                if (position != 3) {
                    settingTouched[position] = false;
                }
            }
            // Saves the bar's current value as the cancel target before the slider opens.
            commitSlider(position);

        } else if (av == effectsList) {

            // Presets need the backed-up bitmap's size, so taps are ignored until one was
            // captured.
            if (originalBitmap == null)
                return;

            // A second tap on the selected preset opens its alpha slider, except for the first
            // entry at position 0.
            if (currentEffect == position) {
                if (position != 0) {
                    setMode(PanelMode.alpha, false);
                }
                return;
            }

            currentEffect = position;
            effectsAdapter.setSelectedIndex(currentEffect);
            // Presets are set up again at the backed-up bitmap's pixel size before the chosen one
            // is played.
            EditEffectPresets.init(originalBitmap.getWidth(), originalBitmap.getHeight());
            PreviewDrawable previewDrawable = EditEffectPresets.playEffect(currentEffect);
            xScreenView.setPreviewDrawable(previewDrawable);
            // userEdited follows the preset's hasEffects result.
            userEdited = previewDrawable.hasEffects();
            paramsEdited = false;

            // Adjust sliders return to neutral for the new preset, but their saved cancel values
            // are left unchanged.
            resetSliderPositions();
        }
    }

    /**
     * Maps a settings row to its slider in settingIcons order. Any other position saves nothing
     * and changes no mode.
     */
    private void commitSlider(int position) {
        switch (position) {
            case 0:
                savedBrightness = brightnessBar.getValue();
                setMode(PanelMode.brightness, false);
                break;
            case 1:
                savedSaturation = saturationBar.getValue();
                setMode(PanelMode.saturation, false);
                break;
            case 2:
                savedContrast = contrastBar.getValue();
                setMode(PanelMode.contrast, false);
                break;
            case 3:
                savedBlur = blurBar.getValue();
                setMode(PanelMode.blur, false);
                break;
            case 4:
                savedSharpen = sharpenBar.getValue();
                setMode(PanelMode.sharpen, false);
                break;
        }
    }

    @Override
    public void onProgressChanged(GLView view, float factor, int level) {

        // Any slider movement marks the panel as edited, even one that ends at the starting value.
        userEdited = true;

        // Alpha goes straight to the view and into the current preset's slot; the other bars go
        // through their apply method. blurBar is applied on touch-up instead.
        if (view == alphaBar) {
            if (xScreenView != null)
                xScreenView.setBackgroundAlphaValue(level);
            alphaValues[currentEffect] = level;
        } else if (view == saturationBar) {
            applySaturation(level);
        } else if (view == brightnessBar) {
            applyBrightness(level);
        } else if (view == contrastBar) {
            applyContrast(level);
        } else if (view == sharpenBar) {
            applySharpen(level, false);
        } else if (view == blurBar) {

        }
    }

    /**
     * Each apply method divides the slider integer by a fixed scale and passes the result with a
     * fixed effect id. For example, blur 50 becomes 0.5.
     */
    private void applyBlur(int range) {
        float level = range / 100F;
        EditEffectPresets.setEffectValue(108, level);
    }

    private void applySaturation(int range) {
        float level = range / 100F;
        EditEffectPresets.setEffectValue(117, level);
    }

    /**
     * Divides by 255 rather than 100: for example, −255 becomes −1.0 and 128 becomes about 0.502.
     */
    private void applyBrightness(int range) {
        float level = range / 255F;
        EditEffectPresets.setEffectValue(101, level);
    }

    private void applyContrast(int range) {
        float level = range / 100F;
        EditEffectPresets.setEffectValue(104, level);
    }

    /**
     * The level does not depend on force; −200 becomes −2.0 and 200 becomes 2.0.
     */
    private void applySharpen(int range, boolean force) {
        float level = range / 100F;
        EditEffectPresets.setEffectValue(119, level);
    }

    /**
     * Both the start and the end of a drag call setMode(none, true). That runs updateIndicator and
     * turns a slider mode back into its parent list.
     */
    @Override
    public void onStartDrag(GLView view) {
        setMode(PanelMode.none, true);
    }

    @Override
    public void onStopDrag(GLView view) {
        if (view == alphaBar) {
        } else if (view == saturationBar) {
        } else if (view == brightnessBar) {
        } else if (view == contrastBar) {
        } else if (view == sharpenBar) {
        } else if (view == blurBar) {

        }
        setMode(PanelMode.none, true);
    }

    @Override
    public void onTouchDown(GLView view, int level) {
    }

    /**
     * Only blurBar registers this listener. Blur is applied once, with the released level, and the
     * level is kept for blur_ok.
     */
    @Override
    public void onTouchUp(GLView view, int level) {
        if (view == blurBar) {
            applyBlur(level);
            lastBlur = level;
        }
    }

    /**
     * True while one of the two lists is shown; false while any slider is open.
     */
    public boolean isEditing() {
        return mode == PanelMode.effect || mode == PanelMode.setting;
    }

    public boolean isUserEdited() {
        return userEdited;
    }

    public boolean isBitmapApplied() {
        return bitmapApplied;
    }

    public void setBitmapApplied(boolean applied) {
        bitmapApplied = applied;
    }

    /**
     * One flag per settings row, all true at first. Only onItemClick changes them, and it only
     * sets them to false.
     */
    private boolean[] settingTouched = new boolean[] {
            true, true, true, true, true
    };

    /**
     * Runs when a slider closes. It hides the selected row's indicator when the row's flag is
     * still true and the value equals the saved one. For example, brightness saved at 0, dragged
     * to 40, then cancelled, is back at 0, so the indicator hides; after ok at 40 it stays
     * visible.
     */
    private void updateIndicator() {
        switch (selectedIndex) {
            case 0:
                if (settingTouched[0] && brightnessBar != null) {
                    if (savedBrightness == brightnessBar.getValue() && indicatorView != null)
                        indicatorView.setVisibility(GLView.INVISIBLE);
                }
                break;
            case 1:
                if (settingTouched[1] && saturationBar != null) {
                    if (savedSaturation == saturationBar.getValue() && indicatorView != null)
                        indicatorView.setVisibility(GLView.INVISIBLE);
                }
                break;
            case 2:
                if (settingTouched[2] && contrastBar != null) {
                    if (savedContrast == contrastBar.getValue() && indicatorView != null)
                        indicatorView.setVisibility(GLView.INVISIBLE);
                }
                break;
            case 3:
                if (settingTouched[3] && blurBar != null) {
                    if (lastBlur == blurBar.getValue() && indicatorView != null)
                        indicatorView.setVisibility(GLView.INVISIBLE);
                }
                // For blur, the bar is also moved back to savedBlur whenever that differs from the
                // last applied level.
                if (savedBlur != lastBlur) {
                    blurBar.setValue(savedBlur);
                }
                break;
            case 4:
                if (settingTouched[4] && sharpenBar != null) {
                    if (savedSharpen == sharpenBar.getValue() && indicatorView != null)
                        indicatorView.setVisibility(GLView.INVISIBLE);
                }
                break;
        }
    }

    /**
     * A mode other than none also reapplies the current preset's alpha to the view, makes it the
     * alpha cancel target and moves the alpha bar. For example, from brightness mode,
     * setMode(none, true) runs updateIndicator, maps the mode to setting, and leaves only
     * settingList visible.
     */
    public void setMode(PanelMode m, boolean clicked) {
        if (m != PanelMode.none) {
            if (xScreenView != null) {
                xScreenView.setBackgroundAlphaValue(alphaValues[currentEffect]);
            }
            // alphaValues is read without a null check, so resetFilterState must have run first.
            savedAlpha = alphaValues[currentEffect];
            alphaBar.setValue(alphaValues[currentEffect]);
            mode = m;
        } else {
            updateIndicator();
        }

        // clicked maps the alpha slider back to the effect list and each adjust slider back to the
        // settings list.
        if (clicked) {
            if (mode == PanelMode.alpha) {
                mode = PanelMode.effect;
            } else if (mode == PanelMode.saturation || mode == PanelMode.brightness
                    || mode == PanelMode.contrast || mode == PanelMode.sharpen
                    || mode == PanelMode.blur) {
                mode = PanelMode.setting;
            }
        }

        // Exactly one view is shown, the one whose tag equals mode; the other seven are set to
        // GONE.
        for (int i = 0; i < tabViews.length; i++) {
            if ((PanelMode) tabViews[i].getTag() == mode) {
                tabViews[i].setVisibility(VISIBLE);
            } else {
                tabViews[i].setVisibility(GONE);
            }
        }

    }

    /**
     * Returns null until the worker in applyBitmap has written a file.
     */
    public String getResultPath() {
        return resultPath;
    }

    public void setResultPath(String resultName) {
        this.resultPath = resultName;
    }

    /**
     * Resets the selection, indicators and mode first. A null result detaches the panel at once
     * and clears resultPath. A non-null result is set as the background, saved to a file on a
     * worker thread, and then the panel is detached.
     */
    public void applyBitmap(Bitmap bitmap) {
        currentEffect = 0;
        if (effectsAdapter != null)
            effectsAdapter.setSelectedIndex(currentEffect);
        if (settingAdapter != null)
            settingAdapter.setIndicatorVisibility(GLView.INVISIBLE);
        if (mode != PanelMode.none)
            setMode(PanelMode.none, true);
        userEdited = false;
        // A null bitmap is treated as no result; nothing is saved.
        if (bitmap == null) {
            if (getGLParent() != null)
                ((GLViewGroup) getGLParent()).removeView(this);
            resultPath = null;
        } else {
            bitmapApplied = true;
            if (xScreenView != null && bitmap != null && !bitmap.isRecycled()) {
                int backgroundAlpha = xScreenView.getBackgroundAlpha();

                // At full alpha the result replaces the background directly. Otherwise it is drawn
                // with the view's alpha over a mutable ARGB_8888 copy of originalBitmap; at alpha
                // 128 each result pixel's alpha is scaled by 128/255, about 0.502.
                if (backgroundAlpha == 255) {
                    xScreenView.setBackgroundBitmap(bitmap, false);
                } else {
                    // Without a usable original bitmap, a partly transparent result is not merged
                    // and the background stays as it was.
                    if (originalBitmap != null && !originalBitmap.isRecycled()) {
                        Bitmap merged = originalBitmap.copy(Bitmap.Config.ARGB_8888, true);
                        Canvas canvas = new Canvas(merged);
                        drawWithAlpha(canvas, bitmap, backgroundAlpha);
                        xScreenView.setBackgroundBitmap(merged, false);
                    }
                }
            }
            final XScreenFilterEffectsPanel panel = this;
            // the panel forgets its view as it slides out, before the worker gets here
            final XScreenView view = xScreenView;
            TaskRunner.execute(new Runnable() {
                @Override
                public void run() {
                    if (view != null) {
                        String path = view.getBackgroundPath();
                        if (!TextUtils.isEmpty(path)) {
                            // Picks the first free numbered suffix: if path_0 and path_1 exist,
                            // the file is path_2.
                            int bufferNumIndex = 0;
                            File file;
                            GLDrawable drawable = view.getBackgroundDrawable();
                            if (drawable != null) {
                                Bitmap bmp = drawable.getBitmap();

                                if (bmp != null && !bmp.isRecycled()) {
                                    // first "<path>_<n>" that does not exist yet
                                    while ((file =
                                            new File(path + "_" + (bufferNumIndex))) != null
                                            && file.exists()) {
                                        bufferNumIndex++;
                                    }
                                    // The PNG holds whatever bitmap the view's background drawable
                                    // has when the worker reaches this point.
                                    resultPath = file.getAbsolutePath();
                                    BitmapUtil.saveBitmap(resultPath, bmp, Bitmap.CompressFormat.PNG,
                                            100);
                                }
                            }

                        }
                        // The view tree may only be changed on the UI thread, so the removal is
                        // posted back from the worker. It runs after the file is written. It is
                        // skipped when there is no view.
                        panel.post(new Runnable() {
                            @Override
                            public void run() {
                                if (panel.getGLParent() != null)
                                    ((GLViewGroup) panel.getGLParent()).removeView(panel);
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Draws src onto the canvas with its alpha scaled by alpha/255. A negative alpha skips the
     * filter and draws src unchanged.
     */
    private void drawWithAlpha(Canvas canvas, Bitmap src, int alpha) {
        if (src != null && !src.isRecycled()) {
            Paint paint = new Paint();
            // An alpha of 0 gives a factor of 0, so the bitmap is then drawn fully transparent,
            // not opaque.
            if (alpha >= 0) {
                ColorMatrix m = new ColorMatrix();
                // In the 4x5 row-major ColorMatrix array, index 18 is the alpha row's alpha
                // coefficient. Setting it on the identity matrix scales only alpha and leaves the
                // colour channels as they are.
                m.getArray()[18] = (float) alpha / 255;
                ColorMatrixColorFilter f = new ColorMatrixColorFilter(m);
                paint.setColorFilter(f);
            }
            // Drawn at the top-left corner at its own size, with no scaling to fit the canvas.
            canvas.drawBitmap(src, 0.0f, 0.0f, paint);
        } else {
            // Nothing is drawn, so the merged copy keeps the original pixels.
            Log.w("FilterPanel", "Target bitmap to be merged is null or empty!");
        }
    }

}

/*
 * Sets up the control center's panel of toggle buttons and sliders once its children are inflated,
 * and draws an extra strip below it when a navigation bar is shown. Each button is found by id,
 * gets this layout as its click listener, is tagged with a ToggleAction, and is given its icons.
 * Every click goes through onClick, which reads the tag back and runs that action against this
 * layout's GL parent. The bottom background is loaded only if the navigation bar is visible at
 * inflate time, and dispatchDraw checks visibility again on every frame before drawing it. cleanup
 * drops the child references after the superclass has cleaned up the view tree.
 */
package com.melviria.launcherstyleoppof5theme.controlcenter;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;

import com.go.gl.graphics.BitmapGLDrawable;
import com.go.gl.graphics.GLCanvas;
import com.go.gl.graphics.GLDrawable;
import com.go.gl.view.GLLinearLayout;
import com.go.gl.view.GLView;
import com.go.gl.view.GLViewParent;
import com.melviria.launcherstyleoppof5theme.R;
import com.melviria.launcherstyleoppof5theme.common.util.ScreenUtils;
import com.melviria.launcherstyleoppof5theme.common.views.GLTopCoverView;
import com.melviria.launcherstyleoppof5theme.controlcenter.slider.BrightnessSlider;
import com.melviria.launcherstyleoppof5theme.controlcenter.slider.VolumeSlider;
import com.melviria.launcherstyleoppof5theme.controlcenter.toggle.AirplaneModeToggle;
import com.melviria.launcherstyleoppof5theme.controlcenter.toggle.BluetoothToggle;
import com.melviria.launcherstyleoppof5theme.controlcenter.toggle.CameraToggle;
import com.melviria.launcherstyleoppof5theme.controlcenter.toggle.FlashlightToggle;
import com.melviria.launcherstyleoppof5theme.controlcenter.toggle.LocationToggle;
import com.melviria.launcherstyleoppof5theme.controlcenter.toggle.MobileDataToggle;
import com.melviria.launcherstyleoppof5theme.controlcenter.toggle.RingerToggle;
import com.melviria.launcherstyleoppof5theme.controlcenter.toggle.SettingsAction;
import com.melviria.launcherstyleoppof5theme.controlcenter.toggle.SettingsToggle;
import com.melviria.launcherstyleoppof5theme.controlcenter.toggle.ToggleAction;
import com.melviria.launcherstyleoppof5theme.controlcenter.toggle.WifiToggle;

/**
 * Acts as the shared click listener for all buttons; which action runs is decided by each button's
 * tag, not by which field holds it.
 */
public class ControlCenterLayout extends GLLinearLayout implements GLView.OnClickListener {

    private CheckBoxButton mWifiButton, mGprsButton, mBluetoothButton, mShockButton,
            mFlashLightButton, mFlightModeButton;
    private SimpleButton mCameraButton, mPreferencesButton, mSettingsButton;
    private ComplexSeekBar mBrightnessBar;
    private SimpleSeekBar mSoundBar;
    /**
     * Stays null when no navigation bar was visible at inflate, which is why dispatchDraw
     * null-checks it.
     */
    private GLDrawable mBottomBackground;

    public ControlCenterLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Children can only be looked up after inflation finishes, so the buttons are wired here
        // rather than in the constructor.
        initButtons();

        // Visibility is sampled once here; if the bar appears later there is no drawable to draw
        // until the view is inflated again.
        if (ScreenUtils.isNavigationBarVisible(mContext)) {
            mBottomBackground = GLDrawable.getDrawable(getResources(),
                    R.drawable.control_center_bottom_bg);
        }
    }

    private void initSoundBar() {
        mSoundBar = (SimpleSeekBar)findViewById(R.id.sound);
        // VolumeSlider is handed the bar itself and receives the progress when the finger lifts,
        // plus onRelease when the bar is cleaned up.
        mSoundBar.setOnProgressChangeListener(new VolumeSlider(mSoundBar));
        BitmapGLDrawable icon = new BitmapGLDrawable((BitmapDrawable)getResources()
                .getDrawable(R.drawable.screen_controlcenter_volumes));
        // The bar's size may still be zero here; SimpleSeekBar recomputes the thumb and track
        // bounds in onSizeChanged, so the order is harmless.
        mSoundBar.setThumb(icon);
    }

    private void initBrightnessBar() {
        mBrightnessBar = (ComplexSeekBar)findViewById(R.id.brightness);
        mBrightnessBar.setOnSeekListener(new BrightnessSlider(mBrightnessBar));
        BitmapGLDrawable icon = new BitmapGLDrawable((BitmapDrawable)getResources()
                .getDrawable(R.drawable.screen_controlcenter_brightness));
        BitmapGLDrawable autoModeIcon = new BitmapGLDrawable((BitmapDrawable)getResources()
                .getDrawable(R.drawable.screen_controlcenter_brightness_auto));
        // Two icons are passed: the normal brightness icon and one for automatic brightness mode.
        mBrightnessBar.setIcons(icon, autoModeIcon);
    }

    private void initSettingsButton() {
        mSettingsButton = (SimpleButton)findViewById(R.id.settings);
        mSettingsButton.setOnClickListener(this);
        // Simple buttons get actions built without a view reference, unlike the checkbox buttons
        // below, which pass themselves to their toggle.
        mSettingsButton.setTag(new SettingsAction());
        BitmapGLDrawable normalDrawable = new BitmapGLDrawable((BitmapDrawable)getResources()
                .getDrawable(R.drawable.screen_controlcenter_settings));
        BitmapGLDrawable pressed = new BitmapGLDrawable((BitmapDrawable)getResources()
                .getDrawable(R.drawable.screen_controlcenter_settings_hit));
        // Normal first, then pressed: SimpleButton.setDrawables takes them in that order.
        mSettingsButton.setDrawables(normalDrawable, pressed);
    }

    private void initPreferencesButton() {
        mPreferencesButton = (SimpleButton)findViewById(R.id.preferences);
        mPreferencesButton.setOnClickListener(this);
        mPreferencesButton.setTag(new SettingsToggle());
        BitmapGLDrawable normalDrawable = new BitmapGLDrawable((BitmapDrawable)getResources()
                .getDrawable(R.drawable.screen_controlcenter_preferences));
        BitmapGLDrawable pressed = new BitmapGLDrawable((BitmapDrawable)getResources()
                .getDrawable(R.drawable.screen_controlcenter_preferences_hit));
        mPreferencesButton.setDrawables(normalDrawable, pressed);
    }

    private void initCameraButton() {
        mCameraButton = (SimpleButton)findViewById(R.id.camera);
        mCameraButton.setOnClickListener(this);
        mCameraButton.setTag(new CameraToggle());
        BitmapGLDrawable normalDrawable = new BitmapGLDrawable((BitmapDrawable)getResources()
                .getDrawable(R.drawable.screen_controlcenter_camera));
        BitmapGLDrawable pressed = new BitmapGLDrawable((BitmapDrawable)getResources()
                .getDrawable(R.drawable.screen_controlcenter_camera_hit));
        mCameraButton.setDrawables(normalDrawable, pressed);
    }

    private void initFlashLightButton() {
        mFlashLightButton = (CheckBoxButton)findViewById(R.id.flash_light);
        mFlashLightButton.setOnClickListener(this);
        // The toggle is constructed with the button so it has access to the same view it is
        // attached to.
        mFlashLightButton.setTag(new FlashlightToggle(mFlashLightButton));

        BitmapGLDrawable uncheckedDrawable = new BitmapGLDrawable((BitmapDrawable)getResources()
                .getDrawable(R.drawable.screen_controlcenter_flashlight_off));
        BitmapGLDrawable checkedDrawable = new BitmapGLDrawable((BitmapDrawable)getResources()
                .getDrawable(R.drawable.screen_controlcenter_flashlight_on));
        // CheckBoxButton.setDrawables takes the unchecked icon first and the checked icon second.
        mFlashLightButton.setDrawables(uncheckedDrawable, checkedDrawable);
    }

    private void initGpsButton(){
        mFlashLightButton = (CheckBoxButton)findViewById(R.id.gps);
        mFlashLightButton.setOnClickListener(this);
        // Location state is handled by a LocationToggle bound to the view with id gps.
        mFlashLightButton.setTag(new LocationToggle(mFlashLightButton));

        BitmapGLDrawable uncheckedDrawable = new BitmapGLDrawable((BitmapDrawable)getResources()
                .getDrawable(R.drawable.screen_controlcenter_phone_gps_off));
        BitmapGLDrawable checkedDrawable = new BitmapGLDrawable((BitmapDrawable)getResources()
                .getDrawable(R.drawable.screen_controlcenter_phone_gps_on));
        mFlashLightButton.setDrawables(uncheckedDrawable, checkedDrawable);
    }

    private void initShockButton() {
        mShockButton = (CheckBoxButton)findViewById(R.id.shock);
        mShockButton.setOnClickListener(this);
        // The ringer toggle is attached to the shock button, whose icon set here is the
        // vibrator-off one for the unchecked state.
        mShockButton.setTag(new RingerToggle(mShockButton));

        BitmapGLDrawable uncheckedDrawable = new BitmapGLDrawable((BitmapDrawable)getResources()
                .getDrawable(R.drawable.screen_controlcenter_phone_vibrator_off));
        BitmapGLDrawable checkedDrawable = new BitmapGLDrawable((BitmapDrawable)getResources()
                .getDrawable(R.drawable.screen_controlcenter_phone_vibrator_on));
        mShockButton.setDrawables(uncheckedDrawable, checkedDrawable);
    }

    private void initBluetoothButton() {
        mBluetoothButton = (CheckBoxButton)findViewById(R.id.blue_tooth);
        mBluetoothButton.setOnClickListener(this);
        mBluetoothButton.setTag(new BluetoothToggle(mBluetoothButton));

        BitmapGLDrawable uncheckedDrawable = new BitmapGLDrawable((BitmapDrawable)getResources()
                .getDrawable(R.drawable.screen_controlcenter_bluetooth_off));
        BitmapGLDrawable checkedDrawable = new BitmapGLDrawable((BitmapDrawable)getResources()
                .getDrawable(R.drawable.screen_controlcenter_bluetooth_on));
        mBluetoothButton.setDrawables(uncheckedDrawable, checkedDrawable);
    }

    private void initDataUsageButton() {
        mGprsButton = (CheckBoxButton)findViewById(R.id.gprs);
        mGprsButton.setOnClickListener(this);
        mGprsButton.setTag(new MobileDataToggle(mGprsButton));

        BitmapGLDrawable uncheckedDrawable = new BitmapGLDrawable((BitmapDrawable)getResources()
                .getDrawable(R.drawable.screen_controlcenter_data_usage_off));
        BitmapGLDrawable checkedDrawable = new BitmapGLDrawable((BitmapDrawable)getResources()
                .getDrawable(R.drawable.screen_controlcenter_data_usage_on));
        // Mobile data is the only toggle given a third, dimmed icon for its disabled state.
        mGprsButton.setDrawables(uncheckedDrawable, checkedDrawable);
        BitmapGLDrawable disableDrawable = new BitmapGLDrawable((BitmapDrawable)getResources()
                .getDrawable(R.drawable.screen_controlcenter_data_usage_dim));
        // The disabled icon is set separately from the checked and unchecked pair.
        mGprsButton.setDisabledDrawable(disableDrawable);
    }

    private void initWifiButton() {
        mWifiButton = (CheckBoxButton)findViewById(R.id.wifi);
        mWifiButton.setOnClickListener(this);
        mWifiButton.setTag(new WifiToggle(mWifiButton));

        BitmapGLDrawable uncheckedDrawable = new BitmapGLDrawable((BitmapDrawable)getResources()
                .getDrawable(R.drawable.screen_controlcenter_wifi_off));
        BitmapGLDrawable checkedDrawable = new BitmapGLDrawable((BitmapDrawable)getResources()
                .getDrawable(R.drawable.screen_controlcenter_wifi_on));
        mWifiButton.setDrawables(uncheckedDrawable, checkedDrawable);
    }

    private void initFlightModeButton(){
        mFlightModeButton = (CheckBoxButton)findViewById(R.id.flight_mode);
        mFlightModeButton.setOnClickListener(this);
        mFlightModeButton.setTag(new AirplaneModeToggle(mFlightModeButton));

        BitmapGLDrawable uncheckedDrawable = new BitmapGLDrawable((BitmapDrawable)getResources()
                .getDrawable(R.drawable.screen_controlcenter_aeroplanemode_off));
        BitmapGLDrawable checkedDrawable = new BitmapGLDrawable((BitmapDrawable)getResources()
                .getDrawable(R.drawable.screen_controlcenter_aeroplanemode_on));
        mFlightModeButton.setDrawables(uncheckedDrawable, checkedDrawable);
    }

    /**
     * Every id used below must exist in the inflated layout with the matching view type; a missing
     * id makes the following setOnClickListener dereference null, and a wrong type fails the cast.
     */
    private void initButtons() {
        initFlightModeButton();

        initWifiButton();

        initDataUsageButton();

        initBluetoothButton();

        initShockButton();

        initGpsButton();

        initFlashLightButton();

        initCameraButton();

        initPreferencesButton();

        initSettingsButton();

        initBrightnessBar();

        initSoundBar();
    }

    @Override
    public void onClick(GLView view) {
        // The tag set by the init methods is the only link from a clicked view to its action;
        // untagged or foreign-tagged views are ignored.
        Object toggleAction = view.getTag();
        // instanceof already rejects null, so the null check is redundant but harmless.
        if (null != toggleAction && toggleAction instanceof ToggleAction) {
            GLView firstParent = null;
            // The action receives this layout's GL parent cast to GLView, or null when the layout
            // is detached.
            GLViewParent realParent = getGLParent();
            if (null != realParent) {
                firstParent = (GLView)realParent;
            }
            ((ToggleAction)toggleAction).onClick(getContext(), firstParent);
            // Only checkable actions, and only when the parent is a ControlCenter, close the panel
            // after running; non-checkable actions leave it open.
            if (((ToggleAction)toggleAction).isCheckable()
                    && firstParent instanceof ControlCenter) {
                firstParent.setVisibility(View.INVISIBLE);
                // 隐藏控制中心及顶部遮罩
                GLTopCoverView.hideCover();
            }
        }
    }

    @Override
    public void cleanup() {
        // The superclass cleans up the view tree first; the fields are nulled afterwards so this
        // layout no longer holds the children.
        super.cleanup();
        mWifiButton = null;
        mGprsButton = null;
        mBluetoothButton = null;
        mShockButton = null;
        mFlashLightButton = null;
        mFlightModeButton = null;
        mPreferencesButton = null;
        mSettingsButton = null;
        mBrightnessBar = null;
        mSoundBar = null;
    }

    @Override
    protected void dispatchDraw(GLCanvas canvas) {
        // The strip is drawn after the children so it lies over anything that extends into the
        // bottom padding.
        super.dispatchDraw(canvas);

        // 当导航栏显示的时候,才显示底部背景
        if (ScreenUtils.isNavigationBarVisible(mContext) && mBottomBackground != null) {
            int realNaviBarHeight = ScreenUtils.getNavigationBarHeight(mContext);
            // The strip starts at the top of the bottom padding and runs two navigation-bar
            // heights down, e.g. height 1000, padding 96 and bar 48 give a strip from y 904 to y
            // 1000.
            mBottomBackground.setBounds(0, getHeight() - getPaddingBottom(), getWidth(),
                    realNaviBarHeight * 2 + (getHeight() - getPaddingBottom()));
            mBottomBackground.draw(canvas);
        }
    }
}

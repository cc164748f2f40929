/*
 * Draws a one-row slider: an icon at the left, a short auto bar with a marker under it, then a
 * track whose fill and knob follow a progress fraction. Touches set progress from the x position
 * along the track. A tap that starts and ends on the auto bar flips the toggled state, which swaps
 * in the "on" icon, bar and dimmed knob. The listener hears the outcome only when the finger
 * lifts. Every part except the icon is placed by setProgress relative to the icon's bounds, so
 * nothing else is laid out until an icon is set and the view has a size.
 */
package com.melviria.launcherstyleoppof5theme.controlcenter;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.NinePatchDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.go.gl.graphics.BitmapGLDrawable;
import com.go.gl.graphics.GLCanvas;
import com.go.gl.graphics.GLDrawable;
import com.go.gl.graphics.NinePatchGLDrawable;
import com.go.gl.view.GLView;
import com.melviria.launcherstyleoppof5theme.R;

public class ComplexSeekBar extends GLView {

    private GLDrawable offIcon;
    private GLDrawable onIcon;

    private GLDrawable trackBackground;
    private GLDrawable trackProgress;
    private GLDrawable regulator;

    private GLDrawable autoBarOff;
    private GLDrawable autoBarOn;

    private GLDrawable autoTest;

    private GLDrawable dimRegulator;

    /**
     * Chooses between the on and off sets of icon, auto bar and knob in onDraw; the track, fill
     * and marker are drawn in both states.
     */
    private boolean toggled;

    private OnSeekListener listener;

    /**
     * True only while the current gesture went down inside the auto bar's horizontal span; a
     * release counts as a toggle only when this is set.
     */
    private boolean pressed = false;

    /**
     * Fraction of the track that is filled, kept in 0..1 by onTouchEvent; setProgress itself
     * stores whatever it is given.
     */
    private float progress = 0.5f;

    /**
     * onRelease is called from cleanup, onToggled after a tap on the auto bar, and
     * onProgressChanged on release or cancel anywhere else, not on each move.
     */
    public interface OnSeekListener {
        public void onRelease();

        public void onToggled(GLView view, boolean state);

        public void onProgressChanged(GLView view, float progress);
    }

    public ComplexSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The casts require these resources to be a nine-patch and bitmaps respectively; any other
        // drawable type fails here with a ClassCastException.
        trackBackground = new NinePatchGLDrawable((NinePatchDrawable) getResources().getDrawable(R.drawable.screen_controlcenter_custom_tools_tuningbar_nonselected));
        trackProgress = new NinePatchGLDrawable((NinePatchDrawable) getResources().getDrawable(R.drawable.screen_controlcenter_custom_tools_tuningbar_selected));
        regulator = new BitmapGLDrawable((BitmapDrawable) getResources().getDrawable(R.drawable.screen_controlcenter_brightness_regulator));

        autoBarOff = new BitmapGLDrawable((BitmapDrawable) getResources().getDrawable(R.drawable.screen_controlcenter_brightness_auto_bar_off));
        autoBarOn = new BitmapGLDrawable((BitmapDrawable) getResources().getDrawable(R.drawable.screen_controlcenter_brightness_auto_bar_on));

        dimRegulator = new BitmapGLDrawable((BitmapDrawable) getResources().getDrawable(R.drawable.screen_controlcenter_brightness_regulator_dim));
        autoTest = new BitmapGLDrawable((BitmapDrawable) getResources().getDrawable(R.drawable.screen_controlcenter_brightness_auto_test));
    }

    @Override
    protected void onDraw(GLCanvas canvas) {
        super.onDraw(canvas);

        if (trackBackground != null)
            trackBackground.draw(canvas);
        if (trackProgress != null)
            trackProgress.draw(canvas);
        if (autoBarOff != null)
            autoBarOff.draw(canvas);
        if (autoTest != null)
            autoTest.draw(canvas);

        if (toggled) {
            if (onIcon != null)
                onIcon.draw(canvas);
            if (autoBarOn != null)
                autoBarOn.draw(canvas);
            if (dimRegulator != null)
                dimRegulator.draw(canvas);
        } else {
            if (offIcon != null)
                offIcon.draw(canvas);
            if (autoBarOff != null)
                autoBarOff.draw(canvas);
            if (regulator != null)
                regulator.draw(canvas);

        }


    }

    /**
     * Both icons get the same square, left-aligned at the left padding and vertically centered.
     * Example: a 600 by 100 view with padding 10 gives side min(580, 80) = 80 and bounds (10, 10,
     * 90, 90). The other parts are not moved here; they follow on the next size change or
     * setProgress call.
     */
    public void setIcons(GLDrawable inactive, GLDrawable active) {
        offIcon = inactive;
        onIcon = active;

        if (offIcon != null) {
            int width = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(), getHeight() - getPaddingTop() - getPaddingBottom());

            int offsetX = getPaddingLeft();
            int offsetY = (getHeight() - width) / 2;
            offIcon.setBounds(offsetX, offsetY, offsetX + width, offsetY + width);
        }

        if (onIcon != null) {
            int width = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(), getHeight() - getPaddingTop() - getPaddingBottom());

            int offsetX = getPaddingLeft();
            int offsetY = (getHeight() - width) / 2;
            onIcon.setBounds(offsetX, offsetY, offsetX + width, offsetY + width);
        }


    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        if (offIcon != null) {
            int width = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(), getHeight() - getPaddingTop() - getPaddingBottom());

            int offsetX = getPaddingLeft();
            int offsetY = (getHeight() - width) / 2;
            offIcon.setBounds(offsetX, offsetY, offsetX + width, offsetY + width);
        }

        if (onIcon != null) {
            int width = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(), getHeight() - getPaddingTop() - getPaddingBottom());

            int offsetX = getPaddingLeft();
            int offsetY = (getHeight() - width) / 2;
            onIcon.setBounds(offsetX, offsetY, offsetX + width, offsetY + width);
        }

        // Re-lays the bar, marker, track and knobs for the new size while keeping the current
        // fraction.
        setProgress(progress);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        int left = trackBackground.getBounds().left;
        int width = trackBackground.getBounds().right - left;

        int autoLeft = autoBarOff.getBounds().left;
        int autoRight = autoBarOff.getBounds().right;

        int x = (int) (event.getX());
        boolean progressChanged = false;
        // Touches at or left of the track start, including those on the auto bar, leave progress
        // unchanged. Example: track from 216 to 590 (width 374) and x = 403 give 187 / 374 = 0.5.
        if (x > left) {
            progress = (float) (x - left) / (float) width;
            progress = progress < 0 ? 0 : progress;
            progress = progress > 1 ? 1 : progress;

            progressChanged = true;
        }

        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                if (progressChanged) {
                    setProgress(progress);
                }


                // The auto bar test uses only x and an open interval, so its exact edges do not
                // count; the toggle flips the local state before the listener is told.
                if (x > autoLeft && x < autoRight && pressed) {
                    toggled = !toggled;
                    setToggled(toggled);

                    if (listener != null)
                        listener.onToggled(this, toggled);

                } else {
                    if (listener != null)
                        listener.onProgressChanged(this, progress);
                }

                pressed = false;
                break;

            case MotionEvent.ACTION_DOWN:
                if (progressChanged) {
                    setProgress(progress);
                }

                // Reset on every down so a tap that began elsewhere cannot toggle on release.
                pressed = false;
                if (x > autoLeft && x < autoRight) {
                    pressed = true;
                }

                break;

            case MotionEvent.ACTION_MOVE:
                if (progressChanged) {
                    setProgress(progress);
                }

                break;
        }

        return true;
    }


    /**
     * All sizes derive from the icon square. With the 80-pixel icon at (10, 10, 90, 90) in a 600
     * by 100 view, the bar height is 8 and its top is 46. The auto bar spans 110 to 190, and the
     * marker is a 40-pixel square at (130, 62, 170, 102). The track runs from 190 + 26 = 216 to
     * 590, and at 0.5 the fill ends at 403.
     */
    public void setProgress(float progress) {

        this.progress = progress;

        // Without an off icon nothing is laid out, though progress is still stored.
        if (offIcon != null) {

            int height = offIcon.getBounds().height() / 10;

            int top = (int) ((getHeight() - height) / 2);

            int left = offIcon.getBounds().right + offIcon.getBounds().width() / 4;
            int right = (int) (left + offIcon.getBounds().width() * 1.f);
            autoBarOff.setBounds(left, top, right, top + height);
            autoBarOn.setBounds(left, top, right, top + height);

            int width = autoBarOff.getBounds().width() / 2;

            int offsetX = autoBarOff.getBounds().left + (autoBarOff.getBounds().width() - width) / 2;
            int offsetY = autoBarOff.getBounds().bottom + autoBarOff.getBounds().height();
            autoTest.setBounds(offsetX, offsetY, offsetX + width, offsetY + width);

            left = right + offIcon.getBounds().width() / 3;
            right = getWidth() - getPaddingRight();

            trackBackground.setBounds(left, top, right, top + height);


            right = (int) (left + (right - left) * this.progress);
            trackProgress.setBounds(left, top, right, top + height);

            // The knob is five bar heights tall and centered on the fill's end. Example: 8 becomes
            // 40, giving bounds (383, 30, 423, 70).
            height = (int) (height * 5.f);
            top = ((getHeight() - height) / 2);

            regulator.setBounds(right - height / 2, top, right + height / 2, top + height);

            invalidate();

            // Integer division: 40 / 5 * 3 = 24, so the dimmed knob is (391, 38, 415, 62),
            // centered on the same point.
            height = (int) (height / 5 * 3);
            top = ((getHeight() - height) / 2);

            dimRegulator.setBounds(right - height / 2, top, right + height / 2, top + height);

            invalidate();


        }
    }

    /**
     * Only stores the state and redraws; the listener is not called, unlike a toggle made by
     * touch.
     */
    public void setToggled(boolean state) {
        toggled = state;
        invalidate();
    }

    public void setOnSeekListener(OnSeekListener listener) {
        this.listener = listener;
    }

    @Override
    public void cleanup() {

        clearDrawables(offIcon, trackBackground, trackProgress, regulator, onIcon, autoBarOff, autoBarOn, dimRegulator, autoTest);
        offIcon = null;
        trackBackground = null;
        trackProgress = null;
        regulator = null;
        onIcon = null;
        autoBarOff = null;
        autoBarOn = null;
        dimRegulator = null;
        autoTest = null;

        // The listener is told after the drawables are released, so it must not expect them to be
        // usable.
        if (listener != null) {
            listener.onRelease();
        }

        super.cleanup();
    }

    /**
     * Null entries are skipped, so parts that were never set are allowed.
     */
    private void clearDrawables(GLDrawable... drawables) {
        for (int i = 0; i < drawables.length; i++) {
            if (drawables[i] != null) {
                drawables[i].clear();
            }
        }
    }


}

/*
 * Draws one of three square images for a toggle-style button: the disabled image whenever the
 * enabled flag is off, and otherwise the checked or unchecked image according to the checked flag.
 * All set images are fitted to the same centered square whenever images are set or the size
 * changes. cleanup releases the images and, when the tag holds a ToggleAction, calls its
 * onDestroy.
 */
package com.melviria.launcherstyleoppof5theme.controlcenter;

import android.content.Context;
import android.util.AttributeSet;

import com.go.gl.graphics.GLCanvas;
import com.go.gl.graphics.GLDrawable;
import com.go.gl.view.GLView;
import com.melviria.launcherstyleoppof5theme.controlcenter.toggle.ToggleAction;

public class CheckBoxButton extends GLView {

    //Drawables for the checked, unchecked and disabled states
    protected GLDrawable uncheckedDrawable;
    protected GLDrawable checkedDrawable;
    protected GLDrawable disabledDrawable;

    /**
     * onDraw checks this before checked, so a disabled button shows the disabled image whatever
     * its checked state; a missing image for the chosen state draws nothing.
     */
    protected boolean enabled = true;
    protected boolean checked = false;

    public CheckBoxButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(GLCanvas canvas) {
        super.onDraw(canvas);

        if (enabled) {
            if (checked) {
                if (checkedDrawable != null) {
                    checkedDrawable.draw(canvas);
                }
            } else {
                if (uncheckedDrawable != null) {
                    uncheckedDrawable.draw(canvas);
                }
            }
        } else {
            if (disabledDrawable != null) {
                disabledDrawable.draw(canvas);
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateBounds();
    }

    /**
     * The first argument becomes the unchecked image and the second the checked one; both are laid
     * out at once so they fit the current size.
     */
    public void setDrawables(GLDrawable inactive, GLDrawable active) {
        checkedDrawable = active;
        uncheckedDrawable = inactive;
        updateBounds();
    }

    public void setDisabledDrawable(GLDrawable drawable) {
        disabledDrawable = drawable;
        updateBounds();
    }

    /**
     * Gives every non-null image the same bounds and redraws. It runs after a size change and
     * after images are replaced, because bounds set earlier would not fit new images or a new
     * size.
     */
    protected void updateBounds() {

        if (uncheckedDrawable != null) {
            layoutDrawable(uncheckedDrawable);
        }

        if (checkedDrawable != null) {
            layoutDrawable(checkedDrawable);
        }

        if (disabledDrawable != null) {
            layoutDrawable(disabledDrawable);
        }

        invalidate();
    }

    private void layoutDrawable(GLDrawable drawable) {
        // The side is the smaller inner dimension, so the image stays square, and it is centered
        // on the full view size. Example: a 120 by 80 view with padding 10 on every side gives
        // side min(100, 60) = 60, offsets 30 and 10, and bounds (30, 10, 90, 70).
        int w = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(), getHeight() - getPaddingTop() - getPaddingBottom());

        int offsetX = (getWidth() - w) / 2;
        int offsetY = (getHeight() - w) / 2;
        drawable.setBounds(offsetX, offsetY, offsetX + w, offsetY + w);
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
        invalidate();
    }

    public void setActive(boolean isOn) {
        this.enabled = isOn;
    }

    public boolean isActive() {
        return enabled;
    }

    public boolean isChecked() {
        return checked;
    }


    @Override
    public void cleanup() {
        if (uncheckedDrawable != null) {
            uncheckedDrawable.clear();
            uncheckedDrawable = null;
        }

        if (checkedDrawable != null) {
            checkedDrawable.clear();
            checkedDrawable = null;
        }

        if (disabledDrawable != null) {
            disabledDrawable.clear();
            disabledDrawable = null;
        }

        // A ToggleAction kept as the tag is destroyed with the button and the tag is dropped; any
        // other tag is left in place.
        Object tag = getTag();

        if (tag != null && tag instanceof ToggleAction) {
            ((ToggleAction) tag).onDestroy();
            setTag(null);
        }

        super.cleanup();
    }

}

/*
 * Check box button whose unchecked icon can be swapped at runtime between a sound-off-on icon and
 * the vibrator-off icon. Each swap releases the previous drawable and recomputes bounds through
 * the parent's updateBounds.
 */
package com.melviria.launcherstyleoppof5theme.controlcenter;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;

import com.go.gl.graphics.BitmapGLDrawable;
import com.go.gl.graphics.GLDrawable;
import com.melviria.launcherstyleoppof5theme.R;

public class ShockCheckBoxButton extends CheckBoxButton {

    public ShockCheckBoxButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The old unchecked drawable is cleared before being replaced, so a caller must not keep using
     * a drawable it handed in earlier.
     */
    public void layoutDrawable(GLDrawable drawable) {
        if (null != uncheckedDrawable) {
            uncheckedDrawable.clear();
            uncheckedDrawable = null;
        }
        uncheckedDrawable = drawable;
        updateBounds();
    }

    public void useSoundOnDrawable() {
        BitmapGLDrawable soundOnDrawable = new BitmapGLDrawable((BitmapDrawable)getResources()
                .getDrawable(R.drawable.screen_controlcenter_phone_soundoff_on));
        layoutDrawable(soundOnDrawable);
    }

    public void useVibratorOffDrawable() {
        BitmapGLDrawable vibratorOffDrawable = new BitmapGLDrawable((BitmapDrawable)getResources()
                .getDrawable(R.drawable.screen_controlcenter_phone_vibrator_off));
        layoutDrawable(vibratorOffDrawable);
    }

}

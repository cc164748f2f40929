/*
 * A preference row that adds an on/off image to the parent item. The constructor inflates a stub
 * that must already exist in the layout the parent constructor builds, then keeps the inflated
 * image, and setChecked swaps its drawable.
 */
package com.melviria.launcherstyleoppof5theme.settings.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewStub;
import android.widget.ImageView;

import com.melviria.launcherstyleoppof5theme.R;

public class PreferenceSwitchItemView extends PreferenceItemView
{
    protected ImageView switchImage;

    public PreferenceSwitchItemView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public PreferenceSwitchItemView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);

        // If the parent layout has no view with this id, the cast yields null and inflate throws.
        // After inflating, the stub is replaced in the hierarchy, so only the image id is looked
        // up afterwards.
        ViewStub viewStub = (ViewStub) (this.findViewById(R.id.switch_viewstub));
        viewStub.inflate();
        switchImage = (ImageView) (this.findViewById(R.id.switch_image));
    }

    public void setChecked(boolean checked)
    {
        // Only the image changes; no checked state is stored, so callers must pass the current
        // value each time.
        switchImage.setImageResource(checked ? R.drawable.custom_setting_switch_on : R.drawable.custom_setting_switch_off);
    }
}

/*
 * A title bar configured from XML attributes. The constructor reads an icon, title text, color,
 * size and a close flag from the PreferenceItemView styleable, inflates its layout into itself,
 * and makes the icon the only click target. A click on the icon finishes the hosting activity only
 * when the close flag is set and the view's context is an Activity.
 */
package com.melviria.launcherstyleoppof5theme.settings.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melviria.launcherstyleoppof5theme.R;

public class PreferenceTitleBarView extends RelativeLayout implements View.OnClickListener
{
    private ImageView iconView;

    private TextView titleView;

    private boolean closeOnClick;

    public PreferenceTitleBarView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public PreferenceTitleBarView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);

        // The styleable is read by position, so the indices 0, 1, 2, 3 and 9 must match the order
        // of entries in that styleable declaration.
        TypedArray t = context.obtainStyledAttributes(attrs, R.styleable.PreferenceItemView);
        Drawable icon = t.getDrawable(0);
        CharSequence name = t.getText(3);
        // Color and size fall back to resource values when the attribute is absent.
        int color = t.getColor(2,
                getResources().getColor(R.color.pref_setting_title_bar_name_color));
        float size = t.getDimension(1, context.getResources().getDimension(R.dimen.pref_setting_title_bar_name_size));
        closeOnClick = t.getBoolean(9, false);

        // Recycle comes after every read, since the array can't be used once it is returned.
        t.recycle();

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.pref_setting_title_bar_view, this);

        // icon
        iconView = (ImageView) v.findViewById(R.id.title_icon);
        if (icon != null)
        {
            iconView.setImageDrawable(icon);
        }
        else
        {
            // Without an icon attribute, a back image is shown.
            iconView.setImageDrawable(context.getResources().getDrawable(R.drawable.custom_setting_back));
        }
        iconView.setOnClickListener(this);

        // name
        titleView = (TextView) v.findViewById(R.id.title_name);
        // With no name attribute, whatever text the inflated layout defines stays.
        if (name != null)
        {
            titleView.setText(name);
        }
        // getDimension gives pixels, while the one-argument setTextSize reads its value in scaled
        // pixels, so the size goes through PreferenceItemView.pxToDp first.
        titleView.setTextSize(PreferenceItemView.pxToDp(size));
        titleView.setTextColor(color);
    }

    @Override
    public void onClick(View v)
    {
        if (closeOnClick)
        {
            Context context = this.getContext();
            // A context that isn't an Activity leaves the click doing nothing.
            if (context instanceof Activity)
            {
                ((Activity) context).finish();
            }
        }
    }

}

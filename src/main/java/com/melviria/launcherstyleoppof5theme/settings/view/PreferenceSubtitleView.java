/*
 * A section heading for settings screens: it inflates a fixed layout, then sets its name text,
 * text size and divider from the same styleable indices that PreferenceItemView uses (3, 1 and 7).
 */
package com.melviria.launcherstyleoppof5theme.settings.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melviria.launcherstyleoppof5theme.R;

public class PreferenceSubtitleView extends RelativeLayout {

    private View titleDivider;
    private TextView titleName;

    public PreferenceSubtitleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PreferenceSubtitleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.PreferenceItemView);
        // Unlike in PreferenceItemView, the divider defaults to hidden here, and hidden means
        // INVISIBLE, so it still takes up its space.
        boolean titleDividerVisible = ta.getBoolean(7, false);
        CharSequence titleNameText = ta.getText(3);
        float titleNameSize = ta.getDimension(1,
                context.getResources().getDimension(R.dimen.pref_setting_subtitle_name_size));
        ta.recycle();

        LayoutInflater flater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        flater.inflate(R.layout.pref_setting_subtitle_view, this);

        titleDivider = findViewById(R.id.title_divider);
        if(titleDividerVisible){
            titleDivider.setVisibility(View.VISIBLE);
        }else{
            titleDivider.setVisibility(View.INVISIBLE);
        }
        titleName = (TextView) findViewById(R.id.title_name);
        if(titleNameText != null){
            titleName.setText(titleNameText);
        }
        // The text size goes through the same pixel-to-density step as the rows, so a 42 px
        // dimension at density 3 becomes 14.
        titleName.setTextSize(PreferenceItemView.pxToDp(titleNameSize));
    }

}

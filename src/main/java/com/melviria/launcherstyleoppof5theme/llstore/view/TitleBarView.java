/*
 * A title bar with an icon and a title, set from LLStoreTitleBarView attributes, and inflated from
 * llstore_title_bar_view into itself. Tapping the icon finishes the hosting Activity when
 * finishOnClick is set.
 */
package com.melviria.launcherstyleoppof5theme.llstore.view;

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

public class TitleBarView extends RelativeLayout implements View.OnClickListener {
    private ImageView titleIcon;
    private TextView titleName;
    private boolean finishOnClick;

    public TitleBarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TitleBarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Attributes are read by position: 0 is the icon, 1 the text color (defaulting to
        // llstore_title_bar_text_color), 2 the title and 3 finishOnClick (defaulting to false).
        // The array is recycled before inflation.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.LLStoreTitleBarView);
        Drawable titleIconDrawable = a.getDrawable(0);
        CharSequence titleNameText = a.getText(2);
        int titleNameColor = a.getColor(1, getResources().getColor(R.color.llstore_title_bar_text_color));
        finishOnClick = a.getBoolean(3, false);
        a.recycle();

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.llstore_title_bar_view, this);

        titleIcon = (ImageView) view.findViewById(R.id.title_icon);
        if (titleIconDrawable != null) {
            titleIcon.setImageDrawable(titleIconDrawable);
        } else {
               // Falls back to custom_setting_back when no icon attribute is given.
               titleIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.custom_setting_back));
        }
        titleIcon.setOnClickListener(this);

        titleName = (TextView) view.findViewById(R.id.title_name);
        // Without a title attribute, the text from the layout is kept.
        if (titleNameText != null) {
            titleName.setText(titleNameText);
        }
        titleName.setTextColor(titleNameColor);
    }

    @Override
    public void onClick(View v) {
        if (finishOnClick) {
            Context context = getContext();
            if (context instanceof Activity) {
                ((Activity) context).finish();
            }
        }
    }
}

package com.melviria.launcherstyleoppof5theme.common.views.appwidget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.melviria.launcherstyleoppof5theme.R;

/**
 * Stands in for a widget that is not installed: its picture, with a mark asking to download the
 * widget or to set it up.
 */
public class WidgetAdView extends FrameLayout {
    private ImageView image;
    private View downMark;
    private View settingMark;

    public WidgetAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        image = (ImageView) findViewById(R.id.widget_ad_image);
        downMark = findViewById(R.id.widget_ad_down);
        settingMark = findViewById(R.id.widget_ad_setting);
    }

    public void setAdImage(Drawable drawable) {
        image.setImageDrawable(drawable);
    }

    public void setAdImage(int resId) {
        image.setImageResource(resId);
    }

    public void setNeedDown(boolean needDown) {
        downMark.setVisibility(needDown ? VISIBLE : GONE);
    }

    public void setNeedSetting(boolean needSetting) {
        settingMark.setVisibility(needSetting ? VISIBLE : GONE);
    }
}

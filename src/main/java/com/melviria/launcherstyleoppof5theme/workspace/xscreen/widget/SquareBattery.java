/*
 * Shows the battery level with two stacked SquareImageViews: gaugeView spans the full width, and
 * backgroundView, added last so it draws on top, is filled light blue by default and has its width
 * cut to the current level. The level is read from BatteryMonitor during both onMeasure and
 * onLayout, so setBatteryLevel only has to request a new layout. The colour and corner setters
 * forward to one child each, and the bitmap methods act on both.
 */
package com.melviria.launcherstyleoppof5theme.workspace.xscreen.widget;

import android.content.Context;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.melviria.launcherstyleoppof5theme.common.manager.BatteryMonitor;

public class SquareBattery extends FrameLayout implements BitmapRecyclable
{
    private SquareImageView backgroundView;
    private SquareImageView gaugeView;

    public SquareBattery(Context context) {
        super(context);
        initViews(context);
        applyDefaults();
    }

    public SquareBattery(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
        applyDefaults();
    }

    public SquareBattery(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
        applyDefaults();
    }

    private void initViews(Context context)
    {
        backgroundView = new SquareImageView(context);
        gaugeView = new SquareImageView(context);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Added first, so it draws beneath backgroundView.
        addView(gaugeView, params);
        addView(backgroundView, params);
    }

    private void applyDefaults()
    {
        backgroundView.setFillColor(0xff33ccff);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // getBatteryLevel is divided by 100 as a percentage; at 50 with 200 pixels available the
        // level view is measured 100 wide. onLayout sets its final bounds.
        super.onMeasure(widthMeasureSpec,heightMeasureSpec);
        float level = BatteryMonitor.getInstance().getBatteryLevel() / 100.0F;
        int levelWidth = (int) (level * MeasureSpec.getSize(widthMeasureSpec));
        backgroundView.measure(MeasureSpec.makeMeasureSpec(levelWidth,
                MeasureSpec.getMode(widthMeasureSpec)), heightMeasureSpec);
        gaugeView.measure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed,l, t, r, b);
        float level = BatteryMonitor.getInstance().getBatteryLevel() / 100.0F;

        // shorten the level view to the current battery fraction of the content width
        RectF rect = backgroundView.computeContentRect(r-l, b-t);
        // Children take this view's own coordinates. Example: width 100, content width 84, level
        // 0.5; the right edge moves in by 42, to 58.
        backgroundView.layout(0,0,(int)(r-l-(1.0F-level)*rect.width()),b-t);
        // At level 0 the level view keeps only its padding width, so its content rect has about
        // zero width and no bar shows.
        gaugeView.layout(0,0,r-l,b-t);
    }


    public void setBackgroundFillcolor(int color)
    {
        backgroundView.setFillColor(color);
    }

    public void setGaugeFillcolor(int color)
    {
        gaugeView.setFillColor(color);
    }

    public void setBackgroundEdgeRadio(int edgeRadio)
    {
        backgroundView.setEdgeRadio(edgeRadio);
    }

    public void setGaugeEdgeRadio(int edgeRadio)
    {
        gaugeView.setEdgeRadio(edgeRadio);
    }


    /**
     * The level drawn comes from BatteryMonitor during the layout this requests, which reaches
     * this parent's onMeasure and onLayout.
     */
    public void setBatteryLevel(int level)
    {
        backgroundView.requestLayout();
    }

    public SquareImageView getBackgroundView()
    {
        return backgroundView;
    }

    public SquareImageView getGauge()
    {
        return gaugeView;
    }

    /**
     * The non-short-circuit | asks both children every time; true if either reported recycling.
     */
    @Override
    public boolean recycleBitmap() {

        boolean result = false;
        if(backgroundView!=null)
        {
            result = result|backgroundView.recycleBitmap();
        }
        if(gaugeView!=null)
        {
            result = result|gaugeView.recycleBitmap();
        }

        return result;
    }

    @Override
    public void releaseNativeBitmap() {
        if(backgroundView!=null) backgroundView.releaseNativeBitmap();
        if(gaugeView!=null) gaugeView.releaseNativeBitmap();
    }
}

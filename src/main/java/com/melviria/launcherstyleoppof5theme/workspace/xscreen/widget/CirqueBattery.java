/*
 * Shows the battery level as a ring. gaugeView is a full circle underneath, and backgroundView is
 * drawn on top as an arc whose sweep is the level. Both children fill the whole view. The initial
 * arc comes from BatteryMonitor at construction and afterwards changes only through setProgress;
 * colors and radii go straight to the ArcImageView setters.
 */
package com.melviria.launcherstyleoppof5theme.workspace.xscreen.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.melviria.launcherstyleoppof5theme.common.manager.BatteryMonitor;

public class CirqueBattery extends FrameLayout implements BitmapRecyclable {

	private ArcImageView backgroundView, gaugeView;

	public CirqueBattery(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews(context);
		initGauge();
	}

	public CirqueBattery(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
		initGauge();
	}

	public CirqueBattery(Context context) {
		super(context);
		initViews(context);
		initGauge();
	}

	private void initViews(Context context) {
		backgroundView = new ArcImageView(context);
		gaugeView = new ArcImageView(context);
		backgroundView.setReversalY(true);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		// Added first, so the gauge draws beneath the background arc.
		addView(gaugeView, params);
		addView(backgroundView, params);
	}

	private void initGauge() {
		backgroundView.setFillColor(0xff33ccff);
		// -90 to 270 sweeps 360, a full ring.
		gaugeView.setAngles(-90, 270);
		// The level is scaled to degrees and truncated. Level 40 gives 144, so the arc runs from
		// 126 to 270 and ends at 12 o'clock, since no degree offset is set.
		int degre = 270
				- (int) (BatteryMonitor.getInstance().getBatteryLevel() * 360.0f / 100);
		backgroundView.setAngles(degre, 270);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		backgroundView.layout(0, 0, right - left, bottom - top);
		gaugeView.layout(0, 0, right - left, bottom - top);
	}

	public void setBackgroundFillColor(int color) {
		backgroundView.setFillColor(color);
	}

	public void setGaugeFillColor(int color) {
		gaugeView.setFillColor(color);
	}

	public void setProgress(float start, float end) {
		// Angles are mirrored about 270 with a sweep of end minus start. Start 0 and end 90 give
		// 180 to 270, a quarter arc from 9 to 12 o'clock.
		backgroundView.setAngles(270 - end, 270 - start);
	}

	public void setBackgroundInsideRadius(float innerRadius) {
		backgroundView.setInsideRadius(innerRadius);
	}

	public void setGaugeInsideRadius(float innerRadius) {
		gaugeView.setInsideRadius(innerRadius);
	}

	public void setBackgroundOutsideRadius(float outerRadius) {
		backgroundView.setOutsideRadius(outerRadius);
	}

	public void setGaugeOutsideRadius(float outerRadius) {
		gaugeView.setOutsideRadius(outerRadius);
	}

	public ArcImageView getBackgroundView() {
		return backgroundView;
	}

	public ArcImageView getGauge() {
		return gaugeView;
	}

	@Override
	public boolean recycleBitmap() {
		// |= does not short-circuit, so both children are asked to recycle. The result is true if
		// either reported true.
		boolean needRecycle = false;
		if (backgroundView != null) {
			needRecycle |= backgroundView.recycleBitmap();
		}
		if (gaugeView != null) {
			needRecycle |= gaugeView.recycleBitmap();
		}
		return needRecycle;
	}

	@Override
	public void releaseNativeBitmap() {
		if (backgroundView != null) {
			backgroundView.releaseNativeBitmap();
		}
		if (gaugeView != null) {
			gaugeView.releaseNativeBitmap();
		}
	}
}

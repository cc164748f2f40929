/*
 * Shows the time as three nested rings: a full white bezel, an hour arc and a minute arc, each an
 * ArcImageView. The time is read once at construction and later changed through setHour and
 * setMinute. initTime must run before initViews, because the initial arcs use the computed angles.
 * Sizes flow from onMeasure, which shrinks the inner rings' specs, to onSizeChanged, which derives
 * ring thickness from the width and the stored ratios, to onLayout, which insets the hour and
 * minute rings by a gap scaled to the view size.
 */
package com.melviria.launcherstyleoppof5theme.workspace.xscreen.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.melviria.launcherstyleoppof5theme.common.util.DensityUtils;

import java.util.Calendar;

public class CircularClockView extends FrameLayout implements BitmapRecyclable {
	/**
	 * The ratio of two converted sizes, used to shrink the hour ring's measure spec; the minute
	 * ring uses the smaller minuteScale.
	 */
	public static final float hourScale = (float) DensityUtils.dpToPx(85)
			/ DensityUtils.dpToPx(100);
	public static final float minuteScale = (float) DensityUtils.dpToPx(70)
			/ DensityUtils.dpToPx(100);
	private ArcImageView bezelView, hourView, minuteView;
	private int baseWidth, baseHeight;
	/**
	 * Current size relative to the 100 dp base, used to scale the ring gap in onLayout.
	 */
	private float scaleX = 1.0f, scaleY = 1.0f;
	private int hour, minute;
	private float hourAngle, minuteAngle;
	private int bezelGap = DensityUtils.dpToPx(2.5f);
	private int ringWidth = DensityUtils.dpToPx(5);

	/**
	 * Fractions of the width used in onSizeChanged. Each radius passed is w/2 minus w*scale/2, so
	 * 0.9 gives 5% of w and 1.0 gives 0.
	 */
	private float bezelInnerScale = 0.9f;
	private float hourInnerScale = 0.9f;
	private float minuteInnerScale = 0.9f;
	private float bezelOuterScale = 1.0f;
	private float hourOuterScale = 1.0f;
	private float minuteOuterScale = 1.0f;

	public CircularClockView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initTime();
		initViews(context);
	}

	public CircularClockView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initTime();
		initViews(context);
	}

	public CircularClockView(Context context) {
		super(context);
		initTime();
		initViews(context);
	}

	private void initViews(Context context) {
		bezelView = new ArcImageView(context);
		hourView = new ArcImageView(context);
		minuteView = new ArcImageView(context);
		bezelView.setFillColor(0xffffffff);
		// The -90 offsets on the hand arcs start them at 12 o'clock; the bezel sweeps a full 360
		// and needs no offset.
		bezelView.setAngles(0, 360);
		// Passing ringWidth to both setters makes inner and outer equal, a zero-width stroke until
		// onSizeChanged sets real radii.
		bezelView.setInsideRadius(ringWidth);
		bezelView.setOutsideRadius(ringWidth);
		hourView.setFillColor(0xff0090ff);
		hourView.setAngles(0, hourAngle);
		hourView.setDegreeOffset(-90);
		hourView.setInsideRadius(ringWidth);
		hourView.setOutsideRadius(ringWidth);
		minuteView.setFillColor(0xffff0000);
		minuteView.setAngles(0, minuteAngle);
		minuteView.setDegreeOffset(-90);
		minuteView.setInsideRadius(ringWidth);
		minuteView.setOutsideRadius(ringWidth);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		addView(bezelView, params);
		addView(hourView, params);
		addView(minuteView, params);
	}

	public void setBezelColor(int color) {
		bezelView.setFillColor(color);
		bezelView.invalidate();
	}

	public void setHourColor(int color) {
		hourView.setFillColor(color);
		hourView.invalidate();
	}

	public void setMinuteColor(int color) {
		minuteView.setFillColor(color);
		minuteView.invalidate();
	}

	/**
	 * The ratio is kept for the next onSizeChanged. The width is applied now through the
	 * ArcImageView setter, which sets outerRadius for an inside call.
	 */
	public void setBezelInner(float width, float ratio) {
		bezelInnerScale = ratio;
		bezelView.setInsideRadius(width);
	}

	public void setBezelOuter(float width, float ratio) {
		bezelOuterScale = ratio;
		bezelView.setOutsideRadius(width);
	}

	public void setHourInner(float width, float ratio) {
		hourInnerScale = ratio;
		hourView.setInsideRadius(width);
	}

	public void setHourOuter(float width, float ratio) {
		hourOuterScale = ratio;
		hourView.setOutsideRadius(width);
	}

	public void setMinuteInner(float width, float ratio) {
		minuteInnerScale = ratio;
		minuteView.setInsideRadius(width);
	}

	public void setMinuteOuter(float width, float ratio) {
		minuteOuterScale = ratio;
		minuteView.setOutsideRadius(width);
	}

	/**
	 * Calendar.HOUR runs from 0 to 11. The hour arc moves 30 degrees per hour plus half a degree
	 * per minute, so 3:30 gives 105 and the minute arc 180.
	 */
	private void initTime() {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		hour = calendar.get(Calendar.HOUR);
		minute = calendar.get(Calendar.MINUTE);
		hourAngle = (hour * 360f / 12) + (minute / 2f);
		minuteAngle = (minute * 360f / 60);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The bezel gets the parent's spec unchanged, and the hour and minute rings get scaled
		// specs. onLayout then sets their bounds from the gap regardless of the measured size.
		bezelView.measure(widthMeasureSpec, heightMeasureSpec);
		hourView.measure(scaleSpec(widthMeasureSpec, hourScale),
				scaleSpec(heightMeasureSpec, hourScale));
		minuteView.measure(scaleSpec(widthMeasureSpec, minuteScale),
				scaleSpec(heightMeasureSpec, minuteScale));
	}

	/** The spec with its size scaled and its mode kept. */
	private static int scaleSpec(int measureSpec, float scale) {
		// The int cast truncates, so a 200 px spec at 0.85 becomes 170, and the mode, such as
		// EXACTLY, is kept.
		return MeasureSpec.makeMeasureSpec((int) (MeasureSpec.getSize(measureSpec) * scale),
				MeasureSpec.getMode(measureSpec));
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The base is set only when the size first changes from zero; later changes are scaled
		// against that 100 dp base.
		if (oldw == 0 && oldh == 0) {
			baseWidth = DensityUtils.dpToPx(100);
			baseHeight = DensityUtils.dpToPx(100);
		}
		scaleX = (float) w / (float) baseWidth;
		scaleY = (float) h / (float) baseHeight;
		// With the default 0.9 and 1.0 ratios and w of 200, the inside calls pass 10 and the
		// outside calls pass 0, leaving inner 0, outer 10 and a ring 10 px wide. w/2 is integer
		// division, so odd widths lose half a pixel.
		bezelView.setInsideRadius((w / 2) - (w * bezelInnerScale / 2));
		hourView.setInsideRadius((w / 2) - (w * hourInnerScale / 2));
		minuteView.setInsideRadius((w / 2) - (w * minuteInnerScale / 2));
		bezelView.setOutsideRadius((w / 2) - (w * bezelOuterScale / 2));
		hourView.setOutsideRadius((w / 2) - (w * hourOuterScale / 2));
		minuteView.setOutsideRadius((w / 2) - (w * minuteOuterScale / 2));
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// The gap is one ring plus the bezel spacing, scaled by the size change, and the minute
		// ring is inset twice as far so the three rings nest. If 5 dp is 10 px, 2.5 dp is 5 px and
		// scaleX is 1.5, the gap is 22 after truncation.
		int gap = (int) ((ringWidth + bezelGap) * scaleX);
		int gapY = (int) ((ringWidth + bezelGap) * scaleY);
		bezelView.layout(0, 0, right - left, bottom - top);
		hourView.layout(gap, gapY, right - left - gap, bottom - top - gapY);
		minuteView.layout(gap * 2, gapY * 2, right - left - gap * 2,
				bottom - top - gapY * 2);
	}

	public void setHour(int hour) {
		// Only a changed hour is applied. The angle uses the minute stored now, so setMinute alone
		// does not move the hour arc. An hour of 12 gives 360, a full ring.
		if (this.hour != hour) {
			this.hour = hour;
			hourAngle = (hour * 360f / 12) + minute / 2f;
			hourView.setAngles(0, hourAngle);
			hourView.postInvalidate();
		}
	}

	public void setMinute(int minute) {
		if (this.minute != minute) {
			this.minute = minute;
			// The minute arc moves 6 degrees per minute, so 45 gives 270.
			minuteAngle = minute * 360f / 60;
			minuteView.setAngles(0, minuteAngle);
			minuteView.postInvalidate();
		}
	}

	public ArcImageView getBezeView() {
		return bezelView;
	}

	public ArcImageView getHourView() {
		return hourView;
	}

	public ArcImageView getMinuteView() {
		return minuteView;
	}

	@Override
	public boolean recycleBitmap() {
		// |= does not short-circuit, so every child is asked to recycle. The result is true if any
		// child reported true.
		boolean needRecycle = false;
		if (bezelView != null) {
			needRecycle |= bezelView.recycleBitmap();
		}
		if (hourView != null) {
			needRecycle |= hourView.recycleBitmap();
		}
		if (minuteView != null) {
			needRecycle |= minuteView.recycleBitmap();
		}
		return needRecycle;
	}

	@Override
	public void releaseNativeBitmap() {
		if (bezelView != null) {
			bezelView.releaseNativeBitmap();
		}
		if (hourView != null) {
			hourView.releaseNativeBitmap();
		}
		if (minuteView != null) {
			minuteView.releaseNativeBitmap();
		}
	}
}

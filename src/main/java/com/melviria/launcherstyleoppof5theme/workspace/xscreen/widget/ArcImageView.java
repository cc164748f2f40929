/*
 * A ShapeImageView that draws a ring segment by stroking an arc whose width is the gap between two
 * radii. Angles and radii are set from outside. Each radius change resets the fill stroke width
 * and re-applies the stored shadow settings before a redraw.
 */
package com.melviria.launcherstyleoppof5theme.workspace.xscreen.widget;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

public class ArcImageView extends ShapeImageView {

	protected float startAngle, endAngle;
	protected float degreeOffset = 0;
	private boolean reversed = false;
	private Matrix matrix = null;
	private Camera camera = null;
	protected float innerRadius, outerRadius;

	public ArcImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ArcImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ArcImageView(Context context) {
		super(context);
	}

	public void setAngles(float start, float end) {
		startAngle = start;
		endAngle = end;
		postInvalidate();
	}

	public void setDegreeOffset(float offset) {
		degreeOffset = offset;
	}

	/**
	 * The argument becomes outerRadius, and innerRadius is lowered to it only when larger. From 0
	 * and 0, calling setInsideRadius(10) and then setOutsideRadius(0) leaves inner 0, outer 10 and
	 * a stroke 10 wide.
	 */
	public void setInsideRadius(float radius) {
		if (radius < innerRadius) {
			innerRadius = radius;
		}
		outerRadius = radius;
		updateStroke();
	}

	/**
	 * The argument becomes innerRadius, and outerRadius is raised to it only when smaller. After
	 * either setter, outerRadius is therefore at least innerRadius and the stroke width is not
	 * negative.
	 */
	public void setOutsideRadius(float radius) {
		if (radius > outerRadius) {
			outerRadius = radius;
		}
		innerRadius = radius;
		updateStroke();
	}

	private void updateStroke() {
		// The paint created here has no antialiasing, unlike the one setFillColor creates.
		float strokeWidth = outerRadius - innerRadius;
		if (fillPaint == null) {
			fillPaint = new Paint();
			fillPaint.setStyle(Paint.Style.STROKE);
		}
		fillPaint.setStrokeWidth(strokeWidth);
		// Re-applying the stored shadow resizes the shadow stroke to the new width. It does
		// nothing while shadowRadius is not positive.
		setShadow(shadowRadius, shadowX, shadowY, shadowColor);
		postInvalidate();
	}

	@Override
	public void setFillColor(int c) {
		if (fillPaint == null) {
			fillPaint = new Paint();
			fillPaint.setAntiAlias(true);
			fillPaint.setStyle(Paint.Style.STROKE);
		}
		fillPaint.setColor(c);
		postInvalidate();
	}

	@Override
	public void setShadow(int r, int x, int y, int c) {
		// A radius of zero or less leaves every shadow setting unchanged.
		if (r > 0) {
			boolean layoutChanged = false;
			// Only a change in radius or offset needs a new layout; a color change only redraws.
			if (shadowRadius != r || shadowX != x || shadowY != y) {
				layoutChanged = true;
			}
			shadowRadius = r;
			shadowX = x;
			shadowY = y;
			shadowColor = c;
			if (shadowPaint == null) {
				shadowPaint = new Paint();
				shadowPaint.setAntiAlias(true);
				shadowPaint.setStyle(Paint.Style.STROKE);
			}
			// The shadow stroke is 2 px narrower than the ring, so outer 10 and inner 0 give 8. A
			// ring thinner than 2 drops shadowPaint, and a later call recreates it.
			if (outerRadius - innerRadius - 2 < 0) {
				shadowPaint = null;
			} else {
				shadowPaint.setStrokeWidth(outerRadius - innerRadius - 2);
				shadowPaint.setShadowLayer(r, x, y, c);
			}
			if (layoutChanged)
				requestLayout();
			postInvalidate();
		}
	}

	public void setReversalY(boolean reversed) {
		this.reversed = reversed;
	}

	@Override
	public void drawShape(Canvas canvas, RectF rect, Paint paint) {
		// Insetting by half the sum of the radii centers a stroke of width outer minus inner so
		// that its outer edge lies innerRadius inside the rect. For inner 0 and outer 10, the
		// inset is 5 and the stroke touches the rect.
		rect.set(rect.left + innerRadius / 2 + outerRadius / 2, rect.top
				+ innerRadius / 2 + outerRadius / 2, rect.right - innerRadius
				/ 2 - outerRadius / 2, rect.bottom - innerRadius / 2 - outerRadius
				/ 2);
		// Canvas angles start at 3 o'clock and grow clockwise, so an offset of -90 starts the arc
		// at 12 o'clock. The sweep is endAngle minus startAngle, and 360 or more draws a full
		// ring.
		canvas.drawArc(rect, startAngle + degreeOffset, endAngle - startAngle,
				false, paint);
		// 恢复
		rect.set(rect.left - innerRadius / 2 - outerRadius / 2, rect.top
				- innerRadius / 2 - outerRadius / 2, rect.right + innerRadius
				/ 2 + outerRadius / 2, rect.bottom + innerRadius / 2 + outerRadius
				/ 2);
	}
}

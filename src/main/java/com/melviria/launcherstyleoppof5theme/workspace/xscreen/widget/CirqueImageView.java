package com.melviria.launcherstyleoppof5theme.workspace.xscreen.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

/**
 * An arc drawn over a full ring in the background colour.
 */
public class CirqueImageView extends ArcImageView {
	private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CirqueImageView(Context context) {
		super(context);
		backgroundPaint.setStyle(Paint.Style.STROKE);
	}

	public void setBackgroundPaintColor(int color) {
		backgroundPaint.setColor(color);
		postInvalidate();
	}

	@Override
	public void drawShape(Canvas canvas, RectF rect, Paint paint) {
		// The ring takes the arc's stroke and inset, so the arc covers part of it.
		float inset = innerRadius / 2 + outerRadius / 2;
		backgroundPaint.setStrokeWidth(paint.getStrokeWidth());
		canvas.drawOval(new RectF(rect.left + inset, rect.top + inset, rect.right - inset, rect.bottom - inset),
				backgroundPaint);
		super.drawShape(canvas, rect, paint);
	}
}

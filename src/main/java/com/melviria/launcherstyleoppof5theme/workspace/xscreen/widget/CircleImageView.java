/*
 * A ShapeImageView whose shape is the oval inscribed in the given rect, which is a circle when the
 * rect is square.
 */
package com.melviria.launcherstyleoppof5theme.workspace.xscreen.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

public class CircleImageView extends ShapeImageView {

	public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CircleImageView(Context context) {
		super(context);
	}

	@Override
	public void drawShape(Canvas canvas, RectF rect, Paint paint) {
		// Filled or stroked according to the paint's style.
		canvas.drawOval(rect, paint);
	}
}

/*
 * Draws the ShapeImageView outline as a rectangle filling the content rect, with rounded corners
 * while edgeRadio is positive.
 */
package com.melviria.launcherstyleoppof5theme.workspace.xscreen.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

public class SquareImageView extends ShapeImageView {
	private int edgeRadio=0;

    public SquareImageView(Context context)
    {
        super(context);
    }

    public SquareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    public void setEdgeRadio(int edgeRadio)
    {
        this.edgeRadio = edgeRadio;
        postInvalidate();
    }

    @Override
    public void drawShape(Canvas canvas,RectF contentRect,Paint fillPaint)
    {
        // edgeRadio is both the x and y corner radius in pixels; zero or negative gives square
        // corners.
        if(edgeRadio>0)
        {
            canvas.drawRoundRect(contentRect, edgeRadio, edgeRadio,fillPaint);
        }else
        {
            canvas.drawRect(contentRect,fillPaint);
        }

    }
}

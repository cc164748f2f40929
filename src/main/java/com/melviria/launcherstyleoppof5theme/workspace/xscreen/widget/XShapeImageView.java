/*
 * Draws the ShapeImageView outline as an oval or a rectangle filling the content rect, chosen by
 * shapeType.
 */
package com.melviria.launcherstyleoppof5theme.workspace.xscreen.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

public class XShapeImageView extends ShapeImageView {

    /**
     * 1 draws a rectangle, 0 an oval; the default is the rectangle.
     */
    private int shapeType = 1;

    public XShapeImageView(Context context)
    {
        super(context);
    }
    public XShapeImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XShapeImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    public void setShapeType(int shapeType)
    {
        this.shapeType = shapeType;
        postInvalidate();
    }

    @Override
    public void drawShape(Canvas canvas,RectF contentRect,Paint fillPaint)
    {
        // Any other type draws no outline, so fill, shadow and stroke are empty and an image
        // masked by the fill does not show.
        switch (shapeType)
        {

            case 0:drawOval(canvas, contentRect, fillPaint);
                break;
            case 1:drawRectangle(canvas, contentRect, fillPaint);
                break;

        }

    }

    private void drawOval(Canvas canvas, RectF contentRect, Paint fillPaint) {
        canvas.drawOval(contentRect,fillPaint);
    }

    private void drawRectangle(Canvas canvas,RectF contentRect,Paint fillPaint)
    {
        canvas.drawRect(contentRect,fillPaint);
    }



}

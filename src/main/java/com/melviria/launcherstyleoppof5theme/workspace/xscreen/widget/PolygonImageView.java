/*
 * Fills the content rectangle from ShapeImageView with a polygon chosen by the edge count: a
 * triangle, the full rectangle, a pentagon, a hexagon or an octagon. The base view calls drawShape
 * with its shadow, fill and stroke paints, so the outline built here is also what the image is
 * masked to and what the stroke traces. Each polygon is a Path whose corners are fractions of the
 * rectangle's width and height, so shapes stretch with the view and are regular only in a square.
 * The setters store a value and post a redraw.
 */
package com.melviria.launcherstyleoppof5theme.workspace.xscreen.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

public class PolygonImageView extends ShapeImageView   {
    /**
     * Default of 6 draws a hexagon; read again on every drawShape call.
     */
    private int edges = 6;
    private int edgeRadio=0;
    public PolygonImageView(Context context)
    {
        super(context);
    }
    public PolygonImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public PolygonImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Takes effect on the next draw; 3 to 8 select a shape, and any other value, including zero or
     * negative, falls to the octagon.
     */
    public void setEdges(int edges)
    {
        this.edges = edges;
        postInvalidate();
    }

    public void setEdgeRadio(int edgeRadio)
    {
        this.edgeRadio = edgeRadio;
        postInvalidate();
    }
    @Override
    public void drawShape(Canvas canvas,RectF contentRect,Paint fillPaint)
    {
        // Seven edges share the octagon path, as does every count outside 3 to 8.
        switch (edges)
        {

            case 3:drawTriangle(canvas,contentRect,fillPaint);
                break;
            case 4:drawRectangle(canvas, contentRect, fillPaint);
                break;
            case 5:drawPentagon(canvas, contentRect, fillPaint);
                break;
            case 6:drawHexagon(canvas, contentRect, fillPaint);
                break;
            case 7:drawHeptagon(canvas, contentRect, fillPaint);
                break;
            case 8:drawOctagon(canvas,contentRect,fillPaint);
                break;
            default:drawOctagon(canvas,contentRect,fillPaint);
                break;
        }

    }
    /**
     * Apex at the top centre, base along the bottom edge; relative to left and top, a 100 by 100
     * rect gives (50,0), (100,100), (0,100).
     */
    private void drawTriangle(Canvas canvas,RectF contentRect,Paint fillPaint)
    {
        Path path = new Path();
        path.moveTo(contentRect.left+contentRect.width()/2,contentRect.top);
        path.lineTo(contentRect.right, contentRect.bottom);
        path.lineTo(contentRect.left, contentRect.bottom);
        path.close();
        canvas.drawPath(path,fillPaint);
    }
    private void drawRectangle(Canvas canvas,RectF contentRect,Paint fillPaint)
    {
        canvas.drawRect(contentRect,fillPaint);
    }
    /**
     * Top vertex at the centre, side vertices a third of the way down, bottom vertices inset by a
     * fifth of the width; a 100 wide, 90 tall rect gives (50,0), (100,30), (80,90), (20,90),
     * (0,30).
     */
    private void drawPentagon(Canvas canvas, RectF contentRect, Paint fillPaint){
        Path path = new Path();
        path.moveTo(contentRect.left+contentRect.width()/2,contentRect.top);
        path.lineTo(contentRect.right,contentRect.top+contentRect.height()/3);
        path.lineTo(contentRect.right-contentRect.width()/5,contentRect.bottom);
        path.lineTo(contentRect.left+contentRect.width()/5,contentRect.bottom);
        path.lineTo(contentRect.left, contentRect.top+contentRect.height()/3);
        path.close();
        canvas.drawPath(path,fillPaint);
    }
    /**
     * Flat top and bottom spanning the middle half of the width, side points at mid-height; 100 by
     * 100 gives (25,0), (75,0), (100,50), (75,100), (25,100), (0,50).
     */
    private void drawHexagon(Canvas canvas, RectF contentRect, Paint fillPaint){
        Path path = new Path();
        path.moveTo(contentRect.left+contentRect.width()/4,contentRect.top);
        path.lineTo(contentRect.left+3*contentRect.width()/4,contentRect.top);
        path.lineTo(contentRect.left+contentRect.width(),contentRect.top+contentRect.height()/2);
        path.lineTo(contentRect.left+3*contentRect.width()/4,contentRect.top+contentRect.height());
        path.lineTo(contentRect.left+contentRect.width()/4,contentRect.top+contentRect.height());
        path.lineTo(contentRect.left, contentRect.top+contentRect.height()/2);
        path.close();
        canvas.drawPath(path,fillPaint);
    }
    private void drawHeptagon(Canvas canvas, RectF contentRect, Paint fillPaint){
        drawOctagon(canvas, contentRect, fillPaint);
    }
    /**
     * Each corner is cut by width/p across and height/p down, with p about 3.414; in a 100 by 100
     * rect the cut points sit at about 29.3 and 70.7 along every edge.
     */
    private void drawOctagon(Canvas canvas, RectF contentRect, Paint fillPaint){
        // side units of a regular octagon across its bounds: 1 + sqrt(2) + 1
        float p=1.0F+1.4142135F+1.0F;
        Path path = new Path();
        path.moveTo(contentRect.left+contentRect.width()/p,contentRect.top);
        path.lineTo(contentRect.left+contentRect.width()*(p-1)/p,contentRect.top);
        path.lineTo(contentRect.right,contentRect.top+contentRect.height()/p);
        path.lineTo(contentRect.right,contentRect.top+contentRect.height()*(p-1)/p);
        path.lineTo(contentRect.left+contentRect.width()*(p-1)/p,contentRect.bottom);
        path.lineTo(contentRect.left+contentRect.width()/p,contentRect.bottom);
        path.lineTo(contentRect.left, contentRect.top+contentRect.height()*(p-1)/p);
        path.lineTo(contentRect.left, contentRect.top+contentRect.height()/p);
        path.close();
        canvas.drawPath(path,fillPaint);
    }


}

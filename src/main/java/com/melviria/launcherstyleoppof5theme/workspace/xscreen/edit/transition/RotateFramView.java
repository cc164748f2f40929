/*
 * A rotating handle: one image at its drawable's intrinsic size, drawn turned by angle plus 180
 * degrees about this view's center. getHandlePoint places a point at angle on a circle of half the
 * view width around that center. angleToPoint does the reverse, storing the angle from the center
 * to a given point. Both work in the parent's coordinates through getLeft and getTop. getBounds
 * gives a square area around the handle point.
 */
package com.melviria.launcherstyleoppof5theme.workspace.xscreen.edit.transition;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.go.gl.graphics.GLCanvas;
import com.go.gl.view.GLViewGroup;
import com.go.gl.widget.GLImageView;
import com.melviria.launcherstyleoppof5theme.R;

public class RotateFramView extends GLViewGroup
{
    private GLImageView rotateImage;
    public int angle = 0;
    private int imageWidth;
    private int imageHeight;
    
    public RotateFramView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        rotateImage = new GLImageView(mContext);
        Drawable drawable = getResources().getDrawable(R.drawable.custom_tools_angle_regulation_transition);
        rotateImage.setBackgroundDrawable(drawable);
        imageWidth = drawable.getIntrinsicWidth();
        imageHeight = drawable.getIntrinsicHeight();
        addView(rotateImage);
    }
    
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b)
    {
        // The image keeps its intrinsic size at the top-left corner, whatever this view's size.
        rotateImage.layout(0, 0, imageWidth, imageHeight);
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // This view takes whatever size its parent offers, while the image is measured exactly at
        // its intrinsic size.
        int width = View.MeasureSpec.getSize(widthMeasureSpec);
        int height = View.MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        int widthSpec = View.MeasureSpec.makeMeasureSpec(imageWidth, View.MeasureSpec.EXACTLY);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(imageHeight, View.MeasureSpec.EXACTLY);
        rotateImage.measure(widthSpec, heightSpec);
    }
    
    public int getImageWidth()
    {
        return imageWidth;
    }

    public int getImageHeight()
    {
        return imageHeight;
    }
    
    @Override
    protected void dispatchDraw(GLCanvas canvas)
    {
        canvas.save();
        // The first rotation is a fixed half turn. The nested save then adds angle, restoreToCount
        // undoes only that inner rotation, and restore undoes the outer one.
        canvas.rotate(180, getWidth() / 2, getHeight() / 2);
        int saveCount = canvas.save();
        canvas.rotate(angle, getWidth() / 2, getHeight() / 2);
        super.dispatchDraw(canvas);
        canvas.restoreToCount(saveCount);
        canvas.restore();
    }
    
    public Rect getBounds()
    {
        Point center = getHandlePoint();
        // The half-side is imageWidth on both axes, so the area is a square 2 * imageWidth wide
        // centered on the handle.
        return new Rect(center.x - imageWidth, center.y - imageWidth, center.x + imageWidth, center.y + imageWidth);
    }
    
    public Point getHandlePoint()
    {
        int left = getLeft() + getWidth() / 2;
        int top = getTop() + getHeight() / 2;
        Point center = new Point(left, top);
        // The radius is half the view width, so at angle 0 the point sits on the right edge at
        // mid-height.
        return rotatePoint(center, angle, getWidth() / 2);
    }
    
    /**
     * angle is in degrees, and the offsets are truncated toward zero before the start is added.
     * (100, 100) with radius 50 and angle 90 gives (100, 150), because 50 * cos 90 comes out as a
     * tiny positive double that truncates to 0.
     */
    public static Point rotatePoint(Point startPoint, double angle, double radius)
    {
        Point point = new Point();
        point.x = (int)(radius * Math.cos((double)(Math.PI * angle) / 180));
        point.y = (int)(radius * Math.sin((double)(Math.PI * angle) / 180));
        point.x += startPoint.x;
        point.y += startPoint.y;
        return point;
    }

    /**
     * Stores and returns the angle of point around this view's center, from 0 to 360 degrees and
     * rounded, using the same quadrant formulas as ArrowFramView.pointToward. A point level with,
     * straight above or straight below the center matches no branch and leaves angle unchanged.
     */
    public int angleToPoint(Point point)
    {
        int left1 = point.x;
        int left2 = getLeft() + getWidth() / 2;
        int top1 = point.y;
        int top2 = getTop() + getHeight() / 2;
        int dx = left1 - left2;
        int dy = top1 - top2;
        double length = Math.sqrt(dx * dx + dy * dy);
        //第一象限
        if (dx > 0 && dy > 0)
        {
            angle = Math.round((float)(Math.asin(dy / length) / Math.PI * 180));
        }
        //第二象限
        else if (dx < 0 && dy > 0)
        {
            angle = Math.round((float)((Math.asin(-dx / length) + Math.PI / 2) / Math.PI * 180));
        }
        //第三象限
        else if (dx < 0 && dy < 0)
        {
            angle = Math.round((float)((Math.asin(-dy / length) + Math.PI) / Math.PI * 180));
        }
        //第四象限
        else if (dx > 0 && dy < 0)
        {
            angle = Math.round((float)((Math.asin(dx / length) + Math.PI * 3 / 2) / Math.PI * 180));
        }
        invalidate();
        return angle;
    }
    
    public void setAngle(int angle)
    {
        this.angle = angle;
        invalidate();
    }
}

/*
 * Draws a direction arrow from a horizontal line image and an arrow-head image, turning the whole
 * group about its left-middle point. pointToward converts two points into an angle in degrees and
 * stores it in rotationAngle, which dispatchDraw applies to both children.
 */
package com.melviria.launcherstyleoppof5theme.workspace.xscreen.edit.transition;

import android.content.Context;
import android.util.AttributeSet;

import com.go.gl.graphics.GLCanvas;
import com.go.gl.view.GLViewGroup;
import com.go.gl.widget.GLImageView;
import com.melviria.launcherstyleoppof5theme.R;

public class ArrowFramView extends GLViewGroup
{
    private GLImageView lineImage;
    private GLImageView arrowImage;
    public float rotationAngle = 0;
    
    public ArrowFramView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        lineImage = new GLImageView(mContext);
        lineImage.setBackgroundResource(R.drawable.arrow_line);
        addView(lineImage);
        arrowImage = new GLImageView(mContext);
        arrowImage.setBackgroundResource(R.drawable.custom_tools_recording_arrow);
        addView(arrowImage);
    }
    
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b)
    {
        // The line is 15 px tall, centered vertically, and starts 15 px in, beside the 30 x 30
        // arrow head at the top-left corner.
        int top = (b - t - 15) / 2;
        lineImage.layout(15, top, r - l, top + 15);
        arrowImage.layout(0, 0, 30, 30);
    }
    
    @Override
    protected void dispatchDraw(GLCanvas canvas)
    {
        canvas.save();
        // The pivot is the left edge at half height, so the arrow swings around its start.
        canvas.rotate(rotationAngle, 0, getHeight() / 2);
        super.dispatchDraw(canvas);
        canvas.restore();
    }
    
    public void setRotationAngle(float angle)
    {
        rotationAngle = angle;
        invalidate();
    }
    
    /**
     * Angle of (x2 - x1, y2 - y1) from 0 to 360 degrees, rounded. dx = 3, dy = 4 gives asin(4 / 5)
     * = 53.13, so 53; dx = -4, dy = 3 gives 53.13 + 90, so 143. A zero dx or dy matches no branch
     * and keeps the old angle.
     */
    public void pointToward(int x1, int y1, int x2, int y2)
    {
        int dx = x2 - x1;
        int dy = y2 - y1;
        double length = Math.sqrt(dx * dx + dy * dy);
        //第一象限
        if (dx > 0 && dy > 0)
        {
            rotationAngle = Math.round((float)(Math.asin(dy / length) / Math.PI * 180));
        }
        //第二象限
        else if (dx < 0 && dy > 0)
        {
            rotationAngle = Math.round((float)((Math.asin(-dx / length) + Math.PI / 2) / Math.PI * 180));
        }
        //第三象限
        else if (dx < 0 && dy < 0)
        {
            rotationAngle = Math.round((float)((Math.asin(-dy / length) + Math.PI) / Math.PI * 180));
        }
        //第四象限
        else if (dx > 0 && dy < 0)
        {
            rotationAngle = Math.round((float)((Math.asin(dx / length) + Math.PI * 3 / 2) / Math.PI * 180));
        }
        setRotationAngle(rotationAngle);
    }
}

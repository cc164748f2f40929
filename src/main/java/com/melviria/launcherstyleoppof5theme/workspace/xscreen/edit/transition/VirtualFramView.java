/*
 * Shows a preview of an XElement inside a frame. The element's view is scaled to fill this view
 * and drawn beneath the children, and everything is rotated by rotationAngle about the center.
 */
package com.melviria.launcherstyleoppof5theme.workspace.xscreen.edit.transition;

import android.content.Context;
import android.util.AttributeSet;

import com.go.gl.graphics.GLCanvas;
import com.go.gl.view.GLView;
import com.go.gl.view.GLViewGroup;
import com.go.gl.widget.GLImageView;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.data.XElement;

public class VirtualFramView extends GLViewGroup
{
    private GLImageView contentImage;
    public int rotationAngle = 0;
    private XElement content;
    
    public VirtualFramView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        contentImage = new GLImageView(mContext);
        addView(contentImage);
    }
    
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b)
    {
        // The single image child always fills the frame.
        contentImage.layout(0, 0, r - l, b - t);
    }
    
    @Override
    protected void dispatchDraw(GLCanvas canvas)
    {
        canvas.save();
        canvas.rotate(rotationAngle, getWidth() / 2, getHeight() / 2);
        if (content != null)
        {
            GLView contentView = content.getView2();
            if (contentView != null)
            {
                // scale the element's view to fit this frame
                float xScale = getWidth() / (float)contentView.getWidth();
                float yScale = getHeight() / (float)contentView.getHeight();
                // For example, a 100 x 50 frame over a 200 x 200 view scales by 0.5 and 0.25. The
                // inner save keeps that scale off the children drawn next.
                int saveCount = canvas.save();
                canvas.scale(xScale, yScale);
                contentView.draw(canvas);
                canvas.restoreToCount(saveCount);
            }
        }
        super.dispatchDraw(canvas);
        canvas.restore();
    }
    
    public void setRotationAngle(int angle)
    {
        rotationAngle = angle;
        invalidate();
    }

    public void setContent(XElement element)
    {
        // No redraw is requested here, so the new content appears on the next draw.
        content = element;
    }
}

/*
 * A resize frame drawn around an element: a border image, a drag rod near the bottom-right corner
 * and a center mark. All three are turned together by rotationAngle about the view's center when
 * drawn. getRodBounds reports the rod's rectangle in the parent's coordinates.
 */
package com.melviria.launcherstyleoppof5theme.workspace.xscreen.edit.transition;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.go.gl.graphics.GLCanvas;
import com.go.gl.view.GLViewGroup;
import com.go.gl.widget.GLImageView;
import com.melviria.launcherstyleoppof5theme.R;

public class ScaleFramView extends GLViewGroup
{
    private GLImageView frameImage;
    private GLImageView rodImage;
    private GLImageView centerImage;
    private int rodSize;
    private int rotationAngle = 0;
    
    public ScaleFramView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        frameImage = new GLImageView(mContext);
        frameImage.setBackgroundDrawable(getResources().getDrawable(R.drawable.custom_tools_recording_frame));
        addView(frameImage);
        rodImage = new GLImageView(mContext);
        Drawable drawable = getResources().getDrawable(R.drawable.custom_tools_size_regulation_control_rod_transition);
        rodImage.setBackgroundDrawable(drawable);
        rodSize = drawable.getIntrinsicWidth();
        addView(rodImage);
        centerImage = new GLImageView(mContext);
        centerImage.setBackgroundResource(R.drawable.custom_tools_recording_centerpoint);
        addView(centerImage);
    }
    
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b)
    {
        // The rod's top-left sits 2/3 of its size in from the bottom-right corner, so a third of
        // it hangs outside. With rodSize 60 in a 200 x 200 view, it spans (160, 160) to (220,
        // 220).
        rodImage.layout(r - l - rodSize * 2 / 3, b - t - rodSize * 2 / 3, r - l - rodSize * 2 / 3 + rodSize, b - t - rodSize * 2 / 3 + rodSize);
        // The border extends 20 px beyond each edge of the view.
        frameImage.layout(-1 * 20, -1 * 20, r - l + 20, b - t + 20);
        // The 25 px center mark starts 12 px left of and above the view's center.
        centerImage.layout((r - l) / 2 - 12, (b - t) / 2 - 12, (r - l) / 2 - 12 + 25, (b - t) / 2 - 12 + 25);
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        setMeasuredDimension(View.MeasureSpec.getSize(widthMeasureSpec), View.MeasureSpec.getSize(heightMeasureSpec));
        rodImage.measure(View.MeasureSpec.makeMeasureSpec(rodSize, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(rodSize, View.MeasureSpec.EXACTLY));
    }
    
    public Rect getRodBounds()
    {
        // Only layout positions are used, so the rectangle ignores rotationAngle, which is applied
        // only when drawing.
        return new Rect(getLeft() + rodImage.getLeft(), getTop() + rodImage.getTop(), getLeft() + rodImage.getRight(), getTop()
                + rodImage.getBottom());
    }
    
    @Override
    protected void dispatchDraw(GLCanvas canvas)
    {
        canvas.save();
        canvas.rotate(rotationAngle, getWidth() / 2, getHeight() / 2);
        super.dispatchDraw(canvas);
        canvas.restore();
    }
    
    public void setRotationAngle(int angle)
    {
        rotationAngle = angle;
        invalidate();
    }
}

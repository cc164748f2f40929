/*
 * Draws a rotatable OK button for the color-pick layer, made of a background child and a text
 * child that both cover the whole frame. Touch handling swaps both children between pressed and
 * normal resources before passing the event on. dispatchDraw rotates only the background, by an
 * angle that the owning layer sets through setRotationAngle, so a new angle shows on the next
 * redraw.
 */
package com.melviria.launcherstyleoppof5theme.workspace.xscreen.edit.colorpick;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.go.gl.graphics.GLCanvas;
import com.go.gl.view.GLFrameLayout;
import com.go.gl.view.GLView;
import com.go.gl.widget.GLTextView;
import com.melviria.launcherstyleoppof5theme.R;

public class ColorPickButton extends GLFrameLayout {
    /**
     * Angle in degrees applied about the center to the background child; it stays 0 until
     * setRotationAngle is called.
     */
    private int mRotationAngle = 0;
    
    private GLView mOkButton;
    private GLTextView mOkText;

    public ColorPickButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Both children are looked up once here, and every later method dereferences them, so the
        // inflated layout has to contain both ids.
        mOkText = (GLTextView) this.findViewById(R.id.color_pick_ok_text);
        mOkButton = this.findViewById(R.id.color_pick_ok_botton);
    }

    
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Masking drops the pointer index bits, so multi-touch actions still match the cases
        // below.
        int action = ev.getAction() & MotionEvent.ACTION_MASK;
        
        switch (action) {
        case MotionEvent.ACTION_DOWN:
            mOkText.setTextColor(getResources().getColor(R.color.xscreen_color_pick_text_selected));
            mOkButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.custom_tools_color_picker_ok_pressed));
            break;
        case MotionEvent.ACTION_MOVE:
            int x = (int) ev.getX();
            int y = (int) ev.getY();
            
            // Moving past the right or bottom edge while still pressed restores the normal look
            // early; up and cancel restore it as well.
            if (x > getWidth() || y > getHeight()) {
                mOkText.setTextColor(getResources().getColor(R.color.xscreen_color_pick_text_normal));
                mOkButton.setBackgroundResource(R.drawable.custom_tools_color_picker_ok_normal);
            }
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            mOkText.setTextColor(getResources().getColor(R.color.xscreen_color_pick_text_normal));
            mOkButton.setBackgroundResource(R.drawable.custom_tools_color_picker_ok_normal);
            break;
        default:
            break;
        }
        
        // The look is changed first, and the event still reaches the children, so the background
        // child's click listener fires as usual.
        return super.dispatchTouchEvent(ev);
    }
    

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Both children fill the frame; the text is drawn after the background, so it sits on top.
        mOkText.layout(0, 0, right - left, bottom - top);
        mOkButton.layout(0, 0, right - left, bottom - top);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The frame takes the full size it is offered and passes the same specs to both children.
        this.setMeasuredDimension(View.MeasureSpec.getSize(widthMeasureSpec),
                View.MeasureSpec.getSize(heightMeasureSpec));
        Log.d("colorpick", "w:"+mOkText.getMeasuredWidth()+" h:"+mOkText.getMeasuredHeight());
        mOkText.measure(widthMeasureSpec, heightMeasureSpec);
        mOkButton.measure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void dispatchDraw(GLCanvas canvas) {
        canvas.save();
        // The outer rotation applies the layer's angle and the inner one adds a fixed 42 degrees,
        // both about the center. The two restores undo both rotations before the text is drawn, so
        // the label stays upright.
        canvas.rotate(mRotationAngle, getWidth() / 2, getHeight() / 2);
        canvas.save();
        canvas.rotate(42, getWidth() / 2, getHeight() / 2);
        drawChild(canvas, mOkButton, getDrawingTime());
        canvas.restore();
        canvas.restore();
        drawChild(canvas, mOkText, getDrawingTime());
    }

    public void setRotationAngle(int angle) {
        mRotationAngle = angle;
    }
}

/*
 * Lets the user drag a small marker across a full-screen layer and confirm the point with a
 * ColorPickButton that follows the marker. A move goes from onTouchEvent to moveButtonTo, which
 * clamps the point and sizes the marker, and then to layoutPickButton, which places and tilts the
 * button beside it. Both write bounds into PickLayoutParams and call requestLayout, and onMeasure
 * and onLayout read those params back. setColorPicker shows the layer and centers the marker, or
 * hides the layer when given null. Tapping OK sends the marker's center through MessageDispatcher.
 */
package com.melviria.launcherstyleoppof5theme.workspace.xscreen.edit.colorpick;

import android.content.Context;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.go.gl.view.GLLayoutInflater;
import com.go.gl.view.GLView;
import com.go.gl.view.GLViewGroup;
import com.melviria.launcherstyleoppof5theme.R;
import com.melviria.launcherstyleoppof5theme.common.manager.MessageDispatcher;
import com.melviria.launcherstyleoppof5theme.common.util.ScreenUtils;
import com.melviria.launcherstyleoppof5theme.common.util.DensityUtils;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.dialog.ColorPickerDialog;

public class XScreenEditColorPickLayer extends GLViewGroup implements GLView.OnClickListener {
    /**
     * The small square marker; its center is the picked point.
     */
    private GLView lightnessView;
    private ColorPickButton pickButton;
    private ColorPickerDialog colorPicker;


    public XScreenEditColorPickLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        lightnessView = new GLView(mContext, null);
        lightnessView.setLayoutParams(new PickLayoutParams());
        lightnessView.setBackgroundResource(R.drawable.custom_tools_color_lightness);
        addView(lightnessView);

        pickButton = (ColorPickButton) GLLayoutInflater.from(getContext()).inflate(
                R.layout.xscreen_edit_color_pick_botton, null);
        pickButton.setLayoutParams(new PickLayoutParams());
        addView(pickButton);

        // The listener goes on the inner background child, not on the button frame, so onClick
        // matches that child's id.
        GLView okButton = pickButton.findViewById(R.id.color_pick_ok_botton);
        okButton.setOnClickListener(this);
    }

    public void setColorPicker(ColorPickerDialog colorPicker) {
        this.colorPicker = colorPicker;
        if (this.colorPicker != null) {
            setVisible(true);
            // Before the first layout, width and height are 0, and the clamp in moveButtonTo then
            // puts the point at x 0 and y at the status bar height.
            int x = getWidth() / 2;
            int y = getHeight() / 2;
            moveButtonTo(x, y);
        } else {
            setVisible(false);
        }

    }

    /**
     * Clamps the point so x stays in 0 to width and y stays in status bar height to height, then
     * centers a 10 dp square on it. With a 48 px status bar, a finger at (-20, 5) becomes the
     * center (0, 48).
     */
    private void moveButtonTo(int x, int y) {
        int barTop = ScreenUtils.getStatusBarHeight(getContext());
        if (x > getWidth()) {
            x = getWidth();
        }
        if (x < 0) {
            x = 0;
        }
        if (y > getHeight()) {
            y = getHeight();
        }
        if (y < barTop) {
            y = barTop;
        }
        int viewWidth = DensityUtils.dpToPx(10.0F);
        // Subtracting half the size turns the center into the top-left corner that setViewBounds
        // stores.
        x -= viewWidth / 2;
        y -= viewWidth / 2;

        setViewBounds(lightnessView, x, y, viewWidth, viewWidth);
        PickLayoutParams lp = (PickLayoutParams) lightnessView.getLayoutParams();
        layoutPickButton(lp);
    }

    /**
     * Puts the button a fixed 10 px from the marker, on the side facing the layer's center. Past
     * the middle it goes to the left and is turned 180 degrees; otherwise it goes to the right at
     * 0 degrees. Vertically it is centered on the marker, then kept within margin of the bottom
     * and below the status bar, and each clamp tilts it by a delta whose sign depends on the side.
     */
    private void layoutPickButton(PickLayoutParams lpLightness) {
        int margin = DensityUtils.dpToPx(10.0F);
        int buttonWidth = DensityUtils.dpToPx(50.0F);
        int x = 0;
        int y = 0;
        int rotateDegree = 0;
        if (lpLightness.left > getWidth() / 2) {
            x = lpLightness.left - buttonWidth - 10;
            rotateDegree = 180;
        } else {
            x = lpLightness.left + lpLightness.width + 10;
            rotateDegree = 0;
        }
        y = lpLightness.top + (lpLightness.height / 2) - (buttonWidth / 2);
        if (y > getHeight() - margin - buttonWidth) {
            y = getHeight() - margin - buttonWidth;
            // With margin 10 and button 50 px, a 10 px marker at top 770 in an 800 px layer gives
            // y 750, which is clamped to 740. Delta is (740 - 770 - 20) * 25 / 40 = -31, so the
            // angle becomes -31 on the right side or 211 on the left.
            int delta = (y - lpLightness.top - (buttonWidth - margin) / 2) * 25 / (buttonWidth - margin);
            if (rotateDegree == 0) {
                rotateDegree += delta;
            } else {
                rotateDegree -= delta;
            }
        }
        if (y < ScreenUtils.getStatusBarHeight(mContext) + margin) {
            y = margin + ScreenUtils.getStatusBarHeight(mContext);
            // With the same sizes, a 48 px status bar and marker top 45, y is clamped to 58, and
            // delta is 25 - (13 * 25 / 20) = 25 - 16 = 9.
            int delta = 25 - ((y - lpLightness.top) * 25 / ((buttonWidth - margin) / 2));
            if (rotateDegree == 0) {
                rotateDegree += delta;
            } else {
                rotateDegree -= delta;
            }
        }
        pickButton.setRotationAngle(rotateDegree);
        setViewBounds(pickButton, x, y, buttonWidth, buttonWidth);
    }

    /**
     * Only a PickLayoutParams is updated, but requestLayout runs either way; the new bounds take
     * effect in the next measure and layout passes.
     */
    private void setViewBounds(GLView view, int x, int y, int w, int h) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp != null && lp instanceof PickLayoutParams) {
            PickLayoutParams layoutParams = (PickLayoutParams) lp;
            layoutParams.left = x;
            layoutParams.top = y;
            layoutParams.width = w;
            layoutParams.height = h;
        }
        requestLayout();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction() & MotionEvent.ACTION_MASK;
        int x = (int) event.getX();
        int y = (int) event.getY();
        switch (action) {
        case MotionEvent.ACTION_MOVE:
            moveButtonTo(x, y);
            break;
        default:
            break;
        }
        return true;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Children are placed at the absolute bounds stored in their PickLayoutParams; the layer's
        // own l, t, r and b are not used.
        PickLayoutParams lp = (PickLayoutParams) lightnessView.getLayoutParams();
        lightnessView.layout(lp.left, lp.top, lp.left + lp.width, lp.top + lp.height);
        lp = (PickLayoutParams) pickButton.getLayoutParams();
        pickButton.layout(lp.left, lp.top, lp.left + lp.width, lp.top + lp.height);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        this.setMeasuredDimension(View.MeasureSpec.getSize(widthMeasureSpec),
                View.MeasureSpec.getSize(heightMeasureSpec));
        ViewGroup.LayoutParams layoutParams = lightnessView.getLayoutParams();
        // Each child is measured exactly to the width and height that setViewBounds stored.
        int widthSpec = View.MeasureSpec.makeMeasureSpec(layoutParams.width, View.MeasureSpec.EXACTLY);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(layoutParams.height, View.MeasureSpec.EXACTLY);
        lightnessView.measure(widthSpec, heightSpec);

        layoutParams = pickButton.getLayoutParams();
        widthSpec = View.MeasureSpec.makeMeasureSpec(layoutParams.width, View.MeasureSpec.EXACTLY);
        heightSpec = View.MeasureSpec.makeMeasureSpec(layoutParams.height, View.MeasureSpec.EXACTLY);
        pickButton.measure(widthSpec, heightSpec);
    }

    @Override
    public void onClick(GLView v) {
        if (R.id.color_pick_ok_botton == v.getId()) {
            // The center comes from the laid-out bounds, so it reflects the last layout pass
            // rather than params set after it.
            int x = lightnessView.getLeft() + (lightnessView.getWidth() / 2);
            int y = lightnessView.getTop() + (lightnessView.getHeight() / 2);
            Message msg = new Message();
            msg.arg1 = x;
            msg.arg2 = y;
            // send the picked point (center of the lightness marker)
            MessageDispatcher.getInstance().sendMessage(-1, 7, 55, msg);
        }
    }

    public ColorPickerDialog getColorPicker() {
        return colorPicker;
    }

    /**
     * left and top, together with the inherited width and height, give a child's absolute bounds
     * inside the layer. Both sizes start as FILL_PARENT until setViewBounds replaces them.
     */
    public static class PickLayoutParams extends ViewGroup.MarginLayoutParams {
        public int left;
        public int top;

        public PickLayoutParams() {
            super(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
        }
    }
}

package com.melviria.launcherstyleoppof5theme.llstore.view.page;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View.MeasureSpec;

import com.go.gl.view.GLViewGroup;
import com.melviria.launcherstyleoppof5theme.R;

/**
 * The row of preview images on the share screen: items side by side, each
 * llstore_share_item_view_width wide less llstore_share_item_view_spacing on both sides, as tall
 * as the row. A sideways drag scrolls a row wider than the view.
 */
public class ShareThemeView extends GLViewGroup {

    private final int itemWidth;
    private final int spacing;
    private float downX;
    private float lastX;

    public ShareThemeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        itemWidth = context.getResources().getDimensionPixelSize(R.dimen.llstore_share_item_view_width);
        spacing = context.getResources().getDimensionPixelSize(R.dimen.llstore_share_item_view_spacing);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = MeasureSpec.getSize(heightMeasureSpec);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(itemWidth - spacing * 2, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            int x = i * itemWidth + spacing;
            getChildAt(i).layout(x, 0, x + itemWidth - spacing * 2, b - t);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = lastX = ev.getX();
        }
        return ev.getActionMasked() == MotionEvent.ACTION_MOVE && Math.abs(ev.getX() - downX) > getTouchSlop();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            int max = Math.max(0, getChildCount() * itemWidth - getWidth());
            scrollTo((int) Math.max(0, Math.min(max, getScrollX() + lastX - ev.getX())), 0);
            lastX = ev.getX();
        }
        return true;
    }
}

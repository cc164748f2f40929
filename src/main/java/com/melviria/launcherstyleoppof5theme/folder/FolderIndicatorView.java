/*
 * Draws a folder's page indicator: every dot, whatever its page number, uses the
 * screen_preview_indicator_black_selected bitmap, and each draw first sets the canvas draw color
 * to folder_indicator_color.
 */
package com.melviria.launcherstyleoppof5theme.folder;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;

import com.go.gl.graphics.BitmapGLDrawable;
import com.go.gl.graphics.GLCanvas;
import com.melviria.launcherstyleoppof5theme.R;
import com.melviria.launcherstyleoppof5theme.common.views.indicator.IndicatorItem;
import com.melviria.launcherstyleoppof5theme.common.views.indicator.IndicatorView;

public class FolderIndicatorView extends IndicatorView {

    public FolderIndicatorView(Context ctx, AttributeSet attrs) {
        super(ctx, attrs);
    }

    @Override
    protected IndicatorItem createItem(int pageNo) {
        BitmapDrawable b = (BitmapDrawable) getResources().getDrawable(R.drawable.screen_preview_indicator_black_selected);
        IndicatorItem item = new IndicatorItem();
        item.setDrawable(new BitmapGLDrawable(b));
        return item;
    }

    @Override
    protected void dispatchDraw(GLCanvas canvas) {
        // Set before the base class draws the items, so they are drawn with this color.
        canvas.setDrawColor(getResources().getColor(R.color.folder_indicator_color));
        super.dispatchDraw(canvas);
    }
}

/*
 * Draws a page-tab indicator strip: a background in one resource color with a 6-pixel-high bar in
 * another color under the current tab. setPageCount splits DensityUtils.screenWidth into equal tab
 * widths, setPosition moves the bar and requests a redraw, and dispatchDraw paints the bar over
 * the children, so the bar has zero width until setPageCount has run.
 */
package com.melviria.launcherstyleoppof5theme.workspace.xscreen.widget;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;

import com.go.gl.graphics.GLCanvas;
import com.go.gl.view.GLFrameLayout;
import com.melviria.launcherstyleoppof5theme.R;
import com.melviria.launcherstyleoppof5theme.common.util.DensityUtils;

public class GLIndicator extends GLFrameLayout {
    
    /**
     * Tab index the bar sits under, multiplied by tabWidth to get its left edge.
     */
    private int position = 0;
	
	private int pageCount;
    private int tabWidth;
	
	private int indicatorColor;
	private int selectedIndex;
	private boolean changed = false;
	private long lastUpdate = -1;
    

	public GLIndicator(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initColors();
	}

	public GLIndicator(Context context, AttributeSet attrs) {
	    super(context, attrs);
        initColors();
    }

	public GLIndicator(Context context) {
		super(context);
		initColors();
	}
	
	public void setPageCount(int pageCount) {
		this.pageCount = pageCount;
		// pageCount must be non-zero, since integer division by zero throws; for example a
		// 1080-pixel screen with 3 pages gives tabWidth 360.
		tabWidth = DensityUtils.screenWidth / pageCount;
	}
	
	private void initColors(){
        final Resources resource = getResources();
        indicatorColor = resource.getColor(R.color.xscreen_text_selector_press);
        setBackgroundColor(resource.getColor(R.color.xscreen_tab_selector_press));
	}

	@Override
	protected void dispatchDraw(GLCanvas canvas) {
		super.dispatchDraw(canvas);
        canvas.save();
        // With tabWidth 360 and position 2 the bar covers x from 720 to 1080.
        canvas.translate(position * tabWidth, 0);
        canvas.setDrawColor(indicatorColor);
        canvas.fillRect(0, 0, tabWidth, 6);
        canvas.translate(- position * tabWidth, 0);
        canvas.restore();
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Height is forced to 6 so the view is exactly as tall as the bar drawn in dispatchDraw.
		setMeasuredDimension(View.MeasureSpec.getSize(widthMeasureSpec), 6);
	}
	
	public void setPosition(int selectedIndex, int position) {
        this.selectedIndex = selectedIndex;
        this.position = position;
        if (this.selectedIndex != this.position) {
            changed = true;
        }
        invalidate();
    }
}

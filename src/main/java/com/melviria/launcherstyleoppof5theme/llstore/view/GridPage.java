/*
 * Lays out theme upload grid items in a fixed rows-by-columns grid read from integer resources,
 * filling cells row by row. onMeasure gives every child an exact cell size. onLayout also resizes
 * each item's content layout so its image keeps the display's aspect ratio within the cell height
 * minus twice the top padding.
 */
package com.melviria.launcherstyleoppof5theme.llstore.view;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.melviria.launcherstyleoppof5theme.R;
import com.melviria.launcherstyleoppof5theme.common.util.ScreenUtils;

public class GridPage extends ViewGroup {
	private int rows;
	private int columns;
	public GridPage(Context context) {
		super(context);
		Resources resources = context.getResources();
		rows = resources.getInteger(R.integer.upload_xscreen_preview_row);
		columns = resources.getInteger(R.integer.upload_xscreen_preview_col);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		int height = b - t;
		int childWidth = width / columns;
		int childHeight = height / rows;
		int screenWidth = ScreenUtils.getDisplayWidth(getContext());
		int screenHeight = ScreenUtils.getDisplayHeight(getContext());
		int bottomPadding = getResources().getDimensionPixelSize(
				R.dimen.llstore_theme_upload_grid_item_view_padding_top) * 2;
		int imageHeight = childHeight - bottomPadding;
		// The width follows the screen aspect ratio: a 1080x1920 display with imageHeight 384
		// gives 1080*384/1920 = 216 px.
		int imageWidth = (int) ((float)(screenWidth * imageHeight) / screenHeight);
		int childCount = getChildCount();
		if(childCount > 0){
			int childIndex = 0;
			for(int i = 0;i<rows;i++){
				for(int j = 0;j<columns;j++){
					int x = j * childWidth;
					int y = i * childHeight;
					// Every child must be a ThemeUploadGridItemView whose content layout has
					// RelativeLayout params, or the casts throw ClassCastException.
					ThemeUploadGridItemView child = (ThemeUploadGridItemView) getChildAt(childIndex);
					ViewGroup contentLayout = child.getItemContentLayout();
					RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) contentLayout.getLayoutParams();
					lp.width = imageWidth;
					lp.height = imageHeight;
					contentLayout.setLayoutParams(lp);
					child.layout(x, y, x + childWidth, y + childHeight);
					childIndex++;
					// Stops once every child is placed, so a partly filled page leaves its
					// trailing cells empty. Children beyond rows*columns are never laid out.
					if(childIndex >= childCount){
						return;
					}
				}
			}
		}
	}
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int width = getMeasuredWidth();
		int height = getMeasuredHeight();
		// Integer division drops leftover pixels: a 1000 px wide grid of 3 columns gives 333 px
		// cells.
		int widthSize = width / columns;
		int heightSize = height / rows;
		for (int i = 0, count = getChildCount(); i < count; i++) {
			View child = getChildAt(i);
			if (child != null && child.getLayoutParams() != null) {
				int widthMes = MeasureSpec.makeMeasureSpec(widthSize,
						MeasureSpec.EXACTLY);
				int heightMes = MeasureSpec.makeMeasureSpec(heightSize,
						MeasureSpec.EXACTLY);
				child.measure(widthMes, heightMes);
				
			}
		}
	}
}

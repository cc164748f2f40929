/*
 * Sizes the tiles of one grid row to the screen. After inflation each child gets an equal share of
 * the width minus left and right padding, and a height in the screen's aspect ratio.
 * calculateRowCount repeats that arithmetic to estimate how many rows fill the screen below the
 * title bar.
 */
package com.melviria.launcherstyleoppof5theme.llstore.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.melviria.launcherstyleoppof5theme.R;
import com.melviria.launcherstyleoppof5theme.common.util.ScreenUtils;

public class RemoteThemeGridRowView extends LinearLayout {

	public RemoteThemeGridRowView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		// Assumes at least one child; with none, the width division below throws
		// ArithmeticException.
		int childCount = getChildCount();

		Context context = getContext();
		int paddingLeft = context.getResources().getDimensionPixelSize(R.dimen.llstore_remote_theme_grid_row_view_padding_left);

		int screenWidth = ScreenUtils.getDisplayWidth(context);
		int screenHeight = ScreenUtils.getDisplayHeight(context);

		int childWidth = (screenWidth - paddingLeft * 2) / childCount;
		// For a 1080×1920 screen, padding 30 and three children: width is (1080−60)/3 = 340 and
		// height is 1920·340/1080 = 604.
		int childHeight = (int) ((double) (screenHeight * childWidth) / screenWidth);

		for (int i = 0; i < childCount; i++) {
			View child = getChildAt(i);
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) child.getLayoutParams();
			layoutParams.width = childWidth;
			layoutParams.height = childHeight;
			child.setLayoutParams(layoutParams);
		}
	}

	/**
	 * calculate row count of remote theme grid
	 * 
	 * @param context
	 * @param childCount
	 */
	public static final int calculateRowCount(Context context, int childCount) {
		int paddingLeft = context.getResources().getDimensionPixelSize(R.dimen.llstore_remote_theme_grid_row_view_padding_left);
		int screenWidth = ScreenUtils.getDisplayWidth(context);
		int screenHeight = ScreenUtils.getDisplayHeight(context);

		int childWidth = (screenWidth - paddingLeft * 2) / childCount;
		int childHeight = (int) ((double) (screenHeight * childWidth) / screenWidth);
		childHeight += context.getResources().getDimensionPixelSize(R.dimen.llstore_remote_theme_grid_row_view_padding_top);

		screenHeight -= context.getResources().getDimensionPixelSize(R.dimen.llstore_title_bar_height);

		// Ceiling division, so a partly visible row counts; 1800 px left and rows of 624 give 3.
		return (screenHeight + childHeight - 1) / childHeight;
	}
}

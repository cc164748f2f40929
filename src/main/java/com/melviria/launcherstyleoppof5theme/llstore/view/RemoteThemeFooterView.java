/*
 * Draws the pull-to-load indicator below a theme list: a drawable plus pink and blue shapes whose
 * form depends on how far the footer is pulled into view. dispatchDraw takes the visible height as
 * the list's height minus this view's top, so setListView must be called first or nothing is
 * drawn. Up to the middle-state height it draws a circle split into pink and blue halves, which
 * spins while loading by redrawing itself through animHandler. Past that height the halves stretch
 * apart with rectangles in proportion to the pull. startLoading and stopLoading begin and end the
 * spin.
 */
package com.melviria.launcherstyleoppof5theme.llstore.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.melviria.launcherstyleoppof5theme.R;

public class RemoteThemeFooterView extends FrameLayout {

	private ListView listView;

	private int footerHeight;

	private Drawable brainDrawable;

	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

	private RectF brainRect;

	private RectF blueRect;

	private int brainSize;

	private int brainRadius;

	private int contentMaxHeight;

	private int middleStateHeight;

	private int brainTranslateY;

	private int blueTranslateY;

	private int paddingTop;

	private int colorPink;

	private int colorBlue;

	private int arcOffset;

	private boolean loading;

	/**
	 * Message 100 only triggers a redraw; dispatchDraw reposts it every 20 ms while loading, so
	 * the loop ends when loading is cleared or the message is removed.
	 */
	private Handler animHandler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 100:
				invalidate();
				break;
			}
		}

	};

	public RemoteThemeFooterView(Context context, AttributeSet attrs) {
		super(context, attrs);

		Resources resource = context.getResources();

		colorPink = resource.getColor(R.color.llsore_theme_store_pull_loading_pink);
		colorBlue = resource.getColor(R.color.llsore_theme_store_pull_loading_blue);

		brainDrawable = resource.getDrawable(R.drawable.llstore_theme_store_pull_loading_brain);
		brainSize = brainDrawable.getIntrinsicWidth();
		brainDrawable.setBounds(0, 0, brainSize, brainSize);

		brainRadius = brainSize / 2;

		footerHeight = resource.getDimensionPixelSize(R.dimen.llstore_remote_theme_grid_footer_height);
		middleStateHeight = resource.getDimensionPixelSize(R.dimen.llsore_theme_store_pull_loading_middle_state_height);
		paddingTop = resource.getDimensionPixelSize(R.dimen.llsore_theme_store_pull_loading_padding_top);

		// Subtracting the radius leaves room for the bottom half-circle drawn below the stretched
		// rectangle.
		contentMaxHeight = resource.getDimensionPixelSize(R.dimen.llsore_theme_store_pull_loading_item_max_height) - brainRadius;
		brainTranslateY = resource.getDimensionPixelSize(R.dimen.llsore_theme_store_pull_loading_brain_translate_y);
		blueTranslateY = resource.getDimensionPixelSize(R.dimen.llsore_theme_store_pull_loading_blue_translate_y);

		brainRect = new RectF(0, 0, brainSize, brainSize);
		blueRect = new RectF(0, 0, brainSize, contentMaxHeight);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);

		// A positive top means the footer lies inside the list, and contentHeight is then how many
		// of its pixels are visible.
		final int top = getTop();

		if (null != listView && top > 0) {
			int saveCount = canvas.save();
			int contentHeight = listView.getHeight() - top;

			// Centers the circle horizontally; a width of 400 and a radius of 30 give x 170.
			int translateX = (getWidth() >> 1) - brainRadius;
			int translateY = paddingTop;
			canvas.translate(translateX, translateY);

			if (contentHeight <= middleStateHeight) {

				brainDrawable.draw(canvas);

				final int oldAlpha = paint.getAlpha();

				// draw top arc
				paint.setColor(colorPink);
				canvas.drawArc(brainRect, 180 + arcOffset, 180, true, paint);

				// draw bottom arc
				paint.setAlpha(oldAlpha);
				paint.setColor(colorBlue);
				canvas.drawArc(brainRect, 0 + arcOffset, 180, true, paint);

				// Each frame turns the split by 18 degrees, so a full turn takes 20 frames of at
				// least 20 ms. The spin stops by itself once less than paddingTop of the footer is
				// visible.
				if (loading) {
					if (contentHeight >= paddingTop) {
						arcOffset += 18;
						animHandler.sendEmptyMessageDelayed(100, 20);
					} else {
						stopLoading();
					}
				}

			} else {

				// Fraction of the way from the middle state to the full footer height; with middle
				// 60, footer 120 and 90 visible it is 0.5.
				float precent = (float) (contentHeight - middleStateHeight) / (footerHeight - middleStateHeight);

				int brainOffset = (int) (brainTranslateY * precent);

				canvas.translate(0, brainOffset);
				brainDrawable.draw(canvas);
				canvas.translate(0, -brainOffset);

				int oldAlpha = paint.getAlpha();

				// draw top arc
				paint.setColor(colorPink);
				canvas.drawArc(brainRect, 180, 180, true, paint);

				// draw center rectangle
				canvas.translate(0, brainRadius);
				// The pink rectangle starts at the circle's center and grows with the pull,
				// reaching contentMaxHeight at full footer height.
				int blueHeight = (int) (contentMaxHeight * precent);
				blueRect.bottom = blueHeight;
				canvas.drawRect(blueRect, paint);

				// draw bottom rectangle
				paint.setAlpha(oldAlpha);
				paint.setColor(colorBlue);
				// The blue rectangle has the same size but is shifted down by a pull-scaled
				// offset, so the pink above it shows as a band.
				int bottomOffset = (int) (blueTranslateY * precent);
				canvas.translate(0, bottomOffset);
				canvas.drawRect(blueRect, paint);

				// draw bottom arc
				canvas.translate(0, blueHeight - brainRadius);
				canvas.drawArc(brainRect, 0, 180, true, paint);
			}

			canvas.restoreToCount(saveCount);
		}
	}

	public void setListView(ListView listView) {
		this.listView = listView;
	}

	public int getMiddleStateHeight() {
		return middleStateHeight;
	}

	/**
	 * Resets the angle and sends the first redraw. Later frames come from dispatchDraw, and only
	 * while the visible height is at most the middle state.
	 */
	public void startLoading() {
		loading = true;
		arcOffset = 0;
		animHandler.sendEmptyMessage(100);
	}

	/**
	 * Removing the pending message 100 ends the redraw loop at once; the reset makes the next spin
	 * start from a flat top/bottom split.
	 */
	public void stopLoading() {
		loading = false;
		arcOffset = 0;
		animHandler.removeMessages(100);
	}
}

/*
 * Cuts a 6-column by 4-row sprite sheet into 24 frames and plays them through a FrameAnimator. The
 * animation is drawn 125 dp tall and centred horizontally on the display. Each draw asks for
 * another draw, so it repeats while the view is drawn.
 */
package com.melviria.launcherstyleoppof5theme.llstore.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.melviria.launcherstyleoppof5theme.R;
import com.melviria.launcherstyleoppof5theme.common.util.ScreenUtils;
import com.melviria.launcherstyleoppof5theme.common.util.DensityUtils;
import com.melviria.launcherstyleoppof5theme.common.util.ImageUtils;

import java.io.InputStream;

public class ThemeLoadingAnimView extends View{

	private FrameAnimator animation;
	private Rect bounds;
	
	public ThemeLoadingAnimView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}


	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		Context context = getContext();
		
		Bitmap temp = loadBitmap(context, R.drawable.theme_loaing_animation);
		
		// 将6列4行的帧图切分为24帧
		Bitmap[] frame_pics = new Bitmap[24];
		int x = 0;
		int y = 0;
		// For example, a 600×400 sheet gives 100×100 frames. x returns to 0 once it reaches the
		// sheet width, and y then moves down one row.
		int width = temp.getWidth()/6;
		int height = temp.getHeight()/4;
		int count = 0;
		while (true) {
			if(x == temp.getWidth()) {
				x = 0;
				y += height;
			}
			frame_pics[count] = cropBitmap(temp, x, y, width, height);
			x += width;
			
			count ++;
			
			if(count == 24) {
				break;
			}
		}
		animation = new FrameAnimator(context, frame_pics, true);
		
		// The drawn width keeps the frame's aspect ratio. With 100×100 frames, the width equals
		// the 125 dp height in pixels, and x is half of the leftover display width.
		float ratio = ((float)frame_pics[0].getWidth())/((float)frame_pics[0].getHeight());
		DensityUtils.updateDisplayMetrics(context);
		int temHeight = DensityUtils.dpToPx(125.0F);
		width = (int)(ratio*temHeight);
		x = (ScreenUtils.getDisplayWidth(context) - width)/2;
		bounds = new Rect(x, 0, x+width, 0+temHeight);
		
	}


	@Override
	protected void onDraw(Canvas canvas) {
		animation.draw(canvas, null, bounds, null);
		super.onDraw(canvas);
		// Asking for another draw after each frame keeps the animation advancing on every pass.
		invalidate();
	}
	
	public Bitmap cropBitmap(Bitmap bitmap, int rx, int ry, int w, int h) {
		Bitmap result = Bitmap.createBitmap(bitmap, rx, ry, w, h);
		return result;
	}
	
	public Bitmap loadBitmap(Context context, int resId) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		// RGB_565 uses 2 bytes per pixel and has no alpha channel.
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		opt.inPurgeable = true;
		opt.inInputShareable = true;
		InputStream is = context.getResources().openRawResource(resId);
		try {
			return BitmapFactory.decodeStream(is, null, opt);
		} finally {
			// The stream is closed whether decoding succeeds or throws.
			ImageUtils.closeQuietly(is);
		}
	}

}

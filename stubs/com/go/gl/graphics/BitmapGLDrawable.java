// Stand-in for the outside GL UI framework (com.go.gl), written from the project's callers: a
// bitmap drawn in the drawable's bounds (or the part given by texture coordinates).
package com.go.gl.graphics;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;

public class BitmapGLDrawable extends GLDrawable {
	private final Bitmap mBitmap;
	private final int mWidth;
	private final int mHeight;
	private final RectF mTexCoord = new RectF(0, 0, 1, 1);

	public BitmapGLDrawable(BitmapDrawable drawable) {
		mBitmap = drawable.getBitmap();
		mWidth = drawable.getIntrinsicWidth();
		mHeight = drawable.getIntrinsicHeight();
		// A drawable not placed yet takes its own size.
		setBounds(drawable.getBounds().isEmpty() ? new Rect(0, 0, mWidth, mHeight) : drawable.getBounds());
	}

	public BitmapGLDrawable(Resources resources, Bitmap bitmap) {
		this(new BitmapDrawable(resources, bitmap));
	}

	@Override
	public Bitmap getBitmap() {
		return mBitmap;
	}

	public boolean isBitmapRecycled() {
		return mBitmap == null || mBitmap.isRecycled();
	}

	/** The part of the bitmap drawn, as fractions of its width and height. */
	public void setTexCoord(float u0, float v0, float u1, float v1) {
		mTexCoord.set(u0, v0, u1, v1);
	}

	@Override
	public int getIntrinsicWidth() {
		return mWidth;
	}

	@Override
	public int getIntrinsicHeight() {
		return mHeight;
	}

	@Override
	public void draw(GLCanvas canvas) {
		if (isBitmapRecycled()) {
			return;
		}
		int w = mBitmap.getWidth();
		int h = mBitmap.getHeight();
		Rect src = new Rect(Math.round(mTexCoord.left * w), Math.round(mTexCoord.top * h),
				Math.round(mTexCoord.right * w), Math.round(mTexCoord.bottom * h));
		canvas.getCanvas().drawBitmap(mBitmap, src, getBounds(), canvas.paint(getAlpha() << 24));
	}
}

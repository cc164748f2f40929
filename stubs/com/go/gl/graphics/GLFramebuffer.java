// Stand-in for the outside GL UI framework (com.go.gl), written from the project's callers: an
// offscreen bitmap that a GLCanvas draws into between bind and unbind.
package com.go.gl.graphics;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;

public class GLFramebuffer {
	private final int mWidth;
	private final int mHeight;
	private Bitmap mBitmap;
	private Canvas mCanvas;
	private GLCanvas mBoundTo;

	public GLFramebuffer(int width, int height, boolean hasAlpha, int depthBits, int stencilBits,
			boolean multisample) {
		mWidth = Math.max(1, width);
		mHeight = Math.max(1, height);
	}

	/** Further drawing on the canvas goes into this buffer, cleared to transparent. */
	public void bind(GLCanvas canvas) {
		if (mBitmap == null) {
			mBitmap = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
			mCanvas = new Canvas(mBitmap);
		}
		mBitmap.eraseColor(0);
		canvas.bindTarget(mCanvas);
		mBoundTo = canvas;
	}

	public void setClearColorOnBind(int color) {
		if (mBoundTo != null) {
			mCanvas.drawColor(color, PorterDuff.Mode.SRC);
		}
	}

	public void unbind(GLCanvas canvas) {
		canvas.unbindTarget();
		mBoundTo = null;
	}

	/** What was drawn into the buffer, as a drawable of its size. */
	public GLDrawable getDrawable() {
		BitmapGLDrawable drawable = new BitmapGLDrawable(null, mBitmap == null
				? Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888) : mBitmap);
		drawable.setBounds(0, 0, mWidth, mHeight);
		return drawable;
	}

	public void clear() {
		mBitmap = null;
		mCanvas = null;
	}

	public void register() {
	}

	public void unregister() {
	}

	public void onTextureInvalidate() {
	}
}

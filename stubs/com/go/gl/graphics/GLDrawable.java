// Stand-in for the outside GL UI framework (com.go.gl), written from the project's callers: a
// drawable drawn on a GLCanvas. It is also an android Drawable, so GL views and android code
// take it wherever they take a Drawable.
package com.go.gl.graphics;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

public abstract class GLDrawable extends Drawable {
	private int mAlpha = 255;
	private GLShaderWrapper mShaderWrapper;

	/** Draws in the bounds, faded by this drawable's alpha and the canvas's. */
	public abstract void draw(GLCanvas canvas);

	@Override
	public void draw(Canvas canvas) {
		draw(new GLCanvas(canvas));
	}

	/** A GL drawable showing the given android drawable. */
	public static GLDrawable getDrawable(Drawable drawable) {
		if (drawable == null || drawable instanceof GLDrawable) {
			return (GLDrawable) drawable;
		}
		if (drawable instanceof BitmapDrawable) {
			return new BitmapGLDrawable((BitmapDrawable) drawable);
		}
		if (drawable instanceof ColorDrawable) {
			return new ColorGLDrawable(((ColorDrawable) drawable).getColor());
		}
		return new NinePatchGLDrawable(drawable);
	}

	public static GLDrawable getDrawable(Resources resources, int resId) {
		return getDrawable(resources.getDrawable(resId));
	}

	/** Frees what the drawable holds on the GPU; nothing is held here. */
	public void clear() {
	}

	public Bitmap getBitmap() {
		return null;
	}

	public GLShaderWrapper getShaderWrapper() {
		return mShaderWrapper;
	}

	/** Shader effects are not drawn on an android Canvas; the drawable draws plainly. */
	public void setShaderWrapper(GLShaderWrapper shaderWrapper) {
		mShaderWrapper = shaderWrapper;
	}

	@Override
	public void setAlpha(int alpha) {
		mAlpha = alpha;
	}

	@Override
	public int getAlpha() {
		return mAlpha;
	}

	@Override
	public void setColorFilter(ColorFilter colorFilter) {
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}
}

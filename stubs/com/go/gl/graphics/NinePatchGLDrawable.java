// Stand-in for the outside GL UI framework (com.go.gl), written from the project's callers: a
// nine-patch (or any other android drawable) stretched over the drawable's bounds.
package com.go.gl.graphics;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;

public class NinePatchGLDrawable extends GLDrawable {
	private final Drawable mDrawable;

	public NinePatchGLDrawable(NinePatchDrawable drawable) {
		this((Drawable) drawable);
	}

	NinePatchGLDrawable(Drawable drawable) {
		mDrawable = drawable;
		setBounds(drawable.getBounds());
	}

	@Override
	public boolean isStateful() {
		return mDrawable.isStateful();
	}

	@Override
	protected boolean onStateChange(int[] state) {
		return mDrawable.setState(state);
	}

	@Override
	public int getIntrinsicWidth() {
		return mDrawable.getIntrinsicWidth();
	}

	@Override
	public int getIntrinsicHeight() {
		return mDrawable.getIntrinsicHeight();
	}

	@Override
	public boolean getPadding(Rect padding) {
		return mDrawable.getPadding(padding);
	}

	@Override
	public void draw(GLCanvas canvas) {
		mDrawable.setBounds(getBounds());
		int alpha = canvas.getAlpha();
		canvas.multiplyAlpha(getAlpha());
		canvas.drawDrawable(mDrawable);
		canvas.setAlpha(alpha);
	}
}

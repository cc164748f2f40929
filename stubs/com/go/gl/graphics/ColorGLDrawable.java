// Stand-in for the outside GL UI framework (com.go.gl), written from the project's callers: a
// solid color filling the drawable's bounds.
package com.go.gl.graphics;

public class ColorGLDrawable extends GLDrawable {
	private final int mColor;

	public ColorGLDrawable(int color) {
		mColor = color;
	}

	@Override
	public void draw(GLCanvas canvas) {
		int alpha = (mColor >>> 24) * getAlpha() / 255;
		canvas.getCanvas().drawRect(getBounds(), canvas.paint((alpha << 24) | (mColor & 0xFFFFFF)));
	}
}

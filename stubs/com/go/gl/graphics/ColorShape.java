// Stand-in for the outside GL UI framework (com.go.gl), written from the project's callers: GL
// primitives in one color. Vertices are x, y pairs with y pointing up, as in GL.
package com.go.gl.graphics;

import android.graphics.Paint;
import android.graphics.Path;

import javax.microedition.khronos.opengles.GL10;

public class ColorShape {
	private final int mColor;

	public ColorShape(int color) {
		mColor = color;
	}

	/** Lines for GL_LINES / GL_LINE_STRIP / GL_LINE_LOOP, else the filled outline of the points. */
	public void draw(GLCanvas canvas, int mode, float[] vertices, int first, int count, boolean unused) {
		Paint paint = canvas.paint(mColor);
		if (mode == GL10.GL_LINES) {
			paint.setStyle(Paint.Style.STROKE);
			for (int i = first; i + 1 < first + count; i += 2) {
				canvas.getCanvas().drawLine(vertices[2 * i], -vertices[2 * i + 1], vertices[2 * i + 2],
						-vertices[2 * i + 3], paint);
			}
			return;
		}
		Path path = new Path();
		for (int i = first; i < first + count; i++) {
			if (i == first) {
				path.moveTo(vertices[2 * i], -vertices[2 * i + 1]);
			} else {
				path.lineTo(vertices[2 * i], -vertices[2 * i + 1]);
			}
		}
		if (mode == GL10.GL_LINE_STRIP || mode == GL10.GL_LINE_LOOP) {
			paint.setStyle(Paint.Style.STROKE);
			if (mode == GL10.GL_LINE_LOOP) {
				path.close();
			}
		}
		canvas.getCanvas().drawPath(path, paint);
	}
}

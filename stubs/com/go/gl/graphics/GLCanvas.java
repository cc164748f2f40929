// Stand-in for the outside GL UI framework (com.go.gl), written from the project's callers: the GL
// canvas, drawing in 2D through an android.graphics.Canvas. A global alpha multiplies everything
// drawn; save/restore also keep alpha and blend mode; 3D rotations are flattened onto the plane.
package com.go.gl.graphics;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.View;

import java.util.ArrayList;

public class GLCanvas {
	private static long sLastDrawingTime;

	private Canvas mCanvas;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
	private int mAlpha = 255;
	private int mDrawColor = 0xFFFFFFFF;
	private PorterDuff.Mode mBlendMode;
	/** alpha and blend mode before each save, and the targets that framebuffers replaced. */
	private final ArrayList<Object[]> mStates = new ArrayList<Object[]>();
	private final ArrayList<Object[]> mTargets = new ArrayList<Object[]>();

	public GLCanvas(Canvas canvas) {
		mCanvas = canvas;
	}

	/** The android canvas drawn on now (a framebuffer's while one is bound). */
	public Canvas getCanvas() {
		return mCanvas;
	}

	/** Draws into another canvas until unbindTarget (framebuffers). */
	void bindTarget(Canvas target) {
		mTargets.add(new Object[] { mCanvas, mStates.size(), mBlendMode });
		mCanvas = target;
		mBlendMode = null;
	}

	void unbindTarget() {
		Object[] previous = mTargets.remove(mTargets.size() - 1);
		mCanvas = (Canvas) previous[0];
		mBlendMode = (PorterDuff.Mode) previous[2];
	}

	// ---- state

	public int save() {
		mStates.add(new Object[] { mAlpha, mBlendMode });
		return mCanvas.save();
	}

	public int saveLayer(float left, float top, float right, float bottom, int flags) {
		mStates.add(new Object[] { mAlpha, mBlendMode });
		return mCanvas.saveLayer(left, top, right, bottom, null);
	}

	public void restore() {
		if (!mStates.isEmpty()) {
			Object[] state = mStates.remove(mStates.size() - 1);
			mAlpha = (Integer) state[0];
			mBlendMode = (PorterDuff.Mode) state[1];
		}
		mCanvas.restore();
	}

	public void restoreToCount(int count) {
		while (mCanvas.getSaveCount() > count && mCanvas.getSaveCount() > 1) {
			restore();
		}
	}

	/** Back to the untransformed state of the current target, fully opaque. */
	public void reset() {
		mCanvas.setMatrix(null);
		mAlpha = 255;
	}

	public void setAlpha(int alpha) {
		mAlpha = Math.max(0, Math.min(255, alpha));
	}

	public int getAlpha() {
		return mAlpha;
	}

	/** Scales the current alpha by alpha / 255. */
	public void multiplyAlpha(int alpha) {
		mAlpha = mAlpha * Math.max(0, Math.min(255, alpha)) / 255;
	}

	public void setDrawColor(int color) {
		mDrawColor = color;
	}

	public void setBlendMode(PorterDuff.Mode mode) {
		mBlendMode = mode;
	}

	public void setCullFaceEnabled(boolean enabled) {
	}

	public int getViewportWidth() {
		return mCanvas.getWidth();
	}

	public int getViewportHeight() {
		return mCanvas.getHeight();
	}

	/** Milliseconds since the previous call. */
	public long getDeltaDrawingTime() {
		long now = SystemClock.uptimeMillis();
		long delta = sLastDrawingTime == 0 ? 0 : now - sLastDrawingTime;
		sLastDrawingTime = now;
		return delta;
	}

	// ---- transforms and clip

	public void translate(float dx, float dy) {
		mCanvas.translate(dx, dy);
	}

	public void scale(float sx, float sy) {
		mCanvas.scale(sx, sy);
	}

	public void scale(float sx, float sy, float px, float py) {
		mCanvas.scale(sx, sy, px, py);
	}

	public void rotate(float degrees) {
		mCanvas.rotate(degrees);
	}

	public void rotate(float degrees, float px, float py) {
		mCanvas.rotate(degrees, px, py);
	}

	/** A rotation about (x, y, z), seen flat: about z it turns, about x or y it shrinks that axis. */
	public void rotateAxisAngle(float degrees, float x, float y, float z) {
		double length = Math.sqrt(x * x + y * y + z * z);
		if (length == 0) {
			return;
		}
		float cos = (float) Math.cos(Math.toRadians(degrees));
		float ax = (float) (Math.abs(x) / length);
		float ay = (float) (Math.abs(y) / length);
		float az = (float) (z / length);
		if (Math.abs(az) > 0.999f) {
			mCanvas.rotate(-degrees * Math.signum(az));
		} else {
			mCanvas.scale(ay * cos + (1 - ay), ax * cos + (1 - ax));
		}
	}

	public void concat(Matrix matrix) {
		mCanvas.concat(matrix);
	}

	public void clipRect(float left, float top, float right, float bottom) {
		mCanvas.clipRect(left, top, right, bottom);
	}

	public void clipRect(Rect rect) {
		mCanvas.clipRect(rect);
	}

	public void clipRect(RectF rect) {
		mCanvas.clipRect(rect);
	}

	// ---- drawing

	/** A paint in the given color, faded by the canvas alpha, in the current blend mode. */
	Paint paint(int color) {
		mPaint.reset();
		mPaint.setFlags(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
		mPaint.setColor(color);
		mPaint.setAlpha((color >>> 24) * mAlpha / 255);
		mPaint.setXfermode(mBlendMode == null ? null : new PorterDuffXfermode(mBlendMode));
		return mPaint;
	}

	public void fillRect(float left, float top, float right, float bottom) {
		mCanvas.drawRect(left, top, right, bottom, paint(mDrawColor));
	}

	/** The outline of the rectangle, one pixel wide. */
	public void drawRect(float left, float top, float right, float bottom) {
		Paint paint = paint(mDrawColor);
		paint.setStyle(Paint.Style.STROKE);
		mCanvas.drawRect(left, top, right, bottom, paint);
	}

	/** Draws a drawable in its bounds, faded by the canvas alpha. */
	public void drawDrawable(Drawable drawable) {
		if (mAlpha <= 0) {
			return;
		}
		if (drawable instanceof GLDrawable) {
			((GLDrawable) drawable).draw(this);
		} else if (drawable instanceof BitmapDrawable && mBlendMode == null) {
			BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
			int old = bitmapDrawable.getAlpha();
			bitmapDrawable.setAlpha(old * mAlpha / 255);
			bitmapDrawable.draw(mCanvas);
			bitmapDrawable.setAlpha(old);
		} else {
			int count = mAlpha < 255 || mBlendMode != null
					? mCanvas.saveLayer(new RectF(drawable.getBounds()), paint(0xFFFFFFFF))
					: mCanvas.save();
			drawable.draw(mCanvas);
			mCanvas.restoreToCount(count);
		}
	}

	/** Draws a laid-out android view at the origin, faded by the canvas alpha. */
	public void drawView(View view) {
		if (mAlpha <= 0) {
			return;
		}
		int count = mAlpha < 255 || mBlendMode != null
				? mCanvas.saveLayer(0, 0, view.getWidth(), view.getHeight(), paint(0xFFFFFFFF))
				: mCanvas.save();
		view.draw(mCanvas);
		mCanvas.restoreToCount(count);
	}

	/** Runs GL code at this point of the drawing. */
	public void addRenderable(Renderable renderable, Object context) {
		renderable.run(SystemClock.uptimeMillis(), context instanceof RenderContext ? (RenderContext) context : null);
	}
}

package com.melviria.launcherstyleoppof5theme.workspace.xscreen.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.view.MotionEvent;
import android.view.View;

/**
 * Picks a colour: a saturation/value square, a hue bar on the right and, when alpha is enabled,
 * an alpha bar below.
 */
public class ColorPickerView extends View {

	public interface OnColorChangedListener {
		void onColorChanged(int color);
	}

	private static final int[] HUES = { 0xFFFF0000, 0xFFFFFF00, 0xFF00FF00, 0xFF00FFFF, 0xFF0000FF,
			0xFFFF00FF, 0xFFFF0000 };

	private final float[] hsv = new float[3];
	private int alpha = 255;
	private boolean alphaEnabled;
	private OnColorChangedListener listener;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF square = new RectF();
	private final RectF hueBar = new RectF();
	private final RectF alphaBar = new RectF();
	/** 0 none, 1 square, 2 hue bar, 3 alpha bar: the part the current touch started on. */
	private int dragging;

	public ColorPickerView(Context context) {
		super(context);
	}

	public void setOnColorChangedListener(OnColorChangedListener listener) {
		this.listener = listener;
	}

	public void setColor(int color) {
		Color.colorToHSV(color, hsv);
		alpha = Color.alpha(color);
		invalidate();
	}

	public int getColor() {
		return Color.HSVToColor(alphaEnabled ? alpha : 255, hsv);
	}

	public void setAlphaEnabled(boolean enabled) {
		alphaEnabled = enabled;
		requestLayout();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		int bar = width / 8;
		setMeasuredDimension(width, width - bar + (alphaEnabled ? bar + bar / 2 : 0));
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		int bar = w / 8;
		float side = w - bar - bar / 2f;
		square.set(0, 0, side, side);
		hueBar.set(w - bar, 0, w, side);
		alphaBar.set(0, side + bar / 2f, w, side + bar / 2f + bar);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int hueColor = Color.HSVToColor(new float[] { hsv[0], 1, 1 });
		paint.setShader(new LinearGradient(square.left, 0, square.right, 0, 0xFFFFFFFF, hueColor, Shader.TileMode.CLAMP));
		canvas.drawRect(square, paint);
		paint.setShader(new LinearGradient(0, square.top, 0, square.bottom, 0x00000000, 0xFF000000, Shader.TileMode.CLAMP));
		canvas.drawRect(square, paint);
		paint.setShader(new LinearGradient(0, hueBar.top, 0, hueBar.bottom, HUES, null, Shader.TileMode.CLAMP));
		canvas.drawRect(hueBar, paint);
		if (alphaEnabled) {
			int opaque = Color.HSVToColor(hsv);
			paint.setShader(new LinearGradient(alphaBar.left, 0, alphaBar.right, 0, opaque & 0x00FFFFFF, opaque,
					Shader.TileMode.CLAMP));
			canvas.drawRect(alphaBar, paint);
		}
		paint.setShader(null);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(3);
		paint.setColor(0xFFFFFFFF);
		float x = square.left + hsv[1] * square.width();
		float y = square.top + (1 - hsv[2]) * square.height();
		canvas.drawCircle(x, y, square.width() / 40 + 4, paint);
		float hy = hueBar.top + hsv[0] / 360f * hueBar.height();
		canvas.drawRect(hueBar.left, hy - 2, hueBar.right, hy + 2, paint);
		if (alphaEnabled) {
			float ax = alphaBar.left + alpha / 255f * alphaBar.width();
			canvas.drawRect(ax - 2, alphaBar.top, ax + 2, alphaBar.bottom, paint);
		}
		paint.setStyle(Paint.Style.FILL);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			dragging = square.contains(x, y) ? 1 : hueBar.contains(x, y) ? 2
					: alphaEnabled && alphaBar.contains(x, y) ? 3 : 0;
		}
		switch (dragging) {
		case 1:
			hsv[1] = clamp((x - square.left) / square.width());
			hsv[2] = 1 - clamp((y - square.top) / square.height());
			break;
		case 2:
			hsv[0] = clamp((y - hueBar.top) / hueBar.height()) * 359.9f;
			break;
		case 3:
			alpha = (int) (clamp((x - alphaBar.left) / alphaBar.width()) * 255);
			break;
		default:
			return false;
		}
		invalidate();
		if (listener != null) {
			listener.onColorChanged(getColor());
		}
		return true;
	}

	private static float clamp(float value) {
		return Math.max(0, Math.min(1, value));
	}
}

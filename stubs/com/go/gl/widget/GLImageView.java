// Stand-in for the outside GL UI framework (com.go.gl), written from the project's callers: a GL
// view drawing one drawable (android:src), scaled as android.widget.ImageView does.
package com.go.gl.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.go.gl.graphics.GLCanvas;
import com.go.gl.view.GLView;

public class GLImageView extends GLView {
	/** In the order of android:scaleType's values. */
	public enum ScaleType {
		MATRIX, FIT_XY, FIT_START, FIT_CENTER, FIT_END, CENTER, CENTER_CROP, CENTER_INSIDE
	}

	/** android:src and android:scaleType, sorted as obtainStyledAttributes needs. */
	private static final int[] ATTRS = { android.R.attr.src, android.R.attr.scaleType };

	private Drawable mDrawable;
	private ScaleType mScaleType = ScaleType.FIT_CENTER;

	public GLImageView(Context context) {
		this(context, null);
	}

	public GLImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs, ATTRS);
			int scaleType = a.getInt(1, -1);
			if (scaleType >= 0) {
				mScaleType = ScaleType.values()[scaleType];
			}
			setImageDrawable(a.getDrawable(0));
			a.recycle();
		}
	}

	public Drawable getDrawable() {
		return mDrawable;
	}

	public void setImageDrawable(Drawable drawable) {
		if (mDrawable != null) {
			mDrawable.setCallback(null);
		}
		mDrawable = drawable;
		if (drawable != null) {
			drawable.setCallback(this);
			if (drawable.isStateful()) {
				drawable.setState(getDrawableState());
			}
		}
		requestLayout();
		invalidate();
	}

	public void setImageBitmap(Bitmap bitmap) {
		setImageDrawable(bitmap == null ? null : new BitmapDrawable(getResources(), bitmap));
	}

	public void setImageResource(int resId) {
		setImageDrawable(resId == 0 ? null : getResources().getDrawable(resId));
	}

	public void setScaleType(ScaleType scaleType) {
		mScaleType = scaleType;
		invalidate();
	}

	@Override
	protected void refreshDrawableState() {
		if (mDrawable != null && mDrawable.isStateful()) {
			mDrawable.setState(getDrawableState());
		}
		super.refreshDrawableState();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = mDrawable == null ? 0 : Math.max(0, mDrawable.getIntrinsicWidth());
		int height = mDrawable == null ? 0 : Math.max(0, mDrawable.getIntrinsicHeight());
		width = Math.max(width + mPaddingLeft + mPaddingRight, getSuggestedMinimumWidth());
		height = Math.max(height + mPaddingTop + mPaddingBottom, getSuggestedMinimumHeight());
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(GLCanvas canvas) {
		Drawable drawable = getDrawable();
		if (drawable == null) {
			return;
		}
		float contentWidth = getWidth() - mPaddingLeft - mPaddingRight;
		float contentHeight = getHeight() - mPaddingTop - mPaddingBottom;
		int width = drawable.getIntrinsicWidth();
		int height = drawable.getIntrinsicHeight();
		if (width <= 0 || height <= 0 || mScaleType == ScaleType.FIT_XY) {
			width = (int) contentWidth;
			height = (int) contentHeight;
		}
		drawable.setBounds(0, 0, width, height);
		Matrix matrix = new Matrix();
		RectF src = new RectF(0, 0, width, height);
		RectF dst = new RectF(0, 0, contentWidth, contentHeight);
		switch (mScaleType) {
		case FIT_START:
			matrix.setRectToRect(src, dst, Matrix.ScaleToFit.START);
			break;
		case FIT_CENTER:
			matrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
			break;
		case FIT_END:
			matrix.setRectToRect(src, dst, Matrix.ScaleToFit.END);
			break;
		case CENTER:
			matrix.setTranslate(Math.round((contentWidth - width) / 2), Math.round((contentHeight - height) / 2));
			break;
		case CENTER_CROP:
		case CENTER_INSIDE:
			float scale = mScaleType == ScaleType.CENTER_CROP
					? Math.max(contentWidth / width, contentHeight / height)
					: Math.min(1f, Math.min(contentWidth / width, contentHeight / height));
			matrix.setScale(scale, scale);
			matrix.postTranslate(Math.round((contentWidth - width * scale) / 2),
					Math.round((contentHeight - height * scale) / 2));
			break;
		default:
			break;
		}
		int count = canvas.save();
		canvas.translate(mPaddingLeft, mPaddingTop);
		canvas.clipRect(0, 0, contentWidth, contentHeight);
		canvas.concat(matrix);
		canvas.drawDrawable(drawable);
		canvas.restoreToCount(count);
	}
}

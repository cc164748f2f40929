// Stand-in for the outside GL UI framework (com.go.gl), written from the project's callers: GL text,
// shown by an android TextView that reads the layout's text attributes (text, textSize,
// textColor, gravity, background, padding...) and draws the text.
package com.go.gl.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.go.gl.view.GLViewWrapper;

public class GLTextView extends GLViewWrapper {
	private final TextView mTextView;

	public GLTextView(Context context) {
		this(context, null);
	}

	public GLTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTextView = createTextView(context, attrs);
		// the text view draws the background and keeps the padding
		super.setBackgroundDrawable(null);
		super.setPadding(0, 0, 0, 0);
		setView(mTextView);
	}

	protected TextView createTextView(Context context, AttributeSet attrs) {
		return new TextView(context, attrs);
	}

	public TextView getTextView() {
		return mTextView;
	}

	public CharSequence getText() {
		return mTextView.getText();
	}

	public void setText(CharSequence text) {
		mTextView.setText(text);
		invalidate();
	}

	public void setText(int resId) {
		mTextView.setText(resId);
		invalidate();
	}

	public void setTextColor(int color) {
		mTextView.setTextColor(color);
		invalidate();
	}

	public void setTextColor(ColorStateList colors) {
		mTextView.setTextColor(colors);
		invalidate();
	}

	/** Size in sp, as TextView.setTextSize. */
	public void setTextSize(float size) {
		mTextView.setTextSize(size);
	}

	public void setGravity(int gravity) {
		mTextView.setGravity(gravity);
		invalidate();
	}

	public void showTextShadow() {
		mTextView.setShadowLayer(2, 0, 1, 0xB0000000);
		invalidate();
	}

	public void hideTextShadow() {
		mTextView.setShadowLayer(0, 0, 0, 0);
		invalidate();
	}

	/** Text changes are drawn on the next frame either way. */
	public void setUseDeferredInvalidate(boolean deferred) {
	}

	@Override
	public void setBackgroundDrawable(Drawable background) {
		if (mTextView == null) {
			super.setBackgroundDrawable(background);
		} else {
			mTextView.setBackground(background);
			invalidate();
		}
	}

	@Override
	public Drawable getBackground() {
		return mTextView.getBackground();
	}

	@Override
	public void setPadding(int left, int top, int right, int bottom) {
		if (mTextView == null) {
			super.setPadding(left, top, right, bottom);
		} else {
			mTextView.setPadding(left, top, right, bottom);
		}
	}

	@Override
	public int getPaddingLeft() {
		return mTextView.getPaddingLeft();
	}

	@Override
	public int getPaddingTop() {
		return mTextView.getPaddingTop();
	}

	@Override
	public int getPaddingRight() {
		return mTextView.getPaddingRight();
	}

	@Override
	public int getPaddingBottom() {
		return mTextView.getPaddingBottom();
	}
}

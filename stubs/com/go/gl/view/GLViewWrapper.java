// Stand-in for the outside GL UI framework (com.go.gl), written from the project's callers: a GL
// view showing an android View, which it measures, lays out and draws in its own bounds.
package com.go.gl.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.go.gl.graphics.GLCanvas;

public class GLViewWrapper extends GLView {
	/** Holds the android view and tells this wrapper when the view asks for a new layout. */
	private final FrameLayout mHost;
	private View mView;

	public GLViewWrapper(Context context) {
		this(context, null);
	}

	public GLViewWrapper(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public GLViewWrapper(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mHost = new FrameLayout(context) {
			@Override
			public void requestLayout() {
				super.requestLayout();
				GLViewWrapper.this.requestLayout();
			}
		};
	}

	public View getView() {
		return mView;
	}

	public void setView(View view) {
		setView(view, view.getLayoutParams());
	}

	public void setView(View view, ViewGroup.LayoutParams params) {
		mHost.removeAllViews();
		mView = view;
		if (view != null) {
			// callers pass null for "no particular params"
			mHost.addView(view, params != null ? params : new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
		requestLayout();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int horizontal = mPaddingLeft + mPaddingRight;
		int vertical = mPaddingTop + mPaddingBottom;
		mHost.measure(GLViewGroup.getChildMeasureSpec(widthMeasureSpec, horizontal, ViewGroup.LayoutParams.WRAP_CONTENT),
				GLViewGroup.getChildMeasureSpec(heightMeasureSpec, vertical, ViewGroup.LayoutParams.WRAP_CONTENT));
		setMeasuredDimension(
				resolveSize(Math.max(mHost.getMeasuredWidth() + horizontal, getSuggestedMinimumWidth()), widthMeasureSpec),
				resolveSize(Math.max(mHost.getMeasuredHeight() + vertical, getSuggestedMinimumHeight()), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		int width = right - left - mPaddingLeft - mPaddingRight;
		int height = bottom - top - mPaddingTop - mPaddingBottom;
		if (mHost.getMeasuredWidth() != width || mHost.getMeasuredHeight() != height) {
			mHost.measure(View.MeasureSpec.makeMeasureSpec(Math.max(0, width), View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(Math.max(0, height), View.MeasureSpec.EXACTLY));
		}
		mHost.layout(0, 0, width, height);
	}

	@Override
	protected void onDraw(GLCanvas canvas) {
		if (mView != null) {
			if (mHost.isLayoutRequested()) {
				onLayout(false, mLeft, mTop, mRight, mBottom);
			}
			canvas.translate(mPaddingLeft, mPaddingTop);
			canvas.drawView(mHost);
			canvas.translate(-mPaddingLeft, -mPaddingTop);
		}
	}

	@Override
	public void setPressed(boolean pressed) {
		super.setPressed(pressed);
		if (mView != null) {
			mView.setPressed(pressed);
		}
	}

	@Override
	public void setSelected(boolean selected) {
		super.setSelected(selected);
		if (mView != null) {
			mView.setSelected(selected);
		}
	}

	@Override
	public boolean isClickable() {
		return super.isClickable() || mView != null && mView.isClickable();
	}

	/** The GL click listener, then the android view's own. */
	@Override
	public boolean performClick() {
		boolean handled = super.performClick();
		if (mView != null && mView.hasOnClickListeners()) {
			handled |= mView.performClick();
		}
		return handled;
	}
}

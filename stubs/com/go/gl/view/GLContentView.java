// Stand-in for the outside GL UI framework (com.go.gl), written from the project's callers: the
// android View that hosts the GL view tree. It lays the tree out to its own size, draws it through
// a GLCanvas over the android Canvas it is given, and hands its touch events to the tree.
package com.go.gl.view;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.go.gl.graphics.GLCanvas;

public class GLContentView extends View implements GLViewParent {
	/** Holds the content views, stacked as added. */
	private final GLFrameLayout mRoot;

	public GLContentView(Context context, boolean translucent) {
		super(context);
		mRoot = new GLFrameLayout(context);
		mRoot.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		mRoot.mParent = this;
	}

	/** Replaces the content with the given view. */
	public void setContentView(GLView view) {
		mRoot.removeAllViews();
		addContentView(view);
	}

	/** Adds a view above the content. */
	public void addContentView(GLView view) {
		mRoot.addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));
	}

	public GLView getContentView() {
		return mRoot;
	}

	/** The android views laid over the GL surface; wrapped views draw in the GL tree here instead. */
	public void setOverlayedViewGroup(FrameLayout viewGroup) {
	}

	/** Switches between an opaque and a translucent surface: nothing to do on an android Canvas. */
	public void changePixelFormat(boolean translucent) {
	}

	public GLViewParent getGLParent() {
		return null;
	}

	@Override
	public void invalidate() {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			super.invalidate();
		} else {
			postInvalidate();
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		layoutRoot();
	}

	private void layoutRoot() {
		mRoot.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY));
		mRoot.layout(0, 0, getWidth(), getHeight());
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mRoot.isLayoutRequested() || mRoot.getWidth() != getWidth()
				|| mRoot.getHeight() != getHeight()) {
			layoutRoot();
		}
		mRoot.computeScroll();
		mRoot.draw(new GLCanvas(canvas));
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		return mRoot.dispatchTouchEvent(event);
	}
}

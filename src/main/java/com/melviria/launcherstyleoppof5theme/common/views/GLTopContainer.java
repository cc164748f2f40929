/*
 * Root GL frame layout that places children at absolute positions taken from
 * ContainerLayoutParams, hands all touch handling to a DragController, and can capture its own
 * rendering. Between beginCapture and endCapture, each dispatchDraw renders the children into a
 * framebuffer the size of the container, and getCapturedDrawable returns the latest result.
 * requestCapture instead asks one view to save its drawing cache to a bitmap at the end of the
 * next draw. setDragController must be called before touches arrive, because both touch methods
 * use the controller directly.
 */
package com.melviria.launcherstyleoppof5theme.common.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.go.gl.graphics.GLCanvas;
import com.go.gl.graphics.GLDrawable;
import com.go.gl.graphics.GLFramebuffer;
import com.go.gl.view.GLFrameLayout;
import com.go.gl.view.GLView;
import com.melviria.launcherstyleoppof5theme.common.drag.DragController;
import com.melviria.launcherstyleoppof5theme.common.util.Logger;

/**
 * A two-dimensional place for display all kinds of parts.
 *
 */
public class GLTopContainer extends GLFrameLayout {

	private DragController dragController;

	/**
	 * Set by beginCapture and cleared by endCapture. dispatchDraw reads it under the container's
	 * lock.
	 */
	private boolean capturing = false;

	/**
	 * One-shot flag: the next dispatchDraw consumes it and then clears captureView and
	 * captureListener.
	 */
	private boolean pendingCapture;
	private GLView captureView;
	private OnBitmapCapturedListener captureListener;
	/**
	 * Created on first beginCapture at the container's size at that moment and reused afterwards.
	 * cleanup unregisters it.
	 */
	private GLFramebuffer framebuffer;
	private GLDrawable capturedDrawable;


	/**
	 * Create a container with the given context.
	 *
	 * @param context the application environment
	 */
	public GLTopContainer(Context context) {
		super(context);
		if (Logger.isEnabled()) Logger.logMethod(getClass(), "new", "context");
	}

	/**
	 * Create a container with the given context and attributes.
	 *
	 * @param context the application environment
	 * @param attrs specified attributes
	 */
	public GLTopContainer(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * Create a container with the given context, attributes and style.
	 *
	 * @param context the application environment
	 * @param attrs specified attributes
	 * @param defStyle style to apply to this widget's background
	 */
	public GLTopContainer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		if (Logger.isEnabled()) Logger.logMethod(getClass(), "new", "context, attrs, defStyle");
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);

		int count = getChildCount();

		// Children with ContainerLayoutParams go at their stored left and top with the params'
		// width and height. All other children fill the container. GONE children keep their
		// previous bounds.
		for (int i = 0 ; i < count ; i ++) {
			GLView child = getChildAt(i);
			if (child.getVisibility() != View.GONE) {
				ViewGroup.LayoutParams lp = child.getLayoutParams();
				if (lp instanceof ContainerLayoutParams) {
					ContainerLayoutParams flp = (ContainerLayoutParams) lp;
					child.layout(flp.left, flp.top, flp.left + flp.width, flp.top + flp.height);
				} else {
					child.layout(0, 0, r-l, b-t);
				}
			}
		}
	}

	/**
	 * Set drag controller.
	 */
	public void setDragController(DragController dragController) {
		this.dragController = dragController;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
		return dragController.onInterceptTouchEvent(e);
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		return dragController.onTouchEvent(e);
	}

	@Override
	protected void dispatchDraw(GLCanvas canvas) {
		synchronized (this) {
			if(capturing) {
				// Redirects children into the framebuffer, cleared to transparent, with the canvas
				// state saved and reset for the off-screen pass.
				framebuffer.bind(canvas);
				framebuffer.setClearColorOnBind(Color.TRANSPARENT);
				canvas.save();
				canvas.reset();
			}
			super.dispatchDraw(canvas);
			if(capturing) {
				canvas.restore();
				framebuffer.unbind(canvas);
				// Replaced after every captured frame, so it always holds the latest render.
				capturedDrawable = framebuffer.getDrawable();
			}
		}

		if(pendingCapture) {
			pendingCapture = false;
			// The drawing cache is forced on only for the save, then set back to its earlier
			// state.
			boolean flag = captureView.isDrawingCacheEnabled();
			captureView.setDrawingCacheEnabled(true);
			captureView.saveDrawingCacheToBitmap(canvas, captureListener);
			captureView.setDrawingCacheEnabled(flag);

			captureView = null;
			captureListener = null;
		}

	}

	/**
	 * Absolute placement params: onLayout here and in GLTopCoverView read left and top together
	 * with the inherited width and height.
	 */
	public static class ContainerLayoutParams extends FrameLayout.LayoutParams {
		public int top;
		public int left;
		public boolean pinned = false;

		public ContainerLayoutParams(int width, int height) {
			super(width, height);
		}
	}

	public void requestCapture(GLView view ,OnBitmapCapturedListener listener) {
		captureView = view;
		captureListener = listener;
		pendingCapture = true;
		invalidate();
	}

	public void beginCapture() {
		if(framebuffer == null) {
			framebuffer = new GLFramebuffer(this.getWidth(), this.getHeight(), true, 0, 0, false);
			framebuffer.register();
		}
		capturing = true;
	}

	/**
	 * Only stops rendering into the framebuffer; the last captured drawable stays available.
	 */
	public void endCapture() {
		capturing = false;
	}

	public GLDrawable getCapturedDrawable() {
		return capturedDrawable;
	}

	@Override
	public void cleanup() {
		super.cleanup();
		if(framebuffer != null) {
			framebuffer.unregister();
			framebuffer.clear();
		}
	}

}

// Stand-in for the outside GL UI framework (com.go.gl), written from the project's callers: a
// GLView holding children, behaving like android.view.ViewGroup.
package com.go.gl.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.go.gl.graphics.GLCanvas;

import java.util.ArrayList;

public class GLViewGroup extends GLView implements GLViewParent {
	private final ArrayList<GLView> mChildren = new ArrayList<GLView>();
	/** Bit 0: children are clipped to their bounds. */
	protected int mGroupFlags = 1;
	private GLView mTouchTarget;

	public GLViewGroup(Context context) {
		super(context);
	}

	public GLViewGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GLViewGroup(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	// ---- children

	public int getChildCount() {
		return mChildren.size();
	}

	public GLView getChildAt(int index) {
		return index < 0 || index >= mChildren.size() ? null : mChildren.get(index);
	}

	public int indexOfChild(GLView child) {
		return mChildren.indexOf(child);
	}

	public void addView(GLView child) {
		addView(child, -1);
	}

	public void addView(GLView child, int index) {
		ViewGroup.LayoutParams params = child.getLayoutParams();
		addView(child, index, params != null ? params : generateDefaultLayoutParams());
	}

	public void addView(GLView child, int width, int height) {
		ViewGroup.LayoutParams params = generateDefaultLayoutParams();
		params.width = width;
		params.height = height;
		addView(child, -1, params);
	}

	public void addView(GLView child, ViewGroup.LayoutParams params) {
		addView(child, -1, params);
	}

	public void addView(GLView child, int index, ViewGroup.LayoutParams params) {
		addViewInLayout(child, index, params, false);
		requestLayout();
		invalidate();
	}

	protected boolean addViewInLayout(GLView child, int index, ViewGroup.LayoutParams params,
			boolean preventRequestLayout) {
		if (child.mParent != null) {
			throw new IllegalStateException("The specified child already has a parent.");
		}
		if (!checkLayoutParams(params)) {
			params = generateLayoutParams(params);
		}
		child.setLayoutParamsQuietly(params);
		child.mParent = this;
		if (index < 0 || index > mChildren.size()) {
			mChildren.add(child);
		} else {
			mChildren.add(index, child);
		}
		return true;
	}

	public void removeView(GLView child) {
		removeViewInLayout(child);
		requestLayout();
		invalidate();
	}

	public void removeViewInLayout(GLView child) {
		int index = mChildren.indexOf(child);
		if (index >= 0) {
			removeViewsInLayout(index, 1);
		}
	}

	public void removeViewAt(int index) {
		removeViews(index, 1);
	}

	public void removeViews(int start, int count) {
		removeViewsInLayout(start, count);
		requestLayout();
		invalidate();
	}

	public void removeViewsInLayout(int start, int count) {
		for (int i = start + count - 1; i >= start; i--) {
			GLView child = mChildren.remove(i);
			if (child == mTouchTarget) {
				mTouchTarget = null;
			}
			child.mParent = null;
			child.onDetachedFromWindow();
		}
	}

	public void removeAllViews() {
		removeAllViewsInLayout();
		requestLayout();
		invalidate();
	}

	public void removeAllViewsInLayout() {
		removeViewsInLayout(0, mChildren.size());
	}

	public void clearDisappearingChildren() {
	}

	@Override
	public GLView findViewById(int id) {
		GLView found = super.findViewById(id);
		for (int i = 0; found == null && i < mChildren.size(); i++) {
			found = mChildren.get(i).findViewById(id);
		}
		return found;
	}

	@Override
	protected void dispatchSetPressed(boolean pressed) {
		for (GLView child : mChildren) {
			if (!pressed || (!child.isClickable() && !child.isLongClickable())) {
				child.setPressed(pressed);
			}
		}
	}

	@Override
	protected void dispatchSetSelected(boolean selected) {
		for (GLView child : mChildren) {
			child.setSelected(selected);
		}
	}

	@Override
	public void cleanup() {
		for (int i = mChildren.size() - 1; i >= 0 && i < mChildren.size(); i--) {
			mChildren.get(i).cleanup();
		}
		super.cleanup();
	}

	// ---- layout params

	protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
		return new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
		return new ViewGroup.MarginLayoutParams(getContext(), attrs);
	}

	protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
		return p;
	}

	protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
		return p != null;
	}

	// ---- measure and layout

	protected void measureChildren(int widthMeasureSpec, int heightMeasureSpec) {
		for (GLView child : mChildren) {
			if (child.getVisibility() != GONE) {
				measureChild(child, widthMeasureSpec, heightMeasureSpec);
			}
		}
	}

	protected void measureChild(GLView child, int parentWidthMeasureSpec, int parentHeightMeasureSpec) {
		ViewGroup.LayoutParams lp = child.getLayoutParams();
		child.measure(
				getChildMeasureSpec(parentWidthMeasureSpec, mPaddingLeft + mPaddingRight, lp.width),
				getChildMeasureSpec(parentHeightMeasureSpec, mPaddingTop + mPaddingBottom, lp.height));
	}

	protected void measureChildWithMargins(GLView child, int parentWidthMeasureSpec, int widthUsed,
			int parentHeightMeasureSpec, int heightUsed) {
		ViewGroup.LayoutParams lp = child.getLayoutParams();
		int[] m = margins(lp);
		child.measure(
				getChildMeasureSpec(parentWidthMeasureSpec,
						mPaddingLeft + mPaddingRight + m[0] + m[2] + widthUsed, lp.width),
				getChildMeasureSpec(parentHeightMeasureSpec,
						mPaddingTop + mPaddingBottom + m[1] + m[3] + heightUsed, lp.height));
	}

	/** left, top, right, bottom margins of the params (0 if they have none). */
	static int[] margins(ViewGroup.LayoutParams lp) {
		if (lp instanceof ViewGroup.MarginLayoutParams) {
			ViewGroup.MarginLayoutParams m = (ViewGroup.MarginLayoutParams) lp;
			return new int[] { m.leftMargin, m.topMargin, m.rightMargin, m.bottomMargin };
		}
		return new int[4];
	}

	public static int getChildMeasureSpec(int spec, int padding, int childDimension) {
		return ViewGroup.getChildMeasureSpec(spec, padding, childDimension);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		measureChildren(widthMeasureSpec, heightMeasureSpec);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
	}

	public void setClipChildren(boolean clipChildren) {
		mGroupFlags = clipChildren ? mGroupFlags | 1 : mGroupFlags & ~1;
	}

	// ---- drawing

	@Override
	protected void dispatchDraw(GLCanvas canvas) {
		long drawingTime = getDrawingTime();
		for (int i = 0; i < mChildren.size(); i++) {
			GLView child = mChildren.get(i);
			if (child.getVisibility() == VISIBLE || child.getAnimation() != null) {
				drawChild(canvas, child, drawingTime);
			}
		}
	}

	protected boolean drawChild(GLCanvas canvas, GLView child, long drawingTime) {
		child.computeScroll();
		int count = canvas.save();
		canvas.translate(child.mLeft, child.mTop);
		int alpha = child.getAlpha();
		if (child.getAnimation() != null) {
			Matrix matrix = new Matrix();
			alpha = (int) (alpha * child.applyAnimation(drawingTime, matrix));
			canvas.concat(matrix);
		}
		if ((mGroupFlags & 1) != 0) {
			canvas.clipRect(0, 0, child.getWidth(), child.getHeight());
		}
		canvas.translate(-child.mScrollX, -child.mScrollY);
		if (alpha < 255) {
			canvas.multiplyAlpha(alpha);
		}
		if ((child.getVisibility() == VISIBLE || child.getAnimation() != null) && alpha > 0) {
			child.draw(canvas);
		}
		canvas.restoreToCount(count);
		return false;
	}

	// ---- touch

	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return false;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		int action = ev.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN) {
			mTouchTarget = null;
		}
		boolean intercepted = false;
		if (action == MotionEvent.ACTION_DOWN || mTouchTarget != null) {
			intercepted = onInterceptTouchEvent(ev);
		}
		if (action == MotionEvent.ACTION_DOWN && !intercepted) {
			PointF local = new PointF();
			for (int i = mChildren.size() - 1; i >= 0; i--) {
				GLView child = mChildren.get(i);
				// a hidden child takes touches only while its animation still runs; one that ended
				// holds its last frame, as a panel that slid away does, and is out of reach
				if ((child.getVisibility() == VISIBLE
						|| child.getAnimation() != null && !child.getAnimation().hasEnded())
						&& isTransformedTouchPointInView(ev.getX(), ev.getY(), child, local)
						&& dispatchToChild(ev, child, false)) {
					mTouchTarget = child;
					return true;
				}
			}
		}
		if (mTouchTarget == null) {
			return super.dispatchTouchEvent(ev);
		}
		GLView target = mTouchTarget;
		if (intercepted) {
			mTouchTarget = null;
			return dispatchToChild(ev, target, true);
		}
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			mTouchTarget = null;
		}
		return dispatchToChild(ev, target, false);
	}

	private boolean dispatchToChild(MotionEvent ev, GLView child, boolean cancel) {
		MotionEvent event = MotionEvent.obtain(ev);
		event.offsetLocation(mScrollX - child.mLeft, mScrollY - child.mTop);
		if (cancel) {
			event.setAction(MotionEvent.ACTION_CANCEL);
		}
		boolean handled = child.dispatchTouchEvent(event);
		event.recycle();
		return handled;
	}

	/** Whether (x, y), in this group's coordinates, falls in the child; gives the child's point. */
	protected boolean isTransformedTouchPointInView(float x, float y, GLView child, PointF outLocalPoint) {
		PointF point = new PointF(x, y);
		point.x += mScrollX - child.mLeft;
		point.y += mScrollY - child.mTop;
		if (outLocalPoint != null) {
			outLocalPoint.set(point);
		}
		return child.pointInView(point.x, point.y);
	}

	@Override
	public void cancelLongPress() {
		super.cancelLongPress();
		for (GLView child : mChildren) {
			child.cancelLongPress();
		}
	}
}

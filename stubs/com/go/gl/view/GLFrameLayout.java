// Stand-in for the outside GL UI framework (com.go.gl), written from the project's callers: places
// children as android.widget.FrameLayout does (stacked, by layout_gravity and margins).
package com.go.gl.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class GLFrameLayout extends GLViewGroup {

	public GLFrameLayout(Context context) {
		super(context);
	}

	public GLFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GLFrameLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
		return new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT);
	}

	@Override
	public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
		return new FrameLayout.LayoutParams(getContext(), attrs);
	}

	@Override
	protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
		return p instanceof ViewGroup.MarginLayoutParams
				? new FrameLayout.LayoutParams((ViewGroup.MarginLayoutParams) p)
				: new FrameLayout.LayoutParams(p);
	}

	@Override
	protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
		return p instanceof FrameLayout.LayoutParams;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int maxWidth = 0;
		int maxHeight = 0;
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			GLView child = getChildAt(i);
			if (child.getVisibility() != GONE) {
				measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
				int[] m = margins(child.getLayoutParams());
				maxWidth = Math.max(maxWidth, child.getMeasuredWidth() + m[0] + m[2]);
				maxHeight = Math.max(maxHeight, child.getMeasuredHeight() + m[1] + m[3]);
			}
		}
		maxWidth = Math.max(maxWidth + mPaddingLeft + mPaddingRight, getSuggestedMinimumWidth());
		maxHeight = Math.max(maxHeight + mPaddingTop + mPaddingBottom, getSuggestedMinimumHeight());
		setMeasuredDimension(resolveSize(maxWidth, widthMeasureSpec),
				resolveSize(maxHeight, heightMeasureSpec));
		// children that fill the frame get its final size
		for (int i = 0; i < count; i++) {
			GLView child = getChildAt(i);
			ViewGroup.LayoutParams lp = child.getLayoutParams();
			if (child.getVisibility() != GONE && (lp.width == ViewGroup.LayoutParams.MATCH_PARENT
					|| lp.height == ViewGroup.LayoutParams.MATCH_PARENT)) {
				measureChildWithMargins(child,
						MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY), 0,
						MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY), 0);
			}
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		int parentLeft = mPaddingLeft;
		int parentRight = right - left - mPaddingRight;
		int parentTop = mPaddingTop;
		int parentBottom = bottom - top - mPaddingBottom;
		for (int i = 0; i < getChildCount(); i++) {
			GLView child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			ViewGroup.LayoutParams lp = child.getLayoutParams();
			int[] m = margins(lp);
			int gravity = lp instanceof FrameLayout.LayoutParams ? ((FrameLayout.LayoutParams) lp).gravity : -1;
			int[] position = place(gravity == -1 ? Gravity.TOP | Gravity.LEFT : gravity, child, m,
					parentLeft, parentTop, parentRight, parentBottom);
			child.layout(position[0], position[1], position[0] + child.getMeasuredWidth(),
					position[1] + child.getMeasuredHeight());
		}
	}

	/** Left and top of a child placed by gravity in the given space, margins included. */
	static int[] place(int gravity, GLView child, int[] m, int parentLeft, int parentTop, int parentRight,
			int parentBottom) {
		int width = child.getMeasuredWidth();
		int height = child.getMeasuredHeight();
		int absolute = Gravity.getAbsoluteGravity(gravity, 0);
		int left;
		switch (absolute & Gravity.HORIZONTAL_GRAVITY_MASK) {
		case Gravity.CENTER_HORIZONTAL:
			left = parentLeft + (parentRight - parentLeft - width) / 2 + m[0] - m[2];
			break;
		case Gravity.RIGHT:
			left = parentRight - width - m[2];
			break;
		default:
			left = parentLeft + m[0];
		}
		int top;
		switch (gravity & Gravity.VERTICAL_GRAVITY_MASK) {
		case Gravity.CENTER_VERTICAL:
			top = parentTop + (parentBottom - parentTop - height) / 2 + m[1] - m[3];
			break;
		case Gravity.BOTTOM:
			top = parentBottom - height - m[3];
			break;
		default:
			top = parentTop + m[1];
		}
		return new int[] { left, top };
	}
}

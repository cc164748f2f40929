// Stand-in for the outside GL UI framework (com.go.gl), written from the project's callers: places
// children by android.widget.RelativeLayout's rules (alignParent*, center*, above, below,
// toLeftOf, toRightOf, align*), anchors first.
package com.go.gl.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;

public class GLRelativeLayout extends GLViewGroup {
	private static final int UNSET = Integer.MIN_VALUE;
	/** left, top, right, bottom of each child, from the last measure. */
	private final IdentityHashMap<GLView, int[]> mFrames = new IdentityHashMap<GLView, int[]>();

	public static class LayoutParams extends RelativeLayout.LayoutParams {
		public LayoutParams(int width, int height) {
			super(width, height);
		}

		public LayoutParams(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		public LayoutParams(ViewGroup.LayoutParams source) {
			super(source);
		}

		public LayoutParams(ViewGroup.MarginLayoutParams source) {
			super(source);
		}
	}

	public GLRelativeLayout(Context context) {
		super(context);
	}

	public GLRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GLRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
		return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	}

	@Override
	public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
		return new LayoutParams(getContext(), attrs);
	}

	@Override
	protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
		return p instanceof ViewGroup.MarginLayoutParams ? new LayoutParams((ViewGroup.MarginLayoutParams) p)
				: new LayoutParams(p);
	}

	@Override
	protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
		return p instanceof RelativeLayout.LayoutParams;
	}

	private static int[] rules(GLView child) {
		ViewGroup.LayoutParams lp = child.getLayoutParams();
		return lp instanceof RelativeLayout.LayoutParams
				? ((RelativeLayout.LayoutParams) lp).getRules(View.LAYOUT_DIRECTION_LTR)
				: new int[RelativeLayout.CENTER_VERTICAL + 1];
	}

	/** The direct child with this id, if it is in the layout. */
	private GLView anchor(int id) {
		if (id == 0) {
			return null;
		}
		for (int i = 0; i < getChildCount(); i++) {
			GLView child = getChildAt(i);
			if (child.getId() == id && child.getVisibility() != GONE) {
				return child;
			}
		}
		return null;
	}

	/** Children ordered so that each comes after the children it is placed against. */
	private List<GLView> sortedChildren() {
		List<GLView> pending = new ArrayList<GLView>();
		for (int i = 0; i < getChildCount(); i++) {
			if (getChildAt(i).getVisibility() != GONE) {
				pending.add(getChildAt(i));
			}
		}
		List<GLView> sorted = new ArrayList<GLView>();
		while (!pending.isEmpty()) {
			boolean progress = false;
			for (int i = 0; i < pending.size(); i++) {
				GLView child = pending.get(i);
				boolean ready = true;
				for (int rule : new int[] { RelativeLayout.LEFT_OF, RelativeLayout.RIGHT_OF,
						RelativeLayout.ABOVE, RelativeLayout.BELOW, RelativeLayout.ALIGN_LEFT,
						RelativeLayout.ALIGN_TOP, RelativeLayout.ALIGN_RIGHT, RelativeLayout.ALIGN_BOTTOM }) {
					GLView anchor = anchor(rules(child)[rule]);
					ready &= anchor == null || anchor == child || sorted.contains(anchor);
				}
				if (ready) {
					sorted.add(pending.remove(i--));
					progress = true;
				}
			}
			if (!progress) {
				sorted.addAll(pending);
				pending.clear();
			}
		}
		return sorted;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int width = widthMode == MeasureSpec.UNSPECIFIED ? -1 : MeasureSpec.getSize(widthMeasureSpec);
		int height = heightMode == MeasureSpec.UNSPECIFIED ? -1 : MeasureSpec.getSize(heightMeasureSpec);
		List<GLView> children = sortedChildren();
		int[] content = placeChildren(children, width, height);
		int finalWidth = widthMode == MeasureSpec.EXACTLY ? width
				: resolveSize(Math.max(content[0] + mPaddingRight, getSuggestedMinimumWidth()), widthMeasureSpec);
		int finalHeight = heightMode == MeasureSpec.EXACTLY ? height
				: resolveSize(Math.max(content[1] + mPaddingBottom, getSuggestedMinimumHeight()), heightMeasureSpec);
		if (finalWidth != width || finalHeight != height) {
			placeChildren(children, finalWidth, finalHeight);
		}
		setMeasuredDimension(finalWidth, finalHeight);
	}

	/** Measures and places the children in a layout of the given size (-1: open); gives the far edges. */
	private int[] placeChildren(List<GLView> children, int width, int height) {
		mFrames.clear();
		int maxRight = mPaddingLeft;
		int maxBottom = mPaddingTop;
		for (GLView child : children) {
			int[] r = rules(child);
			ViewGroup.LayoutParams lp = child.getLayoutParams();
			int[] m = margins(lp);
			int[] frame = { UNSET, UNSET, UNSET, UNSET };
			constrain(frame, r, m, 0, RelativeLayout.LEFT_OF, RelativeLayout.RIGHT_OF, RelativeLayout.ALIGN_LEFT,
					RelativeLayout.ALIGN_RIGHT, RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.ALIGN_PARENT_RIGHT,
					mPaddingLeft, width < 0 ? UNSET : width - mPaddingRight);
			constrain(frame, r, m, 1, RelativeLayout.ABOVE, RelativeLayout.BELOW, RelativeLayout.ALIGN_TOP,
					RelativeLayout.ALIGN_BOTTOM, RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.ALIGN_PARENT_BOTTOM,
					mPaddingTop, height < 0 ? UNSET : height - mPaddingBottom);
			child.measure(spec(frame[0], frame[2], m[0], m[2], mPaddingLeft, width < 0 ? UNSET : width - mPaddingRight, lp.width),
					spec(frame[1], frame[3], m[1], m[3], mPaddingTop, height < 0 ? UNSET : height - mPaddingBottom, lp.height));
			boolean centerH = r[RelativeLayout.CENTER_IN_PARENT] != 0 || r[RelativeLayout.CENTER_HORIZONTAL] != 0;
			boolean centerV = r[RelativeLayout.CENTER_IN_PARENT] != 0 || r[RelativeLayout.CENTER_VERTICAL] != 0;
			position(frame, 0, child.getMeasuredWidth(), centerH && width >= 0 ? (width - child.getMeasuredWidth()) / 2 : UNSET,
					mPaddingLeft + m[0]);
			position(frame, 1, child.getMeasuredHeight(), centerV && height >= 0 ? (height - child.getMeasuredHeight()) / 2 : UNSET,
					mPaddingTop + m[1]);
			mFrames.put(child, frame);
			maxRight = Math.max(maxRight, frame[2] + m[2]);
			maxBottom = Math.max(maxBottom, frame[3] + m[3]);
		}
		return new int[] { maxRight, maxBottom };
	}

	/** Sets the start (frame[axis]) and end (frame[axis + 2]) edges that the rules of one axis fix. */
	private void constrain(int[] frame, int[] r, int[] m, int axis, int before, int after, int alignStart,
			int alignEnd, int parentStart, int parentEnd, int paddedStart, int paddedEnd) {
		int[] a = anchorFrame(r[before]);
		if (a != null) {
			frame[axis + 2] = a[axis] - anchorMargins(r[before])[axis] - m[axis + 2];
		}
		a = anchorFrame(r[after]);
		if (a != null) {
			frame[axis] = a[axis + 2] + anchorMargins(r[after])[axis + 2] + m[axis];
		}
		a = anchorFrame(r[alignStart]);
		if (a != null) {
			frame[axis] = a[axis] + m[axis];
		}
		a = anchorFrame(r[alignEnd]);
		if (a != null) {
			frame[axis + 2] = a[axis + 2] - m[axis + 2];
		}
		if (r[parentStart] != 0) {
			frame[axis] = paddedStart + m[axis];
		}
		if (r[parentEnd] != 0 && paddedEnd != UNSET) {
			frame[axis + 2] = paddedEnd - m[axis + 2];
		}
	}

	private int[] anchorFrame(int id) {
		GLView anchor = anchor(id);
		return anchor == null ? null : mFrames.get(anchor);
	}

	private int[] anchorMargins(int id) {
		return margins(anchor(id).getLayoutParams());
	}

	private static int spec(int start, int end, int startMargin, int endMargin, int paddedStart, int paddedEnd,
			int size) {
		if (start != UNSET && end != UNSET) {
			return MeasureSpec.makeMeasureSpec(Math.max(0, end - start), MeasureSpec.EXACTLY);
		}
		if (size >= 0) {
			return MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY);
		}
		int from = start != UNSET ? start : paddedStart + startMargin;
		int to = end != UNSET ? end : paddedEnd == UNSET ? UNSET : paddedEnd - endMargin;
		if (to == UNSET) {
			return MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		}
		return MeasureSpec.makeMeasureSpec(Math.max(0, to - from),
				size == ViewGroup.LayoutParams.MATCH_PARENT ? MeasureSpec.EXACTLY : MeasureSpec.AT_MOST);
	}

	private static void position(int[] frame, int axis, int size, int centered, int defaultStart) {
		if (frame[axis] == UNSET && frame[axis + 2] != UNSET) {
			frame[axis] = frame[axis + 2] - size;
		} else if (frame[axis] != UNSET && frame[axis + 2] == UNSET) {
			frame[axis + 2] = frame[axis] + size;
		} else if (frame[axis] == UNSET) {
			frame[axis] = centered != UNSET ? centered : defaultStart;
			frame[axis + 2] = frame[axis] + size;
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		for (int i = 0; i < getChildCount(); i++) {
			GLView child = getChildAt(i);
			int[] frame = mFrames.get(child);
			if (child.getVisibility() != GONE && frame != null) {
				child.layout(frame[0], frame[1], frame[2], frame[3]);
			}
		}
	}
}

// Stand-in for the outside GL UI framework (com.go.gl), written from the project's callers: places
// children in a row or column as android.widget.LinearLayout does (orientation, gravity, weight,
// margins).
package com.go.gl.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class GLLinearLayout extends GLViewGroup {
	public static final int HORIZONTAL = LinearLayout.HORIZONTAL;
	public static final int VERTICAL = LinearLayout.VERTICAL;

	private static final int[] ATTRS = sorted(android.R.attr.gravity, android.R.attr.orientation);

	private int mOrientation = HORIZONTAL;
	private int mGravity = Gravity.LEFT | Gravity.TOP;
	private int mTotalLength;

	public GLLinearLayout(Context context) {
		super(context);
	}

	public GLLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs, ATTRS);
			mOrientation = a.getInt(index(ATTRS, android.R.attr.orientation), HORIZONTAL);
			mGravity = a.getInt(index(ATTRS, android.R.attr.gravity), mGravity);
			a.recycle();
		}
	}

	@Override
	protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
		return new LinearLayout.LayoutParams(
				mOrientation == VERTICAL ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	@Override
	public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
		return new LinearLayout.LayoutParams(getContext(), attrs);
	}

	@Override
	protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
		return p instanceof ViewGroup.MarginLayoutParams
				? new LinearLayout.LayoutParams((ViewGroup.MarginLayoutParams) p)
				: new LinearLayout.LayoutParams(p);
	}

	@Override
	protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
		return p instanceof LinearLayout.LayoutParams;
	}

	private static float weight(ViewGroup.LayoutParams lp) {
		return lp instanceof LinearLayout.LayoutParams ? ((LinearLayout.LayoutParams) lp).weight : 0;
	}

	private static int childGravity(ViewGroup.LayoutParams lp) {
		return lp instanceof LinearLayout.LayoutParams ? ((LinearLayout.LayoutParams) lp).gravity : -1;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		boolean vertical = mOrientation == VERTICAL;
		int majorSpec = vertical ? heightMeasureSpec : widthMeasureSpec;
		int minorSpec = vertical ? widthMeasureSpec : heightMeasureSpec;
		int majorPadding = vertical ? mPaddingTop + mPaddingBottom : mPaddingLeft + mPaddingRight;
		int minorPadding = vertical ? mPaddingLeft + mPaddingRight : mPaddingTop + mPaddingBottom;
		boolean majorExact = MeasureSpec.getMode(majorSpec) == MeasureSpec.EXACTLY;
		int count = getChildCount();
		float totalWeight = 0;
		int total = 0;
		int maxMinor = 0;
		boolean matchMinor = false;
		for (int i = 0; i < count; i++) {
			GLView child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			ViewGroup.LayoutParams lp = child.getLayoutParams();
			int[] m = margins(lp);
			int majorMargins = vertical ? m[1] + m[3] : m[0] + m[2];
			float weight = weight(lp);
			totalWeight += weight;
			if (majorExact && weight > 0 && (vertical ? lp.height : lp.width) == 0) {
				total += majorMargins;
			} else {
				// a weighted child of size 0 in an open layout is first measured at its own size
				boolean zero = weight > 0 && (vertical ? lp.height : lp.width) == 0;
				if (zero) {
					setMajor(lp, vertical, ViewGroup.LayoutParams.WRAP_CONTENT);
				}
				int used = totalWeight == 0 ? total : 0;
				measureChildWithMargins(child, widthMeasureSpec, vertical ? 0 : used,
						heightMeasureSpec, vertical ? used : 0);
				if (zero) {
					setMajor(lp, vertical, 0);
				}
				total += major(child, vertical) + majorMargins;
			}
			maxMinor = Math.max(maxMinor, minor(child, vertical) + (vertical ? m[0] + m[2] : m[1] + m[3]));
			matchMinor |= (vertical ? lp.width : lp.height) == ViewGroup.LayoutParams.MATCH_PARENT;
		}
		int majorSize = resolveSize(Math.max(total + majorPadding,
				vertical ? getSuggestedMinimumHeight() : getSuggestedMinimumWidth()), majorSpec);
		int delta = majorSize - total - majorPadding;
		if (totalWeight > 0 && delta != 0) {
			total = 0;
			float weightLeft = totalWeight;
			for (int i = 0; i < count; i++) {
				GLView child = getChildAt(i);
				if (child.getVisibility() == GONE) {
					continue;
				}
				ViewGroup.LayoutParams lp = child.getLayoutParams();
				int[] m = margins(lp);
				float weight = weight(lp);
				if (weight > 0) {
					int share = (int) (weight * delta / weightLeft);
					weightLeft -= weight;
					delta -= share;
					int size = (vertical ? lp.height : lp.width) == 0 && majorExact ? share
							: major(child, vertical) + share;
					int exact = MeasureSpec.makeMeasureSpec(Math.max(0, size), MeasureSpec.EXACTLY);
					int other = getChildMeasureSpec(minorSpec,
							minorPadding + (vertical ? m[0] + m[2] : m[1] + m[3]), vertical ? lp.width : lp.height);
					child.measure(vertical ? other : exact, vertical ? exact : other);
					maxMinor = Math.max(maxMinor, minor(child, vertical) + (vertical ? m[0] + m[2] : m[1] + m[3]));
				}
				total += major(child, vertical) + (vertical ? m[1] + m[3] : m[0] + m[2]);
			}
		}
		mTotalLength = total + majorPadding;
		int minorSize = resolveSize(Math.max(maxMinor + minorPadding,
				vertical ? getSuggestedMinimumWidth() : getSuggestedMinimumHeight()), minorSpec);
		setMeasuredDimension(vertical ? minorSize : majorSize, vertical ? majorSize : minorSize);
		if (matchMinor && MeasureSpec.getMode(minorSpec) != MeasureSpec.EXACTLY) {
			// children that fill the cross direction get the final cross size
			int exactMinor = MeasureSpec.makeMeasureSpec(minorSize, MeasureSpec.EXACTLY);
			for (int i = 0; i < count; i++) {
				GLView child = getChildAt(i);
				ViewGroup.LayoutParams lp = child.getLayoutParams();
				if (child.getVisibility() != GONE
						&& (vertical ? lp.width : lp.height) == ViewGroup.LayoutParams.MATCH_PARENT) {
					int[] m = margins(lp);
					int sameMajor = MeasureSpec.makeMeasureSpec(major(child, vertical), MeasureSpec.EXACTLY);
					int other = getChildMeasureSpec(exactMinor,
							minorPadding + (vertical ? m[0] + m[2] : m[1] + m[3]), ViewGroup.LayoutParams.MATCH_PARENT);
					child.measure(vertical ? other : sameMajor, vertical ? sameMajor : other);
				}
			}
		}
	}

	private static void setMajor(ViewGroup.LayoutParams lp, boolean vertical, int size) {
		if (vertical) {
			lp.height = size;
		} else {
			lp.width = size;
		}
	}

	private static int major(GLView child, boolean vertical) {
		return vertical ? child.getMeasuredHeight() : child.getMeasuredWidth();
	}

	private static int minor(GLView child, boolean vertical) {
		return vertical ? child.getMeasuredWidth() : child.getMeasuredHeight();
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		boolean vertical = mOrientation == VERTICAL;
		int width = r - l;
		int height = b - t;
		int pos;
		int majorGravity = vertical ? mGravity & Gravity.VERTICAL_GRAVITY_MASK
				: Gravity.getAbsoluteGravity(mGravity, 0) & Gravity.HORIZONTAL_GRAVITY_MASK;
		int space = vertical ? height : width;
		if (majorGravity == Gravity.BOTTOM || majorGravity == Gravity.RIGHT) {
			pos = (vertical ? mPaddingTop : mPaddingLeft) + space - mTotalLength;
		} else if (majorGravity == Gravity.CENTER_VERTICAL || majorGravity == Gravity.CENTER_HORIZONTAL) {
			pos = (vertical ? mPaddingTop : mPaddingLeft) + (space - mTotalLength) / 2;
		} else {
			pos = vertical ? mPaddingTop : mPaddingLeft;
		}
		for (int i = 0; i < getChildCount(); i++) {
			GLView child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			ViewGroup.LayoutParams lp = child.getLayoutParams();
			int[] m = margins(lp);
			int gravity = childGravity(lp);
			if (gravity < 0) {
				gravity = mGravity;
			}
			// the child's cross-axis place, from its gravity within the padded space
			int[] place = GLFrameLayout.place(vertical ? gravity & Gravity.HORIZONTAL_GRAVITY_MASK
					: gravity & Gravity.VERTICAL_GRAVITY_MASK, child, m, mPaddingLeft, mPaddingTop,
					width - mPaddingRight, height - mPaddingBottom);
			int childWidth = child.getMeasuredWidth();
			int childHeight = child.getMeasuredHeight();
			if (vertical) {
				pos += m[1];
				child.layout(place[0], pos, place[0] + childWidth, pos + childHeight);
				pos += childHeight + m[3];
			} else {
				pos += m[0];
				child.layout(pos, place[1], pos + childWidth, place[1] + childHeight);
				pos += childWidth + m[2];
			}
		}
	}
}

// Stand-in for the outside GL UI framework (com.go.gl), written from the project's callers: a
// vertical list of adapter rows that scrolls by dragging; a tap on a row is an item click.
package com.go.gl.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;

import com.go.gl.view.GLView;

import java.util.ArrayList;

public class GLListView extends GLAdapterView<GLListAdapter> {
	private GLListAdapter mAdapter;
	private final ArrayList<GLView> mRows = new ArrayList<GLView>();
	private int mContentHeight;
	private float mDownY;
	private int mDownScrollY;
	private boolean mDragging;
	final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			refill();
		}
	};

	public GLListView(Context context) {
		super(context);
	}

	public GLListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public GLListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(GLListAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(mObserver);
		}
		refill();
	}

	@Override
	public GLView getSelectedView() {
		return null;
	}

	@Override
	public void setSelection(int position) {
		GLView row = getChildAt(position);
		if (row != null) {
			scrollTo(0, clampScroll(row.getTop()));
		}
	}

	protected int getRowCount() {
		return mAdapter == null ? 0 : mAdapter.getCount();
	}

	protected GLView getRowView(int row, GLView convertView) {
		return mAdapter.getView(row, convertView, this);
	}

	protected void onRowClick(GLView view, int row) {
		performItemClick(view, row, mAdapter.getItemId(row));
	}

	/** Rebuilds the rows from the adapter, handing the old row views back for reuse. */
	protected void refill() {
		removeAllViewsInLayout();
		int count = getRowCount();
		for (int i = 0; i < count; i++) {
			GLView row = getRowView(i, i < mRows.size() ? mRows.get(i) : null);
			if (i < mRows.size()) {
				mRows.set(i, row);
			} else {
				mRows.add(row);
			}
			ViewGroup.LayoutParams params = row.getLayoutParams();
			addViewInLayout(row, -1, params != null ? params
					: new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT), true);
		}
		requestLayout();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int total = 0;
		int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		for (int i = 0; i < getChildCount(); i++) {
			GLView child = getChildAt(i);
			measureChild(child, widthMeasureSpec, unspecified);
			total += child.getMeasuredHeight();
		}
		mContentHeight = total;
		setMeasuredDimension(resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(total + mPaddingTop + mPaddingBottom, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int top = mPaddingTop;
		for (int i = 0; i < getChildCount(); i++) {
			GLView child = getChildAt(i);
			child.layout(mPaddingLeft, top, mPaddingLeft + child.getMeasuredWidth(), top + child.getMeasuredHeight());
			top += child.getMeasuredHeight();
		}
		scrollTo(0, clampScroll(getScrollY()));
	}

	private int clampScroll(int y) {
		return Math.max(0, Math.min(y, mContentHeight + mPaddingTop + mPaddingBottom - getHeight()));
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		trackDrag(ev);
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		trackDrag(ev);
		if (ev.getActionMasked() == MotionEvent.ACTION_UP && !mDragging) {
			for (int i = 0; i < getChildCount(); i++) {
				GLView child = getChildAt(i);
				float y = ev.getY() + getScrollY();
				if (y >= child.getTop() && y < child.getBottom()) {
					onRowClick(child, i);
					break;
				}
			}
		}
		return true;
	}

	private void trackDrag(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			mDownScrollY = getScrollY();
			mDragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = ev.getY() - mDownY;
			mDragging |= Math.abs(dy) > getTouchSlop();
			if (mDragging) {
				scrollTo(0, clampScroll((int) (mDownScrollY - dy)));
			}
			break;
		default:
			break;
		}
	}
}

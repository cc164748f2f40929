/*
 * Shows every item of a GL list adapter as a child in one horizontal row, and scrolls the row by
 * shifting the canvas at draw time instead of moving the children. Setting an adapter registers an
 * observer, so any data change rebuilds all children through fillViews, which reuses per-position
 * views kept in viewCache. onLayout places the children left to right and records contentWidth,
 * which bounds scrollOffset for drags, flings and drawing. All touch goes to a GestureDetector:
 * drags change scrollOffset directly, flings drive a Scroller that dispatchDraw polls on each
 * frame, and taps are hit-tested against child bounds shifted by scrollOffset.
 */
package com.melviria.launcherstyleoppof5theme.common.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Scroller;

import com.go.gl.graphics.GLCanvas;
import com.go.gl.view.GLView;
import com.go.gl.view.com_android_internal_R_styleable;
import com.go.gl.widget.GLAdapter;
import com.go.gl.widget.GLAdapterView;
import com.go.gl.widget.GLListAdapter;
import com.melviria.launcherstyleoppof5theme.common.util.DensityUtils;

public class GLHorizontalListView extends GLAdapterView {
	protected GLListAdapter adapter;
	protected Scroller scroller;
	/**
	 * Horizontal scroll in pixels. It is subtracted when drawing and added to the tap x when hit
	 * testing, and is held to the range 0..contentWidth-width.
	 */
	protected int scrollOffset = 0;
	private GestureDetector gestureDetector;
	private OnItemSelectedListener itemSelectedListener;
	private OnItemClickListener itemClickListener;
	/**
	 * Starts at Integer.MAX_VALUE, so before the first layout the clamps in dispatchDraw and
	 * onScroll set no upper limit.
	 */
	private int contentWidth = Integer.MAX_VALUE;
	private int itemSpacing;
	/**
	 * Added to each child's top in layoutChildren. verticalPadding widens the child's right edge
	 * and raises its bottom by the same amount. setItemPadding can replace both.
	 */
	private int verticalOffset=DensityUtils.dpToPx(2.0F);
	private int verticalPadding=DensityUtils.dpToPx(5.0F);
	/**
	 * Change and invalidation both trigger a full rebuild of every child.
	 */
	private DataSetObserver dataSetObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			fillViews();
		}

		@Override
		public void onInvalidated() {
			fillViews();
		}
	};

	/**
	 * Adapter views keyed by position and passed back as convertView on the next rebuild. Only
	 * cleanup clears this cache.
	 */
	private SparseArray<GLView> viewCache = new SparseArray<GLView>();
	private static final int defaultSize = DensityUtils.dpToPx(3.0F);

	@Override
	public GLAdapter getAdapter() {
		return getListAdapter();
	}

	@Override
	public void setAdapter(GLAdapter adapter) {
		// The cast means only a GLListAdapter can be set; any other GLAdapter throws
		// ClassCastException.
		setListAdapter((GLListAdapter) adapter);
	}

	public GLHorizontalListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray typedArray = context.obtainStyledAttributes(attrs, com_android_internal_R_styleable.ListView, defStyle, 0);
		itemSpacing = typedArray.getDimensionPixelSize(2, defaultSize);
		typedArray.recycle();
		init();
	}

	public GLHorizontalListView(Context context) {
		this(context, null);
	}

	public GLHorizontalListView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * Creates a new Scroller and GestureDetector. resetViews also calls this on every rebuild,
	 * which discards any fling in progress.
	 */
	private void init() {
		scroller = new Scroller(mContext);
		gestureDetector = new GestureDetector(mContext, gestureListener);
	}

	@Override
	public void setOnItemSelectedListener(OnItemSelectedListener listener) {
		this.itemSelectedListener = listener;
	}

	@Override
	public void setOnItemClickListener(OnItemClickListener listener) {
		this.itemClickListener = listener;
	}

	@Override
	protected void dispatchDraw(GLCanvas canvas) {
		// Advances a running startScroll or fling animation and takes its x as the offset.
		if (scroller.computeScrollOffset()) {
			scrollOffset = scroller.getCurrX();
		}
		// Largest allowed offset. It is negative when the content is narrower than the view, which
		// pins the row at 0. Otherwise the offset is clamped to 0..edge, and an animation that
		// hits a bound is stopped. Example: contentWidth 1000 and width 400 give edge 600, so an
		// offset of 650 becomes 600.
		int edge = contentWidth - getWidth();
		if (edge < 0) {
			scrollOffset = 0;
			scroller.forceFinished(true);
		} else {
			if (scrollOffset < 0) {
				scrollOffset = 0;
				scroller.forceFinished(true);
			}
			if (scrollOffset > edge) {
				scrollOffset = edge;
				scroller.forceFinished(true);
			}
		}
		
		// Frames keep being requested while the scroller moves, because only this method advances
		// it.
		if (!scroller.isFinished()) {
			invalidate();
		}
		int flags = mGroupFlags;
		// bit 0 of the group flags: clip children to the bounds
		if ((flags & 1) == 1) {
			canvas.save();
			canvas.clipRect(0f, 0f, getWidth(), getHeight());
		}

		canvas.translate(-scrollOffset, 0f);
		for (int i = 0; i < getChildCount(); i++) {
			GLView view = getChildAt(i);
			 // Visibility test in view coordinates. A child at left 500 with width 100 and offset
			 // 450 spans 50..150, so it is drawn. With width 400 and offset 0 it starts at 500,
			 // past 400, so it is skipped.
			 if ((view.getLeft() + view.getWidth() - scrollOffset) 
					 >= 0 && (view.getLeft() - scrollOffset) <= getWidth()) {
				 if (view != null) {
					 drawChild(canvas, view, getDrawingTime());
				 }
			 }
		}
		if ((flags & 1) == 1) {
			canvas.restore();
		}
	}

	/**
	 * Rebuilds from scratch and adds the views in adapter order. A child's index therefore equals
	 * its adapter position, which onSingleTapUp relies on when it reports positions.
	 */
	private void fillViews() {
		resetViews();
		for (int i = 0; i < adapter.getCount(); i++) {
			GLView convertView = viewCache.get(i);
			convertView = adapter.getView(i, convertView, this);
			// if convertView is different. It means original cached view is not used
			if (viewCache.get(i) != convertView) {
				viewCache.put(i, convertView);
			}
			attachView(convertView, i);
		}
		invalidate();
	}

	private void resetViews() {
		// init replaces the scroller, so a rebuild stops any fling. scrollOffset itself is kept
		// and re-clamped at the next draw.
		init();
		removeAllViewsInLayout();
	}

	private void attachView(GLView view, int position) {
		ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
		if (layoutParams == null) {
			// Children without params get WRAP_CONTENT. layoutChildren then measures them AT_MOST
			// the list's size.
			layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		addViewInLayout(view, position, layoutParams, true);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		layoutChildren();
	}
	
	/**
	 * The new values take effect only at the next layout, because only layoutChildren reads them
	 * and no layout is requested here.
	 */
	public void setItemPadding(int verticalOffset, int verticalPadding){
		this.verticalOffset=verticalOffset;
		this.verticalPadding=verticalPadding;
	}

	/**
	 * Places children from the left padding onward, centres each one vertically on its measured
	 * height, and separates them by itemSpacing. Example: padding 0, widths 100 and 80, spacing 6
	 * put the children at 0 and 106, and contentWidth becomes 192-6=186. With no children
	 * contentWidth stays 0.
	 */
	private void layoutChildren() {
		contentWidth = 0;
		int childCount = getChildCount();

		int offset = itemSpacing;
		
		if (childCount > 0) {
			int currentLeft = getPaddingLeft();

			for (int i = 0; i < childCount; i++) {
				GLView child = getChildAt(i);
				child.measure(View.MeasureSpec.makeMeasureSpec(getWidth(), View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(
						getHeight(), View.MeasureSpec.AT_MOST));

				ViewGroup.LayoutParams layoutParams = child.getLayoutParams();
				int width = child.getMeasuredWidth();
				int height = child.getMeasuredHeight();
				// An explicit positive width and height in the params override only the measured
				// width; the measured height is still used.
				if (layoutParams != null && layoutParams.width > 0 && layoutParams.height > 0) {
					width = layoutParams.width;
				}

				int childTop = getHeight() / 2 - height / 2;

				child.layout(currentLeft, childTop+verticalOffset, currentLeft + width+verticalPadding, childTop + height-verticalPadding);
				currentLeft += width + offset;
			}
			contentWidth = currentLeft - offset;
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Children never receive touch events. The detector's result decides whether the event
		// counts as consumed.
		return gestureDetector.onTouchEvent(ev);
	}

	private GestureDetector.OnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
		// Stops any fling on touch down. Returning true lets the detector go on to report scrolls,
		// flings and taps.
		public boolean onDown(MotionEvent e) {
			return handleDown(e);
		};

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			return GLHorizontalListView.this.handleFling(e1, e2, velocityX, velocityY);
		};

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			synchronized (GLHorizontalListView.this) {
				// distanceX is positive when the finger moves left, which raises the offset. The
				// outer max keeps the result at 0 when the content is narrower than the view.
				scrollOffset = Math.max(Math.min(contentWidth - getWidth(), scrollOffset + (int) distanceX),0);
			}
			invalidate();
			return true;
		};

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			Rect rect;
			rect = new Rect();
			for (int i = 0; i < getChildCount(); i++) {
				GLView currentView = getChildAt(i);
				int left = currentView.getLeft();
				int right = currentView.getRight();
				int top = currentView.getTop();
				int bottom = currentView.getBottom();
				rect.set(left, top, right, bottom);
				// Child bounds are in content coordinates, so the tap x is shifted by
				// scrollOffset. The first matching child reports its index as the adapter
				// position, and the search stops.
				if (rect.contains(((int) e.getX() + scrollOffset), (int) e.getY())) {
					if (itemClickListener != null)
						itemClickListener.onItemClick(GLHorizontalListView.this, currentView, i,
								adapter.getItemId(i));
					if (itemSelectedListener != null)
						itemSelectedListener.onItemSelected(GLHorizontalListView.this, currentView, i,
								adapter.getItemId(i));
					break;
				}
			}
			return true;
		};
	};

	/**
	 * A negative velocityX heads for the far end; any other value heads for the start. If the
	 * remaining distance is under one view width, startScroll runs for 500 ms per view width.
	 * Example: a distance of 300 with width 400 takes 375 ms. Longer distances use a velocity
	 * fling bounded to 0..contentWidth-width.
	 */
	protected boolean handleFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		float flingFactor = 500.0F;
		synchronized (this) {
			if (contentWidth < getWidth()) {
				return true;
			}
			int distance, flingDistance;

			if (velocityX < 0) {
				distance = contentWidth - getWidth() - scrollOffset;
			} else {
				distance = -scrollOffset;
			}
			flingDistance = (int) ((flingFactor * Math.abs(distance)) / getWidth());

			if (Math.abs(distance) < getWidth()) {
				scroller.startScroll(scrollOffset, 0, distance, 0, flingDistance);
			} else {
				scroller.fling(scrollOffset, 0, (int) -velocityX, 0, 0, contentWidth - getWidth(), 0, 0);
			}
		}
		invalidate();
		return true;
	};

	protected boolean handleDown(MotionEvent e) {
		scroller.forceFinished(true);
		return true;
	}

	public GLListAdapter getListAdapter() {
		return adapter;
	}

	/**
	 * Detaches the observer from the old adapter before registering on the new one, then builds
	 * the children at once.
	 */
	public void setListAdapter(GLListAdapter adapter) {
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(dataSetObserver);
		}
		this.adapter = adapter;
		this.adapter.registerDataSetObserver(dataSetObserver);
		fillViews();
	}

	@Override
	public GLView getSelectedView() {
		// No selection is tracked, and setSelection does nothing.
		return null;
	}

	@Override
	public void setSelection(int position) {
	}
	
	public void setItemSpacing(int itemSpacing) {
		this.itemSpacing = itemSpacing;
		// A new layout is needed because contentWidth and child positions depend on the spacing.
		requestLayout();
		invalidate();
	}
	
	@Override
	public void cleanup() {
		// Unregisters so later notifications cannot rebuild this list, then drops the children and
		// the cached views.
		super.cleanup();
		if (adapter != null) {
			adapter.unregisterDataSetObserver(dataSetObserver);
			adapter = null;
		}
		removeAllViewsInLayout();
		if (viewCache != null) {
			viewCache.clear();
		}
	}
}

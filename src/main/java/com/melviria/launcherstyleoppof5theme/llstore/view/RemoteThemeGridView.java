/*
 * Hosts the theme ListView and adds pull-up-to-load-more. The footer view is appended to the list,
 * and scrolling past the end records a pull offset. On touch release or scroll idle,
 * animatePullBack either springs the list back or, for a deep enough pull, settles at the footer's
 * middle state and requests the next page. Requests go through DownloadManager; the callback
 * parses the response and hands it to the handler, which merges it through the DataSource and
 * decides how the footer leaves. All touches are swallowed while animating or refreshing.
 * setAdapter, setOnRefreshListener and setmType must be called before a request.
 */
package com.melviria.launcherstyleoppof5theme.llstore.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.melviria.launcherstyleoppof5theme.R;
import com.melviria.launcherstyleoppof5theme.common.net.DownloadCallback;
import com.melviria.launcherstyleoppof5theme.common.net.DownloadManager;
import com.melviria.launcherstyleoppof5theme.common.util.Logger;
import com.melviria.launcherstyleoppof5theme.llstore.util.DensityUtils;
import com.melviria.launcherstyleoppof5theme.llstore.data.ThemeInformation;
import com.melviria.launcherstyleoppof5theme.llstore.data.ThemeListResult;

import java.util.List;

public class RemoteThemeGridView extends FrameLayout implements AbsListView.OnScrollListener {

	public interface DataSource {

		Activity getActivity();

		List<ThemeInformation> getDatas();

		boolean mergeDatas(List<ThemeInformation> newDatas);

		int getRequestPageSize();

		int getRowChildCount();

		int getFilterCount();

		int getMinRowCount();
	}

	private ListView listView;

	private DataSource dataSource;

	private BaseAdapter adapter;

	private RemoteThemeFooterView footerView;

	private ValueAnimator animator;

	private RequestCallback requestCallback;

	private boolean refreshing;

	private int pullOffset;

	private int targetOffset;

	private boolean animating;

	private long requestStartTime;

	private int type;

	/**
	 * Every view-touching step runs here: 100 and 101 deliver a result or a failure, 102 is the
	 * delayed reload, 103 redraws the footer, 104 scrolls the list by arg1 over arg2 ms, and 105
	 * starts the pull-back.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 100:
				ThemeListResult result = (ThemeListResult) msg.obj;
				onDataLoaded(result.themes);
				break;
			case 101:
				onDataLoaded(null);
				break;
			case 102:
				requestPage(type);
				break;
			case 103:
				footerView.invalidate();
				break;
			case 104:
				listView.smoothScrollBy(msg.arg1, msg.arg2);
				break;
			case 105:
				animatePullBack();
				break;
			}
		}
	};

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			// Removing before sending keeps at most one pull-back queued, since an up event and an
			// idle scroll can both ask for it.
			handler.removeMessages(105);
			handler.sendEmptyMessage(105);
			break;
		}
		// Returning true consumes the event without passing it on, so the user cannot scroll
		// during the spring animation or a load.
		return animating || refreshing ? true : super.dispatchTouchEvent(ev);
	}

	public RemoteThemeGridView(Context context, AttributeSet attrs) {
		super(context, attrs);

		footerView = (RemoteThemeFooterView) LayoutInflater.from(context).inflate(R.layout.llstore_remote_theme_footer, null);

		animator = new ValueAnimator();
		animator.setInterpolator(new AccelerateDecelerateInterpolator());
		animator.setDuration(500);
		animator.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {
				animating = true;
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				animating = false;
				pullOffset = targetOffset;

				if (refreshing) {
					// Posting runs the request on a later handler turn, after this end callback
					// has returned.
					handler.post(finishRefreshRunnable);
				}
			}

			@Override
			public void onAnimationCancel(Animator animation) {
			}
		});
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				// Turns each frame's absolute offset into a scroll delta; going from pullOffset
				// −120 to offset −100 gives diff −20, and the list scrolls by −20.
				int offset = (Integer) animation.getAnimatedValue();
				int diff = pullOffset - offset;
				pullOffset = offset;
				handler.sendMessage(Message.obtain(handler, 104, diff, 0));
			}
		});

		requestCallback = new RequestCallback();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		listView = (ListView) findViewById(R.id.list_view);
		listView.setOnScrollListener(this);

		footerView.setListView(listView);
		listView.addFooterView(footerView, null, false);
	}

	public void setAdapter(BaseAdapter adapter) {
		listView.setAdapter(adapter);
		this.adapter = adapter;
	}

	public void setOnRefreshListener(DataSource dataSource) {
		this.dataSource = dataSource;
	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) {
		case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
			handler.removeMessages(105);
			handler.sendEmptyMessage(105);
			break;
		}
	}

	private Runnable finishRefreshRunnable = new Runnable() {
		@Override
		public void run() {
			// The spinner starts only when the list settled at a nonzero offset; the request is
			// sent either way.
			if (targetOffset != 0) {
				footerView.startLoading();
			}

			requestPage(type);
		}
	};

	private void animatePullBack() {
		if (animating || refreshing) {
			return;
		}

		if (pullOffset != 0) {
			int pullBottomHeight = footerView.getHeight();

			// The threshold is the footer's height less 10 dp; a 120 px footer at density 2 needs
			// a pull of at least 100 px. Without a DataSource no load starts and the list springs
			// back.
			if (null != dataSource && Math.abs(pullOffset) >= pullBottomHeight - DensityUtils.dpToPx(10)) {
				refreshing = true;
				targetOffset = -footerView.getMiddleStateHeight();
			} else {
				refreshing = false;
				targetOffset = 0;
			}

			animator.setIntValues(pullOffset, targetOffset);
			animator.setDuration(500);
			animator.start();

		} else {
			// With no recorded pull, the offset is measured directly when the footer is the last
			// visible item. A nonzero value makes the recursive call take the pull branch above.
			int count = listView.getCount();
			if (listView.getLastVisiblePosition() == count - 1) {
				int offset = footerView.getTop() - listView.getHeight();
				if (offset != 0) {
					pullOffset = offset;
					animatePullBack();
				}
			}
		}
	}

	/**
	 * Springs back to rest in 300 ms, shorter than a pull-back, after a load that added no row.
	 */
	private void resetPullOffset() {
		targetOffset = 0;
		if (pullOffset != 0) {
			animator.setIntValues(pullOffset, targetOffset);
			animator.setDuration(300);
			animator.start();
		}
	}

	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (animating || refreshing) {
			handler.removeMessages(103);
			handler.sendEmptyMessage(103);
		} else {
			// Only when the last item, the footer, is visible does the offset track how far its
			// top sits from the list's bottom; negative values mean it is pulled up into view.
			if (firstVisibleItem + visibleItemCount == totalItemCount) {
				int listViewHeight = listView.getHeight();
				pullOffset = footerView.getTop() - listViewHeight;
				handler.removeMessages(103);
				handler.sendEmptyMessage(103);
			} else {
				pullOffset = 0;
			}
		}
	}

	public ListView getListView() {
		return listView;
	}

	/**
	 * A null list stands for a failed or skipped request, and mergeDatas decides what that
	 * changes. Row counts use ceiling division: 7 items in 3 columns make 3 rows.
	 */
	private void onDataLoaded(List<ThemeInformation> datas) {
		int colCount = dataSource.getRowChildCount();
		int minRowCount = dataSource.getMinRowCount();
		int oldRowCount = (dataSource.getDatas().size() + colCount - 1) / colCount;

		final boolean changed = dataSource.mergeDatas(datas);

		int newRowCount = (dataSource.getDatas().size() + colCount - 1) / colCount;
		if (refreshing) {
			Runnable runnable;
			// If no new row was added, or the grid is still under the minimum row count, the
			// adapter updates at once and the footer scrolls away. Otherwise the list stays at the
			// middle state and the adapter updates when the delay ends.
			if ((newRowCount < minRowCount || newRowCount <= oldRowCount) && targetOffset != 0) {
				if (changed && null != adapter) {
					adapter.notifyDataSetChanged();
				}

				runnable = new Runnable() {
					@Override
					public void run() {
						footerView.stopLoading();
						resetPullOffset();
						refreshing = false;
					}
				};
			} else {
				runnable = new Runnable() {
					@Override
					public void run() {
						footerView.stopLoading();
						refreshing = false;
						if (changed && null != adapter) {
							adapter.notifyDataSetChanged();
						}
					}
				};
			}

			// keep the loading state visible for at least 800 ms since the request started
			long timeCost = System.currentTimeMillis() - requestStartTime;
			long delayMillis = 800 - timeCost;
			if (delayMillis < 0) {
				delayMillis = 0;
			}
			handler.postDelayed(runnable, delayMillis);
		} else {
			if (changed && null != adapter) {
				adapter.notifyDataSetChanged();
			}
		}
	}

	public void requestPage(int requestType) {
		requestStartTime = System.currentTimeMillis();
		DataSource ds = dataSource;
		// Pages start at 1 and count the items already held plus the filtered ones; 25 held, 5
		// filtered and a page size of 10 give page 4.
		int page = (ds.getDatas().size() + ds.getFilterCount()) / ds.getRequestPageSize() + 1;
		if (Logger.isLoggable()) {
			Logger.debug(getClass(), "onRefresh", "request page : " + page);
		}
		// Without an activity no request is made and the load ends at once as a failure, so a
		// refresh still finishes.
		if (null != ds.getActivity()) {
			DownloadManager.getInstance(ds.getActivity()).requestThemeList(page, ds.getRequestPageSize(), requestCallback, requestType);
		} else {
			onDataLoaded(null);
		}
	}

	private class RequestCallback extends DownloadCallback<String> {

		@Override
		public void onFinish() {
			super.onFinish();
		}

		@Override
		public void onSuccess(String content) {
			// Parses where the callback runs, then passes the result to the handler so that views
			// are touched only there.
			ThemeListResult result = ThemeListResult.parse(content);
			Message.obtain(handler, 100, result).sendToTarget();
		}

		@Override
		public void onException(Throwable t, int responseCode, String message) {
			Log.i("sx", "onException : " + responseCode + ", message : " + message);

			Logger.error(getClass(), "onException", message, t);
			Message.obtain(handler, 101).sendToTarget();
		}
	}

	/**
	 * Clears queued results, reloads, redraws and scrolls; a queued pull-back (105) is left in
	 * place.
	 */
	public void cancelPendingMessages() {
		handler.removeMessages(100);
		handler.removeMessages(101);
		handler.removeMessages(102);
		handler.removeMessages(103);
		handler.removeMessages(104);
	}

	/**
	 * Requests the page for the current type after one second, through message 102.
	 */
	public void scheduleDelayedReload() {
		handler.sendEmptyMessageDelayed(102, 1000);
	}

	public void setmType(int type) {
		this.type = type;
	}

	public int getmType() {
		return type;
	}

}

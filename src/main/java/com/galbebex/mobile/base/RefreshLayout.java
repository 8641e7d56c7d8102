/*
 * Adds pull-up loading at the bottom of the first child ListView to SwipeRefreshLayout. Touch
 * dispatch records how far the finger has moved up since it went down. On finger lift, or on any
 * scroll, loadIfPulledUp fires OnLoadListener.onLoad once, but only if the list's last row is
 * visible and neither a refresh nor a load is under way. The caller must call setLoading(false)
 * when the load ends; that removes the "loading" footer and allows the next load.
 */
package com.galbebex.mobile.base;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 下拉刷新；在列表底部上拉时加载更多
 */
public class RefreshLayout extends SwipeRefreshLayout {
	/**
	 * Minimum upward finger travel, in pixels, before a drag counts as a pull-up.
	 */
	private final int mTouchSlop;
	private ListView mListView;
	private TextView footer;
	private OnLoadListener mOnLoadListener;
	/**
	 * Set true by loadIfPulledUp and cleared only by setLoading(false), so no second onLoad can
	 * start until the caller reports the load done.
	 */
	private boolean isLoading = false;
	// 按下和最后移动时的 y 坐标，上拉的距离
	private float mYDown;
	private float mLastY;

	public RefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// The ListView is picked up once, on the first layout where child 0 is a ListView, and
		// later layouts skip this block. If child 0 is not a ListView, the layout has no pull-up
		// loading.
		if (mListView == null && getChildCount() > 0 && getChildAt(0) instanceof ListView) {
			mListView = (ListView) getChildAt(0);
			footer = new TextView(getContext());
			footer.setText("加载中...");
			footer.setPadding(0, 20, 0, 20);
			footer.setGravity(Gravity.CENTER);
			// This replaces any scroll listener the list already had.
			mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
					if (mOnLoadListener != null) {
						// Passed on every scroll, whether or not a load follows.
						mOnLoadListener.getFirstVisibleItem(firstVisibleItem);
					}
					loadIfPulledUp();
				}
			});
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Raw screen coordinates, so the measured distance is not affected by the list
			// scrolling under the finger.
			mYDown = event.getRawY();
			mLastY = mYDown;
			break;
		case MotionEvent.ACTION_MOVE:
			mLastY = event.getRawY();
			break;
		case MotionEvent.ACTION_UP:
			// Lift is checked as well because a pull-up at the end of the list may bring no
			// further scroll callback.
			loadIfPulledUp();
			break;
		}
		return super.dispatchTouchEvent(event);
	}

	/**
	 * 列表到底、上拉过、没有在加载时加载更多，这次上拉随即用掉
	 */
	private void loadIfPulledUp() {
		// Example: with a touch slop of 16 px, finger down at y=900 and last move at y=880 gives
		// 900−880=20 ≥ 16, so it counts as a pull-up. With 5 rows, the last visible position must
		// also be 4.
		if (mOnLoadListener != null && mListView != null && mListView.getAdapter() != null && !isLoading && !isRefreshing()
				&& mYDown - mLastY >= mTouchSlop
				&& mListView.getLastVisiblePosition() == mListView.getAdapter().getCount() - 1) {
			// Moving the start point to the current point spends this pull, so later scroll
			// callbacks in the same gesture don't trigger another load.
			mYDown = mLastY;
			// Set before onLoad so the footer is shown and isLoading already blocks repeats, even
			// if onLoad calls back at once.
			setLoading(true);
			mOnLoadListener.onLoad();
		}
	}

	/**
	 * 兼容 setColorSchemeResources：取前四种颜色
	 */
	public void setColorSchemeResources(int... colorResIds) {
		// Needs at least four resource ids; fewer throws ArrayIndexOutOfBoundsException, and any
		// ids past the fourth are ignored.
		setColorScheme(colorResIds[0], colorResIds[1], colorResIds[2], colorResIds[3]);
	}

	public void setOnLoadListener(OnLoadListener loadListener) {
		mOnLoadListener = loadListener;
	}

	public void setLoading(boolean loading) {
		isLoading = loading;
		// Before the first layout there is no list yet, so only the flag changes and no footer is
		// added or removed.
		if (mListView == null) {
			return;
		}
		if (loading) {
			mListView.addFooterView(footer);
		} else {
			mListView.removeFooterView(footer);
		}
	}

	public interface OnLoadListener {
		void onLoad();

		void getFirstVisibleItem(int firstVisibleItem);
	}
}

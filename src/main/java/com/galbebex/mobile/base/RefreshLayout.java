package com.galbebex.mobile.base;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 下拉刷新，列表滑到底部时加载更多
 */
public class RefreshLayout extends SwipeRefreshLayout {
	private ListView mListView;
	private TextView footer;
	private OnLoadListener mOnLoadListener;
	private boolean isLoading = false;

	public RefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (mListView == null && getChildCount() > 0 && getChildAt(0) instanceof ListView) {
			mListView = (ListView) getChildAt(0);
			footer = new TextView(getContext());
			footer.setText("加载中...");
			footer.setPadding(0, 20, 0, 20);
			footer.setGravity(Gravity.CENTER);
			mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
					if (mOnLoadListener != null) {
						mOnLoadListener.getFirstVisibleItem(firstVisibleItem);
						// 滑到最后一项，且没有在刷新或加载
						if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount
								&& !isLoading && !isRefreshing()) {
							setLoading(true);
							mOnLoadListener.onLoad();
						}
					}
				}
			});
		}
	}

	/**
	 * 兼容 setColorSchemeResources：取前四种颜色
	 */
	public void setColorSchemeResources(int... colorResIds) {
		setColorScheme(colorResIds[0], colorResIds[1], colorResIds[2], colorResIds[3]);
	}

	public void setOnLoadListener(OnLoadListener loadListener) {
		mOnLoadListener = loadListener;
	}

	public void setLoading(boolean loading) {
		isLoading = loading;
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

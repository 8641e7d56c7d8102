/*
 * Carousel view. init builds a full-size ViewPager and a row of dots pinned to the bottom center.
 * Pages queued with addViewItem appear only once show() counts them, creates one dot per page and
 * installs an adapter over the list. A page change updates currentIndex, recolors the dots and
 * notifies the OnItemChangeListener. AutoPlayManager drives paging through getTotalCount,
 * getCurrentIndex and setCurrentItem, and totalCount changes only when show() runs.
 */
package com.galbebex.mobile.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.galbebex.mobile.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片轮播控件：左右滑动切换图片，底部圆点指示当前位置
 */
public class ImageIndicatorView extends RelativeLayout {
	private ViewPager viewPager;
	private LinearLayout indicateLayout;
	// 轮播的各页
	private List<View> viewList = new ArrayList<View>();
	private OnItemChangeListener onItemChangeListener;
	/**
	 * Snapshot of viewList.size() taken by show(); zero before the first show.
	 */
	private int totalCount = 0;
	private int currentIndex = 0;

	public ImageIndicatorView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public ImageIndicatorView(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {
		viewPager = new ViewPager(context);
		// Added first, so the indicator row added later draws on top of the pages.
		addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		indicateLayout = new LinearLayout(context);
		indicateLayout.setOrientation(LinearLayout.HORIZONTAL);
		indicateLayout.setGravity(Gravity.CENTER);
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		// Keeps the dots 10dp above the bottom edge.
		lp.bottomMargin = dip(10);
		addView(indicateLayout, lp);

		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Must be set before refreshIndicateView, which compares each dot's position with
				// it.
				currentIndex = position;
				refreshIndicateView();
				if (onItemChangeListener != null) {
					onItemChangeListener.onPosition(position, totalCount);
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	/**
	 * 加入一页，show() 之后显示
	 */
	protected void addViewItem(View view) {
		viewList.add(view);
	}

	public void setOnItemChangeListener(OnItemChangeListener onItemChangeListener) {
		this.onItemChangeListener = onItemChangeListener;
	}

	public int getTotalCount() {
		return totalCount;
	}

	public int getCurrentIndex() {
		return currentIndex;
	}

	/**
	 * 切换到第 index 页
	 */
	public void setCurrentItem(int index) {
		// Goes through the ViewPager, so the change comes back through onPageSelected, which
		// updates the index, the dots and the listener.
		viewPager.setCurrentItem(index);
	}

	/**
	 * 显示加入的各页及其指示圆点
	 */
	public void show() {
		totalCount = viewList.size();
		// Clears dots left by an earlier show(), so repeated calls do not pile them up.
		indicateLayout.removeAllViews();
		for (int i = 0; i < totalCount; i++) {
			View dot = new View(getContext());
			// Each dot is 8dp square with 4dp margins on each side, so neighbouring dots sit 8dp
			// apart.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dip(8), dip(8));
			lp.leftMargin = dip(4);
			lp.rightMargin = dip(4);
			indicateLayout.addView(dot, lp);
		}
		viewPager.setAdapter(new PagerAdapter() {

			@Override
			public int getCount() {
				return viewList.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// The page view itself is the key object returned by instantiateItem, so identity
				// matches it.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				View view = viewList.get(position);
				// The view must have no parent here. destroyItem removes it, so it can be added
				// again when the user pages back.
				container.addView(view);
				return view;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		// The index and dots are reset directly rather than left to a page-change callback from
		// the new adapter.
		currentIndex = 0;
		refreshIndicateView();
	}

	// 当前页的圆点为白色，其余为灰色
	private void refreshIndicateView() {
		for (int i = 0; i < indicateLayout.getChildCount(); i++) {
			// Each dot gets a fresh oval drawable because each has its own color.
			GradientDrawable dot = new GradientDrawable();
			dot.setShape(GradientDrawable.OVAL);
			dot.setColor(getResources().getColor(i == currentIndex ? R.color.white : R.color.lightgray));
			indicateLayout.getChildAt(i).setBackgroundDrawable(dot);
		}
	}

	private int dip(int dp) {
		// Rounds to the nearest pixel: 10dp at density 1.5 gives 10 * 1.5 + 0.5 = 15.5, cast to
		// 15; 8dp at density 2.75 gives 22.5, cast to 22.
		return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
	}

	public interface OnItemChangeListener {
		void onPosition(int position, int totalCount);
	}
}

/*
 * Base pager adapter over a list of resource strings. getCount follows the list size, and
 * subclasses build each page in instantiateItem. setPrimaryItem turns the pager's repeated
 * primary-item calls into a single onItemChange per change of page.
 */
package com.galbebex.mobile.view.gallery.GalleryWidget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 图片浏览的分页适配器基类：按资源列表分页，当前页变化时通知 OnItemChangeListener
 */
public class BasePagerAdapter extends PagerAdapter {
	protected final Context mContext;
	protected final List<String> mResources;
	/**
	 * -1, so the first primary page, position 0 included, is reported.
	 */
	protected int mCurrentPosition = -1;
	protected OnItemChangeListener mOnItemChangeListener;

	public BasePagerAdapter(Context context, List<String> resources) {
		this.mContext = context;
		this.mResources = resources;
	}

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		super.setPrimaryItem(container, position, object);
		// 每次切换到新的一页才通知
		if (mCurrentPosition != position) {
			mCurrentPosition = position;
			if (mOnItemChangeListener != null) {
				mOnItemChangeListener.onItemChange(position);
			}
		}
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Pages are the View objects returned by instantiateItem, matching the identity test in
		// isViewFromObject.
		container.removeView((View) object);
	}

	@Override
	public int getCount() {
		return mResources.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	public void setOnItemChangeListener(OnItemChangeListener listener) {
		mOnItemChangeListener = listener;
	}

	public interface OnItemChangeListener {
		void onItemChange(int currentPosition);
	}
}

/*
 * Adds nothing to ViewPager; both constructors only forward, the two-argument one serving layout
 * inflation.
 */
package com.galbebex.mobile.view.gallery.GalleryWidget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 全屏图片浏览的 ViewPager，左右滑动翻看图片
 */
public class GalleryViewPager extends ViewPager {

	public GalleryViewPager(Context context) {
		super(context);
	}

	public GalleryViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}

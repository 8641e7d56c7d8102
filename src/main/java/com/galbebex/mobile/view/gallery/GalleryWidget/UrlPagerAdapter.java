/*
 * Builds each page as a new ImageView that fills the pager and hands it to XUtil.displayAdImage
 * with the URL at that position. Removal is left to BasePagerAdapter.destroyItem.
 */
package com.galbebex.mobile.view.gallery.GalleryWidget;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.galbebex.mobile.tools.XUtil;

import java.util.List;

/**
 * 网络图片的分页适配器：每页一张按地址下载显示的图片
 */
public class UrlPagerAdapter extends BasePagerAdapter {
	private XUtil xUtil = new XUtil();

	public UrlPagerAdapter(Context context, List<String> resources) {
		super(context, resources);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// A new view for every call; nothing is recycled between pages.
		ImageView imageView = new ImageView(mContext);
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		xUtil.displayAdImage(mContext, imageView, mResources.get(position));
		container.addView(imageView, 0);
		return imageView;
	}
}

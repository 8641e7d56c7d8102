/*
 * Carousel that queues one ImageView page per URL through addViewItem and starts an xUtils
 * HttpUtils download for each into the app's cache directory. The download callbacks replace the
 * placeholder with the decoded bitmap or the error image. show() must still be called for the
 * pages to appear, and downloads that finish later update views already in the carousel.
 */
package com.galbebex.mobile.view.network;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.galbebex.mobile.view.ImageIndicatorView;

import java.io.File;
import java.util.List;

/**
 * 网络图片轮播：每页先显示默认图，再显示下载的图片，下载失败显示出错图
 */
public class NetworkImageIndicatorView extends ImageIndicatorView {

	public NetworkImageIndicatorView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NetworkImageIndicatorView(Context context) {
		super(context);
	}

	/**
	 * 按图片地址建立各页
	 * @param defaultResId 下载完成前显示的图片
	 * @param urlList 图片地址
	 * @param errorResId 下载失败时显示的图片
	 */
	public void setupLayoutByImageUrl(int defaultResId, List<String> urlList, final int errorResId) {
		for (final String url : urlList) {
			final ImageView imageView = new ImageView(getContext());
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imageView.setImageResource(defaultResId);
			addViewItem(imageView);

			// The cache name comes from the URL's hashCode, so the same URL always maps to the
			// same file. hashCode can be negative, giving names such as img-123.
			File file = new File(getContext().getCacheDir(), "img" + url.hashCode());
			new HttpUtils().download(url, file.getPath(), false, false, new RequestCallBack<File>() {

				@Override
				public void onSuccess(ResponseInfo<File> responseInfo) {
					Bitmap bitmap = BitmapFactory.decodeFile(responseInfo.result.getPath());
					// decodeFile returns null for a file it cannot decode as an image, such as an
					// HTML error page, and that case also shows the error image.
					if (bitmap != null) {
						imageView.setImageBitmap(bitmap);
					} else {
						imageView.setImageResource(errorResId);
					}
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					imageView.setImageResource(errorResId);
				}
			});
		}
	}
}

package com.galbebex.mobile.tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.Toast;

/**
 * 常用方法：提示、日志、SharedPreferences、图片
 */
public class BaseUtil {
	private static final String TAG = "Galbebex";

	public void makeText(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	public void infoLog(String msg) {
		Log.i(TAG, String.valueOf(msg));
	}

	public void setStringSharedPreferences(Context context, String file, String key, String value) {
		context.getSharedPreferences(file, Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}

	public String getStringSharedPreferences(Context context, String file, String key, String defValue) {
		return context.getSharedPreferences(file, Context.MODE_PRIVATE).getString(key, defValue);
	}

	public void setBooleanSharedPreferences(Context context, String file, String key, boolean value) {
		context.getSharedPreferences(file, Context.MODE_PRIVATE).edit().putBoolean(key, value).commit();
	}

	public boolean getBooleanSharedPreferences(Context context, String file, String key, boolean defValue) {
		return context.getSharedPreferences(file, Context.MODE_PRIVATE).getBoolean(key, defValue);
	}

	public void setIntegerSharedPreferences(Context context, String file, String key, int value) {
		context.getSharedPreferences(file, Context.MODE_PRIVATE).edit().putInt(key, value).commit();
	}

	public int getIntegerSharedPreferences(Context context, String file, String key, int defValue) {
		SharedPreferences sp = context.getSharedPreferences(file, Context.MODE_PRIVATE);
		return sp.getInt(key, defValue);
	}

	/**
	 * 等控件布局完成后，按控件大小解码图片资源并显示，图片交给回调以便回收
	 */
	public void setImageView(final Context context, final ImageView imageView, final int resId,
			final Bitmap.Config config, final OnGlobalLayoutCallback callback) {
		imageView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@SuppressWarnings("deprecation")
			@Override
			public void onGlobalLayout() {
				imageView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeResource(context.getResources(), resId, options);
				int sample = 1;
				while (imageView.getWidth() > 0 && options.outWidth / (sample * 2) >= imageView.getWidth()) {
					sample *= 2;
				}
				options.inJustDecodeBounds = false;
				options.inSampleSize = sample;
				options.inPreferredConfig = config;
				Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId, options);
				imageView.setImageBitmap(bitmap);
				callback.getBitmap(bitmap);
			}
		});
	}

	public void recycleBitmap(Bitmap bitmap) {
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
	}

	public interface OnGlobalLayoutCallback {
		void getBitmap(Bitmap bitmap);
	}
}

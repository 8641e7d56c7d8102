/*
 * Decodes the image behind a Uri into a Bitmap, always closing the stream and returning null if
 * opening or decoding throws.
 */
package com.galbebex.mobile.base.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;

import java.io.InputStream;

/**
 * 从 uri 读出图片
 */
public class BitmapUtil {
	private static final String TAG = "BitmapUtil";

	/**
	 * 读不到时返回 null
	 */
	public static Bitmap decodeUriAsBitmap(Context context, Uri uri) {
		try {
			InputStream in = context.getContentResolver().openInputStream(uri);
			try {
				// decodeStream itself returns null for data it can't decode, so null can also come
				// back without a log entry.
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			Log.e(TAG, "decode " + uri + " failed", e);
			return null;
		}
	}
}

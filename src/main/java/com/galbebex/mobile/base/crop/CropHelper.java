/*
 * Drives picking a photo from the gallery or the camera and cropping it. A screen starts the
 * intent from buildGalleryIntent or buildCameraIntent with REQUEST_CROP or REQUEST_CAMERA. It then
 * passes each result to handleResult, which may chain a crop intent back through
 * CropHandler.handleIntent. Finally it reports the file at CropParams.uri, plus a compressed copy
 * when compress is set. All output files go in one cache folder on external storage, each named by
 * the current time, and clearCacheDir empties that folder.
 */
package com.galbebex.mobile.base.crop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 从相册或相机取图并裁剪：build*Intent 生成要启动的界面，结果交给 handleResult，
 * 裁剪后的图片在 CropParams.uri（SD 卡 galbebex/crop 目录下）
 */
public class CropHelper {
	public static final String TAG = "CropHelper";

	/**
	 * 相册取图（带裁剪）和裁剪界面的请求码
	 */
	public static final int REQUEST_CROP = 127;
	/**
	 * 拍照的请求码
	 */
	public static final int REQUEST_CAMERA = 128;

	public static final String CROP_CACHE_FOLDER = "galbebex/crop";

	private static File cacheDir() {
		return new File(Environment.getExternalStorageDirectory(), CROP_CACHE_FOLDER);
	}

	/**
	 * 缓存目录中新的图片位置
	 */
	static Uri buildUri() {
		File folder = cacheDir();
		// Creates the folder on demand; a folder that already exists is simply reused.
		folder.mkdirs();
		// Naming by the millisecond gives each call its own file, so a new pick doesn't overwrite
		// an earlier result.
		return Uri.fromFile(new File(folder, "crop_" + System.currentTimeMillis() + ".jpg"));
	}

	public static void handleResult(CropHandler handler, int requestCode, int resultCode, Intent data) {
		if (handler == null) {
			return;
		}
		// Cancel is reported before the params are checked, so even a handler without params hears
		// about it.
		if (resultCode == Activity.RESULT_CANCELED) {
			handler.onCancel();
			return;
		}
		// Any result code other than OK or CANCELED is dropped without a callback.
		if (resultCode != Activity.RESULT_OK) {
			return;
		}
		CropParams params = handler.getCropParams();
		if (params == null) {
			handler.onFailed("CropHandler's params MUST NOT be null!");
			return;
		}
		switch (requestCode) {
		case REQUEST_CROP:
			// A non-empty file at params.uri means the gallery or crop screen has already written
			// the cropped image there.
			if (isPhotoReallyCropped(params.uri)) {
				onPhotoCropped(handler, params);
			} else if (data != null && data.getData() != null) {
				// 相册没有裁剪，只返回了选中的图片：再交给裁剪界面，不裁剪时直接复制过来
				if (params.enable) {
					// Sends the picked image to the crop screen under the same request code, so
					// its result comes back into this branch and the file check above then
					// succeeds.
					handler.handleIntent(buildCropFromUriIntent(params, data.getData()), REQUEST_CROP);
				} else if (copy(params, data.getData(), params.uri)) {
					onPhotoCropped(handler, params);
				} else {
					handler.onFailed("Can't read " + data.getData());
				}
			} else {
				handler.onFailed("Data is null!");
			}
			break;
		case REQUEST_CAMERA:
			// 照片已写到 params.uri
			if (params.enable) {
				// Crops the photo in place: both the source and the output are params.uri.
				handler.handleIntent(buildCropFromUriIntent(params, params.uri), REQUEST_CROP);
			} else {
				onPhotoCropped(handler, params);
			}
			break;
		}
	}

	private static void onPhotoCropped(CropHandler handler, CropParams params) {
		// The cropped result is always reported first. Compression only adds a second callback, or
		// onFailed, after onPhotoCropped has already run.
		handler.onPhotoCropped(params.uri);
		if (params.compress) {
			Uri compressed = compress(params);
			if (compressed != null) {
				handler.onCompressed(compressed);
			} else {
				handler.onFailed("Compress failed!");
			}
		}
	}

	private static boolean isPhotoReallyCropped(Uri uri) {
		File file = new File(uri.getPath());
		// File.length is 0 for a missing file, so this is false both when nothing was written and
		// when the file is empty.
		return file.length() > 0;
	}

	private static boolean copy(CropParams params, Uri from, Uri to) {
		try {
			InputStream in = params.context.getContentResolver().openInputStream(from);
			OutputStream out = new FileOutputStream(to.getPath());
			byte[] buffer = new byte[8192];
			// Stops when read returns -1 at the end of the stream.
			for (int n; (n = in.read(buffer)) > 0;) {
				out.write(buffer, 0, n);
			}
			in.close();
			out.close();
			return true;
		} catch (Exception e) {
			Log.e(TAG, "copy " + from + " failed", e);
			return false;
		}
	}

	/**
	 * 按 compressWidth × compressHeight 缩小，以 compressQuality 存成 JPEG 到新的位置
	 */
	private static Uri compress(CropParams params) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// This first pass reads only the image size, without allocating any pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(params.uri.getPath(), options);
		int sampleSize = 1;
		// Halves while both halved sides stay at least the target size. Example: 1200×900 with
		// target 300×300 first gives 600×450, so sampleSize becomes 2. The next try, 300×225,
		// fails on height, so the image is decoded at 600×450.
		while (options.outWidth / (sampleSize * 2) >= params.compressWidth && options.outHeight / (sampleSize * 2) >= params.compressHeight) {
			sampleSize *= 2;
		}
		// Fresh options so inJustDecodeBounds is off and the pixels are decoded this time.
		options = new BitmapFactory.Options();
		options.inSampleSize = sampleSize;
		Bitmap bitmap = BitmapFactory.decodeFile(params.uri.getPath(), options);
		if (bitmap == null) {
			return null;
		}
		// The compressed copy goes into its own new file; the cropped file at params.uri is kept.
		Uri uri = buildUri();
		try {
			OutputStream out = new FileOutputStream(uri.getPath());
			bitmap.compress(Bitmap.CompressFormat.JPEG, params.compressQuality, out);
			out.close();
			return uri;
		} catch (Exception e) {
			Log.e(TAG, "compress failed", e);
			return null;
		} finally {
			// Recycled on every path, after the JPEG has been written or the write has failed.
			bitmap.recycle();
		}
	}

	/**
	 * 相册取图；enable 时请相册裁剪后写到 params.uri
	 */
	public static Intent buildGalleryIntent(CropParams params) {
		// If the gallery returns the picked image instead of writing params.uri, handleResult
		// sends that image on to the crop screen.
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
		intent.setType(params.type);
		if (params.enable) {
			putCropExtras(intent, params);
		}
		return intent;
	}

	/**
	 * 拍照，照片写到 params.uri
	 */
	public static Intent buildCameraIntent(CropParams params) {
		// handleResult reads the photo from params.uri, never from the result intent.
		return new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, params.uri);
	}

	/**
	 * 裁剪 source，结果写到 params.uri
	 */
	public static Intent buildCropFromUriIntent(CropParams params, Uri source) {
		// The source Uri gets read permission so the crop screen can open it.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(source, params.type);
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		putCropExtras(intent, params);
		return intent;
	}

	private static void putCropExtras(Intent intent, CropParams params) {
		intent.putExtra("crop", params.crop);
		intent.putExtra("scale", params.scale);
		intent.putExtra("aspectX", params.aspectX);
		intent.putExtra("aspectY", params.aspectY);
		intent.putExtra("outputX", params.outputX);
		intent.putExtra("outputY", params.outputY);
		intent.putExtra("return-data", params.returnData);
		intent.putExtra("outputFormat", params.outputFormat);
		intent.putExtra("noFaceDetection", params.noFaceDetection);
		intent.putExtra("scaleUpIfNeeded", params.scaleUpIfNeeded);
		// The crop screen writes its output to params.uri, which is where handleResult looks for
		// it.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, params.uri);
	}

	/**
	 * 删除缓存目录中的图片；全部删掉（或目录不存在）时返回 true
	 */
	public static boolean clearCacheDir() {
		// listFiles gives null when the folder is missing, and that case counts as cleared.
		File[] files = cacheDir().listFiles();
		boolean cleared = true;
		if (files != null) {
			for (File file : files) {
				// &= keeps going after a failed delete, so every file is tried, and a single
				// failure makes the result false.
				cleared &= file.delete();
			}
		}
		return cleared;
	}
}

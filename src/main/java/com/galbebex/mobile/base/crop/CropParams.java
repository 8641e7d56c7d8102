/*
 * Settings shared by CropHelper's intents and handleResult. They cover where the result goes, the
 * extras passed to the crop screen, and whether and how to compress afterwards. The defaults are
 * crop on, square aspect, 300×300 output, no compression, quality 90, and a fresh output file per
 * instance.
 */
package com.galbebex.mobile.base.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

/**
 * 取图和裁剪的参数：裁剪结果写到 uri，输出 outputX × outputY；compress 为 true 时再压缩一次
 */
public class CropParams {
	public static final String CROP_TYPE = "image/*";
	public static final String OUTPUT_FORMAT = Bitmap.CompressFormat.JPEG.toString();
	public static final int DEFAULT_ASPECT = 1;
	public static final int DEFAULT_OUTPUT = 300;
	public static final int DEFAULT_COMPRESS_QUALITY = 90;

	/**
	 * Used by CropHelper to open the picked image's input stream when copying it without cropping.
	 */
	public Context context;
	// 裁剪结果的保存位置
	public Uri uri;
	/**
	 * MIME type used both to filter the gallery and to type the crop source.
	 */
	public String type;
	public String outputFormat;
	/**
	 * Passed as the "crop" extra; it is a string, not a boolean.
	 */
	public String crop;
	public boolean scale;
	/**
	 * Passed as "return-data"; handleResult always reads the result from uri.
	 */
	public boolean returnData;
	public boolean noFaceDetection;
	public boolean scaleUpIfNeeded;
	// 是否裁剪
	public boolean enable;
	// 是否在裁剪后压缩
	public boolean compress;
	/**
	 * Target size for compress. The image is halved while both sides stay at least this size, so
	 * each side of the output can be up to nearly twice the target.
	 */
	public int compressWidth;
	public int compressHeight;
	/**
	 * JPEG quality from 0 to 100 for the compressed copy.
	 */
	public int compressQuality;
	public int aspectX;
	public int aspectY;
	public int outputX;
	public int outputY;

	public CropParams(Context context) {
		this.context = context;
		// Each instance starts with its own output file.
		uri = CropHelper.buildUri();
		type = CROP_TYPE;
		outputFormat = OUTPUT_FORMAT;
		crop = "true";
		scale = true;
		returnData = false;
		noFaceDetection = true;
		scaleUpIfNeeded = true;
		enable = true;
		compress = false;
		compressWidth = DEFAULT_OUTPUT;
		compressHeight = DEFAULT_OUTPUT;
		compressQuality = DEFAULT_COMPRESS_QUALITY;
		aspectX = DEFAULT_ASPECT;
		aspectY = DEFAULT_ASPECT;
		outputX = DEFAULT_OUTPUT;
		outputY = DEFAULT_OUTPUT;
	}

	/**
	 * 换一个新的保存位置，每次取图前调用，免得覆盖上一次的结果
	 */
	public void refreshUri() {
		uri = CropHelper.buildUri();
	}
}

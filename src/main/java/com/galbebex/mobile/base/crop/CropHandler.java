/*
 * Callback contract between CropHelper.handleResult and the screen that started the pick. The
 * screen supplies CropParams and launches any follow-up intent. It then receives the cropped or
 * compressed image, a cancel, or a failure message.
 */
package com.galbebex.mobile.base.crop;

import android.content.Intent;
import android.net.Uri;

/**
 * 取图和裁剪的结果回调，由发起取图的界面实现
 */
public interface CropHandler {

	/**
	 * 裁剪完成，uri 为裁剪后的图片
	 */
	void onPhotoCropped(Uri uri);

	/**
	 * 压缩完成（CropParams.compress 为 true 时），uri 为压缩后的图片
	 */
	void onCompressed(Uri uri);

	void onCancel();

	void onFailed(String message);

	/**
	 * 需要再启动一个界面（如拍照后的裁剪）时，由实现者以 requestCode 启动
	 */
	void handleIntent(Intent intent, int requestCode);

	/**
	 * If this returns null, handleResult reports it through onFailed and stops.
	 */
	CropParams getCropParams();
}

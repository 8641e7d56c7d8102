/*
 * Sends requests through HttpUtils with the saved userid and sid added, optionally behind a
 * loading dialog, and passes the raw responses to a PostCallbackIA. It also saves the contact list
 * into SharedPreferences after login and downloads images into the cache directory.
 * sendRequestByPost keeps its dialog in a field so dimissLoadingDialog can close it early; a
 * second call on the same instance replaces that field, so only the latest dialog can be closed
 * that way.
 */
package com.galbebex.mobile.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.google.gson.internal.StringMap;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.galbebex.mobile.R;
import com.galbebex.mobile.activity.LoadingDialog;
import com.galbebex.mobile.substance.ResultModel;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 网络请求：POST 到服务器，带上登录的 userid 和 sid
 */
public class XUtil {
	private LoadingDialog loadingDialog;

	public static String setMethod(String method) {
		// Plain concatenation with no separator added, so the method text carries its own leading
		// slash, as /contacts.action does.
		return Constant.BASE_URL + method;
	}

	/**
	 * 请求时显示加载框
	 */
	public void sendRequestByPost(Context context, String url, Map<String, ?> params, PostCallbackIA callback) {
		// A new dialog is made on every call.
		loadingDialog = new LoadingDialog(context);
		loadingDialog.show();
		send(context, url, params, callback, loadingDialog);
	}

	/**
	 * 不显示加载框的请求
	 */
	public void sendRequestByPostSilence(Context context, String url, Map<String, ?> params, PostCallbackIA callback) {
		send(context, url, params, callback, null);
	}

	private void send(Context context, String url, Map<String, ?> params, final PostCallbackIA callback, final LoadingDialog dialog) {
		BaseUtil baseUtil = new BaseUtil();
		Map<String, Object> body = new HashMap<String, Object>();
		// The session values go in first so that params can override them: putAll replaces equal
		// keys, which initializeContacts relies on to send the uid and sid it is given.
		body.put("userid", baseUtil.getStringSharedPreferences(context, Constant.SHARED_PREFERENCES, "userid", null));
		body.put("sid", baseUtil.getStringSharedPreferences(context, Constant.SHARED_PREFERENCES, "sid", null));
		if (params != null) {
			body.putAll(params);
		}
		// 参数 file 为本地文件路径时，作为文件上传
		Object file = body.get("file");
		// Only a String naming an existing regular file becomes a File; a missing path or a
		// directory stays a plain string value.
		if (file instanceof String && new File((String) file).isFile()) {
			body.put("file", new File((String) file));
		}
		new HttpUtils().send(url, body, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// The dialog is closed before the callback runs, on both the success and the
				// failure path.
				hideLoading(dialog, true);
				callback.onSuccess(responseInfo);
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				hideLoading(dialog, false);
				callback.onFailure(error, msg);
			}
		});
	}

	private void hideLoading(LoadingDialog dialog, boolean success) {
		// isShowing skips a dialog that dimissLoadingDialog has already closed.
		if (dialog != null && dialog.isShowing()) {
			// The outcome goes to the dialog's hide before it is dismissed.
			dialog.hide(success);
			dialog.dismiss();
		}
	}

	public void dimissLoadingDialog() {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}

	/**
	 * 查询联系人（我的老师）列表：datas 为 {totalCount, list:[{uid, tutorName, mobile, ...}]}。
	 * 有回调时显示加载框并交给回调；回调为空时（登录后）不显示加载框，只把列表保存到本地 contacts
	 */
	public void initializeContacts(final Context context, String uid, String sid, PostCallbackIA callback) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("userid", uid);
		params.put("sid", sid);
		// With a callback, the raw response goes to the caller untouched and nothing is stored.
		if (callback != null) {
			sendRequestByPost(context, setMethod("/contacts.action"), params, callback);
			return;
		}
		sendRequestByPostSilence(context, setMethod("/contacts.action"), params, new PostCallbackIA() {
			@Override
			public <T> void onSuccess(ResponseInfo<T> responseInfo) {
				Gson gson = new Gson();
				// The cast to String matches the String callback used in send; Gson turns the
				// nested objects in datas into StringMap.
				ResultModel resultModel = gson.fromJson((String) responseInfo.result, ResultModel.class);
				// Any other code, or a failed request, leaves the contacts already saved
				// unchanged.
				if ("200".equals(resultModel.getCode())) {
					StringMap<?> datas = (StringMap<?>) resultModel.getDatas();
					// Only the list is stored, serialized back to JSON under contacts; totalCount
					// is not kept.
					new BaseUtil().setStringSharedPreferences(context, Constant.SHARED_PREFERENCES, "contacts",
							gson.toJson(datas.get("list")));
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
			}
		});
	}

	/**
	 * 显示头像：先显示按性别选的默认头像，再显示下载的图片
	 */
	public void displayImage(Context context, ImageView imageView, String url, int sex, int clientType) {
		// Any sex other than MALE or FEMALE gets the third default image.
		imageView.setImageResource(sex == Constant.MALE ? R.drawable.default_head
				: sex == Constant.FEMALE ? R.drawable.default_head2 : R.drawable.default_head3);
		displayAdImage(context, imageView, url);
	}

	/**
	 * 下载图片到缓存目录后显示；列表复用的控件只显示最后请求的图片
	 */
	public void displayAdImage(Context context, final ImageView imageView, final String url) {
		// The tag records the latest url asked for this view, so a reused list row that has moved
		// on to another url ignores the older download.
		imageView.setTag(url);
		// The name comes from the url's hash code, so the same url always maps to the same cache
		// file.
		File file = new File(context.getCacheDir(), "img" + url.hashCode());
		new HttpUtils().download(url, file.getPath(), false, false, new RequestCallBack<File>() {
			@Override
			public void onSuccess(ResponseInfo<File> responseInfo) {
				// decodeFile returns null for a file it cannot decode, and the image already shown
				// then stays.
				Bitmap bitmap = BitmapFactory.decodeFile(responseInfo.result.getPath());
				if (bitmap != null && url.equals(imageView.getTag())) {
					imageView.setImageBitmap(bitmap);
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
			}
		});
	}

	/**
	 * onSuccess is generic, but send always passes it a ResponseInfo<String>.
	 */
	public interface PostCallbackIA {
		<T> void onSuccess(ResponseInfo<T> responseInfo);

		void onFailure(HttpException error, String msg);
	}
}

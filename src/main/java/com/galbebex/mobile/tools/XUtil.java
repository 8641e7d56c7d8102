package com.galbebex.mobile.tools;

import android.content.Context;

import com.lidroid.xutils.HttpUtils_2;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.galbebex.mobile.activity.LoadingDialog;

import java.util.HashMap;
import java.util.Map;

/**
 * 网络请求：POST 到服务器，带上登录的 userid 和 sid
 */
public class XUtil {
	private LoadingDialog loadingDialog;

	public static String setMethod(String method) {
		return Constant.BASE_URL + method;
	}

	/**
	 * 请求时显示加载框
	 */
	public void sendRequestByPost(Context context, String url, Map<String, Object> params, PostCallbackIA callback) {
		loadingDialog = new LoadingDialog(context);
		loadingDialog.show();
		send(context, url, params, callback, loadingDialog);
	}

	/**
	 * 不显示加载框的请求
	 */
	public void sendRequestByPostSilence(Context context, String url, Map<String, Object> params, PostCallbackIA callback) {
		send(context, url, params, callback, null);
	}

	private void send(Context context, String url, Map<String, Object> params, final PostCallbackIA callback, final LoadingDialog dialog) {
		BaseUtil baseUtil = new BaseUtil();
		Map<String, Object> body = new HashMap<String, Object>();
		body.put("userid", baseUtil.getStringSharedPreferences(context, Constant.SHARED_PREFERENCES, "userid", null));
		body.put("sid", baseUtil.getStringSharedPreferences(context, Constant.SHARED_PREFERENCES, "sid", null));
		if (params != null) {
			body.putAll(params);
		}
		new HttpUtils_2().send(url, body, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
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
		if (dialog != null && dialog.isShowing()) {
			dialog.hide(success);
			dialog.dismiss();
		}
	}

	public void dimissLoadingDialog() {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}

	public interface PostCallbackIA {
		<T> void onSuccess(ResponseInfo<T> responseInfo);

		void onFailure(HttpException error, String msg);
	}
}

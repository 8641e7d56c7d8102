/*
 * Runs an in-app update flow driven by status codes posted to appUpdHandler, which either report
 * to the caller's AppUpdCallback or, for UPDATA_CLIENT, show a confirm dialog built from info.
 * Both callback and info must be set before messages arrive or downLoadApk runs. downLoadApk
 * fetches the APK into APPDIR on a background thread with xUtils HttpUtils and a horizontal
 * progress dialog. On success it opens the system package installer and finishes the activity; on
 * failure it posts codes back through the same handler. Version code and name lookups read the
 * app's own PackageInfo.
 */
package com.galbebex.mobile.tools;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.galbebex.mobile.model.UpdateInfo;
import com.galbebex.mobile.view.ConfirmDialog;

import java.io.File;

public class VersionUtil {
	public static final String APPDIR = Environment
			.getExternalStorageDirectory().getAbsolutePath() + "/galbebex/";

	/**
	 * The handler and the dialog buttons call this without a null check, so setCallback must run
	 * before any update message or button press.
	 */
	private AppUpdCallback callback;
	private final int UPDATA_NONEED = 0;
	private final int UPDATA_CLIENT = 1;
	private final int GET_UNDATAINFO_ERROR = 2;
	private final int SDCARD_NOMOUNTED = 3;
	private final int DOWN_ERROR = 4;
	
	public void setCallback(AppUpdCallback callback) {
		this.callback = callback;
	}

	
	private static final String UPD_TAG = "AppUpd";

	private Activity activity;

	public VersionUtil(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Must be filled before UPDATA_CLIENT is handled or downLoadApk runs; the dialog, the download
	 * URL and the forced-update exit all read it.
	 */
	public UpdateInfo info = null;

	// 下载中的消息走自己的 Handler，appUpdHandler 被调用方置空后也能送达
	private final Handler updHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// A Handler made with no Looper argument binds to the Looper of the thread that builds
			// this object, so VersionUtil must be constructed on a thread that has one, normally
			// the main thread.
			super.handleMessage(msg);
			String err = null;
			switch (msg.what) {
			case UPDATA_NONEED:
				callback.noNeedUpdate();
				break;
			case UPDATA_CLIENT:
				showUpdataDialog();
				break;
			case GET_UNDATAINFO_ERROR:
				err = "获取服务器更新信息失败";
				callback.canNotGetAppInfo();
				break;
			case SDCARD_NOMOUNTED:
				err = "SD卡不可用";
				callback.noMountedSdcard();
				break;
			case DOWN_ERROR:
				err = "下载新版本失败";
				callback.downLoadError();
				break;
			}
			if (err != null) {
				Log.e(UPD_TAG, err);
			}
		}
	};

	/**
	 * This is the same instance as updHandler, so callers post their status codes to the handler
	 * the download thread also uses.
	 */
	public Handler appUpdHandler = updHandler;

	public void showUpdataDialog() {
		// The pipe is escaped because split takes a regex; a description "a|b" becomes two lines
		// under the version and size lines.
		String[] arrDesc = info.getDescription().split("\\|");
		StringBuffer strBuf = new StringBuffer();
		strBuf.append("最新版本：").append(info.getVersionName()).append("\n");
		strBuf.append("新版本大小：").append(info.getFileSize()).append("\n");
		for (String desc : arrDesc) {
			strBuf.append(desc).append("\n");
		}

		final ConfirmDialog confirmDialog = new ConfirmDialog(activity, "发现新版本",
				strBuf.toString(), "立即更新", "以后再说");

		// With back-press dismissal off, the user can leave only through one of the two buttons.
		confirmDialog.setCancelable(false);

		confirmDialog.setCallback(new ConfirmDialog.DialogCallback() {

			@Override
			public void doConfirm() {
				Log.i(UPD_TAG, "下载apk,更新");
				confirmDialog.dismiss();
				callback.dialogOk();
			}

			@Override
			public void doCancel() {
				confirmDialog.dismiss();
				callback.dialogCancel();
				// For a forced update, refusing ends the whole process instead of letting the app
				// continue on the old version.
				if (info.isForceUpdate()) {
					System.exit(0);
				}
			}
		});
		confirmDialog.show();
	}

	public void downLoadApk() {
		final ProgressDialog pd;
		pd = new ProgressDialog(activity);
		pd.setCancelable(false);
		pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		pd.setMessage("正在下载更新包");
		// Storage is checked first, so no thread or request starts when it is unavailable.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			new Thread() {
				public void run() {
					try {
						HttpUtils http = new HttpUtils();
						http.download(info.getUrl(), APPDIR+"GalbebexParent.apk",
								false, true, new RequestCallBack<File>() {
									@Override
									public void onStart() {
										pd.show();

									}

									@Override
									public void onLoading(long total,
											long current, boolean isUploading) {
										// The long byte counts pass through String into
										// Integer.parseInt, so a size above Integer.MAX_VALUE
										// throws NumberFormatException here.
										pd.setMax(Integer.parseInt(String
												.valueOf(total)));
										pd.setProgress(Integer
												.parseInt(String
														.valueOf(current)));
									}

									@Override
									public void onSuccess(
											ResponseInfo<File> responseInfo) {
										pd.dismiss();
										installApk(responseInfo.result);
									}

									@Override
									public void onFailure(HttpException error,
											String msg) {
										pd.dismiss();
										updHandler.sendEmptyMessage(DOWN_ERROR);
									}
								});
					} catch (Exception e) {
						// Catches only exceptions thrown while the request is being set up; later
						// failures arrive through onFailure.
						Message msg = new Message();
						msg.what = DOWN_ERROR;
						updHandler.sendMessage(msg);
						e.printStackTrace();
					}

				};
			}.start();
		} else {
			Message msg = new Message();
			msg.what = SDCARD_NOMOUNTED;
			updHandler.sendMessage(msg);
		}
	}

	private void installApk(File file) {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		// This MIME type is what makes the system hand the file to its package installer.
		intent.setDataAndType(Uri.fromFile(file),
				"application/vnd.android.package-archive");
		activity.startActivity(intent);
		((NotificationManager) activity
				.getSystemService(Context.NOTIFICATION_SERVICE))
				.cancel(8888);
		// Passing 0, 0 suppresses the exit animation, so the installer comes up directly as this
		// activity closes.
		activity.overridePendingTransition(0, 0);
		activity.finish();
	}

	/**
	 * Returns 0 when the package lookup fails.
	 */
	public int getVersionCode(Context context){
		int versionCode = 0;
		try {
			PackageManager packageManager = context.getPackageManager();
			PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
			versionCode = packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
		}
        return versionCode;
    }
	
	public static String getAppVersionName(Context context){
		String versionName = "";
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo pi;
			pi = pm.getPackageInfo(context.getPackageName(), 0);
			versionName = pi.versionName;
			// A null versionName is normalised here; on any exception the error is logged and the
			// initial value is returned.
			if(versionName == null || versionName.length() <= 0){
				versionName = "";
			}
		} catch (Exception e) {
			Log.e("VersionInfo", "Exception", e);
		} 
		return versionName;
	}
	
	/**
	 * One method for each handler status code (except UPDATA_CLIENT) and one for each button of
	 * the update dialog; all run on the handler's or the dialog's UI thread.
	 */
	public interface AppUpdCallback {
		public void noMountedSdcard();

		public void downLoadError();

		public void noNeedUpdate();

		public void canNotGetAppInfo();

		public void dialogOk();

		public void dialogCancel();
	}

}

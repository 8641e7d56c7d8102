/*
 * Shares text through the system share chooser, started for a result so the activity can pass its
 * onActivityResult to ssoCallBack. Both share methods build a subject and a message and go through
 * share. onDestory drops the activity reference, after which ssoCallBack does nothing.
 */
package com.galbebex.mobile.share;

import android.app.Activity;
import android.content.Intent;

import com.galbebex.mobile.R;
import com.galbebex.mobile.tools.BaseUtil;
import com.galbebex.mobile.tools.Constant;

/**
 * 分享：把分享的文字交给系统的分享选择框，由用户选择分享到哪个应用
 */
public class PlatformShare {
	/**
	 * Request code that ssoCallBack matches against.
	 */
	public static final int REQUEST_SHARE = 0x5348;

	private Activity activity;

	public PlatformShare(Activity activity) {
		this.activity = activity;
	}

	/**
	 * 分享应用
	 */
	public void shareApp() {
		String appName = activity.getString(R.string.app_name);
		share(appName, appName + "：找好老师、买课时、约上课，家长的好帮手。下载地址："
				+ Constant.BASE_URL + "/download.action");
	}

	/**
	 * 分享老师
	 * @param picUrl 老师头像地址
	 * @param tutorId 老师编号
	 * @param uid 老师的用户编号
	 */
	public void shareTeacher(String picUrl, String tutorId, String uid) {
		StringBuilder text = new StringBuilder("给你推荐一位好老师：");
		// Example: tutorId 12 and uid 34 give TEACHER_URL + "/share.action?tid=12&uid=34"; the
		// values are appended as given, not URL-encoded.
		text.append(Constant.TEACHER_URL).append("/share.action?tid=").append(tutorId).append("&uid=").append(uid);
		// The photo line is left out when no picture address is given.
		if (picUrl != null) {
			text.append("\n老师照片：").append(picUrl);
		}
		share(activity.getString(R.string.app_name), text.toString());
	}

	private void share(String subject, String text) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_TEXT, text);
		// createChooser makes the user pick an app each time.
		activity.startActivityForResult(Intent.createChooser(intent, "分享到"), REQUEST_SHARE);
	}

	/**
	 * 界面收到的返回结果：分享完成时提示
	 */
	public void ssoCallBack(int requestCode, int resultCode, Intent data) {
		// Shows the toast only for this request code with RESULT_OK, and never after onDestory.
		if (activity != null && requestCode == REQUEST_SHARE && resultCode == Activity.RESULT_OK) {
			new BaseUtil().makeText(activity, "分享成功");
		}
	}

	/**
	 * 界面销毁时释放
	 */
	public void onDestory() {
		activity = null;
	}
}

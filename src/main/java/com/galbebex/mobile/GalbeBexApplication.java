/*
 * Sets up process-wide state when the app starts: a static reference to the Application, a fresh
 * DeviceLocation, and the bundled subject-and-grade text copied into shared preferences on every
 * launch.
 */
package com.galbebex.mobile;

import android.app.Application;

import com.galbebex.mobile.tools.BaseUtil;
import com.galbebex.mobile.tools.Constant;

import java.io.InputStream;
import java.util.Scanner;

import device.location.DeviceLocation;

public class GalbeBexApplication extends Application {
	private static GalbeBexApplication instance;
	// 定位结果
	public DeviceLocation location;
	// 当前聊天用户名
	private String userName;

	@Override
	public void onCreate() {
		super.onCreate();
		// The instance is stored before any other startup work, so getInstance returns this object
		// for the rest of the process and is null only before onCreate runs.
		instance = this;
		getPlace();
		// 科目与年级随应用发布，启动时保存
		InputStream in = getResources().openRawResource(R.raw.subject_and_grade);
		// The \A delimiter makes next() return the whole stream as one token, so the complete file
		// text is saved under subjectAndGrade.
		new BaseUtil().setStringSharedPreferences(this, Constant.SHARED_PREFERENCES, "subjectAndGrade",
				new Scanner(in, "UTF-8").useDelimiter("\\A").next());
	}

	public static GalbeBexApplication getInstance() {
		return instance;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	/**
	 * 定位
	 */
	public void getPlace() {
		location = new DeviceLocation();
	}
}

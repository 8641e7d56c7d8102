package com.galbebex.mobile;

import android.app.Application;

import device.location.DeviceLocation;

public class GalbeBexApplication extends Application {
	private static GalbeBexApplication instance;
	// 定位结果
	public DeviceLocation location;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		getPlace();
	}

	public static GalbeBexApplication getInstance() {
		return instance;
	}

	/**
	 * 定位
	 */
	public void getPlace() {
		location = new DeviceLocation();
	}
}

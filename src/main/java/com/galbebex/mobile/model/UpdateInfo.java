/*
 * Version record filled by Gson in UpdateInfoParser; with only getters, its fields come from JSON
 * keys of the same names.
 */
package com.galbebex.mobile.model;

/**
 * 服务器上的最新版本信息
 */
public class UpdateInfo {
	private String versionName;
	private int versionCode;
	// 以 | 分隔的多行说明
	private String description;
	private String fileSize;
	private String url;
	/**
	 * Gson matches the JSON key isForceUpdate to this field by name, not to the getter.
	 */
	private boolean isForceUpdate;

	public String getVersionName() {
		return versionName;
	}

	public int getVersionCode() {
		return versionCode;
	}

	public String getDescription() {
		return description;
	}

	public String getFileSize() {
		return fileSize;
	}

	public String getUrl() {
		return url;
	}

	public boolean isForceUpdate() {
		return isForceUpdate;
	}
}

/*
 * Turns the JSON reply of the version check into an UpdateInfo, or null.
 */
package com.galbebex.mobile.model;

import com.google.gson.Gson;
import com.galbebex.mobile.substance.ResultModel;

public class UpdateInfoParser {

	/**
	 * 解析 /version.action 的返回，没有版本信息时为 null
	 */
	public static UpdateInfo getUpdateInfo(String json) {
		Gson gson = new Gson();
		ResultModel resultModel = gson.fromJson(json, ResultModel.class);
		// Only code "200" with non-null datas counts; any other code gives null, even if data is
		// present.
		if (!"200".equals(resultModel.getCode()) || resultModel.getDatas() == null) {
			return null;
		}
		// datas is written back to JSON and read again so Gson can map it onto UpdateInfo's
		// fields, whatever generic type ResultModel holds it in.
		return gson.fromJson(gson.toJson(resultModel.getDatas()), UpdateInfo.class);
	}
}

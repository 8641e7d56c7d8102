/*
 * Wraps one server reply that Gson fills through the no-argument constructor; datas stays Object,
 * so each caller casts it, for example to StringMap.
 */
package com.galbebex.mobile.substance;

/**
 * 接口返回：code 为 "200" 时成功，content 为提示，datas 为数据
 */
public class ResultModel {
	private String msg;
	private String code;
	private String content;
	private Object datas;

	public ResultModel() {
	}

	/**
	 * msg is stored here, but no getter exposes it.
	 */
	public ResultModel(String msg, String code, String content, Object datas) {
		this.msg = msg;
		this.code = code;
		this.content = content;
		this.datas = datas;
	}

	public String getCode() {
		return code;
	}

	public String getContent() {
		return content;
	}

	public Object getDatas() {
		return datas;
	}
}

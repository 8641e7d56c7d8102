/*
 * Gson fills it by reflection, so it needs no constructor or setters; the field names must match
 * the JSON keys pid, price and duration.
 */
package com.galbebex.mobile.substance;

import java.io.Serializable;

/**
 * 老师价格下的一条优惠（体验课/套餐包）：pid 优惠id，price 每小时单价，duration 小时数。
 * 由Gson从老师详情的tutorPrice.preferential解析，数值都以字符串保存。
 */
public class Preferential implements Serializable {

	private static final long serialVersionUID = 1L;
	private String pid;
	private String price;
	private String duration;

	public String getPid() {
		return pid;
	}

	public String getPrice() {
		return price;
	}

	public String getDuration() {
		return duration;
	}

}

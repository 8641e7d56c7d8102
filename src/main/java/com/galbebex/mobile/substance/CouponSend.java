/*
 * Coupon record set once in a single constructor call and Serializable, so it can travel in an
 * Intent extra. Only some fields have getters; sendName, sendNumber, startTime, endTime and
 * content are stored but can't be read through this class.
 */
package com.galbebex.mobile.substance;

import java.io.Serializable;

/**
 * 发放给学生的优惠券：由优惠券列表接口的每一项构造，以JSON传给选择页面，选中的一张经Intent（"couponSend"）返回下单页面。
 * status 0:未使用 1:已使用；dateStatus 0:有效 1:即将过期 2:已过期；money 抵用金额，moneyMax 最低使用金额。
 */
public class CouponSend implements Serializable {

	private static final long serialVersionUID = 1L;
	private String id;
	private String sendName;
	/**
	 * Stored as an int, unlike dateStatus, which is a string; compare status numerically and
	 * dateStatus as text, e.g. "1".
	 */
	private int status;
	private String sendNumber;
	private String startTime;
	private String endTime;
	private String date;
	private String dateStatus;
	private String title;
	private String content;
	/**
	 * Amounts are kept as strings; parse them before any arithmetic or comparison, such as
	 * checking an order total against moneyMax.
	 */
	private String money;
	private String moneyMax;
	private String couponTypeName;

	public CouponSend(String id, String sendName, int status, String sendNumber,
			String startTime, String endTime, String date, String dateStatus,
			String title, String content, String money, String moneyMax,
			String couponTypeName) {
		this.id = id;
		this.sendName = sendName;
		this.status = status;
		this.sendNumber = sendNumber;
		this.startTime = startTime;
		this.endTime = endTime;
		this.date = date;
		this.dateStatus = dateStatus;
		this.title = title;
		this.content = content;
		this.money = money;
		this.moneyMax = moneyMax;
		this.couponTypeName = couponTypeName;
	}

	public String getId() {
		return id;
	}

	public int getStatus() {
		return status;
	}

	public String getDate() {
		return date;
	}

	public String getDateStatus() {
		return dateStatus;
	}

	public String getTitle() {
		return title;
	}

	public String getMoney() {
		return money;
	}

	public String getMoneyMax() {
		return moneyMax;
	}

	public String getCouponTypeName() {
		return couponTypeName;
	}

}

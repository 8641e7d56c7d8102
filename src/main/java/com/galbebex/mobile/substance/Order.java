/*
 * Carries one order's values, all fixed at construction and read through getters, so that a screen
 * can receive the whole order as one Serializable extra. Only orderState is an int; prices,
 * counts, times and flags stay as the server's strings, and any parsing or formatting happens
 * wherever they are read.
 */
package com.galbebex.mobile.substance;

import java.io.Serializable;

/**
 * 订单：由订单列表接口的每一项构造，经Intent（"order"）传给订单详情和约课页面。
 * orderState 0:待付款 1:已付款 2:已关闭 3:已退款 4:已完成 5:进行中；其余都是服务端给的字符串。
 */
public class Order implements Serializable {

	/**
	 * Pinned so the serialized version is not computed from the class shape.
	 */
	private static final long serialVersionUID = 1L;
	private String tutorName;
	private String tutorId;
	private String studentName;
	/**
	 * The only numeric field; its codes are listed above the class.
	 */
	private int orderState;
	private String orderName;
	private String orderPrice;
	private String orderDescription;
	private String amount;
	private String classHour;
	private String actualPayment;
	private String buyTime;
	private String orderID;
	private String pictureAddress;
	/**
	 * Kept as the server's text and not turned into a boolean here.
	 */
	private String isCanRefund;
	private String surplusTime;
	private String orderNumber;
	private String evaluate;
	private String sales;
	private String salesMoney;

	/**
	 * All nineteen arguments are positional and nearly all are String, so two swapped neighbours
	 * still compile; keep the call's argument order matched to this list.
	 */
	public Order(String tutorName, String tutorId, String studentName, int orderState,
			String orderName, String orderPrice, String orderDescription, String amount,
			String classHour, String actualPayment, String buyTime, String orderID,
			String pictureAddress, String isCanRefund, String surplusTime, String orderNumber,
			String evaluate, String sales, String salesMoney) {
		this.tutorName = tutorName;
		this.tutorId = tutorId;
		this.studentName = studentName;
		this.orderState = orderState;
		this.orderName = orderName;
		this.orderPrice = orderPrice;
		this.orderDescription = orderDescription;
		this.amount = amount;
		this.classHour = classHour;
		this.actualPayment = actualPayment;
		this.buyTime = buyTime;
		this.orderID = orderID;
		this.pictureAddress = pictureAddress;
		this.isCanRefund = isCanRefund;
		this.surplusTime = surplusTime;
		this.orderNumber = orderNumber;
		this.evaluate = evaluate;
		this.sales = sales;
		this.salesMoney = salesMoney;
	}

	public String getTutorName() {
		return tutorName;
	}

	public String getTutorId() {
		return tutorId;
	}

	public int getOrderState() {
		return orderState;
	}

	public String getOrderName() {
		return orderName;
	}

	public String getOrderPrice() {
		return orderPrice;
	}

	public String getOrderDescription() {
		return orderDescription;
	}

	public String getAmount() {
		return amount;
	}

	public String getClassHour() {
		return classHour;
	}

	public String getActualPayment() {
		return actualPayment;
	}

	public String getBuyTime() {
		return buyTime;
	}

	public String getOrderID() {
		return orderID;
	}

	public String getPictureAddress() {
		return pictureAddress;
	}

	public String getIsCanRefund() {
		return isCanRefund;
	}

	public String getSurplusTime() {
		return surplusTime;
	}

	public String getOrderNumber() {
		return orderNumber;
	}

	public String getEvaluate() {
		return evaluate;
	}

	public String getSales() {
		return sales;
	}

	public String getSalesMoney() {
		return salesMoney;
	}

}

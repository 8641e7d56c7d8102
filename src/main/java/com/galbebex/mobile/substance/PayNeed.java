/*
 * Bundles the values the payment screen needs into one Serializable object, fixed at construction
 * and read back through getters.
 */
package com.galbebex.mobile.substance;

import java.io.Serializable;

/**
 * 支付所需的参数，经Intent（"payNeed"）传给支付页面。
 * orderId 订单id（钱包充值时为null），titleName 名称，orderDescription 描述，
 * salesMoney 优惠金额，actualPayment 实际支付金额，amount 小时数（充值时为null）。
 */
public class PayNeed implements Serializable {

	/**
	 * Pinned so the serialized version is not computed from the class shape.
	 */
	private static final long serialVersionUID = 1L;
	private String orderId;
	private String titleName;
	private String orderDescription;
	/**
	 * Kept beside actualPayment as a separate string; nothing here computes one from the other.
	 */
	private String salesMoney;
	private String actualPayment;
	private String amount;

	/**
	 * Six positional strings; the money values are stored exactly as given, with no rounding or
	 * formatting.
	 */
	public PayNeed(String orderId, String titleName, String orderDescription,
			String salesMoney, String actualPayment, String amount) {
		this.orderId = orderId;
		this.titleName = titleName;
		this.orderDescription = orderDescription;
		this.salesMoney = salesMoney;
		this.actualPayment = actualPayment;
		this.amount = amount;
	}

	public String getOrderId() {
		return orderId;
	}

	public String getTitleName() {
		return titleName;
	}

	public String getOrderDescription() {
		return orderDescription;
	}

	public String getSalesMoney() {
		return salesMoney;
	}

	public String getActualPayment() {
		return actualPayment;
	}

	public String getAmount() {
		return amount;
	}

}

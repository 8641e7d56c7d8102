/*
 * Shared WeChat identifiers; both the receiver and payment activity use APP_ID with the SDK.
 */
package com.galbebex.mobile.wx.pay;

public class Constants {

	public static final String APP_ID = "YOUR_WECHAT_APP_ID"; // 微信的appid
	public static final String MCH_ID = "YOUR_WECHAT_MCH_ID"; // 微信支付商户号
	public static final String API_KEY = "YOUR_WECHAT_API_KEY"; // 微信支付API密钥
}

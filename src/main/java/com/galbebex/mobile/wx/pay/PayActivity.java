/*
 * Activity with no screen. It reads the PayNeed extra, stores the order id under oid in shared
 * preferences, registers with the WeChat SDK and sends a PayReq. It then finishes at once, whether
 * or not the request was accepted.
 */
package com.galbebex.mobile.wx.pay;

import android.app.Activity;
import android.os.Bundle;

import com.galbebex.mobile.substance.PayNeed;
import com.galbebex.mobile.tools.BaseUtil;
import com.galbebex.mobile.tools.Constant;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信支付（订单或钱包充值）：读取"payNeed"，把支付交给微信。
 * 微信付款后打开wxapi.WXPayEntryActivity，它按这里保存的"oid"上报订单已付；充值没有订单，保存空值。
 */
public class PayActivity extends Activity {

	private BaseUtil baseUtil = new BaseUtil();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PayNeed payNeed = (PayNeed) getIntent().getSerializableExtra("payNeed");
		// A null order id is stored as an empty string, so the key always holds a string.
		String orderId = payNeed.getOrderId() == null ? "" : payNeed.getOrderId();
		// Saved before sending, so the value is in place when the payment result comes back.
		baseUtil.setStringSharedPreferences(this, Constant.SHARED_PREFERENCES, "oid", orderId);

		IWXAPI api = WXAPIFactory.createWXAPI(this, Constants.APP_ID);
		// registerApp comes before sendReq on the same api instance.
		api.registerApp(Constants.APP_ID);
		PayReq req = new PayReq();
		req.appId = Constants.APP_ID;
		req.partnerId = Constants.MCH_ID;
		// extData carries the same order id inside the request.
		req.extData = orderId;
		// 微信没有接下这笔支付：没有付款，什么也不标记
		if (!api.sendReq(req)) {
			baseUtil.makeText(this, "支付未成功");
		}
		// Runs in both branches; the result is handled elsewhere, not by this activity.
		finish();
	}
}

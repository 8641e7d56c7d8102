/*
 * Runs an order payment entirely inside onCreate. It reads the PayNeed extra, hands its order id,
 * title, description and amount to AlipayStandIn.pay, and reacts to the returned status. Only the
 * PAID status opens the order list. Every outcome ends by finishing the activity, so it never
 * shows a screen of its own.
 */
package com.galbebex.mobile.alipay.pay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.galbebex.mobile.activity.order.OrderListActivity;
import com.galbebex.mobile.substance.PayNeed;
import com.galbebex.mobile.tools.BaseUtil;

import stub.billing.AlipayStandIn;

/**
 * 支付宝支付订单：读取"payNeed"，把订单交给支付宝付款。
 * 订单是否已付由服务端按支付宝的通知确认，这里只按支付宝的回答提示；未付时什么也不标记。
 */
public class PayActivity extends Activity {

	private BaseUtil baseUtil = new BaseUtil();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The caller must always supply "payNeed": if the extra is missing this gives null, and
		// the getter calls below then throw.
		PayNeed payNeed = (PayNeed) getIntent().getSerializableExtra("payNeed");
		String resultStatus = AlipayStandIn.pay(payNeed.getOrderId(), payNeed.getTitleName(),
				payNeed.getOrderDescription(), payNeed.getActualPayment());
		if (AlipayStandIn.PAID.equals(resultStatus)) {
			baseUtil.makeText(this, "购买成功");
			Intent intent = new Intent(this, OrderListActivity.class);
			intent.putExtra("type", 0);
			startActivity(intent);
		} else {
			baseUtil.makeText(this, "支付未成功");
		}
		// 回到选择支付方式页面（或订单列表）
		finish();
	}
}

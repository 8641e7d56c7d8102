/*
 * Runs a wallet top-up entirely inside onCreate. It reads the PayNeed extra and passes it to
 * AlipayStandIn.pay the same way as an order payment. Only the PAID status opens the wallet
 * screen. Every outcome ends by finishing the activity, so it never shows a screen of its own.
 */
package com.galbebex.mobile.alipay.pay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.galbebex.mobile.activity.me.MyWalletActivity;
import com.galbebex.mobile.substance.PayNeed;
import com.galbebex.mobile.tools.BaseUtil;

import stub.billing.AlipayStandIn;

/**
 * 支付宝充值钱包：读取"payNeed"（充值没有订单，金额是actualPayment），把充值交给支付宝付款。
 * 余额由服务端按支付宝的通知增加，这里只按支付宝的回答提示；未付时什么也不改变，回到钱包。
 */
public class RechargeActivity extends Activity {

	private BaseUtil baseUtil = new BaseUtil();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The caller must always supply "payNeed"; without it this is null and the getters below
		// throw.
		PayNeed payNeed = (PayNeed) getIntent().getSerializableExtra("payNeed");
		String resultStatus = AlipayStandIn.pay(payNeed.getOrderId(), payNeed.getTitleName(),
				payNeed.getOrderDescription(), payNeed.getActualPayment());
		if (AlipayStandIn.PAID.equals(resultStatus)) {
			baseUtil.makeText(this, "充值成功");
			Intent intent = new Intent(this, MyWalletActivity.class);
			startActivity(intent);
		} else {
			baseUtil.makeText(this, "充值未成功");
		}
		finish();
	}
}

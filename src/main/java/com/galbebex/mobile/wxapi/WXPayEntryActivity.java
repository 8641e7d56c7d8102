/*
 * Receives WeChat payment results and acts on them. onCreate and onNewIntent both pass the
 * incoming intent to the SDK, which calls back onResp. On success, onResp reads the stored order
 * id from SYSTEM_INFORMATION preferences. An empty id means a wallet top-up and opens the wallet.
 * Otherwise it posts the order id with payType 1 to the order pay action, and opens the order list
 * only when the server answers code 200.
 */
package com.galbebex.mobile.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.internal.StringMap;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.ta.utdid2.android.utils.StringUtils;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.galbebex.mobile.R;
import com.galbebex.mobile.activity.me.MyWalletActivity;
import com.galbebex.mobile.activity.order.OrderListActivity;
import com.galbebex.mobile.substance.ResultModel;
import com.galbebex.mobile.tools.BaseUtil;
import com.galbebex.mobile.tools.Constant;
import com.galbebex.mobile.tools.XUtil;
import com.galbebex.mobile.wx.pay.Constants;

import java.util.HashMap;
import java.util.Map;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

	private static final String TAG = "MicroMsg.SDKSample.WXPayEntryActivity";

	private IWXAPI api;

	private XUtil xUtil = new XUtil();
	private BaseUtil baseUtil = new BaseUtil();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_result);

		api = WXAPIFactory.createWXAPI(this, Constants.APP_ID);
		// handleIntent dispatches the result to this activity's onReq or onResp.
		api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Keeps getIntent matching the newest delivery when the activity is reused.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		Log.d(TAG, "onPayFinish, errCode = " + resp.errCode);

		// 5: pay response type
		if (resp.getType() == 5) {
			// Only errCode 0 counts as paid; any other code shows the error and closes the screen.
			if (String.valueOf(resp.errCode).equals("0")) {
				String oid = baseUtil.getStringSharedPreferences(WXPayEntryActivity.this, "SYSTEM_INFORMATION", "oid", null);
				// A missing or empty oid means no order was pending, so the payment is treated as
				// a wallet recharge.
				if (StringUtils.isEmpty(oid)) {
					//充值
					baseUtil.makeText(WXPayEntryActivity.this, "充值成功");
					Intent intent = new Intent(WXPayEntryActivity.this, MyWalletActivity.class);
					startActivity(intent);
					finish();
				}else {
					//购买成功
					Map<String, Object> paramsMap = new HashMap<>();
					paramsMap.put("payType", "1");
					paramsMap.put("orderId", oid);
					// The screen stays open until one of these callbacks runs.
					xUtil.sendRequestByPost(WXPayEntryActivity.this, XUtil.setMethod("/order.action?action=pay"), paramsMap, new XUtil.PostCallbackIA() {	
						@Override
						public void onFailure(HttpException error, String msg) {
							baseUtil.makeText(WXPayEntryActivity.this, Constant.NETWORK_ERROR);
							finish();
						}
						@Override
						public <T> void onSuccess(ResponseInfo<T> responseInfo) {
							Gson gson = new Gson();
							ResultModel resultModel = gson.fromJson((String) responseInfo.result, ResultModel.class);
							if (resultModel.getCode().equals("200")) {
								StringMap datas = (StringMap) resultModel.getDatas();
								baseUtil.makeText(WXPayEntryActivity.this, "购买成功");
								Intent intent = new Intent(WXPayEntryActivity.this, OrderListActivity.class);
								intent.putExtra("type", 0);
								startActivity(intent);
								finish();
							}else {
								// On a non-200 code the server message and code are shown, but the
								// activity is not finished.
								baseUtil.makeText(WXPayEntryActivity.this, resultModel.getContent()+resultModel.getCode());
							}
						}
					});
				}
	        } else {
	        	baseUtil.makeText(WXPayEntryActivity.this, "支付中出现了问题");
	        	finish();
	        }
		}
	}
	
	@Override
	protected void onDestroy() {
		// Closes any loading dialog xUtil still shows so it does not outlive the activity.
		xUtil.dimissLoadingDialog();
		super.onDestroy();
	}
}

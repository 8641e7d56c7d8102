/*
 * Shows the wallet balances and coupon text, loaded by one account POST request in operation, and
 * routes taps on its rows to the coupon, recharge, cash-out and trade-detail screens. The parsed
 * available balance and minimum cash amount are kept in fields. The cash-out and trade-detail
 * screens therefore receive whatever values the last successful response left, or 0.0 before any
 * response. An intent extra "type" of "onlyBalance" hides the coupon row and its divider line.
 */
package com.galbebex.mobile.activity.me;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.internal.StringMap;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.galbebex.mobile.R;
import com.galbebex.mobile.base.BaseActivity;
import com.galbebex.mobile.substance.ResultModel;
import com.galbebex.mobile.tools.Constant;
import com.galbebex.mobile.tools.XUtil;

public class MyWalletActivity extends BaseActivity {
	/**
	 * One request code serves both recharge and cash-out, so their results can't be told apart by
	 * it.
	 */
	private static int REQUEST_CODE = 0;
	@ViewInject(R.id.btnBack) private LinearLayout btnBack;
	@ViewInject(R.id.tvCanToCashBalance) private TextView tvCanToCashBalance;
	@ViewInject(R.id.tvToCashingBalance) private TextView tvToCashingBalance;
	
	@ViewInject(R.id.tvCoupon) private TextView tvCoupon;//优惠劵
	@ViewInject(R.id.rlCoupon) private RelativeLayout rlCoupon;
	@ViewInject(R.id.ivCouponLine) private ImageView ivCouponLine;
	
	@ViewInject(R.id.rlRecharge) private RelativeLayout rlRecharge;
	@ViewInject(R.id.rlToCash) private RelativeLayout rlToCash;
	@ViewInject(R.id.rlTradeDetail) private RelativeLayout rlTradeDetail;
	//可提现余额
	private Double canToCashBalance = 0.00;
	//提现中金额
	private Double toCashingBalance = 0.00;
	/**
	 * Minimum cash-out amount from the "applycash" field; it is handed to the cash-out screen.
	 */
	private double minCash = 0.00;
	
	@Override
	public void onCreateImpl(Bundle savedInstanceState) {
		setContentView(R.layout.activity_wallet);
		ViewUtils.inject(this);
	}

	@Override
	public void init() {
		
		
		String type = getIntent().getStringExtra("type");
		// The type check runs only when the extra is present, so with no extra the coupon row
		// stays visible.
		if(type!= null && type.equals("onlyBalance")){
			rlCoupon.setVisibility(View.GONE);
			ivCouponLine.setVisibility(View.GONE);
		}
	}

	@Override
	public void operation() {
		xUtil.sendRequestByPost(this, XUtil.setMethod("/account.action?action=get"),null,  new XUtil.PostCallbackIA() {
			
			@Override
			public <T> void onSuccess(ResponseInfo<T> responseInfo) {
				String jsonData = (String) responseInfo.result;
				Gson gson = new Gson();
				final ResultModel resultModel = gson.fromJson(jsonData, ResultModel.class);
				if(resultModel.getCode().equals("200")){					
					StringMap data = (StringMap) resultModel.getDatas();
					try{
						// Fields are parsed and shown in order. If one value is missing or not a
						// number, the catch stops there: earlier fields are updated and later ones
						// keep their old values. Example: "available" = "12.5" shows "￥12.5", and
						// "100" shows "￥100.0", because String.valueOf prints a Double without
						// fixed decimals.
						canToCashBalance = Double.parseDouble((String) data.get("available"));
						tvCanToCashBalance.setText("￥" + String.valueOf(canToCashBalance));
						toCashingBalance =  Double.parseDouble((String) data.get("freeze"));
						tvToCashingBalance.setText("￥" +String.valueOf(toCashingBalance));
						minCash = Double.parseDouble((String) data.get("applycash"));
						tvCoupon.setText((String) data.get("coupon"));
					}
					catch(Exception e){
						
					}
				}
				else{
					baseUtil.makeText(MyWalletActivity.this, resultModel.getContent());
				}
				
			}
			
			@Override
			public void onFailure(HttpException error, String msg) {
				baseUtil.makeText(MyWalletActivity.this, Constant.NETWORK_ERROR);					
			}
		});
	}
	@Override
	protected void onStop() {
		super.onStop();
	}
	@Override
	protected void onDestroy() {  
		// Closes any loading dialog still open before the view references are released.
		xUtil.dimissLoadingDialog();
		btnBack = null;
		tvCanToCashBalance = null;
		tvToCashingBalance = null;
		rlRecharge = null;
		rlToCash = null;
		rlTradeDetail = null;
		System.gc();
		super.onDestroy();  
	}
	
	@OnClick({R.id.btnBack,R.id.rlRecharge,R.id.rlToCash,R.id.rlTradeDetail,R.id.rlCoupon})
	public void click(View v){
		switch(v.getId()){
		case R.id.rlCoupon:
			Intent couponIntent = new Intent(this, CouponListActivity.class);
			startActivity(couponIntent);
			break;			
		case R.id.rlRecharge:
			Intent rechargeIntent = new Intent(this, MyWalletReChargeActivity.class);
			startActivityForResult(rechargeIntent,REQUEST_CODE);
			break;
		case R.id.rlToCash:
			Intent toCashIntent = new Intent(this, MyWalletToCashActivity.class);
			// canToCashBalance is a Double object, so Java picks the Serializable overload of
			// putExtra. minCash is a primitive double and goes in as a double extra, so the
			// receiving screen must read each one the matching way.
			toCashIntent.putExtra("canToCashBalance", canToCashBalance);
			toCashIntent.putExtra("minCash", minCash);
			startActivityForResult(toCashIntent,REQUEST_CODE);
			break;
		case R.id.rlTradeDetail:
			Intent tradeDetailIntent = new Intent(this, MyWalletTradeDetailActivity.class);
			tradeDetailIntent.putExtra("canToCashBalance", canToCashBalance);
			startActivity(tradeDetailIntent);
			break;
		case R.id.btnBack:
			Intent setIntent = new Intent(this, MyWalletActivity.class);
			// The intent only carries the result back; its target class is never started.
			setResult(RESULT_OK, setIntent);
			// setResult has to come before finish for the result to reach the caller.
			finish();
			break;
		}
	}
	
	
}

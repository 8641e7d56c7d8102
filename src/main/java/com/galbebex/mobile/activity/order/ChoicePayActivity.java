/*
 * Shows the order passed in the "payNeed" extra, loads the account balance, and lets the user pick
 * one of three payment rows before paying. The balance request in init fills canToCashBalance
 * asynchronously, so until it answers the balance counts as 0 for the pay check. Clicks on the
 * rows only change choiceIndex and the check icons. The pay button then reads choiceIndex. Choice
 * 0 posts a balance payment after a confirm dialog. Choices 1 and 2 forward payNeed to the Alipay
 * or WeChat PayActivity.
 */
package com.galbebex.mobile.activity.order;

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
import com.galbebex.mobile.substance.PayNeed;
import com.galbebex.mobile.substance.ResultModel;
import com.galbebex.mobile.tools.Constant;
import com.galbebex.mobile.tools.XUtil;
import com.galbebex.mobile.view.AlertDialog;
import com.galbebex.mobile.view.HeaderOnlyBackButtonView;

import java.util.HashMap;
import java.util.Map;

public class ChoicePayActivity extends BaseActivity{
	@ViewInject(R.id.header)
	private HeaderOnlyBackButtonView header; // 头部标题栏
	@ViewInject(R.id.tvPayName)
	private TextView tvPayName;
	
	@ViewInject(R.id.tvpayHours)
	private TextView tvpayHours; 
	@ViewInject(R.id.tvHoursPrice)
	private TextView tvHoursPrice;
	@ViewInject(R.id.tvSalesMoney)
	private TextView tvSalesMoney;
	@ViewInject(R.id.tvPrice)
	private TextView tvPrice;
	
	@ViewInject(R.id.rlPayType0)
	private RelativeLayout rlPayType0;
	@ViewInject(R.id.rlPayType1)
	private RelativeLayout rlPayType1;
	@ViewInject(R.id.rlPayType2)
	private RelativeLayout rlPayType2;
	@ViewInject(R.id.tv1)
	private TextView tv1;
	@ViewInject(R.id.iv1)
	private ImageView iv1;
	@ViewInject(R.id.iv2)
	private ImageView iv2;
	
	/*支付方式选择*/
	@ViewInject(R.id.ivPayChice0)
	private ImageView ivPayChice0;
	@ViewInject(R.id.ivPayChice1)
	private ImageView ivPayChice1;
	@ViewInject(R.id.ivPayChice2)
	private ImageView ivPayChice2;
	
	/**订单属性**/
	private PayNeed payNeed;
	/**账户可抵现余额**/
	private double canToCashBalance;
	
	/**选中支付方式**/
	private int choiceIndex;
	/***************************************************************************
	* @param savedInstanceState
	* @see com.galbebex.mobile.base.BaseActivity#onCreateImpl(android.os.Bundle)
	***************************************************************************/
	@Override
	public void onCreateImpl(Bundle savedInstanceState) {
		// The layout must be set before ViewUtils.inject, because injection looks up the annotated
		// view ids in the content view; otherwise header would be null on the next line.
		setContentView(R.layout.activity_choice_pay);
		ViewUtils.inject(this);
		header.setCallback(new HeaderOnlyBackButtonView.HeaderCallback() {
			
			@Override
			public void setTitle(TextView tvTitle) {
				tvTitle.setText("选择支付方式");
				
			}

			@Override
			public void goBack(LinearLayout btnBack) {
				btnBack.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						finish();
					}
				});
				
			}
		});
	}

	/***************************************************************************
	* 
	* @see com.galbebex.mobile.base.BaseActivity#init()
	***************************************************************************/
	@Override
	public void init() {
		
		//获取账户加载账户余额
		xUtil.sendRequestByPost(this, XUtil.setMethod("/account.action?action=get"), null, new XUtil.PostCallbackIA() {


			@SuppressWarnings("unchecked")
			@Override
			public <T> void onSuccess(ResponseInfo<T> responseInfo) {
				// The callback's result is cast to String, so this request is expected to deliver
				// the raw JSON body text.
				String jsonData = (String) responseInfo.result;
				Gson gson = new Gson();
				ResultModel resultModel = gson.fromJson(jsonData, ResultModel.class);
				if(resultModel.getCode().equals("200")){
					// Gson maps an untyped JSON object to its StringMap. "available" is cast to
					// String, so the server must send it as a JSON string rather than a number.
					StringMap data = (StringMap) resultModel.getDatas();
					// This value is what the pay button compares against the order's actual
					// payment when balance payment is chosen.
					canToCashBalance = Double
							.parseDouble((String) data.get("available"));
					tv1.setText("余额支付(余额:"+ baseUtil.getMoney(((String) data.get("available")))+"元)");
					
				}else{
					baseUtil.makeText(ChoicePayActivity.this,resultModel.getContent());
				}
				
			}
			@Override
			public void onFailure(HttpException error, String msg) {
				baseUtil.makeText(ChoicePayActivity.this,Constant.NETWORK_ERROR);
			}
		});
		// The caller must supply a PayNeed under "payNeed". Every following line dereferences it
		// and parses its numeric strings.
		payNeed = (PayNeed) getIntent().getSerializableExtra("payNeed");
		tvPayName.setText(payNeed.getTitleName());
		tvpayHours.setText(payNeed.getAmount()+"小时");
		// Unit price is actual payment divided by hours, e.g. "300" / "3" gives 100.0, passed to
		// getMoney as "100.0". An amount of 0 yields Infinity (or NaN when payment is also 0)
		// rather than an exception.
		tvHoursPrice.setText(baseUtil.getMoney(String.valueOf(Double.parseDouble(payNeed.getActualPayment())/Double.parseDouble(payNeed.getAmount())))+"元/小时");
		tvSalesMoney.setText(baseUtil.getMoney(payNeed.getSalesMoney())+"元");
		tvPrice.setText(baseUtil.getMoney(payNeed.getActualPayment())+"元");
		
		// Marks the balance row as selected, matching choiceIndex's default of 0.
		ivPayChice0.setImageResource(R.drawable.ic_pay_on);
		// For a free order only the balance row stays visible, so choiceIndex stays 0. A 0 payment
		// then always passes the balance check, since 0 <= balance.
		if(Double.parseDouble(payNeed.getActualPayment())==0){
			rlPayType1.setVisibility(RelativeLayout.GONE);
			rlPayType2.setVisibility(RelativeLayout.GONE);
			iv1.setVisibility(ImageView.GONE);
			iv2.setVisibility(ImageView.GONE);
		}
	}
	
	/***************************************************************************
	* 
	* @see com.galbebex.mobile.base.BaseActivity#operation()
	***************************************************************************/
	@Override
	public void operation() {
		
	}
	
	@OnClick({R.id.rlPayType0,R.id.rlPayType1,R.id.rlPayType2,R.id.tvPay})
	public void click(View v){
		// Each row case sets choiceIndex and shows ic_pay_on on that row's icon and ic_pay_not on
		// the other two.
		switch (v.getId()) {
		case R.id.rlPayType0: 
			choiceIndex = 0;
			ivPayChice0.setImageResource(R.drawable.ic_pay_on);
			ivPayChice1.setImageResource(R.drawable.ic_pay_not);
			ivPayChice2.setImageResource(R.drawable.ic_pay_not);
			break;
		case R.id.rlPayType1:
			choiceIndex = 1;
			ivPayChice0.setImageResource(R.drawable.ic_pay_not);
			ivPayChice1.setImageResource(R.drawable.ic_pay_on);
			ivPayChice2.setImageResource(R.drawable.ic_pay_not);
			break;
		case R.id.rlPayType2:
			choiceIndex = 2;
			ivPayChice0.setImageResource(R.drawable.ic_pay_not);
			ivPayChice1.setImageResource(R.drawable.ic_pay_not);
			ivPayChice2.setImageResource(R.drawable.ic_pay_on);
			break;
		case R.id.tvPay:
			if(choiceIndex==0){
				// For example, a payment of 120 against a balance of 100 shows "余额不足". If the
				// balance response has not arrived yet, any positive payment fails here.
				if (Double.parseDouble(payNeed.getActualPayment()) <= canToCashBalance) {
					AlertDialog alertDialog = AlertDialog
							.createBuilder(this, getSupportFragmentManager()).setDialogTitle("确认支付")
							.setDialogContent("是否确认支付").setCancelButtonTitle("取消")
							.setOtherButtonTitles("支付").setCancelableOnTouchOutside(false)
							.show();
					// The listener is attached after show(). onDismiss does nothing, and
					// onOtherButtonClick ignores index because "支付" is the only other button.
					alertDialog.setAlertDialogListener(new AlertDialog.AlertDialogListener() {
						@Override
						public void onDismiss(AlertDialog inputDialog, boolean isCancel) {
						}
						@Override
						public void onOtherButtonClick(AlertDialog inputDialog,
								int index) {
							Map<String, Object> paramsMap = new HashMap<String, Object>();
							// Balance payment is sent as payType "3" together with the order id to
							// the pay action.
							paramsMap.put("payType", "3");
							paramsMap.put("orderId", payNeed.getOrderId());
							xUtil.sendRequestByPost(ChoicePayActivity.this,
									XUtil.setMethod("/order.action?action=pay"),
									paramsMap, new XUtil.PostCallbackIA() {
										@Override
										public <T> void onSuccess(
												ResponseInfo<T> responseInfo) {
											Gson gson = new Gson();
											ResultModel resultModel = gson
													.fromJson(
															(String) responseInfo.result,
															ResultModel.class);
											// On a "200" code the order list opens with type 0 and
											// this screen closes. Any other code only shows the
											// server's message and leaves the screen open.
											if (resultModel.getCode().equals("200")) {
												baseUtil.makeText(ChoicePayActivity.this, "购买成功");
												Intent intent = new Intent(ChoicePayActivity.this, OrderListActivity.class);
												intent.putExtra("type", 0);
												startActivity(intent);
												finish();
											}else {
												baseUtil.makeText(ChoicePayActivity.this, resultModel.getContent());
											}
										}

										@Override
										public void onFailure(HttpException error,
												String msg) {
											baseUtil.makeText(ChoicePayActivity.this,
													Constant.NETWORK_ERROR);
											// A network failure closes this screen as well as
											// showing the error.
											finish();
										}
									});
						}
					});
				} else {
					baseUtil.makeText(this, "余额不足");
				}
			}else if (choiceIndex==1) {
				// This screen is not finished here, so returning from the third-party pay screen
				// comes back to this choice.
				Intent intent = new Intent(this,com.galbebex.mobile.alipay.pay.PayActivity.class);
				intent.putExtra("payNeed",payNeed);
				startActivity(intent);
			}else if (choiceIndex==2) {
				Intent intent = new Intent(this,com.galbebex.mobile.wx.pay.PayActivity.class);
				intent.putExtra("payNeed",payNeed);
				startActivity(intent);
			}else {
				baseUtil.makeText(this, "请选择支付方式");
			}
			break;
		}
	}
	
}

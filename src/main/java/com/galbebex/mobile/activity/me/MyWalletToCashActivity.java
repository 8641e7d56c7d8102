/*
 * Lets the user request a withdrawal from the wallet to a bound bank card. init reads the
 * withdrawable balance and the minimum from the intent, formats both through baseUtil.getMoney,
 * and shows the cached bank card. The OK button checks the typed amount against those two numbers
 * before posting the request. The bank card row opens MyWalletBindBankCardActivity for a result,
 * and a returning RESULT_OK redraws the card from the cache. After a successful request,
 * dismissing the confirmation dialog returns RESULT_OK to the caller and closes the screen.
 */
package com.galbebex.mobile.activity.me;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.ta.utdid2.android.utils.StringUtils;
import com.galbebex.mobile.R;
import com.galbebex.mobile.base.BaseActivity;
import com.galbebex.mobile.substance.ResultModel;
import com.galbebex.mobile.substance.StudentInfoModel;
import com.galbebex.mobile.tools.Constant;
import com.galbebex.mobile.tools.XUtil;
import com.galbebex.mobile.view.AlertDialog;
import com.galbebex.mobile.view.HeaderOnlyBackButtonView;

import java.util.HashMap;
import java.util.Map;

/**
 * 提现：钱包传来可提现余额（canToCashBalance，Double）和最低提现金额（minCash），
 * 输入金额后申请提现，审核打款前这笔钱算作提现中金额；钱提到绑定的银行卡，点击银行卡一行去绑定或修改
 */
public class MyWalletToCashActivity extends BaseActivity {

	@ViewInject(R.id.header)
	private HeaderOnlyBackButtonView header;
	@ViewInject(R.id.tvCanToCashBalance)
	private TextView tvCanToCashBalance;
	@ViewInject(R.id.tvMinCash)
	private TextView tvMinCash;
	@ViewInject(R.id.etMoney)
	private EditText etMoney;
	@ViewInject(R.id.tvBankCard)
	private TextView tvBankCard;

	//可提现余额
	private double canToCashBalance;
	//最低提现金额
	private double minCash;

	@Override
	public void onCreateImpl(Bundle savedInstanceState) {
		setContentView(R.layout.activity_wallet_to_cash);
		ViewUtils.inject(this);
	}

	@Override
	public void init() {
		header.setCallback(new HeaderOnlyBackButtonView.HeaderCallback() {
			@Override
			public void setTitle(TextView tvTitle) {
				tvTitle.setText("提现");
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
		// 钱包以Double对象放入，按Serializable取出
		Double balance = (Double) getIntent().getSerializableExtra("canToCashBalance");
		// A missing extra gives null, which is shown and checked as 0, so every positive amount
		// then fails the balance check.
		canToCashBalance = balance == null ? 0 : balance;
		// minCash defaults to 0, so without the extra any positive amount within the balance
		// passes the minimum check.
		minCash = getIntent().getDoubleExtra("minCash", 0);
		tvCanToCashBalance.setText("可提现余额：" + baseUtil.getMoney(canToCashBalance + "") + "元");
		tvMinCash.setText("最低提现金额：" + baseUtil.getMoney(minCash + "") + "元");
		renderBankCard();
	}

	/**
	 * 缓存的学生信息里绑定的银行卡，显示银行和尾号
	 */
	private void renderBankCard() {
		// The student info is JSON cached under SYSTEM_INFORMATION. No cache, empty JSON or a
		// missing card number all show the unbound label.
		String studentInfoJson = baseUtil.getStringSharedPreferences(this, "SYSTEM_INFORMATION", "studentInfo", null);
		StudentInfoModel studentInfo = StringUtils.isEmpty(studentInfoJson) ? null : new Gson().fromJson(studentInfoJson, StudentInfoModel.class);
		if (studentInfo == null || StringUtils.isEmpty(studentInfo.getBankCard())) {
			tvBankCard.setText("未绑定");
		} else {
			String bankCard = studentInfo.getBankCard();
			// Only the last four characters are kept: 6222021234 gives 1234, while a card shorter
			// than four, such as 123, is shown whole because the start index is clamped to 0.
			tvBankCard.setText(studentInfo.getBankName() + " 尾号" + bankCard.substring(Math.max(0, bankCard.length() - 4)));
		}
	}

	@Override
	public void operation() {
	}

	@OnClick({ R.id.rlBankCard, R.id.btnOk })
	public void click(View v) {
		switch (v.getId()) {
		case R.id.rlBankCard:
			Intent intent = new Intent(this, MyWalletBindBankCardActivity.class);
			intent.putExtra("fromPage", "MyWalletToCash");
			// The request code 0 is not checked on return; any RESULT_OK result redraws the bank
			// card.
			startActivityForResult(intent, 0);
			break;
		case R.id.btnOk:
			String money = etMoney.getText().toString().trim();
			double amount;
			// Unparsable text becomes 0, so it falls into the same please-input branch as an empty
			// or non-positive amount.
			try {
				amount = Double.parseDouble(money);
			} catch (NumberFormatException e) {
				amount = 0;
			}
			// The checks run in this order. With a balance of 100 and a minimum of 10, abc or -5
			// ask for an amount, 150 exceeds the balance, 5 is below the minimum, and 50 is
			// submitted.
			if (StringUtils.isEmpty(money) || amount <= 0) {
				baseUtil.makeText(this, Constant.PLEASE_INPUT_MONEY);
			} else if (amount > canToCashBalance) {
				baseUtil.makeText(this, "提现金额不能超过可提现余额");
			} else if (amount < minCash) {
				baseUtil.makeText(this, "提现金额不能少于" + baseUtil.getMoney(minCash + "") + "元");
			} else {
				// The trimmed text is sent rather than the parsed double, so 50.00 reaches the
				// server exactly as typed.
				applyToCash(money);
			}
			break;
		}
	}

	/**
	 * 提交提现申请，成功后提示等待审核，关闭时返回钱包
	 */
	private void applyToCash(String money) {
		Map<String, Object> paramsMap = new HashMap<String, Object>();
		paramsMap.put("money", money);
		xUtil.sendRequestByPost(this, XUtil.setMethod("/account.action?action=apply"), paramsMap, new XUtil.PostCallbackIA() {
			@Override
			public <T> void onSuccess(ResponseInfo<T> responseInfo) {
				ResultModel resultModel = new Gson().fromJson((String) responseInfo.result, ResultModel.class);
				// Any code other than 200 shows the server's content text and leaves the screen
				// open for another attempt.
				if (resultModel.getCode().equals("200")) {
					AlertDialog alertDialog = AlertDialog.createBuilder(MyWalletToCashActivity.this, getSupportFragmentManager())
							.setDialogTitle("提现申请").setDialogContent(Constant.MSG_APPLY_TO_CASH)
							.setCancelButtonTitle("确定").setCancelableOnTouchOutside(false).show();
					alertDialog.setAlertDialogListener(new AlertDialog.AlertDialogListener() {
						@Override
						public void onDismiss(AlertDialog inputDialog, boolean isCancel) {
							// RESULT_OK is set only when the dialog is dismissed, and touching
							// outside the dialog does not dismiss it.
							setResult(RESULT_OK);
							finish();
						}

						@Override
						public void onOtherButtonClick(AlertDialog inputDialog, int index) {
						}
					});
				} else {
					baseUtil.makeText(MyWalletToCashActivity.this, resultModel.getContent());
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// A network failure shows only a toast; nothing is retried and the screen stays
				// open.
				baseUtil.makeText(MyWalletToCashActivity.this, Constant.NETWORK_ERROR);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 绑定成功后重新显示银行卡
		if (resultCode == RESULT_OK) {
			renderBankCard();
		}
	}

	@Override
	protected void onDestroy() {
		// This runs before super.onDestroy, so xUtil's loading dialog is dismissed together with
		// the activity.
		xUtil.dimissLoadingDialog();
		super.onDestroy();
	}
}

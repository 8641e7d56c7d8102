/*
 * Resets a password: the user requests an SMS code for a number, enters the new password twice,
 * and taps complete. The send-code callback supplies the extra request parameters and the number
 * to smsCodeView. The complete button checks that the two passwords match, posts number, password
 * and code, and on "200" opens LoginBySmsCodeActivity and finishes. A second link opens a confirm
 * dialog that leads to the phone dialer.
 */
package com.galbebex.mobile.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;
import com.galbebex.mobile.R;
import com.galbebex.mobile.base.BaseActivity;
import com.galbebex.mobile.substance.ResultModel;
import com.galbebex.mobile.tools.Constant;
import com.galbebex.mobile.tools.ResourceUtil;
import com.galbebex.mobile.tools.XUtil;
import com.galbebex.mobile.view.AlertDialog;
import com.galbebex.mobile.view.HeaderOnlyBackButtonView;
import com.galbebex.mobile.view.SmsCodeView;

import java.util.HashMap;
import java.util.Map;

public class LoginFindPasswordActivity extends BaseActivity {
	private final String pageName = "LoginFindPasswordActivity";

	@ViewInject(R.id.header)
	private HeaderOnlyBackButtonView header;
	@ViewInject(R.id.etPhoneNumber)
	private EditText etPhoneNumber;
	@ViewInject(R.id.smsCodeView)
	private SmsCodeView smsCodeView;
	@ViewInject(R.id.etPassword)
	private EditText etPassword;
	@ViewInject(R.id.etRepeatPassword)
	private EditText etRepeatPassword;
	@ViewInject(R.id.tvCallCustomService)
	private TextView tvCallCustomService;
	@ViewInject(R.id.btnComplete)
	private Button btnComplete;
	
	/**
	 * Filled in through the SmsCodeView getMsg callback and set to null in onDestroy.
	 */
	private String smsCode;

	@Override
	public void onCreateImpl(Bundle savedInstanceState) {
		setContentView(R.layout.activity_login_find_password);
		ViewUtils.inject(this);
	}
	
	@Override
	public void init() {
		header.setCallback(new HeaderOnlyBackButtonView.HeaderCallback() {
			
			@Override
			public void setTitle(TextView tvTitle) {
				tvTitle.setText(ResourceUtil.getStringByID(LoginFindPasswordActivity.this, R.string.find_password));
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
		smsCodeView.setHint("请输入手机收到的验证码");
		smsCodeView.setUrl("https://m.tutor.example/student/regUser.action?action=verify");
		smsCodeView.setDefaultBackgroundColorName("lightbluegreen");
		smsCodeView.setCallback(new SmsCodeView.SmsCallback() {
			
			@Override
			public void getMsg(String smsCode) {
				LoginFindPasswordActivity.this.smsCode = smsCode;
			}
			
			@Override
			public Map<String, String> clickSendButton() {
				// Parameters for the send-code request are operateType "other" and phoneNumber.
				// Both this map and setMobile use the untrimmed field text.
				Map<String, String> map = new HashMap<String, String>();
				map.put("operateType", "other");
				map.put("phoneNumber", etPhoneNumber.getText().toString());
				smsCodeView.setMobile(etPhoneNumber.getText().toString());
				return map;
			}
		});
	}
	
	@Override
	public void operation() {
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(pageName);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(pageName);
	}

	@Override
	protected void onDestroy() {
		xUtil.dimissLoadingDialog();
		// Unregistered while smsCodeView is still referenced, before the fields are set to null
		// below.
		smsCodeView.unregisterReceiver();
		
		header = null;
		etPhoneNumber = null;
		smsCodeView = null;
		etPassword = null;
		etRepeatPassword = null;
		tvCallCustomService = null;
		btnComplete = null;	
		smsCode = null;
		System.gc();
		super.onDestroy();
	}
	
	@OnClick({R.id.tvCallCustomService, R.id.btnComplete})
	public void click(View v) {
		switch (v.getId()) {
		//联系客服
		case R.id.tvCallCustomService:
			// The dialog cannot be dismissed by touching outside it. The cancel button only closes
			// it, and the other button opens the dialer.
			AlertDialog alertDialog = AlertDialog.createBuilder(LoginFindPasswordActivity.this, getSupportFragmentManager())
					.setDialogTitle(ResourceUtil.getStringByID(LoginFindPasswordActivity.this, R.string.contact_custom_service))
					.setDialogContent(ResourceUtil.getStringByID(LoginFindPasswordActivity.this, R.string.call_alert_msg))
					.setCancelButtonTitle("返回")
					.setOtherButtonTitles("拨打")
					.setCancelableOnTouchOutside(false)		//外部是否能取消
					.show();
			alertDialog.setAlertDialogListener(new AlertDialog.AlertDialogListener() {
				
				@Override
				public void onOtherButtonClick(AlertDialog inputDialog, int index) {
					//打电话
					Intent intent=new Intent(Intent.ACTION_DIAL, 
							Uri.parse("tel:" + ResourceUtil.getStringByID(LoginFindPasswordActivity.this, R.string.custom_service_phone)));
					// ACTION_DIAL only opens the dialer with the number filled in. The user still
					// has to place the call, so no call permission is needed.
					startActivity(intent);
				}
				
				@Override
				public void onDismiss(AlertDialog inputDialog, boolean isCancel) {
				}
			});
			break;
		//完成重置密码
		case R.id.btnComplete:
			//TODO 判断用户名、验证码、密码是否符合要求
			String phoneNumber = etPhoneNumber.getText().toString().trim();
			String password = etPassword.getText().toString().trim();
			String repeatPassword = etRepeatPassword.getText().toString().trim();
			String mSmsCode = ((EditText) smsCodeView.findViewById(R.id.etSmsCode)).getText().toString().trim();
			// This is the only check before sending. Values are compared after trimming, so "abc"
			// and "abc " count as equal, and two empty fields also pass. On a mismatch, break
			// leaves the switch without sending.
			if (!password.equals(repeatPassword)) {
				baseUtil.makeText(LoginFindPasswordActivity.this.getApplication(), Constant.PASSWORD_DIFFERENT);
				break;
			}
			//发送HTTP请求, 获取结果
			Map<String, Object> paramsMap = new HashMap<String, Object>();
			// The phone number is sent as j_username, and the code is read directly from the
			// etSmsCode field.
			paramsMap.put("j_username", phoneNumber);
			paramsMap.put("j_password", password);
			paramsMap.put("verify", mSmsCode);
			xUtil.sendRequestByPost(this, "https://www.baidu.com", paramsMap, new XUtil.PostCallbackIA() {

				@Override
				public <T> void onSuccess(ResponseInfo<T> responseInfo) {
					ResultModel resultModel = new Gson().fromJson((String) responseInfo.result, ResultModel.class);
					// No mobile extra is passed, so LoginBySmsCodeActivity starts without a
					// prefilled number.
					if (resultModel.getCode().equals("200")) {
						//跳转到LoginBySmsCodeActivity页面
						Intent intent = new Intent(LoginFindPasswordActivity.this, LoginBySmsCodeActivity.class);
						startActivity(intent);
						finish();
					} else {
						baseUtil.makeText(LoginFindPasswordActivity.this.getApplication(), resultModel.getContent());
					}
				}
				
				@Override
				public void onFailure(HttpException error, String msg) {
					// Any network failure shows the same fixed message, whatever the error.
					baseUtil.makeText(LoginFindPasswordActivity.this.getApplication(), "重置密码失败");
				}
			});
			break;
		default:
			break;
		}
	}
	
}

/*
 * Rebinds the account to a new phone number. The current number comes from the intent and is only
 * displayed. The send-code button is enabled whenever the new-number field is non-empty, yet each
 * code request is given the number stored under "mobile" in the SYSTEM_INFORMATION preferences,
 * not the typed one. OK requires a code, a new number and a password. A "200" reply writes the new
 * number into those preferences and returns it to the caller as the activity result. onDestroy
 * unregisters the code view's receiver before clearing the fields.
 */
package com.galbebex.mobile.activity.me;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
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
import com.ta.utdid2.android.utils.StringUtils;
import com.galbebex.mobile.R;
import com.galbebex.mobile.base.BaseActivity;
import com.galbebex.mobile.substance.ResultModel;
import com.galbebex.mobile.tools.Constant;
import com.galbebex.mobile.tools.ResourceUtil;
import com.galbebex.mobile.tools.XUtil;
import com.galbebex.mobile.view.HeaderOnlyBackButtonView;
import com.galbebex.mobile.view.SmsCodeView;

import java.util.HashMap;
import java.util.Map;

/**
 * 绑定手机号页面
 */
public class BindPhoneNumberActivity extends BaseActivity {

	//头标签
	@ViewInject(R.id.header)
	private HeaderOnlyBackButtonView header;
	
	//当前手机号
	@ViewInject(R.id.tvCurrentPhoneNumber)
	private TextView tvCurrentPhoneNumber;
	
	//新手机号
	@ViewInject(R.id.etNewPhoneNumber)
	private EditText etNewPhoneNumber;
	
	//密码框
	@ViewInject(R.id.etPassword)
	private EditText etPassword;
	
	//短信验证码
	@ViewInject(R.id.smsCodeView)
	private SmsCodeView smsCodeView;
	
	//获取短信验证码的按钮
	private Button button;
	
	//确定按钮
	@ViewInject(R.id.btnOk)
	private TextView btnOk;
	
	@Override
	public void onCreateImpl(Bundle savedInstanceState) {
		setContentView(R.layout.activity_bind_phone_number);
		ViewUtils.inject(this);
	}

	@Override
	public void init() {
		header.setCallback(new HeaderOnlyBackButtonView.HeaderCallback() {
			
			@Override
			public void setTitle(TextView tvTitle) {
				tvTitle.setText(ResourceUtil.getStringByID(BindPhoneNumberActivity.this, R.string.bind_phone_number));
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
		
		// The button sits inside the SmsCodeView layout, so it is found there. It starts gray and
		// disabled because the new-number field is empty when the page opens.
		button = (Button) smsCodeView.findViewById(R.id.button);
		button.setBackgroundResource(R.color.lightgray);
		button.setEnabled(false);
		
		//输入框，用于输入手机号
		etNewPhoneNumber.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Any non-empty text enables the button, with no length check. Each time the field
				// becomes empty the button is disabled and a prompt toast appears.
				if(s.length()  > 0) {
					button.setBackgroundResource(R.color.lightbluegreen);
					button.setEnabled(true);
			
				} else {
					button.setBackgroundResource(R.color.lightgray);
					button.setEnabled(false);
					baseUtil.makeText(BindPhoneNumberActivity.this, "请填写手机号码");
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
				
		smsCodeView.setHint("请输入手机收到的验证码");
		smsCodeView.setUrl("https://m.school.example/student/user.action?action=get_account_code");
		smsCodeView.setDefaultBackgroundColorName("lightbluegreen");
		smsCodeView.setCallback(new SmsCodeView.SmsCallback() {
			
			public Map<String, String> clickSendButton() {
				// Reads the stored account number, with "" as the default when none is saved, and
				// hands it to the view as the target of the code.
				String mobile = baseUtil.getStringSharedPreferences(BindPhoneNumberActivity.this, "SYSTEM_INFORMATION", "mobile", "");
				smsCodeView.setMobile(mobile);
				
				return null;
			}

			@Override
			public void getMsg(String content) {
				
			}
		});
		
		// Shown for reference only; this value is never sent in the request.
		String mobile = getIntent().getStringExtra("mobile");
		tvCurrentPhoneNumber.setText(mobile);
	}

	@Override
	public void operation() {
		
	}

	@Override
	protected void onStop() {	
		super.onStop();
	}
	
	protected void onDestroy() {
		xUtil.dimissLoadingDialog();
		// Must precede nulling smsCodeView below.
		smsCodeView.unregisterReceiver();
		header = null;
		tvCurrentPhoneNumber = null;
		etNewPhoneNumber = null;
		etPassword = null;
		smsCodeView = null;
		button = null;
		btnOk = null;
		System.gc();
		super.onDestroy();
	};
	
	@OnClick(R.id.btnOk)
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.btnOk:
			// The code and the new number are trimmed but the password is not, so any spaces in
			// the password are sent as typed.
			String mSmsCode = ((EditText)smsCodeView.findViewById(R.id.etSmsCode)).getText().toString().trim();
			final String newMobile = etNewPhoneNumber.getText().toString().trim();
			final String password = etPassword.getText().toString();
			// All three fields must be non-empty; if any is blank, one shared message is shown.
			if(!StringUtils.isEmpty(mSmsCode) && !StringUtils.isEmpty(newMobile) && !StringUtils.isEmpty(password)) {
				Map<String, Object> paramsMap = new HashMap<String, Object>();
				paramsMap.put("mobile", newMobile);
				paramsMap.put("password", password);
				paramsMap.put("verify", mSmsCode);
				// The endpoint path is passed through XUtil.setMethod to form the request address.
				xUtil.sendRequestByPost(this, XUtil.setMethod("/user.action?action=account_post"), paramsMap, new XUtil.PostCallbackIA() {
					
					@Override
					public <T> void onSuccess(ResponseInfo<T> responseInfo) {
						String jsonData = (String) responseInfo.result;
						Gson gson = new Gson();
						ResultModel resultModel = gson.fromJson(jsonData, ResultModel.class);
						if(resultModel.getCode().equals("200")) {
							baseUtil.makeText(BindPhoneNumberActivity.this, Constant.SAVE_SUCCESS);
							// Stored before finishing so that the next code request, which reads
							// this preference in clickSendButton, targets the new number.
							baseUtil.setStringSharedPreferences(BindPhoneNumberActivity.this, "SYSTEM_INFORMATION", "mobile", newMobile);
							// This intent is used only as result data through setResult, not to
							// start an activity; the caller reads the number from the "mobile"
							// extra.
							Intent intent = new Intent(BindPhoneNumberActivity.this, SystemSettingActivity.class);
							intent.putExtra("mobile", newMobile);
							setResult(RESULT_OK, intent);
							finish();
						} else {
							baseUtil.makeText(BindPhoneNumberActivity.this, resultModel.getContent());
						}
					}
					
					@Override
					public void onFailure(HttpException error, String msg) {
						baseUtil.makeText(BindPhoneNumberActivity.this, Constant.NETWORK_ERROR);
					}
				});
				
			} else {
				baseUtil.makeText(this, Constant.FIELD_BLANK);
			}
			break;
		default:
			break;
		}
	}

}

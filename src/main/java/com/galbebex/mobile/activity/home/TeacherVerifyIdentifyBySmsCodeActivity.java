/*
 * Lets a teacher confirm their identity with a phone number and an SMS code. The number passed in
 * by the launching intent is prefilled, and the send-code button inside the SmsCodeView is enabled
 * only while the field holds exactly 11 characters. When that button is pressed, the view is given
 * the number currently in the field. Submit posts the number and the code. A "200" result opens
 * the audit page with the raw response, and any other result shows its message. onDestroy
 * unregisters the code view's receiver before it drops the view references.
 */
package com.galbebex.mobile.activity.home;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.ta.utdid2.android.utils.StringUtils;
import com.umeng.analytics.MobclickAgent;
import com.galbebex.mobile.R;
import com.galbebex.mobile.base.BaseActivity;
import com.galbebex.mobile.substance.ResultModel;
import com.galbebex.mobile.tools.Constant;
import com.galbebex.mobile.tools.XUtil;
import com.galbebex.mobile.view.SmsCodeView;

import java.util.HashMap;
import java.util.Map;

/**
 * 教师页面认证页面(通过输入验证码)
 */
public class TeacherVerifyIdentifyBySmsCodeActivity extends BaseActivity {

	/**
	 * Reported at page start in onResume and at page end in onPause, so both calls name the same
	 * page.
	 */
	private final String pageName = "TeacherVerifyIdentifyBySmsCodeActivity";
	
	@ViewInject(R.id.etPhoneNumber)
	private EditText etPhoneNumber;
	
	//验证码控件
	@ViewInject(R.id.smsCodeView)
	private SmsCodeView smsCodeView;
	
	//获取短信验证码的按钮
	private Button button;
	
	@Override
	public void onCreateImpl(Bundle savedInstanceState) {
		setContentView(R.layout.activity_teacher_verify_identify_by_smscode);
		// Fills the @ViewInject fields, and init reads those fields, so this must run before init.
		ViewUtils.inject(this);
	}

	@Override
	public void init() {
		
		// The send-code button lives inside the SmsCodeView layout rather than being injected, so
		// it is looked up here; the length checks below need it non-null.
		button = (Button) smsCodeView.findViewById(R.id.button);
		//从上一页面取出的手机号
		String mobile = getIntent().getStringExtra("mobile");
		etPhoneNumber.setText(mobile);
		// The emptiness test comes first, so length is read only for a non-empty extra. The rule
		// counts characters, not digits: "13800138000" (11) enables the button, while a 10- or
		// 12-character value leaves it gray and disabled.
		if(!StringUtils.isEmpty(mobile) && mobile.length() == 11) {
			button.setBackgroundResource(R.color.darkyellow2);
			button.setEnabled(true);
		} else {
			button.setBackgroundResource(R.color.lightgray);
			button.setEnabled(false);
		}
		
		//输入框，用于输入手机号
		etPhoneNumber.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Reapplies the same 11-character rule on every edit, so deleting one character
				// from a valid number disables the button again.
				if(s.length() == 11) {
					button.setBackgroundResource(R.color.darkyellow2);
					button.setEnabled(true);
			
				} else {
					button.setBackgroundResource(R.color.lightgray);
					button.setEnabled(false);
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
				
		smsCodeView.setHint("请输入验证码");
		smsCodeView.setUrl("https://m.school.example/teacher/invite.action?action=get_code");
		smsCodeView.setDefaultBackgroundColorName("darkyellow2");
		smsCodeView.setCallback(new SmsCodeView.SmsCallback() {
			
			// Runs when the send button is tapped. It copies the field's text at that moment into
			// the view as its mobile, so the code goes to whatever number is typed now. It returns
			// null instead of a parameter map.
			public Map<String, String> clickSendButton() {
				String mobile = etPhoneNumber.getText().toString();
				smsCodeView.setMobile(mobile);
				return null;
			}

			@Override
			public void getMsg(String content) {
				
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
	
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(pageName);
	}
	
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(pageName);
	}
	
	protected void onDestroy() {
		xUtil.dimissLoadingDialog();
		// Must run before smsCodeView is set to null a few lines below, or the receiver could no
		// longer be reached.
		smsCodeView.unregisterReceiver();
		etPhoneNumber = null;
		smsCodeView = null;
		button = null;
		System.gc();
		super.onDestroy();
	};
	
	@OnClick({R.id.btnBack, R.id.btnSubmit})
	public void click(View v) {
		switch(v.getId()) {
		case R.id.btnBack:
			finish();
			break;
		case R.id.btnSubmit:
			// Submit only checks for emptiness, not the 11-character rule, and it trims the number
			// before sending it.
			final String mobile = etPhoneNumber.getText().toString().trim();
			String mSmsCode = ((EditText)smsCodeView.findViewById(R.id.etSmsCode)).getText().toString().trim();
			if(!StringUtils.isEmpty(mobile) && !StringUtils.isEmpty(mSmsCode)) {//判断输入框是否为空
				Map<String, Object> paramsMap = new HashMap<String, Object>();
				paramsMap.put("mobile", mobile);
				paramsMap.put("verify", mSmsCode);
				xUtil.sendRequestByPost(this, "https://m.school.example/teacher/invite.action?action=status", paramsMap, new XUtil.PostCallbackIA() {
					
					@Override
					public <T> void onSuccess(ResponseInfo<T> responseInfo) {
						// The response body is read as a JSON string.
						String jsonData = (String) responseInfo.result;
						Gson gson = new Gson();
						// A parse failure or any exception while handling the result lands in the
						// catch and shows the data-error message instead of crashing.
						try {
							ResultModel resultModel = gson.fromJson(jsonData, ResultModel.class);
							if(resultModel.getCode().equals("200")) {
								Intent intent = new Intent(TeacherVerifyIdentifyBySmsCodeActivity.this, TeacherInfoAuditActivity.class);
								// The whole JSON response is forwarded so the audit page can read
								// it without fetching again.
								intent.putExtra("data", jsonData);
								startActivity(intent);
								finish();
							} else {
								baseUtil.makeText(TeacherVerifyIdentifyBySmsCodeActivity.this, resultModel.getContent());
							}
						} catch (Exception e) {
							baseUtil.makeText(TeacherVerifyIdentifyBySmsCodeActivity.this, Constant.RESOVE_DATA_ERROR);
						}
					}
					
					@Override
					public void onFailure(HttpException error, String msg) {
						baseUtil.makeText(getApplication(), Constant.NETWORK_ERROR);
					}
				});
			} else {
				// The mobile check runs first, so when both fields are empty only the mobile
				// prompt appears.
				if(StringUtils.isEmpty(mobile)) {
					baseUtil.makeText(this, Constant.PLEASE_INPUT_MOBILE);
				} else if(StringUtils.isEmpty(mSmsCode)) {
					baseUtil.makeText(this, Constant.PLEASE_INPUT_SMSCODE);
				}
			}
			break;
		default:
			break;
		}
	}
}

/*
 * Runs the new-user registration screen. It collects a phone number, SMS code, password, repeated
 * password and an optional recommend code, checks them locally and posts them through xUtil to the
 * registration action. On a 200 reply it stores the returned ids and profile under
 * SYSTEM_INFORMATION, sets push alias and tags, starts the chat login and then fetches student
 * info. loginSuccess then decides where control returns, using the fromActivity extra. A wrong
 * recommend code opens a dialog that can resubmit without it. ViewUtils injects the views in
 * onCreateImpl, so init and click depend on that having already run.
 */
package com.galbebex.mobile.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.easemob.EMCallBack;
import com.easemob.applib.controller.HXSDKHelper;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.easemob.chatuidemo.DemoHXSDKHelper;
import com.easemob.chatuidemo.UserProfileManager;
import com.google.gson.Gson;
import com.google.gson.internal.StringMap;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.ta.utdid2.android.utils.StringUtils;
import com.umeng.analytics.MobclickAgent;
import com.galbebex.mobile.R;
import com.galbebex.mobile.GalbeBexApplication;
import com.galbebex.mobile.base.BaseActivity;
import com.galbebex.mobile.substance.ResultModel;
import com.galbebex.mobile.tools.Constant;
import com.galbebex.mobile.tools.ResourceUtil;
import com.galbebex.mobile.tools.XUtil;
import com.galbebex.mobile.tools.XUtil.PostCallbackIA;
import com.galbebex.mobile.view.AlertDialog;
import com.galbebex.mobile.view.AlertDialog.AlertDialogListener;
import com.galbebex.mobile.view.HeaderOnlyBackButtonView;
import com.galbebex.mobile.view.HeaderOnlyBackButtonView.HeaderCallback;
import com.galbebex.mobile.view.SmsCodeView;
import com.galbebex.mobile.view.SmsCodeView.SmsCallback;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class LoginRegisterActivity extends BaseActivity {
	/**
	 * Page name sent to MobclickAgent in onResume and onPause; both calls use this one value so
	 * each page start is paired with its end.
	 */
	private final String pageName = "LoginRegisterActivity";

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
	@ViewInject(R.id.etRecommendCode)
	private EditText etRecommendCode;
	@ViewInject(R.id.btnComplete)
	private Button btnComplete;
	@ViewInject(R.id.cbAgree)
	private CheckBox cbAgree;
	@ViewInject(R.id.tvServiceTerms)
	private TextView tvServiceTerms;
	/**
	 * The send button inside smsCodeView, looked up in init. It is enabled only while the phone
	 * field holds exactly 11 characters.
	 */
	private Button button;

	/**
	 * 初始化数据
	 * 
	 * @param savedInstanceState
	 */
	@Override
	public void onCreateImpl(Bundle savedInstanceState) {
		MobclickAgent.onEvent(this, "register");
		setContentView(R.layout.activity_login_register);
		// Must run after setContentView so the @ViewInject fields resolve against the inflated
		// layout; init and click read those fields.
		ViewUtils.inject(this); // 使用ViewUtils加载控件
	}

	/**
	 * 初始化界面
	 */
	@Override
	public void init() {
		// The header shows the register title, and its back area only finishes this activity, with
		// no result set.
		this.header.setCallback(new HeaderCallback() {
			@Override
			public void setTitle(TextView tvTitle) {
				tvTitle.setText(ResourceUtil.getStringByID(LoginRegisterActivity.this, R.string.new_user_register));
			}

			@Override
			public void goBack(LinearLayout btnBack) {
				btnBack.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
			}
		});

		// The send button starts grey and disabled until the watcher below sees a full-length
		// number.
		this.button = (Button) this.smsCodeView.findViewById(R.id.button);
		button.setBackgroundResource(R.color.lightgray);
		button.setEnabled(false);

		this.etPhoneNumber.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Counts raw characters, not digits or trimmed text: an 11-character entry enables
				// the button, while 10 or 12 characters disable it again.
				if (s.length() == 11) {
					button.setBackgroundResource(R.color.lightbluegreen);
					button.setEnabled(true);
				} else {
					button.setBackgroundResource(R.color.lightgray);
					button.setEnabled(false);
				}
			}

			public void afterTextChanged(Editable s) {
			}
		});

		EditText etSmsCode = (EditText) this.smsCodeView
				.findViewById(R.id.etSmsCode);
		// Extras from the launching screen prefill the fields. The watcher is already attached, so
		// setting an 11-character phone number also enables the send button.
		String mobile = getIntent().getStringExtra("mobile");
		String smsCode = getIntent().getStringExtra("smsCode");

		if (!StringUtils.isEmpty(mobile)) {
			this.etPhoneNumber.setText(mobile);
		}
		if (!StringUtils.isEmpty(smsCode)) {
			etSmsCode.setText(smsCode);
		}

		this.smsCodeView.setHint("请输入手机收到的验证码");
		this.smsCodeView
				.setUrl("https://m.service.example/student/regUser.action?action=verify");
		this.smsCodeView.setDefaultBackgroundColorName("lightbluegreen");
		// clickSendButton passes the current trimmed phone number to the view when sending is
		// requested; messages from getMsg are ignored.
		this.smsCodeView.setCallback(new SmsCallback() {
			@Override
			public void getMsg(String msg) {
			}

			@Override
			public Map<String, String> clickSendButton() {
				String mobile = etPhoneNumber.getText().toString().trim();
				smsCodeView.setMobile(mobile);
				return null;
			}
		});
	}

	/**
	 * 主要功能操作
	 */
	@Override
	public void operation() {
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	// 实现onResume生命周期函数
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(this.pageName);
	}

	// 实现onPause生命周期函数
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(this.pageName);
	}

	// 重写onDestroy
	@Override
	protected void onDestroy() {
		// The dialog and receiver are released before the fields are nulled, because
		// unregisterReceiver still needs smsCodeView to be set.
		this.xUtil.dimissLoadingDialog();
		this.smsCodeView.unregisterReceiver();
		this.header = null;
		this.etPhoneNumber = null;
		this.smsCodeView = null;
		this.etPassword = null;
		this.etRepeatPassword = null;
		this.etRecommendCode = null;
		this.btnComplete = null;
		this.cbAgree = null;
		this.tvServiceTerms = null;
		this.button = null;
		System.gc();
		super.onDestroy();
	}

	/**
	 * view相应的onClick
	 * 
	 * @param v
	 */
	@OnClick(value = { R.id.btnComplete, R.id.cbAgree, R.id.tvCallCustomService, R.id.tvServiceTerms })
	public void click(View v) {
		switch (v.getId()) {
		case R.id.btnComplete:
			String recommendCode = this.etRecommendCode.getText().toString().trim();
			// The recommend code is read here and passed in, so recommendWarn can call regist
			// again with null instead.
			regist(recommendCode);
			break;

		case R.id.tvCallCustomService:
			AlertDialog alertDialog = AlertDialog.createBuilder(this, this.getSupportFragmentManager())
									  .setDialogTitle(ResourceUtil.getStringByID(this, R.string.contact_custom_service))
									  .setDialogContent(ResourceUtil.getStringByID(this, R.string.call_alert_msg))
									  .setCancelButtonTitle("返回")
									  .setOtherButtonTitles("拨打")
									  .setCancelableOnTouchOutside(false)
									  .show();
			alertDialog.setAlertDialogListener(new AlertDialogListener() {
				@Override
				public void onDismiss(AlertDialog inputDialog, boolean isCancel) {
				}

				@Override
				public void onOtherButtonClick(AlertDialog inputDialog, int index) {
					// ACTION_DIAL only opens the dialer with the service number filled in; the
					// user still has to place the call.
					Intent intent = new Intent(Intent.ACTION_DIAL,
							Uri.parse("tel:"
									+ ResourceUtil.getStringByID(LoginRegisterActivity.this, R.string.custom_service_phone)));
					startActivity(intent);
				}
			});
			break;

		case R.id.cbAgree:
			// Runs after the click has toggled the box, so the Complete button follows the new
			// checked state: unchecked greys it out and disables it.
			if (!cbAgree.isChecked()) {
				btnComplete.setBackgroundResource(ResourceUtil.getColorIDByName(this, "lightgray"));
				btnComplete.setEnabled(false);
			} else {
				btnComplete.setBackgroundResource(R.drawable.selector_login_button);
				btnComplete.setEnabled(true);
			}
			break;
		case R.id.tvServiceTerms:
			// Opens the bundled registration agreement page in WebActivity, using the title and
			// url extras.
			Intent htmlIntent = new Intent(this, WebActivity.class);
			htmlIntent.putExtra("title", "用户注册协议");
			htmlIntent.putExtra("url", "file:///android_asset/service_term.html");
			this.startActivity(htmlIntent);
			break;
		}
	}
	
	/**
	 * 查询学生信息并保存在SharedPreferences，然后完成登录
	 */
	private void queryStudentInfo() {
		// Posts with no parameters. Both the success and failure paths end in loginSuccess, so the
		// screen closes whether or not this request works.
		this.xUtil.sendRequestByPost(this, XUtil.setMethod("/info.action"), null, new PostCallbackIA() {
			public <T> void onSuccess(ResponseInfo<T> responseInfo) {
				String jsonData = (String) responseInfo.result;
				Gson gson = new Gson();
				ResultModel resultModel = gson.fromJson(jsonData, ResultModel.class);
				// On a non-200 code the server's content is shown as a toast and nothing is
				// stored, but the flow still goes on to loginSuccess.
				if (resultModel.getCode().equals("200")) {
					StringMap datas = (StringMap) resultModel.getDatas();
					String datasJson = gson.toJson(datas);
					baseUtil.setStringSharedPreferences(LoginRegisterActivity.this, "SYSTEM_INFORMATION", "studentInfo", datasJson);
				} else {
					baseUtil.makeText(LoginRegisterActivity.this, resultModel.getContent());
				}
				loginSuccess();
			}
			
			public void onFailure(HttpException error, String msg) {
				loginSuccess();
			};
		});
	}
	
	/**
	 * 注册
	 */
	private void regist(String recommendCode) {
		String password = this.etPassword.getText().toString().trim();
		String repeatPassword = this.etRepeatPassword.getText().toString().trim();
		String mSmsCode = ((EditText) this.smsCodeView.findViewById(R.id.etSmsCode)).getText().toString().trim();
		final String mobile = this.etPhoneNumber.getText().toString().trim();

		// All four fields are required after trimming, so a password made only of spaces counts as
		// blank and nothing is sent.
		if (StringUtils.isEmpty(mobile) || StringUtils.isEmpty(mSmsCode) || StringUtils.isEmpty(password) || StringUtils.isEmpty(repeatPassword)) {
			this.baseUtil.makeText(this.getApplication(), Constant.FIELD_BLANK);
			return;
		}
		// The compare uses the trimmed values, so "abc123 " and "abc123" are treated as matching.
		if (!password.equals(repeatPassword)) {
			this.baseUtil.makeText(this.getApplication(), Constant.PASSWORD_DIFFERENT);
			return;
		}

		// Bounds are inclusive: lengths 6 to 20 pass, while a length of 5 or 21 shows
		// PASSWORD_RULE and stops.
		if (password.length() < 6 || password.length() > 20) // 这是代表密码有问题
		{
			this.baseUtil.makeText(this.getApplication(), Constant.PASSWORD_RULE);
			return;
		}

		Map<String, Object> paramsMap = new HashMap<String, Object>();
		paramsMap.put("mobile", mobile);
		paramsMap.put("verify", mSmsCode);
		paramsMap.put("password", password);
		
		// A null from the retry in recommendWarn, or an empty field, leaves the recommend key out
		// of the request entirely.
		if (recommendCode != null && !recommendCode.equals("")) {
			paramsMap.put("recommend", recommendCode);
		}

		xUtil.sendRequestByPost(this, XUtil.setMethod("/regUser.action"), paramsMap, new PostCallbackIA() {
			@Override
			public <T> void onSuccess(ResponseInfo<T> responseInfo) {
				String jsonData = (String) responseInfo.result;
				Gson gson = new Gson();
				ResultModel resultModel = gson.fromJson(jsonData, ResultModel.class);
				if (resultModel.getCode().equals("200")) {
					MobclickAgent.onEvent(LoginRegisterActivity.this, "register_success");
					baseUtil.makeText(LoginRegisterActivity.this, Constant.REGISTER_SUCCESS);
					/* 注册成功保存sid */
					StringMap datas = (StringMap) resultModel.getDatas();
					// Values from the reply's datas map are cast straight to String and stored as
					// they are, null included, under fixed preference keys.
					final String uid = (String) datas.get("uid");
					final String sid = (String) datas.get("sid");
					final String nickname = (String) datas.get("name");
					final String headerPic = (String) datas.get("pic");
					
					baseUtil.setStringSharedPreferences(LoginRegisterActivity.this, "SYSTEM_INFORMATION", "mobile", mobile);
					baseUtil.setStringSharedPreferences(LoginRegisterActivity.this, "SYSTEM_INFORMATION", "userid", uid);
					baseUtil.setStringSharedPreferences(LoginRegisterActivity.this, "SYSTEM_INFORMATION", "sid", sid);
					baseUtil.setStringSharedPreferences(LoginRegisterActivity.this, "SYSTEM_INFORMATION", "nickname", nickname);
					baseUtil.setStringSharedPreferences(LoginRegisterActivity.this, "SYSTEM_INFORMATION", "headerPic", headerPic);

					// 设置JPush标签/别名
					String jpushId = (String) datas.get("uid");
					// jpushId is the same uid. The tags combine the fixed "parent" category with
					// the user's own id, and push is resumed first if it had been stopped.
					Set<String> tags = new HashSet<String>();
					tags.add("parent"); // 家长类别用户
					tags.add(jpushId); // 该用户id

					if (JPushInterface.isPushStopped(getApplicationContext())) {
						JPushInterface.resumePush(getApplicationContext());
					}
					JPushInterface.setAliasAndTags(getApplicationContext(), jpushId, tags);

					// 登录环信服务器
					EMChatManager.getInstance().login(uid, uid, new EMCallBack() {
						@Override
						public void onSuccess() {
							// Groups and conversations are loaded before the nickname is set to
							// the mobile number. A failure here logs out of chat, while failures
							// in the inner profile and contact step are swallowed.
							try {
								// 加载所有群组到内存，如果使用了群组的话
								EMGroupManager.getInstance().loadAllGroups();
								// 加载所有会话
								EMChatManager.getInstance().loadAllConversations();
	
								GalbeBexApplication.getInstance().setUserName(mobile);
								EMChatManager.getInstance().updateCurrentUserNick(mobile);
								((DemoHXSDKHelper) HXSDKHelper.getInstance()).getUserProfileManager().updateParseNickName(mobile);
								UserProfileManager userProfileManager = ((DemoHXSDKHelper) HXSDKHelper.getInstance()).getUserProfileManager();
	
								try {
									// Fetching the current user's profile and setting up contacts
									// via xUtil with uid and sid are grouped, so an exception in
									// either one does not log the user out.
									userProfileManager.asyncGetCurrentUserInfo();
									xUtil.initializeContacts(LoginRegisterActivity.this, uid, sid, null);
								} catch (Exception e) { /* consume exception */
								}
							} catch (Exception e) {
								e.printStackTrace();
								EMChatManager.getInstance().logout();
								return;
							}
						}
	
						@Override
						public void onProgress(int progress, String status) {}
	
						@Override
						public void onError(int code, String message) {
							// Any chat login error logs out again, so no partial chat session is
							// left open.
							EMChatManager.getInstance().logout();
						}
					});
					
					// Called right after the chat login starts, without waiting for its callback,
					// so this screen can finish before chat setup completes.
					queryStudentInfo();
				} else if (resultModel.getCode().equals(Constant.RECOMMEND_CODE_WRONG)) {
					recommendWarn();
				}else {
					baseUtil.makeText(LoginRegisterActivity.this, resultModel.getContent());
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// Network failures leave the form as it is, so the user can press Complete again.
				baseUtil.makeText(LoginRegisterActivity.this.getApplication(), Constant.NETWORK_ERROR);
			}
		});
	}
	
	/**
	 * Asks whether to go on after the server rejected the recommend code. Only the "是" button
	 * acts, and dismissing the dialog does nothing.
	 */
	private void recommendWarn() {
		AlertDialog alertDialog = AlertDialog.createBuilder(LoginRegisterActivity.this, getSupportFragmentManager())
								  .setDialogTitle(ResourceUtil.getStringByID(this, R.string.recommend_wrong))
								  .setDialogContent(ResourceUtil.getStringByID(this, R.string.recommend_warn))
								  .setCancelButtonTitle("否").setOtherButtonTitles("是")
								  .setCancelableOnTouchOutside(false).show();
		alertDialog.setAlertDialogListener(new AlertDialogListener() {
			public void onDismiss(AlertDialog inputDialog, boolean isCancel) {}

			public void onOtherButtonClick(AlertDialog inputDialog, int index) {
				// Resubmits with null, which drops the recommend code. The other fields are read
				// again from the inputs, which are still filled, so validation runs again.
				regist(null);
			}
		});
	}
	
	private void loginSuccess() {
		// Routes by the launching screen. The two login screens get RESULT_OK for their pending
		// result, MainActivity is started fresh, and any other value simply finishes this
		// activity.
		String fromActivity = getIntent().getStringExtra("fromActivity");
		if (fromActivity.equals("LoginBySmsCodeActivity")) {
			Intent intent = new Intent(this, LoginBySmsCodeActivity.class);
			setResult(RESULT_OK, intent);
		} else if (fromActivity.equals("LoginByPasswordActivity")) {
			Intent intent = new Intent(this, LoginByPasswordActivity.class);
			setResult(RESULT_OK, intent);
		} else if (fromActivity.equals("MainActivity")) {
			Intent intent = new Intent(this, MainActivity.class);
			startActivity(intent);
		}
		finish();
	}
}

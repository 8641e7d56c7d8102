/*
 * Lets a user sign in with a mobile number and a one-time SMS code. init wires up the header, the
 * rule that the send-code button is enabled only for exactly 11 characters, and the SmsCodeView.
 * The login button posts the number and code. On code "200" it saves the returned account fields
 * to the SYSTEM_INFORMATION preferences, registers JPush tags, starts the EMChatManager login, and
 * then calls queryStudentInfo, which always ends the screen with RESULT_OK. Code "102" sends the
 * number and code on to LoginRegisterActivity instead.
 */
package com.galbebex.mobile.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.galbebex.mobile.tools.BaseUtil;
import com.galbebex.mobile.tools.Constant;
import com.galbebex.mobile.tools.ResourceUtil;
import com.galbebex.mobile.tools.XUtil;
import com.galbebex.mobile.view.HeaderHasOtherButtonView;
import com.galbebex.mobile.view.SmsCodeView;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class LoginBySmsCodeActivity extends BaseActivity {
	/**
	 * Key passed to both MobclickAgent.onPageStart in onResume and onPageEnd in onPause. The same
	 * string is needed in both calls so the start and end of a page visit pair up.
	 */
	private final String pageName = "LoginBySmsCodeActivity";

	@ViewInject(R.id.header)
	private HeaderHasOtherButtonView header;
	@ViewInject(R.id.etPhoneNumber)
	private EditText etPhoneNumber;
	@ViewInject(R.id.smsCodeView)
	private SmsCodeView smsCodeView;
	@ViewInject(R.id.switchLoginWay)
	private TextView switchLoginWay;
	@ViewInject(R.id.btnLogin)
	private Button btnLogin;
	
	/**
	 * The send-code button inside smsCodeView. It is looked up in init rather than injected, and
	 * its enabled state tracks whether the number field holds exactly 11 characters.
	 */
	private Button button;
	/**
	 * Set by the setImageView callback for the close icon and passed to recycleBitmap in
	 * onDestroy. It stays null if that callback has not run.
	 */
	private Bitmap bitmap;
	/**
	 * Marks launches of LoginRegisterActivity, so onActivityResult closes this screen only for
	 * results coming back from them.
	 */
	private final int REQUEST_CODE = 1;

	@Override
	public void onCreateImpl(Bundle savedInstanceState) {
		setContentView(R.layout.activity_login_smscode);
		ViewUtils.inject(this);
	}
	
	@Override
	public void init() {
		// This depends on smsCodeView having been injected in onCreateImpl already. A lookup
		// before injection would dereference null.
		button = (Button) smsCodeView.findViewById(R.id.button);
		String mobile = getIntent().getStringExtra("mobile");
		etPhoneNumber.setText(mobile);
		// The explicit check is needed because setText above runs before the TextWatcher is
		// attached further down, so the watcher never sees the prefilled value. For example, a
		// missing extra or a 10-character number leaves the button grey and disabled.
		if (StringUtils.isEmpty(mobile) || mobile.length() != 11) {
			button.setBackgroundResource(R.color.lightgray);
			button.setEnabled(false);
		} else {
			button.setBackgroundResource(R.color.lightbluegreen);
			button.setEnabled(true);
		}
		ImageView ivClose = (ImageView) header.findViewById(R.id.ivClose);
		baseUtil.setImageView(this, ivClose, R.drawable.close, Bitmap.Config.RGB_565,
				new BaseUtil.OnGlobalLayoutCallback() {
					
					@Override
					public void getBitmap(Bitmap bitmap) {
						LoginBySmsCodeActivity.this.bitmap = bitmap;
					}
				});
		header.setCallback(new HeaderHasOtherButtonView.HeaderCallback() {
			
			@Override
			public void setTitle(TextView tvTitle) {
				tvTitle.setText(ResourceUtil.getStringByID(LoginBySmsCodeActivity.this, R.string.login));
			}
			
			@Override
			public void otherButton(TextView btnOther) {
				btnOther.setText(ResourceUtil.getStringByID(LoginBySmsCodeActivity.this, R.string.new_user_register));
				btnOther.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(LoginBySmsCodeActivity.this, LoginRegisterActivity.class);
						intent.putExtra("fromActivity", "LoginBySmsCodeActivity");
						// Started for a result so that a RESULT_OK from registration also finishes
						// this screen through onActivityResult.
						startActivityForResult(intent, REQUEST_CODE);
					}
				});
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
		etPhoneNumber.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Only the length is checked, not whether the characters are digits. Typing the
				// 11th character enables the button, and deleting one disables it again.
				if (s.length() == 11) {
					button.setBackgroundResource(R.color.lightbluegreen);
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
		smsCodeView.setHint("请输入手机收到的验证码");
		smsCodeView.setUrl("https://m.tutorapp.example/student/regUser.action?action=verify");
		smsCodeView.setDefaultBackgroundColorName("lightbluegreen");
		smsCodeView.setCallback(new SmsCodeView.SmsCallback() {
			
			@Override
			public void getMsg(String smsCode) {
			}
			
			// Copies the number that is in the field at the moment of the tap into smsCodeView.
			// Unlike the password-reset screen, no parameter map is built here.
			@Override
			public Map<String, String> clickSendButton() {
				String mobile = etPhoneNumber.getText().toString();
				smsCodeView.setMobile(mobile);
				return null;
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
		// Cleanup runs before super.onDestroy. unregisterReceiver must run while smsCodeView is
		// still referenced, because the field is set to null just below.
		xUtil.dimissLoadingDialog();
		baseUtil.recycleBitmap(bitmap);
		smsCodeView.unregisterReceiver();
		
		header = null;
		etPhoneNumber = null;
		smsCodeView = null;
		switchLoginWay = null;
		btnLogin = null;
		button = null;
		System.gc();
		super.onDestroy();
	}
	
	@OnClick({R.id.switchLoginWay, R.id.btnLogin})
	public void click(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.switchLoginWay:

			intent = new Intent(this, LoginByPasswordActivity.class);
			// Hands the trimmed number to the password login screen so it can be prefilled. finish
			// makes the two login screens replace each other instead of stacking.
			intent.putExtra("mobile", etPhoneNumber.getText().toString().trim());
			startActivity(intent);
			finish();
			break;
		case R.id.btnLogin:
			//发送http请求
			final String mobile = etPhoneNumber.getText().toString().trim();
			final String mSmsCode = ((EditText) smsCodeView.findViewById(R.id.etSmsCode)).getText().toString().trim();
			// Both values must be non-empty after trimming. Otherwise exactly one toast is shown,
			// and the number is checked first. For example, an empty number together with an empty
			// code shows only PLEASE_INPUT_MOBILE.
			if (!(StringUtils.isEmpty(mobile) || StringUtils.isEmpty(mSmsCode))) {
				Map<String, Object> paramsMap = new HashMap<String, Object>();
				paramsMap.put("mobile", mobile);
				paramsMap.put("verify", mSmsCode);
				xUtil.sendRequestByPost(this, XUtil.setMethod("/regUser.action?action=loginVerify"), paramsMap, new XUtil.PostCallbackIA() {

					@Override
					public <T> void onSuccess(ResponseInfo<T> responseInfo) {
						String jsonData = (String)responseInfo.result;
						Gson gson = new Gson();
						ResultModel resultModel = gson.fromJson(jsonData, ResultModel.class);
						// The result code is compared as a string. Any code other than "200" or
						// "102" just shows the server's content text.
						if (resultModel.getCode().equals("200")) {
							baseUtil.makeText(LoginBySmsCodeActivity.this, Constant.LOGIN_SUCCESS);
							//返回正确的结果数据
							final StringMap datas = (StringMap) resultModel.getDatas();
							final String uid = (String) datas.get("uid");
							final String sid = (String) datas.get("sid");
							String nickname = (String) datas.get("name");
							String headerPic = (String) datas.get("pic");
							//将相关数据保存在SharedPreference中
							baseUtil.setStringSharedPreferences(LoginBySmsCodeActivity.this, "SYSTEM_INFORMATION", "mobile", mobile);
							baseUtil.setStringSharedPreferences(LoginBySmsCodeActivity.this, "SYSTEM_INFORMATION", "userid", uid);
							baseUtil.setStringSharedPreferences(LoginBySmsCodeActivity.this, "SYSTEM_INFORMATION", "sid", sid);
							baseUtil.setStringSharedPreferences(LoginBySmsCodeActivity.this, "SYSTEM_INFORMATION", "nickname", nickname);
							baseUtil.setStringSharedPreferences(LoginBySmsCodeActivity.this, "SYSTEM_INFORMATION", "headerPic", headerPic);
							//设置JPush的标签和别名
							String jpushId = (String) datas.get("uid");
							Set<String> tags = new HashSet<String>();
							tags.add("parent");
							tags.add(jpushId);
							if (JPushInterface.isPushStopped(getApplicationContext()) ) {  
								JPushInterface.resumePush(getApplicationContext());  
				            } 
							JPushInterface.setAliasAndTags(getApplicationContext(), jpushId, tags);
							// 启动环信服务
							EMChatManager.getInstance().login(uid, uid, new EMCallBack() {//回调
								@Override
								public void onSuccess() {
									UserProfileManager userProfileManager;
									// If loading groups, conversations or the profile manager
									// fails, the user is logged out of chat and the method
									// returns. Failures in the second block are ignored.
									try {
										EMGroupManager.getInstance().loadAllGroups();
										EMChatManager.getInstance().loadAllConversations();
										GalbeBexApplication.getInstance().setUserName(mobile);
										// 更新当前用户的nickname
										EMChatManager.getInstance().updateCurrentUserNick(mobile);
										userProfileManager = ((DemoHXSDKHelper) HXSDKHelper.getInstance()).getUserProfileManager();
									} catch (Exception e) {
										e.printStackTrace();
										EMChatManager.getInstance().logout();
										return;
									}
									// 获取好友信息
									try {
										userProfileManager.asyncGetCurrentUserInfo();
										xUtil.initializeContacts(LoginBySmsCodeActivity.this, uid, sid, null);
									} catch (Exception e) {
									}
								}
								@Override
								public void onProgress(int progress, String status) {
								}
								@Override
								public void onError(int code, String message) {
									// A failed chat login only logs out of chat. The app login and
									// queryStudentInfo still go ahead.
									EMChatManager.getInstance().logout();
								}
							});
							queryStudentInfo();
						} else if (resultModel.getCode().equals("102")){
							// The entered number and code are passed along with the fromActivity
							// tag, and this screen finishes right after the launch.
							Intent intent = new Intent(LoginBySmsCodeActivity.this, LoginRegisterActivity.class);
							intent.putExtra("mobile", mobile);
							intent.putExtra("smsCode", mSmsCode);
							intent.putExtra("fromActivity", "LoginBySmsCodeActivity");
							startActivityForResult(intent, REQUEST_CODE);
							finish();
						} else {
							baseUtil.makeText(LoginBySmsCodeActivity.this, resultModel.getContent());
						}
					}
					
					@Override
					public void onFailure(HttpException error, String msg) {
						// The network-error toast uses the application context.
						baseUtil.makeText(LoginBySmsCodeActivity.this.getApplication(), Constant.NETWORK_ERROR);
					}
				});
			} else {
				if (StringUtils.isEmpty(mobile)) {
					baseUtil.makeText(this, Constant.PLEASE_INPUT_MOBILE);
				} else if (StringUtils.isEmpty(mSmsCode)) {
					baseUtil.makeText(this, Constant.PLEASE_INPUT_SMSCODE);
				}
			}
			
			break;
		default:
			break;
		}
	}
	
	/**
	 * Posts with no parameters. On "200" it serialises datas back to JSON and stores it as
	 * studentInfo. Whatever the outcome, including another code or a network failure, it sets
	 * RESULT_OK with a MainActivity intent and finishes, so the caller always sees the SMS login
	 * as successful.
	 */
	private void queryStudentInfo() {
		xUtil.sendRequestByPost(this, XUtil.setMethod("/info.action"), null, new XUtil.PostCallbackIA() {

			@Override
			public <T> void onSuccess(ResponseInfo<T> responseInfo) {
				String jsonData = (String) responseInfo.result;
				Gson gson = new Gson();
				ResultModel resultModel = gson.fromJson(jsonData, ResultModel.class);
				if (resultModel.getCode().equals("200")) {
					StringMap datas = (StringMap) resultModel.getDatas();
					String datasJson = gson.toJson(datas);
					baseUtil.setStringSharedPreferences(LoginBySmsCodeActivity.this, "SYSTEM_INFORMATION", "studentInfo", datasJson);
				} else {
					baseUtil.makeText(LoginBySmsCodeActivity.this, resultModel.getContent());
				}
				//返回结果并关闭当前页面
				Intent intent = new Intent(LoginBySmsCodeActivity.this, MainActivity.class);
				setResult(RESULT_OK, intent);
				finish();
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Intent intent = new Intent(LoginBySmsCodeActivity.this, MainActivity.class);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK from a REQUEST_CODE launch closes this screen. A cancelled registration
		// leaves it open.
		switch (resultCode) {
		case RESULT_OK:
			if (requestCode == REQUEST_CODE) {
				finish();
			}
			break;

		default:
			break;
		}
	}

}

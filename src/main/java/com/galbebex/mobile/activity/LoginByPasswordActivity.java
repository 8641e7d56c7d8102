/*
 * Signs a user in with phone number and password. init pre-fills the number and wires the header's
 * close image, back button and register button; click validates the input and posts the login
 * request. On a "200" reply the account fields are saved to the "SYSTEM_INFORMATION" preferences,
 * push alias and tags are set, and a chat login is started. queryStudentInfo then stores student
 * info and finishes with RESULT_OK. A "102" reply sends the user to registration, and a
 * registration that returns RESULT_OK also closes this screen.
 */
package com.galbebex.mobile.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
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
import com.galbebex.mobile.view.AlertDialog;
import com.galbebex.mobile.view.HeaderHasOtherButtonView;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * 密码登录
 *
 */
public class LoginByPasswordActivity extends BaseActivity {
	/**
	 * Reported to MobclickAgent as the page name in onResume and onPause.
	 */
	private final String pageName = "LoginByPasswordActivity";
	/**
	 * These fields stay null until ViewUtils.inject fills them by id in onCreateImpl.
	 */
	@ViewInject(R.id.header)
	private HeaderHasOtherButtonView header;
	@ViewInject(R.id.etPhoneNumber)
	private EditText etPhoneNumber;
	@ViewInject(R.id.etPassword)
	private EditText etPassword;
	@ViewInject(R.id.forgotPassword)
	private TextView forgotPassword;
	@ViewInject(R.id.switchLoginWay)
	private TextView switchLoginWay;
	@ViewInject(R.id.btnLogin)
	private Button btnLogin;
	// 关闭登录按钮的图片
	private Bitmap bitmap;
	// 用户注册请求码
	private final int REQUEST_CODE = 1;

	@Override
	public void onCreateImpl(Bundle savedInstanceState) {
		setContentView(R.layout.activity_login_password);
		// Runs after setContentView so the annotated ids can be found in the inflated layout.
		ViewUtils.inject(this);
	}

	@Override
	public void init() {
		// Uses the same "mobile" extra key this screen passes when switching to SMS login.
		String mobile = getIntent().getStringExtra("mobile");
		etPhoneNumber.setText(mobile);
		ImageView ivClose = (ImageView) header.findViewById(R.id.ivClose);
		// The decoded bitmap is kept only so onDestroy can recycle it.
		baseUtil.setImageView(this, ivClose, R.drawable.close, Bitmap.Config.RGB_565, new BaseUtil.OnGlobalLayoutCallback() {
			
			@Override
			public void getBitmap(Bitmap bitmap) {
				LoginByPasswordActivity.this.bitmap = bitmap;
			}
		});
		header.setCallback(new HeaderHasOtherButtonView.HeaderCallback() {
			@Override
			public void setTitle(TextView tvTitle) {
				tvTitle.setText(ResourceUtil.getStringByID(LoginByPasswordActivity.this, R.string.login));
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
			
			@Override
			public void otherButton(TextView btnOther) {
				btnOther.setText(ResourceUtil.getStringByID(LoginByPasswordActivity.this, R.string.new_user_register));
				btnOther.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent registerIntent = new Intent(LoginByPasswordActivity.this, LoginRegisterActivity.class);
						registerIntent.putExtra("fromActivity", "LoginByPasswordActivity");
						// The outcome comes back through onActivityResult with REQUEST_CODE.
						startActivityForResult(registerIntent, REQUEST_CODE);
					}
				});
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
		// Closes any loading dialog xUtil still shows, recycles the close image and drops view
		// references before the base teardown.
		xUtil.dimissLoadingDialog();
		baseUtil.recycleBitmap(bitmap);
		header = null;
		etPhoneNumber = null;
		etPassword = null;
		forgotPassword = null;
		switchLoginWay = null;
		btnLogin = null;
		System.gc();
		super.onDestroy();
	}

	@OnClick({R.id.forgotPassword, R.id.switchLoginWay, R.id.btnLogin})
	public void click(View v) {
		switch (v.getId()) {
		case R.id.forgotPassword:
			AlertDialog alertDialog = AlertDialog.createBuilder(this, getSupportFragmentManager())
					.setDialogTitle("找回密码")
					.setDialogContent("拨打客服电话，帮您找回密码？")
					.setCancelButtonTitle("返回")
					.setOtherButtonTitles("拨打")
					.setCancelableOnTouchOutside(false)
					.show();
			alertDialog.setAlertDialogListener(new AlertDialog.AlertDialogListener() {
				
				@Override
				public void onOtherButtonClick(AlertDialog inputDialog, int index) {
					// 打开拨号界面
					Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + ResourceUtil.getStringByID(LoginByPasswordActivity.this, R.string.custom_service_phone)));
					startActivity(intent);
				}
				
				@Override
				public void onDismiss(AlertDialog inputDialog, boolean isCancel) {
				}
			});
			break;
		case R.id.switchLoginWay:
			// 切换登录方式
			Intent switchIntent = new Intent(this, LoginBySmsCodeActivity.class);
			// The trimmed number travels along so the other screen can pre-fill it, and finish
			// keeps only one login screen on the stack.
			switchIntent.putExtra("mobile", etPhoneNumber.getText().toString().trim());
			startActivity(switchIntent);
			finish();
			break;
		case R.id.btnLogin:
			// 立即登录
			final String mobile = etPhoneNumber.getText().toString().trim();
			String password = etPassword.getText().toString().trim();
			// Validation order: an empty number shows PLEASE_INPUT_MOBILE and stops. A number
			// whose length is not 11, such as "1380013" with 7 characters, shows
			// MOBILE_SIZE_ERROR. With a valid number but an empty password, PLEASE_INPUT_PASSWORD
			// is shown. Only length is checked, not content.
			if(StringUtils.isEmpty(mobile) || StringUtils.isEmpty(password) || mobile.length() != 11) {
				if(StringUtils.isEmpty(mobile)) {
					baseUtil.makeText(this, Constant.PLEASE_INPUT_MOBILE);
					break;
				}else {
					// 前端验证手机号码
					if(mobile.length() != 11) {
						baseUtil.makeText(this, Constant.MOBILE_SIZE_ERROR);
						break;
					}
				}
				if(StringUtils.isEmpty(password)) {
					baseUtil.makeText(this, Constant.PLEASE_INPUT_PASSWORD);
				}
			}else {
				// 前端验证密码输入
				if(password.length() < 6 || password.length() > 20) {
					baseUtil.makeText(this, Constant.PASSWORD_RULE);
					break;
				}
				
				// 请求登录操作
				// 参数
				Map<String, Object> paramsMap = new HashMap<String, Object>();
				paramsMap.put("mobile", mobile);
				paramsMap.put("password", password);
				// The reply arrives in the callback below; the branch taken depends on the code in
				// the parsed ResultModel.
				xUtil.sendRequestByPost(this, XUtil.setMethod("/regUser.action?action=login"), paramsMap, new XUtil.PostCallbackIA() {
					
					@Override
					public <T> void onSuccess(ResponseInfo<T> responseInfo) {
						// The body is read as a JSON string and parsed into ResultModel before the
						// code is compared.
						String jsonData = (String) responseInfo.result;
						Gson gson = new Gson();
						ResultModel resultModel = gson.fromJson(jsonData, ResultModel.class);
						// "200" is success, "102" means the number is not registered, and any
						// other code shows the server's content text.
						if(resultModel.getCode().equals("200")) {
							baseUtil.makeText(LoginByPasswordActivity.this, Constant.LOGIN_SUCCESS);
							// 返回参数
							StringMap datas = (StringMap) resultModel.getDatas();
							// Each value is cast to String, so the server's uid, sid, name and pic
							// must be JSON strings.
							final String uid = (String) datas.get("uid");
							final String sid = (String) datas.get("sid");
							String nickname = (String) datas.get("name");
							final String headerPic = (String) datas.get("pic");
							// 保存手机号码
							baseUtil.setStringSharedPreferences(LoginByPasswordActivity.this, "SYSTEM_INFORMATION", "mobile", mobile);
							// 保存用户uid
							baseUtil.setStringSharedPreferences(LoginByPasswordActivity.this, "SYSTEM_INFORMATION", "userid", uid);
							// 保存sid
							baseUtil.setStringSharedPreferences(LoginByPasswordActivity.this, "SYSTEM_INFORMATION", "sid", sid);
							// 保存用户昵称
							baseUtil.setStringSharedPreferences(LoginByPasswordActivity.this, "SYSTEM_INFORMATION", "nickname", nickname);
							// 保存用户头像
							baseUtil.setStringSharedPreferences(LoginByPasswordActivity.this, "SYSTEM_INFORMATION", "headerPic", headerPic);
							// 初始化注册推送服务命令标签
							String jpushId = (String) datas.get("uid");
							// Tags are "parent" plus the uid, and the uid also serves as the push
							// alias.
							Set<String> tags = new HashSet<String>();
							tags.add("parent");
							tags.add(jpushId);
							// Push is resumed first if it was stopped, so this account can receive
							// messages after setting its alias.
							if(JPushInterface.isPushStopped(getApplicationContext())) {
								JPushInterface.resumePush(getApplicationContext());
							}
							JPushInterface.setAliasAndTags(getApplicationContext(), jpushId, tags);
							// The chat login uses the uid as both user name and password and runs
							// asynchronously, so queryStudentInfo below starts without waiting for
							// it.
							EMChatManager.getInstance().login(uid, uid, new EMCallBack() {//回调  
						    	@Override  
						    	public void onSuccess() {  
						    		UserProfileManager userProfileManager = null;
						    		// If loading groups or conversations, or getting the profile
						    		// manager, throws, the chat session is logged out and the
						    		// profile steps are skipped.
						    		try {
							             EMGroupManager.getInstance().loadAllGroups();
							             EMChatManager.getInstance().loadAllConversations();
							             // 设置当前用户
							             GalbeBexApplication.getInstance().setUserName(mobile);
							             // 更新当前用户的nickname
							             EMChatManager.getInstance().updateCurrentUserNick(mobile);
							             userProfileManager = ((DemoHXSDKHelper)HXSDKHelper.getInstance()).getUserProfileManager();
									} catch (Exception e) {
										e.printStackTrace();
										EMChatManager.getInstance().logout();
										return;
									}
									// Failures while fetching the profile or setting up contacts
									// are swallowed, and the chat session stays logged in.
									try {
										userProfileManager.asyncGetCurrentUserInfo();
										xUtil.initializeContacts(LoginByPasswordActivity.this, uid, sid, null);
									} catch (Exception e) {
									}
						    	}  
						    	@Override  
						        public void onProgress(int progress, String status) {  
						    	}  
						    	@Override  
						        public void onError(int code, String message) {  
									// A chat login error only logs out of chat; the password login
									// and navigation still go ahead.
									EMChatManager.getInstance().logout();
						    	}
						    });
							// 返回首页
							queryStudentInfo();
						}else if(resultModel.getCode().equals("102")) {
							// 跳转到注册界面
							Intent registerIntent = new Intent(LoginByPasswordActivity.this, LoginRegisterActivity.class);
							// The number is passed on so registration can pre-fill it, and finish
							// lets the registration screen replace this one.
							registerIntent.putExtra("fromActivity", "LoginByPasswordActivity");
							registerIntent.putExtra("mobile", mobile);
							startActivityForResult(registerIntent, REQUEST_CODE);
							finish();
						}else {
							baseUtil.makeText(LoginByPasswordActivity.this, resultModel.getContent());
						}
					}
					
					@Override
					public void onFailure(HttpException error, String msg) {
						// A network failure only shows a toast, so the user can tap login again.
						baseUtil.makeText(getApplication(), Constant.NETWORK_ERROR);
					}
				});
			}
			break;

		default:
			break;
		}
	}
	
	/**
	 * 查询学生信息重新存储到本地
	 */
	private void queryStudentInfo() {
		// Posts with no parameters; the reply fills the "studentInfo" preference.
		xUtil.sendRequestByPost(this, XUtil.setMethod("/info.action"), null, new XUtil.PostCallbackIA() {
			
			@Override
			public <T> void onSuccess(ResponseInfo<T> responseInfo) {
				String jsonData = (String) responseInfo.result;
				Gson gson = new Gson();
				ResultModel resultModel = gson.fromJson(jsonData, ResultModel.class);
				if(resultModel.getCode().equals("200")) {
					// 返回学生信息
					StringMap datas = (StringMap) resultModel.getDatas();
					// The map is turned back into JSON so it can be stored as one string
					// preference.
					String datasJson = gson.toJson(datas);
					baseUtil.setStringSharedPreferences(LoginByPasswordActivity.this, "SYSTEM_INFORMATION", "studentInfo", datasJson);
				}else {
					baseUtil.makeText(LoginByPasswordActivity.this, resultModel.getContent());
				}
				// The screen finishes with RESULT_OK whether or not student info was stored, and
				// even when the request fails, so the caller always sees a completed login.
				Intent intent = new Intent(LoginByPasswordActivity.this, MainActivity.class);
				setResult(RESULT_OK, intent);
				finish();
			}
			
			@Override
			public void onFailure(HttpException error, String msg) {
				Intent intent = new Intent(LoginByPasswordActivity.this, MainActivity.class);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 注册成功后关闭loginActivity
		if(requestCode == REQUEST_CODE) {
			if(resultCode == RESULT_OK) {
				finish();
			}
		}
	}
}

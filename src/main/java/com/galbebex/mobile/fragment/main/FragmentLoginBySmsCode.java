/*
 * Logs a user in with a phone number and an SMS verification code, shown as one page of the main
 * activity's pager. init sets up the header and keeps the send-code button enabled only for
 * 11-character numbers. It also hands the typed number to the SMS view when a code is requested.
 * Tapping login posts the number and code; a 200 reply stores session values in the
 * SYSTEM_INFORMATION preferences, registers push alias and tags, starts the chat SDK login and
 * then fetches student info, after which removeLoginFragment swaps in the three main pages. A 102
 * reply opens registration instead, and switching login way replaces this page with the password
 * page through the same adapter.
 */
package com.galbebex.mobile.fragment.main;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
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
import com.easemob.chatuidemo.activity.ChatAllHistoryFragment;
import com.google.gson.Gson;
import com.google.gson.internal.StringMap;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.ta.utdid2.android.utils.StringUtils;
import com.galbebex.mobile.R;
import com.galbebex.mobile.GalbeBexApplication;
import com.galbebex.mobile.activity.LoginRegisterActivity;
import com.galbebex.mobile.activity.MainActivity;
import com.galbebex.mobile.adapter.MyPagerAdapter;
import com.galbebex.mobile.base.BaseFragment;
import com.galbebex.mobile.substance.ResultModel;
import com.galbebex.mobile.tools.Constant;
import com.galbebex.mobile.tools.ResourceUtil;
import com.galbebex.mobile.tools.XUtil;
import com.galbebex.mobile.view.HeaderHasOtherButtonView;
import com.galbebex.mobile.view.SmsCodeView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * @FileName: FragmentLoginBySmsCode
 * @Function: 短信验证码登录界面
 */
@SuppressLint("ValidFragment")
public class FragmentLoginBySmsCode extends BaseFragment {
	/**
	 * Pager slot this page occupies, read from arguments with PAGE_MSG as default; it is passed on
	 * when switching to password login so the replacement lands in the same slot.
	 */
	private int mPagerPosition;
	/**
	 * Adapter obtained from MainActivity; every page swap here goes through its setFragments.
	 */
	private MyPagerAdapter mPagerAdapter;
	private final int REQUEST_CODE = 1;
	private String mobile;
	/**
	 * Send-code button inside smsCodeView, looked up in init; its enabled state follows the phone
	 * number length.
	 */
	private Button button;
	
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
	
	@Override
	public View onCreateViewImpl(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// ViewInject fields are filled by the inject call from this layout, so they stay null
		// until this has run.
		View contentView = inflater.inflate(R.layout.activity_login_smscode, container, false);
		ViewUtils.inject(this, contentView);
		return contentView;
	}

	@Override
	public void init() {
		button = (Button) smsCodeView.findViewById(R.id.button);
		// The host is cast to MainActivity, so attaching this fragment to any other activity
		// throws ClassCastException here.
		MainActivity ma = (MainActivity) getActivity();
		mPagerAdapter = ma.getPagerAdapter();
		// getArguments must be non-null; a fragment created without arguments fails on this line.
		mPagerPosition = getArguments().getInt("position", Constant.PAGE_MSG);
		mobile = getArguments().getString("mobile");

		etPhoneNumber.setText(mobile);
		// Same 11-character rule as the text watcher below, applied to a prefilled number so the
		// button state is right before any typing; a 10-character prefill leaves it gray and
		// disabled.
		if (!StringUtils.isEmpty(mobile) && mobile.length() == 11) {
			button.setBackgroundResource(R.color.lightbluegreen);
			button.setEnabled(true);
		} else {
			button.setBackgroundResource(R.color.lightgray);
			button.setEnabled(false);
		}
		
		LinearLayout btnBack = (LinearLayout) header.findViewById(R.id.btnBack);
		// INVISIBLE keeps the header's layout space, and the goBack callback below is empty, so
		// this page offers no back action.
		btnBack.setVisibility(View.INVISIBLE);
		
		//设置header的callback接口，供外部对header的调用
		header.setCallback(new HeaderHasOtherButtonView.HeaderCallback() {
			//设置标题
			@Override
			public void setTitle(TextView tvTitle) {
				tvTitle.setText(ResourceUtil.getStringByID(getActivity(), R.string.login));
			}

			//设置其它按钮
			@Override
			public void otherButton(TextView btnOther) {
				btnOther.setText(ResourceUtil.getStringByID(getActivity(), R.string.new_user_register));
				btnOther.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getActivity(), LoginRegisterActivity.class);
						intent.putExtra("fromActivity", "MainActivity");
						// The fragment's own startActivityForResult is used, so the result is
						// delivered to this fragment with REQUEST_CODE 1.
						startActivityForResult(intent, FragmentLoginBySmsCode.this.REQUEST_CODE);
					}
				});
			}
			
			// 关闭按钮
			@Override
			public void goBack(LinearLayout btnBack) {
				
			}
		});
		
		//手机号输入框设置TextWatcher
		etPhoneNumber.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Only length is checked, so any 11 characters enable the button; deleting one
				// character disables it again.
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

		//设置验证码button
		smsCodeView.setHint("请输入手机收到的验证码");
		smsCodeView.setUrl("https://m.app.example/student/regUser.action?action=verify");
		smsCodeView.setDefaultBackgroundColorName("lightbluegreen");
		smsCodeView.setCallback(new SmsCodeView.SmsCallback() {
			@Override
			public void getMsg(String msg) {
			}
			
			//除了验证码外，还需要提交的参数map
			@Override
			public Map<String, String> clickSendButton() {
				// Reads the field at click time rather than the mobile field from init, so edits
				// made after init are used; returning null supplies no extra parameter map.
				String mobile = etPhoneNumber.getText().toString();
				smsCodeView.setMobile(mobile);//通过smsCodeView的mobile属性传递手机号
				return null;
			}
		});
	}

	@Override
	public void operation() {
		// If a session already exists, the login page is skipped by swapping in the main pages at
		// once.
		if ((baseUtil.isLogin(getActivity()))) {
			removeLoginFragment();
		}
	}
	
	@OnClick({R.id.switchLoginWay, R.id.btnLogin})
	public void click(View view) {
		// Trimmed number sent to the server, while the watcher's length check ran on the untrimmed
		// text.
		String mobile = etPhoneNumber.getText().toString().trim();
		final String mSmsCode;
		Map<String, Object> params = null;
		switch (view.getId()) {
		// 登录方式转换
		case R.id.switchLoginWay:
			// The adapter receives a one-entry list holding only the password page at this
			// position, with the typed number carried so that page can prefill it.
			Map<String, Object> entry = new HashMap<String, Object>();
			entry.put("position", mPagerPosition);
			entry.put("fragment", new FragmentLoginByPassword());
			entry.put("mobile", etPhoneNumber.getText().toString().trim());
			List<Map> list = new ArrayList<Map>();
			list.add(entry);
			mPagerAdapter.setFragments(list);
			break;
			
		// 登录	
		case R.id.btnLogin:
			mSmsCode = ((EditText) smsCodeView.findViewById(R.id.etSmsCode)).getText().toString().trim();
			// An empty number is reported first, and the code is reported only when a number is
			// present; break leaves the switch without sending anything.
			if (StringUtils.isEmpty(mobile) || StringUtils.isEmpty(mSmsCode)) {
				if (StringUtils.isEmpty(mobile)) {
					baseUtil.makeText(getActivity(), Constant.PLEASE_INPUT_MOBILE);
				} else if (StringUtils.isEmpty(mSmsCode)) {
					baseUtil.makeText(getActivity(), Constant.PLEASE_INPUT_SMSCODE);
				}
				break;
			}

			params = new HashMap<String, Object>();
			params.put("mobile", mobile);
			params.put("verify", mSmsCode);
			xUtil.sendRequestByPost(getActivity(), XUtil.setMethod("/regUser.action?action=loginVerify"), params, new XUtil.PostCallbackIA() {
				@Override
				public <T> void onSuccess(ResponseInfo<T> responseInfo) {
					// The body is cast to String and parsed with Gson into ResultModel; the code
					// is compared as a string, so a reply without a code throws
					// NullPointerException.
					String jsonData = (String) responseInfo.result;
					
					Gson gson = new Gson();
					ResultModel rm = gson.fromJson(jsonData, ResultModel.class);
					if (rm.getCode().equals("200")) {
						// Gson maps untyped datas to StringMap, so each value is read by key and
						// cast to String.
						StringMap datas = (StringMap)rm.getDatas();
						String uid = (String)datas.get("uid");
						String sid = (String)datas.get("sid");
						String nickname = (String)datas.get("name");
						String headerPic = (String)datas.get("pic");
						Context context = getActivity();
						
						// These values are written before the push, chat and student-info steps,
						// so they persist even if a later step fails.
						baseUtil.setStringSharedPreferences(context, "SYSTEM_INFORMATION", "mobile", mobile);
						baseUtil.setStringSharedPreferences(context, "SYSTEM_INFORMATION", "userid", uid);
						baseUtil.setStringSharedPreferences(context, "SYSTEM_INFORMATION", "sid", sid);
						baseUtil.setStringSharedPreferences(context, "SYSTEM_INFORMATION", "nickname", nickname);
						baseUtil.setStringSharedPreferences(context, "SYSTEM_INFORMATION", "headerPic", headerPic);
						
						//注册Jpush tag
						String tag_alias = (String)datas.get("uid");
						// Tags are the fixed "parent" plus the user id, and the alias is the user
						// id; push is resumed first if it was stopped.
						Set<String> tags = new HashSet<String>();
						tags.add("parent");
						tags.add(tag_alias);
						if (JPushInterface.isPushStopped(context)) {
							JPushInterface.resumePush(context);
						}
						JPushInterface.setAliasAndTags(context, tag_alias, tags);
		
						//登录环信
						EMChatManager.getInstance().login(uid,
								uid, new EMCallBack() {
									@Override
									public void onSuccess() {
										// An exception from loading groups, conversations or
										// setting names logs the chat session out; errors inside
										// the inner profile and contacts block are caught there
										// and do not cause logout.
										try {
											// 登陆环信成功后，拉群组信息和会话列表
											EMGroupManager.getInstance().loadAllGroups();
											EMChatManager.getInstance().loadAllConversations();
		
											// 设置用户名
											GalbeBexApplication.getInstance().setUserName(mobile);
		
											// 注册昵称
											EMChatManager.getInstance().updateCurrentUserNick(mobile);
		
											// 获取当前登陆用户信息
											UserProfileManager userProfileManager = ((DemoHXSDKHelper) HXSDKHelper.getInstance())
													.getUserProfileManager();
											try {
												userProfileManager.asyncGetCurrentUserInfo();
		
												xUtil.initializeContacts(context, uid, sid, null);
											} catch (Exception e) {
											}
										} catch (Exception e) {
											e.printStackTrace();
											EMChatManager.getInstance().logout();
										}
									}
		
									@Override
									public void onProgress(int progress,
											String status) {
									}
		
									@Override
									public void onError(int code, String message) {
										// Any chat login error code ends in logout.
										EMChatManager.getInstance().logout();
									}
								});
						
						queryStudentInfo();
					} else if (rm.getCode().equals("102")) {
						// Code 102 opens registration with the number and the already entered code
						// passed as extras.
						Intent intent = new Intent(getActivity(), LoginRegisterActivity.class);
						intent.putExtra("fromActivity", "MainActivity");
						intent.putExtra("mobile", mobile);
						intent.putExtra("smsCode", mSmsCode);
						startActivityForResult(intent, FragmentLoginBySmsCode.this.REQUEST_CODE);
					} else {
						// Any other code shows the server's content text as a toast.
						baseUtil.makeText(getActivity(), rm.getContent());
					}
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					// A network failure only shows a fixed message; the page stays as it is.
					baseUtil.makeText(getActivity(), Constant.NETWORK_ERROR);
				}
			});
			
			break;
		}
	}
	
	/**
	 * 获取当前用户的学生信息
	 */
	private void queryStudentInfo() {
		// Posts with no parameters and runs after the verify login has stored the session values.
		xUtil.sendRequestByPost(getActivity(), XUtil.setMethod("/info.action"), null, new XUtil.PostCallbackIA() {
			@Override
			public <T> void onSuccess(ResponseInfo<T> responseInfo) {
				String jsonData = (String) responseInfo.result;
				Gson gson = new Gson();
				ResultModel rm = gson.fromJson(jsonData, ResultModel.class);
				
				if (rm.getCode().equals("200")) {
					StringMap map = (StringMap)rm.getDatas();
					// Only datas is re-serialized, so studentInfo holds the data object without
					// the code and content wrapper.
					jsonData = gson.toJson(map);
					baseUtil.setStringSharedPreferences(getActivity(), "SYSTEM_INFORMATION", "studentInfo", jsonData);
					removeLoginFragment();
				} else {
					baseUtil.makeText(getActivity(), rm.getContent());
					// Every outcome, including network failure, ends in removeLoginFragment, so
					// the login page is left even without student info.
					removeLoginFragment();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				removeLoginFragment();
			}
		});
	}
	
	private void removeLoginFragment() {
		//实例化主界面的三个fragment
		List<Map> list = new ArrayList<Map>();
		Map<String, Object> entry = new HashMap<String, Object>();
		entry.put("position", Constant.PAGE_CLASS);
		entry.put("fragment", new FragmentClass());
		list.add(entry);
		Map<String, Object> entry2 = new HashMap<String, Object>();
		entry2.put("position", Constant.PAGE_MSG);
		entry2.put("fragment", new ChatAllHistoryFragment());
		list.add(entry2);
		Map<String, Object> entry3 = new HashMap<String, Object>();
		entry3.put("position", Constant.PAGE_ME);
		entry3.put("fragment", new FragmentMe());
		list.add(entry3);
		
		mPagerAdapter.setFragments(list);
	}

	@Override
	public void onDestroy() {
		// Dismisses any loading dialog left by a pending request and unregisters the SMS view's
		// receiver while the reference still exists.
		xUtil.dimissLoadingDialog();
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
}

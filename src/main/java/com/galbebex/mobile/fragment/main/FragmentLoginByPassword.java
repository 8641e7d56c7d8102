/*
 * Password login page hosted in MainActivity's view pager. It checks the phone and password, posts
 * them to the login action and, on success, saves the session fields to the "SYSTEM_INFORMATION"
 * preferences. It then sets the push alias and tags, logs into the chat service, and fetches
 * student info. Whatever that student request returns, the fragment replaces the login page with
 * the class, message and me pages through the shared pager adapter. The switch-login control swaps
 * this page for the SMS-code login page through the same adapter. The fragment relies on being
 * created with an arguments Bundle and hosted by MainActivity.
 */
package com.galbebex.mobile.fragment.main;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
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
import com.galbebex.mobile.view.AlertDialog;
import com.galbebex.mobile.view.HeaderHasOtherButtonView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressLint("ValidFragment")
public class FragmentLoginByPassword extends BaseFragment{
	@ViewInject(R.id.header) private HeaderHasOtherButtonView header;
	@ViewInject(R.id.etPhoneNumber)private EditText etPhoneNumber; 
	@ViewInject(R.id.etPassword)private EditText etPassword;
	@ViewInject(R.id.switchLoginWay)private TextView switchLoginWay;
	@ViewInject(R.id.forgotPassword)private TextView forgotPassword;
	@ViewInject(R.id.btnLogin)private Button btnLogin;
	
	/**
	 * Request code used when starting LoginRegisterActivity, both from the register button and for
	 * the "102" login reply.
	 */
	private final int REQUEST_CODE = 1;
	/**
	 * The host activity's adapter; all page swaps in this fragment go through it.
	 */
	private MyPagerAdapter mPagerAdapter;
	/**
	 * Pager slot this fragment occupies, defaulting to Constant.PAGE_MSG; it is passed on when
	 * switching login method.
	 */
	private int mPagerPosition;
	private String mobile;
	

	@Override 
	public View onCreateViewImpl(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_login_password, container, false);
		// Binds the @ViewInject fields and the @OnClick handler; init reads those fields, so this
		// binding must already have run.
		ViewUtils.inject(FragmentLoginByPassword.this, view);
		return view;
	}

	@Override
	public void init() {
		// Casts the host to MainActivity and reads getArguments() without a null check, so both
		// must be present.
		MainActivity mainActivity = (MainActivity)getActivity();
		mPagerAdapter =mainActivity.getPagerAdapter();
		mPagerPosition = getArguments().getInt("position", Constant.PAGE_MSG);
		mobile = getArguments().getString("mobile");
		
		if(!StringUtils.isEmpty(mobile)){
			etPhoneNumber.setText(mobile);
		}
		((LinearLayout)header.findViewById(R.id.btnBack)).setVisibility(View.INVISIBLE);
		header.setCallback(new HeaderHasOtherButtonView.HeaderCallback() {

			@Override
			public void setTitle(TextView tvTitle) {
				tvTitle.setText(ResourceUtil.getStringByID(getActivity(), R.string.login));
			}

			@Override
			public void goBack(LinearLayout btnBack) {
				
			}

			@Override
			public void otherButton(TextView btnOther) {
				btnOther.setText(ResourceUtil.getStringByID(getActivity(), R.string.new_user_register));
				btnOther.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						Intent intent = new Intent(getActivity(),
								LoginRegisterActivity.class);
						intent.putExtra("fromActivity", "MainActivity");
						startActivityForResult(intent, REQUEST_CODE);
					}
				});
			}
		});
	}

	@Override
	public void operation() {
		// A user who is already logged in skips this page at once.
		if (baseUtil.isLogin(getActivity())) {
			removeLoginFragment();
		}
		
	}
	
	

	@OnClick(value={R.id.forgotPassword,R.id.switchLoginWay,R.id.btnLogin})
	public void click(View v){
		switch (v.getId()) {
		case R.id.forgotPassword:
			AlertDialog alertDialog = AlertDialog.createBuilder(getActivity(),
					getActivity().getSupportFragmentManager())
					.setDialogTitle("找回密码")
					.setDialogContent("拨打客服电话，帮您找回密码？").setCancelButtonTitle("返回")
					.setOtherButtonTitles("拨打")
					.setCancelableOnTouchOutside(false).show();
			alertDialog.setAlertDialogListener(new AlertDialog.AlertDialogListener()
			{

				@Override
				public void onOtherButtonClick(AlertDialog inputDialog, int index)
				{
					// ACTION_DIAL only opens the dialer with the service number filled in; the
					// user still places the call.
					Intent intent = new Intent(Intent.ACTION_DIAL,
							Uri.parse("tel:" + ResourceUtil.getStringByID(getActivity(), R.string.custom_service_phone))); 
					startActivity(intent);
				}
				
				@Override
				public void onDismiss(AlertDialog inputDialog, boolean isCancel)
				{
				}
			});
			break;
		case R.id.switchLoginWay:
			// Builds the same position/fragment map shape that removeLoginFragment builds, and
			// carries the typed phone number to the SMS login page.
			Map map = new HashMap();
			map.put("position", mPagerPosition);
			map.put("fragment", new FragmentLoginBySmsCode());
			map.put("mobile", etPhoneNumber.getText().toString().trim());
			
			List<Map> list = new ArrayList<Map>();
			list.add(map);
			mPagerAdapter.setFragments(list);
			break;
		case R.id.btnLogin:
			final String mobile = etPhoneNumber.getText().toString().trim();
			final String password = etPassword.getText().toString().trim();
			// Checks run in a fixed order, and only the first failure is shown: empty phone, phone
			// not exactly 11 characters, then empty password.
			if(StringUtils.isEmpty(mobile) || StringUtils.isEmpty(password) || mobile.length() != 11){
				if(StringUtils.isEmpty(mobile)){
					baseUtil.makeText(getActivity(), Constant.PLEASE_INPUT_MOBILE);
					return;
				}else if(mobile.length() != 11){
					baseUtil.makeText(getActivity(), Constant.MOBILE_SIZE_ERROR);
					return;
				}
				
				if(StringUtils.isEmpty(password)){
					baseUtil.makeText(getActivity(), Constant.PLEASE_INPUT_PASSWORD);
					return;
				}
				
				return;
			}
			// Password length must be between 6 and 20 inclusive.
			if(!(password.length() >= 6 && password.length() <=20)){
				baseUtil.makeText(getActivity(), Constant.PASSWORD_RULE);
				return;
			}
			
			Map<String, Object> paramsMap = new HashMap<String, Object>();
			paramsMap.put("mobile", mobile);
			paramsMap.put("password", password);
			
			xUtil.sendRequestByPost(getActivity(), XUtil.setMethod("/regUser.action?action=login"), paramsMap, new XUtil.PostCallbackIA() {

				@Override
				public <T> void onSuccess(ResponseInfo<T> responseInfo) {
					String jsonData = (String)responseInfo.result;
					Gson gson = new Gson();
					ResultModel resultModel = gson.fromJson(jsonData, ResultModel.class);
					
					// "200" means logged in. "102" opens registration with the phone pre-filled.
					// Any other code shows the server's message.
					if(resultModel.getCode().equals("200")){
						// Gson decodes the untyped datas object as a StringMap; uid, sid, name and
						// pic are cast to String, so a non-string value throws ClassCastException.
						StringMap map = (StringMap)resultModel.getDatas();
						final String uid = (String)map.get("uid");
						String sid = (String)map.get("sid");
						String nickname = (String)map.get("name");
						String headerPic = (String)map.get("pic");
						Context mCtx = getActivity();
						baseUtil.setStringSharedPreferences(mCtx, "SYSTEM_INFORMATION", "mobile", mobile);
						baseUtil.setStringSharedPreferences(mCtx, "SYSTEM_INFORMATION", "userid", uid);
						baseUtil.setStringSharedPreferences(mCtx, "SYSTEM_INFORMATION", "sid", sid);
						baseUtil.setStringSharedPreferences(mCtx, "SYSTEM_INFORMATION", "nickname", nickname);
						baseUtil.setStringSharedPreferences(mCtx, "SYSTEM_INFORMATION", "headerPic", headerPic);
						
						// The push alias is the uid, and the tags are "parent" plus the uid.
						final String jpushId = (String)map.get("uid");
						Set<String> tags = new HashSet<String>();
						tags.add("parent");
						tags.add(jpushId);
						
						// Push is resumed first if it was stopped, so the alias and tags are set
						// on a running service.
						if(JPushInterface.isPushStopped(getActivity())){
							JPushInterface.resumePush(getActivity());
						}
						JPushInterface.setAliasAndTags(getActivity(), jpushId, tags);
						
						// The chat login uses uid as both user name and password and runs
						// asynchronously.
						EMChatManager.getInstance().login(uid, uid, new EMCallBack() {
							@Override
							public void onSuccess() {
								try{
									EMGroupManager.getInstance().loadAllGroups();
									EMChatManager.getInstance().loadAllConversations();
									GalbeBexApplication.getInstance().setUserName(mobile);
									EMChatManager.getInstance().updateCurrentUserNick(mobile);
									UserProfileManager userProfileManager = ((DemoHXSDKHelper) HXSDKHelper.getInstance()).getUserProfileManager();
									// Profile and contacts loading failures are ignored
									try {
										userProfileManager.asyncGetCurrentUserInfo();
										xUtil.initializeContacts(mCtx, uid, sid, null);
									} catch (Exception e) {
									}
								}catch (Exception e) {
									e.printStackTrace();
									// If loading groups or conversations fails, the chat session
									// is logged out, while the saved HTTP session values stay in
									// place.
									EMChatManager.getInstance().logout();
									return;
								}
							}
							
							@Override
							public void onProgress(int progress, String status) {
								
							}
							
							@Override
							public void onError(int code, String message) {
								EMChatManager.getInstance().logout();
							}
						});
						
						// Called right after starting the chat login, not from its callback, so
						// the page swap never waits on the chat result.
						queryStudentInfo();
					}else if(resultModel.getCode().equals("102")){
						Intent intent = new Intent(getActivity(),
								LoginRegisterActivity.class);
						intent.putExtra("fromActivity", "MainActivity");
						intent.putExtra("mobile", mobile);
						startActivityForResult(intent, REQUEST_CODE);
					}else{
						baseUtil.makeText(getActivity(), resultModel.getContent());
					}
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					baseUtil.makeText(getActivity(), Constant.NETWORK_ERROR);
				}
			});
			
			
			break;
		}
	}

	/**
	 * Posts with no parameters. On "200" the datas map is re-serialized to JSON and saved as
	 * "studentInfo". Every outcome, failure included, ends in removeLoginFragment, so the user
	 * always leaves the login page.
	 */
	private void queryStudentInfo()
	{
		xUtil.sendRequestByPost(getActivity(), XUtil.setMethod("/info.action"), null,
				new XUtil.PostCallbackIA()
				{
					@Override
					public <T> void onSuccess(ResponseInfo<T> responseInfo)
					{
						String jsonData = (String) responseInfo.result;
						Gson gson = new Gson();
						ResultModel resultModel = gson.fromJson(
								jsonData, ResultModel.class);

						if (resultModel.getCode().equals("200"))
						{
							StringMap map = (StringMap) resultModel.getDatas();
							String datas = gson.toJson(map);
							baseUtil.setStringSharedPreferences(
									getActivity(),
									"SYSTEM_INFORMATION",
									"studentInfo", datas);
							removeLoginFragment();
						} else
						{
							baseUtil.makeText(getActivity(),
									resultModel.getContent());
							removeLoginFragment();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg)
					{
						removeLoginFragment();
					}
				});
	}

	/**
	 * Builds fresh FragmentClass, ChatAllHistoryFragment and FragmentMe instances for their fixed
	 * pager slots, and hands the whole list to the adapter.
	 */
	private void removeLoginFragment(){
		final List<Map> list = new ArrayList<Map>();
		Map map = new HashMap();
		map.put("position", Constant.PAGE_CLASS);
		map.put("fragment", new FragmentClass());
		list.add(map);
		map = new HashMap();
		map.put("position", Constant.PAGE_MSG);
		map.put("fragment", new ChatAllHistoryFragment());
		list.add(map);
		map = new HashMap();
		map.put("position", Constant.PAGE_ME);
		map.put("fragment", new FragmentMe());
		list.add(map);
		
		mPagerAdapter.setFragments(list);
		
		
	}
	
	@Override
	public void onDestroy() {
		// Dismisses any loading dialog that xUtil still shows before the views are released.
		xUtil.dimissLoadingDialog();
		header=null;
		etPhoneNumber=null;
		etPassword=null;
		forgotPassword=null;
		switchLoginWay=null;
		btnLogin=null;
		System.gc();
		super.onDestroy();
	}
}

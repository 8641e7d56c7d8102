/*
 * Settings screen that shows the signed-in phone number or a sign-in prompt, checks the app
 * version, and handles phone change, password change, logout and calling customer service. Login
 * state comes from the "mobile" entry of the SYSTEM_INFORMATION preferences: init reads it to
 * choose what to show, the click handler reads it again to choose between the sign-in screen and
 * the bind-phone screen, and logout clears it. Results from the screens it starts come back
 * through onActivityResult, keyed by the enum ordinals and LOGIN_REQUEST_CODE. The version check
 * posts to the server and hands its outcome as a Message to the handler held by versionUtil, whose
 * callback then updates tvVersionInfo or starts the download.
 */
package com.galbebex.mobile.activity.me;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.easemob.chat.EMChatManager;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.ta.utdid2.android.utils.StringUtils;
import com.galbebex.mobile.R;
import com.galbebex.mobile.activity.LoginBySmsCodeActivity;
import com.galbebex.mobile.activity.MainActivity;
import com.galbebex.mobile.base.BaseActivity;
import com.galbebex.mobile.model.UpdateInfoParser;
import com.galbebex.mobile.tools.JpushUtil;
import com.galbebex.mobile.tools.ResourceUtil;
import com.galbebex.mobile.tools.VersionUtil;
import com.galbebex.mobile.tools.XUtil;
import com.galbebex.mobile.view.AlertDialog;
import com.galbebex.mobile.view.HeaderOnlyBackButtonView;

/**
 * @className：SystemSettingActivity
 * @description：设置页面
 */
public class SystemSettingActivity extends BaseActivity {
	
	@ViewInject(R.id.header)
	private HeaderOnlyBackButtonView header;
	
	//联系电话、修改密码、退出登录
	@ViewInject(R.id.rlPhoneNumber)
	private RelativeLayout rlPhoneNumber;
	@ViewInject(R.id.tvPhoneNumber)
	private TextView tvPhoneNumber;
	@ViewInject(R.id.rlModifyPassword)
	private RelativeLayout rlModifyPassword;
	@ViewInject(R.id.btnLogout)
	private Button btnLogout;
	
	//联系客服、版本更新
	@ViewInject(R.id.rlContactCustomService)
	private RelativeLayout rlContactCustomService;
	@ViewInject(R.id.rlVersionUpdate)
	private RelativeLayout rlVersionUpdate;
	@ViewInject(R.id.tvVersionInfo)
	private TextView tvVersionInfo;	
	
	/**
	 * These three values are used only as Message.what codes sent to versionUtil.appUpdHandler in
	 * appUpdate.
	 */
	private int UPDATA_NONEED = 0;
	private int UPDATA_CLIENT = 1;
	private int GET_UNDATAINFO_ERROR = 2;
	private String UPD_TAG = "AppUpd";
	
	/**
	 * Created in init and set to null in onDestroy; the HTTP callbacks in appUpdate test it for
	 * null to tell whether the screen is still alive.
	 */
	private VersionUtil versionUtil = null;
	
	//此页面的所有跳转操作请求码，在onActivityResult中处理
	private enum SETTING_REQUEST_CODE {		
		/**
		 * The ordinals are the request codes: PHONE_NUMBER is 0 and PASSWORD is 1, so they stay
		 * apart from LOGIN_REQUEST_CODE (2). A third constant added after PASSWORD would get
		 * ordinal 2 and share the login code.
		 */
		PHONE_NUMBER,
		PASSWORD
	}
	private int LOGIN_REQUEST_CODE = 2;
	
	
    @Override
	public void onCreateImpl(Bundle savedInstanceState) {
		setContentView(R.layout.activity_system_setting);		
		// Fields marked @ViewInject stay null until this call, so it must come after
		// setContentView and before any view is touched.
		ViewUtils.inject(this);
		
		operation();		
	}

	@Override
	public void init() {		
		header.setCallback(new HeaderOnlyBackButtonView.HeaderCallback() {
			
            @Override
            public void setTitle(TextView tvTitle) {
                tvTitle.setText(ResourceUtil.getStringByID(SystemSettingActivity.this, R.string.system_setting));
            }
            
            @Override
            public void goBack(LinearLayout btnBack) {
                btnBack.setOnClickListener(new View.OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        SystemSettingActivity.this.finish();
                        
                    }
                });
                
            }
        });
		
		// A null or empty stored mobile is treated as logged out.
		String mobile = baseUtil.getStringSharedPreferences(this, "SYSTEM_INFORMATION", "mobile", null);		
		//依据登录状态判断显示类型
		if ( !StringUtils.isEmpty(mobile)) {			
			tvPhoneNumber.setText(mobile);
		} else {
			tvPhoneNumber.setText(ResourceUtil.getStringByID(this, R.string.login));
			// The logout button shows only for a logged-in user; onActivityResult makes it visible
			// again after a successful sign-in.
			btnLogout.setVisibility(View.GONE);
		}
		
		versionUtil = new VersionUtil(SystemSettingActivity.this);
		// dialogOk starts the APK download and noNeedUpdate writes the current version; the other
		// outcomes leave the screen unchanged.
		versionUtil.setCallback(new VersionUtil.AppUpdCallback() {
			@Override
			public void dialogOk() {
				versionUtil.downLoadApk();
			}

			@Override
			public void dialogCancel() {
				
			}

			@Override
			public void noNeedUpdate() {
				tvVersionInfo.setText("当前已是最新版本 v"+VersionUtil.getAppVersionName(SystemSettingActivity.this));
			}

			@Override
			public void canNotGetAppInfo() {
				
			}

			@Override
			public void noMountedSdcard() {
			}

			@Override
			public void downLoadError() {
			}			
		});
		
		//判断网络连接情况
		if  (JpushUtil.isConnected(this)) {
			// Only the cached hasNewVersion flag is shown here; no version request is sent until
			// the user taps the version row.
			showAppVersion ();
		}
	}
	
	@Override
	public void operation() {		
		
	}
	
	@Override
	protected void onStop() {	    	
		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
		// Dismisses any loading dialog that is still showing, so it does not outlive the activity.
		xUtil.dimissLoadingDialog();
		header = null;
		rlPhoneNumber = null;
		versionUtil = null;
		tvPhoneNumber = null;
		rlModifyPassword = null;
		btnLogout = null;
		rlContactCustomService = null;
		rlVersionUpdate = null;
		tvVersionInfo = null;
		System.gc();
		super.onDestroy();
	}
	
	/**
	 * One handler serves every listed view; v.getId() picks the branch, and an ID with no case
	 * does nothing.
	 */
	@OnClick({R.id.rlPhoneNumber, R.id.rlModifyPassword, R.id.btnLogout, R.id.rlVersionUpdate, R.id.rlContactCustomService, 2131165541})
	public void onclick(View v) {
		switch (v.getId()) {
			case R.id.rlPhoneNumber://点击更换手机号码
				String phoneNumber = baseUtil.getStringSharedPreferences(this, "SYSTEM_INFORMATION", "mobile", null);
				// Not signed in: open SMS login under LOGIN_REQUEST_CODE instead of the bind
				// screen, which needs the current number as its "mobile" extra.
				if ( StringUtils.isEmpty(phoneNumber)) {
					Intent intent = new Intent(this, LoginBySmsCodeActivity.class);
					startActivityForResult(intent, LOGIN_REQUEST_CODE);
				} else {
					Intent intent = new Intent(this, BindPhoneNumberActivity.class);
					intent.putExtra("mobile", phoneNumber);
					startActivityForResult(intent, SETTING_REQUEST_CODE.PHONE_NUMBER.ordinal());
				}	
				
				break;
			case R.id.rlModifyPassword://修改登录密码
				if (baseUtil.isLogin(this)){
					Intent intent = new Intent(this, ModifyPasswordActivity.class);
					startActivityForResult(intent, SETTING_REQUEST_CODE.PASSWORD.ordinal());
					
				}else{
					Intent intent = new Intent(this, LoginBySmsCodeActivity.class);
					startActivityForResult(intent, LOGIN_REQUEST_CODE);
				}
				
				
				break;
			case R.id.btnLogout://注销登录
				// Writing null to these four keys marks the user as logged out for this screen,
				// which tests "mobile" for emptiness; ContactListActivity reads "userid" and "sid"
				// from the same preferences.
				baseUtil.setStringSharedPreferences(this, "SYSTEM_INFORMATION", "mobile", null);
				baseUtil.setStringSharedPreferences(this, "SYSTEM_INFORMATION", "userid", null);
				baseUtil.setStringSharedPreferences(this, "SYSTEM_INFORMATION", "sid", null);
				baseUtil.setStringSharedPreferences(this, "SYSTEM_INFORMATION", "studentInfo", null);				
				
				tvPhoneNumber.setText(ResourceUtil.getStringByID(this, R.string.login));
				
				// 注销极光推送服务 
				JPushInterface.stopPush(getApplicationContext());
				//注销环信
				EMChatManager.getInstance().logout();
				
				//返回首页
				Intent intent = new Intent(this, MainActivity.class);
				// RESULT_OK with a MainActivity intent goes back to the activity that started this
				// one for a result; finish() below delivers it.
				setResult(RESULT_OK, intent);
				
				btnLogout.setVisibility(View.GONE);
				finish();
				break;
			case R.id.rlVersionUpdate://版本更新
				 // Without a connection, a tap on the version row does nothing.
				 if (JpushUtil.isConnected(this)) {
					 appUpdate();
				}			
				
				break;
			case R.id.rlContactCustomService://联系客服
				AlertDialog alertDialog = AlertDialog.createBuilder(this, getSupportFragmentManager())
				.setDialogTitle(ResourceUtil.getStringByID(this, R.string.contact_custom_service))
				.setDialogContent(ResourceUtil.getStringByID(this, R.string.call_alert_msg))
				.setCancelButtonTitle("返回").setOtherButtonTitles("拨打")
				.setCancelableOnTouchOutside(false).show();
				alertDialog.setAlertDialogListener(new AlertDialog.AlertDialogListener() {
					
					@Override
					public void onDismiss(AlertDialog inputDialog, boolean isCancel) {
					
					}
					
					@Override
					public void onOtherButtonClick(AlertDialog inputDialog, int index) {	
						// ACTION_DIAL only opens the dialer with the number filled in; the user
						// still places the call.
						Intent intent = new Intent(
								Intent.ACTION_DIAL,
								Uri.parse("tel:"
										+ ResourceUtil.getStringByID(SystemSettingActivity.this,
												R.string.custom_service_phone)));
						startActivity(intent);			
					}
				});		
				
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the phone-number result depends on RESULT_OK; a password result needs no refresh
		// here.
		if ((resultCode == RESULT_OK)) {
			if (requestCode == SETTING_REQUEST_CODE.PHONE_NUMBER.ordinal()) {	//处理更换手机号码后返回值
				String mobile = baseUtil.getStringSharedPreferences(this, "SYSTEM_INFORMATION", "mobile", null);
				tvPhoneNumber.setText(mobile);
			} 
		}
		
		// The login result is checked for any resultCode; what decides is baseUtil.isLogin.
		if(requestCode == LOGIN_REQUEST_CODE){
			if(baseUtil.isLogin(SystemSettingActivity.this)){
				String mobile = baseUtil.getStringSharedPreferences(this, "SYSTEM_INFORMATION", "mobile", null);
				tvPhoneNumber.setText(mobile);
				
				btnLogout.setVisibility(View.VISIBLE);
				
				// Passes the login screen's data on to this screen's own caller, with RESULT_OK.
				setResult(RESULT_OK, data);
			}
		}
		
	}	

	private void appUpdate () {
		// Sends a POST with no parameters; the reply is a JSON string that UpdateInfoParser turns
		// into versionUtil.info.
		xUtil.sendRequestByPost(this, XUtil.setMethod("/version.action"), null, new XUtil.PostCallbackIA(){

			@Override
			public <T> void onSuccess(ResponseInfo<T> responseInfo) {
				if (versionUtil == null) { // the screen is gone: drop the late answer
					return;
				}
				String jsonData = (String) responseInfo.result;
				try {
				    versionUtil.info = UpdateInfoParser.getUpdateInfo(jsonData);
					if (versionUtil.info == null) {
						Message message = new Message();
						message.what = GET_UNDATAINFO_ERROR;
						versionUtil.appUpdHandler.sendMessage(message);
					} else {
					   // The server's version name is cached before the comparison, whether or not
					   // it is newer.
					   baseUtil.setStringSharedPreferences(SystemSettingActivity.this, "SYSTEM_INFORMATION", "versionName", versionUtil.info.getVersionName());
					
						// Only a strictly higher server code counts as new. A server code of 12
						// against an installed 11 sends UPDATA_CLIENT (1), while 11 against 11
						// sends UPDATA_NONEED (0).
						if (versionUtil.info.getVersionCode() > versionUtil.getVersionCode(SystemSettingActivity.this)) {
							//检测到有新的版本	，进行更新
							Message msg = new Message();
							msg.what = UPDATA_CLIENT;
							versionUtil.appUpdHandler.sendMessage(msg);
						} else {
							Log.i(UPD_TAG,"无新版本无需升级");
							Message msg = new Message();
							msg.what = UPDATA_NONEED;					
							versionUtil.appUpdHandler.sendMessage(msg);
						}
					}
					
				} catch (Exception e) {
					//显示获取新版本信息失败
					Message message = new Message();
					// Any exception from parsing or comparing ends in the same error code as a
					// null parse result.
					message.what = GET_UNDATAINFO_ERROR;
					versionUtil.appUpdHandler.sendMessage(message);
				}
				
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				if (versionUtil == null) { // the screen is gone: drop the late answer
					return;
				}
				//显示获取新版本信息失败
				Message message = new Message();
				message.what = GET_UNDATAINFO_ERROR;
				// A network failure reports the same GET_UNDATAINFO_ERROR code as a bad reply.
				versionUtil.appUpdHandler.sendMessage(message);				
			}
		});	
		
	}
	
		private void showAppVersion () {
			boolean hasNewVersion = baseUtil.getBooleanSharedPreferences(SystemSettingActivity.this, "SYSTEM_INFORMATION", "hasNewVersion", false);
			if (hasNewVersion) {
				// The red color is set only in this branch; the other branch keeps the layout's
				// color.
				tvVersionInfo.setTextColor(ResourceUtil.getColorByColorId(SystemSettingActivity.this, "red"));
				tvVersionInfo.setText("发现新版本");
			} else {
				tvVersionInfo.setText("当前已是最新版本 v"+VersionUtil.getAppVersionName(SystemSettingActivity.this));
			}
		}
	
}

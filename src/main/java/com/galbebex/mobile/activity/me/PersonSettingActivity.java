/*
 * A settings screen that shows the stored mobile number and opens the phone-binding, student-info
 * and password screens. Logout clears the stored session and signs out of push and chat. The
 * displayed number comes from the "mobile" key in the "SYSTEM_INFORMATION" preferences. It is
 * replaced when the phone-binding screen returns RESULT_OK. Request codes are enum ordinals, so
 * the code that starts each screen and onActivityResult agree as long as both use the same
 * constant.
 */
package com.galbebex.mobile.activity.me;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.easemob.chat.EMChatManager;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.galbebex.mobile.R;
import com.galbebex.mobile.activity.MainActivity;
import com.galbebex.mobile.base.BaseActivity;
import com.galbebex.mobile.tools.ResourceUtil;
import com.galbebex.mobile.view.HeaderOnlyBackButtonView;

/**
 * 个人设置
 */
public class PersonSettingActivity extends BaseActivity {

	@ViewInject(R.id.header)
	private HeaderOnlyBackButtonView header;

	@ViewInject(R.id.rlPhoneNumber)
	private RelativeLayout rlPhoneNumber;
	@ViewInject(R.id.tvPhoneNumber)
	private TextView tvPhoneNumber;
	@ViewInject(R.id.rlBasicInfo)
	private RelativeLayout rlBasicInfo;
	@ViewInject(R.id.rlModifyPassword)
	private RelativeLayout rlModifyPassword;
	
	@ViewInject(R.id.btnLogout)
	private Button btnLogout;

	/**
	 * Cached copy of the stored number. It is passed to the binding screen and overwritten from
	 * that screen's result.
	 */
	private String mobile;

	/**
	 * Request codes are the constants' ordinals: HEAD 0, PHONE_NUMBER 1, BAND_CARD_TO_CASH 2,
	 * BASIC_INFO 3, PASSWORD 4. Reordering or inserting constants changes every later code.
	 */
	private enum SETTING_REQUEST_CODE {
		HEAD, PHONE_NUMBER, BAND_CARD_TO_CASH,BASIC_INFO,PASSWORD
	}

	@Override
	public void onCreateImpl(Bundle savedInstanceState) {
		setContentView(R.layout.activity_person_setting);
		// Fills the @ViewInject fields and binds the @OnClick method. It must run after
		// setContentView, because the views are looked up in the layout that call inflates.
		ViewUtils.inject(this);
	}

	@Override
	public void init() {
		header.setCallback(new HeaderOnlyBackButtonView.HeaderCallback() {
			@Override
			public void setTitle(TextView tvTitle) {
				tvTitle.setText(ResourceUtil.getStringByID(
						PersonSettingActivity.this, R.string.person_setting));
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
		// The default "" leaves the label blank, rather than null, when no number has been stored.
		mobile = baseUtil.getStringSharedPreferences(this,
				"SYSTEM_INFORMATION", "mobile", "");
		tvPhoneNumber.setText(mobile);
		whetherBindCardAndAlipy();
	}

	@Override
	public void operation() {
	}
	
	private void whetherBindCardAndAlipy(){
	
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
        this.header=null;
        this.rlPhoneNumber=null;
        this.tvPhoneNumber=null;
        this.rlBasicInfo=null;
        this.rlModifyPassword=null;
        this.btnLogout=null;
		this.mobile = null;
		System.gc();
		super.onDestroy();
	}

	@OnClick({ R.id.rlPhoneNumber, R.id.rlBasicInfo,
			R.id.rlModifyPassword,R.id.btnLogout})
	public void onclick(View v) {
		switch (v.getId()) {
		case R.id.rlPhoneNumber:
			Intent intent = new Intent(this, BindPhoneNumberActivity.class);
			// The binding screen receives the current number under the "mobile" extra.
			intent.putExtra("mobile", mobile);
			startActivityForResult(intent,
					SETTING_REQUEST_CODE.PHONE_NUMBER.ordinal());
			break;
		case R.id.rlBasicInfo:
			// Started without a request code, so whatever this screen returns never reaches
			// onActivityResult here.
			Intent intent2 = new Intent(this, StudentInfoActivity.class);
			startActivity(intent2);
			break;
		case R.id.rlModifyPassword:
			Intent intent3 = new Intent(this, ModifyPasswordActivity.class);
			startActivityForResult(intent3,
					SETTING_REQUEST_CODE.PASSWORD.ordinal());
			break;
		case R.id.btnLogout:
				
				// Writing null to the four session keys is what marks the user as logged out for
				// any later read of these preferences.
				baseUtil.setStringSharedPreferences(this,"SYSTEM_INFORMATION", "mobile",null);
				baseUtil.setStringSharedPreferences(this,"SYSTEM_INFORMATION", "userid",null);
				baseUtil.setStringSharedPreferences(this,"SYSTEM_INFORMATION", "sid",null);
				baseUtil.setStringSharedPreferences(this,"SYSTEM_INFORMATION", "studentInfo",null);
				tvPhoneNumber.setText(ResourceUtil.getStringByID(this,R.string.login));
				
				// Push is stopped and the chat session is ended so the device stops receiving
				// traffic for the user who just logged out.
				JPushInterface.stopPush(getApplicationContext());
				EMChatManager.getInstance().logout();
				
				Intent returnIntent = new Intent(this, MainActivity.class);
				// RESULT_OK is how the caller learns that a logout happened. The intent only
				// carries the result and adds no extras.
				setResult(Activity.RESULT_OK, returnIntent);
				finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		// 结果返回成功
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == SETTING_REQUEST_CODE.PHONE_NUMBER.ordinal()) {
				// When the binding screen returns RESULT_OK it must include extras holding
				// "mobile"; otherwise getExtras() is null here and the call throws.
				mobile = intent.getExtras().getString("mobile");
				tvPhoneNumber.setText(mobile);
			}

			if (requestCode == SETTING_REQUEST_CODE.BAND_CARD_TO_CASH.ordinal()) {
				whetherBindCardAndAlipy();
			}
		}
		// Runs for every result, including non-OK ones, after the local handling.
		super.onActivityResult(requestCode, resultCode, intent);
	}
}

/*
 * Changes the signed-in user's password. The user enters the old password, the new one twice and
 * an SMS code, and the OK button posts them to the password action. init sets up SmsCodeView,
 * whose send button reads the stored mobile number from shared preferences. Field checks run
 * before any request is made. A "200" reply returns RESULT_OK to the caller and closes the screen;
 * any other code shows the server's content text. onDestroy unregisters the SMS view's receiver
 * before dropping the view references.
 */
package com.galbebex.mobile.activity.me;

import android.app.Activity;
import android.content.Intent;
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
 * 修改密码
 * 
 */
public class ModifyPasswordActivity extends BaseActivity {

	@ViewInject(R.id.header)
	private HeaderOnlyBackButtonView header;//头部控件
	@ViewInject(R.id.etOldPassword)
	private EditText etOldPassword;//请输入旧密码控件
	@ViewInject(R.id.etNewPassword)
	private EditText etNewPassword;//输入新密码控件
	@ViewInject(R.id.etRepeatNewPassword)
	private EditText etRepeatNewPassword;//新密码确认
	@ViewInject(R.id.btnOk)
	private Button btnOk;//保存
	@ViewInject(R.id.smsCodeView)
    private SmsCodeView smsCodeView;
	
	
	@Override
	public void onCreateImpl(Bundle savedInstanceState) {
		
		//设置布局
		setContentView(R.layout.activity_me_modify_password);
		
		//初始化注解上的组件id
		ViewUtils.inject(this);
	}

	@Override
	public void init() {
		header.setCallback(new HeaderOnlyBackButtonView.HeaderCallback() {  
            @Override  
            public void setTitle(TextView tvTitle) {  
            	tvTitle.setText(ResourceUtil.getStringByID(ModifyPasswordActivity.this, R.string.modify_password)); 
            }  
            @Override  
            public void goBack(LinearLayout btnBack) {  
                 btnBack.setOnClickListener(new View.OnClickListener() {  
                @Override  
                public void onClick(View v) {  
                	
                	ModifyPasswordActivity.this.finish();  
                    }  
                 });  
            }  
       });
		
		smsCodeView.setHint("请输入手机收到的验证码");
        // A full address, unlike the relative paths that go through XUtil.setMethod elsewhere in
        // this screen.
        smsCodeView.setUrl("https://m.tutorapp.example/student/user.action?action=get_password_code");
        smsCodeView.setDefaultBackgroundColorName("lightbluegreen");
        smsCodeView.setCallback(new SmsCodeView.SmsCallback() {
            @Override
            public void getMsg(String content) {
            }

            @Override
            public Map<String, String> clickSendButton() {
                // Reads the mobile number saved under "mobile" in the "SYSTEM_INFORMATION"
                // preferences, or an empty string if none is saved, and hands it to the view when
                // the send button is pressed.
                String mobile = baseUtil.getStringSharedPreferences(ModifyPasswordActivity.this, "SYSTEM_INFORMATION", "mobile", "");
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
	protected void onDestroy() {
		
		// Dismisses the loading dialog. The SMS view's receiver is then unregistered while
		// smsCodeView is still set, so the nulling below must come after that call.
		xUtil.dimissLoadingDialog();
		
		// 销毁手机验证组件
        smsCodeView.unregisterReceiver();
		
		//释放资源并且回收内存
		header = null;
		etOldPassword = null;
		etNewPassword = null;
		etRepeatNewPassword = null;
		btnOk = null;
		smsCodeView = null;
		System.gc();
		
		super.onDestroy();
	}
	
	/**
	 * 定义点击事件
	 * 
	 * @param view
	 */
	@OnClick({ R.id.btnOk })
	public void click(View view) {
		
		switch (view.getId()) {
			case R.id.btnOk:
				
				String oldPassword = etOldPassword.getText().toString().trim();//原始密码
				String newPassword = etNewPassword.getText().toString().trim();//新密码
				String repeatNewPassword = etRepeatNewPassword.getText().toString().trim();//重复的新密码
				
				// The SMS code is read from the etSmsCode field inside smsCodeView. It is not
				// checked here, and an empty code is still sent as "verify".
				String mSmsCode =((EditText) smsCodeView.findViewById(R.id.etSmsCode)).getText().toString().trim();
				// 校验
                if (StringUtils.isEmpty(oldPassword) ||
                		StringUtils.isEmpty(newPassword) ||
                		StringUtils.isEmpty(repeatNewPassword)) {
                    // The checks run on trimmed text, so a field holding only spaces counts as
                    // blank. The break leaves the switch without sending anything.
                    baseUtil.makeText(getApplication(), Constant.FIELD_BLANK);
                    break;
                } else if (!newPassword.equals(repeatNewPassword)){
                	// The new and repeated passwords must match exactly, case included. For
                	// example, "abc1" and "abc1 " match after trimming, but "Abc1" does not.
                	baseUtil.makeText(getApplication(), Constant.PASSWORD_DIFFERENT);
                	break;
                }
                
				// 获取请求参数
                Map<String, Object> paramsMap = new HashMap<String, Object>();
                // Only the trimmed old and new passwords go in the request; the repeated one
                // served only the match check.
                paramsMap.put("oldPassword", oldPassword);
                paramsMap.put("password", newPassword);
                paramsMap.put("verify",mSmsCode);
				xUtil.sendRequestByPost(ModifyPasswordActivity.this, XUtil.setMethod("/user.action?action=password_post"),
						paramsMap, new XUtil.PostCallbackIA(){
							@Override
							public <T> void onSuccess(ResponseInfo<T> responseInfo) {
								
								String jsonData = (String) responseInfo.result;
								// 把json字符串转换成实体如果成功则响应相应的操作，否则显示验证。
								Gson gson=  new Gson();
								ResultModel resultModel = gson.fromJson(jsonData,ResultModel.class);
								
								if (resultModel.getCode().equals("200")) {
									baseUtil.makeText(ModifyPasswordActivity.this, Constant.SAVE_SUCCESS);                        
									// The intent only carries the result back to the caller;
									// setResult does not start SystemSettingActivity.
									Intent intent = new Intent(ModifyPasswordActivity.this, SystemSettingActivity.class);                    
	                                setResult(Activity.RESULT_OK, intent);                         
	                                finish(); 

								} else {
									
									baseUtil.makeText(ModifyPasswordActivity.this, resultModel.getContent());
								}
	
							}
	
							@Override
                            public void onFailure(HttpException error,String msg) {
								// A failed request leaves all entries in place, so the user can
								// press OK again.
								baseUtil.makeText(getApplication(), Constant.NETWORK_ERROR);
							}
						});
				break;
				
		}
		
	}
	
	
}

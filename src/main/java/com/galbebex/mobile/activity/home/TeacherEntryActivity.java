/*
 * Entry screen for teachers. One button opens the application form and the other opens SMS
 * verification to check review progress; both close this screen after starting the next one, so
 * pressing Back from there does not return here.
 */
package com.galbebex.mobile.activity.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.galbebex.mobile.R;
import com.galbebex.mobile.base.BaseActivity;

/** 
 * 老师（申请、复核)进入页面
 */
public class TeacherEntryActivity extends BaseActivity {

	@Override
	public void onCreateImpl(Bundle savedInstanceState) {
		setContentView(R.layout.activity_teacher_entry);
		ViewUtils.inject(this);
	}

	@Override
	public void init() {
	
	}

	@Override
	public void operation() {
		
	}
	/**
	 * 页面点击事件
	 */
	@OnClick(value={R.id.btnBack,R.id.btn_application_join,R.id.btn_review_audit_schedule})
	public void click(View v){
		// Back just finishes; the other two buttons start their screen first and then finish.
		switch (v.getId()) {
		case R.id.btnBack:
			finish();
			break;
		case R.id.btn_application_join:
			//开始申请加盟
			Intent intent = new Intent(TeacherEntryActivity.this,TeacherRegisterActivity.class);
			startActivity(intent);
			finish();
			break;
		case R.id.btn_review_audit_schedule:
			//复核进程
			Intent audit_schedule = new Intent(TeacherEntryActivity.this,TeacherVerifyIdentifyBySmsCodeActivity.class);
			startActivity(audit_schedule);
			finish();
			break;
		}
	}
}

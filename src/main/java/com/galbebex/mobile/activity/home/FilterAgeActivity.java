/*
 * Lets the user type a lower and an upper bound for a teacher's teaching age and hands the pair
 * back to the calling activity. onCreateImpl inflates the shared two-field range layout and
 * injects the annotated views. init titles the header, makes its back button finish without a
 * result, sets both unit labels and limits both fields to numeric input. A tap on OK runs click,
 * which checks both entries and, if they pass, finishes with RESULT_OK.
 */
package com.galbebex.mobile.activity.home;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.galbebex.mobile.R;
import com.galbebex.mobile.base.BaseActivity;
import com.galbebex.mobile.tools.ResourceUtil;
import com.galbebex.mobile.view.HeaderOnlyBackButtonView;

public class FilterAgeActivity extends BaseActivity{
	@ViewInject(R.id.header) private HeaderOnlyBackButtonView header;
	@ViewInject(R.id.etFrom)EditText etFrom;
	@ViewInject(R.id.etTo)EditText etTo;
	@ViewInject(R.id.tvUnit)TextView tvUnit;
	@ViewInject(R.id.tvUnit2)TextView tvUnit2;
	public void onCreateImpl(Bundle savedInstanceState) {
		this.setContentView(R.layout.activity_filter_edittext_range);
		// init reads the injected fields, so this injection has to happen before init runs.
		ViewUtils.inject(this);
	}
	
	@Override
	public void init() {
		header.setCallback(new HeaderOnlyBackButtonView.HeaderCallback() {
			
			@Override
			public void setTitle(TextView tvTitle) {
				tvTitle.setText(ResourceUtil.getStringByID(FilterAgeActivity.this, R.string.teachAge));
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
		tvUnit.setText("年");
		tvUnit2.setText("年");
		
		etFrom.setInputType(InputType.TYPE_CLASS_NUMBER);
		etTo.setInputType(InputType.TYPE_CLASS_NUMBER);
	}
	
	@Override
	public void operation() {
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	/**
	 * xUtils binds this method to the OK button during ViewUtils.inject; btnOk is the only id the
	 * switch acts on.
	 */
	@OnClick(R.id.btnOk)
	public void click(View v){
		switch (v.getId()) {
		case R.id.btnOk:
			String ageFrom = etFrom.getText().toString();
			String ageTo = etTo.getText().toString();
			// If either field is empty or whitespace only, the user gets a prompt, no result is
			// set and the screen stays open.
			if(ageFrom == null || ageFrom.trim().equals("") || ageTo == null || ageTo.trim().equals("")){
				baseUtil.makeText(this, "请输入教师教龄区间范围！");
				break;
			}
			if(!baseUtil.isNumeric(ageFrom) || !baseUtil.isNumeric(ageTo)){
				baseUtil.makeText(this, "只能输入数字！");
				break;
			}
			Intent intent = new Intent(this, TeacherListActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("filterName", "教师教龄");
			bundle.putStringArray("range", new String[]{ageFrom, ageTo});
			intent.putExtras(bundle);
			// The class named on the Intent launches nothing here; setResult only passes the
			// extras back to the caller, with the bounds as typed, e.g. 3 and 10 arrive as {"3",
			// "10"} under range.
			setResult(RESULT_OK, intent);
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		header = null;
		etFrom = null;
		etTo = null;
		tvUnit = null;
		tvUnit2 = null;
		System.gc();
		super.onDestroy();
	}
	
}

/*
 * Lets the user type a price range as two numbers and returns them to the calling activity.
 * onCreateImpl reuses the same two-field range layout and injects the annotated views. init titles
 * the header, makes back finish with no result, fills both unit labels and restricts the fields to
 * numeric input. click validates both entries on OK and only then finishes with RESULT_OK.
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

public class FilterSalaryActivity extends BaseActivity {
	@ViewInject(R.id.header) private HeaderOnlyBackButtonView header;
	@ViewInject(R.id.etFrom)EditText etFrom;
	@ViewInject(R.id.etTo)EditText etTo;
	@ViewInject(R.id.tvUnit)TextView tvUnit;
	@ViewInject(R.id.tvUnit2)TextView tvUnit2;
	public void onCreateImpl(Bundle savedInstanceState) {
		this.setContentView(R.layout.activity_filter_edittext_range);
		// The injected fields are used in init, so this call must come first.
		ViewUtils.inject(this);
	}
	
	@Override
	public void init() {
		header.setCallback(new HeaderOnlyBackButtonView.HeaderCallback() {
			
			@Override
			public void setTitle(TextView tvTitle) {
				tvTitle.setText(ResourceUtil.getStringByID(FilterSalaryActivity.this, R.string.teachPrice));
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
		tvUnit.setText("元");
		tvUnit2.setText("元");
		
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
	 * Bound to the OK button by xUtils when ViewUtils.inject runs.
	 */
	@OnClick(R.id.btnOk)
	public void click(View v){
		switch (v.getId()) {
		case R.id.btnOk:
			String priceFrom = etFrom.getText().toString();
			String priceTo = etTo.getText().toString();
			// A blank or whitespace-only bound gives a prompt and leaves the screen open with no
			// result set.
			if(priceFrom == null || priceFrom.trim().equals("") || priceTo == null || priceTo.trim().equals("")){
				baseUtil.makeText(this, "请输入价格区间范围！");
				break;
			}
			if(!baseUtil.isNumeric(priceFrom) || !baseUtil.isNumeric(priceTo)){
				baseUtil.makeText(this, "只能输入数字！");
				break;
			}
			Intent intent = new Intent(this, TeacherListActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("filterName", "价格区间");
			bundle.putStringArray("range", new String[]{priceFrom, priceTo});
			intent.putExtras(bundle);
			// The extras reach whoever started this screen for a result; the bounds go back as raw
			// strings, e.g. 50 and 200 become {"50", "200"} under range.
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

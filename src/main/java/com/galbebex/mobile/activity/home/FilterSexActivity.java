/*
 * Offers a single-choice list of three fixed options and returns the chosen label to the calling
 * activity. init titles the header, wraps each string of mStrings in a one-entry map and binds the
 * maps to the row layout through a SimpleAdapter. xUtils sends a tap on any row to itemClick,
 * which sets RESULT_OK and finishes straight away.
 */
package com.galbebex.mobile.activity.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnItemClick;
import com.galbebex.mobile.R;
import com.galbebex.mobile.base.BaseActivity;
import com.galbebex.mobile.tools.ResourceUtil;
import com.galbebex.mobile.view.HeaderOnlyBackButtonView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FilterSexActivity extends BaseActivity{
	@ViewInject(R.id.header) private HeaderOnlyBackButtonView header;
	@ViewInject(R.id.lvFilterItem) ListView lvFilterItem;
	private List<HashMap<String, ?>> mListItems;
	private SimpleAdapter mAdapter;
	/**
	 * Both the rows and the returned value come from this array, so editing a label also changes
	 * what the caller receives.
	 */
	private String[] mStrings = new String[]{"不限", "男", "女"};
	
	public void onCreateImpl(Bundle savedInstanceState) {
		this.setContentView(R.layout.activity_filter_single);
		ViewUtils.inject(this);
	}
	
	@Override
	public void init() {
		header.setCallback(new HeaderOnlyBackButtonView.HeaderCallback() {
			
			@Override
			public void setTitle(TextView tvTitle) {
				tvTitle.setText(ResourceUtil.getStringByID(FilterSexActivity.this, R.string.sex));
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
		
		mListItems = new ArrayList<HashMap<String, ?>>();
		for(int i=0, len=mStrings.length; i<len; i++){
			HashMap<String, Object> item = new HashMap<String, Object>();
			item.put("tvName", mStrings[i]);
			mListItems.add(item);
		}
		// The "tvName" key in each map fills the TextView with id tvName in item_text.
		mAdapter = new SimpleAdapter(this, mListItems, R.layout.item_text, new String[]{"tvName"}, new int[]{R.id.tvName});
		lvFilterItem.setAdapter(mAdapter);
		
	}
	
	@Override
	public void operation() {
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@OnItemClick(R.id.lvFilterItem)
	public void itemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(this, TeacherListActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("filterName", "教师性别");
		// position indexes mStrings directly because the rows were built from it in the same
		// order. The caller gets the label text itself, e.g. tapping the second row returns
		// mStrings[1], not a number.
		bundle.putString("sex", mStrings[position]);
		intent.putExtras(bundle);
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	protected void onDestroy() {
		header = null;
		lvFilterItem = null;
		mListItems = null;
		mAdapter = null;
		mStrings = null;
		System.gc();
		super.onDestroy();
	}
	
}

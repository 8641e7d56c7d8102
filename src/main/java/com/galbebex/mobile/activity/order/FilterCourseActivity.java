/*
 * Lists the tutor prices passed as JSON in "tutorPriceList" and returns the tapped one. Each row
 * shows grade, type and price joined by "----". Tapping a row sets RESULT_OK with that TutorPrice
 * under "tutorPrice" and closes the screen.
 */
package com.galbebex.mobile.activity.order;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnItemClick;
import com.galbebex.mobile.R;
import com.galbebex.mobile.base.BaseActivity;
import com.galbebex.mobile.substance.TutorPrice;
import com.galbebex.mobile.view.HeaderOnlyBackButtonView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**课程指定**/
public class FilterCourseActivity extends BaseActivity{
	@ViewInject(R.id.header)
	private HeaderOnlyBackButtonView header; // 头部标题栏
	
	@ViewInject(R.id.lvFilterItem)
	ListView lvFilterItem;
	
	private List<TutorPrice> mListItems;
	private SimpleAdapter mAdapter;
	/***************************************************************************
	* 
	* @param savedInstanceState
	* @see com.galbebex.mobile.base.BaseActivity#onCreateImpl(android.os.Bundle)
	***************************************************************************/
	@Override
	public void onCreateImpl(Bundle savedInstanceState) {
		setContentView(R.layout.activity_filter_single);
		ViewUtils.inject(this);
	}
	
	@Override
	public void init() {
		header.setCallback(new HeaderOnlyBackButtonView.HeaderCallback() {
			
			@Override
			public void setTitle(TextView tvTitle) {
				tvTitle.setText("科目");
				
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
		
		// The extra must hold a JSON array of TutorPrice; a missing extra leaves mListItems null
		// and size() below throws.
		Intent intent = getIntent();
		Gson gson = new Gson();
		String jsonData = intent.getStringExtra("tutorPriceList");
		mListItems = gson.fromJson(jsonData, new TypeToken<List<TutorPrice>>() {}.getType());
		// Each row is a map whose single "tvName" key is bound to R.id.tvName in item_text by the
		// SimpleAdapter below.
		List<HashMap<String, Object>> itemAll = new ArrayList<HashMap<String, Object>>();
		int len=mListItems.size();
		for (int i = 0; i < len; i++) {
			HashMap<String, Object> item = new HashMap<String, Object>();
			// For example, grade G, type T and price 100 display as "G----T----100".
			item.put("tvName",mListItems.get(i).getClassGrade()+"----"+mListItems.get(i).getClassType()+"----"+mListItems.get(i).getClassPrice());
			itemAll.add(item);
		} 
		mAdapter = new SimpleAdapter(this, itemAll, R.layout.item_text, new String[]{"tvName"}, new int[]{R.id.tvName});
		lvFilterItem.setAdapter(mAdapter);
	}
	
	/***************************************************************************
	* 
	* @see com.galbebex.mobile.base.BaseActivity#operation()
	***************************************************************************/
	@Override
	public void operation() {
		
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@OnItemClick(R.id.lvFilterItem)
	public void itemClick(AdapterView<?> parent, View view, int position, long id){
		// The component on this intent is not started; setResult only hands the intent back to
		// whichever activity started this one for a result.
		Intent intent = new Intent(this,OrderCreateActivity.class);
		// position indexes mListItems directly because the rows were built from it in the same
		// order.
		intent.putExtra("tutorPrice", mListItems.get(position));
		setResult(RESULT_OK,intent); 
		finish();
	}
	
}

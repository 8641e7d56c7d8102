/*
 * Lists the discount options passed as JSON in "preferential" and returns the tapped one. Each row
 * shows the lesson count and a total of duration times price. Tapping a row sets RESULT_OK with
 * that Preferential under the same "preferential" key and closes the screen. The layout and row
 * binding are the same single-text list used for course selection.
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
import com.galbebex.mobile.substance.Preferential;
import com.galbebex.mobile.tools.ResourceUtil;
import com.galbebex.mobile.view.HeaderOnlyBackButtonView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**优惠选择**/
public class FilterCourseActivity2 extends BaseActivity{
	@ViewInject(R.id.header)
	private HeaderOnlyBackButtonView header; // 头部标题栏
	
	@ViewInject(R.id.lvFilterItem)
	ListView lvFilterItem;
	
	private List<Preferential> mListItems;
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
				tvTitle.setText(ResourceUtil.getStringByID(FilterCourseActivity2.this, R.string.preferential));
				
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
		
		// The extra must hold a JSON array of Preferential; a missing extra leaves mListItems null
		// and size() below throws.
		Intent intent = getIntent();
		Gson gson = new Gson();
		String jsonData = intent.getStringExtra("preferential");
		mListItems = gson.fromJson(jsonData, new TypeToken<List<Preferential>>() {}.getType());
		// Rows are maps with the single key "tvName", bound to R.id.tvName in item_text.
		List<HashMap<String, Object>> itemAll = new ArrayList<HashMap<String, Object>>();
		int len=mListItems.size();
		for (int i = 0; i < len; i++) {
			HashMap<String, Object> item = new HashMap<String, Object>();
			// Both duration and price must parse as numbers or this throws NumberFormatException.
			// For example, duration "10" and price "50" display as "10课时仅需----500.0元", since the
			// double product prints with ".0".
			item.put("tvName",mListItems.get(i).getDuration()+"课时仅需----"+Double.parseDouble(mListItems.get(i).getDuration())*Double.parseDouble(mListItems.get(i).getPrice())+"元");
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
		// setResult does not start OrderCreateActivity; the intent only carries the data back to
		// the calling activity.
		Intent intent = new Intent(this,OrderCreateActivity.class);
		// The key matches the input extra, but the returned value is one Preferential object
		// rather than a JSON list.
		intent.putExtra("preferential", mListItems.get(position));
		setResult(RESULT_OK,intent); 
		finish();
	}
	
}

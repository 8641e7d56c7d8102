/*
 * Shows a checkable list of schools read from cached JSON and returns the ids of the ticked ones
 * to the calling activity. init fills the list through initData before creating the adapter,
 * because the adapter takes its row count straight from that list. Each row's state lives in a
 * Check object. The adapter reads it when drawing, and both the row click and the checkbox
 * listener update it, so ticks stay in place after scrolling. Pressing OK walks the list in order
 * and finishes with RESULT_OK and the checked ids.
 */
package com.galbebex.mobile.activity.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.internal.StringMap;
import com.galbebex.mobile.R;
import com.galbebex.mobile.base.BaseActivity;
import com.galbebex.mobile.substance.ResultModel;
import com.galbebex.mobile.tools.ResourceUtil;
import com.galbebex.mobile.view.HeaderOnlyBackButtonView;

import java.util.ArrayList;
import java.util.List;

public class FilterAreaActivity extends BaseActivity {
	private HeaderOnlyBackButtonView header;
	private ListView listView;
	private Button btnOk;
	/**
	 * One Check per school, in display order; adapter positions index straight into it.
	 */
	private List<Check> list;
	private Adapter adapter;
	
	public void onCreateImpl(Bundle savedInstanceState) {
		this.setContentView(R.layout.activity_filter_checkbox);
	}
	
	@Override
	public void init() {
		initData();
		header = (HeaderOnlyBackButtonView) findViewById(R.id.header);
		listView = (ListView) findViewById(R.id.lvFilterItem);
		btnOk = (Button) findViewById(R.id.btnOk);
		adapter = new Adapter();
		listView.setAdapter(adapter);
		header.setCallback(new HeaderOnlyBackButtonView.HeaderCallback() {
			
			@Override
			public void setTitle(TextView tvTitle) {
				tvTitle.setText(ResourceUtil.getStringByID(FilterAreaActivity.this, R.string.teachPlace));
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
		btnOk.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(FilterAreaActivity.this, TeacherListActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("filterName", "授课区域");
				ArrayList<String> areaList = new ArrayList<String>();
				// Ids are gathered in list order, e.g. ticked rows 0 and 2 give [id0, id2]; with
				// nothing ticked it still returns RESULT_OK with an empty list.
				for(Check checkbox : list){
					if(checkbox.type == Check.TYPE_CHECKED){
						areaList.add(checkbox.id);
					}
				}
				bundle.putStringArrayList("areas", areaList);
				intent.putExtras(bundle);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}

	@SuppressWarnings("unchecked")
	private void initData() {
		list = new ArrayList<FilterAreaActivity.Check>();
		// A missing entry yields null, which Gson turns into a null model, so the early return
		// below leaves the list empty and the screen shows no rows.
		String jsonData = baseUtil.getStringSharedPreferences(this, "SYSTEM_INFORMATION", "schoolList", null);
		Gson gson = new Gson();
		ResultModel resultModel = gson.fromJson(jsonData, ResultModel.class);
		// A model whose code is anything other than "200" is handled the same as having no data.
		if(resultModel == null || !resultModel.getCode().equals("200")){
			return;
		}
		// The cast expects datas to have been parsed by Gson into a list of maps. Each school's id
		// and name are read by key, and every row starts unchecked.
		ArrayList<StringMap> mapList = (ArrayList<StringMap>) resultModel.getDatas();
		for(int i=0, len=mapList.size(); i<len; i++){
			StringMap map = mapList.get(i);
			Check checkbox = new Check((String)map.get("schoolId"), (String)map.get("schoolName"), Check.TYPE_NOCHECKED);
			list.add(checkbox);
		}
	}

	@Override
	public void operation() {
	}
	
	class ViewHolder{
		RelativeLayout layout;
		CheckBox checkBox;
		TextView textView;
	}
	
	class Adapter extends BaseAdapter{

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			if(convertView == null){
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(FilterAreaActivity.this).inflate(R.layout.item_checkbox, null);
				viewHolder.layout = (RelativeLayout) convertView.findViewById(R.id.rlRow);
				viewHolder.textView = (TextView) convertView.findViewById(R.id.tvName);
				viewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.cbSelect);
				convertView.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder) convertView.getTag();
			}
			
			// Listeners are re-attached on each call because a recycled row may now show another
			// position. The final position parameter ties them to this one.
			viewHolder.layout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// v is the row layout, so this finds the row's own checkbox. setChecked also
					// fires the checkbox listener below, which writes the same state a second
					// time.
					CheckBox cbSelect = (CheckBox) v.findViewById(R.id.cbSelect);
					boolean isChecked = cbSelect.isChecked();
					if(!isChecked){
						list.get(position).type = Check.TYPE_CHECKED;
						cbSelect.setChecked(true);
					}else{
						list.get(position).type = Check.TYPE_NOCHECKED;
						cbSelect.setChecked(false);
					}
				}
			});
			// This listener must be replaced before the setChecked calls below. setChecked fires
			// it when a recycled box changes state, and the old listener would then write this
			// row's value into the previous position's Check.
			viewHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if(isChecked){
						list.get(position).type = Check.TYPE_CHECKED;
					}else{
						list.get(position).type = Check.TYPE_NOCHECKED;
					}
				}
			});
			viewHolder.textView.setText(list.get(position).name);
			if(list.get(position).type == Check.TYPE_CHECKED){
				viewHolder.checkBox.setChecked(true);
			}else{
				viewHolder.checkBox.setChecked(false);
			}
			return convertView;
		}
	}
	
	class Check{
		/**
		 * Stored in type; OK sends back only the rows marked TYPE_CHECKED.
		 */
		public static final int TYPE_CHECKED = 0x1;
		public static final int TYPE_NOCHECKED = 0x0;
		
		String id;
		String name;
		int type;
		
		public Check(String id, String name, int type){
			this.id = id;
			this.name = name;
			this.type = type;
		}
	}

	@Override
	protected void onDestroy() {
		header = null;
		listView = null;
		btnOk = null;
		list = null;
		adapter = null;
		System.gc();
		super.onDestroy();
	}
	
}

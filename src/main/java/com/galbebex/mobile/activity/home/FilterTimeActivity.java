/*
 * Shows the seven weekday labels as a checkable list and returns the numbers of the ticked days to
 * the calling activity. initData builds one Check per label before the adapter is created, because
 * the adapter counts and draws rows straight from that list. Row clicks and checkbox changes both
 * update the Check at their position, and getView redraws each box from it, so ticks survive row
 * reuse. OK collects the ticked ids in list order and finishes with RESULT_OK.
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

import com.galbebex.mobile.R;
import com.galbebex.mobile.base.BaseActivity;
import com.galbebex.mobile.tools.ResourceUtil;
import com.galbebex.mobile.view.HeaderOnlyBackButtonView;

import java.util.ArrayList;
import java.util.List;

public class FilterTimeActivity extends BaseActivity {
	private HeaderOnlyBackButtonView header;
	private ListView listView;
	private Button btnOk;
	private List<Check> list;
	private Adapter adapter;
	/**
	 * Labels in display order; a label's index decides the id its day is sent back as.
	 */
	private String[] mStrings = new String[]{"周一", "周二", "周三", "周四", "周五", "周六", "周日"};
	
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
				tvTitle.setText(ResourceUtil.getStringByID(FilterTimeActivity.this, R.string.teachTimePeriod));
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
				Intent intent = new Intent(FilterTimeActivity.this, TeacherListActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("filterName", "授课时段");
				ArrayList<String> timeList = new ArrayList<String>();
				// For example, ticking the first and third rows returns ["1", "3"] under days, and
				// no ticks return an empty list.
				for(Check checkbox : list){
					if(checkbox.type == Check.TYPE_CHECKED){
						timeList.add(checkbox.id);
					}
				}
				bundle.putStringArrayList("days", timeList);
				intent.putExtras(bundle);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}
	
	private void initData() {
		list = new ArrayList<FilterTimeActivity.Check>();
		for(int i=0, len=mStrings.length; i<len; i++){
			// Ids are 1-based position strings: index 0 becomes "1" and index 6 becomes "7".
			Check checkbox = new Check((i+1)+"", mStrings[i], Check.TYPE_NOCHECKED);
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
				convertView = LayoutInflater.from(FilterTimeActivity.this).inflate(R.layout.item_checkbox, null);
				viewHolder.layout = (RelativeLayout) convertView.findViewById(R.id.rlRow);
				viewHolder.textView = (TextView) convertView.findViewById(R.id.tvName);
				viewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.cbSelect);
				convertView.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// Listeners are rebound on every call because a reused row may now belong to a
			// different position. The final position parameter captures the current one.
			viewHolder.layout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// v is the clicked row, so this is its own checkbox. Flipping it with
					// setChecked also triggers the checkbox listener, which stores the same state
					// again.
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
			// This is set before the setChecked calls below so that, when a reused box changes
			// state, the callback writes to this position and not to the one the row showed
			// before.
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
			// The model, not the recycled view, decides the box state; without this a reused row
			// would keep the tick of its previous position.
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
		 * type holds one of these two values; OK sends back only the rows marked TYPE_CHECKED.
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
		mStrings = null;
		System.gc();
		super.onDestroy();
	}
	
}

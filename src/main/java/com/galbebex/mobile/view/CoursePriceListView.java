/*
 * Wraps an inflated CustomListView that shows a list of maps through CoursePriceListAdapter and
 * passes the clicked map to a registered callback. Data appears only after setmListItems is
 * called. The click listener is attached at construction and reads mListItems when a click
 * happens, so clicks index into whatever list was given last.
 */
package com.galbebex.mobile.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.galbebex.mobile.R;
import com.galbebex.mobile.adapter.CoursePriceListAdapter;

import java.util.HashMap;
import java.util.List;

public class CoursePriceListView extends LinearLayout{
	
	private Context mContext;
	private List<HashMap<String, ?>> mListItems;
	private ItemClickCallback callback;
	private CustomListView lvCoursePrice;
	private CoursePriceListAdapter adapter;

	public List<HashMap<String, ?>> getmListItems() {
		return mListItems;
	}

	/**
	 * Each call builds a new adapter over the given list rather than refreshing the old one.
	 */
	public void setmListItems(List<HashMap<String, ?>> mListItems) {
		this.mListItems = mListItems;
		adapter = new CoursePriceListAdapter(mContext, mListItems,R.layout.item_course_price
				);
		// 为父Layout中的listView赋值
		lvCoursePrice.setAdapter(adapter);
	}
	
	public CoursePriceListAdapter getAdapter() {
		return adapter;
	}
	
	public CoursePriceListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CoursePriceListView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        // Inflating with this as root attaches the layout as a child, so findViewById below finds
        // the list inside it.
        View convertView = LayoutInflater.from(context)
                                         .inflate(R.layout.widget_course_price_list, this);
        lvCoursePrice = (CustomListView) convertView.findViewById(R.id.lvCoursePrice);
        render();
    }
    
    private void render() {
    	lvCoursePrice.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Clicks arriving before a callback is set are dropped. position indexes
				// mListItems directly, so it must line up with the adapter's rows.
				if (callback != null) {
					HashMap<String, ?> m = (HashMap<String, ?>) mListItems.get(position);
					callback.onItemClick(m);
				}
			}
		});
    }
    
    public void setItemClickCallback(ItemClickCallback callback) {
        this.callback = callback;
    }
    
    /**
     * Receives the raw map of the clicked row.
     */
    public static interface ItemClickCallback {
        public void onItemClick(HashMap m);
    }

}

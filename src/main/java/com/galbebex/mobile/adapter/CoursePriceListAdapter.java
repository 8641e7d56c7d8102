/*
 * Adapts a list of course price maps to rows in a caller-chosen layout, which must contain tvName,
 * tvPrice and ivBaseline. Each row joins classGrade and classType as the name and shows classPrice
 * as a per-lesson price with a yuan sign.
 */
package com.galbebex.mobile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galbebex.mobile.R;

import java.util.HashMap;
import java.util.List;

/**
 * 课时费列表适配器：每行显示年级科目（classGrade + classType）和 "￥classPrice/课时"，最后一行不显示分隔线
 */
public class CoursePriceListAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<HashMap<String, ?>> mData;
	private int mResource;

	public CoursePriceListAdapter(Context context, List<HashMap<String, ?>> data, int resource) {
		super();
		mInflater = LayoutInflater.from(context);
		mData = data;
		mResource = resource;
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// Views are looked up once per inflated row and cached in its tag for reuse.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(mResource, null);
			viewHolder.tvName = (TextView) convertView.findViewById(R.id.tvName);
			viewHolder.tvPrice = (TextView) convertView.findViewById(R.id.tvPrice);
			viewHolder.ivBaseline = (ImageView) convertView.findViewById(R.id.ivBaseline);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		HashMap<String, ?> map = mData.get(position);
		viewHolder.tvName.setText((String) map.get("classGrade") + (String) map.get("classType"));
		viewHolder.tvPrice.setText("￥" + (String) map.get("classPrice") + "/课时");
		// Only the last row hides its divider: with three rows, position 2 hides ivBaseline while
		// positions 0 and 1 show it. The visibility is set both ways because a recycled row may
		// carry either state.
		viewHolder.ivBaseline.setVisibility(position == mData.size() - 1 ? View.GONE : View.VISIBLE);
		return convertView;
	}

	class ViewHolder {
		TextView tvName, tvPrice;
		ImageView ivBaseline;
	}
}

/*
 * Adapts a list of Gson StringMaps to one-line text rows for pick lists. The kind given at
 * construction decides which key is shown: schoolName for schoolArea, and name for every other
 * kind. Subclasses can pass their own row layout, which must contain a tvName view.
 */
package com.galbebex.mobile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.google.gson.internal.StringMap;
import com.galbebex.mobile.R;

import java.util.List;

/**
 * 文字列表适配器：学区（schoolArea，显示 schoolName），排序、科目、年级（显示 name）
 */
public class CategoryListAdapter extends BaseAdapter {
	/** 列表数据 */
	private List<StringMap> mData;
	/** 填充器 */
	private LayoutInflater mInflater;
	/** 类别："schoolArea" 显示 schoolName，其余显示 name */
	private String mKind;
	/** 行布局 */
	private int mResource;

	public CategoryListAdapter(Context context, List<StringMap> data, String kind) {
		this(context, data, kind, R.layout.item_text);
	}

	protected CategoryListAdapter(Context context, List<StringMap> data, String kind, int resource) {
		super();
		mInflater = LayoutInflater.from(context);
		// The caller's list is kept rather than copied, so changes to it appear after
		// notifyDataSetChanged.
		mData = data;
		mKind = kind;
		mResource = resource;
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	/**
	 * 返回该行的 StringMap，FilterBarView 通过 getItemAtPosition 取用
	 */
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
		// A newly inflated row stores its tvName in a ViewHolder tag, so a recycled row skips
		// findViewById.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(mResource, null);
			viewHolder.tvName = (TextView) convertView.findViewById(R.id.tvName);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		StringMap map = mData.get(position);
		if ("schoolArea".equals(mKind)) {
			viewHolder.tvName.setText((String) map.get("schoolName"));
		} else {
			viewHolder.tvName.setText((String) map.get("name"));
		}
		return convertView;
	}

	class ViewHolder {
		TextView tvName;
	}
}

/*
 * Adapts a list of Gson StringMap records into list rows showing a head image, a mobile number and
 * a registration time, read from the "pic", "mobile" and "regTime" keys. Rows are inflated from
 * the given layout, and their child views are cached in a ViewHolder stored as the view's tag.
 * When "pic" is empty, the row falls back to a built-in default head image.
 */
package com.galbebex.mobile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.internal.StringMap;
import com.ta.utdid2.android.utils.StringUtils;
import com.galbebex.mobile.R;
import com.galbebex.mobile.tools.Constant;
import com.galbebex.mobile.tools.XUtil;

import java.util.List;
import java.util.Map;

/**
 * 推荐列表适配器
 * 
 *
 */
public class RecommendAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater mInflater;
	/**
	 * Each record must hold String values under its keys, because getView casts them directly to
	 * String.
	 */
	private List<StringMap> mData;
	private int mResource;
	private XUtil xUtil;
	private boolean isScrolling = false;

	public void setScrolling(boolean isScrolling) {
		this.isScrolling = isScrolling;
	}

	public RecommendAdapter(Context context, List<StringMap> data, int resource) {
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
		mData = data;
		mResource = resource;
		xUtil = new XUtil();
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
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;

		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(mResource, null);

			viewHolder.ivHeader = (ImageView) convertView
					.findViewById(R.id.ivHeader);
			viewHolder.tvPhone = (TextView) convertView
					.findViewById(R.id.tvPhone);
			viewHolder.tvDate = (TextView) convertView
					.findViewById(R.id.tvDate);
			viewHolder.ivBaseline = (ImageView) convertView
					.findViewById(R.id.ivBaseline);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
			// A recycled row always has its baseline shown again, which resets any visibility it
			// had before.
			viewHolder.ivBaseline.setVisibility(android.view.View.VISIBLE);
		}

		// The record is read by the row's position; no copy is kept, so changes to the list show
		// on the next bind.
		Map<String, ?> map = mData.get(position);
		// 头像
		String headerPicture = (String) map.get("pic");
		// The image is loaded only when a picture address is present; otherwise the row shows the
		// layout's default head.
		if (!StringUtils.isEmpty(headerPicture)) {
			xUtil.displayImage(mContext, viewHolder.ivHeader, headerPicture, Constant.UNKNOWN_SEX,
					Constant.CLIENT_PARENT);
		} else {
			// An explicit default is set so that a recycled row does not keep the previous row's
			// head image.
			viewHolder.ivHeader.setImageResource(R.drawable.default_head3);
		}
		// A missing key yields null, which leaves the TextView with no text.
		viewHolder.tvPhone.setText((String) map.get("mobile"));
		viewHolder.tvDate.setText((String) map.get("regTime"));
		return convertView;
	}

	class ViewHolder {
		ImageView ivHeader;
		TextView tvPhone;
		TextView tvDate;
		ImageView ivBaseline;
	}
}

/*
 * Binds a list of review records, each a string map, into rows showing reviewer name, avatar,
 * comment, time and an overall score built from three star fields. getView reuses row views
 * through a ViewHolder kept as the view's tag, parses the three stars, turns them into a score
 * with calculateEvaluate and formats it through BaseUtil. Tapping a row opens a centered popup
 * with the full comment, sized from the w and h fields that each constructor sets.
 */
package com.galbebex.mobile.adapter;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.internal.StringMap;
import com.ta.utdid2.android.utils.StringUtils;
import com.galbebex.mobile.R;
import com.galbebex.mobile.tools.BaseUtil;
import com.galbebex.mobile.tools.Constant;
import com.galbebex.mobile.tools.XUtil;

import java.util.List;
import java.util.Map;

public class EvaluateListAdapter extends BaseAdapter{

	private LayoutInflater mInflater;
	private Context mContext;
	private List<StringMap> mData; 
	private int mResource;
	private XUtil xUtil;
	private boolean isScrolling = false;

	private int h ;
	private int w ;
	private int mRanking;

	public EvaluateListAdapter(Context context, List<StringMap> data,int resource, int ranking) {
		this.mContext = context;
		this.mInflater = LayoutInflater.from(context);
		this.mData = data;
		this.mResource = resource;
		this.mRanking = ranking;
		xUtil = new XUtil();
		// The review popup is sized to the screen, as the caller of the other constructor sizes it.
		this.w = context.getResources().getDisplayMetrics().widthPixels;
		this.h = context.getResources().getDisplayMetrics().heightPixels;
	}

	/**
	 * Takes the popup's reference width and height from the caller instead of the display metrics;
	 * mRanking is left at 0 here.
	 */
	public EvaluateListAdapter(Context context, List<StringMap> data,int resource, int w, int h) {
		this.mContext = context;
		this.mInflater = LayoutInflater.from(context);
		this.mData = data;
		this.mResource = resource;
		xUtil = new XUtil();
		this.w = w;
		this.h = h;
	}

	public void setScrolling(boolean isScrolling) {
		this.isScrolling = isScrolling;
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
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	// 三项评分的平均值再折半
	private String calculateEvaluate(int[] stars){
		// Sums every entry and always divides by 3 and then 2; for stars 5, 4, 3 the sum 12 gives
		// 12 / 3 / 2 = 2.0, returned as the string "2.0".
		float scroe = 0;
		for(int i = 0;i< stars.length;i++){
			scroe+=stars[i];
		}
		return (scroe / 3f / 2f) + "";
	}


	@Override
	public View getView( int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// Child views are inflated and looked up only for a fresh row; a recycled row takes the
		// holder stored in its tag, which saves the findViewById calls.
		if(convertView == null){
			viewHolder = new ViewHolder();
			convertView=mInflater.inflate(mResource,null);
			viewHolder.tvName = (TextView) convertView.findViewById(R.id.tvName);
			viewHolder.tvEvaluate = (TextView) convertView.findViewById(R.id.tvEvaluate);
			viewHolder.tvTime = (TextView)convertView.findViewById(R.id.tvTime);
			viewHolder.tvResult = (TextView)convertView.findViewById(R.id.tvResult);
			viewHolder.ivHeader = (ImageView) convertView.findViewById(R.id.ivHeader);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder)convertView.getTag();
		}

		Map map = mData.get(position);
		final String name = (String)map.get("name");
		final String evaluationWords = (String)map.get("evaluationWords");
		final String timeDescription = (String)map.get("timeDescription");

		// Each star field must hold a numeric string; a missing or non-numeric value makes
		// parseInt throw NumberFormatException before the row is filled.
		int star = Integer.parseInt((String)map.get("star"));
		int star2 = Integer.parseInt((String)map.get("star2"));
		int star3 = Integer.parseInt((String)map.get("star3"));

		final int[] stars = new int[]{star,star2,star3}; 
		viewHolder.tvName.setText(StringUtils.isEmpty(name) ? "未填写" : name);
		viewHolder.tvEvaluate.setText(evaluationWords);
		viewHolder.tvTime.setText(timeDescription);
		String headerPicture = (String)map.get("headPicture");
		// Rows without a head picture show the bundled default avatar, which also replaces any
		// image left from the row's previous use.
		if(!StringUtils.isEmpty(headerPicture)){
			xUtil.displayImage(mContext,viewHolder.ivHeader,headerPicture,Constant.UNKNOWN_SEX,Constant.CLIENT_PARENT);
		} else {
			viewHolder.ivHeader.setImageResource(R.drawable.default_head3);
		}
		
		viewHolder.tvResult.setText("综合评分"
				+ BaseUtil.getMoney1(calculateEvaluate(stars)));

		// 点击条目弹窗显示完整评论
		convertView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				LinearLayout contentLayout = (LinearLayout) LayoutInflater.from(mContext)
						.inflate(R.layout.popup_text, null);

				TextView tvComment = (TextView) contentLayout.findViewById(R.id.tvComment);
				tvComment.setText(evaluationWords);

				// Focusable popup at nine tenths of w by half of h; with w = 1080 and h = 1920 it
				// is 972 by 960 pixels.
				PopupWindow mPopWin = new PopupWindow(contentLayout,w * 9 / 10, h / 2, true);
				// A background drawable is set so the popup can be dismissed by touching outside
				// it or pressing back.
				mPopWin.setBackgroundDrawable(new BitmapDrawable());
				mPopWin.showAtLocation(v, Gravity.CENTER, 0, 0);
				mPopWin.update();
			}
		});

		return convertView;
	}

	class ViewHolder{
		TextView tvName;
		TextView tvEvaluate;
		TextView tvTime;
		TextView tvResult;
		ImageView ivHeader;
	}
}

/*
 * Fills ranking-list rows of the given layout from teacher records held as Gson StringMaps, with
 * the head picture, name, score, price, subject and teaching totals. Every detail view is assumed
 * to exist in the layout, and no ranking badge is drawn. setScrolling decides whether getView may
 * start head-image loads.
 */
package com.galbebex.mobile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.internal.StringMap;
import com.ta.utdid2.android.utils.StringUtils;
import com.galbebex.mobile.R;
import com.galbebex.mobile.tools.Constant;
import com.galbebex.mobile.tools.XUtil;

import java.util.List;
import java.util.Map;

/**
 * 教师排行榜列表适配器
 */
public class TeacherRankingListAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater mInflater;
	private List<StringMap> mData;
	private int mResource;
	private XUtil xUtil;
	/**
	 * While true, getView shows the default head instead of loading the picture.
	 */
	private boolean isScrolling = false;
	
	public TeacherRankingListAdapter(Context context, List<StringMap> data,
			int resource) {
		super();
		mContext = context;
		mInflater = LayoutInflater.from(context);
		mData = data;
		mResource = resource;
		xUtil = new XUtil();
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
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(mResource, null);
			viewHolder.ivHeader = (ImageView) convertView.findViewById(R.id.ivHeader);
			viewHolder.tvName = (TextView) convertView.findViewById(R.id.tvName);
			viewHolder.tvGradeAvg = (TextView) convertView.findViewById(R.id.tvGradeAvg);
			viewHolder.tvSubject = (TextView) convertView.findViewById(R.id.tvSubject);
			viewHolder.llInfo = (LinearLayout) convertView.findViewById(R.id.llInfo);
			viewHolder.tvSalary = (TextView) convertView.findViewById(R.id.tvSalary);
			viewHolder.tvTeachingAge = (TextView) convertView.findViewById(R.id.tvTeachingAge);
			viewHolder.tvGrade = (TextView) convertView.findViewById(R.id.tvGrade);
			viewHolder.tvTotalTime = (TextView) convertView.findViewById(R.id.tvTotalTime);
			viewHolder.tvStudentCount = (TextView) convertView.findViewById(R.id.tvStudentCount);
			// The holder is kept as the tag so recycled rows skip the view lookups.
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		Map<String, ?> map = mData.get(position);
		String headerPicture = (String) map.get("headPicture");
		// Gson yields numbers as Double, so sex is cast and truncated; a missing key throws.
		int sex = ((Double) map.get("sex")).intValue();
		// The picture loads only when not scrolling and the URL is non-empty; otherwise the
		// default head image is set.
		if (!isScrolling) {
			if (!StringUtils.isEmpty(headerPicture)) {
				xUtil.displayImage(mContext, viewHolder.ivHeader, headerPicture, sex,	Constant.CLIENT_TEACHER);
			} else {
				viewHolder.ivHeader.setImageResource(R.drawable.default_head3);
			}
		} else {
			viewHolder.ivHeader.setImageResource(R.drawable.default_head3);
		}
			
		viewHolder.tvName.setText((String) map.get("tutorName"));
		
		viewHolder.tvGradeAvg.setText("综合评分" + (String) map.get("gradeAvg"));
		String mprice = (String) map.get("mprice");
		String xprice = (String) map.get("xprice");
		// Equal bounds show one price, e.g. "100元/小时"; different ones show "80-120元/小时"; a missing
		// mprice throws.
		if (mprice.equals(xprice)) {
			viewHolder.tvSalary.setText(xprice + "元/小时");
		} else {
			viewHolder.tvSalary.setText(mprice + "-" + xprice + "元/小时");
		}
		viewHolder.tvSubject.setText((String) map.get("xknameNograde"));

		viewHolder.tvTeachingAge.setText((String) map.get("seniorityYears"));
		// The star grade is truncated, e.g. 4.0 gives "学咖4星".
		viewHolder.tvGrade.setText("学咖"
				+ ((Double) map.get("grade")).intValue() + "星");
		// The Double total is printed as is, e.g. "累计 12.0小时".
		viewHolder.tvTotalTime.setText("累计 "
				+ (Double) map.get("totalTime") + "小时");
		// The student count is truncated, e.g. 25.0 gives "学生 25".
		viewHolder.tvStudentCount.setText("学生 "
				+ ((Double) map.get("studentNums")).intValue());		
		return convertView;
	}

	class ViewHolder {
		ImageView ivHeader;
		TextView tvName, tvGradeAvg, tvSubject, tvSalary;
		LinearLayout llInfo;
		TextView tvTeachingAge, tvGrade, tvTotalTime, tvStudentCount;
	}
}

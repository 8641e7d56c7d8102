/*
 * Binds teacher records, each a Gson StringMap, to rows of the given layout. Where the layout has
 * ranking views, it also draws a place badge for the first ten rows and a caption chosen by the
 * sort mode passed as ranking. One adapter serves layouts with or without these parts: getView
 * checks ivRanking and tvSubject for null and skips what the layout lacks. setScrolling lets the
 * caller hold back network head images while the list moves.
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
 * 教师列表适配器
 */
public class TeacherListAdapter extends BaseAdapter {
	/** 教师Json数据 */
	private List<StringMap> mData;
	/** 上下文 */
	private Context mContext;
	/** 填充器 */
	private LayoutInflater mInflater;
	/** 布局资源 */
	private int mResource;
	/**
	 * Loads remote head pictures into the row's image view.
	 */
	private XUtil xUtil;
	/**
	 * While true, getView shows the default head instead of starting a load.
	 */
	private boolean isScrolling = false;
	/**
	 * Sort mode compared with Constant.SORT_BY_* to pick the caption; the three-argument
	 * constructor leaves it 0.
	 */
	private int mRanking;

	/**
	 * 构造函数
	 */
	public TeacherListAdapter(Context context, List<StringMap> data,
			int resource) {
		super();
		mContext = context;
		mInflater = LayoutInflater.from(context);
		mData = data;
		mResource = resource;
		xUtil = new XUtil();
	}
	
	public TeacherListAdapter(Context context, List<StringMap> data,
			int resource,int ranking) {
		super();
		mContext = context;
		mInflater = LayoutInflater.from(context);
		mData = data;
		mResource = resource;
		mRanking = ranking;
		xUtil = new XUtil();
	}
	public void setScrolling(boolean isScrolling) {
		this.isScrolling = isScrolling;
	}

	/** @see BaseAdapter#getCount */
	@Override
	public int getCount() {
		return mData.size();
	}

	/** @see BaseAdapter#getItem */
	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	/** @see BaseAdapter#getItemId */
	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	/**
	 * @see BaseAdapter#getView
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(mResource, null);
			viewHolder.ivHeader = (ImageView) convertView
					.findViewById(R.id.ivHeader);
			viewHolder.tvName = (TextView) convertView.findViewById(R.id.tvName);
			viewHolder.tvGradeAvg = (TextView) convertView
					.findViewById(R.id.tvGradeAvg);
			viewHolder.tvSubject = (TextView) convertView
					.findViewById(R.id.tvSubject);
			viewHolder.llInfo = (LinearLayout) convertView
					.findViewById(R.id.llInfo);

			viewHolder.tvSalary = (TextView) convertView
					.findViewById(R.id.tvSalary);
			viewHolder.tvTeachingAge = (TextView) convertView.findViewById(R.id.tvTeachingAge);
			viewHolder.tvGrade = (TextView) convertView
					.findViewById(R.id.tvGrade);
			viewHolder.tvTotalTime = (TextView) convertView
					.findViewById(R.id.tvTotalTime);
			viewHolder.tvStudentCount = (TextView) convertView.findViewById(R.id.tvStudentCount);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		Map<String, ?> map = mData.get(position);
		String headerPicture = (String) map.get("headPicture");
		
		ImageView ivRanking=(ImageView)convertView.findViewById(R.id.ivRanking);
		int Id = 0;
		// Positions 0 to 9 map to ranking_1 to ranking_10, e.g. position 3 gets ranking_4; later
		// positions leave Id at 0.
		switch (position) {
		case 0:
			Id= R.drawable.ranking_1;
			break;
		case 1:
			 Id= R.drawable.ranking_2;
			break;
		case 2:
			Id=  R.drawable.ranking_3;
			break;
		case 3:
			Id=  R.drawable.ranking_4;
			break;
		case 4:
			Id=  R.drawable.ranking_5;
			break;
		case 5:
			Id=  R.drawable.ranking_6;
			break;
		case 6:
			Id=  R.drawable.ranking_7;
			break;
		case 7:
			Id=  R.drawable.ranking_8;
			break;
		case 8:
			Id=  R.drawable.ranking_9;
			break;
		case 9:
			Id=  R.drawable.ranking_10;
			break;
		default:
			break;
		}
		// ivRanking is null when the layout has no badge, and the caption is then skipped too;
		// tvRankingWords is expected whenever ivRanking exists.
		if(ivRanking!=null){
			ivRanking.setImageResource(Id);
			TextView tvRankingWords=(TextView)convertView.findViewById(R.id.tvRankingWords);
			// Teaching time shows the raw Double, e.g. 40 gives "已授40.0课时"; score appends "分" to
			// the string; attention truncates, e.g. 35.0 gives "粉丝35"; any other mode leaves the
			// caption text as it was.
			if(mRanking==Constant.SORT_BY_TEACHING_TIME){
				tvRankingWords.setText("已授"+(Double) map.get("totalTime")+ "课时");
			}else
			if(mRanking==Constant.SORT_BY_SCORE){
				tvRankingWords.setText((String) map.get("gradeAvg")+ "分");
			}else
			if(mRanking==Constant.SORT_BY_ATTENTION){
				tvRankingWords.setText("粉丝"+((Double) map.get("collectnums")).intValue()+"");
			}
		}
		// Numbers come from Gson as Double, so sex is cast and truncated; a missing key throws.
		int sex=((Double) map.get("sex")).intValue();
		// While scrolling the default head is always shown; otherwise a non-empty URL is loaded
		// and an empty one falls back to the default.
		if (!isScrolling) {
			if (!StringUtils.isEmpty(headerPicture)) {
				xUtil.displayImage(mContext, viewHolder.ivHeader, headerPicture,sex,
						Constant.CLIENT_TEACHER);
			} else {
				viewHolder.ivHeader.setImageResource(R.drawable.default_head3);
			}
		} else {
			viewHolder.ivHeader.setImageResource(R.drawable.default_head3);
		}
		viewHolder.tvName.setText((String) map.get("tutorName"));
		// A null tvSubject means the layout lacks the detail block, so only the head and name are
		// filled.
		if (viewHolder.tvSubject != null) {
			
			viewHolder.tvGradeAvg.setText("综合评分" + (String) map.get("gradeAvg"));
			String mprice = (String) map.get("mprice");
			String xprice = (String) map.get("xprice");
			// Equal bounds show one price, e.g. "100元/小时"; different ones show a range such as
			// "80-120元/小时".
			if (mprice.equals(xprice)) {
				viewHolder.tvSalary.setText(xprice + "元/小时");
			} else {
				viewHolder.tvSalary.setText(mprice + "-" + xprice + "元/小时");
			}
			viewHolder.tvSubject.setText((String) map.get("xknameNograde"));
			
			viewHolder.tvTeachingAge.setText((String) map.get("seniorityYears"));
			viewHolder.tvGrade.setText("学咖"+((Double) map.get("grade")).intValue()+"星");
			// The total is not truncated, so 12 shows as "累计 12.0小时".
			viewHolder.tvTotalTime.setText("累计 "+ (Double) map.get("totalTime")+"小时");
			viewHolder.tvStudentCount.setText("学生 "+((Double) map.get("studentNums")).intValue());
		}
		return convertView;
	}

	class ViewHolder {
		ImageView ivHeader;
		TextView tvName, tvGradeAvg, tvSubject, tvSalary;
		LinearLayout llInfo;
		TextView tvTeachingAge, tvGrade, tvTotalTime, tvStudentCount;
		
	}

}

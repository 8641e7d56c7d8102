/*
 * Shows a list of teacher records, each a Gson StringMap, and adds a per-row checkbox selection
 * for an edit mode. getView fills each row from its map. Check state lives in a parallel list of
 * MyCheck entries indexed by position. Beside it is a list of ViewHolders, so setSelect and
 * setSelectAll can update checkboxes already on screen. Checking every row, or unchecking any row,
 * is reported through Callback.changeTextView with 1 or 0. setDeletePosition gathers the checked
 * positions into the list from getListPosition, and reset rebuilds all three lists from mData, so
 * it must run after mData changes size.
 */
package com.galbebex.mobile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.internal.StringMap;
import com.ta.utdid2.android.utils.StringUtils;
import com.galbebex.mobile.R;
import com.galbebex.mobile.tools.Constant;
import com.galbebex.mobile.tools.XUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TeacherCollectListAdapter extends BaseAdapter {
	/**
	 * The caller's list of rows; the list and viewHolders lists are sized to its size at
	 * construction or at the last reset.
	 */
	public List<StringMap> mData;
	private Context mContext;
	private LayoutInflater mInflater;
	private int mResource;
	private XUtil xUtil;
	/**
	 * Checked positions gathered by setDeletePosition; only reset empties it.
	 */
	private List<Integer> listPosition;
	/**
	 * One entry per position, holding the holder last bound there; the placeholders made up front
	 * have a null cbSelect until that position is first shown.
	 */
	private List<ViewHolder> viewHolders=new ArrayList<ViewHolder>();
	/**
	 * Check state per row; each entry's position equals its index.
	 */
	private List<MyCheck> list;
	/**
	 * Set only by setSelect; getView uses it to decide the final checkbox visibility.
	 */
	private boolean isEdit;
	private Callback cb;

	public TeacherCollectListAdapter(Context context, List<StringMap> data,
			int resource,Callback callback) {
		super();
		listPosition=new ArrayList<Integer>();
		mContext = context;
		mInflater = LayoutInflater.from(context);
		mData = data;
		mResource = resource;
		xUtil = new XUtil();
		list=new ArrayList<MyCheck>();
		cb=callback;
		// Seed one unchecked MyCheck and one empty ViewHolder per row, so getView and the select
		// methods can index both lists by position.
		for(int i=0;i<mData.size();i++){
			MyCheck myCheck=new MyCheck(i,MyCheck.TYPE_NOCHECKED);
			list.add(myCheck);
			viewHolders.add(new ViewHolder());
		}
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
		// Every row reports id 0, so ids do not tell rows apart.
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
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
			viewHolder.cbSelect=(CheckBox)convertView.findViewById(R.id.cb_select);
			// Hidden at inflation; getView sets the final visibility from isEdit on every bind.
			viewHolder.cbSelect.setVisibility(View.GONE);
			
			viewHolder.tvTeachingAge = (TextView) convertView.findViewById(R.id.tvTeachingAge);
			viewHolder.tvGrade = (TextView) convertView
					.findViewById(R.id.tvGrade);
			viewHolder.tvTotalTime = (TextView) convertView
					.findViewById(R.id.tvTotalTime);
			viewHolder.tvStudentCount = (TextView) convertView.findViewById(
					R.id.tvStudentCount);
			viewHolder.ivBaseline=(ImageView)convertView.findViewById(R.id.ivBaseline);
			// The holder is kept as the view's tag so a recycled row skips the findViewById
			// lookups.
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		Map<String, ?> map = mData.get(position);
		String headerPicture = (String) map.get("headPicture");
		// Gson's untyped parsing yields numbers as Double, so sex is cast and truncated; a missing
		// key makes the unboxing throw.
		int sex=((Double) map.get("sex")).intValue();
		// A null or empty URL falls back to the default head image.
		if (!StringUtils.isEmpty(headerPicture)) {
			xUtil.displayImage(mContext, viewHolder.ivHeader, headerPicture,sex,
					Constant.CLIENT_TEACHER);
		} else {
			viewHolder.ivHeader.setImageResource(R.drawable.default_head3);
		}
		
		viewHolder.tvName.setText((String) map.get("tutorName"));
		viewHolder.tvGradeAvg.setText("综合评分" + (String) map.get("gradeAvg"));
		String mprice = (String) map.get("mprice");
		String xprice = (String) map.get("xprice");
		// Equal bounds show one price, e.g. "100" and "100" give "100元/小时"; "80" and "120" give
		// "80-120元/小时"; a missing mprice throws.
		if (mprice.equals(xprice)) {
			viewHolder.tvSalary.setText(xprice + "元/小时");
		} else {
			viewHolder.tvSalary.setText(mprice + "-" + xprice + "元/小时");
		}
		viewHolder.tvSubject.setText((String) map.get("xknameNograde"));
		viewHolder.tvTeachingAge.setText((String) map.get("seniorityYears"));
		// The star grade is truncated, e.g. 4.0 shows as "学咖4星".
		viewHolder.tvGrade.setText("学咖"+((Double) map.get("grade")).intValue()+"星");
		// The Double is not truncated, so 12 hours shows as "累计 12.0小时".
		viewHolder.tvTotalTime.setText("累计 "+ (Double) map.get("totalTime")+"小时");
		viewHolder.tvStudentCount.setText("学生 "+((Double) map.get("studentNums")).intValue());
		// The divider is made visible again because a recycled view may come from the last row;
		// only the last position hides it.
		ImageView baseline=((ImageView)convertView.findViewById(R.id.ivBaseline));
		baseline.setVisibility(View.VISIBLE);
		if(position==mData.size()-1){
			((ImageView)convertView.findViewById(R.id.ivBaseline)).setVisibility(View.GONE);
		}
		// A new listener is attached on every bind so it captures this position, and it is
		// attached before setChecked below, so any callback that restoring the state fires updates
		// this position's entry.
		viewHolder.cbSelect.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if(isChecked){
					list.get(position).type=MyCheck.TYPE_CHECKED;
					// count leading checked items; all checked means "select all"
					int num=0;
					for(int i=0;i<list.size();i++){
						if(list.get(i).type==MyCheck.TYPE_CHECKED){
							num++;
							continue;
						}
						break;
					}
					// Example: with three rows all checked, num reaches 3 and changeTextView(1) is
					// sent; if row 1 is unchecked the loop stops at 1 and nothing is sent.
					if(num>=list.size()){
						cb.changeTextView(1);
					}
				}else{
					list.get(position).type=MyCheck.TYPE_NOCHECKED;
					// Unchecking any single row sends 0.
					cb.changeTextView(0);
				}
			}
		});
		// Recording the holder lets setSelect and setSelectAll reach this row's checkbox; this
		// throws if position is beyond viewHolders, which happens when mData grew without reset.
		viewHolders.set(position, viewHolder);
		if(list.get(position).type==MyCheck.TYPE_CHECKED){
			viewHolder.cbSelect.setChecked(true);
			viewHolder.cbSelect.setVisibility(View.VISIBLE);
		}else{
			viewHolder.cbSelect.setChecked(false);
			viewHolder.cbSelect.setVisibility(View.VISIBLE);
		}
		// Final visibility follows isEdit and overrides the VISIBLE set just above.
		if(isEdit){
			viewHolder.cbSelect.setVisibility(View.VISIBLE);
		}else{
			viewHolder.cbSelect.setVisibility(View.GONE);
		}
		return convertView;
	}

	class ViewHolder {
		ImageView ivHeader, ivBaseline;
		TextView tvName, tvGradeAvg, tvSubject, tvSalary;
		LinearLayout llInfo;
		TextView tvTeachingAge, tvGrade, tvTotalTime, tvStudentCount;
		CheckBox cbSelect;
	}
	/**
	 * Enters or leaves edit mode: visType is a View visibility constant, every entry is unchecked,
	 * bound checkboxes take that visibility, and only View.VISIBLE sets isEdit.
	 */
	public void setSelect(int visType){
		for(int i=0;i<list.size();i++){
			list.get(i).type=MyCheck.TYPE_NOCHECKED;
			// Placeholder holders for rows never shown have no checkbox and are skipped, but their
			// state is still reset.
			if(viewHolders.get(i).cbSelect!=null){
				viewHolders.get(i).cbSelect.setChecked(false);
				viewHolders.get(i).cbSelect.setVisibility(visType);
			}
		}
		if(visType==View.VISIBLE){
			isEdit=true;
		}else{
			isEdit=false;
		}
	}
	/**
	 * Marks every row checked or unchecked and shows every bound checkbox without changing isEdit;
	 * setChecked on bound boxes can fire their row listeners, which report through the callback.
	 */
	public void setSelectAll(boolean isSelect){
		for(int i=0;i<list.size();i++){
			if(isSelect){
				list.get(i).type=MyCheck.TYPE_CHECKED;
				if(viewHolders.get(i).cbSelect!=null){
					viewHolders.get(i).cbSelect.setChecked(true);
					viewHolders.get(i).cbSelect.setVisibility(View.VISIBLE);
				}
			}else{
				list.get(i).type=MyCheck.TYPE_NOCHECKED;
				if(viewHolders.get(i).cbSelect!=null){
					viewHolders.get(i).cbSelect.setChecked(false);
					viewHolders.get(i).cbSelect.setVisibility(View.VISIBLE);
				}
			}
		}
	}
	 
	public List<Integer> getListPosition(){
		return listPosition;
	}
	
	/**
	 * Appends each checked position in ascending order without clearing first, e.g. two calls with
	 * rows 0 and 2 checked give [0, 2, 0, 2] until reset.
	 */
	public void setDeletePosition(){
		for(int i=0;i<list.size();i++){
			if(list.get(i).type==MyCheck.TYPE_CHECKED){
				listPosition.add(list.get(i).position);
			}
		}
	}
	
	/**
	 * Clears the state, the holders and the gathered positions, then recreates one unchecked entry
	 * per row of the current mData.
	 */
	public void reset(){
		list.clear();
		viewHolders.clear();
		listPosition.clear();
		for(int i=0;i<mData.size();i++){
			MyCheck myCheck=new MyCheck(i,MyCheck.TYPE_NOCHECKED);
			list.add(myCheck);
			viewHolders.add(new ViewHolder());
		}
	}
	/**
	 * Check state of one row: position is its index, type is TYPE_CHECKED or TYPE_NOCHECKED.
	 */
	class MyCheck{
		public static final int TYPE_CHECKED=1;
		public static final int TYPE_NOCHECKED=0;

		public int position;
		public int type;
		public MyCheck(int position, int type){
			this.position=position;
			this.type=type;
		}

	}
	
	/**
	 * Told 1 when all rows are checked and 0 when any row is unchecked.
	 */
	public interface  Callback{
		public void changeTextView(int type);
	}
	
}

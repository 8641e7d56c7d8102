/*
 * A three-tab filter bar for subject, school area and sort order. Each tab opens a drop-down
 * PopupWindow, updates its label on a pick and reports the choice through FilterCallback. init
 * prepares the option lists: subjects come from a JSON string in shared preferences, school areas
 * from a POST request, and sort options are built in code. The subject popup has two levels, and
 * picking any subject but the first fills a grade list beside it. The click handlers call the
 * callback directly, so setFilterCallback must be called before the user can pick.
 */
package com.galbebex.mobile.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.internal.StringMap;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.galbebex.mobile.R;
import com.galbebex.mobile.adapter.CategoryListAdapter;
import com.galbebex.mobile.adapter.GradeListAdapter;
import com.galbebex.mobile.adapter.SubjectListAdapter;
import com.galbebex.mobile.model.ScreenMessage;
import com.galbebex.mobile.substance.ResultModel;
import com.galbebex.mobile.tools.BaseUtil;
import com.galbebex.mobile.tools.Constant;
import com.galbebex.mobile.tools.XUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class FilterBarView extends LinearLayout {
	
	private Context mContext;
	private PopupWindow mPopWin;
	private LinearLayout layout;
	private LinearLayout llFilterPanel;
	private LinearLayout llSubject, llSchoolArea, llMore;
	private TextView tvSubject, tvSchoolArea, tvMore;
	private ImageView ivArrow1, ivArrow2, ivArrow3;
	private FrameLayout flRoot, flChild;
	private ListView lvRoot, lvChild;
	private XUtil xUtil;
	private BaseUtil baseUtil;
	private FilterCallback callback;
	/**
	 * Index 0 is a synthetic "all subjects" entry, followed by one entry per key of subjectMap.
	 */
	private List<StringMap> subjectList = new ArrayList<StringMap>();
	private List<StringMap> gradeList = new ArrayList<StringMap>();
	/**
	 * Assigned only when the school request returns code 200.
	 */
	private ArrayList<StringMap> schoolAreaList;
	private ArrayList<StringMap> moreList;
	/**
	 * Parsed preference JSON keyed by subject name; each value is a map holding "value" and a
	 * "grade" list.
	 */
	private StringMap subjectMap = null;
	/**
	 * Kept across clicks so the grade click can combine the subject's value with the grade's
	 * value.
	 */
	private StringMap selectedSubjectMap;
	private StringMap selectedGradeMap;

	public FilterBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public FilterBarView(Context context) {
		super(context);
		init(context);
	}
	
	private void init(Context context) {
		mContext = context;
		baseUtil = new BaseUtil();
		xUtil = new XUtil();
		View convertView = LayoutInflater.from(context).inflate(
				R.layout.widget_filter_bar, this);
		llFilterPanel = (LinearLayout) convertView.findViewById(R.id.llFilterPanel);
		llSubject = (LinearLayout) convertView.findViewById(R.id.llSubject);
		llSchoolArea = (LinearLayout) convertView.findViewById(R.id.llSchoolArea);
		llMore = (LinearLayout) convertView.findViewById(R.id.llMore);
		tvSubject = (TextView) convertView.findViewById(R.id.tvSubject);
		tvSchoolArea = (TextView) convertView.findViewById(R.id.tvSchoolArea);
		tvMore = (TextView) convertView.findViewById(R.id.tvMore);
		ivArrow1 = (ImageView) convertView.findViewById(R.id.ivArrow1);
		ivArrow2 = (ImageView) convertView.findViewById(R.id.ivArrow2);
		ivArrow3 = (ImageView) convertView.findViewById(R.id.ivArrow3);
		
		// Screen size is read once here and reused to size every popup.
		ScreenMessage sm = baseUtil.getScreenMessage((Activity) context);
		final int width = sm.getWidth();
		final int height = sm.getHeight();
		
		llSubject.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {	
				showPopupWindowForSubject(width, height);
			}
		});
		
		llSchoolArea.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showPopupWindowForSchoolArea(width, height);
			}
		});
		
		llMore.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showPopupWindowForMore(width, height);
			}
		});
		
		// 科目与年级
		Gson gson = new Gson();
		// Null when nothing is stored, in which case the subject list holds only the "all
		// subjects" entry.
		String dataJson = baseUtil.getStringSharedPreferences(getContext(), "SYSTEM_INFORMATION", "subjectAndGrade", null);
		
		// 初始化科目列表
		StringMap noLimitMap = new StringMap();
		// This value is what a pick of position 0 reports, giving "0,null".
		noLimitMap.put("value", "0");
		noLimitMap.put("name", "所有科目");
		subjectList.add(0, noLimitMap);
		
		if (dataJson != null) {
			// The casts below rely on nested objects also coming back as StringMap.
			subjectMap = gson.fromJson(dataJson, new StringMap().getClass());
			
			Set keySet = subjectMap.keySet();
			// Subject order follows the parsed map's key order.
			for(Object key : keySet) {
				StringMap map = new StringMap();
				StringMap tempMap = (StringMap) subjectMap.get(key);
				map.put("value", tempMap.get("value"));
				map.put("name", key);
				subjectList.add(map);
			}
		}
		
		// 学校列表
		xUtil.sendRequestByPost(mContext, XUtil.setMethod("/school.action"), null,
				new XUtil.PostCallbackIA() {
					
					@Override
					public <T> void onSuccess(ResponseInfo<T> responseInfo) {
						// The whole response body is stored under "schoolList" before the list is
						// taken from it.
						String jsonData = (String) responseInfo.result;
						Gson gson = new Gson();
						ResultModel resultModel = gson.fromJson(jsonData, ResultModel.class);
						
						// Only code "200" counts as success; any other code passes the response
						// content to baseUtil.makeText.
						if (resultModel.getCode().equals("200")) {
							
							// 保存学校列表
							baseUtil.setStringSharedPreferences(mContext, "SYSTEM_INFORMATION",
									"schoolList", jsonData);
							
							// The "all areas" entry goes in at index 0 with an empty schoolId, so
							// picking it reports "" as the id.
							schoolAreaList = (ArrayList<StringMap>) resultModel.getDatas();
							StringMap allAreaMap = new StringMap();
							allAreaMap.put("schoolId", "");
							allAreaMap.put("schoolAddress", "全部学区");
							allAreaMap.put("schoolName", "全部学区");
							schoolAreaList.add(0, allAreaMap);
						}else{
							baseUtil.makeText(mContext, resultModel.getContent());
						}	
					}
					
					// Failures are ignored, which leaves schoolAreaList unassigned.
					@Override
					public void onFailure(HttpException error, String msg) {
						
					}
				
		});
		
		// 排序与老师筛选
		moreList = new ArrayList<StringMap>();
		// The more-popup click casts "value" to Integer and "isAsc" to Boolean, so every entry
		// must hold those types. Value 0 is the default order, and the rest pair a sort key with a
		// direction.
		StringMap item = new StringMap();
		item.put("name", "默认排序");
		item.put("value", 0);
		item.put("isAsc", false);
		moreList.add(item);
		item = new StringMap();
		item.put("name", "老师等级从低到高");
		item.put("value", Constant.SORT_BY_LEVEL);
		item.put("isAsc", true);
		moreList.add(item);
		item = new StringMap();
		item.put("name", "老师等级从高到低");
		item.put("value", Constant.SORT_BY_LEVEL);
		item.put("isAsc", false);
		moreList.add(item);
		item = new StringMap();
		item.put("name", "价格从低到高");
		item.put("value", Constant.SORT_BY_PRICE);
		item.put("isAsc", true);
		moreList.add(item);
		item = new StringMap();
		item.put("name", "价格从高到低");
		item.put("value", Constant.SORT_BY_PRICE);
		item.put("isAsc", false);
		moreList.add(item);
	}
	
	/**
	 * Each call inflates a fresh layout with new adapters and overwrites layout, lvRoot, lvChild
	 * and mPopWin, so the handlers act on the latest popup only. The grade panel stays hidden
	 * until a subject other than the first is picked.
	 */
	private void showPopupWindowForSubject(int width, int height) {
		layout = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.popup_category, null);
		
		lvRoot = (ListView) layout.findViewById(R.id.lvRoot);
		SubjectListAdapter subjectListAdapter = new SubjectListAdapter(mContext, subjectList);
		lvRoot.setAdapter(subjectListAdapter);
		subjectListAdapter.notifyDataSetChanged();
		flChild = (FrameLayout) layout.findViewById(R.id.flChild);
		lvChild = (ListView) layout.findViewById(R.id.lvChild);
		flChild.setVisibility(View.INVISIBLE);
		// 创建PopupWindow实例，高度为屏幕的一半
		mPopWin = new PopupWindow(layout, width, height / 2, true);
		// A background drawable is needed for the focusable popup to close on an outside touch.
		mPopWin.setBackgroundDrawable(new BitmapDrawable());
		mPopWin.showAsDropDown(llSubject, 5, 1);
		// The arrow turns to 270 while the popup is open and goes back to 90 on a pick or a
		// dismissal.
		ivArrow1.setRotation(270);
		mPopWin.update();
		lvRoot.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				ListView lv = (ListView) parent;
				selectedSubjectMap = (StringMap) lv.getItemAtPosition(position);
				String subjectName = (String) selectedSubjectMap.get("name");
				tvSubject.setText(subjectName);
				// Position 0 is "all subjects": it reports "<value>,null", so "0,null", and closes
				// without showing grades.
				if (position == 0) {
					callback.onChangeSubject(selectedSubjectMap.get("value") + ",null");
					ivArrow1.setRotation(90);
					mPopWin.dismiss();
				}else{
					flChild.setVisibility(View.VISIBLE);
					// 查找所选科目对应的年级列表
					if (subjectMap != null) {
						Set keySet = subjectMap.keySet();
						for(Object key : keySet) {
							if (subjectName.equals(key)) {
								StringMap tempMap = (StringMap) subjectMap.get(key);
								gradeList = (List<StringMap>) tempMap.get("grade");
								break;
							}
						}
					}
					
					GradeListAdapter gradeListAdapter = new GradeListAdapter(mContext, gradeList);
					lvChild.setAdapter(gradeListAdapter);
					gradeListAdapter.notifyDataSetChanged();
				}
			}
		});
		
		lvChild.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The root click already set the label to the subject name, so it becomes
				// "subject-grade". A subject value of 3 with a grade value of 7 reports "3,7".
				String subjectName = tvSubject.getText().toString();
				ListView lv = (ListView) parent;
				selectedGradeMap = (StringMap) lv.getItemAtPosition(position);
				String gradeName = (String) selectedGradeMap.get("name");
				tvSubject.setText(subjectName + "-" + gradeName);
				callback.onChangeSubject(selectedSubjectMap.get("value")
						+ "," + selectedGradeMap.get("value"));
				ivArrow1.setRotation(90);
				mPopWin.dismiss();
			}
		});
		
		// Covers dismissals by outside touch or back key as well as by a pick.
		mPopWin.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				ivArrow1.setRotation(90);
			}
		});
	}
	
	/**
	 * Shows the school-area list in the same popup layout, using only the root list. The list
	 * frame is sized to the full screen, while the window itself is half the screen height.
	 */
	private void showPopupWindowForSchoolArea(int width, int height) {
		layout = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.popup_category, null);
		flRoot = (FrameLayout) layout.findViewById(R.id.flRoot);
		lvRoot = (ListView) layout.findViewById(R.id.lvRoot);
		flRoot.setLayoutParams(new LinearLayout.LayoutParams(width, height));
		CategoryListAdapter cla = new CategoryListAdapter(mContext, schoolAreaList, "schoolArea");
		lvRoot.setAdapter(cla);
		cla.notifyDataSetChanged();
		
		// 创建PopupWindow实例，高度为屏幕的一半
		mPopWin = new PopupWindow(layout, width, height / 2, true);
		mPopWin.setBackgroundDrawable(new BitmapDrawable());
		mPopWin.showAsDropDown(llSchoolArea, 5, 1);
		ivArrow2.setRotation(270);
		mPopWin.update();
		
		lvRoot.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				ListView lv = (ListView) parent;
				StringMap map = (StringMap) lv.getItemAtPosition(position);
				String schoolName = (String) map.get("schoolName");
				// For the "all areas" entry this is "", and the label reads that entry's
				// schoolName.
				String schoolId = (String) map.get("schoolId");
				tvSchoolArea.setText(schoolName);
				callback.onChangeSchoolArea(schoolId, schoolName);
				ivArrow2.setRotation(90);
				mPopWin.dismiss();
			}
		});
		
		mPopWin.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				ivArrow2.setRotation(90);
			}
		});
	}
	
	/**
	 * Same structure as the school-area popup, but it lists the sort options and reports a sort
	 * key and a direction.
	 */
	private void showPopupWindowForMore(int width, int height) {
		layout = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.popup_category, null);
		flRoot = (FrameLayout) layout.findViewById(R.id.flRoot);
		lvRoot = (ListView) layout.findViewById(R.id.lvRoot);
		flRoot.setLayoutParams(new LinearLayout.LayoutParams(width, height));
		CategoryListAdapter cla = new CategoryListAdapter(mContext, moreList, "more");
		lvRoot.setAdapter(cla);
		cla.notifyDataSetChanged();
		
		// 创建PopupWindow实例，高度为屏幕的一半
		mPopWin = new PopupWindow(layout, width, height / 2, true);
		mPopWin.setBackgroundDrawable(new BitmapDrawable());
		mPopWin.showAsDropDown(llMore, 5, 1);
		ivArrow3.setRotation(270);
		mPopWin.update();
		
		lvRoot.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				ListView lv = (ListView) parent;
				StringMap map = (StringMap) lv.getItemAtPosition(position);
				String name = (String) map.get("name");
				// Unboxing here needs the Integer and Boolean values stored in init.
				int value = (Integer) map.get("value");
				boolean isAsc = (Boolean) map.get("isAsc");
				tvMore.setText(name);
				callback.onChangeMore(value, isAsc);
				ivArrow3.setRotation(90);
				mPopWin.dismiss();
			}
		});
		
		mPopWin.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				ivArrow3.setRotation(90);
			}
		});
	}
	
	public void setFilterCallback(FilterCallback callback) {
        this.callback = callback;
    }
	
	public interface FilterCallback {
        public void onChangeSubject(String subject);
        public void onChangeSchoolArea(String schoolId, String schoolName);
        public void onChangeMore(int value, boolean isAsc);
    }
	
	/**
	 * These setters only change tab labels and never fire the callback. setOrder writes the
	 * school-area label and setCondition the more label.
	 */
	public void setSubjectAndGrade(String subjectAndGrade) {
		this.tvSubject.setText(subjectAndGrade);
	}
	
	public void setOrder(String order) {
		this.tvSchoolArea.setText(order);
	}
	
	public void setCondition(String condition) {
		this.tvMore.setText(condition);
	}
}

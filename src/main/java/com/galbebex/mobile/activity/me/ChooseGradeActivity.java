/*
 * Lists grades built from subject data cached in the SYSTEM_INFORMATION preferences under
 * "subjectAndGrade". That JSON maps each subject name to a map whose "grade" entry is a list of
 * grade maps. Without a "subjectName" extra, the grades of every subject are merged without
 * duplicates; with one, only that subject's grades are shown. Tapping a row returns the grade's
 * "value" as gradeCode and its "name" as gradeName.
 */
package com.galbebex.mobile.activity.me;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.internal.StringMap;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnItemClick;
import com.galbebex.mobile.R;
import com.galbebex.mobile.activity.MainActivity;
import com.galbebex.mobile.adapter.ChooseGradeListAdapter;
import com.galbebex.mobile.base.BaseActivity;
import com.galbebex.mobile.tools.ResourceUtil;
import com.galbebex.mobile.view.HeaderOnlyBackButtonView;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * 选择年级页面
 */
public class ChooseGradeActivity extends BaseActivity {

	//页面大标题
	@ViewInject(R.id.header)
	private HeaderOnlyBackButtonView header;
	
	//列举年级的列表
	@ViewInject(R.id.lvFilterItem)
	ListView lvFilterItem;
	
	//列表适配器
	private ChooseGradeListAdapter mAdapter;
	
	//存放年级数据的集合
	private List<StringMap> mListItems = new ArrayList<StringMap>();
	
	@Override
	public void onCreateImpl(Bundle savedInstanceState) {
		setContentView(R.layout.activity_filter_single);
		// Injects the header and list fields that init reads.
		ViewUtils.inject(this);
	}

	@Override
	public void init() {
		header.setCallback(new HeaderOnlyBackButtonView.HeaderCallback() {
			
			@Override
			public void setTitle(TextView tvTitle) {
				tvTitle.setText(ResourceUtil.getStringByID(ChooseGradeActivity.this, R.string.grade));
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
		
		//从上一页面取出数据
		String subjectName = getIntent().getStringExtra("subjectName");
		
		//获取本地已经存储的json年级数据
		Gson gson = new Gson();
		// Defaults to null when nothing is stored, in which case the list stays empty and no
		// adapter is set.
		String subjectJson = baseUtil.getStringSharedPreferences(this, "SYSTEM_INFORMATION", "subjectAndGrade", null);
		if(subjectJson != null) {
			//将json数据转成map对象
			StringMap subjectMap = gson.fromJson(subjectJson, new StringMap().getClass());
			//获取所有科目的名字存放到集合
			Set<String> subjectNameSet = subjectMap.keySet();
			if(TextUtils.isEmpty(subjectName)) {//上一页面没有传取数据
				for(String name : subjectNameSet) {//遍历科目名称的集合
					StringMap dataMap = (StringMap) subjectMap.get(name);
					List<StringMap> gradeList = (List<StringMap>) dataMap.get("grade");
					for(StringMap item : gradeList) {
						// contains compares the maps by their entries. If subjects A and B both
						// list {name: G1, value: 1}, only one G1 row is added, and it appears in
						// the order first seen.
						if(!mListItems.contains(item)) {
							mListItems.add(item);//添加不重复的年级数据
						}
					}
				}
			} else {
				for(String name : subjectNameSet) {//遍历科目名字的集合
					// Only the first matching subject is used, after which the loop stops. If no
					// key matches, mListItems stays empty and the list shows no rows.
					if(subjectName.equals(name)) {//判断是否是上一页面取出的科目名字
						//存放年级的集合
						List<StringMap> gradeList = (List<StringMap>) ((StringMap)subjectMap.get(name)).get("grade");
						mListItems.addAll(gradeList);//添加该科目的年级数据
						break;
					}
				}
			}
			//设置适配器
			mAdapter = new ChooseGradeListAdapter(this, mListItems, R.layout.item_text);
			lvFilterItem.setAdapter(mAdapter);
			// The adapter is built over mListItems, the same list that itemClick indexes by
			// position.
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void operation() {
		
	}

	@Override
	protected void onStop() {	
		super.onStop();
	}
	
	protected void onDestroy() {
		header = null;
		lvFilterItem = null;
		mListItems = null;
		mAdapter = null;
		System.gc();
		super.onDestroy();
	};
	
	
	/**
	 * 列表item的点击事件
	 */
	@OnItemClick(R.id.lvFilterItem)
	public void itemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(this, MainActivity.class);
		Bundle bundle = new Bundle();
		// The value and the name come from the same grade map at the tapped position, so the code
		// and the name always belong to the same grade.
		bundle.putString("gradeCode", (String)mListItems.get(position).get("value"));//保存年级编码
		bundle.putString("gradeName", (String)mListItems.get(position).get("name"));//保存年级名称
		intent.putExtras(bundle);
		setResult(RESULT_OK, intent);
		finish();
	}
}

/*
 * Lists the reviews carried inside the tutor JSON passed by the detail screen. Gson parses the
 * JSON into a StringMap, and its evaluationList is handed to EvaluateListAdapter along with the
 * screen width and height and the item_evaluate row layout. The header shows the comments title
 * and closes the screen on back.
 */
package com.galbebex.mobile.activity.home;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.internal.StringMap;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.galbebex.mobile.R;
import com.galbebex.mobile.adapter.EvaluateListAdapter;
import com.galbebex.mobile.base.BaseActivity;
import com.galbebex.mobile.model.ScreenMessage;
import com.galbebex.mobile.view.HeaderOnlyBackButtonView;

import java.util.ArrayList;
import java.util.List;

/**
 * 老师的评价列表：数据来自详情页传来的老师信息（extra "tutorInfo"）
 */
public class EvaluateListActivity extends BaseActivity {

	@ViewInject(R.id.header)
	private HeaderOnlyBackButtonView header;

	@ViewInject(R.id.lvEvaluate)
	private ListView lvEvaluate;

	@ViewInject(R.id.tvNoEvaluate)
	private TextView tvNoEvaluate;

	@Override
	public void onCreateImpl(Bundle savedInstanceState) {
		setContentView(R.layout.activity_evaluate_list);
		ViewUtils.inject(this);
	}

	@Override
	public void init() {
		header.setCallback(new HeaderOnlyBackButtonView.HeaderCallback() {

			@Override
			public void setTitle(TextView tvTitle) {
				tvTitle.setText(R.string.comments);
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
	}

	@SuppressWarnings("unchecked")
	@Override
	public void operation() {
		// 详情未加载完时传来的是 "null"
		StringMap tutorInfo = new Gson().fromJson(getIntent().getStringExtra("tutorInfo"), StringMap.class);
		// The list starts empty, so a null tutorInfo, produced when the extra was the JSON text
		// null, still gives the adapter zero rows instead of a null source.
		List<StringMap> evaluationList = new ArrayList<StringMap>();
		if (tutorInfo != null) {
			evaluationList = (List<StringMap>) tutorInfo.get("evaluationList");
		}

		// 没有评价时显示“暂无评价”
		lvEvaluate.setEmptyView(tvNoEvaluate);
		// The screen size is measured here and passed to the adapter's constructor.
		ScreenMessage sm = baseUtil.getScreenMessage(this);
		lvEvaluate.setAdapter(new EvaluateListAdapter(this, evaluationList, R.layout.item_evaluate,
				sm.getWidth(), sm.getHeight()));
	}
}

/*
 * Lists nine subjects. Tapping one records the subject's id and name, then opens
 * ChooseGradeActivity for a result. When that screen returns RESULT_OK with a grade,
 * onActivityResult opens TeacherListActivity carrying both the subject and the grade. The subject
 * fields are kept in the instance-state bundle, so they are still available if the activity is
 * rebuilt while the grade screen is in front.
 */
package com.galbebex.mobile.activity.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.galbebex.mobile.R;
import com.galbebex.mobile.activity.me.ChooseGradeActivity;
import com.galbebex.mobile.base.BaseActivity;
import com.galbebex.mobile.tools.ResourceUtil;
import com.galbebex.mobile.view.HeaderOnlyBackButtonView;

/**
 * 更多学科
 */
public class MoreSubjectActivity extends BaseActivity{
	@ViewInject(R.id.header)
	private HeaderOnlyBackButtonView header;
	@ViewInject(R.id.rlChiness)
	private RelativeLayout rlChiness;
	@ViewInject(R.id.rlMath)
	private RelativeLayout rlMath;
	@ViewInject(R.id.rlEnglish)
	private RelativeLayout rlEnglish;
	@ViewInject(R.id.rlPhysics)
	private RelativeLayout rlPhysics;
	@ViewInject(R.id.rlChemistry)
	private RelativeLayout rlChemistry;
	@ViewInject(R.id.rlBiology)
	private RelativeLayout rlBiology;
	@ViewInject(R.id.rlGeography)
	private RelativeLayout rlGeography;
	@ViewInject(R.id.rlPolitical)
	RelativeLayout rlPolitical;
	@ViewInject(R.id.rlHistory)
	RelativeLayout rlHistory;
	
	/**
	 * The subject is kept in fields because onActivityResult needs it after ChooseGradeActivity
	 * returns; they are saved with the instance state. Only the name is sent to that screen.
	 */
	private String subjectName;

	/**
	 * Looked up from the subject's Chinese label through baseUtil.getSubjectIdByName at click
	 * time, and later sent as the "subjectId" extra.
	 */
	private String subjectId;
	/**
	 * Request code passed with the grade screen's startActivityForResult.
	 */
	private final int REQUEST_SUBJECT = 1;
	
	@Override
	public void onCreateImpl(Bundle savedInstanceState) {
		setContentView(R.layout.activity_more_subject);
		ViewUtils.inject(this);
		// On a fresh start the bundle is null, so both fields stay null until a subject is tapped.
		if (savedInstanceState != null) {
			subjectId = savedInstanceState.getString("subjectId");
			subjectName = savedInstanceState.getString("subjectName");
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Keys must match those read back in onCreateImpl.
		outState.putString("subjectId", subjectId);
		outState.putString("subjectName", subjectName);
	}

	@Override
	public void init() {
		header.setCallback(new HeaderOnlyBackButtonView.HeaderCallback() {

			@Override
			public void setTitle(TextView tvTitle) {
				tvTitle.setText(ResourceUtil.getStringByID(MoreSubjectActivity.this, R.string.subject_more));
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

	@Override
	public void operation() {
	
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
		// Drops the references to the injected views before super.onDestroy; System.gc() is only a
		// request to the runtime.
		header = null;
		rlChiness = null;
		rlMath = null;
		rlEnglish = null;
		rlPhysics = null;
		rlChemistry = null;
		rlBiology = null;
		rlGeography = null;
		rlHistory = null;
		rlPolitical = null;
		System.gc();
		super.onDestroy();
	}
	
	/**
	 * 页面点击事件
	 */
	@OnClick(value={R.id.rlChiness, R.id.rlMath, R.id.rlEnglish, R.id.rlPhysics,
			R.id.rlChemistry, R.id.rlBiology, R.id.rlGeography, R.id.rlHistory, R.id.rlPolitical})
	public void click(View v){
		Intent intent = null;
		// Each case sets the id and name from the same Chinese label and builds the same kind of
		// intent; only the label differs. Tapping the math row, for example, stores "数学" and
		// whatever id baseUtil returns for it. The annotation lists exactly the nine ids these
		// cases handle.
		switch(v.getId()){
		case R.id.rlChiness:
			subjectId = baseUtil.getSubjectIdByName(this, "语文");
			subjectName = "语文";
			intent = new Intent(this, ChooseGradeActivity.class);
			intent.putExtra("subjectName", subjectName);
			break;
		case R.id.rlMath:
			subjectId = baseUtil.getSubjectIdByName(this, "数学");
			subjectName = "数学";
			intent = new Intent(this, ChooseGradeActivity.class);
			intent.putExtra("subjectName", subjectName);
			break;
		case R.id.rlEnglish:
			subjectId = baseUtil.getSubjectIdByName(this, "英语");
			subjectName = "英语";
			intent = new Intent(this, ChooseGradeActivity.class);
			intent.putExtra("subjectName", subjectName);
			break;
		case R.id.rlPhysics:
			subjectId = baseUtil.getSubjectIdByName(this, "物理");
			subjectName = "物理";
			intent = new Intent(this, ChooseGradeActivity.class);
			intent.putExtra("subjectName", subjectName);
			break;
		case R.id.rlChemistry:
			subjectId = baseUtil.getSubjectIdByName(this, "化学");
			subjectName = "化学";
			intent = new Intent(this, ChooseGradeActivity.class);
			intent.putExtra("subjectName", subjectName);
			break;
		case R.id.rlBiology:
			subjectId = baseUtil.getSubjectIdByName(this, "生物");
			subjectName = "生物";
			intent = new Intent(this, ChooseGradeActivity.class);
			intent.putExtra("subjectName", subjectName);
			break;
		case R.id.rlGeography:
			subjectId = baseUtil.getSubjectIdByName(this, "地理");
			subjectName = "地理";
			intent = new Intent(this, ChooseGradeActivity.class);
			intent.putExtra("subjectName", subjectName);
			break;
		case R.id.rlHistory:
			subjectId = baseUtil.getSubjectIdByName(this, "历史");
			subjectName = "历史";
			intent = new Intent(this, ChooseGradeActivity.class);
			intent.putExtra("subjectName", subjectName);
			break;
		case R.id.rlPolitical:
			subjectId = baseUtil.getSubjectIdByName(this, "政治");
			subjectName = "政治";
			intent = new Intent(this, ChooseGradeActivity.class);
			intent.putExtra("subjectName", subjectName);
			break;
		}
		// The chosen grade comes back through onActivityResult.
		startActivityForResult(intent, REQUEST_SUBJECT);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent){
		// Every RESULT_OK result is treated as a grade choice, and the grade name and code are
		// read from the returned extras.
		if(resultCode == RESULT_OK){
			Bundle bundle = intent.getExtras();
			String gradeName = bundle.getString("gradeName");
			String gradeCode = bundle.getString("gradeCode");
			// The grade travels as "year" and "yearId", next to the subject fields kept from the
			// earlier click.
			Intent infoIntent = new Intent(this, TeacherListActivity.class);
			infoIntent.putExtra("subjectId", subjectId);
			infoIntent.putExtra("subjectName", subjectName);
			infoIntent.putExtra("year", gradeName);
			infoIntent.putExtra("yearId", gradeCode);
			startActivity(infoIntent);
		}
	}
}

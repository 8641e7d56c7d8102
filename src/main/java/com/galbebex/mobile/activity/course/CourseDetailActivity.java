/*
 * Shows one booked lesson passed in through the launching intent and lets the user act on it.
 * onCreateImpl inflates the layout, injects the annotated views and calls init. init fills the
 * text fields from the Course and uses its course state to pick the status icon, label, background
 * and visible action buttons. Clicks routed through clickTab either open the appeal screen or show
 * a confirmation dialog. That dialog's confirm button posts the course id to a server action,
 * toasts the outcome and closes the screen. The Course, context, fragment manager and decoded
 * status bitmap are set in init and shared by the click handlers and onDestroy.
 */
package com.galbebex.mobile.activity.course;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.ta.utdid2.android.utils.StringUtils;
import com.galbebex.mobile.R;
import com.galbebex.mobile.base.BaseActivity;
import com.galbebex.mobile.substance.Course;
import com.galbebex.mobile.substance.ResultModel;
import com.galbebex.mobile.tools.BaseUtil;
import com.galbebex.mobile.tools.Constant;
import com.galbebex.mobile.tools.XUtil;
import com.galbebex.mobile.view.AlertDialog;
import com.galbebex.mobile.view.HeaderOnlyBackButtonView;

import java.util.HashMap;
import java.util.Map;

/**
 * Activity whose views are bound by the ViewInject annotations; every injected field is null until
 * ViewUtils.inject runs in onCreateImpl.
 */
public class CourseDetailActivity extends BaseActivity {

	@ViewInject(R.id.tvStatus)
	TextView tvStatus;

	@ViewInject(R.id.btCourse1)
	Button bt1;

	@ViewInject(R.id.btCourse2)
	Button bt2;

	@ViewInject(R.id.btCourse3)
	Button bt3;

	@ViewInject(R.id.btCourse4)
	Button bt4;

	@ViewInject(R.id.btCourse5)
	Button bt5;

	@ViewInject(R.id.tvSalary)
	TextView tvSalary;

	@ViewInject(R.id.feedback)
	private LinearLayout feedback;

	@ViewInject(R.id.header)
	private HeaderOnlyBackButtonView header;

	@ViewInject(R.id.relayout)
	private RelativeLayout relativeLayout;

	@ViewInject(R.id.ivStatus)
	ImageView ivStatus;

	@ViewInject(R.id.tvAllPay)
	TextView tvAllPay;

	@ViewInject(R.id.tvPayTime)
	TextView tvPayTime;

	@ViewInject(R.id.tvSubject)
	private TextView tvSubject;

	@ViewInject(R.id.ivHeader)
	ImageView ivHeader;

	@ViewInject(R.id.btnBack)
	private ImageView btnBack;

	@ViewInject(R.id.tvCourseName)
	TextView tvCourseName;

	@ViewInject(R.id.tvSalary2)
	TextView tvSalary2;

	@ViewInject(R.id.tvSalary5)
	TextView tvSalary5;

	@ViewInject(R.id.tvSalary9)
	TextView tvSalary9;

	@ViewInject(R.id.tvSalary10)
	TextView tvSalary10;

	@ViewInject(R.id.textView1)
	TextView textView1;

	@ViewInject(R.id.textView2)
	TextView textView2;

	@ViewInject(R.id.tvOrderNumber)
	TextView tvCourseNumber;

	@ViewInject(R.id.tvCourseSubject)
	TextView tvCourseSubject;

	/**
	 * Course read from the intent extra in init; its course id is the only parameter that every
	 * server request in clickTab sends.
	 */
	private Course course;
	private FragmentManager fragmentManager;
	private Context mContext;
	/**
	 * Status icon decoded in init for states 0 to 8; it stays null for any other state and is
	 * passed to recycleBitmap in onDestroy.
	 */
	private Bitmap bitmap;
	BaseUtil baseUtil = new BaseUtil();
	XUtil xUtil = new XUtil(); // 多处使用

	@Override
	public void onCreateImpl(Bundle savedInstanceState) {
		// The content view has to be set before ViewUtils.inject, which looks up each annotated id
		// in it, and init then reads those injected fields, so these three calls must stay in this
		// order.
		setContentView(R.layout.activity_course_detail);
		ViewUtils.inject(this);
		init();
	}

	@Override
	public void init() {
		// The header's own back control only finishes the activity, the same result as the
		// separate btnBack handler in click.
		header.setCallback(new HeaderOnlyBackButtonView.HeaderCallback() {

			@Override
			public void setTitle(TextView tvTitle) {
				tvTitle.setText("约课详情");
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
		// The launching intent must carry a Serializable Course under the key course, because
		// everything below dereferences it.
		course = (Course) getIntent().getSerializableExtra("course");

		// The avatar request is skipped when the picture address is empty, leaving ivHeader with
		// whatever the layout sets.
		if (!StringUtils.isEmpty(course.getPictureAddress()))
			xUtil.displayImage(this, ivHeader, course.getPictureAddress(), Constant.UNKNOWN_SEX, Constant.CLIENT_TEACHER);
		tvCourseName.setText(course.getTutorName() + "");// 教师名
		tvSalary2.setText("本次课酬：¥" + course.getCoursePrice());
		tvSalary5.setText("时间:" + course.getCourseTime());
		tvSalary9.setText("地点:" + course.getAddress());
		tvSalary10.setText("教室:" + course.getRoomName());
		tvCourseNumber.setText("");
		tvCourseSubject.setText(course.getCourseName());
		// An empty feedback string hides the whole feedback block, so the block only appears once
		// feedback text exists.
		if (course.getFeedback().equals("")) {
			feedback.setVisibility(View.GONE);
		} else {
			textView2.setText(course.getFeedback());
		}

		tvCourseNumber.setText("约课单编号:" + course.getSeriesNumber());
		tvAllPay.setText("上课时间:" + course.getCourseTime());
		tvPayTime.setText("本次课酬" + course.getCoursePrice());
		// clickTab builds its dialogs and request callbacks from these two values, so any click
		// relies on init having run first.
		mContext = this;
		fragmentManager = getSupportFragmentManager();
		// Each state from 0 to 8 gives header and relativeLayout the same background so the two
		// areas match. A state outside 0 to 8 falls to default and keeps the layout's own icon,
		// texts, colors and buttons.
		switch (course.getCourseState()) { // 按约课状态设置图标、文字、颜色和按钮
		case 0: // 开课前
			bitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.ic_course_1);
			ivStatus.setImageBitmap(bitmap);
			tvSalary.setText("开课前");
			tvStatus.setText("开课前");
			header.setBackgroundResource(R.color.lightbluegreen);
			relativeLayout.setBackgroundResource(R.color.lightbluegreen);
			// All five buttons are hidden first so that only the ones selected by the time type
			// below become visible.
			bt1.setVisibility(View.GONE);
			bt2.setVisibility(View.GONE);
			bt3.setVisibility(View.GONE);
			bt4.setVisibility(View.GONE);
			bt5.setVisibility(View.GONE);
			// The time type must be a decimal integer string, or parseInt throws
			// NumberFormatException. Any value other than 0, 1 or 2 leaves all five buttons
			// hidden. For example, time type 1 shows bt4 and bt5, which clickTab maps to the
			// remove and confirm actions.
			switch (Integer.parseInt(course.getTimeType())) {
			case 0: // 撤销
				bt1.setVisibility(View.VISIBLE);
				break;
			case 1: // 撤销、确认修改
				bt4.setVisibility(View.VISIBLE);
				bt5.setVisibility(View.VISIBLE);
				break;
			case 2: // 撤销
				bt4.setVisibility(View.VISIBLE);
				break;
			}
			break;
		case 1:// 上课中
			// Uses the same icon as state 0 but shows no action buttons at all.
			bitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.ic_course_1);
			ivStatus.setImageBitmap(bitmap);
			tvSalary.setText("上课中");
			tvStatus.setText("上课中");
			bt1.setVisibility(View.GONE);
			bt2.setVisibility(View.GONE);
			bt3.setVisibility(View.GONE);
			bt4.setVisibility(View.GONE);
			bt5.setVisibility(View.GONE);
			header.setBackgroundColor(0xFFFBA02A);
			relativeLayout.setBackgroundColor(0xFFFBA02A);
			break;
		case 2:// 已下课
			bitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.ic_course_2);
			ivStatus.setImageBitmap(bitmap);
			tvSalary.setText("已下课");
			tvStatus.setText("已下课");
			bt1.setVisibility(View.GONE);
			// State 2 is the only state that shows bt2 and bt3, the appeal and pay-confirmation
			// entries in clickTab.
			bt2.setVisibility(View.VISIBLE);
			bt3.setVisibility(View.VISIBLE);
			bt4.setVisibility(View.GONE);
			bt5.setVisibility(View.GONE);
			header.setBackgroundColor(0xFF808080);
			relativeLayout.setBackgroundColor(0xFF808080);
			break;
		case 3:// 已付款
			bitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.ic_course_3);
			ivStatus.setImageBitmap(bitmap);
			tvSalary.setText("已付款");
			tvStatus.setText("已付款");
			bt1.setVisibility(View.GONE);
			bt2.setVisibility(View.GONE);
			bt3.setVisibility(View.GONE);
			bt4.setVisibility(View.GONE);
			bt5.setVisibility(View.GONE);
			header.setBackgroundResource(R.color.lightbluegreen);
			relativeLayout.setBackgroundResource(R.color.lightbluegreen);
			break;
		case 4:// 申诉中
			bitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.ic_course_4);
			ivStatus.setImageBitmap(bitmap);
			tvSalary.setText("申诉中");
			tvStatus.setText("申诉中");
			bt1.setVisibility(View.GONE);
			bt2.setVisibility(View.GONE);
			bt3.setVisibility(View.GONE);
			bt4.setVisibility(View.GONE);
			bt5.setVisibility(View.GONE);
			header.setBackgroundColor(0xFF8B0000);
			relativeLayout.setBackgroundColor(0xFF8B0000);
			break;
		case 5:// 已撤销
			bitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.ic_course_3);
			ivStatus.setImageBitmap(bitmap);
			tvSalary.setText("已撤销");
			tvStatus.setText("已撤销");
			bt1.setVisibility(View.GONE);
			bt2.setVisibility(View.GONE);
			bt3.setVisibility(View.GONE);
			bt4.setVisibility(View.GONE);
			bt5.setVisibility(View.GONE);
			header.setBackgroundColor(0xFF8B0000);
			relativeLayout.setBackgroundColor(0xFF8B0000);
			break;
		case 6:// 老师更改时间
			bitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.ic_course_5);
			ivStatus.setImageBitmap(bitmap);
			tvSalary.setText("老师更改时间");
			tvStatus.setText("老师更改时间");
			bt1.setVisibility(View.GONE);
			bt2.setVisibility(View.GONE);
			bt3.setVisibility(View.GONE);
			// State 6 shows the same bt4 and bt5 pair as state 0 with time type 1, so the user can
			// remove the booking or confirm the change.
			bt4.setVisibility(View.VISIBLE);
			bt5.setVisibility(View.VISIBLE);
			header.setBackgroundResource(R.color.lightbluegreen);
			relativeLayout.setBackgroundResource(R.color.lightbluegreen);
			break;
		case 7:// 已退款
			bitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.ic_course_3);
			ivStatus.setImageBitmap(bitmap);
			tvSalary.setText("已退款");
			tvStatus.setText("已退款");
			bt1.setVisibility(View.GONE);
			bt2.setVisibility(View.GONE);
			bt3.setVisibility(View.GONE);
			bt4.setVisibility(View.GONE);
			bt5.setVisibility(View.GONE);
			header.setBackgroundColor(0xFF8B0000);
			relativeLayout.setBackgroundColor(0xFF8B0000);
			break;
		case 8:// 申诉后付款
			bitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.ic_course_3);
			ivStatus.setImageBitmap(bitmap);
			tvSalary.setText("申诉后付款");
			tvStatus.setText("申诉后付款");
			bt1.setVisibility(View.GONE);
			bt2.setVisibility(View.GONE);
			bt3.setVisibility(View.GONE);
			bt4.setVisibility(View.GONE);
			bt5.setVisibility(View.GONE);
			header.setBackgroundColor(0xFF8B0000);
			relativeLayout.setBackgroundColor(0xFF8B0000);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Only delegates and saves nothing, so a recreated activity rebuilds its views from the
		// intent through init.
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		// Teardown runs in this order: xUtil's loading dialog is dismissed and the status bitmap
		// from init is recycled, both before the superclass finishes destroying the activity.
		xUtil.dimissLoadingDialog();
		baseUtil.recycleBitmap(bitmap);
		super.onDestroy();
	}


	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	// 后退按钮返回上级
	@OnClick(R.id.btnBack)
	public void click(View v) {
		// Only btnBack is bound to this handler, so the switch has a single case.
		switch (v.getId()) {

		case R.id.btnBack:
			finish();
			break;
		}
	}

	@OnClick({ R.id.btCourse4, R.id.btCourse1, R.id.btCourse2,
			R.id.btCourse3, R.id.btCourse5, R.id.textView1, R.id.textView2,
			R.id.tvCourseClassStart })
	public void clickTab(View v) {
		// Assigned only by the four dialog branches; the appeal branch never uses it.
		AlertDialog alertDialog;

		// textView1, textView2 and tvCourseClassStart are bound here too but match no case, so
		// clicking them does nothing.
		switch (v.getId()) {

		// btCourse4 and btCourse1 run the same remove flow; which of the two is visible depends on
		// the state and time type handled in init.
		case R.id.btCourse4: // 撤销约课
			alertDialog = AlertDialog
					.createBuilder(mContext, fragmentManager)
					.setDialogTitle("撤销约课")
					.setDialogContent("是否确认撤销约课")
					.setCancelButtonTitle("取消")
					.setOtherButtonTitles("撤销约课")
					.setCancelableOnTouchOutside(false).show();
			// The listener is attached after show. Only the confirm button starts the request, and
			// the dismiss callback does nothing.
			alertDialog.setAlertDialogListener(new AlertDialog.AlertDialogListener() {

				// index is ignored because the dialog has a single other button.
				@Override
				public void onOtherButtonClick(AlertDialog inputDialog,
						int index) {
					Map<String, Object> paramsMap = new HashMap<String, Object>();
					paramsMap.put("courseId", course.getCourseId());
					xUtil.sendRequestByPost(mContext,
							XUtil.setMethod("/course.action?action=remove"),
							paramsMap, new XUtil.PostCallbackIA() {
								@Override
								public <T> void onSuccess(
										ResponseInfo<T> responseInfo) {
									Gson gson = new Gson();
									// The response result is cast to String and parsed as a
									// ResultModel. The code is compared with the string 200, and
									// any other code shows the server's content text instead.
									ResultModel resultModel = gson.fromJson(
											(String) responseInfo.result,
											ResultModel.class);
									if (resultModel.getCode().equals("200")) {
										baseUtil.makeText(mContext, "撤销约课成功");
									} else {
										baseUtil.makeText(mContext,
												resultModel.getContent());
									}
									// The screen closes after any parsed response, success or not,
									// returning the user to the previous screen.
									finish();
								}

								@Override
								public void onFailure(HttpException error,
										String msg) {
									// A transport failure only shows the network error toast and
									// keeps this screen open for another attempt.
									baseUtil.makeText(mContext,
											Constant.NETWORK_ERROR);
								}

							});
				}

				@Override
				public void onDismiss(AlertDialog alertDialog, boolean cancel) {

				}

			});

			break;

		// Same dialog, endpoint and result handling as the btCourse4 branch.
		case R.id.btCourse1:// 撤销约课
			alertDialog = AlertDialog
					.createBuilder(mContext, fragmentManager)
					.setDialogTitle("撤销约课")
					.setDialogContent("是否确认撤销约课")
					.setCancelButtonTitle("取消")
					.setOtherButtonTitles("撤销约课")
					.setCancelableOnTouchOutside(false).show();
			alertDialog.setAlertDialogListener(new AlertDialog.AlertDialogListener() {

				@Override
				public void onOtherButtonClick(AlertDialog inputDialog,
						int index) {
					Map<String, Object> paramsMap = new HashMap<String, Object>();
					paramsMap.put("courseId", course.getCourseId());
					xUtil.sendRequestByPost(mContext,
							XUtil.setMethod("/course.action?action=remove"),
							paramsMap, new XUtil.PostCallbackIA() {
								@Override
								public <T> void onSuccess(
										ResponseInfo<T> responseInfo) {
									Gson gson = new Gson();
									ResultModel resultModel = gson.fromJson(
											(String) responseInfo.result,
											ResultModel.class);
									if (resultModel.getCode().equals("200")) {
										baseUtil.makeText(mContext, "撤销约课成功");
									} else {
										baseUtil.makeText(mContext,
												resultModel.getContent());
									}
									finish();
								}

								@Override
								public void onFailure(HttpException error,
										String msg) {
									baseUtil.makeText(mContext,
											Constant.NETWORK_ERROR);
								}

							});
				}

				@Override
				public void onDismiss(AlertDialog alertDialog, boolean cancel) {

				}

			});

			break;
		case R.id.btCourse2:// 申诉约课，跳转申诉页
			// Passes only the course id to CourseAppealActivity, then finishes this screen so
			// going back from the appeal page skips it.
			Intent intent = new Intent(mContext, CourseAppealActivity.class);
			intent.putExtra("courseId", course.getCourseId());
			mContext.startActivity(intent);
			finish();
			break;

		case R.id.btCourse3: // 确认课酬
			alertDialog = AlertDialog
					.createBuilder(mContext, fragmentManager)
					.setDialogTitle("确认课酬")
					.setDialogContent("是否确认课酬")
					.setCancelButtonTitle("取消")
					.setOtherButtonTitles("确认课酬")
					.setCancelableOnTouchOutside(false).show();
			alertDialog.setAlertDialogListener(new AlertDialog.AlertDialogListener() {

				@Override
				public void onOtherButtonClick(AlertDialog inputDialog,
						int index) {
					Map<String, Object> paramsMap = new HashMap<String, Object>();
					paramsMap.put("courseId", course.getCourseId());
					// Posts to the pay action of courseUpdate instead of the course remove action;
					// result handling matches the remove flow.
					xUtil.sendRequestByPost(mContext,
							XUtil.setMethod("/courseUpdate.action?action=pay"),
							paramsMap, new XUtil.PostCallbackIA() {
								@Override
								public <T> void onSuccess(
										ResponseInfo<T> responseInfo) {
									Gson gson = new Gson();
									ResultModel resultModel = gson.fromJson(
											(String) responseInfo.result,
											ResultModel.class);
									if (resultModel.getCode().equals("200")) {
										baseUtil.makeText(mContext, "确认课酬成功");
									} else {
										baseUtil.makeText(mContext,
												resultModel.getContent());
									}
									finish();
								}

								@Override
								public void onFailure(HttpException error,
										String msg) {
									baseUtil.makeText(mContext,
											Constant.NETWORK_ERROR);
								}

							});
				}

				@Override
				public void onDismiss(AlertDialog alertDialog, boolean cancel) {

				}

			});

			break;
		case R.id.btCourse5:// 确认修改
			alertDialog = AlertDialog
					.createBuilder(mContext, fragmentManager)
					.setDialogTitle("确认修改")
					.setDialogContent("是否确认修改")
					.setCancelButtonTitle("取消")
					.setOtherButtonTitles("确认修改")
					.setCancelableOnTouchOutside(false).show();
			alertDialog.setAlertDialogListener(new AlertDialog.AlertDialogListener() {

				@Override
				public void onOtherButtonClick(AlertDialog inputDialog,
						int index) {
					Map<String, Object> paramsMap = new HashMap<String, Object>();
					paramsMap.put("courseId", course.getCourseId());
					// Posts to the confirm action of courseUpdate; this button is shown only for
					// state 6, or for state 0 with time type 1.
					xUtil.sendRequestByPost(mContext, XUtil
							.setMethod("/courseUpdate.action?action=confirm"),
							paramsMap, new XUtil.PostCallbackIA() {
								@Override
								public <T> void onSuccess(
										ResponseInfo<T> responseInfo) {
									Gson gson = new Gson();
									ResultModel resultModel = gson.fromJson(
											(String) responseInfo.result,
											ResultModel.class);
									if (resultModel.getCode().equals("200")) {
										baseUtil.makeText(mContext, "确认成功");
									} else {
										baseUtil.makeText(mContext,
												resultModel.getContent());
									}
									finish();
								}

								@Override
								public void onFailure(HttpException error,
										String msg) {
									baseUtil.makeText(mContext,
											Constant.NETWORK_ERROR);
								}

							});
				}

				@Override
				public void onDismiss(AlertDialog alertDialog, boolean cancel) {

				}

			});
			break;
		}
	}

	/**
	 * Overrides the BaseActivity hook with no work, since all setup happens in init.
	 */
	@Override
	public void operation() {

	}

}

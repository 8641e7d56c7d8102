/*
 * Builds one list row per Course, showing its tutor, price, time, place, room and number, and sets
 * which of six action buttons appear from the course state and, for state 0, its time type. Each
 * button either opens another screen with the course or order id, or asks for confirmation in a
 * dialog and then posts the course id to a server action. After every server reply the adapter
 * calls the host's Callback.query, so the host reloads the list rather than the adapter changing
 * it. Rows are recycled through a ViewHolder kept in the view tag, so every bind resets
 * backgrounds, listeners and button visibility.
 */
package com.galbebex.mobile.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.ta.utdid2.android.utils.StringUtils;
import com.galbebex.mobile.R;
import com.galbebex.mobile.activity.course.CourseAppealActivity;
import com.galbebex.mobile.activity.order.OrderEvaluateActivity;
import com.galbebex.mobile.substance.Course;
import com.galbebex.mobile.substance.ResultModel;
import com.galbebex.mobile.tools.BaseUtil;
import com.galbebex.mobile.tools.Constant;
import com.galbebex.mobile.tools.XUtil;
import com.galbebex.mobile.view.AlertDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads rows by index from the list given to the constructor and writes nothing back to it; all
 * changes go through the server and the host's reload.
 */
public class CourseListAdapter extends BaseAdapter {

	private LayoutInflater mInflater; // 获得系统对象
	private Context mContext; // 上下文
	private int mResource; // 布局id
	/**
	 * Holds the caller's list reference, not a copy, so getCount and each row's data follow
	 * whatever that list contains when they run.
	 */
	private List<Course> courseList = new ArrayList<Course>();
	/**
	 * One XUtil instance serves both the image loads and every POST request made from this
	 * adapter.
	 */
	private XUtil xUtil;
	/**
	 * Host hook run after each server reply; it is never called on a network failure.
	 */
	private Callback cb;
	private BaseUtil baseUtil = new BaseUtil();
	/**
	 * Needed by AlertDialog.createBuilder, so the confirmation dialogs can only be shown while
	 * this manager is usable.
	 */
	private FragmentManager fragmentManager;

	/**
	 * The list is stored as given; the empty ArrayList set in the field initializer is always
	 * replaced here.
	 */
	public CourseListAdapter(Context context, List<Course> list, int res, FragmentManager fm,
			Callback cb) {
		mContext = context;
		this.mInflater = LayoutInflater.from(context);
		this.courseList = list;
		this.mResource = res;
		xUtil = new XUtil();
		this.cb = cb;
		this.fragmentManager = fm;
	}

	@Override
	public int getCount() {
		return courseList.size();
	}

	@Override
	public Object getItem(int position) {
		return courseList.get(position);
	}

	@Override
	public long getItemId(final int position) {
		// Every row reports the same id 0, so callers cannot tell rows apart by id, only by
		// position.
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// A null convertView means no recycled row is available, so the layout is inflated once
		// and its child views are looked up once and cached.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			// 用于实例化 xml文件，得到一个view
			convertView = mInflater.inflate(mResource, null);

			viewHolder.ivHeader = (ImageView) convertView
					.findViewById(R.id.ivHeader);
			viewHolder.tvName = (TextView) convertView
					.findViewById(R.id.tvCourseName);
			viewHolder.tvSubject = (TextView) convertView
					.findViewById(R.id.tvCourseSubject);
			viewHolder.tvSalary = (TextView) convertView
					.findViewById(R.id.tvSalary);

			viewHolder.tvSalary2 = (TextView) convertView
					.findViewById(R.id.tvSalary2);

			viewHolder.tvSalary5 = (TextView) convertView
					.findViewById(R.id.tvSalary5);
			viewHolder.tvSalary9 = (TextView) convertView
					.findViewById(R.id.tvSalary9);

			viewHolder.tvSalary10 = (TextView) convertView
					.findViewById(R.id.tvSalary10);

			viewHolder.bt1 = (Button) convertView.findViewById(R.id.btCourse1);
			viewHolder.bt2 = (Button) convertView.findViewById(R.id.btCourse2);
			viewHolder.bt3 = (Button) convertView.findViewById(R.id.btCourse3);
			viewHolder.bt4 = (Button) convertView.findViewById(R.id.btCourse4);
			viewHolder.bt5 = (Button) convertView.findViewById(R.id.btCourse5);
			viewHolder.bt6 = (Button) convertView.findViewById(R.id.btCourse6);
			viewHolder.textView1 = (TextView) convertView
					.findViewById(R.id.textView1);
			viewHolder.ivBaseline3 = (ImageView) convertView.findViewById(R.id.ivBaseline3);
			viewHolder.llback = (LinearLayout) convertView.findViewById(R.id.llback);
			viewHolder.rlback = (RelativeLayout) convertView.findViewById(R.id.rlback);
			// The holder is stored in the tag so the else branch can reuse the lookups; this works
			// only if every recycled view came from this method.
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Listeners are set again on every bind, so a recycled view always acts on the row it now
		// shows, through the captured position.
		// Backgrounds are reset on every bind so a recycled row does not keep an earlier
		// background.
		viewHolder.llback.setBackgroundResource(R.color.abs__background_holo_light);
		viewHolder.rlback.setBackgroundResource(R.color.abs__background_holo_light);
		// bt1 and bt4 show the same dialog and post the same remove action; they differ only in
		// which course states show them.
		viewHolder.bt1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The dialog cannot be closed by touching outside it, so the user must pick cancel
				// or the action button.
				AlertDialog alertDialog = AlertDialog.createBuilder(mContext,
						fragmentManager).setDialogTitle("撤销约课")
						.setDialogContent("是否确认撤销约课").setCancelButtonTitle("取消")
						.setOtherButtonTitles("撤销约课").setCancelableOnTouchOutside(false)
						.show();
				alertDialog.setAlertDialogListener(new AlertDialog.AlertDialogListener() {

					// Cancelling does nothing: no request is sent and the list is not reloaded.
					@Override
					public void onDismiss(AlertDialog inputDialog,
							boolean isCancel) {

					}

					@Override
					public void onOtherButtonClick(AlertDialog inputDialog,
							int index) {
						// The course id is read when the action button is pressed, not when the
						// row was bound, so it is whatever the list holds at this position at that
						// time.
						Map<String, Object> paramsMap = new HashMap<String, Object>();
						paramsMap.put("courseId", courseList.get(position).getCourseId());
						xUtil.sendRequestByPost(mContext, XUtil.setMethod("/course.action?action=remove"), paramsMap, new XUtil.PostCallbackIA() {

							@Override
							public <T> void onSuccess(ResponseInfo<T> responseInfo) {
								Gson gson = new Gson();
								ResultModel resultModel = gson.fromJson((String) responseInfo.result, ResultModel.class);
								if (resultModel.getCode().equals("200")) {
									baseUtil.makeText(mContext, "撤销约课成功");
								}else {
									baseUtil.makeText(mContext, resultModel.getContent());
								}
								// The reload runs after both success and server-side error, so the
								// row's state always comes from the server afterwards.
								cb.query();
							}

							// On a transport failure only the message is shown and the list is not
							// reloaded.
							@Override
							public void onFailure(HttpException error,
									String msg) {
								baseUtil.makeText(mContext, msg);
							}
						});
					}

				});

			}
		});
		viewHolder.bt2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens the appeal screen with the course id under the key "courseId"; no request
				// is sent here.
				Intent intent = new Intent(mContext, CourseAppealActivity.class);
				intent.putExtra("courseId", courseList.get(position).getCourseId());
				mContext.startActivity(intent);
			}
		});
		viewHolder.bt3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Same confirm, post and reload pattern as bt1, but against the pay action with
				// its own texts.
				AlertDialog alertDialog = AlertDialog.createBuilder(mContext,
						fragmentManager).setDialogTitle("确认课酬")
						.setDialogContent("是否确认课酬").setCancelButtonTitle("取消")
						.setOtherButtonTitles("确认课酬").setCancelableOnTouchOutside(false)
						.show();
				alertDialog.setAlertDialogListener(new AlertDialog.AlertDialogListener() {

					@Override
					public void onDismiss(AlertDialog inputDialog,
							boolean isCancel) {
						
					}

					@Override
					public void onOtherButtonClick(AlertDialog inputDialog,
							int index) {
						Map<String, Object> paramsMap = new HashMap<String, Object>();
						paramsMap.put("courseId", courseList.get(position).getCourseId());
						// Posts to the pay action; on code "200" the text "确认课酬成功" is shown,
						// otherwise the server's content.
						xUtil.sendRequestByPost(mContext, XUtil.setMethod("/courseUpdate.action?action=pay"), paramsMap, new XUtil.PostCallbackIA() {
							
							@Override
							public <T> void onSuccess(ResponseInfo<T> responseInfo) {
								Gson gson = new Gson();
								ResultModel resultModel = gson.fromJson((String) responseInfo.result, ResultModel.class);
								if (resultModel.getCode().equals("200")) {
									baseUtil.makeText(mContext, "确认课酬成功");
								}else {
									baseUtil.makeText(mContext, resultModel.getContent());
								}
								cb.query();
							}
							
							@Override
							public void onFailure(HttpException error, String msg) {
								baseUtil.makeText(mContext, msg);
							}
						});
					}
					
				});
			}
		});
		// Listener for bt4, shown for state 0 with time type 1 or 2 and for state 6.
		viewHolder.bt4.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AlertDialog alertDialog = AlertDialog.createBuilder(mContext,
						fragmentManager).setDialogTitle("撤销约课")
						.setDialogContent("是否确认撤销约课").setCancelButtonTitle("取消")
						.setOtherButtonTitles("撤销约课").setCancelableOnTouchOutside(false)
						.show();
				alertDialog.setAlertDialogListener(new AlertDialog.AlertDialogListener() {

					@Override
					public void onDismiss(AlertDialog inputDialog,
							boolean isCancel) {

					}

					@Override
					public void onOtherButtonClick(AlertDialog inputDialog,
							int index) {
						Map<String, Object> paramsMap = new HashMap<String, Object>();
						paramsMap.put("courseId", courseList.get(position).getCourseId());
						// Same remove request as bt1 with the same messages and reload.
						xUtil.sendRequestByPost(mContext, XUtil.setMethod("/course.action?action=remove"), paramsMap, new XUtil.PostCallbackIA() {

							@Override
							public <T> void onSuccess(ResponseInfo<T> responseInfo) {
								Gson gson = new Gson();
								ResultModel resultModel = gson.fromJson((String) responseInfo.result, ResultModel.class);
								if (resultModel.getCode().equals("200")) {
									baseUtil.makeText(mContext, "撤销约课成功");
								}else {
									baseUtil.makeText(mContext, resultModel.getContent());
								}
								cb.query();
							}

							@Override
							public void onFailure(HttpException error,
									String msg) {
								baseUtil.makeText(mContext, msg);
							}
						});
					}

				});
			}
		});
		// bt5 confirms a change; it is shown only for state 0 with time type 1 and for state 6,
		// always beside bt4.
		viewHolder.bt5.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AlertDialog alertDialog = AlertDialog.createBuilder(mContext,
						fragmentManager).setDialogTitle("确认修改")
						.setDialogContent("是否确认修改").setCancelButtonTitle("取消")
						.setOtherButtonTitles("确认修改").setCancelableOnTouchOutside(false)
						.show();
				alertDialog.setAlertDialogListener(new AlertDialog.AlertDialogListener() {

					@Override
					public void onDismiss(AlertDialog inputDialog,
							boolean isCancel) {

					}

					@Override
					public void onOtherButtonClick(AlertDialog inputDialog,
							int index) {
						Map<String, Object> paramsMap = new HashMap<String, Object>();
						paramsMap.put("courseId", courseList.get(position).getCourseId());
						// Posts to the confirm action; code "200" shows "确认成功".
						xUtil.sendRequestByPost(mContext, XUtil.setMethod("/courseUpdate.action?action=confirm"), paramsMap, new XUtil.PostCallbackIA() {
							
							@Override
							public <T> void onSuccess(ResponseInfo<T> responseInfo) {
								Gson gson = new Gson();
								ResultModel resultModel = gson.fromJson((String) responseInfo.result, ResultModel.class);
								if (resultModel.getCode().equals("200")) {
									baseUtil.makeText(mContext, "确认成功");
								}else {
									baseUtil.makeText(mContext, resultModel.getContent());
								}
								cb.query();
							}
							
							@Override
							public void onFailure(HttpException error, String msg) {
								baseUtil.makeText(mContext, msg);
							}
						});
					}
					
				});
			}
		});
		// bt6 opens the evaluation screen with the order id rather than the course id.
		viewHolder.bt6.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, OrderEvaluateActivity.class);
				// The order id is passed under the key "orderId", which OrderEvaluateActivity
				// reads.
				intent.putExtra("orderId", courseList.get(position).getOrderID());
				mContext.startActivity(intent);
			}
		});
		String headerPicture = courseList.get(position).getPictureAddress();
		// The image is loaded only when the address is non-empty; the two constants are passed to
		// displayImage with the address.
		if (!StringUtils.isEmpty(headerPicture)) {
			xUtil.displayImage(mContext, viewHolder.ivHeader, headerPicture, Constant.UNKNOWN_SEX,
					Constant.CLIENT_TEACHER);
		}	
		// Concatenating with an empty string turns a null name into the text "null" instead of
		// throwing.
		viewHolder.tvName.setText(""
				+ courseList.get(position).getTutorName());
		// The price is appended as is, so a price of 120 shows "本次课酬：¥120".
		viewHolder.tvSalary2.setText("本次课酬：¥"
				+ courseList.get(position).getCoursePrice());
		viewHolder.tvSalary5.setText("时间:"
				+ courseList.get(position).getCourseTime());
		viewHolder.tvSalary9.setText("地点:"
				+ courseList.get(position).getAddress());
		viewHolder.tvSalary10.setText("教室:"
				+ courseList.get(position).getRoomName());
		viewHolder.textView1.setText("约课单编号:"
				+ courseList.get(position).getSeriesNumber());
		// Each case sets all six buttons because recycled rows keep the previous row's visibility.
		// A state outside 0 to 8 leaves the buttons as the recycled view had them. The baseline is
		// hidden here and shown only by the states that have it.
		viewHolder.ivBaseline3.setVisibility(View.GONE);
		// The course state picks the status text and which buttons show; states 1, 3, 4, 5, 7 and
		// 8 hide all six buttons and differ only in text.
		switch (courseList.get(position).getCourseState()) {
		case 0:
			// 开课前

			viewHolder.tvSalary.setText("开课前");
			viewHolder.bt1.setVisibility(View.GONE);
			viewHolder.bt2.setVisibility(View.GONE);
			viewHolder.bt3.setVisibility(View.GONE);
			viewHolder.bt4.setVisibility(View.GONE);
			viewHolder.bt5.setVisibility(View.GONE);
			viewHolder.bt6.setVisibility(View.GONE);
			// timeType is a string parsed to an int, so a non-numeric value throws
			// NumberFormatException out of getView; for example "1" shows bt4 and bt5 with the
			// baseline.
			switch (Integer.parseInt(courseList.get(position).getTimeType())) {
			case 0:

				viewHolder.bt1.setVisibility(View.VISIBLE);
				viewHolder.ivBaseline3.setVisibility(View.VISIBLE);
				viewHolder.tvSubject.setText(courseList.get(position).getCourseName());
				break;
			case 1:

				viewHolder.bt4.setVisibility(View.VISIBLE);
				viewHolder.bt5.setVisibility(View.VISIBLE);
				viewHolder.ivBaseline3.setVisibility(View.VISIBLE);
				viewHolder.tvSubject.setText(courseList.get(position).getCourseName());
				break;
			case 2:

				viewHolder.bt4.setVisibility(View.VISIBLE);
				viewHolder.ivBaseline3.setVisibility(View.VISIBLE);
				viewHolder.tvSubject.setText(courseList.get(position).getCourseName());
				break;

			// Any other time type leaves all six buttons hidden, as set just above, and the
			// baseline hidden.
			default:
				viewHolder.tvSubject.setText(courseList.get(position).getCourseName());
				break;
			}
			break;
		case 1:
			// 上课中

			viewHolder.tvSalary.setText("上课中");
			viewHolder.bt1.setVisibility(View.GONE);
			viewHolder.bt2.setVisibility(View.GONE);
			viewHolder.bt3.setVisibility(View.GONE);
			viewHolder.bt4.setVisibility(View.GONE);
			viewHolder.bt5.setVisibility(View.GONE);
			viewHolder.bt6.setVisibility(View.GONE);
			break;
		// After class, bt2 (appeal), bt3 (confirm pay) and bt6 (evaluate) show with the baseline;
		// for example a row with state 2 shows exactly these three.
		case 2:
			// 已下课
			viewHolder.tvSalary.setText("已下课");
			viewHolder.bt1.setVisibility(View.GONE);
			viewHolder.bt2.setVisibility(View.VISIBLE);
			viewHolder.bt3.setVisibility(View.VISIBLE);
			viewHolder.bt6.setVisibility(View.VISIBLE);
			viewHolder.bt4.setVisibility(View.GONE);
			viewHolder.bt5.setVisibility(View.GONE);
			viewHolder.ivBaseline3.setVisibility(View.VISIBLE);
			break;
		case 3:
			// 已付款
			viewHolder.tvSalary.setText("已付款");
			viewHolder.bt1.setVisibility(View.GONE);
			viewHolder.bt2.setVisibility(View.GONE);
			viewHolder.bt3.setVisibility(View.GONE);
			viewHolder.bt4.setVisibility(View.GONE);
			viewHolder.bt5.setVisibility(View.GONE);
			viewHolder.bt6.setVisibility(View.GONE);
			break;
		case 4:
			// 申诉中
			viewHolder.tvSalary.setText("申诉中");
			viewHolder.bt1.setVisibility(View.GONE);
			viewHolder.bt2.setVisibility(View.GONE);
			viewHolder.bt3.setVisibility(View.GONE);
			viewHolder.bt4.setVisibility(View.GONE);
			viewHolder.bt5.setVisibility(View.GONE);
			viewHolder.bt6.setVisibility(View.GONE);
			break;
		case 5:
			// 已撤销
			viewHolder.tvSalary.setText("已撤销");
			viewHolder.bt1.setVisibility(View.GONE);
			viewHolder.bt2.setVisibility(View.GONE);
			viewHolder.bt3.setVisibility(View.GONE);
			viewHolder.bt4.setVisibility(View.GONE);
			viewHolder.bt5.setVisibility(View.GONE);
			viewHolder.bt6.setVisibility(View.GONE);
			break;
		// A teacher time change reuses the state 0, time type 1 layout: bt4 to remove and bt5 to
		// confirm.
		case 6:
			// 老师更改时间
			viewHolder.tvSalary.setText("老师更改时间");
			viewHolder.bt1.setVisibility(View.GONE);
			viewHolder.bt2.setVisibility(View.GONE);
			viewHolder.bt3.setVisibility(View.GONE);
			viewHolder.bt4.setVisibility(View.VISIBLE);
			viewHolder.bt5.setVisibility(View.VISIBLE);
			viewHolder.bt6.setVisibility(View.GONE);
			viewHolder.ivBaseline3.setVisibility(View.VISIBLE);
			break;
		case 7:
			// 已退款
			viewHolder.tvSalary.setText("已退款");
			viewHolder.bt1.setVisibility(View.GONE);
			viewHolder.bt2.setVisibility(View.GONE);
			viewHolder.bt3.setVisibility(View.GONE);
			viewHolder.bt4.setVisibility(View.GONE);
			viewHolder.bt5.setVisibility(View.GONE);
			viewHolder.bt6.setVisibility(View.GONE);
			break;
		case 8:
			// 申诉后付款
			viewHolder.tvSalary.setText("申诉后付款");
			viewHolder.bt1.setVisibility(View.GONE);
			viewHolder.bt2.setVisibility(View.GONE);
			viewHolder.bt3.setVisibility(View.GONE);
			viewHolder.bt4.setVisibility(View.GONE);
			viewHolder.bt5.setVisibility(View.GONE);
			viewHolder.bt6.setVisibility(View.GONE);
			break;

		default:
			break;
		}
		// The subject is set after the switch, so every state, including unknown ones, shows the
		// course name.
		viewHolder.tvSubject.setText(courseList.get(position).getCourseName());
		return convertView;
	}

	/**
	 * Caches the row's child views so recycled rows skip findViewById; fields are filled once when
	 * the row is inflated.
	 */
	class ViewHolder {
		LinearLayout llback;
		RelativeLayout rlback;
		ImageView ivHeader, ivBaseline3;
		TextView tvName;
		TextView tvSubject;
		TextView tvSalary;
		TextView tvSalary2;
		TextView tvSalary5;
		TextView tvSalary9;
		TextView tvSalary10;
		Button bt1;
		Button bt2;
		Button bt3;
		Button bt4;
		Button bt5;
		Button bt6;
		TextView textView1;
	}
	
	/**
	 * Implemented by the host to reload course data after a server action.
	 */
	public interface Callback {
		
		/**
		 * Called on the thread that delivers XUtil's success callback, once per successful reply.
		 */
		void query();
		
	}

}

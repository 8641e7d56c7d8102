/*
 * Adapts a list of Order objects into list rows showing the tutor's head image, the order's name,
 * description, price, quantity, amount paid, any discount and the remaining class hours. Row
 * widgets are found once per inflated view and kept in a ViewHolder stored as the view's tag. Each
 * row's action buttons are rebound on every getView call. When isClick is set, the order state
 * picks which buttons show. Cancel and refund ask for confirmation in an AlertDialog, POST the
 * order id through XUtil, toast the outcome and then call Callback.query so the owner can reload
 * the list.
 */
package com.galbebex.mobile.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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
import com.galbebex.mobile.activity.course.CourseChoiceActivity;
import com.galbebex.mobile.activity.home.TeacherDetailActivity;
import com.galbebex.mobile.activity.order.ChoicePayActivity;
import com.galbebex.mobile.activity.order.OrderEvaluateActivity;
import com.galbebex.mobile.base.BaseActivity;
import com.galbebex.mobile.substance.Order;
import com.galbebex.mobile.substance.PayNeed;
import com.galbebex.mobile.substance.ResultModel;
import com.galbebex.mobile.tools.BaseUtil;
import com.galbebex.mobile.tools.Constant;
import com.galbebex.mobile.tools.XUtil;
import com.galbebex.mobile.view.AlertDialog;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 订单列表适配器
 * 
 *
 */
public class OrderListAdapter extends BaseAdapter {
	/**
	 * Must be a BaseActivity, because the pay button casts it to call setResult and finish on the
	 * hosting screen.
	 */
	private Context mContext;
	private LayoutInflater mInflater;
	/**
	 * Held by reference as passed in, so the owner changes the rows by editing this list and
	 * notifying the adapter.
	 */
	private List<Order> mData;
	/**
	 * Layout resource inflated for each new row; it must contain every view id looked up in
	 * getView.
	 */
	private int mResource;
	/**
	 * When false, the state switch in getView is skipped and button visibility and the status text
	 * stay as the layout or an earlier bind left them.
	 */
	private boolean isClick;
	private XUtil xUtil;
	private BaseUtil baseUtil = new BaseUtil();
	/**
	 * Told to query after a cancel or refund request gets any server response, not after a network
	 * failure.
	 */
	private Callback cb;
	/**
	 * Passed to AlertDialog.createBuilder so the confirmation dialogs can be shown from row
	 * buttons.
	 */
	private FragmentManager fragmentManager;

	public OrderListAdapter(Context context, List<Order> data, int resource,
			boolean isClick, FragmentManager fragmentManager, Callback cb) {
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
		mData = data;
		mResource = resource;
		xUtil = new XUtil();
		this.isClick = isClick;
		this.cb = cb;
		this.fragmentManager = fragmentManager;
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
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder viewHolder;

		// A null convertView means ListView has no row to recycle, so a new one is inflated and
		// its child views are looked up once; a recycled row reuses the holder from its tag.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(mResource, null);

			viewHolder.ivHeader = (ImageView) convertView
					.findViewById(R.id.ivHeader);
			viewHolder.tvName = (TextView) convertView
					.findViewById(R.id.tvOrderName);
			viewHolder.tvSubject = (TextView) convertView
					.findViewById(R.id.tvOrderSubject);
			viewHolder.llCoupon = (LinearLayout) convertView
					.findViewById(R.id.llCoupon);
			viewHolder.tvSalary = (TextView) convertView
					.findViewById(R.id.tvSalary);
			viewHolder.bt1 = (Button) convertView.findViewById(R.id.button1);
			viewHolder.bt2 = (Button) convertView.findViewById(R.id.button2);
			viewHolder.bt3 = (Button) convertView.findViewById(R.id.button3);
			viewHolder.bt4 = (Button) convertView.findViewById(R.id.button4);
			viewHolder.bt5 = (Button) convertView.findViewById(R.id.button5);
			viewHolder.bt6 = (Button) convertView.findViewById(R.id.button6);
			viewHolder.bt7 = (Button) convertView.findViewById(R.id.button7);
			viewHolder.bt8 = (Button) convertView.findViewById(R.id.button8);

			// These look up the same ids as tvName and tvSubject, so both holder fields point to
			// the same TextView.
			viewHolder.tvOrderName = (TextView) convertView
					.findViewById(R.id.tvOrderName);
			viewHolder.tvOrderSubject = (TextView) convertView
					.findViewById(R.id.tvOrderSubject);
			viewHolder.tvSalary5 = (TextView) convertView
					.findViewById(R.id.tvSalary5);
			viewHolder.tvSalary2 = (TextView) convertView
					.findViewById(R.id.tvSalary2);
			viewHolder.tvSalary3 = (TextView) convertView
					.findViewById(R.id.tvSalary3);
			viewHolder.tvSalary4 = (TextView) convertView
					.findViewById(R.id.tvSalary4);
			viewHolder.tvSalary7 = (TextView) convertView
					.findViewById(R.id.tvSalary7);
			viewHolder.tvSalary8 = (TextView) convertView
					.findViewById(R.id.tvSalary8);
			viewHolder.tvStatus = (TextView) convertView
					.findViewById(R.id.tvStatus);
			viewHolder.tv1 = (TextView) convertView.findViewById(R.id.tv1);
			viewHolder.ivBaseline4 = (ImageView) convertView
					.findViewById(R.id.ivBaseline4);
			viewHolder.llback = (LinearLayout) convertView
					.findViewById(R.id.llback);
			viewHolder.rlback = (RelativeLayout) convertView
					.findViewById(R.id.rlback);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Both backgrounds are reset on every bind so a recycled row starts from the same light
		// background.
		viewHolder.llback.setBackgroundResource(R.color.abs__background_holo_light);;
		viewHolder.rlback.setBackgroundResource(R.color.abs__background_holo_light);;
		// Listeners capture position and are reattached on each bind, so a recycled button acts
		// on the row it now shows.
		// 头像
		String headerPicture = mData.get(position).getPictureAddress();
		// The image is requested only for a non-empty address; otherwise the ImageView is left
		// untouched.
		if (!StringUtils.isEmpty(headerPicture)) {
			xUtil.displayImage(mContext, viewHolder.ivHeader, headerPicture, Constant.UNKNOWN_SEX,
					Constant.CLIENT_TEACHER);
		}
		viewHolder.tvName.setText(mData.get(position).getTutorName());
		String surplusTime = mData.get(position).getSurplusTime();
		// The unit text is removed before the prefix is added, e.g. "3课时" becomes "剩余：3";
		// surplusTime must not be null here.
		viewHolder.tv1.setText("剩余：" + surplusTime.replace("课时", ""));
		viewHolder.tvOrderSubject.setText(mData.get(position).getOrderName());
		viewHolder.tvSalary5.setText(mData.get(position).getOrderDescription());
		viewHolder.tvSalary2.setText("¥" + mData.get(position).getOrderPrice());
		viewHolder.tvSalary3.setText("数量:" + mData.get(position).getAmount());
		viewHolder.tvSalary4.setText("¥"
				+ mData.get(position).getActualPayment());
		// The sales code picks the discount line: "0" hides it, "1" labels it as a package
		// discount and "2" as a coupon, both showing the negative salesMoney; another code leaves
		// llCoupon as it was.
		if (mData.get(position).getSales().equals("0")) {
			viewHolder.llCoupon.setVisibility(View.GONE);
		} else if (mData.get(position).getSales().equals("1")) {
			viewHolder.llCoupon.setVisibility(View.VISIBLE);
			viewHolder.tvSalary8.setText("套餐包优惠：");
			viewHolder.tvSalary7.setText("-¥"
					+ mData.get(position).getSalesMoney());
		} else if (mData.get(position).getSales().equals("2")) {
			viewHolder.llCoupon.setVisibility(View.VISIBLE);
			viewHolder.tvSalary8.setText("优惠券：");
			viewHolder.tvSalary7.setText("-¥"
					+ mData.get(position).getSalesMoney());
		}

		// 支付
		viewHolder.bt1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// This intent carries only the isFinish flag as result data for the hosting
				// activity; it is never started.
				Intent i = new Intent(mContext,
						CourseChoiceActivity.class);
				i.putExtra("isFinish", "1");
				((BaseActivity)mContext).setResult(Activity.RESULT_OK,i);
				
				
				Intent intent = new Intent(mContext, ChoicePayActivity.class);
				// The balance is price minus actual payment, formatted to two decimals: orderPrice
				// "120" and actualPayment "100" give "20.00"; both strings must parse as doubles
				// or the click throws NumberFormatException.
				DecimalFormat df = new DecimalFormat("#.00");
				String balance = df.format(Double.parseDouble(mData.get(
						position).getOrderPrice())
						- Double.parseDouble(mData.get(position)
								.getActualPayment()))
						+ "";
				// The actual payment is passed back through Double.parseDouble, so "100" reaches
				// PayNeed as "100.0".
				PayNeed payNeed = new PayNeed(
						mData.get(position).getOrderID(), mData.get(
								position).getOrderName(), mData.get(
								position).getOrderDescription(), balance,
						Double.parseDouble(mData.get(position)
								.getActualPayment())
								+ "",
						mData.get(position).getAmount());
				intent.putExtra("payNeed", payNeed);
				// The payment screen is started before the hosting activity is finished, and the
				// result set above is delivered to that activity's caller.
				mContext.startActivity(intent);
				((BaseActivity) mContext).finish();
			}
		});
		// 撤销
		viewHolder.bt2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Touching outside does not cancel the dialog; only its cancel button or the other
				// button closes it.
				AlertDialog alertDialog = AlertDialog
						.createBuilder(mContext, fragmentManager)
						.setDialogTitle("撤销订单").setDialogContent("是否确认撤销订单")
						.setCancelButtonTitle("取消")
						.setOtherButtonTitles("撤销订单")
						.setCancelableOnTouchOutside(false).show();

				alertDialog.setAlertDialogListener(new AlertDialog.AlertDialogListener() {

					// Runs only for the confirm button; the order id is read from mData at click
					// time, using the position captured by this bind.
					@Override
					public void onOtherButtonClick(AlertDialog inputDialog,
							int index) {
						Map<String, Object> paramsMap = new HashMap<String, Object>();
						paramsMap.put("orderId",
								mData.get(position).getOrderID());
						// The close action takes just the order id as a POST parameter.
						xUtil.sendRequestByPost(mContext,
								XUtil.setMethod("/order.action?action=close"),
								paramsMap, new XUtil.PostCallbackIA() {
									@Override
									public <T> void onSuccess(
											ResponseInfo<T> responseInfo) {
										// The response body is cast to String and parsed into a
										// ResultModel with code and content fields.
										Gson gson = new Gson();
										ResultModel resultModel = gson
												.fromJson(
														(String) responseInfo.result,
														ResultModel.class);
										// Code "200" shows the fixed success text; any other code
										// shows the server's content message.
										if (resultModel.getCode()
												.equals("200")) {
											baseUtil.makeText(mContext, "关闭成功");
										} else {
											baseUtil.makeText(mContext,
													resultModel.getContent());
										}
										// Called after either outcome so the list reloads and
										// shows the order's new state.
										cb.query();
									}

									@Override
									public void onFailure(HttpException error,
											String msg) {
										// On a transport failure only a generic network error
										// toast is shown and the list is not reloaded.
										baseUtil.makeText(mContext,
												Constant.NETWORK_ERROR);
									}
								});
					}

					@Override
					public void onDismiss(AlertDialog inputDialog,
							boolean isCancel) {

					}
				});

			}
		});
		// 预约
		viewHolder.bt3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext,
						CourseChoiceActivity.class);
				// The whole Order is passed as a Serializable extra, so Order must implement
				// Serializable or this cast throws.
				intent.putExtra("order", (Serializable) mData.get(position));
				mContext.startActivity(intent);
			}
		});
		// 退款
		viewHolder.bt4.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Same confirmation flow as cancel, but it posts to the refund action.
				AlertDialog alertDialog = AlertDialog
						.createBuilder(mContext, fragmentManager)
						.setDialogTitle("退款").setDialogContent("是否确认退款")
						.setCancelButtonTitle("取消")
						.setOtherButtonTitles("退款")
						.setCancelableOnTouchOutside(false).show();

				alertDialog.setAlertDialogListener(new AlertDialog.AlertDialogListener() {

					@Override
					public void onOtherButtonClick(AlertDialog inputDialog,
							int index) {
						Map<String, Object> paramsMap = new HashMap<String, Object>();
						paramsMap.put("orderId",
								mData.get(position).getOrderID());
						xUtil.sendRequestByPost(mContext, XUtil
								.setMethod("/order.action?action=refund"),
								paramsMap, new XUtil.PostCallbackIA() {
									@Override
									public <T> void onSuccess(
											ResponseInfo<T> responseInfo) {
										Gson gson = new Gson();
										ResultModel resultModel = gson
												.fromJson(
														(String) responseInfo.result,
														ResultModel.class);
										// Only code "200" shows the success toast; any other
										// code shows the server's content.
										if (!resultModel.getCode()
												.equals("200")) {
											baseUtil.makeText(mContext,
													resultModel.getContent());
										} else {
											baseUtil.makeText(mContext, "退款成功");
										}
										// As with cancel, the owner is asked to reload the list
										// whatever code came back.
										cb.query();
									}

									@Override
									public void onFailure(HttpException error,
											String msg) {
										baseUtil.makeText(mContext,
												Constant.NETWORK_ERROR);
										// The failure message is also written to the log for
										// debugging.
										baseUtil.infoLog(msg);

									}
								});
					}

					@Override
					public void onDismiss(AlertDialog inputDialog,
							boolean isCancel) {

					}
				});

			}
		});
		// 评价
		viewHolder.bt5.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens the evaluation screen for this order, keyed only by its id.
				Intent intent = new Intent(mContext,
						OrderEvaluateActivity.class);
				intent.putExtra("orderId",
						mData.get(position).getOrderID());
				mContext.startActivity(intent);
			}
		});
		// 查看导师
		viewHolder.bt6.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext,
						TeacherDetailActivity.class);
				Bundle bundle = new Bundle();
				// The tutor detail screen reads the tutor id from the Bundle under "tutorId".
				bundle.putString("tutorId", mData.get(position)
						.getTutorId());
				// 向Activity传递Bundle数据
				intent.putExtras(bundle);
				mContext.startActivity(intent);
			}
		});
		// 下课并评价
		viewHolder.bt7.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens the same evaluation screen as the evaluate button, with the same order id
				// extra.
				Intent intent = new Intent(mContext,
						OrderEvaluateActivity.class);
				intent.putExtra("orderId",
						mData.get(position).getOrderID());
				mContext.startActivity(intent);

			}
		});
		// 撤销退款
		viewHolder.bt8.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				baseUtil.makeText(mContext, "撤销退款" + position);
			}
		});

		// Buttons are shown per order state: 0 shows pay and cancel; 1 and 5 show booking and
		// evaluate, plus refund unless isCanRefund is "0"; 4 shows view tutor and
		// finish-with-evaluation; 2 and 3 hide all eight buttons.
		if (isClick) {
			// Every button's visibility is set in each case, because a recycled row may still show
			// buttons from another state.
			switch (mData.get(position).getOrderState()) {
			case 0:// 待付款
				viewHolder.tvSalary.setText("待付款");
				viewHolder.bt1.setVisibility(View.VISIBLE);
				viewHolder.bt2.setVisibility(View.VISIBLE);
				viewHolder.bt3.setVisibility(View.GONE);
				viewHolder.bt4.setVisibility(View.GONE);
				viewHolder.bt5.setVisibility(View.GONE);
				viewHolder.bt6.setVisibility(View.GONE);
				viewHolder.bt7.setVisibility(View.GONE);
				viewHolder.bt8.setVisibility(View.GONE);
				viewHolder.ivBaseline4.setVisibility(View.VISIBLE);
				break;
			case 1:// 已付款（预约）
				viewHolder.tvSalary.setText("已付款");
				viewHolder.bt1.setVisibility(View.GONE);
				viewHolder.bt2.setVisibility(View.GONE);
				viewHolder.bt3.setVisibility(View.VISIBLE);
				// Any value other than "0" counts as refundable, e.g. "1" shows the refund button;
				// isCanRefund must not be null.
				if (!mData.get(position).getIsCanRefund().equals("0")) {
					viewHolder.bt4.setVisibility(View.VISIBLE);
				} else {
					viewHolder.bt4.setVisibility(View.GONE);
				}
				viewHolder.bt5.setVisibility(View.VISIBLE);
				viewHolder.bt6.setVisibility(View.GONE);
				viewHolder.bt7.setVisibility(View.GONE);
				viewHolder.bt8.setVisibility(View.GONE);
				viewHolder.ivBaseline4.setVisibility(View.VISIBLE);
				break;
			case 2:// 已关闭
				viewHolder.tvSalary.setText("已关闭");
				viewHolder.bt1.setVisibility(View.GONE);
				viewHolder.bt2.setVisibility(View.GONE);
				viewHolder.bt3.setVisibility(View.GONE);
				viewHolder.bt4.setVisibility(View.GONE);
				viewHolder.bt5.setVisibility(View.GONE);
				viewHolder.bt6.setVisibility(View.GONE);
				viewHolder.bt7.setVisibility(View.GONE);
				viewHolder.bt8.setVisibility(View.GONE);
				break;
			case 3:// 已退款
				viewHolder.tvSalary.setText("已退款");
				viewHolder.bt1.setVisibility(View.GONE);
				viewHolder.bt2.setVisibility(View.GONE);
				viewHolder.bt3.setVisibility(View.GONE);
				viewHolder.bt4.setVisibility(View.GONE);
				viewHolder.bt5.setVisibility(View.GONE);
				viewHolder.bt6.setVisibility(View.GONE);
				viewHolder.bt7.setVisibility(View.GONE);
				viewHolder.bt8.setVisibility(View.GONE);
				break;
			case 4:// 已完成
				viewHolder.tvSalary.setText("已完成");
				viewHolder.bt1.setVisibility(View.GONE);
				viewHolder.bt2.setVisibility(View.GONE);
				viewHolder.bt3.setVisibility(View.GONE);
				viewHolder.bt4.setVisibility(View.GONE);
				viewHolder.bt5.setVisibility(View.GONE);
				viewHolder.bt6.setVisibility(View.VISIBLE);
				viewHolder.bt7.setVisibility(View.VISIBLE);
				viewHolder.bt8.setVisibility(View.GONE);
				viewHolder.ivBaseline4.setVisibility(View.VISIBLE);
				break;
			case 5:// 进行中（预约）
				viewHolder.tvSalary.setText("进行中");
				viewHolder.bt1.setVisibility(View.GONE);
				viewHolder.bt2.setVisibility(View.GONE);
				viewHolder.bt3.setVisibility(View.VISIBLE);
				if (!mData.get(position).getIsCanRefund().equals("0")) {
					viewHolder.bt4.setVisibility(View.VISIBLE);
				} else {
					viewHolder.bt4.setVisibility(View.GONE);
				}
				viewHolder.bt5.setVisibility(View.VISIBLE);
				viewHolder.bt6.setVisibility(View.GONE);
				viewHolder.bt7.setVisibility(View.GONE);
				viewHolder.bt8.setVisibility(View.GONE);
				viewHolder.ivBaseline4.setVisibility(View.VISIBLE);
				break;
			}
		}
		// tvSubject is the same view as tvOrderSubject, so this writes the order name set earlier
		// again.
		viewHolder.tvSubject.setText(mData.get(position).getOrderName());
		return convertView;
	}

	/**
	 * Caches the row's child views so findViewById runs only when a row is first inflated.
	 */
	class ViewHolder {
		ImageView ivHeader;
		TextView tvName;
		TextView tvSubject;
		LinearLayout llCoupon;
		TextView tvSalary;
		Button bt1;
		Button bt2;
		Button bt3;
		Button bt4;
		Button bt5;
		Button bt6;
		Button bt7;
		Button bt8;

		TextView tvOrderName;
		TextView tvOrderSubject;
		TextView tvSalary5;
		TextView tvSalary2;
		TextView tvSalary3;
		TextView tvSalary4;
		TextView tvSalary7;
		TextView tvSalary8;
		TextView tvStatus;
		// 剩余
		TextView tv1;
		ImageView ivBaseline4;
		LinearLayout llback;
		RelativeLayout rlback;
	}

	/**
	 * Lets the owner reload orders after a cancel or refund request is answered.
	 */
	public interface Callback {
		public void query();
	}

}

/*
 * Shows the details of one order passed in the launching Intent and offers the actions that fit
 * the order's state. onCreate inflates the layout, binds the annotated views and click methods
 * with xUtils ViewUtils, then calls init. init reads the Order, fills the text fields, works out
 * used class hours, shows or hides the discount row, and uses the state switch to pick buttons,
 * colours and the status icon. Button clicks reach clickTab, which either opens another activity
 * and finishes, or asks for confirmation and then posts to the server. The status bitmap decoded
 * in init is kept in a field so onDestroy can recycle it.
 */
package com.galbebex.mobile.activity.order;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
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
import com.umeng.analytics.MobclickAgent;
import com.galbebex.mobile.R;
import com.galbebex.mobile.activity.course.CourseChoiceActivity;
import com.galbebex.mobile.activity.home.TeacherDetailActivity;
import com.galbebex.mobile.substance.Order;
import com.galbebex.mobile.substance.PayNeed;
import com.galbebex.mobile.substance.ResultModel;
import com.galbebex.mobile.tools.BaseUtil;
import com.galbebex.mobile.tools.Constant;
import com.galbebex.mobile.tools.ResourceUtil;
import com.galbebex.mobile.tools.XUtil;
import com.galbebex.mobile.view.HeaderOnlyBackButtonView;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

public class OrderDetailActivity extends FragmentActivity {

	@ViewInject(R.id.tvOrderName)
	TextView tvOrderName;//导师姓名
	@ViewInject(R.id.tvOrderSubject)
	TextView tvOrderSubject;//订单名称
	@ViewInject(R.id.tvSalary5)
	TextView tvSalary5;//订单描述
	@ViewInject(R.id.ivHeader)
	ImageView ivHeader;
	@ViewInject(R.id.tvStatus)
	TextView tvStatus;//订单状态
	@ViewInject(R.id.tvSalary)
	TextView tvSalary;//订单状态
	@ViewInject(R.id.ivStatus)
	ImageView ivStatus;//订单状态
	@ViewInject(R.id.tvSalary2)
	TextView tvSalary2;//课时单价
	@ViewInject(R.id.feedback)
	private LinearLayout feedback;		//反馈的布局
	@ViewInject(R.id.textView2)
	TextView textView2;							//反馈的评论
	@ViewInject(R.id.tvSalary4)
	TextView tvSalary4;//实际支付
	@ViewInject(R.id.tvSalary3)
	TextView tvSalary3;//购买数量
	@ViewInject(R.id.tvAllPay)
	TextView tvAllPay;//总计
	@ViewInject(R.id.tvSalary7)
	TextView tvSalary7;//总课时
	@ViewInject(R.id.tvUsedNum)
	TextView tvUsedNum;//已用课时
	@ViewInject(R.id.tvCouponNum)
	TextView tvCouponNum;//优惠
	@ViewInject(R.id.tvCoupon)
	TextView tvCoupon;//优惠标题
	@ViewInject(R.id.ll_coupon)
	LinearLayout ll_coupon;//优惠
	@ViewInject(R.id.tvOrderNumber)
	TextView tvOrderNumber;//订单编号
	@ViewInject(R.id.tvPayTime)
	TextView tvPayTime;//下单时间
	@ViewInject(R.id.btn1)
	Button bt1;//去付款
	@ViewInject(R.id.btn2)
	Button bt2;//撤销订单
	@ViewInject(R.id.btn3)
	Button bt3;//约课	
	@ViewInject(R.id.btn4)
	Button bt4;//退款
	@ViewInject(R.id.btn5)
	Button bt5;//评价
	@ViewInject(R.id.btn6)
	Button bt6;//再次购买
	@ViewInject(R.id.btn7)
	Button bt7;//评价
	@ViewInject(R.id.btn8)
	Button bt8;//撤销退款
	@ViewInject(R.id.relayout)
	private RelativeLayout relativeLayout;

	@ViewInject(R.id.header)
	private HeaderOnlyBackButtonView header;

	@ViewInject(R.id.btnBack)
	private ImageView btnBack;                        //返回的按钮
	@ViewInject(R.id.tvSubject)
	private TextView tvSubject;                     //标题
	/**
	 * Set once in init from the Intent extra "order". Every click handler reads it, so it must be
	 * non-null before any button is pressed.
	 */
	private Order order;
	/**
	 * Holds the status icon decoded in the state switch, so onDestroy can pass it to
	 * recycleBitmap. It stays null when the state matches none of cases 0 to 5.
	 */
	private Bitmap bitmap;

	/**
	 * Used for toasts, logging and recycling the status bitmap.
	 */
	BaseUtil baseUtil = new BaseUtil();
	/**
	 * Used to load the tutor picture and send the close and refund requests. onDestroy also asks
	 * it to dismiss any loading dialog.
	 */
	XUtil xUtil = new XUtil();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_detail);
		// Must follow setContentView, because injection looks up the @ViewInject ids in the
		// inflated layout and wires the @OnClick methods. init uses those fields right after this.
		ViewUtils.inject(this);
		init();

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Umeng session tracking. Each onResume call here is paired with the onPause call below.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private void init() {
		/**标题栏*/
		header.setCallback(new HeaderOnlyBackButtonView.HeaderCallback() {
			@Override
			public void setTitle(TextView tvTitle) {
				tvTitle.setText(ResourceUtil.getStringByID(
						OrderDetailActivity.this, R.string.order_detail));
			}

			@Override
			public void goBack(LinearLayout btnBack) {
				btnBack.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						finish();
					}
				});
			}
		});

		// The launching code must supply a Serializable Order under "order". If it is missing,
		// order is null and the next line throws.
		order = (Order) getIntent().getSerializableExtra("order");
		// The picture is loaded only when the address is non-empty. Otherwise ivHeader keeps
		// whatever the layout gives it.
		if (!StringUtils.isEmpty(order.getPictureAddress()))
			xUtil.displayImage(this, ivHeader, order.getPictureAddress(), Constant.UNKNOWN_SEX, Constant.CLIENT_TEACHER);

		tvOrderName.setText(order.getTutorName());
		tvOrderSubject.setText(order.getOrderName());
		tvSalary5.setText(order.getOrderDescription());
		tvSalary2.setText("¥" + order.getOrderPrice());
		tvSalary3.setText("数量:" + order.getAmount());
		tvSalary4.setText("¥" + order.getActualPayment());
		tvSalary7.setText(order.getClassHour());
		// Class hours arrive as text with a "课时" suffix, which is stripped before parsing. For
		// example, "10课时" total minus "3课时" remaining gives 7.0, shown as "7.0课时". If any other
		// non-numeric text is left, Double.valueOf throws NumberFormatException.
		String total = order.getClassHour().replace("课时", "");
		String surplusTime = order.getSurplusTime().replace("课时", "");
		double usedNum = Double.valueOf(total) - Double.valueOf(surplusTime);
		tvUsedNum.setText(usedNum + "课时");

		// Sales code "0" hides the discount row. "1" shows it labelled as a package discount, and
		// "2" labels it as a coupon. In both shown cases salesMoney is prefixed with "-¥". Any
		// other code leaves the row as the layout set it.
		if (order.getSales().equals("0")) {
			ll_coupon.setVisibility(View.GONE);
		} else if (order.getSales().equals("1")) {
			ll_coupon.setVisibility(View.VISIBLE);
			tvCouponNum.setText("-¥" + order.getSalesMoney());
			tvCoupon.setText("套餐包优惠：");
		} else if (order.getSales().equals("2")) {
			ll_coupon.setVisibility(View.VISIBLE);
			tvCouponNum.setText("-¥" + order.getSalesMoney());
			tvCoupon.setText("优惠券：");
		}
		// The total shows the actual payment, the same value as tvSalary4, not orderPrice times
		// amount.
		tvAllPay.setText("¥" + order.getActualPayment());

		tvOrderNumber.setText("订单编号:" + order.getOrderNumber());
		tvPayTime.setText("下单时间:" + order.getBuyTime());
		// An empty evaluation hides the whole feedback layout. Otherwise the evaluation text is
		// shown in it.
		if (order.getEvaluate().equals("")) {
			feedback.setVisibility(View.GONE);
		} else {
			textView2.setText(order.getEvaluate());
		}

		/**0:待付款 1:已付款 2:已关闭 3:已退款 4:已完成 5:进行中*/
		switch (order.getOrderState()) {
			case 0:
				tvSalary.setText("待付款");
				tvStatus.setText("待付款");
				bt1.setVisibility(View.VISIBLE);
				bt2.setVisibility(View.VISIBLE);
				header.setBackgroundColor(0xFFFBA02A);
				relativeLayout.setBackgroundColor(0xFFFBA02A);
				bitmap = BitmapFactory.decodeResource(getResources(),
						R.drawable.ic_order_detail_pay);
				ivStatus.setImageBitmap(bitmap);
				break;
			case 1:
				tvSalary.setText("已付款");
				tvStatus.setText("已付款");
				bt3.setVisibility(View.VISIBLE);
				if (!order.getIsCanRefund().equals("0")) {
					bt4.setVisibility(View.VISIBLE);
				}
				bt5.setVisibility(View.VISIBLE);
				// States 1 and 5 take their background from a colour resource. The other states
				// pass an ARGB int directly.
				header.setBackgroundResource(R.color.lightbluegreen);
				relativeLayout.setBackgroundResource(R.color.lightbluegreen);
				bitmap = BitmapFactory.decodeResource(getResources(),
						R.drawable.ic_order_detail_doing);
				ivStatus.setImageBitmap(bitmap);
				break;
			case 2:
				tvSalary.setText("已关闭");
				tvStatus.setText("已关闭");
				bt1.setVisibility(View.GONE);
				bt2.setVisibility(View.GONE);
				bt3.setVisibility(View.GONE);
				bt4.setVisibility(View.GONE);
				bt5.setVisibility(View.GONE);
				bt6.setVisibility(View.GONE);
				bt7.setVisibility(View.GONE);
				bt8.setVisibility(View.GONE);
				header.setBackgroundColor(0xFF8B0000);
				relativeLayout.setBackgroundColor(0xFF8B0000);
				bitmap = BitmapFactory.decodeResource(getResources(),
						R.drawable.ic_order_detail_finish);
				ivStatus.setImageBitmap(bitmap);
				break;
			case 3:
				tvSalary.setText("已退款");
				tvStatus.setText("已退款");
				header.setBackgroundColor(0xFF8B0000);
				relativeLayout.setBackgroundColor(0xFF8B0000);
				bitmap = BitmapFactory.decodeResource(getResources(),
						R.drawable.ic_order_detail_refund);
				ivStatus.setImageBitmap(bitmap);
				break;
			case 4:
				tvSalary.setText("已完成");
				tvStatus.setText("已完成");
				bt6.setVisibility(View.VISIBLE);
				bt7.setVisibility(View.VISIBLE);
				header.setBackgroundColor(0xFF807F80);
				relativeLayout.setBackgroundColor(0xFF807F80);
				bitmap = BitmapFactory.decodeResource(getResources(),
						R.drawable.ic_order_detail_finish);
				ivStatus.setImageBitmap(bitmap);
				break;
			case 5:
				tvSalary.setText("进行中");
				tvStatus.setText("进行中");
				bt3.setVisibility(View.VISIBLE);
				if (!order.getIsCanRefund().equals("0")) {
					bt4.setVisibility(View.VISIBLE);
				}
				bt5.setVisibility(View.VISIBLE);
				header.setBackgroundResource(R.color.lightbluegreen);
				relativeLayout.setBackgroundResource(R.color.lightbluegreen);
				bitmap = BitmapFactory.decodeResource(getResources(),
						R.drawable.ic_order_detail_doing);
				ivStatus.setImageBitmap(bitmap);
			default:
				break;
		}
	}

	/**
	 * Saves nothing extra. On recreation, onCreate runs init again and re-reads the order from the
	 * Intent.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		// Runs before super.onDestroy, so a loading dialog left by a pending close or refund
		// request is dismissed. The status bitmap is also released.
		xUtil.dimissLoadingDialog();
		baseUtil.recycleBitmap(bitmap);
		super.onDestroy();
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	/**点击事件*/
	@OnClick(R.id.btnBack)
	public void click(View v) {
		switch (v.getId()) {
			case R.id.btnBack:
				finish();
				break;
		}
	}

	/**点击事件*/
	@OnClick({R.id.btn1, R.id.btn2, R.id.btn3, R.id.btn4, R.id.btn5, R.id.btn6, R.id.btn7, R.id.btn8})
	public void clickTab(View v) {
		switch (v.getId()) {
			case R.id.btn1://去支付
				// The result intent only carries isFinish "1" back to whoever started this screen
				// for a result. CourseChoiceActivity is named as its target but is not started.
				Intent intent2 = new Intent(OrderDetailActivity.this,
						CourseChoiceActivity.class);
				intent2.putExtra("isFinish", "1");
				setResult(RESULT_OK, intent2);
				Intent intent1 = new Intent(OrderDetailActivity.this,
						ChoicePayActivity.class);
				// The third PayNeed value is orderPrice minus actualPayment, formatted with two
				// decimals. For example, "100" and "80" give "20.00". The "#.00" pattern drops a
				// leading zero, so 0.5 becomes ".50". Both strings must parse as doubles.
				DecimalFormat decimalFormat = new DecimalFormat("#.00");
				PayNeed payNeed = new PayNeed(order.getOrderID(),
						order.getOrderName(), order.getOrderDescription(),
						decimalFormat.format(Double.parseDouble(order
								.getOrderPrice())
								- Double.parseDouble(order
								.getActualPayment())), order.getActualPayment(),
						order.getAmount());
				intent1.putExtra("payNeed", payNeed);
				startActivity(intent1);
				finish();
				break;
			case R.id.btn2://撤销订单
				// Nothing is sent until the user confirms. Confirming posts orderId to the close
				// action and parses the response string into a ResultModel with Gson. Code "200"
				// shows a success toast and finishes. Any other code shows the server's content,
				// and a network failure shows NETWORK_ERROR. In both of those cases the screen
				// stays open.
				new AlertDialog.Builder(OrderDetailActivity.this)
						.setTitle("撤销订单")
						.setMessage("请确认是否撤销该订单")
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								Map<String, Object> paramsMap = new HashMap<String, Object>();
								paramsMap.put("orderId", order.getOrderID());
								xUtil.sendRequestByPost(
										OrderDetailActivity.this,
										XUtil.setMethod("/order.action?action=close"),
										paramsMap, new XUtil.PostCallbackIA() {

											@Override
											public <T> void onSuccess(
													ResponseInfo<T> responseInfo) {
												Gson gson = new Gson();
												ResultModel resultModel = gson
														.fromJson(
																(String) responseInfo.result,
																ResultModel.class);
												if (resultModel.getCode().equals(
														"200")) {
													baseUtil.makeText(
															OrderDetailActivity.this,
															"关闭成功");
													finish();
												} else {
													baseUtil.makeText(
															OrderDetailActivity.this,
															resultModel.getContent());
												}
											}

											@Override
											public void onFailure(
													HttpException error,
													String msg) {
												baseUtil.makeText(
														OrderDetailActivity.this,
														Constant.NETWORK_ERROR);
											}
										});
							}
						})
						.setNegativeButton("返回", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						})
						.show();
				break;
			case R.id.btn3://约课
				// Shows a short toast, then hands the whole Order to CourseChoiceActivity and
				// closes this screen.
				baseUtil.makeText(OrderDetailActivity.this, "约课");
				Intent intent3 = new Intent(OrderDetailActivity.this,
						CourseChoiceActivity.class);
				intent3.putExtra("order", order);
				startActivity(intent3);
				finish();
				break;
			case R.id.btn4://退款
				// Same confirm-then-post flow as closing the order, but it targets the refund
				// action.
				new AlertDialog.Builder(OrderDetailActivity.this)
						.setTitle("退款")
						.setMessage("请确认是否退款")
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								Map<String, Object> paramsMap = new HashMap<String, Object>();
								paramsMap.put("orderId", order.getOrderID());
								xUtil.sendRequestByPost(OrderDetailActivity.this, XUtil.setMethod("/order.action?action=refund"), paramsMap, new XUtil.PostCallbackIA() {

									@Override
									public <T> void onSuccess(ResponseInfo<T> responseInfo) {
										Gson gson = new Gson();
										ResultModel resultModel = gson
												.fromJson(
														(String) responseInfo.result,
														ResultModel.class);
										// Only code "200" counts as refunded and leaves the
										// screen. Any other code shows the server's content and
										// keeps the screen open.
										if (!resultModel.getCode().equals("200")) {
											baseUtil.makeText(
													OrderDetailActivity.this,
													resultModel.getContent());

										} else {
											baseUtil.makeText(
													OrderDetailActivity.this,
													"退款成功");
											finish();
										}
									}

									@Override
									public void onFailure(HttpException error,
														  String msg) {
										// Unlike the close request, a refund failure also logs the
										// library's error message.
										baseUtil.makeText(
												OrderDetailActivity.this,
												Constant.NETWORK_ERROR);
										baseUtil.infoLog(msg);
									}
								});
							}
						})
						.setNegativeButton("返回", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						})
						.show();
				break;
			case R.id.btn5://评价
				// btn5 and btn7 do the same thing: they pass only the order id to
				// OrderEvaluateActivity and finish.
				Intent intent5 = new Intent(OrderDetailActivity.this,
						OrderEvaluateActivity.class);
				intent5.putExtra("orderId", order.getOrderID());
				startActivity(intent5);
				finish();
				break;
			case R.id.btn6://再次购买
				// Opens the tutor's page with tutorId in a Bundle, so the order can be bought
				// again from there.
				Intent intent6 = new Intent(OrderDetailActivity.this,
						TeacherDetailActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("tutorId", order.getTutorId());
				intent6.putExtras(bundle);
				startActivity(intent6);
				finish();
				break;
			case R.id.btn7://评价
				Intent intent7 = new Intent(OrderDetailActivity.this,
						OrderEvaluateActivity.class);
				intent7.putExtra("orderId", order.getOrderID());
				startActivity(intent7);
				finish();
				break;
			case R.id.btn8:
				// Confirming here only closes this screen. No request is sent from this handler.
				new AlertDialog.Builder(OrderDetailActivity.this)
						.setTitle("撤销退款")
						.setMessage("请确认是否撤销退款")
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								finish();
							}
						})
						.setNegativeButton("返回", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						})
						.show();
				break;
		}
	}
}

/*
 * Builds and submits a lesson order for one tutor's priced class, starting from a tutor id and a
 * JSON-encoded TutorPrice passed in the launching Intent. init chains two POST requests: the
 * course-sum reply sets the starting and minimum hours and the total, and only then is the coupon
 * list fetched. After that the page either switches to trial-lesson mode, using the first
 * preferential entry, or computes the usable coupons. The plus and minus handlers change the hours
 * or leave trial mode, then recompute the price and usable coupons and drop any chosen coupon.
 * Creating the order reads the shared time, preferential and couponSend fields and hands the
 * server's order data to ChoicePayActivity.
 */
package com.galbebex.mobile.activity.order;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.internal.StringMap;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.galbebex.mobile.R;
import com.galbebex.mobile.base.BaseActivity;
import com.galbebex.mobile.substance.CouponSend;
import com.galbebex.mobile.substance.PayNeed;
import com.galbebex.mobile.substance.Preferential;
import com.galbebex.mobile.substance.ResultModel;
import com.galbebex.mobile.substance.TutorPrice;
import com.galbebex.mobile.tools.Constant;
import com.galbebex.mobile.tools.ResourceUtil;
import com.galbebex.mobile.tools.XUtil;
import com.galbebex.mobile.view.HeaderOnlyBackButtonView;
import com.galbebex.mobile.view.LongClickButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 下单页面
 */
public class OrderCreateActivity extends BaseActivity {

	/**
	 * These view fields stay null until ViewUtils.inject runs in onCreateImpl, so init must not
	 * run before it.
	 */
	@ViewInject(R.id.header)
	private HeaderOnlyBackButtonView header;
	@ViewInject(R.id.llCouponSend)
	private LinearLayout llCouponSend;
	@ViewInject(R.id.rlTradeDetail)
	private RelativeLayout rlTradeDetail;
	@ViewInject(R.id.tvPayName)
	private TextView tvPayName;
	@ViewInject(R.id.tvpayHours)
	private TextView tvpayHours;
	@ViewInject(R.id.tvTime)
	private TextView tvTime;
	@ViewInject(R.id.tvTime2)
	private TextView tvTime2;
	@ViewInject(R.id.tvHoursPrice)
	private TextView tvHoursPrice;
	@ViewInject(R.id.btMinus)
	private LongClickButton btMinus;
	@ViewInject(R.id.btAdd)
	private LongClickButton btAdd;
	@ViewInject(R.id.tv9)
	private TextView tv9;
	@ViewInject(R.id.tv10)
	private TextView tv10;
	@ViewInject(R.id.tv11)
	private TextView tv11;
	@ViewInject(R.id.tv12)
	private TextView tv12;
	@ViewInject(R.id.tv13)
	private TextView tv13;
	/**
	 * Sent unchanged as the tutorId parameter of the create request.
	 */
	private String tutorId;//Intent传过来
	/**
	 * Parsed from the "tutorPrice" extra in init; btCreate, add and sub check it for null before
	 * reading its prices.
	 */
	private TutorPrice tutorPrice;//Intent传过来
	/**
	 * The coupon picked in CouponSelectListActivity, or null for none; any change of hours or
	 * leaving trial mode resets it to null.
	 */
	private CouponSend couponSend;
	/**
	 * Non-null means trial-lesson mode. It is set from the first preferential entry once coupons
	 * load and cleared by add or sub.
	 */
	private Preferential preferential;//体验课优惠的包装类
	/**
	 * Every coupon from the list reply; the next list is the subset that passes the date and
	 * minimum-spend check against the current price.
	 */
	private List<CouponSend> couponSendList = new ArrayList<CouponSend>();
	private List<CouponSend> canUseCouponSendList = new ArrayList<CouponSend>();
	/**
	 * Total before any coupon: class price times hours, or trial price times trial duration in
	 * trial mode.
	 */
	private Double price = 0d;
	Gson gson = new Gson();
	/**
	 * Overwritten by courseTimeSum once the first request succeeds; add and sub then move it in
	 * 0.5 steps.
	 */
	private double time = 12;//默认12小时
	/**
	 * Floor for sub. It stays 0 until courseTimeSum arrives, so sub can lower time toward 0 before
	 * then.
	 */
	private double timeMin = 0;

	@Override
	public void onCreateImpl(Bundle savedInstanceState) {
		setContentView(R.layout.activity_order_create);
		// Must follow setContentView because the injected ids are looked up in the inflated
		// layout.
		ViewUtils.inject(this);
	}

	@Override
	public void init() {
		header.setCallback(new HeaderOnlyBackButtonView.HeaderCallback() {
			@Override
			public void setTitle(TextView tvTitle) {
				tvTitle.setText(ResourceUtil.getStringByID(OrderCreateActivity.this, R.string.course_creat));
			}
			@Override
			public void goBack(LinearLayout btnBack) {
				btnBack.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						OrderCreateActivity.this.finish();
					}
				});
			}
		});
		//接收到item对象
		Intent intent = getIntent();
		tutorId = intent.getStringExtra("tutorId");
		String priceJson = intent.getStringExtra("tutorPrice");
		tutorPrice = gson.fromJson(priceJson, TutorPrice.class);
		//立刻获取课次数
		xUtil.sendRequestByPost(this, XUtil.setMethod("/order.action?action=courseSum"), null, new XUtil.PostCallbackIA() {
			// The coupon request is only sent from this success branch, so coupon eligibility is
			// always judged against a price that already uses courseTimeSum.
			@Override
			public <T> void onSuccess(ResponseInfo<T> responseInfo) {
				Gson gson = new Gson();
				ResultModel resultModel = gson.fromJson((String) responseInfo.result, ResultModel.class);
				if (resultModel.getCode().equals("200")) {
					@SuppressWarnings("unchecked")
					StringMap datas = (StringMap) resultModel.getDatas();
					//数量
					timeMin = Double.parseDouble((String) datas.get("courseTimeSum"));
					// Hours start at the server minimum. For example, courseTimeSum "10" with
					// classPrice "80" gives time 10.0, price 800.0, and tvTime shows "10.0".
					time = timeMin;
					//总价
					price = Double.parseDouble(tutorPrice.getClassPrice()) * time;
					tvPayName.setText(tutorPrice.getClassGrade()+tutorPrice.getClassType());
					tvpayHours.setText(time+"小时");
					tvTime.setText(time+"");
					tvHoursPrice.setText(baseUtil.getMoney(tutorPrice.getClassPrice())+"元/小时");
					tv11.setText(baseUtil.getMoney(price+"") +"元");
					tv13.setText(baseUtil.getMoney(price+"") +"元");//未用礼券之前的支付金额 FIXME 使用礼券后的支付金额
					//开始加载优惠券
					Map<String, Object> paramsMap = new HashMap<String, Object>();
					paramsMap.put("status", "0");
					paramsMap.put("couponType", "0");
					paramsMap.put("dateStatus", "0");
					paramsMap.put("start", "0");
					paramsMap.put("rows", "100");
					xUtil.sendRequestByPost(OrderCreateActivity.this, XUtil.setMethod("/coupon.action?action=list"), paramsMap, new XUtil.PostCallbackIA() {
						@Override
						public <T> void onSuccess(ResponseInfo<T> responseInfo) {
							Gson gson = new Gson();
							ResultModel resultModel = gson.fromJson((String)	responseInfo.result, ResultModel.class);
							if (resultModel.getCode().equals("200")) {
								@SuppressWarnings("unchecked")
								StringMap datas = (StringMap) resultModel.getDatas();
								// status arrives as a JSON number; the remaining fields are cast
								// to String (see getCouponSend).
								couponSendList = getCouponSend((ArrayList<StringMap>) datas.get("couponSend"));
								//判断老师是否存在体验课
								if(tutorPrice.getPreferential()!=null&&tutorPrice.getPreferential().size()>0){
									// A non-empty preferential list switches to trial mode. Only
									// entry 0 is used, and the hour buttons, coupon row and
									// editable time are hidden in favour of the fixed duration in
									// tvTime2.
									btAdd.setVisibility(View.GONE);
									btMinus.setVisibility(View.GONE);
									llCouponSend.setVisibility(View.GONE);
									tvTime.setVisibility(View.GONE);
									tvTime2.setVisibility(View.VISIBLE);
									preferential = tutorPrice.getPreferential().get(0);
									//时间
									time = Double.parseDouble(preferential.getDuration());
									tvPayName.setText("体验课："+tutorPrice.getClassGrade()+tutorPrice.getClassType());
									tvpayHours.setText(time+"小时");
									tvHoursPrice.setText((baseUtil.getMoney(Double.parseDouble(tutorPrice.getPreferential().get(0).getPrice())+""))+"元/小时");
									tvTime2.setText(preferential.getDuration()+"");
									tvTime.setGravity(Gravity.RIGHT);
									//总价
									price = Double.parseDouble(tutorPrice.getPreferential().get(0).getPrice()) * Double.parseDouble(tutorPrice.getPreferential().get(0).getDuration());
									// Here price is the trial price times the duration, for
									// example "30" × "1" = 30.0. The class price is ignored until
									// add or sub leaves trial mode.
									canUseCouponSendList = getCanUseCouponSend();
									tv11.setText(baseUtil.getMoney(price+"") +"元");
									tv13.setText(baseUtil.getMoney(price+"") +"元");//未用礼券之前的支付金额 FIXME 使用礼券后的支付金额
									tv9.setText("");
									// No coupon applies in trial mode; tv12 shows the trial total
									// with a minus sign.
									couponSend = null;
									tv12.setText("- ¥"+baseUtil.getMoney(price+""));
									// Replaces the count that getCanUseCouponSend just wrote, so
									// trial mode always shows zero usable coupons.
									tv10.setText("可用0张");
								}else{
									//不存在体验课
									canUseCouponSendList = getCanUseCouponSend();
								}
							} else {
								baseUtil.makeText(OrderCreateActivity.this, resultModel.getContent());
							}
						}
						@Override
						public void onFailure(HttpException error, String msg) {
							baseUtil.makeText(OrderCreateActivity.this, Constant.NETWORK_ERROR);
						}
					});
				} else {
					baseUtil.makeText(OrderCreateActivity.this, resultModel.getContent());
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				baseUtil.makeText(OrderCreateActivity.this, Constant.NETWORK_ERROR);
			}
		});
		// Holding either button repeats the same handler as a single tap, with 50 passed as
		// LongClickButton's repeat setting.
		btMinus.setLongClickRepeatListener(new LongClickButton.LongClickRepeatListener() {
			@Override
			public void repeatAction() {
				sub();
			}
		}, 50);
		btAdd.setLongClickRepeatListener(new LongClickButton.LongClickRepeatListener() {
			@Override
			public void repeatAction() {
				add();
			}
		}, 50);
		btMinus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sub();
			}
		});
		btAdd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				add();
			}
		});
	}
	@Override
	public void operation() {
	}

	/**
	 * Only btCreate and rlRecharge2 have cases; btNext and rlRecharge1 reach default and do
	 * nothing.
	 */
	@OnClick({ R.id.btNext, R.id.btCreate, R.id.rlRecharge1, R.id.rlRecharge2 })
	public void click(View v) {
		switch (v.getId()) {
		//下单
		case R.id.btCreate:
			if(tutorPrice==null){
				baseUtil.makeText(this, "请先选择科目");
				break;
			}
			Map<String, Object> paramsMap = new HashMap<String, Object>();
			paramsMap.put("tutorId", tutorId);
			paramsMap.put("tutorPriceID", tutorPrice.getTutorPriceID());
			// Hours go as a decimal string such as "12.5", taken from the current time field.
			paramsMap.put("classTime", time+"");
			//可省略
			if(preferential!=null){
				// pid is sent only in trial mode, and couponId only when a coupon is selected.
				paramsMap.put("pid",preferential.getPid());
			}
			if(couponSend!=null){
				paramsMap.put("couponId",couponSend.getId());
			}
			xUtil.sendRequestByPost(this,XUtil.setMethod("/order.action?action=create"), paramsMap, new XUtil.PostCallbackIA() {
				@Override
				public <T> void onSuccess(ResponseInfo<T> responseInfo) {
					Gson gson = new Gson();
					ResultModel resultModel = gson.fromJson((String) responseInfo.result, ResultModel.class);
					if (resultModel.getCode().equals("200")) {
						@SuppressWarnings("unchecked")
						StringMap datas = (StringMap) resultModel.getDatas();
						baseUtil.makeText(OrderCreateActivity.this, "下单成功");
						Intent intent = new Intent(OrderCreateActivity.this, ChoicePayActivity.class);
						//准备好支付所需要的参数（支付的价格和课次）
						String amount="";
						if(preferential!=null){
							amount = ((Double.parseDouble(tutorPrice.getClassPrice())*Double.parseDouble(preferential.getDuration()))-Double.parseDouble(preferential.getPrice()))+"";
						}
						String amount2="";
						if(couponSend!=null){
							amount2 = couponSend.getMoney();
						}
						//orderId,orderName,orderDescription,salesMoney,sumMoney,sumHour
						PayNeed payNeed = new PayNeed((String) datas.get("orderId"), (String) datas.get("orderName"),
								(String) datas.get("orderDescription"), (String) datas.get("salesMoney"),
								(String) datas.get("orderPrice"), time+"");
						// The amounts handed to payment come from the create reply's salesMoney
						// and orderPrice, not the local price; only the hours come from time. The
						// page then finishes, so going back does not show the submitted form.
						intent.putExtra("payNeed",payNeed);
						startActivity(intent);
						OrderCreateActivity.this.finish();
					} else {
						baseUtil.makeText(OrderCreateActivity.this, resultModel.getContent());
					}
				}
				@Override
				public void onFailure(HttpException error, String msg) {
					baseUtil.makeText(OrderCreateActivity.this, Constant.NETWORK_ERROR);
				}
			});
			break;
		//优惠券选择
		case R.id.rlRecharge2:
			//不是体验课
			if(preferential==null){
				//如果没有可用的优惠券，是不应该开启页面的
				if(canUseCouponSendList!=null&&canUseCouponSendList.size()>0){
					// The picker opens only outside trial mode and when at least one coupon is
					// usable; otherwise the tap does nothing.
					Intent couponIntent = new Intent(this, CouponSelectListActivity.class);
					couponIntent.putExtra("couponSendList", gson.toJson(canUseCouponSendList));
					// The list is passed as JSON. A selection is recognised in onActivityResult by
					// result code 2, not by this request code.
					startActivityForResult(couponIntent, 2);
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		//选择的优惠券的返回
		if (resultCode == 2) {
			// A null extra means the user chose no coupon, and the display is reset in the else
			// branch.
			couponSend  = (CouponSend) data.getSerializableExtra("couponSend");
			//选择的是优惠券
			if(couponSend!=null){
				tv9.setText("已抵用"+couponSend.getMoney()+"元");
				tv12.setText("- "+couponSend.getMoney());
				// Shows the price minus the coupon money, for example 960 - 50 → 910; tv13 keeps
				// the pre-coupon total.
				tv11.setText(baseUtil.getMoney(price-Double.parseDouble(couponSend.getMoney())+"") +"元");
			}else{
				tv9.setText("请选择");
				tv12.setText("0");
				tv11.setText(baseUtil.getMoney(price+"") +"元");
			}
		}
	}
	/**
	 * 计算可用的优惠券，额度最大的排在最前
	 */
	private List<CouponSend> getCanUseCouponSend(){
		// A coupon qualifies when its dateStatus parses to at most 1 and price is at least its
		// moneyMax. For example, with price 960.0 a coupon with moneyMax "100" qualifies and one
		// with moneyMax "1000" does not.
		List<CouponSend> listCouponSend = new ArrayList<CouponSend>();
		List<CouponSend> sortedCouponSendList = new ArrayList<CouponSend>();
		Double priceMax = 0d;
		String couponId = "";
		// One pass both filters and tracks the largest money value with its id; a strictly greater
		// test keeps the earlier coupon on ties, and priceMax starting at 0 means zero-money
		// coupons never set couponId.
		for(int i=0;i<couponSendList.size();i++){
			//dateStatus不大于1，且总价不低于最低使用额度
			if(Double.parseDouble(couponSendList.get(i).getDateStatus())<=1&&price>=Double.parseDouble(couponSendList.get(i).getMoneyMax())){
				listCouponSend.add(couponSendList.get(i));
				if(Double.parseDouble(couponSendList.get(i).getMoney())>priceMax){
					//记录当前最大的优惠券额度，并记录其id
					priceMax=Double.parseDouble(couponSendList.get(i).getMoney());
					couponId=couponSendList.get(i).getId();
				}
			}
		}
		//额度最大的放在第一个
		for(int i=0;i<listCouponSend.size();i++){
			if(couponId==listCouponSend.get(i).getId()){
				sortedCouponSendList.add(listCouponSend.get(i));
			}
		}
		for(int i=0;i<listCouponSend.size();i++){
			if(couponId!=listCouponSend.get(i).getId()){
				sortedCouponSendList.add(listCouponSend.get(i));
			}
		}
		//更新“可用x张”的文字
		tv10.setText("可用"+sortedCouponSendList.size()+"张");
		// Writes the usable count to tv10 as a side effect, so every caller also refreshes that
		// label.
		return sortedCouponSendList;
	}
	/**
	 * 把返回的数据转换成优惠券列表
	 */
	private List<CouponSend> getCouponSend(ArrayList<StringMap> couponMaps){
		// Gson stores JSON numbers in untyped maps as Double, hence the Double cast for status.
		// Every other field is cast to String, so a numeric value there throws ClassCastException.
		List<CouponSend> listCouponSend = new ArrayList<CouponSend>();
		for(int i=0;i<couponMaps.size();i++){
			String id = (String) couponMaps.get(i).get("id");
			String sendName = (String) couponMaps.get(i).get("sendName");
			int status = ((Double)couponMaps.get(i).get("status")).intValue();
			String sendNumber = (String) couponMaps.get(i).get("sendNumber");
			String startTime = (String) couponMaps.get(i).get("startTime");
			String endTime = (String) couponMaps.get(i).get("endTime");
			String date = (String) couponMaps.get(i).get("date");
			String dateStatus = (String) couponMaps.get(i).get("dateStatus");
			String title = (String) couponMaps.get(i).get("title");
			String content = (String) couponMaps.get(i).get("content");
			String money = (String) couponMaps.get(i).get("money");
			String moneyMax = (String) couponMaps.get(i).get("moneyMax");
			String couponTypeName = (String) couponMaps.get(i).get("couponTypeName");
			CouponSend couponSend = new CouponSend(id, sendName, status, sendNumber, startTime, endTime, date, dateStatus, title, content, money, moneyMax, couponTypeName);
			listCouponSend.add(couponSend);
		}
		return listCouponSend;
	}
	//加号按钮，处理逻辑
	private void add(){
		// In trial mode the first press only leaves trial mode and keeps time at the trial
		// duration. With duration 1 and classPrice 80, price becomes 80.0. If that is below
		// timeMin, sub then leaves time unchanged.
		if(tutorPrice==null){
			baseUtil.makeText(OrderCreateActivity.this, "请先选择科目");
		}else{
			//如果是体验课，取消体验课
			if(preferential!=null){
				preferential=null;
				//计算价格(为了计算优惠券)
				price = Double.parseDouble(tutorPrice.getClassPrice())*time;
				//刷新下优惠券可用数量
				canUseCouponSendList = getCanUseCouponSend();
				tv11.setText(baseUtil.getMoney(price+"") +"元");
				tv12.setText("0");
				tv13.setText(baseUtil.getMoney(price+"") +"元");
			}else{
					// Each press adds half an hour; for example 12.0 becomes 12.5, and with
					// classPrice 80 the price becomes 1000.0.
					time+=0.5;
					tvTime.setText(time+"");
					tvpayHours.setText(time+"小时");
					//价格
					price = Double.parseDouble(tutorPrice.getClassPrice())*time;
					//刷新下优惠券可用数量
					canUseCouponSendList = getCanUseCouponSend();
					tv11.setText(baseUtil.getMoney(price+"") +"元");
					tv12.setText("0");
					tv13.setText(baseUtil.getMoney(price+"") +"元");
			}
			//清空之前的优惠券选择
			tv9.setText("请选择");
			// Runs after either branch because the usable list and price just changed, so a coupon
			// picked earlier may no longer apply.
			couponSend = null;
			tv12.setText("0");
		}
	}
	//减号按钮，处理逻辑
	private void sub(){
		// Mirrors add, except that the lower-bound check and the final reset differ.
		if(tutorPrice==null){
			baseUtil.makeText(OrderCreateActivity.this, "请先选择科目");
		}else{
			//如果是体验课，取消体验课
			if(preferential!=null){
				preferential=null;
				//计算价格(为了计算优惠券)
				price = Double.parseDouble(tutorPrice.getClassPrice())*time;
				//刷新下优惠券可用数量
				canUseCouponSendList = getCanUseCouponSend();
				tv11.setText(baseUtil.getMoney(price+"") +"元");
				tv12.setText("0");
				tv13.setText(baseUtil.getMoney(price+"") +"元");
			}else{
				//不少于下限
				if(time>timeMin){
					// Lowers time only while it is above timeMin. With timeMin 10, 10.5 becomes
					// 10.0 and the next press keeps 10.0, though the price and coupons are still
					// recomputed.
					time-=0.5;
				}
				tvTime.setText(time+"");
				tvpayHours.setText(time+"小时");
				//价格
				price = Double.parseDouble(tutorPrice.getClassPrice())*time;
				//刷新下优惠券可用数量
				canUseCouponSendList = getCanUseCouponSend();
				tv11.setText(baseUtil.getMoney(price+"") +"元");
				tv12.setText("0");
				tv13.setText(baseUtil.getMoney(price+"") +"元");
			}
		}
		//清空之前的优惠券选择
		tv9.setText("请选择");
		// This reset sits outside the tutorPrice check, so unlike in add it also runs when
		// tutorPrice is null.
		couponSend = null;
		tv12.setText("0");
	}
}

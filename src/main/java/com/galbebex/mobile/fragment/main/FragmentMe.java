/*
 * Shows the profile tab with the phone row, avatar, wallet balance, coupon count and unpaid-order
 * badge, and sends taps on its rows to other screens. onCreateViewImpl inflates and injects the
 * views, then marks the fragment prepared so operation can load the avatar and wallet once the tab
 * is visible. onStartImpl refreshes the phone row and repeats both loads. Screens that affect
 * login are started for a result, and onActivityResult swaps the pager's three tabs between login
 * fragments and the normal fragments through the adapter that init fetches from MainActivity.
 */
package com.galbebex.mobile.fragment.main;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.easemob.chatuidemo.activity.ChatAllHistoryFragment;
import com.google.gson.Gson;
import com.google.gson.internal.StringMap;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.ta.utdid2.android.utils.StringUtils;
import com.galbebex.mobile.R;
import com.galbebex.mobile.activity.LoginBySmsCodeActivity;
import com.galbebex.mobile.activity.MainActivity;
import com.galbebex.mobile.activity.me.CollectActivity;
import com.galbebex.mobile.activity.me.CouponListActivity;
import com.galbebex.mobile.activity.me.FeedbackActivity;
import com.galbebex.mobile.activity.me.MyRecommendActivity;
import com.galbebex.mobile.activity.me.MyWalletActivity;
import com.galbebex.mobile.activity.me.StudentInfoActivity;
import com.galbebex.mobile.activity.me.SystemSettingActivity;
import com.galbebex.mobile.activity.order.OrderListActivity;
import com.galbebex.mobile.adapter.MyPagerAdapter;
import com.galbebex.mobile.base.BaseFragment;
import com.galbebex.mobile.share.PlatformShare;
import com.galbebex.mobile.substance.ResultModel;
import com.galbebex.mobile.substance.StudentInfoModel;
import com.galbebex.mobile.tools.Constant;
import com.galbebex.mobile.tools.ResourceUtil;
import com.galbebex.mobile.tools.XUtil;
import com.galbebex.mobile.view.HeaderOnlyTitleView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("ValidFragment")
public class FragmentMe extends BaseFragment {
	/**
	 * Set only after the views are injected; operation checks it so it does not load data into
	 * views that do not exist yet.
	 */
	private boolean isPrepared;
	@ViewInject(R.id.header)
	private HeaderOnlyTitleView header;
	@ViewInject(R.id.ivHeader)
	private ImageView ivHeader;
	@ViewInject(R.id.rlPersonSetting)
	private RelativeLayout rlPersonSetting;
	@ViewInject(R.id.rlMyFavorite)
	private RelativeLayout rlMyFavorite;
	@ViewInject(R.id.rlShareToNet)
	private RelativeLayout rlShareToNet;
	@ViewInject(R.id.rlMyRecommend)
	private RelativeLayout rlMyRecommend;
	@ViewInject(R.id.rlPhoneNumber)
	private RelativeLayout rlPhoneNumber;
	@ViewInject(R.id.tvPhoneNumber)
	private TextView tvPhoneNumber;
	/**
	 * Kept so onActivityResult can forward results to the share helper's sign-on flow; each share
	 * tap replaces it and onDestroy releases it.
	 */
	private PlatformShare platformShare;

	/**
	 * Request codes that onActivityResult branches on. ORDER is shared by all four order-list
	 * entries, so the handler cannot tell which tab was opened.
	 */
	private int LOGIN_REQUEST_CODE = 0;
	private int PERSON_SETTING_REQUEST_CODE = 1;
	private int SYSTEM_SETTING_REQUEST_CODE = 2;
	private int ORDER = 3;
	private int WALLET_REQUEST_CODE = 4;

	/**
	 * Taken from the host in init. Both tab-swap helpers replace its fragments, so init must have
	 * run before any result arrives.
	 */
	private MyPagerAdapter mPagerAdapter;

	@Override
	public void init() {
		header.setCallback(new HeaderOnlyTitleView.HeaderCallback() {

			@Override
			public void setTitle(TextView tvTitle) {
				tvTitle.setText(ResourceUtil.getStringByID(getActivity(), R.string.menu_me));
			}
		});
		// The cast assumes the host is MainActivity; any other host would throw ClassCastException
		// here.
		MainActivity mainActivity = (MainActivity) getActivity();
		mPagerAdapter = mainActivity.getPagerAdapter();
	}

	/**
	 * 获取学生信息
	 */
	private void getStudentInfo() {
		// Reads the cached profile JSON from the SYSTEM_INFORMATION preferences. With the null
		// default, nothing happens when no profile has been stored.
		String studentInfoJson = baseUtil.getStringSharedPreferences(getActivity(), "SYSTEM_INFORMATION", "studentInfo", null);
		if (!StringUtils.isEmpty(studentInfoJson)) {
			Gson gson = new Gson();
			StudentInfoModel studentInfo = gson.fromJson(studentInfoJson, StudentInfoModel.class);
			String headerPicture = studentInfo.getPic();
			// The avatar is loaded only when a picture is stored; the sex value is passed as an
			// int, -1 (the neutral default head) when it is empty or missing.
			if (!StringUtils.isEmpty(headerPicture)) {
				xUtil.displayImage(getActivity(), ivHeader, headerPicture, StringUtils.isEmpty(studentInfo.getSex()) ? -1 : Integer.parseInt(studentInfo.getSex()), Constant.CLIENT_PARENT);
			}
		}
	}

	@Override
	public void operation() {
		// isVisible comes from the base class. Both flags must hold, so loading happens only when
		// the views exist and the tab is shown.
		if (isPrepared && isVisible) {
			getStudentInfo();
			loadWalletInfo();
		}
	}

	@Override
	protected void onInvisible() {
		System.gc();
	}

	@Override
	public void onStartImpl() {
		// A stored number turns the row into a plain label, and the background is cleared with
		// resource 0. Without one, the row reads as a login prompt with a pressable selector,
		// which matches the rlPhoneNumber click branch.
		String mobile = baseUtil.getStringSharedPreferences(getActivity(), "SYSTEM_INFORMATION", "mobile", null);
		if (!StringUtils.isEmpty(mobile)) {
			// Only numbers accepted by isMobile are masked. For example, 13812345678 becomes
			// 138****5678: the first three digits, four stars, then everything from index 7.
			if (baseUtil.isMobile(mobile)) {
				// 隐藏第4到第7位数字
				mobile = mobile.substring(0, 3) + "****" + mobile.substring(7);
				tvPhoneNumber.setText(mobile);
			}
			rlPhoneNumber.setBackgroundResource(0);
		} else {
			tvPhoneNumber.setText(ResourceUtil.getStringByID(getActivity(), R.string.login));
			rlPhoneNumber.setBackgroundResource(R.drawable.selector_background);
		}
		// Runs on every start without the visibility check that operation applies.
		getStudentInfo();
		loadWalletInfo();
	}

	@Override
	public View onCreateViewImpl(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_me, container, false);
		// Injection must come before operation, which reads the injected fields.
		ViewUtils.inject(this, view);
		isPrepared = true;
		operation();
		return view;
	}

	@OnClick({ R.id.rlPersonSetting, R.id.rlMyWallet, R.id.rlMyFavorite, R.id.rlShareToNet, R.id.rlMyOrder, R.id.llOrderPay, R.id.llOrderDoing, R.id.llOrderFinish,
			R.id.llCoupon, R.id.rlMyRecommend, R.id.llMyBalance, R.id.rlPhoneNumber, R.id.rlFeedback, R.id.rlSystemSetting })
	public void onClick(View v) {
		// Profile, favourites, recommendations and feedback need a login. Without one, they open
		// the SMS login screen with LOGIN_REQUEST_CODE so that onActivityResult can swap the tabs
		// afterwards. Wallet, orders, coupons, balance and settings open with no check.
		switch (v.getId()) {
		case R.id.rlPersonSetting:
			if (baseUtil.isLogin(this.getActivity())) {
				Intent intent = new Intent(getActivity(), StudentInfoActivity.class);
				startActivityForResult(intent, PERSON_SETTING_REQUEST_CODE);
			} else {
				Intent intent = new Intent(getActivity(), LoginBySmsCodeActivity.class);
				startActivityForResult(intent, LOGIN_REQUEST_CODE);
			}
			break;
		case R.id.rlMyWallet:
			Intent intent = new Intent(getActivity(), MyWalletActivity.class);
			// The type extra picks the wallet mode: "all" here, or "onlyBalance" from llMyBalance.
			// Both return with WALLET_REQUEST_CODE, which has no branch in onActivityResult.
			intent.putExtra("type", "all");
			startActivityForResult(intent, WALLET_REQUEST_CODE);
			break;
		case R.id.rlMyFavorite:
			if (baseUtil.isLogin(this.getActivity())) {
				Intent myFavoriteIntent = new Intent(getActivity(), CollectActivity.class);
				startActivity(myFavoriteIntent);
			} else {
				Intent myFavoriteIntent = new Intent(getActivity(), LoginBySmsCodeActivity.class);
				startActivityForResult(myFavoriteIntent, LOGIN_REQUEST_CODE);
			}
			break;
		case R.id.rlShareToNet:
			// The earlier helper is destroyed before a new one is made, so only one receives
			// forwarded results.
			if (platformShare != null) {
				platformShare.onDestory();
				platformShare = null;
			}
			platformShare = new PlatformShare(getActivity());
			platformShare.shareApp();
			break;
		case R.id.rlMyOrder:
			Intent intentOrder = new Intent(getActivity(), OrderListActivity.class);
			// Type 0 opens the full list, and types 1, 2 and 3 come from llOrderPay, llOrderDoing
			// and llOrderFinish. All four share ORDER, so returning from any of them reloads the
			// wallet figures.
			intentOrder.putExtra("type", 0);
			startActivityForResult(intentOrder, ORDER);
			break;
		case R.id.llOrderPay:
			Intent intentPay = new Intent(getActivity(), OrderListActivity.class);
			intentPay.putExtra("type", 1);
			startActivityForResult(intentPay, ORDER);
			break;
		case R.id.llOrderDoing:
			Intent intentDoing = new Intent(getActivity(), OrderListActivity.class);
			intentDoing.putExtra("type", 2);
			startActivityForResult(intentDoing, ORDER);
			break;
		case R.id.llOrderFinish:
			Intent intentFinish = new Intent(getActivity(), OrderListActivity.class);
			intentFinish.putExtra("type", 3);
			startActivityForResult(intentFinish, ORDER);
			break;
		case R.id.llMyBalance:
			Intent intentBalance = new Intent(getActivity(), MyWalletActivity.class);
			intentBalance.putExtra("type", "onlyBalance");
			startActivityForResult(intentBalance, WALLET_REQUEST_CODE);
			break;
		case R.id.llCoupon:
			Intent intentCoupon = new Intent(getActivity(), CouponListActivity.class);
			startActivity(intentCoupon);
			break;
		case R.id.rlMyRecommend:
			if (baseUtil.isLogin(this.getActivity())) {
				Intent myRecommendIntent = new Intent(getActivity(), MyRecommendActivity.class);
				startActivity(myRecommendIntent);
			} else {
				Intent loginIntent = new Intent(getActivity(), LoginBySmsCodeActivity.class);
				startActivityForResult(loginIntent, LOGIN_REQUEST_CODE);
			}
			break;
		case R.id.rlPhoneNumber:
			// 未登录时这一行显示“登录”
			if (!baseUtil.isLogin(this.getActivity())) {
				startActivityForResult(new Intent(getActivity(), LoginBySmsCodeActivity.class), LOGIN_REQUEST_CODE);
			}
			break;
		case R.id.rlFeedback:
			if (baseUtil.isLogin(this.getActivity())) {
				Intent feedbackIntent = new Intent(getActivity(), FeedbackActivity.class);
				startActivity(feedbackIntent);
			} else {
				Intent loginIntent = new Intent(getActivity(), LoginBySmsCodeActivity.class);
				startActivityForResult(loginIntent, LOGIN_REQUEST_CODE);
			}
			break;
		case R.id.rlSystemSetting:
			Intent systemSettingInt = new Intent(getActivity(), SystemSettingActivity.class);
			startActivityForResult(systemSettingInt, SYSTEM_SETTING_REQUEST_CODE);
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// The share helper sees every result first, whatever the request code.
		super.onActivityResult(requestCode, resultCode, data);
		if (platformShare != null)
			platformShare.ssoCallBack(requestCode, resultCode, data);

		// These branches ignore the result code. Returning from the profile screen logged out
		// hides the message badge and turns all three tabs into login screens. A successful login
		// restores the normal tabs, and returning from an order list refreshes the badge and
		// balance.
		if (requestCode == PERSON_SETTING_REQUEST_CODE) {
			if (!baseUtil.isLogin(this.getActivity())) {
				MainActivity mainActivity = (MainActivity) getActivity();
				mainActivity.showMsgCountIcon(false);
				changeToLoginFragment();
			}
		} else if (requestCode == LOGIN_REQUEST_CODE) {
			if (baseUtil.isLogin(this.getActivity())) {
				removeLoginFragment();
			}
		} else if (requestCode == ORDER) {
			loadWalletInfo();
		}

		// Settings count only when they return RESULT_OK; the tabs then follow the current login
		// state either way.
		if (resultCode == getActivity().RESULT_OK) {
			if (requestCode == SYSTEM_SETTING_REQUEST_CODE) {
				if (!baseUtil.isLogin(this.getActivity())) {
					MainActivity mainActivity = (MainActivity) getActivity();
					mainActivity.showMsgCountIcon(false);
					changeToLoginFragment();
				} else {
					removeLoginFragment();
				}
			}
		}
	}

	@Override
	public void onDestroy() {
		// Views are nulled and the share helper is released before super runs last.
		xUtil.dimissLoadingDialog();
		ivHeader = null;
		rlPersonSetting = null;
		rlMyFavorite = null;
		rlShareToNet = null;
		rlMyRecommend = null;
		rlPhoneNumber = null;
		tvPhoneNumber = null;
		if (platformShare != null) {
			platformShare.onDestory();
			platformShare = null;
		}
		System.gc();
		super.onDestroy();
	}

	/**
	 * 改回登陆的fragment
	 */
	private void changeToLoginFragment() {
		// Builds one map per tab, keyed "position" and "fragment", and gives the class, message
		// and profile tabs each a fresh FragmentLoginBySmsCode. setFragments receives the whole
		// list at once.
		List<Map> list = new ArrayList<Map>();
		Map map = new HashMap();
		map.put("position", Constant.PAGE_CLASS);
		map.put("fragment", new FragmentLoginBySmsCode());
		list.add(map);
		Map map1 = new HashMap();
		map1.put("position", Constant.PAGE_MSG);
		map1.put("fragment", new FragmentLoginBySmsCode());
		list.add(map1);
		Map map2 = new HashMap();
		map2.put("position", Constant.PAGE_ME);
		map2.put("fragment", new FragmentLoginBySmsCode());
		list.add(map2);
		mPagerAdapter.setFragments(list);
	}

	/**
	 * 移除登陆的fragment
	 */
	private void removeLoginFragment() {
		// Same shape, restoring FragmentClass, the chat history list and a new FragmentMe. The new
		// FragmentMe replaces this instance and injects and loads its own views.
		List<Map> list = new ArrayList<Map>();
		Map map = new HashMap();
		map.put("position", Constant.PAGE_CLASS);
		map.put("fragment", new FragmentClass());
		list.add(map);
		Map map1 = new HashMap();
		map1.put("position", Constant.PAGE_MSG);
		map1.put("fragment", new ChatAllHistoryFragment());
		list.add(map1);
		Map map2 = new HashMap();
		map2.put("position", Constant.PAGE_ME);
		map2.put("fragment", new FragmentMe());
		list.add(map2);
		mPagerAdapter.setFragments(list);
	}

	/**
	 * 查询用户基本信息钱包
	 */
	@ViewInject(R.id.tvMyBalance)
	private TextView tvMyBalance;
	@ViewInject(R.id.tvCoupon)
	private TextView tvCoupon;
	/**
	 * rlCount holds the unpaid-order badge and tvCount holds its number; loadWalletInfo fills
	 * both.
	 */
	@ViewInject(R.id.rlCount)
	private RelativeLayout rlCount;
	@ViewInject(R.id.tvCount)
	private TextView tvCount;

	private void loadWalletInfo() {
		// Posts to the account action with no parameters. onFailure is empty, so a failed request
		// leaves the previous figures on screen.
		xUtil.sendRequestByPost(getActivity(), XUtil.setMethod("/account.action?action=get"), null, new XUtil.PostCallbackIA() {

			@Override
			public <T> void onSuccess(ResponseInfo<T> responseInfo) {
				String jsonData = (String) responseInfo.result;
				Gson gson = new Gson();
				ResultModel resultModel = gson.fromJson(jsonData, ResultModel.class);
				String status = resultModel.getCode();
				// Only code "200" updates the views. Gson maps the untyped datas field to a
				// StringMap, so each value is read by key and cast to String.
				if (status.equals("200")) {
					// 钱包数据
					StringMap data = (StringMap) resultModel.getDatas();
					// A missing or malformed field stops the update at that point. Views set
					// before it keep their new values and the rest keep their old ones, because
					// the exception is swallowed.
					try {
						// 可余额
						double canToCashBalance = Double.parseDouble((String) data.get("available"));
						// The string is parsed and printed back as a double, so "12.5" shows as
						// ￥12.5 and "12" shows as ￥12.0.
						tvMyBalance.setText("￥" + String.valueOf(canToCashBalance));
						// 优惠券数
						tvCoupon.setText((String) data.get("coupon"));
						String notPayOrder = (String) data.get("notPayOrder");
						// A count of exactly "0" hides the badge; any other string is shown
						// unchanged.
						if (notPayOrder.equals("0")) {
							rlCount.setVisibility(View.GONE);
						} else {
							rlCount.setVisibility(View.VISIBLE);
							tvCount.setText(notPayOrder);
						}
					} catch (Exception e) {

					}
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
			}
		});
	}
}

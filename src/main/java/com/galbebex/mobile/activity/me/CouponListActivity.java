/*
 * Shows the user's coupons in a pull-to-refresh list, paged through a CouponPagerBean whose
 * request parameters are posted to the coupon action. onCreateImpl binds the views, and init
 * resets paging and calls render for the first page. After that, pull-down calls refreshListView
 * with start back at 0, and pull-up calls appendListView with start moved forward one page. All
 * three work on mListItems, the list the adapter draws. Each successful answer stores the total
 * count and turns pull-up loading on only while more pages remain. NoDataView covers empty,
 * server-error and network-error results.
 */
package com.galbebex.mobile.activity.me;

import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.internal.StringMap;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.galbebex.mobile.R;
import com.galbebex.mobile.adapter.CouponListAdapter;
import com.galbebex.mobile.base.BaseActivity;
import com.galbebex.mobile.substance.CouponPagerBean;
import com.galbebex.mobile.substance.ResultModel;
import com.galbebex.mobile.tools.Constant;
import com.galbebex.mobile.tools.ResourceUtil;
import com.galbebex.mobile.tools.XUtil;
import com.galbebex.mobile.view.HeaderOnlyBackButtonView;
import com.galbebex.mobile.view.NoDataView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 优惠券列表
 */
public class CouponListActivity extends BaseActivity {

	/**
	 * The screen type picks the no-data button text.
	 */
	private final int NO_DATA = 0;// 没有数据
	/**
	 * SYS_ERROR and NET_ERROR lead to the same retry button text in showNoDataView; only NO_DATA
	 * gets a different label.
	 */
	private final int SYS_ERROR = 1;// 系统异常
	private final int NET_ERROR = 2;// 网络异常

	@ViewInject(R.id.btnBack)
	private LinearLayout btnBack;
	@ViewInject(R.id.header)
	private HeaderOnlyBackButtonView header;
	@ViewInject(R.id.lvCoupon)
	PullToRefreshListView lvCoupons;
	@ViewInject(R.id.nodataView)
	NoDataView nodataView;

	/**
	 * After the first successful load this is the same list object the adapter was built on.
	 * Refresh and append change it in place so that notifyDataSetChanged sees the change.
	 */
	private List<StringMap> mListItems;// 存放itme对象的集合
	private CouponListAdapter mAdapter;// listview适配器
	/**
	 * Holds start, rows and totalCount for paging. onDestroy sets it to null, and render's
	 * callback checks for that.
	 */
	private CouponPagerBean pagerBean;// 分页对象

	/**
	 * Relative action path, passed through XUtil.setMethod for every request this screen makes.
	 */
	private String path = "/coupon.action?";

	@Override
	public void onCreateImpl(Bundle savedInstanceState) {

		// 设置布局
		setContentView(R.layout.activity_coupon_list);
		// Placeholder so the field is non-null before the first answer; render replaces it with
		// the server's list.
		mListItems = new ArrayList<StringMap>();
		// 初始化注解上的组件id
		ViewUtils.inject(this);
	}

	@Override
	public void init() {

		pagerBean = new CouponPagerBean();

		header.setCallback(new HeaderOnlyBackButtonView.HeaderCallback() {
			@Override
			public void setTitle(TextView tvTitle) {
				tvTitle.setText(ResourceUtil.getStringByID(
						CouponListActivity.this, R.string.coupon));
			}

			@Override
			public void goBack(LinearLayout btnBack) {
				btnBack.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						CouponListActivity.this.finish();
					}
				});

			}
		});

		// 初始化分页插件，给分页对象初始值
		pagerBean.reset();
		// 初始化listview用户数据
		render();

		/*
		 * 点击每一个listview item
		 */
		lvCoupons.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The list position counts one row ahead of mListItems (position 1 is index 0), so
				// it is shifted back before the lookup. The coupon id goes to the detail screen as
				// the string extra "id".
				StringMap itemMap = mListItems.get(position - 1);
				Intent intent = new Intent(CouponListActivity.this,
						CouponDetailActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("id", (String) itemMap.get("id"));
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});

		/*
		 * 下拉刷新listview数据、上拉加载listview数据
		 */
		lvCoupons
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {

						// Builds a short date-and-time stamp of now for the pull header's
						// last-updated label.
						String label = DateUtils.formatDateTime(
								CouponListActivity.this,
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
						// 更新显示的label
						refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
								label);

						// Pull-down always restarts at the first page, and refreshListView then
						// replaces the whole list.
						pagerBean.setStart(0);
						refreshListView();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {

						String label = DateUtils.formatDateTime(
								CouponListActivity.this,
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
						// 更新显示的label
						refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
								label);
						// Moves start forward one page before the request; for example, start 0
						// with rows 10 gives start 10. appendListView steps it back if the load
						// fails.
						pagerBean.setStart(pagerBean.getStart()
								+ pagerBean.getRows());
						appendListView();

					}
				});
	}

	/*
	 * 初始化listview用户数据
	 */
	private void render() {
		// Parameters come from the pager's current start and rows, which at this point are the
		// values set by reset.
		Map paramsMap = pagerBean.genRequestParams();// 获取请求参数  
		xUtil.sendRequestByPost(CouponListActivity.this,
						XUtil.setMethod(path), paramsMap, new XUtil.PostCallbackIA() {
							@Override
							public <T> void onSuccess(ResponseInfo<T> responseInfo) {
								if (pagerBean == null) { // the screen is gone: drop the late answer
									return;
								}
								String jsonData = (String) responseInfo.result;
								Gson gson = new Gson();
								ResultModel resultModel = gson.fromJson(jsonData, ResultModel.class);
								// Only code "200" counts as success. Any other code shows the
								// server's content text with the retry button.
								if (resultModel.getCode().equals("200")) {
									StringMap datas = (StringMap) resultModel.getDatas();
									// 总条数
									int totalCount = Integer.valueOf((String) datas.get("totalCount"));
									// Replaces the placeholder with the server's list, so the
									// adapter created below is built on this same object. Later
									// refreshes can then clear and refill it in place.
									mListItems = (ArrayList<StringMap>) datas.get("couponSend");
									pagerBean.setTotalCount(totalCount);

									ListView actualListView=lvCoupons.getRefreshableView();
									registerForContextMenu(actualListView);
									// The adapter is created once; later calls only notify it.
									if (mAdapter == null) {
										mAdapter = new CouponListAdapter(
												CouponListActivity.this,mListItems,R.layout.item_coupon);
										actualListView.setAdapter(mAdapter);
									} else {
										mAdapter.notifyDataSetChanged();
									}
									// Redraws the rows each time scrolling comes to rest.
									actualListView.setOnScrollListener(new AbsListView.OnScrollListener() {
										
												@Override
												public void onScrollStateChanged(AbsListView view,int scrollState) {
													if (scrollState == SCROLL_STATE_IDLE) {
														mAdapter.notifyDataSetChanged();
													}
												}
												
												@Override
												public void onScroll(AbsListView view,
														int firstVisibleItem, int visibleItemCount,int totalItemCount) {
												}
											});
									// BOTH enables pull-up loading of the next page. Once the last
									// page is reached, only pull-down refresh remains.
									if (!pagerBean.isLastPage()) {
										lvCoupons.setMode(PullToRefreshBase.Mode.BOTH);
									} else {
										lvCoupons.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
									}

									// A total of zero shows the no-coupon message in place of the
									// list.
									if (totalCount == 0) {
										showNoDataView(Constant.NO_COUPON, NO_DATA);
									} else {
										// 隐藏暂无数据控件
										hideNoDataView();
									}

								} else {
									showNoDataView(resultModel.getContent(),SYS_ERROR);
								}
							}

							@Override
							public void onFailure(HttpException error,
									String msg) {
								if (nodataView == null) { // the screen is gone: drop the late answer
									return;
								}

								showNoDataView(Constant.NETWORK_ERROR, NET_ERROR);
							}
						});
	}

	/**
	 * 刷新listview数据
	 */
	private void refreshListView() {
		Map paramsMap = pagerBean.genRequestParams();// 获取请求参数
		xUtil.sendRequestByPost(CouponListActivity.this,
				XUtil.setMethod(path), paramsMap, new XUtil.PostCallbackIA() {
					@Override
					@SuppressWarnings("unchecked")
					public <T> void onSuccess(ResponseInfo<T> responseInfo) {
						if (lvCoupons == null) { // the screen is gone: drop the late answer
							return;
						}
						// Ends the pull indicator first, whatever the answer turns out to be.
						lvCoupons.onRefreshComplete();
						String jsonData = (String) responseInfo.result;
						Gson gson = new Gson();
						ResultModel resultModel = gson.fromJson(jsonData, ResultModel.class);
						if (resultModel.getCode().equals("200")) {
							StringMap datas = (StringMap) resultModel.getDatas();
							// 总条数
							int totalCount = Integer.valueOf((String) datas.get("totalCount"));
							List<StringMap> couponInfoList = (List<StringMap>) datas.get("couponSend");
							pagerBean.setTotalCount(totalCount);

							// 刷新数据
							if (mListItems != null) {
								mListItems.clear();
								if (totalCount == 0) {
									// mAdapter is still null if no load has succeeded yet; then
									// there is nothing to redraw.
									if (mAdapter != null) {
										mAdapter.notifyDataSetChanged();
									}
									showNoDataView(Constant.NO_COUPON, NO_DATA);
								} else {
									// 隐藏暂无数据控件
									hideNoDataView();
									mListItems.addAll(couponInfoList);
									// Creates the adapter here if the first load never succeeded,
									// for example after retrying from a network error.
									if (mAdapter == null) {
										mAdapter = new CouponListAdapter(
												CouponListActivity.this,mListItems,R.layout.item_coupon);
										lvCoupons.getRefreshableView().setAdapter(mAdapter);

									} else {
										mAdapter.notifyDataSetChanged();
									}

									if (!pagerBean.isLastPage()) {
										lvCoupons.setMode(PullToRefreshBase.Mode.BOTH);
									} else {
										lvCoupons.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
									}
								}
							}

						} else {
							showNoDataView(resultModel.getContent(),SYS_ERROR);
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						if (lvCoupons == null) { // the screen is gone: drop the late answer
							return;
						}
						lvCoupons.onRefreshComplete();
						showNoDataView(Constant.NETWORK_ERROR, NET_ERROR);
					}
				});
	}

	/**
	 * 加载listview更多数据
	 */
	private void appendListView() {
		Map paramsMap = pagerBean.genRequestParams();// 获取请求参数
		xUtil.sendRequestByPost(CouponListActivity.this,
				XUtil.setMethod(path), paramsMap, new XUtil.PostCallbackIA() {
					@Override
					@SuppressWarnings("unchecked")
					public <T> void onSuccess(ResponseInfo<T> responseInfo) {
						if (lvCoupons == null) { // the screen is gone: drop the late answer
							return;
						}
						lvCoupons.onRefreshComplete();
						String jsonData = (String) responseInfo.result;
						Gson gson=  new Gson();
						ResultModel resultModel = gson.fromJson(jsonData,ResultModel.class);
						if (resultModel.getCode().equals("200")) {
							StringMap datas = (StringMap) resultModel.getDatas();
							List<StringMap> couponInfoList = (List<StringMap>) datas.get("couponSend");
							// 总条数
							pagerBean.setTotalCount(Integer.valueOf((String) datas.get("totalCount")));
							// Adds the new page to the end of the shared list. This relies on an
							// earlier load having created mAdapter.
							mListItems.addAll(couponInfoList);
							mAdapter.notifyDataSetChanged();
							lvCoupons.onRefreshComplete();
							if (!pagerBean.isLastPage()) {
								lvCoupons.setMode(PullToRefreshBase.Mode.BOTH);
							} else {
								lvCoupons.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
							}

						} else {
							// A refused load-more steps start back one page too.
							pagerBean.setStart(pagerBean.getStart()
									- pagerBean.getRows());
							showNoDataView(resultModel.getContent(),SYS_ERROR);
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						if (lvCoupons == null) { // the screen is gone: drop the late answer
							return;
						}

						lvCoupons.onRefreshComplete();
						// Undoes the page step made in onPullUpToRefresh so the next pull-up asks
						// for the same page again; for example, start 10 with rows 10 goes back to
						// 0.
						pagerBean.setStart(pagerBean.getStart()
								- pagerBean.getRows());
						showNoDataView(Constant.NETWORK_ERROR, NET_ERROR);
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

		// Closes any open loading dialog before the screen goes away.
		xUtil.dimissLoadingDialog();
		// 释放资源并且回收内存
		btnBack = null;
		lvCoupons = null;
		mListItems = null;
		mAdapter = null;
		pagerBean = null;
		nodataView = null;
		// Only a request to the runtime to collect garbage; it does not force a collection.
		System.gc();
		super.onDestroy();
	}

	/**
	 * 定义点击事件
	 * 
	 * @param view
	 */
	@OnClick({ R.id.btnBack })
	public void click(View view) {

		// Bound to the button by the OnClick annotation after ViewUtils.inject; the back button
		// closes the screen.
		switch (view.getId()) {
		case R.id.btnBack:
			finish();
			break;
		default:
			break;
		}

	}
	
	/**
	 * 展示没有数据的控件
	 */
	private void showNoDataView(String msg, final int btnType) {
		nodataView.setHint(msg);
		// Empty results get the no-coupon label as button text; both error types get the retry
		// label.
		if (btnType == NO_DATA) {
			nodataView.setBtnText(Constant.NO_COUPON);
		} else {
			nodataView.setBtnText("再试一次");
		}
		nodataView.setCallbackListener(new NoDataView.CallbackListener() {
			@Override
			public void onSearch() {
				// Every retry resets paging before reloading, since refreshListView clears the list
				// and refills it from the current start.
				pagerBean.reset();
				refreshListView();
			}
		});
		// Passes the list view to NoDataView; hideNoDataView passes the same view to hide.
		nodataView.show(lvCoupons);
	}

	/**
	 * 隐藏没有数据的控件
	 */
	private void hideNoDataView() {
		nodataView.hide(lvCoupons);
	}

}

/*
 * Shows the user's orders in a pull-to-refresh list that loads one page at a time, filtered by the
 * set of order states that the intent's "type" chooses. pagerBean holds the paging and filter
 * state and builds the parameters for every list request, each posted to the same order-list
 * action. The first load goes through refreshView into render, which builds the adapter and wires
 * the click and pull listeners. Later pulls either reload from the first page and replace the
 * items, or move the start forward and append the next page. mListItems is the list the adapter
 * shows, so those updates change it in place and then notify the adapter. A NoDataView takes the
 * list's place when there are no orders or a request fails, and its button either opens the
 * teacher list or retries.
 */
package com.galbebex.mobile.activity.order;

import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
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
import com.galbebex.mobile.R;
import com.galbebex.mobile.activity.home.TeacherListActivity;
import com.galbebex.mobile.adapter.OrderListAdapter;
import com.galbebex.mobile.base.BaseActivity;
import com.galbebex.mobile.substance.Order;
import com.galbebex.mobile.substance.OrderPagerBean;
import com.galbebex.mobile.substance.ResultModel;
import com.galbebex.mobile.tools.Constant;
import com.galbebex.mobile.tools.XUtil;
import com.galbebex.mobile.view.HeaderOnlyBackButtonView;
import com.galbebex.mobile.view.NoDataView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 我的订单，包括四种状态的数据
 */
public class OrderListActivity extends BaseActivity {

	private	int RESTURT_CODE = 101;
	@ViewInject(R.id.btnBack) private ImageView btnBack;
	@ViewInject(R.id.header) private HeaderOnlyBackButtonView header;
	/**
	 * Wraps the real ListView, which render gets through getRefreshableView to attach the adapter.
	 */
	@ViewInject(R.id.lvOrders) PullToRefreshListView lvOrders;
	/**
	 * Holds the page start, page size, total count and state filter, and builds the request
	 * parameters from them.
	 */
	private OrderPagerBean pagerBean;
	private String title;
	/**
	 * Replaced by each render; the pull, query and click handlers then work on that same instance,
	 * which is the one the current adapter was built with.
	 */
	private List<Order> mListItems;
	
	private OrderListAdapter mAdapter;
	
	@ViewInject(R.id.nodataView)
	NoDataView nodataView;
	
	/**
	 * These codes choose the NoDataView button: NO_DATA offers a teacher search, and the other two
	 * offer a retry.
	 */
	private final int NO_DATA = 0;	//没有订单数据
	private final int SYS_ERROR = 1;	//系统错误
	private final int NET_ERROR = 2;	//网络错误
	
	private boolean isPrepared;
	@Override
	public void onCreateImpl(Bundle savedInstanceState) {
		setContentView(R.layout.activity_order_list);
		ViewUtils.inject(OrderListActivity.this);
		
		pagerBean = new OrderPagerBean();
		pagerBean.setStart(0);
		// A type other than 0 to 3 matches no case, so the title stays null and no state filter is
		// set.
		int type = getIntent().getIntExtra("type", -1);
		switch(type){
		case 0:
			title = "全部订单";
			// Each case sets the header title and the array text of state codes that the server
			// filters by.
			pagerBean.setStatus("[0,1,2,3,4,5]");
			break;
		case 1:
			title = "待付款订单";
			pagerBean.setStatus("[0]");
			break;
		case 2:
			title = "进行中订单";
			pagerBean.setStatus("[1,5]");
			break;
		case 3:
			title = "已完成订单";
			pagerBean.setStatus("[2,3,4]");
			break;
		}
		isPrepared = true;
		// operation() itself calls refreshView, so two first-page requests start here, and each
		// success renders the list again.
		operation();
		refreshView();
	}

	@Override
	public void init() {
		// 设置返回标题
		header.setCallback(new HeaderOnlyBackButtonView.HeaderCallback() {

			@Override
			public void setTitle(TextView tvTitle) {
				tvTitle.setText(title);
			}

			@Override
			public void goBack(LinearLayout btnBack) {
				btnBack.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						finish();
					}
				});
			}

		});
	}

	/**
	 * 将订单数据解析，转换成订单数据对象
	 * 
	 * @param temp
	 */
	private List<Order> getOrders(ArrayList<StringMap> temp) {

		// Builds one Order per server map, in server order; an empty list gives an empty result.
		List<Order> listOrder = new ArrayList<Order>();
		for (int i = 0; i < temp.size(); i++) {
			String tutorName = (String) temp.get(i).get("tutorName");
			String tutorId = (String) temp.get(i).get("tutorId");
			String studentName = (String) temp.get(i).get("studentName");
			// Gson reads untyped JSON numbers as Double, so the state is cast to Double and
			// truncated; for example 2.0 gives 2. Every other field is cast to String.
			int orderState = ((Double) temp.get(i).get("orderState")).intValue();
			String orderName = (String) temp.get(i).get("orderName");
			String orderPrice = (String) temp.get(i).get("orderPrice");
			String orderDescription = (String) temp.get(i).get("orderDescription");
			String amount = (String) temp.get(i).get("amount");
			String classHour = (String) temp.get(i).get("classHour");
			String actualPayment = (String) temp.get(i).get("actualPayment");
			String buyTime = (String) temp.get(i).get("buyTime");
			String orderID = (String) temp.get(i).get("orderID");
			String pictureAddress = (String) temp.get(i).get("pictureAddress");
			String isCanRefund = (String) temp.get(i).get("isCanRefund");
			String surplusTime = (String) temp.get(i).get("surplusTime");
			String orderNumber = (String) temp.get(i).get("orderNumber");
			String evaluate = (String) temp.get(i).get("evaluate");
			String sales = (String) temp.get(i).get("sales");
			String salesMoney = (String) temp.get(i).get("salesMoney");
			
			Order order = new Order(tutorName, tutorId, studentName, orderState,
					orderName, orderPrice, orderDescription, amount, classHour,
					actualPayment, buyTime, orderID , pictureAddress, isCanRefund, surplusTime, orderNumber, evaluate,sales,salesMoney);
			listOrder.add(order);
		}
		return listOrder;
	}

	/**
	 * 填充订单列表数据
	 * 
	 * @param mapDatas
	 */
	private void render(StringMap mapDatas) {
		// totalCount comes as a string and must parse as an int, or parseInt throws before the
		// adapter is built.
		mListItems = getOrders((ArrayList<StringMap>) mapDatas.get("list"));
		pagerBean.setTotalCount(Integer.parseInt((String)mapDatas.get("totalCount")));

		mAdapter = new OrderListAdapter(OrderListActivity.this,
				mListItems, R.layout.item_order, true,
				getSupportFragmentManager(), new OrderListAdapter.Callback() {

					// Gives the adapter a way to reload the first page and replace the shown
					// orders in place.
					@Override
					public void query() {
						pagerBean.setStart(0);
						Map<String, Object> paramsMap = pagerBean.genRequestParams();

						xUtil.sendRequestByPost(OrderListActivity.this, XUtil
								.setMethod("/order.action?action=list"),
								paramsMap, new XUtil.PostCallbackIA() {

									@Override
									public <T> void onSuccess(
											ResponseInfo<T> responseInfo) {
										String result = (String) responseInfo.result;
										Gson gson = new Gson();
										ResultModel resultModel = gson.fromJson(result, ResultModel.class);
										if(resultModel.getCode().equals("200")){
											StringMap mapDatas = (StringMap) resultModel.getDatas();
											pagerBean.setTotalCount(Integer.parseInt((String)mapDatas.get("totalCount")));
											refreshListView(getOrders((ArrayList<StringMap>) mapDatas.get("list")));
										}else{
											showNoDataView(resultModel.getContent(), SYS_ERROR);
										}
									}
	
									@Override
									public void onFailure(HttpException error, String msg) {
										showNoDataView(Constant.NETWORK_ERROR, NET_ERROR);
									}
	
								});
					}
				});
		// 获取到实际的ListView（对象）然后为其填充视图adapter
		ListView actualListView = lvOrders.getRefreshableView();
		registerForContextMenu(actualListView);
		actualListView.setAdapter(mAdapter);
		// On the last page only pull-down stays enabled, so the user cannot ask for a page past
		// the total.
		if (pagerBean.isLastPage()) {
			lvOrders.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		} else {
			lvOrders.setMode(PullToRefreshBase.Mode.BOTH);
		}
		
		lvOrders.setOnItemClickListener(new AdapterView.OnItemClickListener() { 
			@Override 
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) { 
				Intent intent = new Intent(OrderListActivity.this,OrderDetailActivity.class);
				// Row position minus one indexes mListItems, so position 1 opens the first order;
				// request code 0 is the one onActivityResult handles.
				intent.putExtra("order", mListItems.get(arg2-1));
				startActivityForResult(intent, 0);
			} 
		});

		// refreshView的刷新事件监听器对象
		lvOrders.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			// 下拉到顶部时调用
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(OrderListActivity.this,
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_ABBREV_ALL);
				// Update the LastUpdatedLabel
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// Pull-down always restarts at the first page, and its success handler clears the
				// shown items before refilling them.
				pagerBean.setStart(0);
				Map<String, Object> paramsMap = pagerBean.genRequestParams();
				xUtil.sendRequestByPost(OrderListActivity.this, XUtil
						.setMethod("/order.action?action=list"), paramsMap,
						new XUtil.PostCallbackIA() {

							@Override
							public <T> void onSuccess(
									ResponseInfo<T> responseInfo) {
								// Ends the pull animation first, on success or failure, so the
								// list does not stay in its refreshing state.
								lvOrders.onRefreshComplete();
								String result = (String) responseInfo.result;
								Gson gson = new Gson();
								ResultModel resultModel = gson.fromJson(result, ResultModel.class);
									if(resultModel.getCode().equals("200")){
											mListItems.clear();
											StringMap mapDatas = (StringMap) resultModel.getDatas();
											pagerBean.setTotalCount(Integer.parseInt((String)mapDatas.get("totalCount")));
											refreshListView(getOrders((ArrayList<StringMap>) mapDatas.get("list")));
									}else{
										showNoDataView(resultModel.getContent(), SYS_ERROR);
									}

							}

							@Override
							public void onFailure(HttpException error,
									String msg) {
								lvOrders.onRefreshComplete();
								showNoDataView(Constant.NETWORK_ERROR, NET_ERROR);
							}
						});
			}

			// 上拉到底部时调用
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(OrderListActivity.this,
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_ABBREV_ALL);
				// Update the LastUpdatedLabel
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// Moves the start forward by one page; for example start 0 with 10 rows requests
				// from 10.
				pagerBean.setStart(pagerBean.getStart() + pagerBean.getRows());
				Map<String, Object> paramsMap = pagerBean.genRequestParams();
				xUtil.sendRequestByPost(OrderListActivity.this, XUtil
						.setMethod("/order.action?action=list"), paramsMap,
						new XUtil.PostCallbackIA() {

							@Override
							public <T> void onSuccess(
									ResponseInfo<T> responseInfo) {
								lvOrders.onRefreshComplete();
								String result = (String) responseInfo.result;
								Gson gson = new Gson();
								ResultModel resultModel = gson.fromJson(result, ResultModel.class);
								if(resultModel.getCode().equals("200")){
										StringMap mapDatas = (StringMap) resultModel.getDatas();
										pagerBean.setTotalCount(Integer.parseInt((String)mapDatas.get("totalCount")));
										appendListView(getOrders((ArrayList<StringMap>) mapDatas.get("list")));
								}else{
									showNoDataView(resultModel.getContent(), SYS_ERROR);
								}

							}

							@Override
							public void onFailure(HttpException error,
									String msg) {
								lvOrders.onRefreshComplete();
								// 加载失败，回退分页起点
								pagerBean.setStart(pagerBean.getStart()
										- pagerBean.getRows());
								showNoDataView(Constant.NETWORK_ERROR, NET_ERROR);
							}
						});
			}
		});
		// An empty first page shows the no-orders view with its teacher search button.
		if (mListItems != null && mListItems.size() == 0) {
			showNoDataView(Constant.NO_ORDER, NO_DATA);
		} else {
			hideNoDataView();
		}
	}

	/**
	 * btnType is final because the button callback below captures it and uses it when the button
	 * is pressed.
	 */
	private void showNoDataView (String hint,final int btnType) {
		nodataView.setHint(hint);
		if(btnType == NO_DATA){
			nodataView.setBtnText("搜索老师");
		}else{
			nodataView.setBtnText("再试一次");
		}
		nodataView.setCallbackListener(new NoDataView.CallbackListener() {
			
			@Override
			public void onSearch() { 
				if(btnType == NO_DATA){
					// 跳转到老师列表显示所有老师
					Intent i = new Intent(OrderListActivity.this, TeacherListActivity.class);
					startActivity(i);
				}else{
					// Retry goes through refreshView, so it reloads from the reset first page and
					// renders the list anew.
					refreshView();
				}
			}
		});
		nodataView.show(lvOrders);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a RESULT_OK reply to request 0, sent by the item click, is handled; an "isFinish"
		// value ending in "1" closes this list as well.
		if (resultCode==RESULT_OK) {
			switch (requestCode) {
			case 0:
				String isFinish = data.getStringExtra("isFinish");
				if(isFinish.endsWith("1")){
					finish();
				}
				break;
			}
		}
	}

	@Override
	public void operation() {
		refreshView();
	}
	private enum Motion {
		UP, DOWN
	}
	
	/**
	 * 刷新页面
	 */
	private void refreshView() {
		// reset() is called before the parameters are built, so the request carries the reset
		// paging state.
		pagerBean.reset();
		Map<String, Object> paramsMap = pagerBean.genRequestParams();
		xUtil.sendRequestByPost(this, XUtil.setMethod("/order.action?action=list"),
				paramsMap, new XUtil.PostCallbackIA() {

					@Override
					public <T> void onSuccess(ResponseInfo<T> responseInfo) {
						String strResult = (String) responseInfo.result;
						Gson gson = new Gson();
						ResultModel resultModel = gson.fromJson(strResult, ResultModel.class);
						if (resultModel.getCode().equals("200")) {
							StringMap mapDatas = (StringMap) resultModel.getDatas();
							render(mapDatas);
						} else {
							showNoDataView(resultModel.getContent(), SYS_ERROR);
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						showNoDataView(Constant.NETWORK_ERROR, NET_ERROR);
					}
				});
	}
	/**
	 * 清空列表数据
	 */
	protected void onInvisible() {
		if(mListItems!=null){
			// Removing the list from itself empties it; System.gc then only asks the runtime for a
			// collection.
			mListItems.removeAll(mListItems);
		}
		System.gc();
	}
	
	/**
	 * 隐藏提示页面
	 */
	private void hideNoDataView() {
		nodataView.hide(lvOrders);
	}
	/**
	 * 刷新列表数据
	 * 
	 * @param datas
	 */
	private void refreshListView(List<Order> datas) {
		// Clearing and refilling keeps the same list instance, which is what lets
		// notifyDataSetChanged show the new rows.
		mListItems.clear();
		mListItems.addAll(datas);

		mAdapter.notifyDataSetChanged();

		if (pagerBean.isLastPage()) {
			lvOrders.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		} else {
			lvOrders.setMode(PullToRefreshBase.Mode.BOTH);
		}
		// Checks only the new page, so an empty reload switches to the no-orders view.
		if (datas.size() == 0) {
			showNoDataView(Constant.NO_ORDER, NO_DATA);
		} else {
			hideNoDataView();
		}
	}

	/**
	 * PullToRefresh滚动到尾部追加列表视图
	 * 
	 * @param datas
	 */
	private void appendListView(List<Order> datas) {
		// Appends the new page to the rows already shown; no empty-page check is made here.
		mListItems.addAll(datas);
		mAdapter.notifyDataSetChanged();
		lvOrders.onRefreshComplete();
		// Recomputed after each append, so pull-up turns off once the loaded pages reach the
		// server's total count.
		if (pagerBean.isLastPage()) {
			lvOrders.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		} else {
			lvOrders.setMode(PullToRefreshBase.Mode.BOTH);
		}
	}
}

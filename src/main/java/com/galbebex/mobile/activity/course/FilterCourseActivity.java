/*
 * Shows the user's orders with status filter "[1,5]" in a pull-to-refresh list and hands the
 * tapped order back to the calling screen as an activity result. init sends the first POST to the
 * order list action, and render parses that reply, builds the adapter and installs the click and
 * refresh listeners. Later reloads and page loads go through the same action. Every load shares
 * pagerBean: its start offset is moved before each request and put back on failure, and its total
 * count decides whether pull-up paging stays enabled. Reloads clear and refill mListItems, page
 * loads append to it, and both then notify the adapter.
 */
package com.galbebex.mobile.activity.course;

import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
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
import com.lidroid.xutils.view.annotation.event.OnItemClick;
import com.galbebex.mobile.R;
import com.galbebex.mobile.adapter.OrderListAdapter;
import com.galbebex.mobile.base.BaseActivity;
import com.galbebex.mobile.substance.Order;
import com.galbebex.mobile.substance.OrderPagerBean;
import com.galbebex.mobile.substance.ResultModel;
import com.galbebex.mobile.tools.Constant;
import com.galbebex.mobile.tools.ResourceUtil;
import com.galbebex.mobile.tools.XUtil;
import com.galbebex.mobile.view.HeaderOnlyBackButtonView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FilterCourseActivity extends BaseActivity {

	@ViewInject(R.id.lvOrders)
	PullToRefreshListView lvOrders;
	@ViewInject(R.id.lvFilterItem)
	ListView lvFilterItem;
	@ViewInject(R.id.header)
	private HeaderOnlyBackButtonView header;

	/**
	 * Orders shown by the adapter. From render on, reloads and page loads change this list through
	 * clear and addAll rather than assigning a new one, and item clicks index into it.
	 */
	private List<Order> mListItems;

	private OrderListAdapter mAdapter;
	
	/**
	 * Paging and filter state shared by every request: the start offset, rows per page, the status
	 * filter and the total count from the last reply.
	 */
	private OrderPagerBean pagerBean;


	@Override
	public void onCreateImpl(Bundle savedInstanceState) {
		setContentView(R.layout.activity_filter_course);
		// Injection must run after setContentView so the @ViewInject ids resolve against the
		// inflated layout; until then lvOrders and header are null.
		ViewUtils.inject(this);
	}

	@Override
	public void init() {
		
		pagerBean = new OrderPagerBean();
		
		header.setCallback(new HeaderOnlyBackButtonView.HeaderCallback() {

			@Override
			public void setTitle(TextView tvTitle) {
					tvTitle.setText(ResourceUtil.getStringByID(FilterCourseActivity.this, R.string.order_subject));
			}

			@Override
			public void goBack(LinearLayout btnBack) {
				btnBack.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						FilterCourseActivity.this.finish();
					}
				});
			}
		});

		Gson gson = new Gson();

		// Ends any refreshing state on the list before the first load is sent.
		lvOrders.onRefreshComplete();
		
		// The status is set after reset, so the filter is part of the params built from pagerBean
		// below.
		pagerBean.reset();
		pagerBean.setStatus("[1,5]");
		
		Map<String,Object> paramsMap = pagerBean.genRequestParams();

		// Only this first load goes through render, which builds the list. On failure a network
		// error toast is shown and the message is logged, leaving the list without an adapter.
		xUtil.sendRequestByPost(this, XUtil.setMethod("/order.action?action=list"),
				paramsMap, new XUtil.PostCallbackIA() {

					@Override
					public <T> void onSuccess(ResponseInfo<T> responseInfo) {
						
						String strResult = (String) responseInfo.result;
						
						render(strResult);
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						baseUtil.makeText(FilterCourseActivity.this, Constant.NETWORK_ERROR);
						baseUtil.infoLog(msg);
					}
				});
	}

	/**
	 * Turns each untyped JSON object of the reply's "list" array into an Order, keeping the
	 * array's order; an empty array gives an empty list. Every field except orderState is cast
	 * straight to String, so a value of another JSON type throws ClassCastException, and a missing
	 * key gives null.
	 */
	private List<Order> getOrders(ArrayList<StringMap> maps){
		
		List<Order> listOrder=new ArrayList<Order>();
		Order order;
		for(int i=0;i<maps.size();i++){
			
			String tutorName=(String) (maps.get(i).get("tutorName"));
			String tutorId=(String) (maps.get(i).get("tutorId"));
			String studentName=(String) (maps.get(i).get("studentName"));
			// Gson reads untyped JSON numbers as Double, so orderState is cast to Double and
			// truncated, e.g. 5.0 becomes 5.
			int orderState=((Double)(maps.get(i).get("orderState"))).intValue();
			String orderName=(String) (maps.get(i).get("orderName"));
			String orderPrice=(String) (maps.get(i).get("orderPrice"));
			String orderDescription=(String) (maps.get(i).get("orderDescription"));
			String amount=(String) (maps.get(i).get("amount"));
			String classHour=(String) (maps.get(i).get("classHour"));
			String actualPayment=(String) (maps.get(i).get("actualPayment"));
			String buyTime=(String) (maps.get(i).get("buyTime"));
			String orderID=(String) (maps.get(i).get("orderID"));
			String pictureAddress=(String) (maps.get(i).get("pictureAddress"));
			String isCanRefund=(String) (maps.get(i).get("isCanRefund"));
			String surplusTime=(String) (maps.get(i).get("surplusTime"));
			String orderNumber=(String) (maps.get(i).get("orderNumber"));
			String evaluate=(String) (maps.get(i).get("evaluate"));
			String sales=(String) (maps.get(i).get("sales"));
			String salesMoney=(String) (maps.get(i).get("salesMoney"));
			
			
			order=new Order(tutorName, tutorId, studentName, orderState,
					 orderName, orderPrice, orderDescription, amount,
					 classHour, actualPayment, buyTime, orderID,
					 pictureAddress, isCanRefund, surplusTime, orderNumber,
					 evaluate, sales, salesMoney);
			listOrder.add(order);		
		}
		
		return listOrder;

	}
	/**
	 * 解析订单列表并设置列表及刷新监听
	 * @param jsonData
	 */
	private void render(String jsonData) {

		Gson gson = new Gson();
		ResultModel resultModel = gson.fromJson(jsonData, ResultModel.class);

		// Untyped JSON objects come back from Gson as StringMap, so datas and every entry of its
		// "list" array are cast to that type.
		StringMap datas = (StringMap) resultModel.getDatas();// 返回的数据
		mListItems = getOrders((ArrayList<StringMap>)datas.get("list"));
		
		// totalCount is read as a JSON string and parsed with Integer.parseInt; a non-numeric
		// value throws NumberFormatException.
		pagerBean.setTotalCount(Integer.parseInt((String) datas.get("totalCount")));
		// The adapter's query callback reloads the first page with the current filter and replaces
		// every row, as a pull-down does, but it does not put the old offset back if the request
		// fails.
		mAdapter = new OrderListAdapter(FilterCourseActivity.this, mListItems,
				R.layout.item_order, false,getSupportFragmentManager(), new OrderListAdapter.Callback() {

					@Override
					public void query() {
						
						pagerBean.setStart(0);
						
						Map<String, Object> paramsMap = pagerBean.genRequestParams();

						xUtil.sendRequestByPost(FilterCourseActivity.this, XUtil.setMethod("/order.action?action=list"),
								paramsMap, new XUtil.PostCallbackIA() {

									@Override
									public <T> void onSuccess(
											ResponseInfo<T> responseInfo) {

										Gson gson = new Gson();

										String jsonData = (String) responseInfo.result;

										mListItems.clear();

										// 下面对服务器返回的数据进行处理
										ResultModel resultModel = gson.fromJson(
												jsonData, ResultModel.class);

										StringMap datas = (StringMap) resultModel
												.getDatas();

										pagerBean.setTotalCount(Integer.parseInt((String) datas
												.get("totalCount")));

										refreshListView(getOrders((ArrayList<StringMap>)datas.get("list")));
									}

									@Override
									public void onFailure(HttpException error,
											String msg) {

										baseUtil.makeText(FilterCourseActivity.this, Constant.NETWORK_ERROR);
										baseUtil.infoLog(msg);
									}
								});

					}
				});

		// The adapter and context-menu registration go on the inner ListView that
		// PullToRefreshListView wraps.
		ListView actualListView = lvOrders.getRefreshableView();
		registerForContextMenu(actualListView);
		actualListView.setAdapter(mAdapter);

		// Mode BOTH allows pull-up paging while rows remain beyond those loaded; once on the last
		// page only pull-down reload stays available, so no page past the total is requested.
		if (!pagerBean.isLastPage()) {
			lvOrders.setMode(PullToRefreshBase.Mode.BOTH);
		} else {
			lvOrders.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		}
		lvOrders.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent(FilterCourseActivity.this, CourseChoiceActivity.class);
				// 列表带有下拉刷新头部，位置需减一
				intent.putExtra("order", (Serializable) mListItems.get(position-1));
				// The picked order is returned under the "order" extra with RESULT_OK, and the
				// screen closes.
				setResult(RESULT_OK, intent);
				FilterCourseActivity.this.finish();
			}

		});
		lvOrders.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// 设置刷新标签
				String label = DateUtils.formatDateTime(FilterCourseActivity.this,
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);

				// The last-updated label shows the current date and time in abbreviated form.
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				
				// Pull-down always reloads from the first page; a failed reload keeps the rows shown
				// and goes back to the offset they were paged to.
				final int start = pagerBean.getStart();
				pagerBean.setStart(0);

				Map<String, Object> paramsMap = pagerBean.genRequestParams();

				xUtil.sendRequestByPost(FilterCourseActivity.this, XUtil.setMethod("/order.action?action=list"),
						paramsMap, new XUtil.PostCallbackIA() {

							@Override
							public <T> void onSuccess(ResponseInfo<T> responseInfo) {
								Gson gson = new Gson();

								String jsonData = (String) responseInfo.result;

								mListItems.clear();

								// 下面对服务器返回的数据进行处理
								ResultModel resultModel = gson.fromJson(jsonData,
										ResultModel.class);

								StringMap datas = (StringMap) resultModel
										.getDatas();

								pagerBean.setTotalCount(Integer.parseInt((String) datas.get("totalCount")));

								refreshListView(getOrders((ArrayList<StringMap>)datas.get("list")));
							}

							@Override
							public void onFailure(HttpException error,
									String msg) {
								lvOrders.onRefreshComplete();
								pagerBean.setStart(start);
								baseUtil.makeText(FilterCourseActivity.this, Constant.NETWORK_ERROR);
								baseUtil.infoLog(msg);
							}
						});
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// 设置刷新标签
				String label = DateUtils.formatDateTime(FilterCourseActivity.this,
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);

				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				
				// Pull-up moves the offset one page forward before the params are built; with
				// start 20 and rows 10 the request asks for start 30.
				pagerBean.setStart(pagerBean.getStart() + pagerBean.getRows());
				
				Map<String,Object> paramsMap = pagerBean.genRequestParams();

				xUtil.sendRequestByPost(FilterCourseActivity.this,
						XUtil.setMethod("/order.action?action=list"), paramsMap,
						new XUtil.PostCallbackIA() {

							@Override
							public <T> void onSuccess(ResponseInfo<T> responseInfo) {

								Gson gson = new Gson();

								String jsonData = (String) responseInfo.result;

								// 下面对服务器返回的数据进行处理
								ResultModel resultModel = gson.fromJson(jsonData,
										ResultModel.class);

								StringMap datas = (StringMap) resultModel
										.getDatas();

								pagerBean.setTotalCount(Integer.parseInt((String) datas.get("totalCount")));
								
								// New rows are added after the ones already shown instead of
								// replacing them.
								appendListView(getOrders((ArrayList<StringMap>)datas.get("list")));
							}

							@Override
							public void onFailure(HttpException error,
									String msg) {
								lvOrders.onRefreshComplete();
								
								// On failure the offset steps back one page, e.g. from 30 to 20,
								// so the next pull-up asks for the same page again.
								pagerBean.setStart(pagerBean.getStart() - pagerBean.getRows());
								
								baseUtil.makeText(FilterCourseActivity.this,
										Constant.NETWORK_ERROR);
								baseUtil.infoLog(msg);
							}
						});
			}
		});
	}

	/**
	 * Replaces every row with datas, ends the refresh animation and recomputes the pull mode from
	 * the total count just stored, so reaching the last page turns pull-up off.
	 */
	private void refreshListView(List<Order> datas) {
		mListItems.clear();
		mListItems.addAll(datas);
		mAdapter.notifyDataSetChanged();
		lvOrders.onRefreshComplete();
		if(!pagerBean.isLastPage()) {
			lvOrders.setMode(PullToRefreshBase.Mode.BOTH);
		}
		else {
			lvOrders.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		}
	}
	
	/**
	 * Adds one page of rows at the end, then does the same completion and mode update as
	 * refreshListView.
	 */
	private void appendListView(List<Order> datas) {
		mListItems.addAll(datas);
		mAdapter.notifyDataSetChanged();
		lvOrders.onRefreshComplete();
		
		if(!pagerBean.isLastPage()) {
			lvOrders.setMode(PullToRefreshBase.Mode.BOTH);
		}
		else {
			lvOrders.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		}
	}

	@Override
	public void operation() {

	}

	/**
	 * xUtils binds this to lvFilterItem. It returns the element of mListItems at the clicked
	 * position under the "tutorPrice" extra with RESULT_OK and closes the screen.
	 */
	@OnItemClick(R.id.lvFilterItem)
	public void itemClick(AdapterView<?> parent, View view, int position, long id) {
		// 设置返回数据
		Intent intent = new Intent(this, CourseChoiceActivity.class);
		intent.putExtra("tutorPrice", mListItems.get(position));
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

}

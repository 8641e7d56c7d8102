/*
 * Shows the user's orders, filtered by the status string "[1,5]", in a pull-to-refresh list and
 * lets the user pick one; tapping a row returns that Order to the caller with RESULT_OK and closes
 * the screen. Orders arrive a page at a time from POSTs to "/order.action?action=list". init sends
 * the first request, and render builds the adapter and listeners from its reply. Later loads go
 * through refreshListView, which replaces the rows, or appendListView, which adds a page.
 * pagerBean holds the shared paging state: its start offset moves before each request, each
 * successful reply updates its total count, and after every load the list mode is set from it.
 */
package com.galbebex.mobile.activity.course;

import android.app.Activity;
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

/**
 * @ClassName: FilterCourseActivity5
 * @Description: 筛选出一堆订单以供用户选择，选择某一项后返回该订单
 */

public class FilterCourseActivity5 extends BaseActivity {

    private static enum Motion {
        UP, DOWN
    }

    /**
     * Orders in display order, which the tap handler indexes into. It stays null until the first
     * successful reply reaches render, which assigns a new list; later loads change it in place.
     */
    private List<Order> mListItems;
    @ViewInject(R.id.header)
    private HeaderOnlyBackButtonView header;
    @ViewInject(R.id.lvOrders)
    PullToRefreshListView lvOrders;
    private OrderListAdapter mAdapter;
    /**
     * Paging state shared by every request: start offset, page size (rows), total count and
     * status. It is created in init and reused by all later loads.
     */
    private OrderPagerBean pagerBean;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        setContentView(R.layout.activity_filter_course);
        // Fills the @ViewInject fields header and lvOrders from the layout just set, so it must
        // come after setContentView; both stay null until it runs.
        ViewUtils.inject(this);
    }

    @Override
    public void init() {
        // The header callback supplies the title text and wires the back button to finish, which
        // closes the screen without setting a result.
        header.setCallback(new HeaderOnlyBackButtonView.HeaderCallback() {

            @Override
            public void setTitle(TextView tvTitle) {
                tvTitle.setText(ResourceUtil.getStringByID(FilterCourseActivity5.this, R.string.order_subject));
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

        pagerBean = new OrderPagerBean();
        // Ends any refresh indicator still showing before the first load starts.
        lvOrders.onRefreshComplete();
        // Reset comes before the status is set, so the first request starts from pagerBean's
        // defaults. The status stays on the shared pagerBean, which every later request in this
        // class builds its parameters from.
        pagerBean.reset();
        pagerBean.setStatus("[1,5]");
        Map paramsMap = pagerBean.genRequestParams();
        // First load. A "200" code hands datas to render, which builds the list. Any other code
        // shows the server's content message, and a transport failure shows the generic network
        // error and logs the message.
        xUtil.sendRequestByPost(this, XUtil.setMethod("/order.action?action=list"), paramsMap, new XUtil.PostCallbackIA() {
            @Override
            public <T> void onSuccess(ResponseInfo<T> responseInfo) {
                // The callback is generic, but this reply is read as JSON text, which Gson parses
                // into ResultModel.
                String strResult = (String) responseInfo.result;
                Gson gson = new Gson();
                ResultModel resultModel = gson.fromJson(strResult,
                        ResultModel.class);

                if (resultModel.getCode().equals("200")) {
                    // datas is cast to Gson's StringMap, the map type Gson uses for an untyped
                    // JSON object, so the lookups in render and getOrders are plain map gets.
                    render((StringMap) resultModel.getDatas());
                } else {
                    baseUtil.makeText(FilterCourseActivity5.this,
                            resultModel.getContent());
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                baseUtil.makeText(FilterCourseActivity5.this, Constant.NETWORK_ERROR);
                baseUtil.infoLog(msg);
            }
        });
    }

    @Override
    public void operation() {

    }

    /**
     * Builds one Order per map, in reply order, from fixed keys; an empty list gives an empty
     * result. A missing string key becomes null. Every field except orderState must be a JSON
     * string, because a number would fail the String cast.
     */
    private List<Order> getOrders(ArrayList<StringMap> maps) {
        List<Order> listOrder = new ArrayList<>();
        for (int i = 0; i < maps.size(); i++) {
            String tutorName = (String) maps.get(i).get("tutorName");
            String tutorId = (String) maps.get(i).get("tutorId");
            String studentName = (String) maps.get(i).get("studentName");
            // Gson parses untyped JSON numbers as Double, so orderState is read as Double and
            // truncated by intValue, e.g. 5.0 becomes 5. A missing orderState throws
            // NullPointerException here.
            int orderState = ((Double) maps.get(i).get("orderState"))
                    .intValue();
            String orderName = (String) maps.get(i).get("orderName");
            String orderPrice = (String) maps.get(i).get("orderPrice");
            String orderDescription = (String) maps.get(i).get(
                    "orderDescription");
            String amount = (String) maps.get(i).get("amount");
            String classHour = (String) maps.get(i).get("classHour");
            String actualPayment = (String) maps.get(i).get("actualPayment");
            String buyTime = (String) maps.get(i).get("buyTime");
            String orderID = (String) maps.get(i).get("orderID");
            String pictureAddress = (String) maps.get(i).get("pictureAddress");
            String isCanRefund = (String) maps.get(i).get("isCanRefund");
            String surplusTime = (String) maps.get(i).get("surplusTime");
            String orderNumber = (String) maps.get(i).get("orderNumber");
            String evaluate = (String) maps.get(i).get("evaluate");
            String sales = (String) maps.get(i).get("sales");
            String salesMoney = (String) maps.get(i).get("salesMoney");
            Order order = new Order(tutorName, tutorId, studentName,
                    orderState, orderName, orderPrice, orderDescription,
                    amount, classHour, actualPayment, buyTime, orderID,
                    pictureAddress, isCanRefund, surplusTime, orderNumber,
                    evaluate, sales, salesMoney);
            listOrder.add(order);
        }
        return listOrder;
    }
    /**
     * Runs on the first successful load. "totalCount" must be a numeric string, since parseInt
     * throws on null or other text. It then creates the adapter with the current rows and the
     * query callback, and attaches the adapter, the tap listener and the refresh listener.
     */
    private void render(StringMap datas) {
        mListItems = getOrders((ArrayList) datas.get("list"));
        pagerBean.setTotalCount(Integer.parseInt((String) datas.get("totalCount")));
        // The adapter's query callback reloads page one. start goes back to 0, and a success
        // replaces all rows through refreshListView; on failure start stays at 0.
        mAdapter = new OrderListAdapter(this, mListItems, R.layout.item_order, false, getSupportFragmentManager(), new OrderListAdapter.Callback() {
            @Override
            public void query() {
                pagerBean.setStart(0);
                Map paramsMap = pagerBean.genRequestParams();
                xUtil.sendRequestByPost(FilterCourseActivity5.this,
                        XUtil.setMethod("/order.action?action=list"), paramsMap,
                        new XUtil.PostCallbackIA() {
                            @Override
                            public <T> void onSuccess(ResponseInfo<T> responseInfo) {
                                Gson gson = new Gson();
                                ResultModel resultModel = gson.fromJson(
                                        (String) responseInfo.result,
                                        ResultModel.class);

                                // As on the first load, only a "200" reply replaces the items; any
                                // other code shows the server's message and keeps them.
                                if (resultModel.getCode().equals("200")) {
                                    mListItems.clear();
                                    StringMap datas = (StringMap) resultModel.getDatas();
                                    pagerBean.setTotalCount(Integer.parseInt((String) datas.get("totalCount")));
                                    refreshListView(getOrders((ArrayList) datas.get("list")));
                                } else {
                                    baseUtil.makeText(FilterCourseActivity5.this, resultModel.getContent());
                                }
                            }

                            @Override
                            public void onFailure(HttpException error, String msg) {
                                baseUtil.makeText(FilterCourseActivity5.this, Constant.NETWORK_ERROR);
                                baseUtil.infoLog(msg);
                            }
                        });
            }
        });
        // lvOrders wraps a ListView, and the adapter and the context menu go on that inner view.
        ListView actualListView = lvOrders.getRefreshableView();
        registerForContextMenu(actualListView);
        actualListView.setAdapter(mAdapter);

        // BOTH allows a pull-up for the next page. PULL_FROM_START leaves only pull-down once
        // pagerBean reports the last page. refreshListView and appendListView repeat this rule
        // after each load.
        if (!pagerBean.isLastPage()) {
            lvOrders.setMode(PullToRefreshBase.Mode.BOTH);
        } else {
            lvOrders.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        }
        //条目事件监听器
        lvOrders.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                Intent intent = new Intent(FilterCourseActivity5.this,CourseChoiceActivity.class);
                // position also counts the pull-to-refresh header row, so one is subtracted: a tap
                // at position 1 returns mListItems.get(0). The cast means Order must be
                // Serializable for putExtra.
                intent.putExtra("order", (Serializable) mListItems.get(position-1));//传递Order，
                // The result is set before finish so the caller receives the chosen order with
                // RESULT_OK.
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });
        lvOrders.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(
                    PullToRefreshBase<ListView> refreshView) {

                // The label holds the abbreviated date and time of this refresh and is shown in
                // the loading header.
                String label = DateUtils.formatDateTime(
                        FilterCourseActivity5.this, System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME
                                | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);
                // Update the LastUpdatedLabel
                refreshView.getLoadingLayoutProxy()
                        .setLastUpdatedLabel(label);
                // Pull-down always reloads from offset 0 rather than the current page; a failed
                // reload keeps the rows shown and goes back to the offset they were paged to.
                final int start = pagerBean.getStart();
                pagerBean.setStart(0);
                Map paramsMap = pagerBean.genRequestParams();
                xUtil.sendRequestByPost(FilterCourseActivity5.this,
                        XUtil.setMethod("/order.action?action=list"), paramsMap,
                        new XUtil.PostCallbackIA() {
                            @Override
                            public <T> void onSuccess(ResponseInfo<T> responseInfo) {
                                Gson gson = new Gson();
                                ResultModel resultModel = gson.fromJson(
                                        (String) responseInfo.result,
                                        ResultModel.class);

                                if (resultModel.getCode().equals("200")) {
                                    mListItems.clear();
                                    StringMap datas = (StringMap) resultModel.getDatas();
                                    pagerBean.setTotalCount(Integer.parseInt((String) datas.get("totalCount")));
                                    refreshListView(getOrders((ArrayList) datas.get("list")));
                                } else {
                                    // Restores the offset saved before the request and stops the
                                    // spinner here, because refreshListView, which would otherwise
                                    // stop it, is not reached on this path.
                                    pagerBean.setStart(start);
                                    lvOrders.onRefreshComplete();
                                    baseUtil.makeText(FilterCourseActivity5.this, resultModel.getContent());
                                }
                            }

                            @Override
                            public void onFailure(HttpException error, String msg) {
                                // Same restore on a network failure; the rows already shown stay
                                // untouched.
                                pagerBean.setStart(start);
                                lvOrders.onRefreshComplete();
                                baseUtil.makeText(FilterCourseActivity5.this, Constant.NETWORK_ERROR);
                                baseUtil.infoLog(msg);
                            }
                        });
            }

            public void onPullUpToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(
                        FilterCourseActivity5.this, System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME
                                | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);
                // Update the LastUpdatedLabel
                refreshView.getLoadingLayoutProxy()
                        .setLastUpdatedLabel(label);
                // Pull-up asks for the next page by moving start forward one page: with rows 10,
                // start 0 becomes 10.
                pagerBean.setStart(pagerBean.getStart() + pagerBean.getRows());
                Map paramsMap = pagerBean.genRequestParams();
                xUtil.sendRequestByPost(FilterCourseActivity5.this,
                        XUtil.setMethod("/order.action?action=list"), paramsMap,
                        new XUtil.PostCallbackIA() {
                            @Override
                            public <T> void onSuccess(ResponseInfo<T> responseInfo) {
                                Gson gson = new Gson();
                                ResultModel resultModel = gson.fromJson(
                                        (String) responseInfo.result,
                                        ResultModel.class);
                                if (resultModel.getCode().equals("200")) {
                                    StringMap datas = (StringMap) resultModel.getDatas();
                                    pagerBean.setTotalCount(Integer.parseInt((String) datas.get("totalCount")));
                                    // totalCount is updated before appending, so the mode check in
                                    // appendListView uses the new count; the page goes after the
                                    // rows already shown.
                                    appendListView(getOrders((ArrayList) datas.get("list")));
                                } else {
                                    // A rejected page undoes the advance, e.g. 10 back to 0, so
                                    // the next pull-up asks for the same page again. The spinner
                                    // is stopped here because appendListView is not reached.
                                    pagerBean.setStart(pagerBean.getStart()
                                            - pagerBean.getRows());
                                    lvOrders.onRefreshComplete();
                                    baseUtil.makeText(FilterCourseActivity5.this, resultModel.getContent());
                                }
                            }

                            @Override
                            public void onFailure(HttpException error, String msg) {
                                // Same rollback on a network failure, so the offset again matches
                                // the rows actually shown.
                                pagerBean.setStart(pagerBean.getStart()
                                        - pagerBean.getRows());
                                lvOrders.onRefreshComplete();
                                baseUtil.makeText(FilterCourseActivity5.this, Constant.NETWORK_ERROR);
                                baseUtil.infoLog(msg);
                            }
                        });
            }

        });
    }

    /**
     * Replaces the shown rows with datas, notifies the adapter, ends the refresh indicator and
     * sets the pull mode from pagerBean. Callers set totalCount first so the mode reflects the new
     * reply. An empty datas leaves the list empty.
     */
    private void refreshListView(List<Order> datas) {
        mListItems.clear();
        mListItems.addAll(datas);
        mAdapter.notifyDataSetChanged();
        lvOrders.onRefreshComplete();
        if (!pagerBean.isLastPage()) {
            lvOrders.setMode(PullToRefreshBase.Mode.BOTH);
        } else {
            lvOrders.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        }
    }

    /**
     * Adds a page after the existing rows and then takes the same notify, complete and mode steps
     * as refreshListView. mListItems is non-null here because only listeners created in render
     * call this.
     */
    private void appendListView(List<Order> datas) {
        mListItems.addAll(datas);
        mAdapter.notifyDataSetChanged();
        lvOrders.onRefreshComplete();
        if (!pagerBean.isLastPage()) {
            lvOrders.setMode(PullToRefreshBase.Mode.BOTH);
        } else {
            lvOrders.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        }
    }
}

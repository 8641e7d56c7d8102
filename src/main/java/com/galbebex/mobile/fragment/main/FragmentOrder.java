/*
 * Shows the user's orders in a pull-to-refresh list that loads pages from the order list endpoint,
 * with four tabs that filter by order status and a placeholder view for empty results and errors.
 * Every request is built from the shared pagerBean, whose start offset and status filter are set
 * before genRequestParams is called. Each response is parsed with Gson into a ResultModel, where
 * code "200" means success. Results of refreshView go through render, which creates the rows, the
 * adapter and the list listeners. Later pull-down, tab and adapter-query results replace the rows
 * through refreshListView, and pull-up results are added through appendListView. refreshView only
 * runs once isPrepared has been set after inflation and injection, and only while isVisible is
 * true.
 */
package com.galbebex.mobile.fragment.main;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.galbebex.mobile.R;
import com.galbebex.mobile.activity.home.TeacherListActivity;
import com.galbebex.mobile.activity.order.OrderDetailActivity;
import com.galbebex.mobile.adapter.OrderListAdapter;
import com.galbebex.mobile.base.BaseFragment;
import com.galbebex.mobile.substance.Order;
import com.galbebex.mobile.substance.OrderPagerBean;
import com.galbebex.mobile.substance.ResultModel;
import com.galbebex.mobile.tools.Constant;
import com.galbebex.mobile.tools.ResourceUtil;
import com.galbebex.mobile.tools.XUtil;
import com.galbebex.mobile.view.FilterBarView;
import com.galbebex.mobile.view.HeaderOnlyTitleView;
import com.galbebex.mobile.view.NoDataView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 订单列表
 *
 */
public class FragmentOrder extends BaseFragment{
    /* buttons from xml */

    @ViewInject(R.id.iv3)
    private ImageView iv3;
    @ViewInject(R.id.iv4)
    private ImageView iv4;
    @ViewInject(R.id.iv5)
    private ImageView iv5;
    @ViewInject(R.id.iv6)
    private ImageView iv6;
    @ViewInject(R.id.tv3)
    private TextView tv3;
    @ViewInject(R.id.tv4)
    private TextView tv4;
    @ViewInject(R.id.tv5)
    private TextView tv5;
    @ViewInject(R.id.tv6)
    private TextView tv6;
    /**
     * The four tab buttons llbtn3 to llbtn6 pair with iv3 to iv6, with tv3 to tv6 and with tab
     * positions 0 to 3 in index; clickTab handles taps on all four.
     */
    @ViewInject(R.id.llbtn3)
    LinearLayout llbtn3;
    @ViewInject(R.id.llbtn4)
    LinearLayout llbtn4;
    @ViewInject(R.id.llbtn5)
    LinearLayout llbtn5;
    @ViewInject(R.id.llbtn6)
    LinearLayout llbtn6;
    /**
     * Pull-to-refresh wrapper: the adapter goes on its inner ListView, taken from
     * getRefreshableView, while the wrapper controls which pull directions are enabled and
     * receives the item click and refresh listeners.
     */
    @ViewInject(R.id.lvOrders)
    PullToRefreshListView lvOrders;
    private OrderListAdapter mAdapter;

    @ViewInject(R.id.header) private HeaderOnlyTitleView header;
    @ViewInject(R.id.filterBarView) private FilterBarView filterBarView;
    @ViewInject(R.id.nodataView) NoDataView nodataView; // 没有数据时的界面

    /**
     * Position of the selected tab, 0 to 3 in the order llbtn3 to llbtn6. It starts at 0 for the
     * first tab and lets clickTab skip restyling when the tapped tab is already selected.
     */
    private int index = 0;
    /**
     * ARGB text colours: colorCheck for the selected tab label, colorUnCheck for the other three.
     */
    private int colorCheck = 0xFF00BAB6;
    private int colorUnCheck = 0xFF707070;
    private View view = null;
    /**
     * Set only after the layout is inflated and injected and pagerBean exists; refreshView returns
     * early while it is false.
     */
    private boolean isPrepared;
    /**
     * Paging and filter state shared by every request: start is the row offset, getRows is the
     * step added for each page, totalCount is taken from each successful response, and status
     * holds the filter chosen in clickTab.
     */
    private OrderPagerBean pagerBean;
    /**
     * Orders currently listed. render creates it from a first page, refreshListView clears and
     * refills it in place, appendListView extends it and onInvisible empties it; item clicks index
     * into it.
     */
    private List<Order> mListItems;
    
    /**
     * Tab icons: entries 0 to 3 are the plain icons for the four tabs in order, and entries 4 to 7
     * are their selected versions, so tab i uses btm[i] or btm[i + 4].
     */
    private Bitmap[] btm = new Bitmap[8];

    /**
     * Button types for showNoDataView: NO_DATA makes the placeholder button open
     * TeacherListActivity, while SYS_ERROR and NET_ERROR are handled alike and make it call
     * refreshView to retry.
     */
    private final int NO_DATA = 0;
    private final int SYS_ERROR = 1;
    private final int NET_ERROR = 2;
    
    /**
     * Injection has to come before operation, because the load it may start ends in render or
     * showNoDataView, which use the injected views. pagerBean is created before isPrepared is set,
     * so the guarded refreshView always finds it.
     */
    @Override
    public View onCreateViewImpl(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_order, container, false);
        ViewUtils.inject(this, view);
        pagerBean = new OrderPagerBean();
        isPrepared = true;
        operation();
        return view;
    }
    
    /**
     * Sets the header title through the header callback and decodes all eight tab icons into btm,
     * where they stay until onDestroy recycles them.
     */
    @Override
    public void init(){
    	header.setCallback(new HeaderOnlyTitleView.HeaderCallback() {
            @Override
            public void setTitle(TextView tvTitle) {
                tvTitle.setText(ResourceUtil.getStringByID(getActivity(), R.string.order_subject));
            }
        });

        
        btm[0] = BitmapFactory.decodeResource(getResources(), R.drawable.order_ic_all);
    	btm[1] = BitmapFactory.decodeResource(getResources(), R.drawable.order_ic_pay);
    	btm[2] = BitmapFactory.decodeResource(getResources(), R.drawable.order_ic_doing);
    	btm[3] = BitmapFactory.decodeResource(getResources(), R.drawable.order_ic_finish);
    	
    	btm[4] = BitmapFactory.decodeResource(getResources(), R.drawable.order_ic_all_sel);
    	btm[5] = BitmapFactory.decodeResource(getResources(), R.drawable.order_ic_pay_sel);
    	btm[6] = BitmapFactory.decodeResource(getResources(), R.drawable.order_ic_doing_sel);
    	btm[7] = BitmapFactory.decodeResource(getResources(), R.drawable.order_ic_finish_sel);
    }
    
    /* 数据转换方法 */
    private List<Order> getOrders(ArrayList<StringMap> maps){
        // 对list中的每项数据进行解析
        List<Order> listOrder = new ArrayList<>(); // 订单项列表
        // Converts each untyped Gson map in the server list into an Order, keeping list order; an
        // empty list gives an empty result. Every field except orderState is cast to String and
        // passed on as read, null when the key is absent, so the server must send those fields as
        // JSON strings.
        for (int i = 0; i < maps.size(); i++)  {
        	String tutorName = (String)maps.get(i).get("tutorName");
        	String tutorId = (String)maps.get(i).get("tutorId");
        	String studentName = (String)maps.get(i).get("studentName");
        	// Gson parses untyped JSON numbers as Double, so orderState is read as a Double and
        	// truncated to int (3.0 becomes 3); the key must be present and numeric, or this line
        	// throws.
        	int orderState = ((Double)maps.get(i).get("orderState")).intValue();
        	String orderName = (String)maps.get(i).get("orderName");
        	String orderPrice = (String)maps.get(i).get("orderPrice");
        	String orderDescription = (String)maps.get(i).get("orderDescription");
        	String amount = (String)maps.get(i).get("amount");
        	String classHour = (String)maps.get(i).get("classHour");
        	String actualPayment = (String)maps.get(i).get("actualPayment");
        	String buyTime = (String)maps.get(i).get("buyTime");
        	
        	String orderID = (String)maps.get(i).get("orderID");
        	String pictureAddress = (String)maps.get(i).get("pictureAddress");
        	String isCanRefund = (String)maps.get(i).get("isCanRefund");
        	String surplusTime = (String)maps.get(i).get("surplusTime");
        	String orderNumber = (String)maps.get(i).get("orderNumber");
        	String evaluate = (String)maps.get(i).get("evaluate");
        	String sales = (String)maps.get(i).get("sales");
        	String salesMoney = (String)maps.get(i).get("salesMoney");
                 
            Order order = new Order(tutorName, tutorId, studentName, orderState, orderName, orderPrice, orderDescription,
                			amount, classHour, actualPayment, buyTime, orderID, pictureAddress,
                			isCanRefund, surplusTime, orderNumber, evaluate, sales, salesMoney);
            listOrder.add(order);
        }
        return listOrder;
    }
    
    /**
     * Builds the list from a first page: it parses the orders into a new mListItems, stores
     * totalCount, creates a fresh adapter, attaches the adapter and the listeners, then shows or
     * hides the placeholder. It runs on each successful refreshView, and on a tab result when no
     * adapter exists yet.
     */
    private void render(StringMap datas) {
        // 初始化列表数据
        mListItems = getOrders((ArrayList)datas.get("list"));
        // 分页
       pagerBean.setTotalCount(Integer.parseInt((String) datas.get("totalCount"))); // 分页记录总数

        // The adapter's query callback reloads page one with the current filter and, on success,
        // replaces the rows through refreshListView.
        mAdapter = new OrderListAdapter(getActivity(), mListItems, R.layout.item_order, true, getActivity().getSupportFragmentManager(),
        		new OrderListAdapter.Callback() {
			@Override
            public void query() {
                pagerBean.setStart(0);
                // 创建请求参数
                Map paramsMap = pagerBean.genRequestParams();
                // A non-200 code shows the server's content text in the placeholder and a
                // transport failure shows the network error text, both with the retry button.
                xUtil.sendRequestByPost(getActivity(), XUtil.setMethod("/order.action?action=list"), paramsMap, new XUtil.PostCallbackIA() {
                    @Override
                    public <T> void onSuccess(ResponseInfo<T> responseInfo) {
                        Gson gson = new Gson();
                        ResultModel resultModel = gson.fromJson((String)responseInfo.result, ResultModel.class);
                        // 解析响应结果
                        if (resultModel.getCode().equals("200")) {
                            // 准备分页信息
                            StringMap datas = (StringMap)resultModel.getDatas();
                            pagerBean.setTotalCount(Integer.parseInt((String)datas.get("totalCount"))); // 分页记录总数


                            // 刷新ListView
                            refreshListView(getOrders((ArrayList) datas.get("list")));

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
        });
        // The adapter and the context menu registration go on the inner ListView, not on the
        // wrapper.
        ListView actualListView = lvOrders.getRefreshableView();
        registerForContextMenu(actualListView);
        actualListView.setAdapter(mAdapter);
        // Pull-up (load more) stays enabled only while pagerBean reports more pages; on the last
        // page only pull-down remains. refreshListView and appendListView repeat this after each
        // change to totalCount and the rows.
        if (!pagerBean.isLastPage()) {
            lvOrders.setMode(PullToRefreshBase.Mode.BOTH);
        } else {
            lvOrders.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        }

        lvOrders.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                Intent intent = new Intent(getActivity(), OrderDetailActivity.class);
                // arg2 counts the refresh header row that the wrapper places before the orders, so
                // the first order sits at position 1 and is read from index 0.
                intent.putExtra("order", mListItems.get(arg2 - 1));
                startActivity(intent);
            }

        });

        //Set a listener to be invoked when the list should be refreshed.
        lvOrders.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override // 下拉时刷新（局部）
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Labels the pull header with the current date and time, then reloads page one
                // with the current filter.
                String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                // Update the LastUpdatedLabel
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

                // Do work to refresh the list here.
                pagerBean.setStart(0);
                // 创建请求参数
                Map paramsMap = pagerBean.genRequestParams();
                xUtil.sendRequestByPost(getActivity(), XUtil.setMethod("/order.action?action=list"), paramsMap, new XUtil.PostCallbackIA() {
                    @Override
                    public <T> void onSuccess(ResponseInfo<T> responseInfo) {
                        // onRefreshComplete runs first in both callbacks, so the spinner stops
                        // whether the request succeeds or fails.
                        lvOrders.onRefreshComplete(); // 停止刷新
                        Gson gson = new Gson();
                        ResultModel resultModel = gson.fromJson((String)responseInfo.result, ResultModel.class);
                        // 解析响应结果
                        if (resultModel.getCode().equals("200")) {
                            mListItems.clear();
                            // 准备分页信息
                            StringMap datas = (StringMap) resultModel.getDatas();
                            pagerBean.setTotalCount(Integer.parseInt((String) datas.get("totalCount"))); // 分页记录总数


                            // 刷新ListView
                            refreshListView(getOrders((ArrayList) datas.get("list")));

                        } else {
                            showNoDataView(resultModel.getContent(), SYS_ERROR);
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        lvOrders.onRefreshComplete(); // 停止刷新
                        showNoDataView(Constant.NETWORK_ERROR, NET_ERROR);
                    }
                });
            }

            @Override // 上拉时刷新（加载更多）
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Load more: start moves forward one page before the request, so with 10 rows
                // start 10 becomes 20 and the request asks for rows from 20 onward; the result is
                // appended.
                String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                // Update the LastUpdatedLabel
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

                // Do work to refresh the list here.
                pagerBean.setStart(pagerBean.getStart() + pagerBean.getRows());
                // 创建请求参数
                Map paramsMap = pagerBean.genRequestParams();
                xUtil.sendRequestByPost(getActivity(), XUtil.setMethod("/order.action?action=list"), paramsMap, new XUtil.PostCallbackIA() {
                    @Override
                    public <T> void onSuccess(ResponseInfo<T> responseInfo) {
                        lvOrders.onRefreshComplete(); // 停止刷新
                        Gson gson = new Gson();
                        ResultModel resultModel = gson.fromJson((String)responseInfo.result, ResultModel.class);
                        // 解析响应结果
                        if (resultModel.getCode().equals("200")) {
                            // 准备分页信息
                            StringMap datas = (StringMap)resultModel.getDatas();
                            pagerBean.setTotalCount(Integer.parseInt((String)datas.get("totalCount"))); // 分页记录总数

                            // 刷新ListView
                            appendListView(getOrders((ArrayList) datas.get("list")));

                        } else {
                            // A non-200 reply undoes the page advance (20 back to 10), so the next
                            // pull-up asks for the same page again.
                            pagerBean.setStart(pagerBean.getStart() - pagerBean.getRows());
                            showNoDataView(resultModel.getContent(), SYS_ERROR);
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        lvOrders.onRefreshComplete(); // 停止刷新
                        // The same rollback applies on a network failure, keeping start on the
                        // last page actually shown.
                        pagerBean.setStart(pagerBean.getStart() - pagerBean.getRows());
                        showNoDataView(Constant.NETWORK_ERROR, NET_ERROR);
                    }
                });
            }
        });
        // The placeholder covers the list when the first page has no orders and is hidden
        // otherwise.
        if (mListItems.size() == 0) { // 没有订单
            showNoDataView(Constant.NO_ORDER, NO_DATA);
        } else {
            hideNoDataView();
        }
    }

    @Override
    public void onStartImpl() {
        // Each start of the fragment reloads the first page, subject to the guard in refreshView.
        refreshView();
    }

    @Override
    public void operation() { // 查询一次
        refreshView();
    }

    private void refreshView(){
        // Nothing is sent before onCreateViewImpl has prepared the view, or while isVisible is
        // false.
        if (!isPrepared || !isVisible) {
            return;
        }
        // The response goes to render, which builds a new adapter and new listeners each time
        // instead of updating the existing ones.
        pagerBean.reset();
        // 创建请求参数
        Map paramsMap = pagerBean.genRequestParams();
        xUtil.sendRequestByPost(getActivity(), XUtil.setMethod("/order.action?action=list"), paramsMap, new XUtil.PostCallbackIA() {
            @Override
            public <T> void onSuccess(ResponseInfo<T> responseInfo) {
                String strResult = (String) responseInfo.result;
                Gson gson = new Gson();
                ResultModel resultModel = gson.fromJson(strResult, ResultModel.class);
                // 解析响应结果
                if (resultModel.getCode().equals("200")) {
                    StringMap datas = (StringMap)resultModel.getDatas();
                    // render
                    render(datas);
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

    // 当视图隐藏时，加载的数据会被释放掉
    @Override
    protected void onInvisible() {
        // Empties the order list when the fragment is hidden; the null check covers a hide before
        // the first render. The list object itself is kept, so later refreshListView and
        // appendListView calls still fill it.
        if(mListItems != null) {
        	mListItems.removeAll(mListItems);
        }
        System.gc();
    }

    /**
     * 刷新视图
     * @param datas
     */
    private void refreshListView(List<Order> datas) {
        // Replaces the rows in place, notifies the adapter and then sets the pull modes from the
        // new totalCount. mListItems and mAdapter must already exist from render, which is why
        // clickTab checks mAdapter first.
        mListItems.clear();
        mListItems.addAll(datas);
        mAdapter.notifyDataSetChanged();
        if (!pagerBean.isLastPage()) {
            lvOrders.setMode(PullToRefreshBase.Mode.BOTH);
        } else {
            lvOrders.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        }

        // The placeholder shows when the new page is empty and is hidden otherwise.
        if (datas.size() == 0) {
            showNoDataView(Constant.NO_ORDER, NO_DATA);
        } else {
            hideNoDataView();
        }
    }

    /**
     * 追加数据
     * @param datas
     */
    private void appendListView(List<Order> datas) {
        // Adds the next page after the current rows, stops the pull-up indicator, and turns
        // pull-up off once the last page is reached; the placeholder is left as it is.
        mListItems.addAll(datas);
        mAdapter.notifyDataSetChanged();
        lvOrders.onRefreshComplete();
        if (!pagerBean.isLastPage()) {
            lvOrders.setMode(PullToRefreshBase.Mode.BOTH);
        } else {
            lvOrders.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        }
    }
    @Override
    public void onDestroy() {
    	// Closes any loading dialog left by a request and recycles the eight tab icons before the
    	// base teardown.
    	xUtil.dimissLoadingDialog();
    	
    	for(int i=0; i<btm.length; i++){
    		baseUtil.recycleBitmap(btm[i]);
    	}
    	
        super.onDestroy();
    }
    
    @OnClick({R.id.llbtn3, R.id.llbtn4, R.id.llbtn5, R.id.llbtn6})
    public void clickTab(View v) {
    	// Restyles the tabs and sets the status filter only when the tapped tab differs from
    	// index, then loads page one with whatever filter is current.
    	switch (v.getId()) {
		case R.id.llbtn3: // 全部
			// Selecting a tab shows its selected icon btm[i + 4] and colorCheck, and sets the
			// other three back to their plain icons and colorUnCheck.
			if (index != 0) {
				iv4.setImageBitmap(btm[1]);
				iv5.setImageBitmap(btm[2]);
				iv6.setImageBitmap(btm[3]);
				iv3.setImageBitmap(btm[4]);
				index = 0;
				tv3.setTextColor(colorCheck);
				tv4.setTextColor(colorUnCheck);
				tv5.setTextColor(colorUnCheck);
				tv6.setTextColor(colorUnCheck);
				
				pagerBean.setStart(0);
				// Each tab's status string reaches the request through genRequestParams; the other
				// tabs send subsets of this list: [0], [1,5] and [2,3,4].
				pagerBean.setStatus("[0,1,2,3,4,5]"); 
			}
			break;
		case R.id.llbtn4:
			if (index != 1) {
				index = 1;
				iv3.setImageBitmap(btm[0]);
				iv5.setImageBitmap(btm[2]);
				iv6.setImageBitmap(btm[3]);
				iv4.setImageBitmap(btm[5]);
				
				tv3.setTextColor(colorUnCheck);
				tv4.setTextColor(colorCheck);
				tv5.setTextColor(colorUnCheck);
				tv6.setTextColor(colorUnCheck);
				
				pagerBean.setStart(0);
				pagerBean.setStatus("[0]"); // 0
			}
			break;
        case R.id.llbtn5:
        	if (index != 2) {
				iv3.setImageBitmap(btm[0]);
				iv4.setImageBitmap(btm[1]);
				iv5.setImageBitmap(btm[6]);
				iv6.setImageBitmap(btm[3]);
				index = 2;

				tv3.setTextColor(colorUnCheck);
				tv4.setTextColor(colorUnCheck);
				tv5.setTextColor(colorCheck);
				tv6.setTextColor(colorUnCheck);
				
				pagerBean.setStart(0);
				pagerBean.setStatus("[1,5]"); // 1,5
			}
			
			break;
        case R.id.llbtn6:
        	if (index != 3) {
				iv3.setImageBitmap(btm[0]);
				iv4.setImageBitmap(btm[1]);
				iv5.setImageBitmap(btm[2]);
				iv6.setImageBitmap(btm[7]);
				index = 3;

				tv3.setTextColor(colorUnCheck);
				tv4.setTextColor(colorUnCheck);
				tv5.setTextColor(colorUnCheck);
				tv6.setTextColor(colorCheck);
				
				pagerBean.setStart(0);
				pagerBean.setStatus("[2,3,4]"); // 2,3,4
			}
			break;

		default:
			break;
		}
    	// The request is sent on every tap, including a tap on the tab that is already selected,
    	// and always asks for the first page.
    	pagerBean.setStart(0);
    	Map paramsMap = pagerBean.genRequestParams();
        xUtil.sendRequestByPost(getActivity(), XUtil.setMethod("/order.action?action=list"), paramsMap, new XUtil.PostCallbackIA() {
            @Override
            public <T> void onSuccess(ResponseInfo<T> responseInfo) {
                Gson gson = new Gson();
                ResultModel resultModel = gson.fromJson((String)responseInfo.result, ResultModel.class);
                // 解析响应结果
                if (resultModel.getCode().equals("200")) {
                    // 准备分页信息
                    StringMap datas = (StringMap) resultModel.getDatas();
                    pagerBean.setTotalCount(Integer.parseInt((String) datas.get("totalCount"))); // 分页记录总数


                    // 刷新ListView; with no list yet (the first load failed or is still on its
                    // way) the list is built from this page.
                    if (mAdapter == null) {
                        render(datas);
                    } else {
                        refreshListView(getOrders((ArrayList) datas.get("list")));
                    }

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
     * Puts msg in the placeholder, labels its button by btnType and attaches a listener that
     * captures btnType, so each call replaces the previous button action.
     */
    private void showNoDataView(String msg, final int btnType) {
        nodataView.setHint(msg);
        if (btnType == NO_DATA) { // 没有订单
            nodataView.setBtnText("搜索老师");
        } else { // 其他原因导致没有订单
            nodataView.setBtnText("再试一次");
        }
        nodataView.setCallbackListener(new NoDataView.CallbackListener() {
            @Override
            public void onSearch() {
                if (btnType == NO_DATA) {
                    Intent intent = new Intent(getActivity(), TeacherListActivity.class);
                    startActivity(intent);
                } else {
                    // Retry goes through refreshView, which resets the paging and rebuilds the
                    // list through render.
                    refreshView();
                }
            }
        });
        nodataView.show(lvOrders);
    }
    /**
     * Hands the list back from the placeholder; called whenever a first or refreshed page has
     * orders.
     */
    private void hideNoDataView() {
        nodataView.hide(lvOrders);
    }
    
    private enum Motion {
        UP,
        DOWN,
    }
}

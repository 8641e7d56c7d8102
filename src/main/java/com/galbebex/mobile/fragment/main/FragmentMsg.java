/*
 * Shows a paged list of messages fetched by POST from "/message.action?action=all" inside a
 * pull-to-refresh list. init creates the paging state and sets the title, and operation starts the
 * first query. render parses that first answer, builds the adapter and installs the click and
 * refresh listeners. Pulling down reloads from start 0 and replaces the rows; pulling up advances
 * start by one page and appends, undoing the advance when it fails. pagerBean holds the paging
 * state for all requests and doubles as a liveness flag that onDestroy clears.
 */
package com.galbebex.mobile.fragment.main;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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
import com.galbebex.mobile.activity.message.MessageDetailActivity;
import com.galbebex.mobile.adapter.MessageListAdapter;
import com.galbebex.mobile.base.BaseFragment;
import com.galbebex.mobile.substance.PagerBean;
import com.galbebex.mobile.substance.ResultModel;
import com.galbebex.mobile.tools.Constant;
import com.galbebex.mobile.tools.ResourceUtil;
import com.galbebex.mobile.tools.XUtil;
import com.galbebex.mobile.view.HeaderOnlyTitleView;

import java.util.List;
import java.util.Map;

/**
 * Name: FragmentMsg.java
 * Purpose: 消息
 * Class: FragmentMsg
 */
@SuppressLint("ValidFragment")
public class FragmentMsg extends BaseFragment {

    /**
     * Filled by ViewUtils.inject in onCreateViewImpl from the annotation; it is null until then,
     * so init must run after the view is created.
     */
    @ViewInject(R.id.header)
    private HeaderOnlyTitleView header;

    /**
     * Also filled by injection; the ListView inside it, from getRefreshableView, is what holds the
     * adapter.
     */
    @ViewInject(R.id.lvMsg)
    private PullToRefreshListView lvMsg;

    /**
     * The one list instance handed to the adapter in render; refreshListView and appendListView
     * change it in place, so the adapter keeps pointing at the same data and only needs
     * notifyDataSetChanged.
     */
    private List<StringMap> mListItems;
    private MessageListAdapter mAdapter;
    /**
     * Paging state (start, rows, totalCount) shared by the first load, pull-down and pull-up
     * requests; a null value means the fragment was destroyed.
     */
    private PagerBean pagerBean;

    @Override
    public void init() {
        // Must exist before queryList, which calls reset and genRequestParams on it.
        pagerBean = new PagerBean();
        header.setCallback(new HeaderOnlyTitleView.HeaderCallback() {
            @Override
            public void setTitle(TextView tvTitle) {
                tvTitle.setText(ResourceUtil.getStringByID(getActivity(), R.string.menu_msg));
            }
        });
    }

    @Override
    public void operation() {
        // Only the first page is fetched here; later pages come from the refresh listener that
        // render installs.
        queryList();
    }

    @Override
    public View onCreateViewImpl(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_msg, container, false);
        // Binds the @ViewInject fields to views in this layout, which header and lvMsg need before
        // any other method uses them.
        ViewUtils.inject(this, view);
        return view;
    }

    private void queryList() {
        // Resets paging before the first request so the parameters describe the first page.
        pagerBean.reset();
        Map paramsMap = pagerBean.genRequestParams();
        xUtil.sendRequestByPost(
                getActivity(),
                XUtil.setMethod("/message.action?action=all"),
                paramsMap,
                new XUtil.PostCallbackIA() {
                    @Override
                    public <T> void onSuccess(ResponseInfo<T> responseInfo) {
                        if (pagerBean == null) { // the screen is gone: drop the late answer
                            return;
                        }
                        // The answer body is treated as a JSON string and passed on whole.
                        String jsonData = (String) responseInfo.result;
                        render(jsonData);
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        if (pagerBean == null) { // the screen is gone: drop the late answer
                            return;
                        }
                        baseUtil.makeText(getActivity(), Constant.NETWORK_ERROR);
                        baseUtil.infoLog(msg);
                    }
                }
        );
    }

    /**
     * Gson reads untyped JSON objects as StringMap, so "datas" is read by key and cast; listeners
     * and the adapter are set only when the code is "200", otherwise just the server's message is
     * shown.
     */
    private void render(String jsonData) {
        Gson gson = new Gson();
        ResultModel resultModel = gson.fromJson(jsonData, ResultModel.class);
        if (resultModel.getCode().equals("200")) {
            StringMap datas = (StringMap) resultModel.getDatas();
            mListItems = (List<StringMap>) datas.get("message");
            // totalCount arrives as a string, for example "37", and is parsed to 37 so pagerBean
            // can tell whether more pages remain.
            pagerBean.setTotalCount(Integer.parseInt((String) datas.get("totalCount")));
            mAdapter = new MessageListAdapter(getActivity(), mListItems, R.layout.item_msg);
            ListView actualListView = lvMsg.getRefreshableView();
            registerForContextMenu(actualListView);
            actualListView.setAdapter(mAdapter);
            // When more pages remain, both pulls are enabled; on the last page only pull-down
            // stays, so pull-up cannot ask past the end.
            if (!pagerBean.isLastPage()) {
                lvMsg.setMode(PullToRefreshBase.Mode.BOTH);
            } else {
                lvMsg.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            }
            /**
             * item 监听
             */
            lvMsg.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The reported position is shifted down by one before indexing, so a click at
                    // position 1 reads mListItems index 0.
                    StringMap map = mListItems.get(position - 1);
                    Intent msgDetailIntent = new Intent(getActivity(), MessageDetailActivity.class);
                    Bundle bundle = new Bundle();
                    // The detail screen receives the row's fields as separate strings rather than
                    // the map itself.
                    bundle.putString("msgType", (String) map.get("msgType"));
                    bundle.putString("msgTitle", (String) map.get("msgTitle"));
                    bundle.putString("msgContent", (String) map.get("msgContent"));
                    bundle.putString("sendTime", (String) map.get("sendTime"));
                    bundle.putString("senderName", (String) map.get("senderName"));
                    msgDetailIntent.putExtras(bundle);
                    getActivity().startActivity(msgDetailIntent);
                }
            });
            /**
             * 下拉刷新监听
             */
            lvMsg.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
                @Override
                public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                    // Builds an abbreviated date-and-time label for now and shows it as the
                    // loading header's last-updated text.
                    String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(),
                            DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                    refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                    //刷新
                    pagerBean.setStart(0);
                    Map paramsMap = pagerBean.genRequestParams();
                    xUtil.sendRequestByPost(
                            getActivity(),
                            XUtil.setMethod("/message.action?action=all"),
                            paramsMap,
                            new XUtil.PostCallbackIA() {
                                @Override
                                public <T> void onSuccess(ResponseInfo<T> responseInfo) {
                                    if (pagerBean == null) { // the screen is gone: drop the late answer
                                        return;
                                    }
                                    String jsonData = (String) responseInfo.result;
                                    Gson gson = new Gson();
                                    ResultModel resultModel = gson.fromJson(jsonData, ResultModel.class);
                                    // On "200" the new rows replace the old ones; refreshListView
                                    // also ends the refresh animation.
                                    if (resultModel.getCode().equals("200")) {
                                        StringMap datas = (StringMap) resultModel.getDatas();
                                        List<StringMap> msgList = (List<StringMap>) datas.get("message");
                                        pagerBean.setTotalCount(Integer.parseInt((String) datas.get("totalCount")));
                                        refreshListView(msgList);
                                    } else {
                                        // The error branch must end the refresh itself, or the
                                        // loading header would stay visible.
                                        lvMsg.onRefreshComplete();
                                        baseUtil.makeText(getActivity(), resultModel.getContent());
                                    }
                                }

                                @Override
                                public void onFailure(HttpException error, String msg) {
                                    // Failure only ends the refresh and reports; paging is not
                                    // changed because start was already 0.
                                    if (lvMsg == null) { // the screen is gone: drop the late answer
                                        return;
                                    }
                                    lvMsg.onRefreshComplete();
                                    baseUtil.makeText(getActivity(), Constant.NETWORK_ERROR);
                                    baseUtil.infoLog(msg);
                                }
                            }
                    );
                }

                @Override
                public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                    String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(),
                            DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                    refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                    //刷新
                    pagerBean.setStart(pagerBean.getStart() + pagerBean.getRows());
                    Map paramsMap = pagerBean.genRequestParams();
                    xUtil.sendRequestByPost(
                            getActivity(),
                            XUtil.setMethod("/message.action?action=all"),
                            paramsMap,
                            new XUtil.PostCallbackIA() {
                                @Override
                                public <T> void onSuccess(ResponseInfo<T> responseInfo) {
                                    if (pagerBean == null) { // the screen is gone: drop the late answer
                                        return;
                                    }
                                    String jsonData = (String) responseInfo.result;
                                    Gson gson = new Gson();
                                    ResultModel resultModel = gson.fromJson(jsonData, ResultModel.class);
                                    if (resultModel.getCode().equals("200")) {
                                        StringMap datas = (StringMap) resultModel.getDatas();
                                        List<StringMap> msgList = (List<StringMap>) datas.get("message");
                                        pagerBean.setTotalCount(Integer.parseInt((String) datas.get("totalCount")));
                                        // totalCount is stored again before appending so the mode
                                        // chosen in appendListView uses the latest total.
                                        appendListView(msgList);
                                    } else {
                                        lvMsg.onRefreshComplete();
                                        // Undoes the advance, for example start 10 goes back to 0,
                                        // so the next pull-up asks for the same page again.
                                        pagerBean.setStart(pagerBean.getStart() - pagerBean.getRows());
                                        baseUtil.makeText(getActivity(), resultModel.getContent());
                                    }
                                }

                                @Override
                                public void onFailure(HttpException error, String msg) {
                                    if (lvMsg == null) { // the screen is gone: drop the late answer
                                        return;
                                    }
                                    lvMsg.onRefreshComplete();
                                    // Same rollback as for a non-200 code, so a network failure
                                    // does not skip a page.
                                    pagerBean.setStart(pagerBean.getStart() - pagerBean.getRows());
                                    baseUtil.makeText(getActivity(), Constant.NETWORK_ERROR);
                                    baseUtil.infoLog(msg);
                                }
                            }
                    );

                }
            });
        } else {
            baseUtil.makeText(getActivity(), resultModel.getContent());
        }
    }

    /**
     * Clears and refills the shared list rather than replacing it, since the adapter holds this
     * instance.
     */
    private void refreshListView(List<StringMap> datas) {
        mListItems.clear();
        mListItems.addAll(datas);
        mAdapter.notifyDataSetChanged();
        lvMsg.onRefreshComplete();
        // The mode is recomputed because the refreshed total may have changed how many pages
        // remain.
        if (!pagerBean.isLastPage()) {
            lvMsg.setMode(PullToRefreshBase.Mode.BOTH);
        } else {
            lvMsg.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        }
    }

    /**
     * Adds the new page after the existing rows; the order follows the server's order for each
     * page.
     */
    private void appendListView(List<StringMap> datas) {
        mListItems.addAll(datas);
        mAdapter.notifyDataSetChanged();
        lvMsg.onRefreshComplete();
        // Once the appended page reaches the total, pull-up is turned off.
        if (!pagerBean.isLastPage()) {
            lvMsg.setMode(PullToRefreshBase.Mode.BOTH);
        } else {
            lvMsg.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        }
    }

    @Override
    public void onDestroy() {
        // References are dropped before the superclass teardown; a request's answer that comes
        // after this finds pagerBean or lvMsg null and is dropped.
        header = null;
        lvMsg = null;
        mListItems = null;
        mAdapter = null;
        pagerBean = null;
        // Only a request for garbage collection; the runtime may ignore it.
        System.gc();
        super.onDestroy();
    }
}

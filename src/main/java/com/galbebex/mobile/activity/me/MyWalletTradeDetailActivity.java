/*
 * Shows the withdrawable balance passed by the wallet and a pull-to-refresh list of wallet
 * transactions, loaded one page at a time from the trade endpoint. pagerBean holds the paging
 * start, the page size and the total count. Pulling down resets start to 0 and replaces the list;
 * pulling up advances start by one page and appends. Each response updates mListItems, the list
 * behind the SimpleAdapter, and turns off pull-up at the last page. Errors, server messages and an
 * empty result all go to the no-data view, whose button reloads from the first page.
 */
package com.galbebex.mobile.activity.me;

import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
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
import com.galbebex.mobile.base.BaseActivity;
import com.galbebex.mobile.substance.PagerBean;
import com.galbebex.mobile.substance.ResultModel;
import com.galbebex.mobile.tools.Constant;
import com.galbebex.mobile.tools.XUtil;
import com.galbebex.mobile.view.HeaderOnlyBackButtonView;
import com.galbebex.mobile.view.NoDataView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 交易明细：钱包传来可提现余额（canToCashBalance），列表分页显示钱包的每一笔收支
 */
public class MyWalletTradeDetailActivity extends BaseActivity {

	@ViewInject(R.id.header)
	private HeaderOnlyBackButtonView header;
	@ViewInject(R.id.tvCanToCashBalance)
	private TextView tvCanToCashBalance;
	@ViewInject(R.id.lvTrade)
	private PullToRefreshListView lvTrade;
	@ViewInject(R.id.nodataView)
	private NoDataView nodataView;

	/**
	 * This list is shared with mAdapter, and load changes it in place and then notifies, so it
	 * must not be replaced with a new list.
	 */
	private List<Map<String, Object>> mListItems = new ArrayList<Map<String, Object>>();
	private SimpleAdapter mAdapter;
	private PagerBean pagerBean = new PagerBean();

	@Override
	public void onCreateImpl(Bundle savedInstanceState) {
		setContentView(R.layout.activity_wallet_trade_detail);
		ViewUtils.inject(this);
	}

	@Override
	public void init() {
		header.setCallback(new HeaderOnlyBackButtonView.HeaderCallback() {
			@Override
			public void setTitle(TextView tvTitle) {
				tvTitle.setText("交易明细");
			}

			@Override
			public void goBack(LinearLayout btnBack) {
				btnBack.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
			}
		});
		// 钱包以Double对象放入，按Serializable取出
		Double balance = (Double) getIntent().getSerializableExtra("canToCashBalance");
		tvCanToCashBalance.setText("￥" + baseUtil.getMoney((balance == null ? 0 : balance) + ""));

		// Each row map must provide tradeName, tradeTime and tradeMoney, which are bound in that
		// order to the three TextViews of item_trade_detail.
		mAdapter = new SimpleAdapter(this, mListItems, R.layout.item_trade_detail,
				new String[] { "tradeName", "tradeTime", "tradeMoney" },
				new int[] { R.id.tvTradeName, R.id.tvTradeTime, R.id.tvTradeMoney });
		lvTrade.getRefreshableView().setAdapter(mAdapter);
		lvTrade.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(DateUtils.formatDateTime(
						MyWalletTradeDetailActivity.this, System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL));
				// Resetting start to 0 and passing append false makes the response replace every
				// row shown.
				pagerBean.setStart(0);
				load(false);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(DateUtils.formatDateTime(
						MyWalletTradeDetailActivity.this, System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL));
				// 下一页
				pagerBean.setStart(pagerBean.getStart() + pagerBean.getRows());
				load(true);
			}
		});
	}

	@Override
	public void operation() {
		// reset returns the pager to its first page before the first load.
		pagerBean.reset();
		load(false);
	}

	/**
	 * 加载一页交易记录：append为true时追加在后面，否则替换整个列表
	 */
	@SuppressWarnings("unchecked")
	private void load(final boolean append) {
		// The request parameters come from pagerBean, so start must already point at the page
		// wanted.
		Map paramsMap = pagerBean.genRequestParams();
		xUtil.sendRequestByPost(this, XUtil.setMethod("/account.action?action=trade"), paramsMap, new XUtil.PostCallbackIA() {
			@Override
			public <T> void onSuccess(ResponseInfo<T> responseInfo) {
				// The refresh indicator is stopped first on both the success and the failure path.
				lvTrade.onRefreshComplete();
				ResultModel resultModel = new Gson().fromJson((String) responseInfo.result, ResultModel.class);
				if (resultModel.getCode().equals("200")) {
					StringMap datas = (StringMap) resultModel.getDatas();
					// totalCount arrives as a string and is stored so that pagerBean.isLastPage
					// has it when the pull mode is chosen below.
					pagerBean.setTotalCount(Integer.parseInt((String) datas.get("totalCount")));
					if (!append) {
						mListItems.clear();
					}
					mListItems.addAll((List<Map<String, Object>>) datas.get("list"));
					mAdapter.notifyDataSetChanged();
					// 最后一页只能下拉刷新
					lvTrade.setMode(pagerBean.isLastPage() ? PullToRefreshBase.Mode.PULL_FROM_START : PullToRefreshBase.Mode.BOTH);
					// An empty result after a replace shows the no-trade hint; otherwise the
					// no-data view is hidden and the list shows again.
					if (mListItems.size() == 0) {
						showNoDataView(Constant.NO_TRADE_DETAIL);
					} else {
						nodataView.hide(lvTrade);
					}
				} else {
					// A non-200 code shows the server's content text but keeps the rows already in
					// mListItems.
					showNoDataView(resultModel.getContent());
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				lvTrade.onRefreshComplete();
				// Only an append moved start forward, so only an append steps it back. With 10
				// rows and a failed pull-up to start 30, start returns to 20, and the next pull-up
				// asks for 30 again.
				if (append) {
					// 加载失败，回退分页起点
					pagerBean.setStart(pagerBean.getStart() - pagerBean.getRows());
				}
				showNoDataView(Constant.NETWORK_ERROR);
			}
		});
	}

	/**
	 * 显示提示，按钮从第一页重新加载
	 */
	private void showNoDataView(String hint) {
		nodataView.setHint(hint);
		nodataView.setBtnText("再试一次");
		nodataView.setCallbackListener(new NoDataView.CallbackListener() {
			@Override
			public void onSearch() {
				// Retry always starts over from the first page and replaces the list rather than
				// appending to it.
				pagerBean.reset();
				load(false);
			}
		});
		nodataView.show(lvTrade);
	}

	@Override
	protected void onDestroy() {
		xUtil.dimissLoadingDialog();
		super.onDestroy();
	}
}

/*
 * Shows a ranked list of teachers loaded from the server's teacher list endpoint, ordered by the
 * "sort" intent extra, with pull-down to reload. init sets the header title and the shared
 * pagerBean (10 rows, order from sort), then calls render for the first load; a pull-down calls
 * refreshListView with start reset to 0. Both loaders post pagerBean's request parameters and
 * refill the same mListItems that the adapter wraps. Empty results and errors go through
 * showNoDataView, whose retry button calls render again. onDestroy nulls the fields, and the late
 * network callbacks check for null and return.
 */
package com.galbebex.mobile.activity.home;

import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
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
import com.galbebex.mobile.adapter.TeacherListAdapter;
import com.galbebex.mobile.base.BaseActivity;
import com.galbebex.mobile.substance.ResultModel;
import com.galbebex.mobile.substance.TeacherPagerBean;
import com.galbebex.mobile.tools.Constant;
import com.galbebex.mobile.tools.ResourceUtil;
import com.galbebex.mobile.tools.XUtil;
import com.galbebex.mobile.view.HeaderOnlyBackButtonView;
import com.galbebex.mobile.view.NoDataView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TeacherRankingByClassActivity extends BaseActivity {


	@ViewInject(R.id.lvTeachers)
	PullToRefreshListView lvTeachers;



	/**
	 * Shared row data: the adapter is built on this exact list, both loaders clear and refill it,
	 * and a null value after onDestroy marks the screen as gone.
	 */
	private List<StringMap> mListItems;

	private TeacherListAdapter mAdapter;

	/**
	 * Paging and ordering state; genRequestParams turns it into the POST body for every load, so
	 * changes made here before a load decide what that load fetches.
	 */
	private TeacherPagerBean pagerBean = new TeacherPagerBean();
	@ViewInject(R.id.nodataView)
	NoDataView nodataView;
	@ViewInject(R.id.header)
	private HeaderOnlyBackButtonView header;

	/**
	 * Error kinds passed to showNoDataView. Only NO_DATA hides the retry button.
	 */
	private final int NO_DATA = 0;
	private final int SYS_ERROR = 1;
	private final int NET_ERROR = 2;
	/**
	 * Chosen ranking order: it picks the header title, becomes the order parameter of every
	 * request and is handed to the adapter for row layout.
	 */
	private int sort;

	@Override
	public void onCreateImpl(Bundle savedInstanceState) {
		setContentView(R.layout.activity_teacher_ranking_by_class);
		mListItems = new ArrayList<StringMap>();
		ViewUtils.inject(this);

	}

	@Override
	public void init() {
		// Without the extra, the list is ranked by teaching time.
		sort = getIntent().getIntExtra("sort", Constant.SORT_BY_TEACHING_TIME);
		header.setCallback(new HeaderOnlyBackButtonView.HeaderCallback() {
			@Override
			public void setTitle(TextView tvTitle) {
				// A sort value matching none of the three constants leaves the title empty.
				String title = "";
				if (sort == Constant.SORT_BY_TEACHING_TIME) {
					title = ResourceUtil.getStringByID(TeacherRankingByClassActivity.this, R.string.bar_zjjy);
				}else if (sort == Constant.SORT_BY_SCORE) {
					title = ResourceUtil.getStringByID(TeacherRankingByClassActivity.this, R.string.bar_zshp);
				}else if (sort == Constant.SORT_BY_ATTENTION) {
					title = ResourceUtil.getStringByID(TeacherRankingByClassActivity.this, R.string.bar_zjyxl);
				}
				tvTitle.setText(title);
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

		// The pager must be set up before render, because render reads it at once through
		// genRequestParams.
		pagerBean.reset();
		pagerBean.setRows(10);
		pagerBean.setOrderByString(sort);
		render();
		lvTeachers.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
									long id) {
				// position is offset by the pull-to-refresh header
				StringMap itemMap = mListItems.get(position - 1);
				// Only the exact string "1" hides the photo on the detail screen; any other value
				// shows it.
				boolean hidePhoto = itemMap.get("picHide").equals("1");

				Intent intent = new Intent(TeacherRankingByClassActivity.this,
						TeacherDetailActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("tutorId", (String) itemMap.get("tutorId"));
				bundle.putBoolean("isHidePhoto", hidePhoto);
				intent.putExtras(bundle);
				startActivity(intent);
			}

		});

		lvTeachers
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// The label shows the date and time of this pull, abbreviated, on the
						// pull-to-refresh header.
						String lable = DateUtils.formatDateTime(
								TeacherRankingByClassActivity.this,
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
						refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
								lable);
						// Start 0 makes the refresh reload the first page, and the loader replaces
						// the rows rather than appending them.
						pagerBean.setStart(0);
						refreshListView();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {

					}
				});
	}

	/**
	 * 整体页面渲染
	 */
	private void render() {
		// Only the pull-from-start gesture is enabled, so the pull-down handler is the one that
		// runs.
		lvTeachers.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		Map<String, Object> paramsMap = pagerBean.genRequestParams();
		xUtil.sendRequestByPost(
				TeacherRankingByClassActivity.this,
				XUtil.setMethod("/teacherList.action?action=index"), paramsMap,
				new XUtil.PostCallbackIA() {
					@Override
					public <T> void onSuccess(ResponseInfo<T> responseInfo) {
						if (mListItems == null) { // the screen is gone: drop the late answer
							return;
						}
						String jsonData = (String) responseInfo.result;
						Gson gson = new Gson();
						ResultModel resultModel = gson.fromJson(jsonData,
								ResultModel.class);
						// The status code is compared as a string; any other code shows the
						// server's message with a retry button.
						if (resultModel.getCode().equals("200")) {// 请求成功
							StringMap datas = (StringMap) resultModel
									.getDatas();
							// Gson reads JSON numbers in an untyped map as Double, so a count of
							// 37 arrives as 37.0 and intValue gives 37.
							int totalCount = ((Double) datas.get("totalCount"))
									.intValue();
							// The adapter is built around this list object, so its contents are
							// replaced in place.
							mListItems.clear();
							mListItems.addAll((List<StringMap>) datas
									.get("TutorList"));
							pagerBean.setTotalCount(totalCount);
							ListView actualListView = lvTeachers
									.getRefreshableView();
							// This runs on every successful load, so the context menu is
							// registered again each time.
							registerForContextMenu(actualListView);
							// The first successful load creates the adapter and attaches it; later
							// loads only notify it, because it already holds mListItems.
							if (mAdapter == null) {
								mAdapter = new TeacherListAdapter(
										TeacherRankingByClassActivity.this, mListItems,
										R.layout.item_teacher_ranking,sort);
								actualListView.setAdapter(mAdapter);
							} else {
								mAdapter.notifyDataSetChanged();
							}
							// While the list moves, the adapter is told it is scrolling. The idle
							// state clears the flag and redraws rows.
							actualListView
									.setOnScrollListener(new AbsListView.OnScrollListener() {
										@Override
										public void onScrollStateChanged(
												AbsListView view, int scrollState) {
											if (scrollState == SCROLL_STATE_IDLE) {
												mAdapter.setScrolling(false);
												mAdapter.notifyDataSetChanged();
											} else {
												mAdapter.setScrolling(true);
											}
										}

										@Override
										public void onScroll(
												AbsListView view,
												int firstVisibleItem,
												int visibleItemCount,
												int totalItemCount) {

										}
									});

							// An empty result uses NO_DATA, so the hint shows without a retry
							// button; here the server list is still added even when the count is
							// 0.
							if (totalCount == 0) {
								showNoDataView(Constant.NO_TEACHER, NO_DATA);
							} else {
								hideNoDataView();
							}
						} else {// 服务返回错误信息
							showNoDataView(resultModel.getContent(), SYS_ERROR);
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						if (nodataView == null) { // the screen is gone: drop the late answer
							return;
						}
						showNoDataView(Constant.NETWORK_ERROR, NET_ERROR);
					}
				});
	}

	// 刷新列表
	private void refreshListView() {
		Map<String, Object> paramsMap = pagerBean.genRequestParams();
		xUtil.sendRequestByPost(
				TeacherRankingByClassActivity.this,
				XUtil.setMethod("/teacherList.action?action=index"), paramsMap,
				new XUtil.PostCallbackIA() {
					@Override
					public <T> void onSuccess(ResponseInfo<T> responseInfo) {
						if (lvTeachers == null) { // the screen is gone: drop the late answer
							return;
						}
						// The pull indicator is stopped before parsing, so it ends on every
						// answer, success or failure.
						lvTeachers.onRefreshComplete();
						String jsonData = (String) responseInfo.result;
						Gson gson = new Gson();
						ResultModel resultModel = gson.fromJson(jsonData,
								ResultModel.class);
						if (resultModel.getCode().equals("200")) {// 请求成功
							StringMap datas = (StringMap) resultModel
									.getDatas();
							int totalCount = ((Double) datas.get("totalCount"))
									.intValue();
							List<StringMap> mList = (List<StringMap>) datas
									.get("TutorList");
							pagerBean.setTotalCount(totalCount);
							// The list is checked for null before it is cleared, because onDestroy
							// sets it to null.
							if (mListItems != null) {
								mListItems.clear();
								// With a count of 0 the old rows are cleared and the adapter is
								// notified so they vanish; the server list is not added.
								if (totalCount == 0) {
									showNoDataView(Constant.NO_TEACHER, NO_DATA);
									if (mAdapter != null) {
										mAdapter.notifyDataSetChanged();
									}
								} else {
									hideNoDataView();
									mListItems.addAll(mList);
									if (mAdapter == null) {
										mAdapter = new TeacherListAdapter(
												TeacherRankingByClassActivity.this, mListItems,
												R.layout.item_teacher_ranking,sort);
										lvTeachers.getRefreshableView()
												.setAdapter(mAdapter);
									} else {
										mAdapter.notifyDataSetChanged();
									}
								}
							}
						} else {
							showNoDataView(resultModel.getContent(), SYS_ERROR);
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						if (lvTeachers == null) { // the screen is gone: drop the late answer
							return;
						}
						lvTeachers.onRefreshComplete();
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
		// The loading dialog is dismissed and the views and data are dropped here, so callbacks
		// that arrive later find null and return early.
		xUtil.dimissLoadingDialog();
		lvTeachers = null;
		mListItems = null;
		mAdapter = null;
		pagerBean = null;
		nodataView = null;
		System.gc();
		super.onDestroy();
	}

	/**
	 * 显示无数据界面
	 */

	private void showNoDataView(String msg, final int btnType) {


		nodataView.setHint(msg);
		if (btnType == NO_DATA) {
			((Button) nodataView.findViewById(R.id.btnSearch)).setVisibility(View.GONE);
		} else {
			((Button) nodataView.findViewById(R.id.btnSearch)).setVisibility(View.VISIBLE);
			// Both error kinds show the retry button with this text.
			nodataView.setBtnText("再试一次");
		}
		// btnType is captured for the retry: NO_DATA resets the pager and sets 5 rows before
		// reloading, while the error kinds keep the current pager and call render again.
		nodataView.setCallbackListener(new NoDataView.CallbackListener() {
			@Override
			public void onSearch() {
				if (btnType == NO_DATA) {
					pagerBean.reset();
					pagerBean.setRows(5);
				}
				render();
			}
		});

		// The hint view is shown in relation to the list view it covers, and hideNoDataView
		// reverses this.
		nodataView.show(lvTeachers);
	}

	private void hideNoDataView() {
		nodataView.hide(lvTeachers);
	}

}

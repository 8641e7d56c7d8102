/*
 * Shows a paged, pull-to-refresh list of teachers fetched by POST from teacherList.action. The
 * filters (search text, subject and grade, school area, sort order) and the paging position live
 * in one TeacherPagerBean, which builds the request params for every call. init wires the search,
 * filter, click and pull callbacks, seeds the pager from the launching Intent and calls render for
 * the first load. After that, refreshListView reloads the list from start 0 and appendListView
 * adds the next page. onDestroy nulls the shared fields, and each response callback checks one of
 * them for null so that a late answer is dropped.
 */
package com.galbebex.mobile.activity.home;

import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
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
import com.ta.utdid2.android.utils.StringUtils;
import com.galbebex.mobile.R;
import com.galbebex.mobile.adapter.TeacherListAdapter;
import com.galbebex.mobile.base.BaseActivity;
import com.galbebex.mobile.substance.ResultModel;
import com.galbebex.mobile.substance.TeacherPagerBean;
import com.galbebex.mobile.tools.Constant;
import com.galbebex.mobile.tools.XUtil;
import com.galbebex.mobile.view.FilterBarView;
import com.galbebex.mobile.view.NoDataView;
import com.galbebex.mobile.view.SearchView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 老师列表页
 */
public class TeacherListActivity extends BaseActivity {
	@ViewInject(R.id.btnBack)
	private LinearLayout btnBack;
	@ViewInject(R.id.filterBarView)
	private FilterBarView filterBarView;
	@ViewInject(R.id.lvTeachers)
	PullToRefreshListView lvTeachers;
	private TeacherListAdapter mAdapter;
	/**
	 * List backing the adapter. refreshListView and appendListView change it in place so the
	 * adapter sees the change, while render swaps in the list taken from the response.
	 */
	private List<StringMap> mListItems;
	@ViewInject(R.id.searchView)
	private SearchView searchView;
	private EditText etSearch = null;
	private int REQUEST_CODE = 0;
	/**
	 * Holds the query, filter ids, start, rows and totalCount; isLastPage needs totalCount, which
	 * each success callback sets.
	 */
	private TeacherPagerBean pagerBean;
	@ViewInject(R.id.nodataView)
	NoDataView nodataView;

	@Override
	public void onCreateImpl(Bundle savedInstanceState) {
		setContentView(R.layout.activity_teacher_list);
		mListItems = new ArrayList<StringMap>();
		// Fills the @ViewInject fields and binds the @OnClick handler. It runs after
		// setContentView because the views must exist, and init reads these fields.
		ViewUtils.inject(this);
	}

	@Override
	public void init() {
		etSearch = (EditText) searchView.findViewById(R.id.etSearch);
		pagerBean = new TeacherPagerBean();
		// A new search term starts paging over with only the query changed, and then reloads the
		// list.
		searchView.setSearchCallback(new SearchView.SearchCallback() {// 实例化搜索框回调函数接口类,并初始化接口方法
			public void complete(String value) {// 实现接口共有方法
				pagerBean.reset();// 重置分页参数
				pagerBean.setQuery(value);// 将查询条件输入到该pagerBean实例中
				refreshListView();
			}
		});

		{
			filterBarView.setFilterCallback(new FilterBarView.FilterCallback() {
				@Override
				public void onChangeSubject(String subjectAndGrade) {
					// Clearing the text box and the query makes the chosen subject the only
					// text-free filter.
					etSearch.setText("");
					pagerBean.setQuery(null);
					// The value is "subjectId,yearId", and the literal "null" as the second part
					// maps to an empty yearId, e.g. "3,null" gives subject "3" and year "".
					String[] subInfos = subjectAndGrade.split(",");
					// Any filter change goes back to the first page, because the old offset means
					// nothing for a new result set.
					pagerBean.setStart(0);
					pagerBean.setSubjectId(subInfos[0]);
					pagerBean.setYearId(subInfos[1].equals("null") ? "" : subInfos[1]);
					refreshListView();
				}

				@Override
				public void onChangeSchoolArea(String schoolId, String schoolArea) {
					pagerBean.setStart(0);
					pagerBean.setSchoolId(schoolId);
					refreshListView();
				}

				@Override
				public void onChangeMore(int index, boolean isAsc) {
					pagerBean.setStart(0);
					pagerBean.setOrderByString(index);
					pagerBean.setOrderByType(isAsc ? 1 : 0);
					//1为asc升序,0为desc降序
					refreshListView();
				}
			});
		}

		// The pager is reset before the Intent extras are applied, so only these extras shape the
		// first request.
		pagerBean.reset();
		Intent intent = getIntent();
		TextView tvSubject=(TextView)filterBarView.findViewById(R.id.tvSubject);
		String subName=intent.getStringExtra("subjectName");
		String  grade= intent.getStringExtra("year");
		// The subject label changes only when both the name and the year are present, shown
		// joined, e.g. a name and a year side by side with no space.
		if(!StringUtils.isEmpty(subName)&&!StringUtils.isEmpty(grade))
		tvSubject.setText(subName+grade);
		String query=intent.getStringExtra("query");
		pagerBean.setQuery(query);
		// Falls back to order 0 when the extra is missing.
		pagerBean.setOrderByString(intent.getIntExtra("orderByString", 0));
		pagerBean.setSubjectId(intent.getStringExtra("subjectId"));
		pagerBean.setYearId(intent.getStringExtra("yearId"));
		etSearch.setText(query);
		// The first load goes through render, which also creates the adapter and sets up the
		// scroll listener.
		render();


		lvTeachers.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The refreshable ListView carries the pull header as row 0, so data item n sits
				// at position n+1.
				StringMap map = mListItems.get(position - 1);
				// The server flags a hidden photo with the string "1", and the detail screen gets
				// it as a boolean.
				boolean isHidePhoto = map.get("picHide").equals("1");

				Intent intent = new Intent(TeacherListActivity.this, TeacherDetailActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("tutorId", (String) map.get("tutorId"));
				bundle.putBoolean("isHidePhoto", isHidePhoto);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});

		// 在对象中实现刷新回调方法
		lvTeachers.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {// 刷新处理接口回调对象
					@Override
					public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
						// Stamps the pull header with the current date and time in abbreviated
						// form.
						String label = DateUtils.formatDateTime(TeacherListActivity.this, System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
						refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
						pagerBean.setStart(0);// 重置列表起始位置
						// 请求数据
						refreshListView();
					}

					@Override
					public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
						String label = DateUtils.formatDateTime(TeacherListActivity.this, System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
						refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
						// 移到下一页起始位置
						pagerBean.setStart(pagerBean.getStart() + pagerBean.getRows());
						// 请求数据
						appendListView();
					}
				});

	}

	/**
	 * Initial load: it replaces mListItems with the server's TutorList and creates the adapter on
	 * the first success. It also installs the scroll listener and decides whether pulling up to
	 * load more is allowed.
	 */
	private void render() {
		Map paramsMap = pagerBean.genRequestParams();
		xUtil.sendRequestByPost(TeacherListActivity.this, XUtil.setMethod("/teacherList.action?action=index"),
				paramsMap, new XUtil.PostCallbackIA() {
					@Override
					public <T> void onSuccess(ResponseInfo<T> responseInfo) {
						// pagerBean is null only after onDestroy.
						if (pagerBean == null) { // the screen is gone: drop the late answer
							return;
						}
						String jsonData = (String) responseInfo.result;
						Gson gson = new Gson();
						ResultModel resultModel = gson.fromJson(jsonData, ResultModel.class);
						if (resultModel.getCode().equals("200")) {
							StringMap datas = (StringMap) resultModel.getDatas();
							// Gson reads numbers inside untyped maps as Double, hence the cast
							// before intValue.
							int totalCount = ((Double) datas.get("totalCount")).intValue();
							mListItems = (ArrayList<StringMap>) datas.get("TutorList");
							// Must come before isLastPage below, which decides by totalCount.
							pagerBean.setTotalCount(totalCount);
							ListView actualListView = lvTeachers.getRefreshableView();
							registerForContextMenu(actualListView);
							if (mAdapter == null) {
								mAdapter = new TeacherListAdapter(TeacherListActivity.this, mListItems,
										R.layout.item_teacher);
								actualListView.setAdapter(mAdapter);
							} else {
								mAdapter.notifyDataSetChanged();
							}
							actualListView.setOnScrollListener(new AbsListView.OnScrollListener() {
								@Override
								public void onScrollStateChanged(AbsListView view, int scrollState) {
									// 当scrollState == SCROLL_STATE_IDLE（停止滑动）时，才显示加载图片
									if (scrollState == SCROLL_STATE_IDLE) {
										mAdapter.setScrolling(false);
										mAdapter.notifyDataSetChanged();
									} else {
										mAdapter.setScrolling(true);
									}
								}

								@Override
								public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
										int totalItemCount) {


								}
							});
							// 是否开启上拉加载
							if (!pagerBean.isLastPage()) {
								// BOTH allows pull-up for the next page, while PULL_FROM_START
								// allows only pull-down refresh.
								lvTeachers.setMode(PullToRefreshBase.Mode.BOTH);
							} else {
								lvTeachers.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
							}
							if (totalCount == 0) {
								// An empty result shows the no-teacher hint with the "find other
								// teachers" button, which clears every filter.
								showNoDataView(Constant.NO_TEACHER, NO_DATA);
							} else {
								hideNoDataView();
							}
						} else {
							// A code other than "200" shows the server's message with a retry
							// button.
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


	/**
	 * Reloads from the pager's current params and replaces the list contents in place. Callers set
	 * start to 0 first.
	 */
	private void refreshListView() {// 刷新信息监听方法

		Map paramsMap = pagerBean.genRequestParams();

		xUtil.sendRequestByPost(TeacherListActivity.this, XUtil.setMethod("/teacherList.action?action=index"), paramsMap,
				new XUtil.PostCallbackIA() {
					@Override
					public <T> void onSuccess(ResponseInfo<T> responseInfo) {
						if (lvTeachers == null) { // the screen is gone: drop the late answer
							return;
						}
						// Ends the pull spinner, and it does so before parsing so the spinner
						// stops even when the code is not 200.
						lvTeachers.onRefreshComplete();
						String jsonData = (String) responseInfo.result;
						Gson gson = new Gson();
						ResultModel resultModel = gson.fromJson(jsonData, ResultModel.class);
						if (resultModel.getCode().equals("200")) {
							StringMap datas = (StringMap) resultModel.getDatas();
							int totalCount = ((Double) datas.get("totalCount")).intValue();
							List<StringMap> tutorInfoList = (List<StringMap>) datas.get("TutorList");
							pagerBean.setTotalCount(totalCount);
							// 更新页面
							if (mListItems != null) {
								// The same list object is cleared and refilled, so the adapter
								// keeps its reference.
								mListItems.clear();// 移除数据
								if (totalCount == 0) {
									showNoDataView(Constant.NO_TEACHER, NO_DATA);
									// With no results the adapter is notified so the old rows
									// disappear. The pull mode is left as it was.
									if (mAdapter != null) {
										mAdapter.notifyDataSetChanged();
									}
								} else {
									hideNoDataView();
									mListItems.addAll(tutorInfoList);
									// The adapter is created here when render never succeeded,
									// e.g. its request failed and the user retried.
									if (mAdapter == null) {
										mAdapter = new TeacherListAdapter(TeacherListActivity.this, mListItems,
												R.layout.item_teacher);
										lvTeachers.getRefreshableView().setAdapter(mAdapter);// 配置适配器
									} else {
										mAdapter.notifyDataSetChanged();// 通知数据改变
									}
									if (!pagerBean.isLastPage()) {
										lvTeachers.setMode(PullToRefreshBase.Mode.BOTH);
									} else {
										lvTeachers.setMode(PullToRefreshBase.Mode.PULL_FROM_START);// 禁止上拉加载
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

	/**
	 * Appends the next page, whose start onPullUpToRefresh has already moved forward. It relies on
	 * mAdapter having been created by an earlier load.
	 */
	private void appendListView() {// 加载信息监听方法
		Map paramsMap = pagerBean.genRequestParams();
		xUtil.sendRequestByPost(TeacherListActivity.this, XUtil.setMethod("/teacherList.action?action=index"), paramsMap,
				new XUtil.PostCallbackIA() {
					@Override
					public <T> void onSuccess(ResponseInfo<T> responseInfo) {
						if (lvTeachers == null) { // the screen is gone: drop the late answer
							return;
						}
						lvTeachers.onRefreshComplete();
						String jsonData = (String) responseInfo.result;
						Gson gson = new Gson();
						ResultModel resultModel = gson.fromJson(jsonData, ResultModel.class);
						if (resultModel.getCode().equals("200")) {
							StringMap datas = (StringMap) resultModel.getDatas();
							List<StringMap> tutorInfoList = (List<StringMap>) datas.get("TutorList");
							// The total is refreshed on each page, so isLastPage below follows the
							// server's latest count.
							pagerBean.setTotalCount(((Double) datas.get("totalCount")).intValue());
							mListItems.addAll(tutorInfoList);
							mAdapter.notifyDataSetChanged();
							lvTeachers.onRefreshComplete();
							if (!pagerBean.isLastPage()) {
								lvTeachers.setMode(PullToRefreshBase.Mode.BOTH);
							} else {
								lvTeachers.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
							}
						} else {
							// Rolls start back by one page, e.g. 10 to 0, so the next pull-up asks
							// for the same page again.
							pagerBean.setStart(pagerBean.getStart() - pagerBean.getRows());
							showNoDataView(resultModel.getContent(), SYS_ERROR);
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						if (lvTeachers == null) { // the screen is gone: drop the late answer
							return;
						}
						lvTeachers.onRefreshComplete();
						// The same rollback as for a non-200 code, so a failed page is not
						// skipped.
						pagerBean.setStart(pagerBean.getStart() - pagerBean.getRows());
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
		// Closes any loading dialog left open by a request that is still pending.
		xUtil.dimissLoadingDialog();
		if (mListItems != null) {
			mListItems.clear();
		}

		// Nulling these fields is what the response callbacks test to drop answers that arrive
		// after the screen is gone.
		btnBack = null;
		searchView = null;
		filterBarView = null;
		lvTeachers.removeAllViews();
		lvTeachers = null;

		mListItems = null;
		mAdapter = null;

		pagerBean = null;
		nodataView = null;

		System.gc();

		super.onDestroy();
	}

	@OnClick(R.id.btnBack)
	public void click(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			finish();
			break;
		}
	}

	/**
	 * The button type picks the button label and what its tap does: NO_DATA clears the filters,
	 * and the two error types retry the same query.
	 */
	private final int NO_DATA = 0;
	private final int SYS_ERROR = 1;
	private final int NET_ERROR = 2;

	/**
	 * Puts the hint and the button over the list. The callback captures btnType, so each call
	 * replaces the previous tap behaviour.
	 */
	private void showNoDataView(String msg, final int btnType) {
		nodataView.setHint(msg);
		if (btnType == NO_DATA) {
			nodataView.setBtnText("查找其他老师");
		} else {
			nodataView.setBtnText("再试一次");
		}
		nodataView.setCallbackListener(new NoDataView.CallbackListener() {
			@Override
			public void onSearch() {

				if (btnType == NO_DATA) {
					// Clears every condition and resets the filter bar labels and the search box
					// to their defaults before reloading.
					pagerBean.reset();
					filterBarView.setSubjectAndGrade("学科");
					filterBarView.setOrder("选择学区");
					filterBarView.setCondition("更多");
					etSearch.setText("");
				}
				// Every type reloads from the first page; for errors the conditions are
				// unchanged, so the same query is sent again.
				pagerBean.setStart(0);
				refreshListView();
			}
		});
		nodataView.show(lvTeachers);
	}

	private void hideNoDataView() {
		nodataView.hide(lvTeachers);
	}
}

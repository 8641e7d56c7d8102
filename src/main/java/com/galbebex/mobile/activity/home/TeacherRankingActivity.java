/*
 * Shows a paged, searchable list of teachers, each page fetched by POST from the teacherList
 * endpoint and parsed with Gson into untyped maps. The shared pagerBean holds the paging and
 * filter state, and every request is built from its genRequestParams. A keyword search, a
 * filter-bar change or a pull-down sets the start back to 0 and calls refreshListView, which
 * replaces the list; a pull-up advances the start by one page and calls appendListView, which adds
 * rows. render makes the first request from the launching intent's extras, and init relies on the
 * views that onCreateImpl injects. onDestroy nulls fields so that callbacks arriving late can
 * detect the closed screen.
 */
package com.galbebex.mobile.activity.home;

import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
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
import com.galbebex.mobile.model.ScreenMessage;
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

public class TeacherRankingActivity extends BaseActivity{
	@ViewInject(R.id.btnBack)
	private LinearLayout btnBack;
	@ViewInject(R.id.searchViewRanking)
	private SearchView searchView;
	@ViewInject(R.id.filterBarView)
    private FilterBarView filterBarView;
	@ViewInject(R.id.lvTeachers)
	PullToRefreshListView lvTeachers;
	@ViewInject(R.id.nodataViewForList)
	NoDataView nodataViewForList;
	@ViewInject(R.id.rlTeachers)
    RelativeLayout rlTeachers;
	@ViewInject(R.id.btnList)
	TextView btnList;
	@ViewInject(R.id.toggleBtn)
	LinearLayout toggleBtn;
	@ViewInject(R.id.btnIn)
	ImageView btnIn;
	@ViewInject(R.id.btnOut)
	TextView btnOut;
    
    /**
     * Rows shown by mAdapter; render replaces this reference with the parsed list, and the refresh
     * and append paths then clear or extend that same list in place.
     */
    private List<StringMap> mListItems;
    private TeacherListAdapter mAdapter;
    private TeacherPagerBean pagerBean; //分页对象
    private EditText etSearch = null; //查询框
    
    private ScreenMessage screen;
    private int REQUEST_CODE = 0;
    /**
     * NO_DATA, SYS_ERROR and NET_ERROR are passed to showNoDataViewForList as btnType; only
     * NO_DATA changes what its button does.
     */
    private final int NO_DATA = 0;
    private final int SYS_ERROR = 1;
    private final int NET_ERROR = 2;
    /**
     * Holds the label font size, converted from pixels to dp, and is set in init.
     */
    private int dpSize = 0;
    
    @Override
	public void onCreateImpl(Bundle savedInstanceState) {
		setContentView(R.layout.activity_teacher_ranking);
			
		mListItems = new ArrayList<StringMap>();
		// Injection fills every @ViewInject field and binds the @OnClick handler, so init must not
		// touch those views before this has run.
		ViewUtils.inject(this); //注释引入
	}

	@Override
	public void init() {
		screen = baseUtil.getScreenMessage(this);
		dpSize = baseUtil.px2dip(this, TeacherRankingActivity.this.getResources().getDimension(R.dimen.label2_font_size));
		
		// The toggle uses the search bar's visibility as its state: INVISIBLE slides the bar in,
		// any other state slides it out, and btnIn and btnOut swap so that only one icon shows at
		// a time.
		toggleBtn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				if (searchView.getVisibility() == View.INVISIBLE) {
					showSearchBar(searchView);
					btnIn.setVisibility(View.GONE);
					btnOut.setVisibility(View.VISIBLE);
				} else {
					hideSearchBar(searchView);
					btnIn.setVisibility(View.VISIBLE);
					btnOut.setVisibility(View.GONE);
				}
			}
			
		});

		etSearch = (EditText)searchView.findViewById(R.id.etSearch); //赋值查询框对象
		pagerBean = new TeacherPagerBean();
		
		// After a keyword is submitted, reset runs first and setQuery second, so the new keyword
		// is what remains in pagerBean whatever reset restores.
		searchView.setSearchCallback(new SearchView.SearchCallback(){
			@Override
			public void complete(String keyword) {
				//每次查询前，先reset，恢复到默认状态
				pagerBean.reset();               //重置到默认配置
				pagerBean.setQuery(keyword);     //重新设置查询关键词
				refreshListView();
			}
		
		});
		
		//注册筛选条的回调方法【正常方法】
		filterBarView.setFilterCallback(new FilterBarView.FilterCallback(){
			@Override
			public void onChangeSubject(String idSubject) {
				// A subject change drops the keyword from both the search box and pagerBean, so
				// the new filter is not combined with an earlier search.
				etSearch.setText("");            //清空查询框中文字
				pagerBean.setQuery(null);
				// idSubject is expected as "subjectId,yearId"; for "3,null" the subject becomes
				// "3" and the year "", while an input without a comma would throw at index 1.
				String[] subjectAndGrade = idSubject.split(",");
				pagerBean.setStart(0);
				pagerBean.setSubjectId(subjectAndGrade[0]);
				pagerBean.setYearId(subjectAndGrade[1].equals("null") ? "" : subjectAndGrade[1]);//不选年级时传空值
				
				//调用方法，重新分页查询！
				refreshListView(); 
			}
			
			// Each filter callback sets start to 0 before refreshing, so the new criteria always
			// load from the first page.
			@Override
			public void onChangeSchoolArea(String schoolId, String schoolArea) {
				pagerBean.setStart(0);
				pagerBean.setSchoolId(schoolId);

				//调用方法，重新分页查询！
				refreshListView();
			}

			@Override
			public void onChangeMore(int type, boolean isAsc) {
				pagerBean.setStart(0);
				pagerBean.setOrderByString(type);
				// Ascending order is sent as 1, any other as 0.
				pagerBean.setOrderByType(isAsc ? 1 : 0);

				//调用方法，重新分页查询！
				refreshListView();
			}
		});
		
		//以下执行分页的首次请求
		pagerBean.reset();               //重置到默认配置
		// The first request is configured from the launching intent; getIntExtra falls back to 0
		// when "orderByString" is absent, and the subject label is filled only when both the name
		// and the year are non-empty.
		Intent argsIntent = getIntent();
		//科目设置
		TextView tvSubject = (TextView) filterBarView.findViewById(R.id.tvSubject);
		String subjectName = argsIntent.getStringExtra("subjectName");
		String year = argsIntent.getStringExtra("year");
		if (!StringUtils.isEmpty(subjectName) && !StringUtils.isEmpty(year)) {
			tvSubject.setText(subjectName + year);
		}
		//关键词设置
		String query = argsIntent.getStringExtra("query");
		pagerBean.setQuery(query);
		//排序设置
		int orderByString = argsIntent.getIntExtra("orderByString", 0);
		pagerBean.setOrderByString(orderByString);
		pagerBean.setSubjectId(argsIntent.getStringExtra("subjectId"));
		pagerBean.setYearId(argsIntent.getStringExtra("yearId"));
		
		etSearch.setText(query);
		// render issues the first request after every intent value has been copied into pagerBean.
		render();
		
		lvTeachers.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The pull-to-refresh list counts its header row in the click position, so
				// position 1 maps to mListItems index 0.
				StringMap itemMap = mListItems.get(position-1);
				// "picHide" must be present in each row map, and a value of "1" hides the photo on
				// the detail screen.
				boolean isHidePhoto = itemMap.get("picHide").equals("1"); 
				
				Intent intent = new Intent(TeacherRankingActivity.this, TeacherDetailActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("tutorId", (String)itemMap.get("tutorId"));
				bundle.putBoolean("isHidePhoto", isHidePhoto);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		
		lvTeachers.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(TeacherRankingActivity.this,
						System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME|DateUtils.FORMAT_SHOW_DATE|DateUtils.FORMAT_ABBREV_ALL);
				// Update the LastUpdatedLabel
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				
				// Pull-down reloads from the first row, and refreshListView discards the rows
				// currently shown.
				pagerBean.setStart(0);
				refreshListView();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(TeacherRankingActivity.this,
						System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME|DateUtils.FORMAT_SHOW_DATE|DateUtils.FORMAT_ABBREV_ALL);
				// Update the LastUpdatedLabel
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

				// start moves forward by one page before the request; with 10 rows per page, start
				// 20 becomes 30, and appendListView moves it back if the load fails.
				pagerBean.setStart(pagerBean.getStart() + pagerBean.getRows());
				appendListView();
			}
			
		});
	}
	
	/**
	 * render gets its result by parsing the response into a ResultModel: code "200" supplies the
	 * row list and the total, and any other code shows the server's content text as an error with
	 * a retry button.
	 */
	private void render(){		
		Map<String, String> paramsMap = pagerBean.genRequestParams();
		xUtil.sendRequestByPost(TeacherRankingActivity.this,
				XUtil.setMethod("/teacherList.action?action=index"),
				paramsMap, new XUtil.PostCallbackIA(){
					@SuppressWarnings("unchecked")
					@Override
					public <T> void onSuccess(ResponseInfo<T> responseInfo) {
						if (pagerBean == null) { // the screen is gone: drop the late answer
							return;
						}
						String jsonData = (String) responseInfo.result;
						Gson gson = new Gson();
						ResultModel resultModel = gson.fromJson(jsonData, ResultModel.class); //数据模型
						if(resultModel.getCode().equals("200")){
							StringMap datas = (StringMap) resultModel.getDatas();
							// Gson reads JSON numbers in untyped maps as Double, so totalCount is
							// cast and truncated to int.
							int totalCount = ((Double) datas.get("totalCount")).intValue();
							mListItems = (ArrayList<StringMap>)datas.get("TutorList");
							pagerBean.setTotalCount(totalCount);
							
							final ListView actualListView = lvTeachers.getRefreshableView();
							// The adapter is created only on the first successful load; later
							// loads redraw the existing one.
							registerForContextMenu(actualListView);
										
							if (null == mAdapter) {
								mAdapter = new TeacherListAdapter(TeacherRankingActivity.this, mListItems,
										R.layout.item_teacher); //item_teacher为item的样式
								
								actualListView.setAdapter(mAdapter);
							}else{
								mAdapter.notifyDataSetChanged(); //完成刷新
							}
							
							/*判断listview滑动*/
							actualListView.setOnScrollListener(new AbsListView.OnScrollListener() {
				                public void onScrollStateChanged(AbsListView view, int scrollState) {
				                    if (scrollState == SCROLL_STATE_IDLE) {
				                    	mAdapter.setScrolling(false);
				                    	mAdapter.notifyDataSetChanged();
				                    } else {
										mAdapter.setScrolling(true);
				                    }
				                }

				                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				                }
				            });
	                        
	                        // BOTH allows a pull-up to load the next page; once isLastPage reports
	                        // true, only pull-down refresh remains.
	                        if (!pagerBean.isLastPage()) {
	                        	lvTeachers.setMode(PullToRefreshBase.Mode.BOTH);
	                        } else {
	                        	lvTeachers.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
	                        }
						
	                        //没有数据
	                        if(totalCount == 0){
	                        	showNoDataViewForList(Constant.NO_TEACHER, NO_DATA);
	                        }else{
	                        	hideNoDataView();
	                        }
						}else{
							showNoDataViewForList(resultModel.getContent(), SYS_ERROR);
						}
					}
					
					@Override
					public void onFailure(HttpException error, String msg) {
						if (nodataViewForList == null) { // the screen is gone: drop the late answer
							return;
						}
						showNoDataViewForList(Constant.NETWORK_ERROR, NET_ERROR);
					}
		});
	}
	
	/**
	 * refreshListView replaces the whole list with the first page for the current pagerBean state;
	 * it is shared by search, filter, pull-down and retry.
	 */
	private void refreshListView(){
		Map<String, String> paramsMap = pagerBean.genRequestParams();
        xUtil.sendRequestByPost(TeacherRankingActivity.this,
				XUtil.setMethod("/teacherList.action?action=index"),
				paramsMap, new XUtil.PostCallbackIA(){
					@SuppressWarnings("unchecked")
					@Override
					public <T> void onSuccess(ResponseInfo<T> responseInfo) {
						// lvTeachers is nulled in onDestroy, so a response that lands after
						// the screen is gone is dropped here.
						if(lvTeachers == null){
							return;
						}
						// The pull indicator is stopped before parsing, so it ends whether the
						// result is data, an empty list or an error.
						lvTeachers.onRefreshComplete();
						String jsonData = (String) responseInfo.result;
						Gson gson = new Gson();
						ResultModel resultModel = gson.fromJson(jsonData, ResultModel.class); //数据模型
						if(resultModel.getCode().equals("200")){
							StringMap datas = (StringMap)resultModel.getDatas();
							int totalCount = ((Double) datas.get("totalCount")).intValue();
							List<StringMap> tutorInfoList = (List<StringMap>) datas.get("TutorList");
							
							pagerBean.setTotalCount(totalCount);
	
							// The list is emptied before totalCount is checked, so a search with
							// zero results also clears the rows shown, and an existing adapter is
							// redrawn empty.
							mListItems.clear();	
							
							//没有数据
		                    if(totalCount == 0){
		                    	showNoDataViewForList(Constant.NO_TEACHER, NO_DATA);
		                    	if (null != mAdapter) {
		                    		mAdapter.notifyDataSetChanged();
		                    	}
		                    }else{
		                    	hideNoDataView();
		                    	mListItems.addAll(tutorInfoList); //获取第一页列表项
								if (null == mAdapter) {
									mAdapter = new TeacherListAdapter(TeacherRankingActivity.this, mListItems,
											R.layout.item_teacher); //item_teacher为item的样式
									// This class sets Mode.BOTH only after an adapter exists, so
									// pull-up and appendListView are reached only after one is in
									// place.
									lvTeachers.getRefreshableView().setAdapter(mAdapter);
								} else {
									mAdapter.notifyDataSetChanged(); //完成刷新
								}
								
		                        if (!pagerBean.isLastPage()) {
		                        	lvTeachers.setMode(PullToRefreshBase.Mode.BOTH);
		                        } else {
		                        	lvTeachers.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		                        }
		                    }
						}else{
							showNoDataViewForList(resultModel.getContent(), SYS_ERROR);
						}
					}
					
					@Override
					public void onFailure(HttpException error, String msg) {
						if (lvTeachers == null) { // the screen is gone: drop the late answer
							return;
						}
						lvTeachers.onRefreshComplete();
						showNoDataViewForList(Constant.NETWORK_ERROR, NET_ERROR);
					}
			});
	}
	
	/**
	 * appendListView requests the page at the start already advanced by onPullUpToRefresh and adds
	 * its rows after the existing ones.
	 */
	private void appendListView(){
		Map<String, String> paramsMap = pagerBean.genRequestParams();
        xUtil.sendRequestByPost(TeacherRankingActivity.this,
				XUtil.setMethod("/teacherList.action?action=index"),
				paramsMap, new XUtil.PostCallbackIA(){
					@SuppressWarnings("unchecked")
					@Override
					public <T> void onSuccess(ResponseInfo<T> responseInfo) {
						if (lvTeachers == null) { // the screen is gone: drop the late answer
							return;
						}
						lvTeachers.onRefreshComplete();
						String jsonData = (String) responseInfo.result;
						Gson gson = new Gson();
						ResultModel resultModel = gson.fromJson(jsonData, ResultModel.class); //数据模型
						if(resultModel.getCode().equals("200")){
							StringMap datas = (StringMap)resultModel.getDatas();
							List<StringMap> tutorInfoList = (List<StringMap>) datas.get("TutorList");
							
							// The total is updated on each page so that isLastPage reflects the
							// latest count reported by the server.
							pagerBean.setTotalCount(((Double)datas.get("totalCount")).intValue());
							mListItems.addAll(tutorInfoList); //获取下一页列表项
							
							mAdapter.notifyDataSetChanged(); //完成刷新
							lvTeachers.onRefreshComplete();
							
							if (!pagerBean.isLastPage()) {
	                        	lvTeachers.setMode(PullToRefreshBase.Mode.BOTH);
	                        } else {
	                        	lvTeachers.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
	                        }
						}else{
							// On a server error, start goes back one page so the next pull-up
							// requests the same page again; for example, 30 returns to 20 with 10
							// rows per page.
							pagerBean.setStart(pagerBean.getStart()-pagerBean.getRows());
							showNoDataViewForList(resultModel.getContent(), SYS_ERROR);
						}
					}
					
					@Override
					public void onFailure(HttpException error, String msg) {
						if (lvTeachers == null) { // the screen is gone: drop the late answer
							return;
						}
						lvTeachers.onRefreshComplete();
						// A network failure undoes the page advance in the same way as a server
						// error.
						pagerBean.setStart(pagerBean.getStart()-pagerBean.getRows());
						showNoDataViewForList(Constant.NETWORK_ERROR, NET_ERROR);
				}
		});
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	 @Override
	 protected void onDestroy() {
		// The loading dialog is dismissed before the fields are cleared, and the request callbacks
		// check lvTeachers, pagerBean or nodataViewForList for null before touching the UI.
		xUtil.dimissLoadingDialog();
		
		btnBack = null;
		searchView = null;
    	filterBarView = null;
	    lvTeachers = null;
	    mListItems = null;
	    mAdapter = null;
	    pagerBean = null;

	    nodataViewForList = null;
		  
		System.gc();
		
	    super.onDestroy();  
    }
	
	@Override
	public void operation() {}
	
	/**
	 * Only btnBack is bound here, and tapping it finishes the activity.
	 */
	@OnClick({R.id.btnBack})
	public void click(View v) {
		int height = baseUtil.dip2px(TeacherRankingActivity.this,5);
		int width = baseUtil.dip2px(TeacherRankingActivity.this,15);
		switch(v.getId()) {
		case R.id.btnBack: //返回
			TeacherRankingActivity.this.finish();
			break;
		default:
			break;
		}
	}
	
	/**
	 * With btnType NO_DATA the button offers other teachers and clears every filter before searching
	 * again. Any other value retries with the same parameters from the first page.
	 */
	private void showNoDataViewForList(String hint, final int btnType){
		nodataViewForList.setHint(hint);
		if(btnType == NO_DATA){
			nodataViewForList.setBtnText("查找其他老师");
		}else{
			nodataViewForList.setBtnText("再试一次");
		}
		
		// The callback captures btnType, so each call replaces the button's behaviour with the one
		// matching the latest error.
		nodataViewForList.setCallbackListener(new NoDataView.CallbackListener(){
			@Override
			public void onSearch() {
				if(btnType == NO_DATA){
					// In the no-results case, pagerBean is reset, the three filter labels and the
					// search box are restored to their default texts, and the next request runs
					// unfiltered.
					pagerBean.reset();
					filterBarView.setSubjectAndGrade("学科");
					filterBarView.setOrder("选择学区");
					filterBarView.setCondition("更多");
					etSearch.setText("");
				}
				
				// Both cases reload from the first page with the parameters then held in
				// pagerBean.
				pagerBean.setStart(0);
				refreshListView();
			}
		});
		nodataViewForList.show(lvTeachers);
	}
	
	private void hideNoDataView(){
		nodataViewForList.hide(lvTeachers);
	}
	
	/**
	 * 显示搜索框
	 * @param view
	 */
	private void showSearchBar(View view) {
		searchView.setVisibility(View.VISIBLE);
		btnList.setVisibility(View.INVISIBLE);
		// 创建动画
		AnimationSet animationSet = new AnimationSet(true);
    	// The bar starts one screen width to the right and slides to its place in 300 ms;
    	// setFillAfter keeps it at the end position.
    	TranslateAnimation translateAnimation = new TranslateAnimation(
    			screen.getWidth(), 0, 0, 0);
    	translateAnimation.setDuration(300);
    	translateAnimation.setFillAfter(true);  	
    	animationSet.addAnimation(translateAnimation);
    	searchView.startAnimation(animationSet);
	}
	
	/**
	 * 隐藏搜索框
	 * @param view
	 */
	private void hideSearchBar(View view) {
		btnList.setVisibility(View.VISIBLE);
    	// 创建动画
    	AnimationSet animationSet = new AnimationSet(true);
    	// The bar slides one screen width to the right and stays there because fillAfter is set;
    	// it becomes INVISIBLE only when the animation ends.
    	TranslateAnimation translateAnimation = new TranslateAnimation(
    			0, screen.getWidth(), 0, 0);
    	translateAnimation.setDuration(300);
    	translateAnimation.setFillAfter(true);  	
    	animationSet.addAnimation(translateAnimation);
    	searchView.startAnimation(animationSet);
    	// 动画监听器
		animationSet.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {

			}

			public void onAnimationRepeat(Animation animation) {
				
			}

			public void onAnimationEnd(Animation animation) {
				// The toggle reads this INVISIBLE state, so for the 300 ms of the slide-out the
				// bar still counts as shown.
				searchView.setVisibility(View.INVISIBLE);
			}
		});
	}
}

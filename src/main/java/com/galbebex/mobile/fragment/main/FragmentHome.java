/*
 * Home screen fragment that shows a paged teacher list and a ranking tab. The list has a header
 * with subject shortcuts and an ad banner, and the ranking tab holds three top-3 lists.
 * onCreateViewImpl injects the views, adds the header, shows the stored city and calls
 * operation(), which, once prepared and visible, builds a fresh pagerBean and fires the first list
 * query and the ranking queries. Pull-to-refresh resets the page start and replaces the list in
 * place. Load-more advances the start by one page and appends, rolling the start back if that
 * fails. All list requests share pagerBean, mListItems and mAdapter, and subject picks go out
 * through ChooseGradeActivity and return in onActivityResult.
 */
package com.galbebex.mobile.fragment.main;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.internal.StringMap;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.ta.utdid2.android.utils.StringUtils;
import com.galbebex.mobile.R;
import com.galbebex.mobile.activity.MainActivity;
import com.galbebex.mobile.activity.home.GetCityActivity;
import com.galbebex.mobile.activity.home.MoreSubjectActivity;
import com.galbebex.mobile.activity.home.TeacherDetailActivity;
import com.galbebex.mobile.activity.home.TeacherEntryActivity;
import com.galbebex.mobile.activity.home.TeacherRankingActivity;
import com.galbebex.mobile.activity.home.TeacherRankingByClassActivity;
import com.galbebex.mobile.activity.me.ChooseGradeActivity;
import com.galbebex.mobile.adapter.TeacherListAdapter;
import com.galbebex.mobile.base.BaseFragment;
import com.galbebex.mobile.base.RefreshLayout;
import com.galbebex.mobile.model.ScreenMessage;
import com.galbebex.mobile.substance.ResultModel;
import com.galbebex.mobile.substance.TeacherPagerBean;
import com.galbebex.mobile.tools.Constant;
import com.galbebex.mobile.tools.ResourceUtil;
import com.galbebex.mobile.tools.XUtil;
import com.galbebex.mobile.tools.XUtil.PostCallbackIA;
import com.galbebex.mobile.view.HeaderHome;
import com.galbebex.mobile.view.NoDataView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 主页fragment
 */
public class FragmentHome extends BaseFragment {
	/**
	 * Search header; its callback, set in init, opens search results and wires the city selector.
	 */
	@ViewInject(R.id.headerHome)
	private HeaderHome headerHome;
	private View view = null;
	/**
	 * Paging state for the main list (start, rows, total). It stays null until operation() runs,
	 * and every call of operation() replaces it; refresh and load-more change its start in place.
	 */
	private TeacherPagerBean pagerBean = null;
	private TeacherListAdapter mAdapter;
	@ViewInject(R.id.lvTeachers)
	ListView lvTeachers;
	/**
	 * Backing list of mAdapter, shared by the first query, refresh and load-more. List position p
	 * maps to index p-1 because the header takes position 0.
	 */
	private List<StringMap> mListItems;
	@ViewInject(R.id.nodataViewForList)
	NoDataView nodataViewForList;
	@ViewInject(R.id.nodataViewForRanking)
	NoDataView nodataViewForRanking;
	private Bitmap bitmap;
	private RelativeLayout rl_ad;
	@ViewInject(R.id.tv_city)
	private TextView tv_city;
	@ViewInject(R.id.rl_city)
	private RelativeLayout rl_city;
	private ImageView ivCloseAd;
	/**
	 * City read from shared preferences under "SYSTEM_INFORMATION"/"city"; it is null when nothing
	 * is stored.
	 */
	private String CurrentCity;
	private ImageView imageIndicatorView;
	@ViewInject(R.id.btnList)
	TextView btnList;
	@ViewInject(R.id.btnRanking)
	TextView btnRanking;
	@ViewInject(R.id.rlRanking)
	RelativeLayout rlRanking;
	@ViewInject(R.id.slRanking)
	ScrollView slRanking;
	@ViewInject(R.id.zjjyList)
	LinearLayout zjjyList;
	@ViewInject(R.id.zshpList)
	LinearLayout zshpList;
	@ViewInject(R.id.zjyxlList)
	LinearLayout zjyxlList;
	
	/**
	 * Set by a subject tile just before ChooseGradeActivity starts, and read back when the grade
	 * result arrives.
	 */
	private String subjectId;
	private String subjectName;
	/**
	 * Request code for the grade chooser; the city picker uses 0, so onActivityResult can tell the
	 * two apart.
	 */
	private final int REQUEST_SUBJECT = 1;
	/**
	 * Label font size converted from px to dip in init; used as the dip text size of the "查看更多"
	 * buttons.
	 */
	private int dpSize=0;
	@ViewInject(R.id.swipeLayout)
	private RefreshLayout swipeLayout;
	
	/**
	 * Becomes true only after the views are injected; operation() checks it so no query runs
	 * before the views exist.
	 */
	private boolean isPrepared;
	@Override
	public View onCreateViewImpl(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflates the layout, injects the annotated fields, then builds the list header by hand,
		// because the header views sit in a separate layout.
		view = inflater.inflate(R.layout.fragment_home, container, false);
		ViewUtils.inject(this, view);
		LinearLayout header= (LinearLayout) inflater.inflate(R.layout.fragment_home_header, null);
		// The header becomes list position 0, which is why item clicks subtract 1.
		lvTeachers.addHeaderView(header);
		clickHeader(header);
		rl_ad=(RelativeLayout) header.findViewById(R.id.rl_ad);
		imageIndicatorView=(ImageView)header.findViewById(R.id.imageIndicatorView);
		ivCloseAd=(ImageView) header.findViewById(R.id.iv_close);
		ivCloseAd.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				rl_ad.setVisibility(View.GONE);
				
			}
		});
		// Shows the stored city at creation; a city picked later is shown again through
		// onActivityResult.
		CurrentCity=this.baseUtil.getStringSharedPreferences(getActivity(),
				"SYSTEM_INFORMATION","city",null);
		tv_city.setText(CurrentCity);
		// The flag must be set before operation(), or the guard in operation() would skip the
		// first load.
		isPrepared=true;
		operation();
		return view;
	}

	@Override
	public void init() {
		dpSize=baseUtil.px2dip(getActivity(), getResources().getDimension(R.dimen.label2_font_size));
		ScreenMessage screen = baseUtil.getScreenMessage(getActivity());
		// Banner height keeps a 1242:164 ratio of screen width, e.g. width 1080 gives
		// 1080*164/1242 = 142 px after integer division.
		imageIndicatorView.setLayoutParams(new RelativeLayout.LayoutParams(screen.getWidth(),screen.getWidth()*164/1242));
		imageIndicatorView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(getActivity(),TeacherEntryActivity.class);
				startActivity(intent);
			}
		});
		headerHome.setScreenMessage(screen);
		// complete opens search results only for a non-empty query. goBack hands over the city
		// layout, which is then wired to GetCityActivity with request code 0.
		headerHome.setCallback(new HeaderHome.Callback() {
			@Override
			public void complete(String value) {
				if (!TextUtils.isEmpty(value)){
					Intent intent=new Intent(getActivity(), TeacherRankingActivity.class);
					intent.putExtra("query", value);
					startActivity(intent);
				}
			}
			
			@Override
			public void goBack(final RelativeLayout rl_city) {
				rl_city.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getActivity(),
								GetCityActivity.class);
						startActivityForResult(intent, 0);
					}
				});
			}
		
	});
		swipeLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
				android.R.color.holo_green_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_red_light);
		// 设置下拉刷新监听器
			swipeLayout
					.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

						@Override
						public void onRefresh() {
							// After a 1000 ms delay, resets start to 0 so refreshListView fetches
							// the first page again.
							swipeLayout.postDelayed(new Runnable() {

								// 刷新数据
								@Override
								public void run() {
									pagerBean.setStart(0);
									refreshListView();
								}
							}, 1000);
						}
					});
			// 设置加载更多监听器
			swipeLayout.setOnLoadListener(new RefreshLayout.OnLoadListener() {
				@Override
				public void onLoad() {
					// Advances start by one page before requesting, e.g. start 0 with 10 rows
					// becomes 10. On the last page it just stops the loading indicator.
					swipeLayout.postDelayed(new Runnable() {
						// 加载数据
						@Override
						public void run() {
							if (!pagerBean.isLastPage()) {
								pagerBean.setStart(pagerBean.getStart()
										+ pagerBean.getRows());
								appendListView();
							} else {
								swipeLayout.setLoading(false);
							}
						}
					}, 0);
				}

				@Override
				public void getFirstVisibleItem(int firstVisibleItem) {

				}
			});
		// Rankings also load from operation(); each successful reply clears its layout first, so
		// repeat loads replace rows rather than stack them.
		loadRanking();
	}

	/**
	 * Wires the seven subject tiles and the More tile inside the list header. Each subject tile
	 * looks up its id by name, remembers id and name, and opens ChooseGradeActivity for
	 * REQUEST_SUBJECT; More opens MoreSubjectActivity without expecting a result.
	 */
	public void clickHeader(View v)
	{
		
		View rlChiness=v.findViewById(R.id.rlChiness);
		View rlEnglish=v.findViewById(R.id.rlEnglish);
		View rlMath=v.findViewById(R.id.rlMath);
		View rlPhysics=v.findViewById(R.id.rlPhysics);
		View rlGeography=v.findViewById(R.id.rlGeography);
		View rlBiology=v.findViewById(R.id.rlBiology);
		View rlChemistry=v.findViewById(R.id.rlChemistry);
		View rlMore=v.findViewById(R.id.rlMore);
		rlChiness.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The id comes from a lookup by the display name, so the name passed here must
				// match what getSubjectIdByName knows.
				subjectId = baseUtil.getSubjectIdByName(getActivity(), "语文");
				subjectName = "语文";
				Intent intent = new Intent(getActivity(),
						ChooseGradeActivity.class);
				intent.putExtra("subjectName", subjectName);
				startActivityForResult(intent, REQUEST_SUBJECT);
			}
		});

		rlEnglish.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				subjectId = baseUtil.getSubjectIdByName(getActivity(), "英语");
				subjectName = "英语";
				Intent intent = new Intent(getActivity(),
						ChooseGradeActivity.class);
				intent.putExtra("subjectName", subjectName);
				startActivityForResult(intent, REQUEST_SUBJECT);
			}
		});

		rlMath.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				subjectId = baseUtil.getSubjectIdByName(getActivity(), "数学");
				subjectName = "数学";
				Intent intent = new Intent(getActivity(),
						ChooseGradeActivity.class);
				intent.putExtra("subjectName", subjectName);
				startActivityForResult(intent, REQUEST_SUBJECT);
			}
		});

		rlPhysics.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				subjectId = baseUtil.getSubjectIdByName(getActivity(), "物理");
				subjectName = "物理";
				Intent intent = new Intent(getActivity(),
						ChooseGradeActivity.class);
				intent.putExtra("subjectName", subjectName);
				startActivityForResult(intent, REQUEST_SUBJECT);
			}
		});

		rlGeography.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				subjectId = baseUtil.getSubjectIdByName(getActivity(), "地理");
				subjectName = "地理";
				Intent intent = new Intent(getActivity(),
						ChooseGradeActivity.class);
				intent.putExtra("subjectName", subjectName);
				startActivityForResult(intent, REQUEST_SUBJECT);
			}
		});

		rlBiology.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				subjectId = baseUtil.getSubjectIdByName(getActivity(), "生物");
				subjectName = "生物";
				Intent intent = new Intent(getActivity(),
						ChooseGradeActivity.class);
				intent.putExtra("subjectName", subjectName);
				startActivityForResult(intent, REQUEST_SUBJECT);
			}
		});

		rlChemistry.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				subjectId = baseUtil.getSubjectIdByName(getActivity(), "化学");
				subjectName = "化学";
				Intent intent = new Intent(getActivity(),
						ChooseGradeActivity.class);
				intent.putExtra("subjectName", subjectName);
				startActivityForResult(intent, REQUEST_SUBJECT);
			}
		});
		
		// Unlike the subject tiles, this starts no request for a result, so nothing returns to
		// onActivityResult.
		rlMore.setOnClickListener(new OnClickListener() {
		@Override
		public void onClick(View v) 
		{
			Intent intent=new Intent(getActivity(),MoreSubjectActivity.class);
			startActivity(intent);
		}
		
	});
}
	/**
	 * Runs only when the views are prepared and the fragment is visible. It discards earlier
	 * paging by creating a new pagerBean with 10 rows and order 0, then reloads the list and the
	 * rankings.
	 */
	@Override
	public void operation() {
		if(isPrepared && isVisible)
		{
			pagerBean = new TeacherPagerBean();
			pagerBean.setRows(10);
			pagerBean.setOrderByString(0);
			queryTeacherList();
			loadRanking();
			
		}
		
		
	}
	
	/**
	 * Empties the shared list and refreshes the adapter when the fragment is hidden. mAdapter is
	 * always set in the same callback as mListItems, so it is non-null here. Paging state stays as
	 * it is until operation() runs again.
	 */
	@Override
	protected void onInvisible() {
		if(mListItems!=null)
		{
			mListItems.clear();
			mAdapter.notifyDataSetChanged();
		}
		System.gc();
	}
	
	/**
	 * Only RESULT_OK is handled. Code 0 (city picker) re-reads the stored city and reloads
	 * everything. REQUEST_SUBJECT combines the saved subject with the returned grade and opens
	 * TeacherRankingActivity.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		if (resultCode == getActivity().RESULT_OK) {
			if(requestCode==0){
				CurrentCity=this.baseUtil.getStringSharedPreferences(getActivity(),
						"SYSTEM_INFORMATION","city",null);
				tv_city.setText(CurrentCity);
				operation();
			}else if(requestCode==REQUEST_SUBJECT){
				// Expects the grade chooser to return gradeName and gradeCode as extras on the
				// result intent.
				Bundle bundle = intent.getExtras();// getExtras获取传回来的数据
				String gradeName = bundle.getString("gradeName"); // 从bundle中取出数据
				String gradeCode = bundle.getString("gradeCode");
				Intent listIntent = new Intent(getActivity(),
						TeacherRankingActivity.class);
				listIntent.putExtra("subjectId", subjectId);
				listIntent.putExtra("subjectName", subjectName);
				listIntent.putExtra("year", gradeName);
				listIntent.putExtra("yearId", gradeCode);
				startActivity(listIntent);
			}
		}

	}
	
	

	/**
	 * 第一次进入查询请求
	 */
	private void queryTeacherList() {

		// Posts the paging parameters. On code "200" it creates a new adapter over the returned
		// TutorList, so that list object becomes mListItems, which refresh and load-more later
		// change in place.
		Map paramsMap = pagerBean.genRequestParams();
		xUtil.sendRequestByPost(getActivity(),
				XUtil.setMethod("/teacherList.action?action=index"), paramsMap,
				new PostCallbackIA() {

					@Override
					public <T> void onSuccess(ResponseInfo<T> responseInfo) {
						String jsonData = (String) responseInfo.result;
						Gson gson = new Gson();
						ResultModel resultModel = gson.fromJson(jsonData,
								ResultModel.class);
						if (resultModel.getCode().equals("200")) {
							StringMap datas = (StringMap) resultModel
									.getDatas();
							// Gson parses untyped JSON numbers as Double, so counts need a cast
							// and intValue(), e.g. 25.0 gives 25.
							int totalCount = ((Double) datas.get("totalCount"))
									.intValue();
							mListItems = (ArrayList<StringMap>) datas
									.get("TutorList");
							mAdapter = new TeacherListAdapter(getActivity(),
									mListItems, R.layout.item_teacher);
							pagerBean.setTotalCount(totalCount);
							lvTeachers.setAdapter(mAdapter);
							lvTeachers
									.setOnItemClickListener(new OnItemClickListener() {
										@Override
										public void onItemClick(
												AdapterView<?> parent,
												View view, int position,
												long id) {
											// Position 0 is the header; position 3 maps to
											// mListItems.get(2).
											if (position == 0) // 忽略头部位置
												return;
											StringMap itemMap = mListItems
													.get(position - 1);
											// picHide equal to "1" is passed on as isHidePhoto, so
											// the detail screen can hide the head photo.
											boolean hideHeadphoto = itemMap
													.get("picHide")
													.equals("1");// 照片是否隐藏
											Intent intent = new Intent(
													getActivity(),
													TeacherDetailActivity.class);
											Bundle bundle = new Bundle();
											bundle.putString(
													"tutorId",
													(String) itemMap
															.get("tutorId"));
											bundle.putBoolean(
													"isHidePhoto",
													hideHeadphoto);
											intent.putExtras(bundle);
											startActivity(intent);
										}
									});
						} else {
							// Any code other than "200" shows the server's content text as a
							// toast.
							baseUtil.makeText(getActivity(),
									resultModel.getContent());
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						baseUtil.makeText(getActivity(),
								Constant.NETWORK_ERROR);
					}
				});
	}

	/**
	 * 重置数据，清空原数据列表
	 */
	private void refreshListView() {

		// Requests the page at the current start, normally 0 after a pull. It replaces the items
		// inside the existing list only if the first query has already created it, and clears the
		// refresh spinner on every outcome.
		Map paramsMap = pagerBean.genRequestParams();
		xUtil.sendRequestByPost(getActivity(),
				XUtil.setMethod("/teacherList.action?action=index"), paramsMap,
				new PostCallbackIA() {

					@Override
					public <T> void onSuccess(ResponseInfo<T> responseInfo) {
						String jsonData = (String) responseInfo.result;
						Gson gson = new Gson();
						ResultModel resultModel = gson.fromJson(jsonData,
								ResultModel.class);
						if (resultModel.getCode().equals("200")) {
							StringMap datas = (StringMap) resultModel
									.getDatas();
							int totalCount = ((Double) datas.get("totalCount"))
									.intValue();
							List<StringMap> tutorInfoList = (List<StringMap>) datas
									.get("TutorList");
							pagerBean.setTotalCount(totalCount);
							// Clearing and refilling the same list object keeps mAdapter bound to
							// it, so a notify is enough.
							if (mListItems != null) {
								mListItems.clear();
								mListItems.addAll(tutorInfoList);
								mAdapter.notifyDataSetChanged();
							}
							
						}
						// Runs for both "200" and other codes, so the spinner never stays on after
						// a reply.
						swipeLayout.setRefreshing(false);
					}

					@Override
					public void onFailure(HttpException error, String msg) {
							swipeLayout.setRefreshing(false);
					}
				});
	}

	/**
	 * 上拉加载更多
	 */
	private void appendListView() {

		// Start was already advanced by onLoad. On success the page is appended and the total
		// updated. On a non-200 code or a network failure one page is subtracted, e.g. start 10
		// with 10 rows goes back to 0, so the next pull requests the same page.
		Map paramsMap = pagerBean.genRequestParams();
		xUtil.sendRequestByPost(getActivity(),
				XUtil.setMethod("/teacherList.action?action=index"), paramsMap,
				new PostCallbackIA() {

					@Override
					public <T> void onSuccess(ResponseInfo<T> responseInfo) {
						String jsonData = (String) responseInfo.result;
						Gson gson = new Gson();
						ResultModel resultModel = gson.fromJson(jsonData,
								ResultModel.class);
						if (resultModel.getCode().equals("200")) {
							StringMap datas = (StringMap) resultModel
									.getDatas();
							List<StringMap> tutorInfoList = (List<StringMap>) datas
									.get("TutorList");
							pagerBean.setTotalCount(((Double) datas
									.get("totalCount")).intValue());
							mListItems.addAll(tutorInfoList);
							mAdapter.notifyDataSetChanged();
							swipeLayout.setLoading(false);
						} else {
							pagerBean.setStart(pagerBean.getStart()
									- pagerBean.getRows());
							swipeLayout.setLoading(false);
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						pagerBean
								.setStart(pagerBean.getStart()
										- pagerBean.getRows());
						swipeLayout.setLoading(false);

					}
				});
	}
	

	/**
	 * Switches between the list tab and the ranking tab by swapping the selected and unselected
	 * backgrounds and colours. It is ignored while the search view is showing.
	 */
	@OnClick({R.id.btnList,R.id.btnRanking,R.id.tvMoreSubject})
	public void click(View v){
		// Padding of 5 dp vertical and 15 dp horizontal, converted to pixels for setPadding.
		int topDp = baseUtil.dip2px(getActivity(), 5);
		int leftDp=baseUtil.dip2px(getActivity(), 15);
		
		switch(v.getId()){
		case R.id.btnList:
			if (headerHome!=null&&headerHome.isSearchShow()) {
				return;
			}
			btnList.setPadding(leftDp, topDp, leftDp, topDp);
			btnRanking.setPadding(leftDp, topDp, leftDp, topDp);
			btnList.setBackgroundDrawable(getResources().getDrawable(R.drawable.toggle_button_left_selected));
			btnList.setTextColor(getResources().getColor(R.color.lightblue));
			btnRanking.setBackgroundDrawable(getResources().getDrawable(R.drawable.toggle_button_right_unselect));
			btnRanking.setTextColor(getResources().getColor(R.color.white));
			// The list tab shows the swipe layout and hides the ranking panel; the ranking case
			// does the reverse.
			rlRanking.setVisibility(View.GONE);
			swipeLayout.setVisibility(View.VISIBLE);
			break;
		case R.id.btnRanking:
			if (headerHome!=null&&headerHome.isSearchShow()) {
				return;
			}
			btnList.setPadding(leftDp, topDp, leftDp, topDp);
			btnRanking.setPadding(leftDp, topDp, leftDp, topDp);
			btnList.setBackgroundDrawable(getResources().getDrawable(R.drawable.toggle_button_left_unselect));
			btnList.setTextColor(getResources().getColor(R.color.white));
			btnRanking.setBackgroundDrawable(getResources().getDrawable(R.drawable.toggle_button_right_selected));
			btnRanking.setTextColor(getResources().getColor(R.color.lightblue));
			rlRanking.setVisibility(View.VISIBLE);
			swipeLayout.setVisibility(View.GONE);
			break;
		}
	}
	
	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * Dismisses any loading dialog, empties the list and drops view and paging references before
	 * the base destroy.
	 */
	@Override
	public void onDestroy() {
		xUtil.dimissLoadingDialog();
		if(mListItems!=null){mListItems.clear();}
		headerHome = null;
		imageIndicatorView.destroyDrawingCache();
		imageIndicatorView = null;
		ivCloseAd = null;
		rl_ad = null;
		view = null;
		pagerBean = null;
		nodataViewForRanking =null;
		System.gc();
		super.onDestroy();
	}
	
	/**
	 * Sets the hint and hides the search button on the ranking no-data view, then calls show on
	 * the list's no-data view with the ranking scroll view.
	 */
	private void showNoDataViewForRanking(String msg) {
		nodataViewForRanking.setHint(msg);
		Button btnSearch=(Button) nodataViewForRanking.findViewById(R.id.btnSearch);
		btnSearch.setVisibility(View.GONE);
		nodataViewForList.show(slRanking);
	}
	
	/**
	 * 加载排名列表
	 */
	private void loadRanking() {
		// 时间排名
		TeacherPagerBean rankingPagerBean = new TeacherPagerBean();
		// Three independent top-3 requests, ordered by teaching time, score and attention, fill
		// zjjyList, zshpList and zjyxlList in that order. Their replies may arrive in any order.
		rankingPagerBean.setRows(3);
		rankingPagerBean.setOrderByString( Constant.SORT_BY_TEACHING_TIME);
		queryTeacherList(rankingPagerBean,zjjyList,Constant.SORT_BY_TEACHING_TIME);

		// 评分排名
		TeacherPagerBean rankingPagerBean1 = new TeacherPagerBean();
		rankingPagerBean1.setRows(3);
		rankingPagerBean1.setOrderByString(Constant.SORT_BY_SCORE);
		queryTeacherList(rankingPagerBean1,zshpList,Constant.SORT_BY_SCORE);

		// 关注排名
		TeacherPagerBean rankingPagerBean2 = new TeacherPagerBean();
		rankingPagerBean2.setRows(3);
		rankingPagerBean2.setOrderByString(Constant.SORT_BY_ATTENTION);
		queryTeacherList(rankingPagerBean2,zjyxlList,Constant.SORT_BY_ATTENTION);
	}

	/**
	 * 创建查看更多按钮
	 */
	private void createMoreButton(final int sort) {
		// Builds a full-width "查看更多" button and appends it under the ranking matching sort. A
		// click opens TeacherRankingByClassActivity with the same sort. A sort matching none of
		// the three constants adds the button to no layout and sends no sort extra.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		TextView tvMore=new TextView(getActivity());
		tvMore.setGravity(Gravity.CENTER);
		tvMore.setLayoutParams(params);
		// These values are raw pixels, since setPadding takes pixels, unlike the dip text size
		// below.
		tvMore.setPadding(15, 10, 15, 10);
		tvMore.setTextColor(ResourceUtil.getColorByColorId(getActivity(), "lightbluegreen"));
		tvMore.setTextSize(TypedValue.COMPLEX_UNIT_DIP, dpSize);
		tvMore.setText("查看更多");
		tvMore.setBackgroundDrawable(getResources().getDrawable(                
				R.drawable.selector_background));
		if(sort==Constant.SORT_BY_TEACHING_TIME){
			zjjyList.addView(tvMore);
		}else if(sort==Constant.SORT_BY_SCORE){
			zshpList.addView(tvMore);
		}else if(sort==Constant.SORT_BY_ATTENTION){
			zjyxlList.addView(tvMore);
		}
			tvMore.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity() , TeacherRankingByClassActivity.class);
				if(sort==Constant.SORT_BY_TEACHING_TIME){
					intent.putExtra("sort", Constant.SORT_BY_TEACHING_TIME);
				}else if(sort==Constant.SORT_BY_SCORE){
					intent.putExtra("sort", Constant.SORT_BY_SCORE);
				}else if(sort==Constant.SORT_BY_ATTENTION){
					intent.putExtra("sort", Constant.SORT_BY_ATTENTION);
				}
				startActivity(intent);
			}
		});
	}

	
	
	/**
	 * Overload that fills one ranking layout from a request built on rankingPagerBean. The caption
	 * and the "more" button follow rankingPagerBean's order, not the orderByString argument.
	 */
	private void queryTeacherList(final TeacherPagerBean rankingPagerBean,final LinearLayout layout,final int orderByString){
		Map paramsMap = rankingPagerBean.genRequestParams();
		xUtil.sendRequestByPost(getActivity(),
				XUtil.setMethod("/teacherList.action?action=index"), paramsMap,
				new PostCallbackIA() {

					@Override
					public <T> void onSuccess(ResponseInfo<T> responseInfo) {
						String jsonData = (String) responseInfo.result;
						Gson gson = new Gson();
						ResultModel resultModel = gson.fromJson(jsonData,
								ResultModel.class);
						if (resultModel.getCode().equals("200")) {
							// Removes old rows and the old "more" button before adding new ones,
							// so repeated loads do not stack up.
							layout.removeAllViews();
							StringMap datas = (StringMap) resultModel.getDatas();
							ArrayList<StringMap> tutorInfoList = (ArrayList<StringMap>) datas.get("TutorList");
							int len=tutorInfoList.size();
							for(int i=0;i<len;i++){
								final StringMap map=tutorInfoList.get(i) ;
								View vTeacher = View.inflate(getActivity(),
										R.layout.item_teacher_ranking, null);
								layout.addView(vTeacher);
								ImageView ivHeader = (ImageView) vTeacher.findViewById(R.id.ivHeader);
								// 头像
								String headerPicture = (String) map.get("headPicture");
								// The avatar loads only when a picture URL is present. Sex arrives
								// as a Double and is passed as an int, e.g. 1.0 becomes 1.
								if (!StringUtils.isEmpty(headerPicture)) {
									int sex =( (Double) map.get("sex")).intValue();
									xUtil.displayImage(getActivity(),
											ivHeader, headerPicture, sex,Constant.CLIENT_TEACHER);
								}
								// 名次
								ImageView ivRanking = (ImageView) vTeacher
										.findViewById(R.id.ivRanking);
								 // Picks the rank badge for indices 0 to 9; any index beyond that
								 // leaves Id at 0. With 3 rows requested, only the first three
								 // badges apply.
								 int Id = 0;
								switch (i) {
								case 0:
									Id = R.drawable.ranking_1;
									break;
								case 1:
									Id = R.drawable.ranking_2;
									break;
								case 2:
									Id = R.drawable.ranking_3;
									break;
								case 3:
									Id = R.drawable.ranking_4;
									break;
								case 4:
									Id = R.drawable.ranking_5;
									break;
								case 5:
									Id = R.drawable.ranking_6;
									break;
								case 6:
									Id = R.drawable.ranking_7;
									break;
								case 7:
									Id = R.drawable.ranking_8;
									break;
								case 8:
									Id = R.drawable.ranking_9;
									break;
								case 9:
									Id = R.drawable.ranking_10;
									break;
								}
								ivRanking.setImageResource(Id);
								TextView tvName=(TextView) vTeacher.findViewById(R.id.tvName);
								tvName.setText((String)map.get("tutorName"));
								TextView tvRankingWords=(TextView) vTeacher.findViewById(R.id.tvRankingWords);
								// The caption depends on order. Teaching time prints the raw
								// Double, e.g. 12.0 gives "已授12.0课时". Score appends 分 to the
								// gradeAvg string. Attention prints collectnums as an int, e.g.
								// 35.0 gives "粉丝35".
								if(rankingPagerBean.getOrderByString()==Constant.SORT_BY_TEACHING_TIME){
									tvRankingWords.setText("已授"+(Double)map.get("totalTime")+"课时");
								}else if(rankingPagerBean.getOrderByString()==Constant.SORT_BY_SCORE){
									tvRankingWords.setText(new StringBuilder().append((String) map.get("gradeAvg")).append("分").toString());
								}else if(rankingPagerBean.getOrderByString()==Constant.SORT_BY_ATTENTION){
									tvRankingWords.setText("粉丝"+((Double)map.get("collectnums")).intValue());
								}
								// Opens the same detail screen with the same extras as a click in
								// the main list.
								vTeacher.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View v) {
											boolean hideHeadphoto = map.get("picHide").equals("1");// 照片是否隐藏
											Intent intent = new Intent(getActivity(), TeacherDetailActivity.class);
											Bundle bundle = new Bundle();
											bundle.putString("tutorId",(String) map.get("tutorId"));
											bundle.putBoolean("isHidePhoto",hideHeadphoto);
											intent.putExtras(bundle);
											startActivity(intent);
									}
								});
							}
							// The "more" button is added only when at least one teacher row was
							// shown.
							if(tutorInfoList.size()>0){
								createMoreButton(rankingPagerBean.getOrderByString());
							}
						}else{
							baseUtil.makeText(getActivity(),resultModel.getContent());
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						baseUtil.makeText(getActivity(), Constant.NETWORK_ERROR);
					}
				});
		
	}
	
	/**
	 * Requires the host to be MainActivity, since the cast throws otherwise. Registers mHandler so
	 * the activity can send messages to this fragment.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		MainActivity mActivity=(MainActivity)activity;
		mActivity.setHandler(mHandler);
	}
	
	/**
	 * The no-argument Handler binds to the looper of the thread that constructs the fragment. A
	 * message with what 1 scrolls the list to position 0, the header; other values are ignored.
	 */
	public Handler mHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 1:
				lvTeachers.setSelection(0);;
				break;
			}
			
		}
		
	};
	
}

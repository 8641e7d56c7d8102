/*
 * Shows the user's courses either as a paged pull-to-refresh list or as a weekly timetable that
 * OnlyPaint draws into the backgrounds of viewTest and viewTest2. The llbtn1 and llbtn2 tabs and
 * the static isList flag switch between the two. onCreateViewImpl injects the views, creates
 * pagerBean and marks the fragment prepared, then operation runs refreshView, which posts one
 * request to courseInfo.action?action=index for the list and one to action=week for the current
 * week. List replies go through getCourses into render, refreshListView or appendListView, and
 * week replies go through getList into OnlyPaint. A touch listener registered with MainActivity
 * turns horizontal swipes into week changes and taps on a cell into an AlertLesson dialog, and
 * onDestroy unregisters it.
 */
package com.galbebex.mobile.fragment.main;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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
import com.galbebex.mobile.activity.MainActivity;
import com.galbebex.mobile.activity.course.CourseChoiceActivity;
import com.galbebex.mobile.activity.course.CourseDetailActivity;
import com.galbebex.mobile.adapter.CourseListAdapter;
import com.galbebex.mobile.base.BaseFragment;
import com.galbebex.mobile.canvas.OnlyPaint;
import com.galbebex.mobile.canvas.Render;
import com.galbebex.mobile.substance.Course;
import com.galbebex.mobile.substance.CoursePagerBean;
import com.galbebex.mobile.substance.MyPartTime;
import com.galbebex.mobile.substance.MyTime;
import com.galbebex.mobile.substance.ResultModel;
import com.galbebex.mobile.tools.Constant;
import com.galbebex.mobile.tools.FunctionalFormat;
import com.galbebex.mobile.tools.ResourceUtil;
import com.galbebex.mobile.tools.XUtil;
import com.galbebex.mobile.view.AlertLesson;
import com.galbebex.mobile.view.HeaderOnlyOtherButtonView;
import com.galbebex.mobile.view.MyScrollView;
import com.galbebex.mobile.view.NoDataView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FragmentClass extends BaseFragment{
	@ViewInject(R.id.header)
	HeaderOnlyOtherButtonView header;
	
	@ViewInject(R.id.lvClass)
	PullToRefreshListView lvClass;
	
	@ViewInject(R.id.nodataView)
	NoDataView nodataView;
	
	@ViewInject(R.id.llbtn1)
	LinearLayout llbtn1;
	@ViewInject(R.id.llbtn2)
	LinearLayout llbtn2;
	@ViewInject(R.id.llbtn3)
	LinearLayout llbtn3;
	@ViewInject(R.id.llbtn4)
	LinearLayout llbtn4;
	@ViewInject(R.id.llbtn5)
	LinearLayout llbtn5;
	@ViewInject(R.id.llbtn6)
	LinearLayout llbtn6;
	@ViewInject(R.id.llayout)
	LinearLayout llayout;
	
	@ViewInject(R.id.tv3)
	TextView tv3;
	@ViewInject(R.id.tv4)
	TextView tv4;
	@ViewInject(R.id.tv5)
	TextView tv5;
	@ViewInject(R.id.tv6)
	TextView tv6;
	
	@ViewInject(R.id.llayoutMax)
	LinearLayout llayoutMax;
	@ViewInject(R.id.viewTest)
	View viewTest;
	@ViewInject(R.id.viewTest2)
	View viewTest2;
	
	@ViewInject(R.id.ivlist)
	ImageView ivlist;
	@ViewInject(R.id.ivdate)
	ImageView ivdate;
	@ViewInject(R.id.scrollView)
	MyScrollView scrollView;
    @ViewInject(R.id.rlView)
    RelativeLayout rlView;
	
	/**
	 * Created anew by each render call; refreshListView and appendListView are only reached from
	 * listeners that render installs, and reloadData checks it for null.
	 */
	private CourseListAdapter mAdapter;
	
	/**
	 * Paging and filter state for the index request (start, rows, status and the total count from
	 * the last reply); onCreateViewImpl creates it before the first request builds params from it.
	 */
	private CoursePagerBean pagerBean;
	
	/**
	 * Selected status filter, 0 to 3 for llbtn3 to llbtn6; clickTab ignores a click on the tab
	 * that is already selected.
	 */
	private int index = 0;
	
	/**
	 * Courses currently shown; render reassigns it and hands it to the adapter, and after that the
	 * refresh and append helpers change it in place.
	 */
	private List<Course> mListItems = new ArrayList<Course>();
	
    private int checkColor = 0xff00bab6;
    
    private boolean isLock;
    
    /**
     * Set once a gesture drifts more than 20 px vertically; it then blocks both the week change
     * and the cell tap until ACTION_UP resets it.
     */
    private boolean isYMove;
    
    /**
     * Position of the last ACTION_DOWN, the origin for the swipe-distance and tap checks.
     */
    private float downX,downY;
    
    /**
     * True once onCreateViewImpl has injected the views; refreshView returns early until then.
     */
    private boolean isPrepared;
    
    /**
     * Static, so every instance shares it: true in list mode, false in timetable mode. The touch
     * listener only acts when it is false, and the no-class hint only appears when it is true.
     */
    public static boolean isList;
    
    public Paint paint;
    
    private OnlyPaint onlyPaint;
    
	/**
	 * Holds only the most recently decoded tab icon; each decode overwrites it, and onDestroy
	 * recycles whatever it holds at that point.
	 */
	private Bitmap bitmap;
	
    public Canvas canvas;
    
    public int fontSize=0;
    
    private int next = 0;//0:no,1:next,-1:last
	
    /**
     * True while a lesson dialog is open, so further taps open no second dialog; the dialog
     * listener and the timetable tab reset it.
     */
    private boolean isShowTask;
    
    private MainActivity.MyTouchListener mTouchListener;//全局的触摸事件监听器
    
	@Override
	public void init() {
		// Starts in list mode unless the isPaint preference below switches to the timetable.
		isList = true;
		// The header's extra button opens course choice, but only when baseUtil reports the user
		// as logged in.
		header.setCallback(new HeaderOnlyOtherButtonView.HeaderCallback() {
			
			@Override
			public void setTitle(TextView tvTitle) {
				tvTitle.setText(ResourceUtil.getStringByID(getActivity(), R.string.my_class));
			}
			
			@Override
			public void otherButton(TextView btnOther) {
				btnOther.setText(ResourceUtil.getStringByID(getActivity(), R.string.course_choice));
				btnOther.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if(baseUtil.isLogin(getActivity())){
							Intent intent = new Intent(getActivity(),CourseChoiceActivity.class);
							startActivity(intent);
						}
					}
				});
			}
		});
		// One Paint is shared with Render and passed to every OnlyPaint draw call in this class.
		paint = new Paint();
		Render.setPaint(paint);
		// isPaint is a one-shot preference: when it is set, it is cleared at once and the fragment
		// opens on the timetable with the same view changes the llbtn2 tab makes.
		boolean isPaint = baseUtil.getBooleanSharedPreferences(getActivity().getApplicationContext(), "SYSTEM_INFORMATION", "isPaint", false);
		if(isPaint) {
			baseUtil.setBooleanSharedPreferences(getActivity().getApplicationContext(), "SYSTEM_INFORMATION", "isPaint", false);
			rlView.setVisibility(View.VISIBLE);
			hideNoDataView();
			llayout.setVisibility(View.GONE);
			lvClass.setVisibility(View.GONE);
			bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.my_class);
			ivlist.setImageBitmap(bitmap);
			bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.data_les);
			ivdate.setImageBitmap(bitmap);
			isList = false;
			llbtn1.setBackgroundColor(0xFFF3F3F3);
			llbtn2.setBackgroundColor(0xFFFFFFFF);
		}
		// MainActivity forwards its touch events here. Nothing happens unless the class page is
		// showing, timetable mode is active and the first week reply has created onlyPaint.
		mTouchListener = new MainActivity.MyTouchListener(){

			@Override
			public void onTouchEvent(MotionEvent event) {
				if(MainActivity.pageIndex == Constant.PAGE_CLASS&&!isList&&onlyPaint != null&&!isLock){
					// A new gesture clears the swipe direction and records its origin.
					if(event.getAction() == MotionEvent.ACTION_DOWN){
						isLock = false;
						next=0;
						downX = event.getX();
						downY = event.getY();
					}else if(event.getAction() == MotionEvent.ACTION_MOVE){
						// Horizontal swipes are checked before vertical drift. More than 150 px
						// left of the origin sets next to 1 and redraws shifted by the negative
						// distance; for example, downX 400 and x 200 draw at offset -200. Because
						// of this order, vertical drift is not tested while the finger stays past
						// 150 px.
						if(downX > event.getX()+150&&!isYMove){
							next = 1;
							OnlyPaint.offY = 0;
							viewTest.setBackgroundDrawable(onlyPaint.doPaint(paint, viewTest, (int)(event.getX()-downX)));
							viewTest2.setBackgroundDrawable(onlyPaint.doPaint2(paint, viewTest2, (int)(event.getX()-downX)));
						}else if(downX < event.getX()-150&&!isYMove){
							next = -1;
							OnlyPaint.offY = 0;
							viewTest.setBackgroundDrawable(onlyPaint.doPaint(paint, viewTest, (int)(event.getX()-downX)));
							viewTest2.setBackgroundDrawable(onlyPaint.doPaint2(paint, viewTest2, (int)(event.getX()-downX)));
						}else if(downY > event.getY()+20||downY < event.getY()-20){
							isYMove = true;
						}
					}else if(event.getAction() == MotionEvent.ACTION_UP){
						// Release after a left swipe: advance onlyPaint.nowDate by a week, fetch
						// that week and redraw at offset 0 once the reply arrives. Until then the
						// view keeps the shifted drawing from the last move.
						if(next==1&&!isYMove){
							onlyPaint.nextWeek();
							Map<String, Object> paramsMap2 = new HashMap<String, Object>();
							paramsMap2.put("time", FunctionalFormat.currentDate("yyyy-MM-dd", onlyPaint.nowDate));
							xUtil.sendRequestByPost(getActivity(), XUtil.setMethod("/courseInfo.action?action=week"), paramsMap2, new XUtil.PostCallbackIA() {
								
								@SuppressWarnings({ "unchecked", "rawtypes", "unused", "deprecation" })
								@Override
								public <T> void onSuccess(ResponseInfo<T> responseInfo) {
									String strResult = (String) responseInfo.result;
									Gson gson = new Gson();
									ResultModel resultModel = gson.fromJson(strResult, ResultModel.class);
									if(resultModel.getCode().equals("200")) {
										// getDatas holds the parsed JSON array of day entries;
										// getList turns it into MyTime objects before OnlyPaint
										// rebuilds its week from them.
										List<MyTime> list = getList((ArrayList<StringMap>) resultModel.getDatas());
										onlyPaint.DoOnlyPaint(list);
										viewTest.setBackgroundDrawable(onlyPaint.doPaint(paint,viewTest,0));
										viewTest2.setBackgroundDrawable(onlyPaint.doPaint2(paint, viewTest2, 0));
							        }else{
							        	baseUtil.makeText(getActivity(), resultModel.getContent());
							        }
								}

								@Override
								public void onFailure(HttpException error, String msg) {
									baseUtil.makeText(getActivity(), Constant.NETWORK_ERROR);
									baseUtil.infoLog(msg);
								}
							});
						}else if(next == -1&&!isYMove){
							onlyPaint.lastWeek();
							Map<String, Object> paramsMap = new HashMap<String, Object>();
							paramsMap.put("time", FunctionalFormat.currentDate("yyyy-MM-dd", onlyPaint.nowDate));
							xUtil.sendRequestByPost(getActivity(), XUtil.setMethod("/courseInfo.action?action=week"), paramsMap, new XUtil.PostCallbackIA() {
								
								@SuppressWarnings({ "unchecked", "rawtypes", "unused", "deprecation" })
								@Override
								public <T> void onSuccess(ResponseInfo<T> responseInfo) {
									String strResult = (String) responseInfo.result;
									Gson gson = new Gson();
									ResultModel resultModel = gson.fromJson(strResult, ResultModel.class);
									if(resultModel.getCode().equals("200")) {
										List<MyTime> list = getList((ArrayList<StringMap>) resultModel.getDatas());
										onlyPaint.DoOnlyPaint(list);
										viewTest.setBackgroundDrawable(onlyPaint.doPaint(paint,viewTest,0));
										viewTest2.setBackgroundDrawable(onlyPaint.doPaint2(paint, viewTest2, 0));
							        }else{
							        	baseUtil.makeText(getActivity(), resultModel.getContent());
							        }
								}

								@Override
								public void onFailure(HttpException error, String msg) {
									baseUtil.makeText(getActivity(), Constant.NETWORK_ERROR);
									baseUtil.infoLog(msg);
								}
							});
						}else if(downX <= event.getX() + viewTest.getWidth()/OnlyPaint.cross&&
								downX >= event.getX() - viewTest.getWidth()/OnlyPaint.cross&&
								event.getY() < llayoutMax.getHeight()+viewTest.getHeight()*25/1485&&
								!isYMove){
							// The column comes from x; with a 100 px column, x 250 gives 2. The
							// row subtracts a header offset scaled by viewTest's height, adds back
							// the scroll position, divides by the row height
							// bitmapHight/longitudinal and subtracts one more row.
							int _indexX = (int) event.getX()/(viewTest.getWidth()/OnlyPaint.cross);
							int _indexY = (int) (event.getY()-viewTest.getHeight()/OnlyPaint.longitudinal
									-(viewTest.getHeight()*85/1485
									-scrollView.getScrollY()))/(OnlyPaint.bitmapHight/OnlyPaint.longitudinal)-1;
							// Column 0 is rejected and the arrays are indexed one lower, so
							// _indexX 2 reads slot 1. Rows must fall in 0 to 31, and the cell's
							// isCan flag must be false.
							if(_indexX > 0&&_indexY >= 0&&_indexY < 32&&!isLock&&!isShowTask&&!OnlyPaint.isCan[_indexX-1][_indexY]) {
								String strTitle = "";
			            		String strContent = "";
			            		// When several entries cover the cell, the last index in each list
			            		// picks the part time whose status, start time and end time are
			            		// shown.
			            		if(OnlyPaint.myTimeIndex[_indexX-1][_indexY] != null) {
			            			strTitle = onlyPaint.getTitle(OnlyPaint.listMyTime.get(OnlyPaint.myTimeIndex[_indexX-1][_indexY].get(OnlyPaint.myTimeIndex[_indexX-1][_indexY].size()-1)).
			            					getMyPartTimeList().get(OnlyPaint.partTimeIndex[_indexX-1][_indexY].get(OnlyPaint.partTimeIndex[_indexX-1][_indexY].size()-1)).getStatus());
				            		strContent += "开始时间"+OnlyPaint.listMyTime.get(OnlyPaint.myTimeIndex[_indexX-1][_indexY].get(OnlyPaint.myTimeIndex[_indexX-1][_indexY].size()-1)).
				            				getMyPartTimeList().get(OnlyPaint.partTimeIndex[_indexX-1][_indexY].get(OnlyPaint.partTimeIndex[_indexX-1][_indexY].size()-1)).getStartTime()+
				            				"\n结束时间"+OnlyPaint.listMyTime.get(OnlyPaint.myTimeIndex[_indexX-1][_indexY].get(OnlyPaint.myTimeIndex[_indexX-1][_indexY].size()-1)).
				            				getMyPartTimeList().get(OnlyPaint.partTimeIndex[_indexX-1][_indexY].get(OnlyPaint.partTimeIndex[_indexX-1][_indexY].size()-1)).getEndTime();
			            		}
			            		// A status that yields an empty title shows no dialog.
			            		if(!StringUtils.isEmpty(strTitle)) {
			            			isShowTask=true;
				            		AlertLesson alertLesson = AlertLesson.createBuilder(getActivity(),getActivity().getSupportFragmentManager())
	        		            		.setDialogTitle(strTitle)
	        		        			.setDialogContent(strContent)
	        		            		.setCancelButtonTitle("确定")
	        		            		.setCancelableOnTouchOutside(false).show();
				            		// However the dialog closes, taps are allowed again.
				            		alertLesson.setAlertLessonListener(new AlertLesson.AlertLessonListener() {
										
										@Override
										public void onDismiss(AlertLesson inputDialog, boolean isCancel) {
											isShowTask = false;
										}
										
										@Override
										public void onOtherButtonClick(AlertLesson inputDialog, int index) {
											isShowTask = false;
										}
									});
			            		}
							}
						}
						// Reset after every release so the next gesture starts with no direction
						// and no vertical lock.
						next = 0;
						isYMove = false;
					}
				}
			}
		};
		((MainActivity)getActivity()).registerMyTouchListener(mTouchListener);
	}
	
	/**
	 * Builds one Course per map from the index reply's course array. Every field is read as a
	 * String except courseState, which Gson stores as a Double in untyped maps and which is
	 * truncated to int. The result keeps the reply's order.
	 */
	private List<Course> getCourses(ArrayList<StringMap> maps){
		List<Course> listCourse = new ArrayList<Course>();
		for(int i = 0 ; i < maps.size() ; i++){
			String courseId = (String) maps.get(i).get("courseId");
			String seriesNumber = (String) maps.get(i).get("seriesNumber");
			String tutorId = (String) maps.get(i).get("tutorId");
			String tutorName = (String) maps.get(i).get("tutorName");
			String studentId = (String) maps.get(i).get("studentId");
			String studentName = (String) maps.get(i).get("studentName");
			int courseState = ((Double) maps.get(i).get("courseState")).intValue();
			String courseName = (String) maps.get(i).get("courseName");
			String coursePrice = (String) maps.get(i).get("coursePrice");
			String buyTime = (String) maps.get(i).get("buyTime");
			String courseTime = (String) maps.get(i).get("courseTime");
			String address = (String) maps.get(i).get("address");
			String payName = (String) maps.get(i).get("payName");
			String orderNumber = (String) maps.get(i).get("orderNumber");
			String orderPrice = (String) maps.get(i).get("orderPrice");
			String pictureAddress = (String) maps.get(i).get("pictureAddress");
			String roomId = (String) maps.get(i).get("roomId");
			String roomName = (String) maps.get(i).get("roomName");
			String timeType = (String) maps.get(i).get("timeType");
			String feedback = (String) maps.get(i).get("feedback");
			Course course = new Course(courseId, seriesNumber, tutorId, tutorName, studentId, studentName, courseState, courseName, coursePrice, buyTime, courseTime, address, payName, orderNumber, orderPrice, pictureAddress, roomId, roomName, timeType,feedback);
			course.setOrderID((String) maps.get(i).get("orderID"));
			listCourse.add(course);
		}
		return listCourse;
	}
	
	@SuppressWarnings("static-access")
	private void render(StringMap datas){
		
		pagerBean.setTotalCount(Integer.parseInt((String) datas.get("totalCount")));
		mListItems = this.getCourses((ArrayList<StringMap>) datas.get("course"));
		
		// The adapter's query callback reloads the first page with the current filter, just as a
		// pull-down does.
		mAdapter = new CourseListAdapter(getActivity(), mListItems, R.layout.item_course, getActivity().getSupportFragmentManager(), new CourseListAdapter.Callback() {

			@Override
			public void query() {
				pagerBean.setStart(0);
				Map paramsMap = pagerBean.genRequestParams();
				xUtil.sendRequestByPost(getActivity(), XUtil.setMethod("/courseInfo.action?action=index"), paramsMap, new XUtil.PostCallbackIA() {

					@SuppressWarnings({ "unchecked", "rawtypes" })
					@Override
					public <T> void onSuccess(ResponseInfo<T> responseInfo) {
						Gson gson = new Gson();
						ResultModel resultModel = gson.fromJson((String) responseInfo.result, ResultModel.class);
				        if(resultModel.getCode().equals("200")) {
				        	StringMap datas = (StringMap) resultModel.getDatas();
				        	pagerBean.setTotalCount(Integer
				        			.parseInt((String) datas.get("totalCount")));
				        	refreshListView(getCourses((ArrayList<StringMap>) datas.get("course")));
				        }else{
				        	showNoDataView(resultModel.getContent());
				        }
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						showNoDataView(Constant.NETWORK_ERROR);
					}
				});
			}
		});
		ListView actualListView = lvClass.getRefreshableView();
		registerForContextMenu(actualListView);
		actualListView.setAdapter(mAdapter);
		// Pull-up loading is only offered while pages remain; on the last page only pull-down
		// refresh stays available.
		if(!pagerBean.isLastPage()){
			lvClass.setMode(PullToRefreshBase.Mode.BOTH);
		}else{
			lvClass.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		}

		lvClass.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// The pull-to-refresh list puts a header row at position 0, so the tapped course
				// is at arg2 - 1.
				Intent intent = new Intent(getActivity(),CourseDetailActivity.class);
				intent.putExtra("course", (Serializable)mListItems.get(arg2-1));
				startActivity(intent);
			}
		});
		lvClass.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@SuppressWarnings("static-access")
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(getActivity(),
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// Pull-down always restarts from the first page and replaces the list through
				// refreshListView, which also ends the refresh animation.
				pagerBean.setStart(0);
				Map paramsMap = pagerBean.genRequestParams();
				xUtil.sendRequestByPost(getActivity(), XUtil.setMethod("/courseInfo.action?action=index"), paramsMap, new XUtil.PostCallbackIA() {

					@SuppressWarnings({ "rawtypes", "unchecked" })
					@Override
					public <T> void onSuccess(ResponseInfo<T> responseInfo) {
						Gson gson = new Gson();
						ResultModel resultModel = gson.fromJson((String) responseInfo.result, ResultModel.class);
				        if(resultModel.getCode().equals("200")) {
				        	StringMap datas = (StringMap) resultModel.getDatas();
				        	pagerBean.setTotalCount(Integer
				        			.parseInt((String) datas.get("totalCount")));
				        	refreshListView(getCourses((ArrayList<StringMap>) datas.get("course")));
				        }else{
				        	showNoDataView(resultModel.getContent());
				        }
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						lvClass.onRefreshComplete();
						showNoDataView(Constant.NETWORK_ERROR);
					}
				});
			}

			@SuppressWarnings("static-access")
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(getActivity(),
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// Pull-up moves start forward by one page; for example, start 20 with rows 10
				// requests from 30. The reply is appended without updating the total count.
				pagerBean.setStart(pagerBean.getStart()+pagerBean.getRows());
				Map paramsMap = pagerBean.genRequestParams();
				xUtil.sendRequestByPost(getActivity(), XUtil.setMethod("/courseInfo.action?action=index"), paramsMap, new XUtil.PostCallbackIA() {

					@SuppressWarnings("unchecked")
					@Override
					public <T> void onSuccess(ResponseInfo<T> responseInfo) {
						Gson gson = new Gson();
						ResultModel resultModel = gson.fromJson((String) responseInfo.result, ResultModel.class);
				        if(resultModel.getCode().equals("200")) {
				        	StringMap datas = (StringMap) resultModel.getDatas();
				        	appendListView(getCourses((ArrayList<StringMap>) datas.get("course")));
				        }else{
				        	showNoDataView(resultModel.getContent());
				        }
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						lvClass.onRefreshComplete();
						// On failure start moves back one page, so the next pull-up asks for the
						// same page again.
						pagerBean.setStart(pagerBean.getStart()-pagerBean.getRows());
						showNoDataView(Constant.NETWORK_ERROR);
					}
				});
			}
		});
		// An empty first page shows the no-class hint, but only in list mode; in timetable mode
		// the hint stays hidden.
		if(mListItems.size() == 0){
			if(isList){
				showNoDataView(Constant.NO_CLASS);
			}
		}else{
			hideNoDataView();
		}
	}

    @Override  
    public void onStartImpl() {  
        refreshView();
    }  
	
	@Override
	public void operation() {
		refreshView();
	}
	
	/**
	 * Full reload: resets paging, then sends the index and week requests independently. Either can
	 * succeed without the other, and their replies may arrive in any order.
	 */
	private void refreshView(){
		// Skips the requests before the views are injected and while the inherited isVisible flag
		// is false.
		if(!isPrepared || !isVisible) {  
            return;  
        }
		// pagerBean is reset before the params are built, so the request carries the reset state
		// rather than the previous page.
		pagerBean.reset();
        Map paramsMap = pagerBean.genRequestParams();
		xUtil.sendRequestByPost(getActivity(), XUtil.setMethod("/courseInfo.action?action=index"), paramsMap, new XUtil.PostCallbackIA() {

			@SuppressWarnings({ "unchecked", "rawtypes" })
			@Override
			public <T> void onSuccess(ResponseInfo<T> responseInfo) {
				String strResult = (String) responseInfo.result;
				Gson gson = new Gson();
				ResultModel resultModel = gson.fromJson(strResult, ResultModel.class);
		        if(resultModel.getCode().equals("200")) {
		        	StringMap datas = (StringMap) resultModel.getDatas();
		            render(datas);
		        }else{
		        	showNoDataView(resultModel.getContent());
		        }
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				showNoDataView(Constant.NETWORK_ERROR);
			}
		});
		
		Map<String, Object> paramsMap1 = new HashMap<String, Object>();
		Calendar cal = Calendar.getInstance();
		cal.setTime(new Date());
		// Calendar.MONDAY of the current week, counted from Monday whatever the locale's first
		// day of the week, so a Sunday maps to the Monday before it, as OnlyPaint's week does.
		cal.setFirstDayOfWeek(Calendar.MONDAY);
		cal.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
		Date 周一 = cal.getTime();
		paramsMap1.put("time", FunctionalFormat.currentDate("yyyy-MM-dd", 周一));
		xUtil.sendRequestByPost(getActivity(), XUtil.setMethod("/courseInfo.action?action=week"), paramsMap1, new XUtil.PostCallbackIA() {
			
			@SuppressWarnings({ "unchecked", "rawtypes", "unused", "deprecation" })
			@Override
			public <T> void onSuccess(ResponseInfo<T> responseInfo) {
				String strResult = (String) responseInfo.result;
				Gson gson = new Gson();
				ResultModel resultModel = gson.fromJson(strResult, ResultModel.class);
				if(resultModel.getCode().equals("200")) {
					List<MyTime> list = getList((ArrayList<StringMap>) resultModel.getDatas());
					// Each reply replaces onlyPaint, which returns the timetable to this week;
					// swipes, taps and the week buttons stay inactive until the first reply
					// creates it.
					onlyPaint = new OnlyPaint(list);
					scrollView.setNeed((MainActivity)getActivity());
					viewTest.setBackgroundDrawable(onlyPaint.doPaint(paint,viewTest,0));
					viewTest2.setBackgroundDrawable(onlyPaint.doPaint2(paint, viewTest2, 0));
		        }else{
		        	baseUtil.makeText(getActivity(), resultModel.getContent());
		        }
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				baseUtil.makeText(getActivity(), Constant.NETWORK_ERROR);
				baseUtil.infoLog(msg);
			}
		});
	}
	
	@Override
	protected void onInvisible() {
		if(mListItems != null){
			mListItems.removeAll(mListItems);
		}
		System.gc();
	}
	
	/**
	 * Turns the week reply into MyTime objects. week is a Gson Double truncated to int, and each
	 * status arrives as a numeric string parsed with Integer.parseInt. Days whose timeList is
	 * empty are dropped, so a reply of seven days with two free days yields five entries.
	 */
	private List<MyTime> getList(ArrayList<StringMap> maps){
		List<MyTime> myTimeList = new ArrayList<MyTime>();
		for(int i = 0 ; i < maps.size() ; i++) {
			ArrayList<StringMap> partTimeList = (ArrayList<StringMap>) maps.get(i).get("timeList");
			int week = ((Double) maps.get(i).get("week")).intValue();
			List<MyPartTime> _partTimeList = new ArrayList<MyPartTime>();
			for(int j = 0 ; j < partTimeList.size() ; j++) {
				int status = Integer.parseInt((String) partTimeList.get(j).get("status"));
				String startTime = (String) partTimeList.get(j).get("startTime");
				String endTime = (String) partTimeList.get(j).get("endTime");
				_partTimeList.add(new MyPartTime(status, startTime, endTime));
			}
			if(_partTimeList.size() > 0){
				MyTime myTime = new MyTime(week,_partTimeList);
				myTimeList.add(myTime);
			}
		}
		return myTimeList;
	}
	
	/**
	 * Replaces the contents in place rather than reassigning the field, so mListItems stays the
	 * list given to the adapter in render. It then ends the refresh animation and sets the pull
	 * mode from the stored total.
	 */
	private void refreshListView(List<Course> datas){
		mListItems.clear();
		mListItems.addAll(datas);
		mAdapter.notifyDataSetChanged();
		lvClass.onRefreshComplete();
		if(!pagerBean.isLastPage()){
			lvClass.setMode(PullToRefreshBase.Mode.BOTH);
		}else{
			lvClass.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		}
		if(datas.size() == 0){
			if(isList){
				showNoDataView(Constant.NO_CLASS);
			}
		}else{
			hideNoDataView();
		}
		}
	
	/**
	 * Adds a later page to the end; unlike refreshListView it leaves the no-data view as it is,
	 * even when the page is empty.
	 */
	private void appendListView(List<Course> datas){
		mListItems.addAll(datas);
		mAdapter.notifyDataSetChanged();
		lvClass.onRefreshComplete();
		if(!pagerBean.isLastPage()){
			lvClass.setMode(PullToRefreshBase.Mode.BOTH);
		}else{
			lvClass.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		}
	}
	
	@Override
	public void onDestroy() {
		
		xUtil.dimissLoadingDialog();
		baseUtil.recycleBitmap(bitmap);

		header = null;
		lvClass = null;
		nodataView = null;
		
		llbtn1 = null;
		llbtn2 = null;
		llbtn3 = null;
		llbtn4 = null;
		llbtn5 = null;
		llbtn6 = null;
		llayout = null;
		
		tv3 = null;
		tv4 = null;
		tv5 = null;
		tv6 = null;
		
		llayoutMax = null;
		viewTest = null;
		viewTest2 = null;
		
		ivlist = null;
		ivdate = null;
		
		mAdapter = null;
		pagerBean = null;
		mListItems.clear();
		paint = null;
		canvas = null;
		onlyPaint = null;
		bitmap = null;
		canvas =null;
		canvas = null;
		canvas = null;
		((MainActivity)getActivity()).unRegisterMyTouchListener(mTouchListener);
		mTouchListener = null;
		super.onDestroy();
	}
	
	@Override
	public View onCreateViewImpl(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) { 
		// The order matters: views are injected before anything touches them, pagerBean exists
		// before any request builds params, and isPrepared is set so the guard in refreshView lets
		// operation's first load through.
		View view = inflater.inflate(R.layout.fragment_course, container, false);
		ViewUtils.inject(this, view);
		pagerBean = new CoursePagerBean();
		isPrepared = true;
		operation();
        return view;
	}
	
	/**
	 * Re-queries with the current filter and start. The list is cleared before the response code
	 * is checked. If the first load failed there is no adapter yet, and the reply is rendered as
	 * the no-data retry does.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	private void reloadData(){
		Map paramsMap = pagerBean.genRequestParams();
		xUtil.sendRequestByPost(getActivity(), XUtil.setMethod("/courseInfo.action?action=index"), paramsMap, new XUtil.PostCallbackIA() {

			@Override
			public <T> void onSuccess(ResponseInfo<T> responseInfo) {
				Gson gson = new Gson();
				// On a non-200 reply the list stays empty, and the adapter is told so.
				mListItems.clear();
				ResultModel resultModel = gson.fromJson((String) responseInfo.result, ResultModel.class);
				if(resultModel.getCode().equals("200")) {
					StringMap datas = (StringMap) resultModel.getDatas();
					if(mAdapter == null){
						render(datas);
						return;
					}
					pagerBean.setTotalCount(Integer.parseInt((String) datas.get("totalCount")));
					refreshListView(getCourses((ArrayList<StringMap>) datas.get("course")));
		        }else{
		        	if(mAdapter != null){
		        		mAdapter.notifyDataSetChanged();
		        	}
		        	showNoDataView(resultModel.getContent());
		        }
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				showNoDataView(Constant.NETWORK_ERROR);
			}
		});
		
	}
	
	@SuppressWarnings("rawtypes")
	@OnClick({R.id.llbtn1,R.id.llbtn2,R.id.llbtn3,R.id.llbtn4,R.id.llbtn5,R.id.llbtn6,R.id.llbtn7,R.id.llbtn8})
	public void clickTab(View v) {
		switch (v.getId()) {
		case R.id.llbtn1:	
			// Switching to the list reloads both the list and the current week, so the timetable
			// also returns to this week.
			refreshView();
			llayout.setVisibility(View.VISIBLE);
			lvClass.setVisibility(View.VISIBLE);
			rlView.setVisibility(View.GONE);
			bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.my_class_les);
			ivlist.setImageBitmap(bitmap);
			bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.data);
			ivdate.setImageBitmap(bitmap);
			isList = true;
			llbtn1.setBackgroundColor(0xFFFFFFFF);
			llbtn2.setBackgroundColor(0xFFF3F3F3);
			break;
		case R.id.llbtn2:
			rlView.setVisibility(View.VISIBLE);
			// Clears isShowTask so a tap can open a lesson dialog again even if an earlier dialog
			// left it set.
			isShowTask = false;
			hideNoDataView();
			llayout.setVisibility(View.GONE);
			lvClass.setVisibility(View.GONE);
			bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.my_class);
			ivlist.setImageBitmap(bitmap);
			bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.data_les);
			ivdate.setImageBitmap(bitmap);
			isList = false;
			llbtn1.setBackgroundColor(0xFFF3F3F3);
			llbtn2.setBackgroundColor(0xFFFFFFFF);
			break;
		case R.id.llbtn3:
			// Each filter tab highlights its own label, resets paging to the first page and sends
			// its status list; this tab sends statuses 0 to 8.
			if(index != 0){
				index = 0;
				tv3.setTextColor(checkColor);
				tv4.setTextColor(0xff000000);
				tv5.setTextColor(0xff000000);
				tv6.setTextColor(0xff000000);
				pagerBean.setStart(0);
				pagerBean.setStatus("[0,1,2,3,4,5,6,7,8]");
				reloadData();
			}
			break;
		case R.id.llbtn4:
			if(index != 1){
				index = 1;
				tv3.setTextColor(0xff000000);
				tv4.setTextColor(checkColor);
				tv5.setTextColor(0xff000000);
				tv6.setTextColor(0xff000000);
				pagerBean.setStart(0);
				
				pagerBean.setStatus("[0]");
				reloadData();
			}
			break;
		case R.id.llbtn5:
			if(index != 2){
				index = 2;
				tv3.setTextColor(0xff000000);
				tv4.setTextColor(0xff000000);
				tv5.setTextColor(checkColor);
				tv6.setTextColor(0xff000000);
				pagerBean.setStart(0);
				pagerBean.setStatus("[0,1,2,4]");
				reloadData();
			}
			break;
		case R.id.llbtn6:
			if(index != 3){
				index = 3;
				tv3.setTextColor(0xff000000);
				tv4.setTextColor(0xff000000);
				tv5.setTextColor(0xff000000);
				tv6.setTextColor(checkColor);
				pagerBean.setStart(0);
				pagerBean.setStatus("[3,7,8]");
				reloadData();
			}
			break;
		case R.id.llbtn7:	
				// Same flow as a right swipe: move nowDate back one week, fetch it, then redraw at
				// offset 0. Like the swipe, it waits for the first week reply to create onlyPaint.
				if(onlyPaint == null){
					break;
				}
				onlyPaint.lastWeek();
				Map<String, Object> paramsMap = new HashMap<String, Object>();
				paramsMap.put("time", FunctionalFormat.currentDate("yyyy-MM-dd", onlyPaint.nowDate));
				xUtil.sendRequestByPost(getActivity(), XUtil.setMethod("/courseInfo.action?action=week"), paramsMap, new XUtil.PostCallbackIA() {
					
					@SuppressWarnings({ "unchecked", "deprecation" })
					@Override
					public <T> void onSuccess(ResponseInfo<T> responseInfo) {
						String strResult = (String) responseInfo.result;
						Gson gson = new Gson();
						ResultModel resultModel = gson.fromJson(strResult, ResultModel.class);
						if(resultModel.getCode().equals("200")) {
							List<MyTime> list = getList((ArrayList<StringMap>) resultModel.getDatas());
							onlyPaint.DoOnlyPaint(list);
							viewTest.setBackgroundDrawable(onlyPaint.doPaint(paint,viewTest,0));
							viewTest2.setBackgroundDrawable(onlyPaint.doPaint2(paint, viewTest2, 0));
				        }else{
				        	baseUtil.makeText(getActivity(), resultModel.getContent());
				        }
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						baseUtil.makeText(getActivity(), Constant.NETWORK_ERROR);
						baseUtil.infoLog(msg);
					}
				});
			break;
		// The same flow as a left swipe, one week forward.
		case R.id.llbtn8:
				if(onlyPaint == null){
					break;
				}
				onlyPaint.nextWeek();
				Map<String, Object> paramsMap2 = new HashMap<String, Object>();
				paramsMap2.put("time", FunctionalFormat.currentDate("yyyy-MM-dd", onlyPaint.nowDate));
				xUtil.sendRequestByPost(getActivity(), XUtil.setMethod("/courseInfo.action?action=week"), paramsMap2, new XUtil.PostCallbackIA() {
					
					@SuppressWarnings({ "unchecked", "deprecation" })
					@Override
					public <T> void onSuccess(ResponseInfo<T> responseInfo) {
						String strResult = (String) responseInfo.result;
						Gson gson = new Gson();
						ResultModel resultModel = gson.fromJson(strResult, ResultModel.class);
						if(resultModel.getCode().equals("200")) {
							List<MyTime> list = getList((ArrayList<StringMap>) resultModel.getDatas());
							onlyPaint.DoOnlyPaint(list);
							viewTest.setBackgroundDrawable(onlyPaint.doPaint(paint,viewTest,0));
							viewTest2.setBackgroundDrawable(onlyPaint.doPaint2(paint, viewTest2, 0));
				        }else{
				        	baseUtil.makeText(getActivity(), resultModel.getContent());
				        }
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						baseUtil.makeText(getActivity(), Constant.NETWORK_ERROR);
						baseUtil.infoLog(msg);
					}
				});
			break;
		default:
			break;
		}
	}
	
	@SuppressWarnings("rawtypes")
	private void showNoDataView(String msg) {
		nodataView.setHint(msg);
		nodataView.setBtnText("再试一次");
		nodataView.setCallbackListener(new NoDataView.CallbackListener() {
			
			@Override
			public void onSearch() {
				Map paramsMap = pagerBean.genRequestParams();
				xUtil.sendRequestByPost(getActivity(), XUtil.setMethod("/courseInfo.action?action=index"), paramsMap, new XUtil.PostCallbackIA() {

					@SuppressWarnings({ "unchecked", "unused" })
					@Override
					public <T> void onSuccess(ResponseInfo<T> responseInfo) {
						String strResult = (String) responseInfo.result;
						Gson gson = new Gson();
						ResultModel resultModel = gson.fromJson(strResult, ResultModel.class);
				        if(resultModel.getCode().equals("200")) {
				        	StringMap datas = (StringMap) resultModel.getDatas();
				            render(datas);
				        }else{
				        	showNoDataView(resultModel.getContent());
				        }
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						showNoDataView(Constant.NETWORK_ERROR);
					}
				});
			}
		});
		List<View> list = new ArrayList<View>();
		list.add(lvClass);
		list.add(rlView);
		nodataView.show(list);
	}
	
	/**
	 * Only the list is passed here; the tab handlers manage rlView's visibility.
	 */
	private void hideNoDataView() {
		nodataView.hide(lvClass);
	}
}

/*
 * Shows a tutor's timetable for one week as a grid of half-hour slots and lets the user pick a
 * free slot to book. onCreate requests /teachTime.action for the current week, keyed by its
 * Monday, turns the JSON into TeacherTime objects with getList and hands them to MyBitmap, which
 * draws onto the two static views with the static paint. Horizontal swipes in onTouchEvent move
 * MyPaint to the next or previous week and fetch that week; a tap reads MyPaint's static grid
 * arrays to either open the booking panel or describe a taken slot. While the panel is open,
 * isLock stops touch handling, clickTab adjusts startTime, timeLong and dayLong, and btOk returns
 * the choice to the caller as a result. Touch handling depends on myBitmap, which is set only
 * after the first request succeeds.
 */
package com.galbebex.mobile.activity.course;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.internal.StringMap;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.ta.utdid2.android.utils.StringUtils;
import com.umeng.analytics.MobclickAgent;
import com.galbebex.mobile.R;
import com.galbebex.mobile.base.BaseActivity;
import com.galbebex.mobile.canvas.MyBitmap;
import com.galbebex.mobile.canvas.MyPaint;
import com.galbebex.mobile.canvas.Render;
import com.galbebex.mobile.substance.PartTime;
import com.galbebex.mobile.substance.ResultModel;
import com.galbebex.mobile.substance.TeacherTime;
import com.galbebex.mobile.tools.BaseUtil;
import com.galbebex.mobile.tools.Constant;
import com.galbebex.mobile.tools.FunctionalFormat;
import com.galbebex.mobile.tools.ResourceUtil;
import com.galbebex.mobile.tools.XUtil;
import com.galbebex.mobile.view.AlertLesson;
import com.galbebex.mobile.view.HeaderOnlyBackButtonView;
import com.galbebex.mobile.view.MyScrollView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GetCourseTimeActivity extends BaseActivity {

	@ViewInject(R.id.header)
	private HeaderOnlyBackButtonView header;

	/**
	 * Static, so these views, myBitmap and paint are shared by every instance of this activity
	 * rather than held per instance.
	 */
	@ViewInject(R.id.viewTest)
	public static View viewTest;
	@ViewInject(R.id.viewTest2)
	public static View viewTest2;

	@ViewInject(R.id.scrollView)
	MyScrollView scrollView;

	public static MyBitmap myBitmap;

	@ViewInject(R.id.fragment_course_time)
	LinearLayout fragment;

	@ViewInject(R.id.tvStart)
	TextView tvStart;
	@ViewInject(R.id.tvTime)
	TextView tvTime;
	@ViewInject(R.id.tvTimes)
	TextView tvTimes;
	@ViewInject(R.id.tvDay)
	TextView tvDay;
	@ViewInject(R.id.tvWeek)
	TextView tvWeek;

	@ViewInject(R.id.lloutGetCourseTime)
	LinearLayout lloutGetCourseTime;

	BaseUtil baseUtil = new BaseUtil();

	/**
	 * Position of the last ACTION_DOWN, compared against later events to tell a swipe from a tap.
	 */
	private float downX;
	private float downY;

	/**
	 * Set once a gesture drifts more than 50 px vertically; it blocks week swipes and taps until
	 * the finger lifts.
	 */
	private boolean isYMove;
	/**
	 * True while the booking panel is open; onTouchEvent then ignores every event until tvOver or
	 * Back clears it.
	 */
	private boolean isLock;

	/**
	 * One-based grid column of the chosen day, so MyPaint.isCan is always indexed with week - 1.
	 */
	private int week;
	/**
	 * Slot index counted in half hours from 07:00, so slot 3 is 08:30; see getTime.
	 */
	private int startTime;
	/**
	 * Booking length in half-hour slots, bounded by the free run after startTime and by
	 * surplusTime.
	 */
	private int timeLong;
	private int surplusTime;

	private Intent ent;

	private String tutorId;
	private String schoolId;

	public static Paint paint;
	private int fontSize = 0;

	private XUtil xUtil = new XUtil();

	/**
	 * Count shown in tvWeek, never below 1, and kept so that timeLong * dayLong does not exceed
	 * surplusTime.
	 */
	private int dayLong = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_get_time);
		ViewUtils.inject(this);
		fragment.setVisibility(View.GONE);
		header.setCallback(new HeaderOnlyBackButtonView.HeaderCallback() {

			@Override
			public void setTitle(TextView tvTitle) {
				tvTitle.setText(ResourceUtil.getStringByID(
						GetCourseTimeActivity.this,
						R.string.course_teacher));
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

		paint = new Paint();
		// Font size follows the width of viewTest: 40 from 1000 px, 30 from 700 px, otherwise 20.
		if (viewTest.getWidth() >= 1000) {
			fontSize = 40;
		} else if (viewTest.getWidth() >= 700) {
			fontSize = 30;
		} else if (viewTest.getWidth() >= 500) {
			fontSize = 20;
		} else {
			fontSize = 20;
		}
		paint.setTextSize(fontSize);

		Render.setPaint(paint);

		ent = getIntent();
		tutorId = ent.getStringExtra("tutorId");
		schoolId = ent.getStringExtra("schoolId");
		// remaining lessons are counted in half-hour slots
		Double halfHours = (double) 2
				* Double.parseDouble(ent.getStringExtra("surplusTime").replace(
						"课时", ""));
		surplusTime = halfHours.intValue();

		Map<String, Object> paramsMap = new HashMap<>();
		Calendar cal = Calendar.getInstance();//获取日历对象
		cal.setTime(new Date());
		// Moves to the Monday of the current week, counted from Monday whatever the locale's first
		// day of the week, so a Sunday keeps the week that ends on it. The request is keyed by
		// that Monday's date.
		cal.setFirstDayOfWeek(Calendar.MONDAY);
		cal.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
		Date 周一 = cal.getTime();
		paramsMap.put("time", FunctionalFormat.currentDate("yyyy-MM-dd", 周一));
		paramsMap.put("tutorID", tutorId);
		paramsMap.put("schoolId", schoolId);
		xUtil.sendRequestByPost(this, XUtil.setMethod("/teachTime.action"),
				paramsMap, new XUtil.PostCallbackIA() {

					@Override
					public <T> void onSuccess(ResponseInfo<T> responseInfo) {
						String strResult = (String) responseInfo.result;
						Gson gson = new Gson();
						ResultModel resultModel = gson.fromJson(strResult,
								ResultModel.class);
						List<TeacherTime> list = getList((ArrayList) resultModel
								.getDatas());
						myBitmap = new MyBitmap(GetCourseTimeActivity.this,
								list);
						myBitmap.doPaint(paint, viewTest, viewTest2, fontSize,
								0);
						scrollView.setNeed(GetCourseTimeActivity.this);

					}

					@Override
					public void onFailure(HttpException error, String msg) {
						baseUtil.makeText(GetCourseTimeActivity.this,
								Constant.NETWORK_ERROR);
						baseUtil.infoLog(msg);
					}
				});

	}

	@Override
	public void onCreateImpl(Bundle savedInstanceState) {

	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isLock) {
			// A new gesture resets the swipe direction and records where it began.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				isLock = false;
				next = 0;
				downX = event.getX();
				downY = event.getY();

			} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
				// The finger has moved more than 150 px left with no vertical drift, so next week
				// is armed; the redraw receives the negative offset x - downX so the grid follows
				// the finger.
				if (downX > event.getX() + 150 && !isYMove) {
					next = 1;
					myBitmap.doPaint(paint, viewTest, viewTest2, fontSize,
							(int) (event.getX() - downX));
				} else if (downX < event.getX() - 150 && !isYMove) {
					next = -1;
					myBitmap.doPaint(paint, viewTest, viewTest2, fontSize,
							(int) (event.getX() - downX));
				} else if (downY > event.getY() + 50
						|| downY < event.getY() - 50) {
					isYMove = true;
				}
			} else if (event.getAction() == MotionEvent.ACTION_UP) {

				// On release an armed swipe commits: MyPaint moves a week, and the new week's
				// Monday keys the request whose reply replaces the grid data through DoMyPaint
				// before a redraw at offset 0.
				if (next == 1) {
					myBitmap.myPaint.nextWeek();

					Map<String, Object> paramsMap = new HashMap<>();
					Calendar cal = Calendar.getInstance();//获取日历对象
					// Day 1 of the new week is snapped to Monday so the request uses the same key
					// form as in onCreate.
					cal.setTime(myBitmap.myPaint.getWeekDay(1));
					cal.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
					Date 周一 = cal.getTime();
					paramsMap.put("time",
							FunctionalFormat.currentDate("yyyy-MM-dd", 周一));
					paramsMap.put("tutorID", tutorId);
					paramsMap.put("schoolId", schoolId);
					xUtil.sendRequestByPost(this,
							XUtil.setMethod("/teachTime.action"), paramsMap,
							new XUtil.PostCallbackIA() {

								@Override
								public <T> void onSuccess(
										ResponseInfo<T> responseInfo) {
									String strResult = (String) responseInfo.result;
									Gson gson = new Gson();
									ResultModel resultModel = gson.fromJson(
											strResult, ResultModel.class);
									List<TeacherTime> list = getList((ArrayList) resultModel
											.getDatas());
									myBitmap.myPaint.DoMyPaint(list);
									myBitmap.doPaint(paint, viewTest, viewTest2,
											fontSize, 0);

								}

								@Override
								public void onFailure(HttpException error,
										String msg) {
									baseUtil.makeText(
											GetCourseTimeActivity.this,
											Constant.NETWORK_ERROR);
									baseUtil.infoLog(msg);
								}
							});

				} else if (next == -1) {
					// Mirror of the branch above for the previous week.
					myBitmap.myPaint.lastWeek();

					Map<String, Object> paramsMap = new HashMap<>();
					Calendar cal = Calendar.getInstance();//获取日历对象
					cal.setTime(myBitmap.myPaint.getWeekDay(1));
					cal.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
					Date 周一 = cal.getTime();
					paramsMap.put("time",
							FunctionalFormat.currentDate("yyyy-MM-dd", 周一));
					paramsMap.put("tutorID", tutorId);
					paramsMap.put("schoolId", schoolId);
					xUtil.sendRequestByPost(this,
							XUtil.setMethod("/teachTime.action"), paramsMap,
							new XUtil.PostCallbackIA() {

								@Override
								public <T> void onSuccess(
										ResponseInfo<T> responseInfo) {
									String strResult = (String) responseInfo.result;
									Gson gson = new Gson();
									ResultModel resultModel = gson.fromJson(
											strResult, ResultModel.class);
									List<TeacherTime> list = getList((ArrayList) resultModel
											.getDatas());
									myBitmap.myPaint.DoMyPaint(list);
									myBitmap.doPaint(paint, viewTest, viewTest2,
											fontSize, 0);

								}

								@Override
								public void onFailure(HttpException error,
										String msg) {
									baseUtil.makeText(
											GetCourseTimeActivity.this,
											Constant.NETWORK_ERROR);
									baseUtil.infoLog(msg);
								}
							});
				}

				else if ((downX <= event.getX() + viewTest.getWidth() / MyPaint.cross)
						&& downX >= event.getX() - viewTest.getWidth() / MyPaint.cross
						&& !isYMove) {
					// Column is x divided by the column width viewTest.getWidth() / MyPaint.cross;
					// for example, if the view were 1080 px wide and cross were 8, x = 300 gives
					// 300 / 135 = 2. Column 0 is never bookable, hence _indexX - 1 below.
					int _indexX = (int) (event.getX())
							/ (viewTest.getWidth() / MyPaint.cross);
					// Row is y shifted by one grid row of viewTest, by scrollView's scroll amount
					// and by 45/1485 of the view height, then divided by the row height
					// MyPaint.bitmapHight / MyPaint.longitudinal, minus one; only rows 0 to 31 are
					// accepted.
					int _indexY = (int) (event.getY()
							- viewTest.getHeight()
							/ MyPaint.longitudinal
							- (-scrollView.getScrollY() - viewTest.getHeight()
									* 45 / 1485))
							/ (MyPaint.bitmapHight / MyPaint.longitudinal) - 1;
					if (_indexX > 0 && _indexY >= 0 && _indexY < 32 && !isLock) {
						if (MyPaint.isCan[_indexX - 1][_indexY]) {
							fragment.setVisibility(View.VISIBLE);
							isLock = true;
							// The tapped row becomes startTime and the tapped column becomes week,
							// matching setStartTime's parameter order.
							setStartTime(_indexY, _indexX);
							tvStart.setText(getTime(startTime));
							timeLong = 0;

							// The default length is the run of free slots from startTime, at most
							// 3 slots (1.5 hours); it stops at the first slot that is not free.
							// Near the end of the column the index overflow is caught and the
							// count gathered so far is kept. It is then capped by the remaining
							// slots.
							try {
								if (MyPaint.isCan[week - 1][startTime]) {
									timeLong++;
								}
								if (timeLong == 1 && MyPaint.isCan[week - 1][startTime + 1]) {
									timeLong++;
								}
								if (timeLong == 2 && MyPaint.isCan[week - 1][startTime + 2]) {
									timeLong++;
								}
							} catch (Exception e) {
								System.out.println("超出时间范围");
							}
							if (timeLong > surplusTime) {
								timeLong = surplusTime;
							}

							tvTime.setText(getTime2(timeLong));
							// The panel shows the start, the default length, the free times of
							// that day and its date.
							tvTimes.setText(myBitmap.myPaint.getFreeTime(week));
							Date date = myBitmap.myPaint.getWeekDay(week);
							tvDay.setText("日期: "
									+ FunctionalFormat.currentDate("yyyy-MM-dd",
											date));

						} else {
							// A slot that is not free shows a dialog only if some TeacherTime
							// covers it; the last index in teacherTimeIndex picks the TeacherTime
							// and the last index in partTimeIndex picks its part, whose start and
							// end times fill the text.
							String strTitle = "";
							String strContent = "";
							if (MyPaint.teacherTimeIndex[_indexX - 1][_indexY] != null) {
								strTitle = myBitmap.myPaint
										.getTitle(MyPaint.listTeacherTime
												.get(MyPaint.teacherTimeIndex[_indexX - 1][_indexY]
														.get(MyPaint.teacherTimeIndex[_indexX - 1][_indexY]
																.size() - 1))
												.getState());
								strContent += "开始时间"
										+ MyPaint.listTeacherTime
												.get(MyPaint.teacherTimeIndex[_indexX - 1][_indexY]
														.get(MyPaint.teacherTimeIndex[_indexX - 1][_indexY]
																.size() - 1))
												.getPartTimeList()
												.get(MyPaint.partTimeIndex[_indexX - 1][_indexY]
														.get(MyPaint.partTimeIndex[_indexX - 1][_indexY]
																.size() - 1))
												.getStartTime()
										+ "\n结束时间"
										+ MyPaint.listTeacherTime
												.get(MyPaint.teacherTimeIndex[_indexX - 1][_indexY]
														.get(MyPaint.teacherTimeIndex[_indexX - 1][_indexY]
																.size() - 1))
												.getPartTimeList()
												.get(MyPaint.partTimeIndex[_indexX - 1][_indexY]
														.get(MyPaint.partTimeIndex[_indexX - 1][_indexY]
																.size() - 1))
												.getEndTime();
							}
							// An empty title means the tap hit neither a free nor a taken slot, so
							// nothing is shown.
							if (!StringUtils.isEmpty(strTitle)) {
								AlertLesson alertLesson = AlertLesson
										.createBuilder(this,
												getSupportFragmentManager())
										.setDialogTitle(strTitle)
										.setDialogContent(strContent)
										.setCancelButtonTitle("确定")
										.setCancelableOnTouchOutside(false)
										.show();
								alertLesson
										.setAlertLessonListener(new AlertLesson.AlertLessonListener() {

											@Override
											public void onDismiss(
													AlertLesson alertLesson,
													boolean isCancel) {

											}

											@Override
											public void onOtherButtonClick(
													AlertLesson inputDialog,
													int index) {

											}
										});
							}
						}
					}

				}

				// Cleared on every release so the next gesture starts without a swipe direction or
				// vertical lock.
				next = 0;
				isYMove = false;
			}

		}
		// Always returns false, so the event is not reported as consumed.
		return false;
	}

	@OnClick({ R.id.btnBack, R.id.tvOver, R.id.btMinusStart, R.id.btAddStart,
			R.id.btMinusWeek, R.id.btAddWeek, R.id.btOk, R.id.btMinusTime,
			R.id.btAddTime })
	public void clickTab(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			finish();
			break;
		// Closes the booking panel and re-enables grid touches.
		case R.id.tvOver:
			isLock = false;
			fragment.setVisibility(View.GONE);
			break;
		case R.id.btMinusStart:
			// Steps the start back one slot, clamped at 0, and undoes the step if that slot is not
			// free; timeLong is left as it is.
			startTime--;
			if (startTime < 0) {
				startTime = 0;
			}
			if (!MyPaint.isCan[week - 1][startTime]) {
				startTime++;
			}

			tvStart.setText(getTime(startTime));
			break;
		case R.id.btAddStart:
			startTime++;
			// The step is kept only if it stays inside the column and the new start slot is free.
			if (startTime < MyPaint.isCan[week - 1].length) {
				if (!MyPaint.isCan[week - 1][startTime]) {
					startTime--;
				}

			} else {
				startTime--;
			}

			// After the start moves, the booking drops one slot if its end now passes the column
			// or its last slot is taken; for example, start 4 with length 3 covers 4 to 6, and
			// moving to 5 checks slot 5 + 3 - 1 = 7.
			if (startTime + timeLong > MyPaint.isCan[week - 1].length) {
				timeLong--;
			} else {
				if (!MyPaint.isCan[week - 1][startTime + timeLong - 1]) {
					timeLong--;
				}
			}

			if (startTime > 32) {
				startTime = 32;
			}
			tvStart.setText(getTime(startTime));
			tvTime.setText(getTime2(timeLong));
			break;
		case R.id.btMinusWeek:
			// Fewer repeats never goes below 1.
			dayLong--;
			if (dayLong < 1) {
				dayLong = 1;
			}
			tvWeek.setText(dayLong + "");
			break;
		case R.id.btAddWeek:
			dayLong++;
			// More repeats are refused if the total would exceed surplusTime; with surplusTime 6
			// and timeLong 3, dayLong 2 is kept but 3 gives 9 and is undone.
			if (timeLong * dayLong > surplusTime) {
				dayLong--;
			}
			tvWeek.setText(dayLong + "");
			break;

		case R.id.btMinusTime:
			// A new length resets dayLong to 1, so the timeLong * dayLong limit is checked again
			// from scratch on later btAddWeek clicks.
			timeLong--;
			if (timeLong < 0) {
				timeLong = 0;
			}
			dayLong = 1;
			tvWeek.setText(dayLong + "");
			tvTime.setText(getTime2(timeLong));
			break;
		case R.id.btAddTime:
			timeLong++;
			// The length grows only if the added slot lies inside the column and is free, then is
			// capped by surplusTime and by 32 slots.
			if (startTime + timeLong > MyPaint.isCan[week - 1].length) {
				timeLong--;

			} else {
				if (!MyPaint.isCan[week - 1][startTime + timeLong - 1]) {
					timeLong--;
				}
			}

			if (timeLong > surplusTime) {
				timeLong = surplusTime;
			}
			if (timeLong > 32) {
				timeLong = 32;
			}
			dayLong = 1;
			tvWeek.setText(dayLong + "");
			tvTime.setText(getTime2(timeLong));
			break;
		case R.id.btOk:
			Intent intent = new Intent(this, CourseChoiceActivity.class);
			// Start and end are sent as the chosen day's yyyyMMdd followed by getTime3, so start
			// slot 3 with length 3 gives suffixes 0830 and 1000, and showWords reads "<day>
			// 08:30-10:00".
			String _startTime = FunctionalFormat.currentDate("yyyyMMdd",
					myBitmap.myPaint.getWeekDay(week))
					+ getTime3(startTime);
			String _endTime = FunctionalFormat.currentDate("yyyyMMdd",
					myBitmap.myPaint.getWeekDay(week))
					+ getTime3(startTime + timeLong);
			String showWords = FunctionalFormat.currentDate("yyyy-MM-dd ",
					myBitmap.myPaint.getWeekDay(week))
					+ getTime(startTime)
					+ "-"
					+ getTime(startTime + timeLong);
			intent.putExtra("startTime", _startTime);
			intent.putExtra("endTime", _endTime);
			intent.putExtra("showWords", showWords);
			// A zero-length booking is refused with a message, and the activity stays open without
			// setting a result.
			if (timeLong < 1) {
				baseUtil.makeText(this, "预约课时不能小于半小时");
				break;
			}
			// timeLong is converted from slots to hours, so 3 is sent as "1.5"; dayLong is sent in
			// the same decimal form, for example "2.0".
			intent.putExtra(
					"timeLong",
					(Double.parseDouble(timeLong + "")) / 2 + "");
			intent.putExtra("dayLong",
					(Double.parseDouble(dayLong + "")) + "");

			setResult(RESULT_OK, intent);
			finish();
			break;

		}
	}

	/**
	 * Swipe direction of the current gesture: 1 for next week, -1 for previous week, 0 for none.
	 */
	private int next = 0;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first closes an open booking panel and only finishes the activity when none is
		// open; it returns false in both cases.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			if (isLock) {
				isLock = false;
				fragment.setVisibility(View.GONE);
			} else {
				finish();
			}

		}
		return false;
	}

	public void setStartTime(int startTime, int week) {
		this.startTime = startTime;
		this.week = week;
	}

	/**
	 * Turns a slot index into a clock time starting at 07:00 with a two-digit hour: 3 gives 8 and
	 * "30", so "08:30", and 6 gives "10:00".
	 */
	private String getTime(int time) {
		String strMin;
		if (time % 2 == 0) {
			strMin = "00";
		} else {
			strMin = "30";
		}
		String strHour;
		if (time / 2 + 7 > 9) {
			strHour = (time / 2 + 7) + "";
		} else {
			strHour = "0" + (time / 2 + 7);
		}
		return strHour + ":" + strMin;
	}

	/**
	 * Same conversion as getTime without the colon, so slot 3 gives "0830".
	 */
	private String getTime3(int time) {
		String strMin;
		if (time % 2 == 0) {
			strMin = "00";
		} else {
			strMin = "30";
		}
		String strHour;
		if (time / 2 + 7 > 9) {
			strHour = (time / 2 + 7) + "";
		} else {
			strHour = "0" + (time / 2 + 7);
		}
		return strHour + strMin;
	}

	/**
	 * Formats a length in slots as hours and minutes with no 07:00 base, so 3 gives "1:30".
	 */
	private String getTime2(int time) {
		String strMin;
		if (time % 2 == 0) {
			strMin = "00";
		} else {
			strMin = "30";
		}

		return time / 2 + ":" + strMin;
	}

	/**
	 * Gson reads the untyped datas list as StringMap entries, so numeric fields come back as
	 * Double and are narrowed with intValue; each entry's partTimeList becomes PartTime objects,
	 * and entries with no parts are dropped, so an empty input yields an empty list.
	 */
	public List<TeacherTime> getList(ArrayList<StringMap> maps) {
		List<TeacherTime> teacherTimeList = new ArrayList<TeacherTime>();
		for (int i = 0; i < maps.size(); i++) {
			ArrayList<StringMap> list = (ArrayList<StringMap>) maps.get(i).get(
					"partTimeList");
			
			int state = ((Double) maps.get(i).get("state")).intValue();
			int week = ((Double) maps.get(i).get("week")).intValue();
			List<PartTime> partTimeList = new ArrayList<PartTime>();
			for (int j = 0; j < list.size(); j++) {
				String startTime = (String) list.get(j).get(
						"startTime");
				String endTime = (String) list.get(j).get(
						"endTime");
				partTimeList.add(new PartTime(startTime, endTime));
			}
			if(partTimeList.size()>0){
				TeacherTime teacherTime = new TeacherTime(state, week,
				partTimeList);
				teacherTimeList.add(teacherTime);
			}
			
		}
		return teacherTimeList;
	}

	@Override
	public void init() {

	}

	@Override
	public void operation() {

	}

}

/*
 * Shows one teacher's profile screen. It posts the teacher id from the launching intent to the
 * teacher info endpoint, then fills the labels, photo carousel, experience rows, course and offer
 * price rows, rating bar and star rows from the returned map. Buy buttons serialize the chosen
 * price entry into the order screen, and the collect button toggles a favorite through add and
 * remove requests. Share, call and review-list buttons start other flows. A pull-down touch
 * handler stretches the header image and an animation shrinks it back, while scroll callbacks fade
 * in the toolbar; onDestroy nulls fields that the asynchronous callbacks test so late replies are
 * dropped.
 */
package com.galbebex.mobile.activity.home;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.internal.StringMap;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.ta.utdid2.android.utils.StringUtils;
import com.umeng.analytics.MobclickAgent;
import com.galbebex.mobile.R;
import com.galbebex.mobile.activity.LoginBySmsCodeActivity;
import com.galbebex.mobile.activity.order.OrderCreateActivity;
import com.galbebex.mobile.model.ScreenMessage;
import com.galbebex.mobile.share.PlatformShare;
import com.galbebex.mobile.substance.Preferential;
import com.galbebex.mobile.substance.ResultModel;
import com.galbebex.mobile.substance.TutorPrice;
import com.galbebex.mobile.tools.BaseUtil;
import com.galbebex.mobile.tools.Constant;
import com.galbebex.mobile.tools.ResourceUtil;
import com.galbebex.mobile.tools.XUtil;
import com.galbebex.mobile.view.AlertDialog;
import com.galbebex.mobile.view.AutoPlayManager;
import com.galbebex.mobile.view.EventScrollView;
import com.galbebex.mobile.view.ImageIndicatorView;
import com.galbebex.mobile.view.RoundProgressBar;
import com.galbebex.mobile.view.network.NetworkImageIndicatorView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *	教师详情页
 *
 */
public class TeacherDetailActivity extends FragmentActivity implements EventScrollView.ScrollEvent {
	@ViewInject(R.id.ivHeader)
	private ImageView ivHeader;
	@ViewInject(R.id.tvName)
	private TextView tvName;
	@ViewInject(R.id.tvSex)
	private TextView tvSex;
	@ViewInject(R.id.tvAge)
	private TextView tvAge;
	@ViewInject(R.id.tvLevel)
	private TextView tvLevel;
	@ViewInject(R.id.tvStudentNum)
	private TextView tvStudentCount;
	@ViewInject(R.id.tvSubject)
	private TextView tvSubject;
	@ViewInject(R.id.btnBack)
	private LinearLayout btnBack;
	@ViewInject(R.id.teachingFeatures)
	TextView teachingFeatures;
	@ViewInject(R.id.tvSelfDescription)
	TextView tvSelfDescription;
	@ViewInject(R.id.tvExperience)
	TextView tvExperience;
	@ViewInject(R.id.tvSuccess)
	TextView tvSuccess;
	@ViewInject(R.id.tvAddress)
	TextView tvAddress;
	@ViewInject(R.id.llCoursePrice)
	LinearLayout llCoursePrice;
	@ViewInject(R.id.llExperiencePrice)
	LinearLayout llExperiencePrice;
	@ViewInject(R.id.rlGotoEvaluateList)
	RelativeLayout rlGotoEvaluateList;
	@ViewInject(R.id.llStar)
	LinearLayout llStar;
	@ViewInject(R.id.tvAvarage)
	TextView tvAvarage;
	@ViewInject(R.id.tvEvaluateCount)
	TextView tvEvaluateCount;
	@ViewInject(R.id.tvScore1)
	TextView tvScore1;
	@ViewInject(R.id.tvScore2)
	TextView tvScore2;
	@ViewInject(R.id.tvScroe3)
	TextView tvScore3;
	@ViewInject(R.id.tvDesc1)
	TextView tvDesc1;
	@ViewInject(R.id.tvDesc2)
	TextView tvDesc2;
	@ViewInject(R.id.tvDesc3)
	TextView tvDesc3;
	@ViewInject(R.id.roundProgressBar2)
	RoundProgressBar progressBar;
	@ViewInject(R.id.scrollView)
	private EventScrollView scrollView;
	@ViewInject(R.id.teacherPhotos)
	private RelativeLayout teacherPhotos;
	@ViewInject(R.id.toolbarBackground)
	private View toolbarBackground;

	/**
	 * Number of selfie URLs found by the last load; when it is zero the photo container stays
	 * invisible.
	 */
	private int photoTotalCount = 0 ;

	private int dpSize = 0;

	private int screenWidth = 0;
	private int screenHeight = 0;
	@ViewInject(R.id.ivFuzzyBackground)
	private ImageView ivFuzzyBackground;
	/**
	 * Fifteen star views in three rows of five: indexes 0 to 4 belong to the first score, 5 to 9
	 * to the second and 10 to 14 to the third; init fills them and the load callback paints them.
	 */
	ImageView ivStar[];


	@ViewInject(R.id.llExperience)
	LinearLayout llExperience;
	@ViewInject(R.id.llSuccessCase)
	LinearLayout llSuccessCase;

	@ViewInject(R.id.ivCollect)
	private ImageView ivCollect;

	@ViewInject(R.id.tvNoCourse)
	TextView tvNoCourse;

	@ViewInject(R.id.tvNoExperience)
	TextView tvNoExperience;

	/**
	 * Created in init; onDestroy sets both to null, and the request failure callbacks test
	 * baseUtil for null to detect a closed screen.
	 */
	private BaseUtil baseUtil;
	private XUtil xUtil;

	private String tutorId;
	private NetworkImageIndicatorView netTeacherPhotos;
	/**
	 * Default head bitmap from the last setImageView callback; the previous one is recycled
	 * whenever it is replaced, and again in onDestroy.
	 */
	private Bitmap bitmap;
	/**
	 * Last head picture URL seen in the load; handed to the share flow.
	 */
	private String picAdress;

	/**
	 * Extras of the launching intent, also used to hold the favorite record id under "collectId"
	 * so the remove request can send it. onDestroy sets it to null, which the load and add
	 * callbacks test.
	 */
	private Bundle bundle;

	private PlatformShare platformShare;

	private final int REQUEST_CODE_LOGIN = 1;

	/**
	 * Teacher user id from the load; it stays null until a load succeeds, and the share button
	 * does nothing while it is null.
	 */
	private String uId;

	/**
	 * Overwritten in init from the extras; Bundle.getBoolean gives false for a missing key, so
	 * selfies are shown unless the caller passes true.
	 */
	private boolean isHidePhoto = true;

	/**
	 * 0 means not collected and 1 means collected; the collect click chooses add or remove from
	 * it, and the request callbacks flip it.
	 */
	private double collectCount = 0;

	private ArrayList<String> pictures ;

	private ScreenMessage sm;

	/**
	 * Course position and offer position of the last buy click, set just before the price entry is
	 * read from tutorPriceList.
	 */
	private int index;
	private int Jindex;

	/**
	 * Kept after the load so the review list screen can receive it as JSON.
	 */
	private StringMap tutorInfo; // 老师详细信息

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_teacher_detail2);
		// Must follow setContentView so the annotated fields find their views; init reads them
		// right away.
		ViewUtils.inject(this);

		init();
	}

	/**
	 * 	方法说明：初始化视图及控件
	 */
	private void init() {
		// The launching intent must carry extras holding tutorId and may hold isHidePhoto, since
		// they are read here without a null check.
		bundle = getIntent().getExtras();
		isHidePhoto = bundle.getBoolean("isHidePhoto");
		baseUtil = new BaseUtil();
		xUtil = new XUtil();

		dpSize = baseUtil.px2dip(this, getResources().getDimension(R.dimen.label2_font_size));
		sm = baseUtil.getScreenMessage(this);
		screenWidth = sm.getWidth();
		screenHeight = sm.getHeight();
		// Only sends the request; the success callback later paints ivStar, which the lines below
		// fill.
		renderView();

		scrollView.setScrollEvent(this);

		ivStar = new ImageView[3*5];
		ivStar[0] = (ImageView)llStar.findViewById(R.id.ivStar10);
		ivStar[1] = (ImageView)llStar.findViewById(R.id.ivStar11);
		ivStar[2] = (ImageView)llStar.findViewById(R.id.ivStar12);
		ivStar[3] = (ImageView)llStar.findViewById(R.id.ivStar13);
		ivStar[4] = (ImageView)llStar.findViewById(R.id.ivStar14);

		ivStar[5] = (ImageView)llStar.findViewById(R.id.ivStar20);
		ivStar[6] = (ImageView)llStar.findViewById(R.id.ivStar21);
		ivStar[7] = (ImageView)llStar.findViewById(R.id.ivStar22);
		ivStar[8] = (ImageView)llStar.findViewById(R.id.ivStar23);
		ivStar[9] = (ImageView)llStar.findViewById(R.id.ivStar24);

		ivStar[10] = (ImageView)llStar.findViewById(R.id.ivStar30);
		ivStar[11] = (ImageView)llStar.findViewById(R.id.ivStar31);
		ivStar[12] = (ImageView)llStar.findViewById(R.id.ivStar32);
		ivStar[13] = (ImageView)llStar.findViewById(R.id.ivStar33);
		ivStar[14] = (ImageView)llStar.findViewById(R.id.ivStar34);

		// Pull-to-zoom for the header: pulling down while the content is at the top enlarges the
		// blurred background and photo container together, and releasing animates them back.
		scrollView.setOnTouchListener(new View.OnTouchListener() {

			// 初始坐标
			private float mFirstPosition = 0;
			// mFirstPosition is the finger y where a stretch began; mScaling is true during a
			// stretch so that baseline stays fixed for the rest of the gesture.
			private Boolean mScaling = false;
			// 放大
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				ViewGroup.LayoutParams lp = ivFuzzyBackground.getLayoutParams();

				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// Caches the unstretched size once; zero means not yet measured, and the
					// height formula below divides by this width.
					if(imgOriginWidth==0){
						imgOriginWidth = ivFuzzyBackground.getMeasuredWidth();
						imgOriginHeight = ivFuzzyBackground.getMeasuredHeight();
					}
					break;
				case MotionEvent.ACTION_MOVE:
					// While not stretching, each move at scroll top resets the baseline to the
					// current y, so that first move yields distance 0 and starts the stretch; if
					// the content is scrolled, the event is left to the scroll view.
					if (!mScaling) {
						if (scrollView.getScrollY() == 0) {
							mFirstPosition = event.getY();
						} else {
							break;
						}
					}
					int distance = (int) ((event.getY() - mFirstPosition) * 0.6); // 滚动距离乘以一个系数
					// Example: screen width 1080, original size 1080 by 600, finger 100 px below
					// the baseline gives distance 60, width 1140 and height 1140*600/1080 = 633
					// after integer division. Returning true keeps the scroll view from scrolling;
					// an upward move gives a negative distance and falls through.
					if (distance >= 0) {
						mScaling = true;
						// 放大后的尺寸按比例放大
						lp.width = sm.getWidth() + distance;
						if(imgOriginWidth==0){
							imgOriginWidth = ivFuzzyBackground.getMeasuredWidth();
							imgOriginHeight = ivFuzzyBackground.getMeasuredHeight();
						}

						lp.height = (sm.getWidth() + distance) * imgOriginHeight/imgOriginWidth;
						ivFuzzyBackground.setLayoutParams(lp);
						teacherPhotos.setLayoutParams(lp);
						return true;
					}
					break;
				// Release ends the gesture and animates both views back to screen width.
				case MotionEvent.ACTION_UP:
					mScaling = false;
					// 执行压缩动画
					resumeImage();
					break;
				}

				return false;
			}
		});
	}

	/**
	 * 	方法说明：渲染教师信息数据
	 */
	private void renderView(){
		tutorId = bundle.getString("tutorId");
		Map<String, Object> paramsMap = new HashMap<String, Object>();
		paramsMap.put("tid", tutorId);
		// Sends the teacher id as "tid"; everything on the screen except the star views is painted
		// inside this callback.
		xUtil.sendRequestByPost(this, XUtil.setMethod("/teacherInfo.action?action=index"),
				paramsMap, new XUtil.PostCallbackIA() {
			@Override
			public <T> void onSuccess(ResponseInfo<T> responseInfo) {
				// onDestroy sets bundle to null, so a reply arriving after the screen is gone
				// stops here.
				if (bundle == null) { // the screen is gone: drop the late answer
					return;
				}
				String jsonData = (String) responseInfo.result;
				Gson gson = new Gson();
				ResultModel resultModel = gson.fromJson(jsonData,
						ResultModel.class);

				// Any code other than "200" skips all painting and falls through to a toast with
				// the server's content text.
				if (resultModel.getCode().equals("200")) {
					StringMap datas = (StringMap) resultModel
							.getDatas();

					tutorInfo = (StringMap) datas
							.get("TutorInfo");
					uId = (String) tutorInfo.get("uid");
					// Numbers in the Gson map arrive as Double, hence the casts before intValue or
					// doubleValue.
					int sex = ((Double) tutorInfo.get("sex")).intValue(); // 1 女 0 男
					int level = ((Double)tutorInfo.get("grade")).intValue();
					double evaluate =  ((Double)tutorInfo.get("favorableRate")).doubleValue();
					int studentNum = ((Double)tutorInfo.get("studentNumber")).intValue();
					double classHours =  ((Double)tutorInfo.get("totalTime")).doubleValue();

					// 姓名
					String name = (String) tutorInfo.get("tutorName");

					// 教龄
					String age = (String) tutorInfo.get("seniorityYears");

					// 可教科目 List
					List<String> subject = (List<String>) tutorInfo.get("subject");

					// collectCount and collectId may be missing or of another type; the exception
					// is swallowed and collectCount keeps its previous value, zero on first load.
					try {
						collectCount = ((Double) tutorInfo.get("collectCount"));
						bundle.putString("collectId", (String) tutorInfo.get("collectId"));
					} catch (Exception e) {}

					if (collectCount == 0) {
						ivCollect.setImageResource(R.drawable.btn_collect);
					} else if (collectCount == 1) {
						ivCollect.setImageResource(R.drawable.btn_collect2);
					}


					// Parses the same price array again from its string form into typed TutorPrice
					// objects; its positions match tutorPriceArray below, and the buy handlers
					// index it by those positions.
					final List<TutorPrice> tutorPriceList = gson.fromJson(""+tutorInfo.get("tutorPrice"), new TypeToken<List<TutorPrice>>() {}.getType());

					// 获取教师图片地址
					ArrayList<StringMap> pictureList = (ArrayList<StringMap>) tutorInfo.get("pictureAddress");

					// Every head-type picture is displayed in turn, so with several the last one
					// stays and its URL is kept for sharing.
					for (StringMap picMap : pictureList) {
						if (picMap.get("pictureAddressType") != null
								&& picMap.get("pictureAddressType")
								.equals(Constant.PICTURE_TYPE_HEAD)) { // 头像
							picAdress = (String) picMap.get("pictureAddress");

							xUtil.displayImage(TeacherDetailActivity.this,
									ivHeader, picAdress, sex,Constant.CLIENT_TEACHER);
						}
					}

					// Default heads are set only when there are no pictures at all; a list holding
					// only selfies leaves the head view untouched. MALE and FEMALE get their own
					// drawables and any other value a third one.
					if (pictureList.size() == 0) { // 未上传头像
						if (sex == Constant.MALE) { // 男
							baseUtil.setImageView(
									TeacherDetailActivity.this,
									ivHeader, R.drawable.default_head,Bitmap.Config.RGB_565, new BaseUtil.OnGlobalLayoutCallback() {

										@Override
										public void getBitmap(Bitmap bitmap) {
											// Recycles the earlier default bitmap before keeping
											// the new one, so only one is held.
											baseUtil.recycleBitmap(TeacherDetailActivity.this.bitmap);
											TeacherDetailActivity.this.bitmap = bitmap;
										}
									});

						} else if (sex == Constant.FEMALE) { // 女
							baseUtil.setImageView(
									TeacherDetailActivity.this,
									ivHeader, R.drawable.default_head2,Bitmap.Config.RGB_565, new BaseUtil.OnGlobalLayoutCallback() {

										@Override
										public void getBitmap(Bitmap bitmap) {
											baseUtil.recycleBitmap(TeacherDetailActivity.this.bitmap);
											TeacherDetailActivity.this.bitmap = bitmap;
										}
									});
						} else {
							baseUtil.setImageView(
									TeacherDetailActivity.this,
									ivHeader, R.drawable.default_head3,Bitmap.Config.RGB_565, new BaseUtil.OnGlobalLayoutCallback() {

										@Override
										public void getBitmap(Bitmap bitmap) {
											baseUtil.recycleBitmap(TeacherDetailActivity.this.bitmap);
											TeacherDetailActivity.this.bitmap = bitmap;
										}
									});
						}
					}

					tvName.setText(name);

					// Any value other than MALE is labeled female here, unlike the three-way head
					// choice above.
					if (sex == Constant.MALE) {
						tvSex.setText("男");
					} else{
						tvSex.setText("女");
					}

					tvAge.setText("教龄"+age+"年");
					tvLevel.setText("学咖"+level+"星");
					tvStudentCount.setText("学生"+String.valueOf(studentNum));

					// Appends to whatever text the view already holds; for example ["Math",
					// "Physics"] gives "Math/Physics" with no trailing slash.
					for (int i = 0; i < subject.size(); i++) {
						tvSubject.append(subject.get(i));
						if (i + 1 < subject.size()) {
							tvSubject.append("/");
						}
					}

					StringMap seniority = (StringMap) tutorInfo.get("seniority");

					// 相关描述
					String selfDescription = (String) tutorInfo.get("selfDescription");

					ArrayList<StringMap> successfulCaseList = (ArrayList<StringMap>) tutorInfo.get("successfulCaseList");

					ArrayList<String> characteristics = (ArrayList<String>) seniority.get("characteristics");
					ArrayList<StringMap> experiences = (ArrayList<StringMap>) seniority.get("experiences");

					int experienceCount = experiences.size();
					int successfulCaseCount = successfulCaseList.size();

					// Shows the placeholder when empty, otherwise clears the view so the appends
					// below start blank; each feature is followed by a newline.
					if (characteristics.size() == 0) {
						teachingFeatures.setText("暂无");
					} else {
						teachingFeatures.setText("");
					}

					for (int i = 0; i < characteristics.size(); i++) {
						teachingFeatures.append(characteristics.get(i));
						teachingFeatures.append(("\n"));
					}

					if (StringUtils.isEmpty(selfDescription)) {
						tvSelfDescription.setText("暂无");
					} else {
						tvSelfDescription.setText(selfDescription);
					}

					// Adds one expandable row per experience into llExperience before the
					// visibility choice below.
					for (int i = 0; i < experienceCount; i++) {
						StringMap map = experiences.get(i);
						appendExperienceRow(map);

					}

					// With rows present the label turns INVISIBLE, keeping its space, and the row
					// container is shown; with none the container is removed from layout.
					if (experienceCount == 0) {
						tvExperience.setText("暂无");
						llExperience.setVisibility(View.GONE);
					} else {
						tvExperience.setVisibility(View.INVISIBLE);
						llExperience.setVisibility(View.VISIBLE);
					}

					for (int i = 0; i < successfulCaseCount; i++) {
						StringMap map = successfulCaseList.get(i);
						appendSuccessfulCaseRow(map);

					}

					if (successfulCaseCount == 0) {
						tvSuccess.setText("暂无");
						llSuccessCase.setVisibility(View.GONE);
					} else {
						tvSuccess.setVisibility(View.INVISIBLE);
						llSuccessCase.setVisibility(View.VISIBLE);
					}

					// Only selfie-type pictures feed the carousel; without any, or when photos are
					// hidden, the container stays invisible.
					if (!isHidePhoto) {
						pictures = new ArrayList<String>();
						for (StringMap picMap : pictureList) {
			    				if (picMap.get("pictureAddressType") != null
		    									&& picMap.get("pictureAddressType")
		    											.equals(Constant.PICTURE_TYPE_SELFIE)) { // 自拍照
		    								pictures.add((String) picMap.get("pictureAddress"));
		    					}
						}

						photoTotalCount = pictures.size();
						if( photoTotalCount >0 ){
							setTeacherPicture();
						}else{
							teacherPhotos.setVisibility(View.INVISIBLE);
						}
					} else {
						teacherPhotos.setVisibility(View.INVISIBLE);
					}

					List<StringMap> addressList = (List<StringMap>) tutorInfo.get("address");

					// Each address becomes one line "name:address"; with no addresses the
					// placeholder is shown.
					if (addressList.size() == 0) {
						tvAddress.setText("暂无");
					} else {
						tvAddress.setText("");
					}

					for (int i = 0; i < addressList.size(); i++) {
						StringMap map = addressList.get(i);

						tvAddress.append((String) map.get("addressName"));
						tvAddress.append(":");
						tvAddress.append((String) map.get("address"));
						tvAddress.append("\n");
					}

					// One row per price entry goes into llCoursePrice, and every offer of every
					// entry adds a row to llExperiencePrice, counted by pi.
					List<StringMap> tutorPriceArray = (List<StringMap>) tutorInfo.get("tutorPrice");
					if( tutorPriceArray.size()>0 ){
						tvNoCourse.setVisibility(View.GONE);
						int pi = 0;
						for( int i=0, len = tutorPriceArray.size(); i < len; i++ ){
						    // Captures the loop position so each click handler knows its own
						    // course entry.
						    final int _index = i;
							StringMap tutorPrice = tutorPriceArray.get(i);

							String classGrade = (String) tutorPrice.get("classGrade");
							String classType = (String) tutorPrice.get("classType");
							String classPrice = (String) tutorPrice.get("classPrice");
							View courseView = View.inflate(TeacherDetailActivity.this, R.layout.item_course_pay,null);
							TextView tvName = (TextView) courseView.findViewById(R.id.tvName);
							TextView tvPrice = (TextView) courseView.findViewById(R.id.tvPrice);
							TextView tvBuy = (TextView) courseView.findViewById(R.id.tvBuy);
							// Buying requires login; otherwise the login screen opens and nothing
							// is recorded.
							tvBuy.setOnClickListener(new View.OnClickListener()  {

								@Override
								public void onClick(View v) {
									if (baseUtil.isLogin(TeacherDetailActivity.this)) {
								        index = _index;
										Gson gsonTrans = new Gson();
								        Intent intent = new Intent(TeacherDetailActivity.this, OrderCreateActivity.class);
								        // The offer list is detached before serialization so the
								        // order screen receives the price without offers, then
								        // reattached because the same TutorPrice object serves
								        // later clicks.
								        TutorPrice _tutorPrice = tutorPriceList.get(index);
								        List<Preferential> Preferentials = tutorPriceList.get(index).getPreferential();
								        _tutorPrice.setPreferential(null);
								        intent.putExtra("tutorPrice", gsonTrans.toJson(_tutorPrice));
										intent.putExtra("tutorId", tutorId);
										tutorPriceList.get(index).setPreferential(Preferentials);
										TeacherDetailActivity.this.startActivity(intent);
									} else {
										Intent intent = new Intent(TeacherDetailActivity.this, LoginBySmsCodeActivity.class);
										TeacherDetailActivity.this.startActivity(intent);
									}
								}
							});

							tvName.setText(classGrade+classType);
							tvPrice.setText(classPrice+"元/小时");
							// The last course row hides its divider.
							if (i == tutorPriceArray.size() -1) {
				                ImageView ivBaseline = (ImageView) courseView.findViewById(R.id.ivBaseline);
				                ivBaseline.setVisibility(View.GONE);
				            }
							llCoursePrice.addView(courseView);

							List<StringMap> preferArray = (List<StringMap>) tutorPrice.get("preferential");

							for (int j = 0; j < preferArray.size(); j++) {
								pi++;
								StringMap prePrice = preferArray.get(j);
								final int _Jindex = j;
								String unitPrePrice = (String) prePrice.get("price");
								String classCourse = (String) prePrice.get("duration");

								View preferView = View.inflate(TeacherDetailActivity.this, R.layout.item_course_pay, null);
								TextView tvPreName = (TextView) preferView.findViewById(R.id.tvName);
								TextView tvPrePrice = (TextView) preferView.findViewById(R.id.tvPrice);
								tvPreName.setText(classGrade+classType);
								// An offer row shows unit price times duration: price "80" and
								// duration "10" give "800.0元/10小时", since a double concatenates
								// with a decimal part; a zero price shows "0元". Both strings must
								// parse as numbers.
								if (Double.valueOf(unitPrePrice) == 0) {
									tvPrePrice.setText("0元");
								} else {
									double priceTotal = Double.valueOf(unitPrePrice) * Double.valueOf(classCourse);
									tvPrePrice.setText(priceTotal+"元"+"/"+classCourse+"小时");
								}
								TextView tvPreBuy = (TextView) preferView.findViewById(R.id.tvBuy);
								tvPreBuy.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										if (baseUtil.isLogin(TeacherDetailActivity.this)) {
											Jindex = _Jindex;
								            index = _index;
											Gson gsonTrans = new Gson();
									        Intent intent = new Intent(TeacherDetailActivity.this, OrderCreateActivity.class);
									        List<Preferential> Preferentials = tutorPriceList.get(index).getPreferential();

									        TutorPrice _tutorPrice = tutorPriceList.get(index);
									        // Serializes the entry with a one-element offer list
									        // holding only the chosen offer, then restores the
									        // full list on the shared object.
									        Preferential preferential = tutorPriceList.get(index).getPreferential().get(Jindex);
									        List<Preferential> listPreferential = new ArrayList<Preferential>();
									        listPreferential.add(preferential);
									        _tutorPrice.setPreferential(null);
									        _tutorPrice.setPreferential(listPreferential);
									        intent.putExtra("tutorPrice", gsonTrans.toJson(_tutorPrice));
									        intent.putExtra("tutorId", tutorId);
									        tutorPriceList.get(index).setPreferential(Preferentials);
											TeacherDetailActivity.this.startActivity(intent);
										} else {
											Intent intent = new Intent(TeacherDetailActivity.this, LoginBySmsCodeActivity.class);
											TeacherDetailActivity.this.startActivity(intent);
										}
									}
								});

								tvPreName.setText(classGrade+classType);
								if (Double.valueOf(unitPrePrice) == 0) {
									tvPrePrice.setText("0元");
								} else {
									double priceTotal = Double.valueOf(unitPrePrice) * Double.valueOf(classCourse);
									tvPrePrice.setText(priceTotal+"元"+"/"+classCourse+"小时");
								}

								// The divider is hidden on every offer row of the last course
								// entry.
								if (i == (len - 1)) {
					                ImageView ivBaseline = (ImageView) preferView.findViewById(R.id.ivBaseline);
					                ivBaseline.setVisibility(View.GONE);
					            }

								llExperiencePrice.addView(preferView);

							}

						}

						// The offers placeholder is hidden once any offer row exists.
						if (pi > 0) {
							tvNoExperience.setVisibility(View.GONE);
						}
					}

					float average = Float.valueOf((String)tutorInfo.get("average"));
					tvAvarage.setText(average+"");

					// Maps the 0 to 5 average onto the bar's 0 to 100 range: 4.2 gives 84.
					float progress = average *100/5;
					progressBar.setProgress((int)progress);// 设置进度

					tvEvaluateCount.setText(((Double)tutorInfo.get("commentSidCount")).intValue()+"位家长  "+
							((Double)tutorInfo.get("commentCount")).intValue()+"次评价");

					String score1 = (String) tutorInfo.get("grade1");
					String score2 = (String) tutorInfo.get("grade2");
					String score3 = (String) tutorInfo.get("grade3");

					tvScore1.setText(score1);
					tvScore2.setText(score2);
					tvScore3.setText(score3);
					// A score of 4 or more is labeled 高, 1.5 or less 低, anything between 中; for
					// example 1.5 gives 低 and 3.9 gives 中.
					if (Float.valueOf(score1) >= 4) {
						tvDesc1.setText("高");
					} else if (Float.valueOf(score1) <= 1.5) {
						tvDesc1.setText("低");
					} else {
						tvDesc1.setText("中");
					}
					if (Float.valueOf(score2) >= 4) {
						tvDesc2.setText("高");
					} else if (Float.valueOf(score2) <= 1.5) {
						tvDesc2.setText("低");
					} else {
						tvDesc2.setText("中");
					}
					if (Float.valueOf(score3) >= 4) {
						tvDesc3.setText("高");
					} else if (Float.valueOf(score3) <= 1.5) {
						tvDesc3.setText("低");
					} else {
						tvDesc3.setText("中");
					}

					// The integer part of each score sets that many star_0 views in its row, and a
					// nonzero first decimal sets star_1 on the next one: score 3.5 gives star_0 at
					// indexes 0 to 2 and star_1 at index 3. Rows two and three add offsets 5 and
					// 10.
					int i = 0;
					for (i = 0; i< Float.valueOf(score1).intValue(); i++) {
						ivStar[i].setImageResource(R.drawable.star_0);
					}

					if (Float.valueOf(score1)*10%10 > 0) {
						ivStar[Float.valueOf(score1).intValue()].setImageResource(R.drawable.star_1);
					}

		            for (i = 0; i< Float.valueOf(score2).intValue(); i++) {
		            	ivStar[i+5].setImageResource(R.drawable.star_0);
					}

		            if (Float.valueOf(score2)*10%10 > 0) {
			            ivStar[Float.valueOf(score2).intValue()+5].setImageResource(R.drawable.star_1);
		            }

		            for (i = 0; i< Float.valueOf(score3).intValue(); i++) {
		            	ivStar[i+10].setImageResource(R.drawable.star_0);
					}

		            if (Float.valueOf(score3)*10%10 > 0) {
			            ivStar[Float.valueOf(score3).intValue()+10].setImageResource(R.drawable.star_1);
		            }

					return ;
				}

				baseUtil.makeText(
						TeacherDetailActivity.this,
						resultModel.getContent());
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// baseUtil is null after onDestroy, so the toast is skipped for a closed screen.
				if (baseUtil == null) { // the screen is gone: drop the late answer
					return;
				}
				baseUtil.makeText(TeacherDetailActivity.this,
						Constant.NETWORK_ERROR);
			}

		});
	}

	/**
	 * 	方法说明：动态添加经验的子控件
	 */
	private void appendExperienceRow(StringMap map) {
		// Builds one description row; text over 100 characters is cut to the first 100 plus "..."
		// with an expand toggle, while text of 100 or fewer is shown whole and the toggle is
		// hidden.
		View expenseView = LayoutInflater.from(this).inflate(R.layout.item_text_singleline, null,
				false);
		final String content = (String) map.get("content");
		final TextView tvDescription = (TextView) expenseView.findViewById(R.id.tvDescription);
		LinearLayout llDetail = (LinearLayout) expenseView.findViewById(R.id.llDetail);
		final TextView tvExpand = (TextView) expenseView.findViewById(R.id.tvExpand);
		final ImageView ivExpand = (ImageView) expenseView.findViewById(R.id.ivExpand);

		if (content.length() > 100) {
			final String subContent = content.substring(0, 100) + "...";
			tvDescription.setText(subContent);

			llDetail.setOnClickListener(new View.OnClickListener() {

				@SuppressWarnings("deprecation")
				@Override
				public void onClick(View v) {
					// The toggle's own label holds the state: "展开" means collapsed, so a click
					// shows the full text and rotates the arrow to 270; otherwise it returns to
					// the cut text and 90.
					if (tvExpand.getText().equals("展开")) {
						ivExpand.setRotation(270);
						tvExpand.setText("收起");
						tvDescription.setText(content);
					} else {
						ivExpand.setRotation(90);
						tvExpand.setText("展开");
						tvDescription.setText(subContent);
					}
				}
			});
		} else {
			tvDescription.setText(content);

			llDetail.setVisibility(View.GONE);
		}

		llExperience.addView(expenseView);
	}

	/**
	 * 	方法说明：动态添加成功案例的子控件
	 */
	private void appendSuccessfulCaseRow(StringMap map) {
		// Same row building and toggle as appendExperienceRow, but the row goes into
		// llSuccessCase.
		View expenseView = LayoutInflater.from(this).inflate(R.layout.item_text_singleline, null,
				false);
		final String content = (String) map.get("content");
		final TextView tvDescription = (TextView) expenseView.findViewById(R.id.tvDescription);
		LinearLayout llDetail = (LinearLayout) expenseView.findViewById(R.id.llDetail);
		final TextView tvExpand = (TextView) expenseView.findViewById(R.id.tvExpand);
		final ImageView ivExpand = (ImageView) expenseView.findViewById(R.id.ivExpand);
		if (content.length() > 100) {
			final String subContent = content.substring(0, 100) + "...";
			tvDescription.setText(subContent);

			llDetail.setOnClickListener(new View.OnClickListener() {
				@SuppressWarnings("deprecation")
				@Override
				public void onClick(View v) {
					if (tvExpand.getText().equals("展开")) {
						ivExpand.setRotation(270);
						tvExpand.setText("收起");
						tvDescription.setText(content);
					} else {
						ivExpand.setRotation(90);
						tvExpand.setText("展开");
						tvDescription.setText(subContent);
					}
				}
			});
		} else {
			tvDescription.setText(content);

			llDetail.setVisibility(View.GONE);
		}

		llSuccessCase.addView(expenseView);
	}

	/**
	 * 	方法说明：计算综合评分
	 */
	private float calculateEvaluate(int[] stars) {
		float scroe = 0;
		for (int i = 0; i < stars.length; i++) {
			scroe+=stars[i];
		}
		return scroe/3;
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
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards results to the share helper so its single-sign-on login can finish; results are
		// ignored when no share was started.
		if (platformShare != null) {
			platformShare.ssoCallBack(requestCode, resultCode, data);
		}
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		// Dismisses any loading dialog and recycles the default head bitmap before fields are
		// released.
		xUtil.dimissLoadingDialog();
		this.baseUtil.recycleBitmap(bitmap);
		// Nulling bundle, baseUtil and ivCollect is what the request callbacks test to drop
		// replies after the screen is gone, so those guards depend on this order of work.
		btnBack = null;

		tvName = null;
		tvAge = null;
		tvSex = null;
		tvLevel = null;
		tvStudentCount = null;
		tvSex = null;

		ivHeader = null;
		ivCollect = null;
		tvAddress = null;
		bundle = null;
		tvScore1 = null;
		tvScore2 = null;
		tvScore3 = null;
		tvDesc1 = null;
		tvDesc2 = null;
		tvDesc3 = null;
		baseUtil = null;
		xUtil = null;
		teacherPhotos = null;
		// Releases the share helper so its resources end with the screen.
		if (platformShare != null) {
			platformShare.onDestory();
			platformShare = null;
		}

		System.gc();
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with onPause so the analytics agent records this screen's session.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@OnClick({R.id.btnBack, R.id.btnCall, R.id.btnShare, R.id.btnCollect, R.id.rlGotoEvaluateList })
	public void click(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			finish();
			break;
		// Shows a confirmation dialog; only the other button acts.
		case R.id.btnCall:
			AlertDialog alertDialog = AlertDialog
					.createBuilder(this, this.getSupportFragmentManager())
					.setDialogTitle(
							ResourceUtil
									.getStringByID(
											TeacherDetailActivity.this,
											R.string.contact_custom_service))
					.setDialogContent(
							ResourceUtil.getStringByID(
									TeacherDetailActivity.this,
									R.string.call_alert_msg))
					.setCancelButtonTitle("返回")
					.setOtherButtonTitles("拨打").setCancelableOnTouchOutside(false)
					.show();
			alertDialog.setAlertDialogListener(new AlertDialog.AlertDialogListener() {

				@Override
				public void onOtherButtonClick(AlertDialog inputDialog,
						int index) {
					// ACTION_DIAL opens the dialer filled with the service number without placing
					// the call.
					Intent intent = new Intent(Intent.ACTION_DIAL,
							Uri.parse("tel:"+ResourceUtil.getStringByID(TeacherDetailActivity.this,R.string.custom_service_phone))); // 拨打电话
					startActivity(intent);
				}

				@Override
				public void onDismiss(AlertDialog inputDialog, boolean isCancel) {

				}
			});
			break;
		case R.id.rlGotoEvaluateList: // 进入教师评价列表页面
			Intent intent = new Intent(TeacherDetailActivity.this, EvaluateListActivity.class);
			// Before the load finishes tutorInfo is null, and Gson then writes "null".
			intent.putExtra("tutorInfo", new Gson().toJson(tutorInfo));
			startActivity(intent);
			break;
		case R.id.btnShare:
			// Sharing waits for a successful load; each click releases any earlier helper before
			// creating a new one.
			if (uId != null) {
				if (platformShare != null) {
					platformShare.onDestory();
					platformShare = null;
				}

				platformShare = new PlatformShare(this);
				platformShare.shareTeacher(picAdress,tutorId,uId);
			}

			break;
		case R.id.btnCollect:
			// Without login the click opens the login screen instead of sending a request.
			if (baseUtil.isLogin(TeacherDetailActivity.this)) {
				Map<String, Object> paramsMap = new HashMap<String, Object>();
				// collectCount 0 sends add and 1 sends remove; any other value sends nothing.
				if (collectCount == 0) {
					paramsMap.put("tid", tutorId);
					xUtil.sendRequestByPost(TeacherDetailActivity.this,
							XUtil.setMethod("/studentCollect.action?action=add"), paramsMap,
							new XUtil.PostCallbackIA() {

								@Override
								public <T> void onSuccess(ResponseInfo<T> responseInfo) {
									// bundle is set to null in onDestroy, so this reply is dropped
									// after the screen is gone.
									if (bundle == null) { // the screen is gone: drop the late answer
										return;
									}
									String strResult = (String) responseInfo.result;
									Gson gson = new Gson();
									ResultModel resultModel = gson
											.fromJson(strResult, ResultModel.class);

									if (resultModel.getCode().equals("200")) {
										try {
											StringMap datas = (StringMap) resultModel
													.getDatas();
											// Stores the new record id so the next click can
											// remove it; a reply without it is caught silently and
											// the state is left unchanged.
											bundle.putString("collectId", (String) datas.get("id"));
											collectCount = 1;
											ivCollect.setImageResource(R.drawable.btn_collect2);

											baseUtil.makeText(
													TeacherDetailActivity.this,
													getString(R.string.collect_sucess));

										} catch (Exception e) {}
										return;
									}

									// A non-200 reply shows the network error text.
									baseUtil.makeText(TeacherDetailActivity.this,
											Constant.NETWORK_ERROR);
								}

								@Override
								public void onFailure(HttpException error,
										String msg) {
									if (baseUtil == null) { // the screen is gone: drop the late answer
										return;
									}
									baseUtil.makeText(
											TeacherDetailActivity.this,
											getString(R.string.collect_failue));
									baseUtil.infoLog(msg);
								}

							});
				} else if (collectCount == 1) {
					// Removes by the record id saved from the load or from the last add.
					paramsMap.put("id", bundle.getString("collectId"));
					xUtil.sendRequestByPost(TeacherDetailActivity.this,
							XUtil.setMethod("/studentCollect.action?action=remove"), paramsMap,
							new XUtil.PostCallbackIA() {

								@Override
								public <T> void onSuccess(ResponseInfo<T> responseInfo) {
									// ivCollect is set to null in onDestroy, so this reply is
									// dropped after the screen is gone.
									if (ivCollect == null) { // the screen is gone: drop the late answer
										return;
									}
									String jsonData = (String) responseInfo.result;
									Gson gson = new Gson();
									ResultModel resultModel = gson
											.fromJson(jsonData, ResultModel.class);

									if (resultModel.getCode().equals("200")) {

										collectCount = 0;
										ivCollect.setImageResource(R.drawable.btn_collect);

										baseUtil.makeText(
												TeacherDetailActivity.this,
												getString(R.string.collect_remove_sucess));

										return;
									}

									baseUtil.makeText(TeacherDetailActivity.this,
											Constant.NETWORK_ERROR);
								}

								@Override
								public void onFailure(HttpException error,
										String msg) {
									if (baseUtil == null) { // the screen is gone: drop the late answer
										return;
									}
									baseUtil.makeText(
											TeacherDetailActivity.this,
											getString(R.string.collect_failue));
									baseUtil.infoLog(msg);
								}

							});
				}
			} else {
				Intent intent2 = new Intent(TeacherDetailActivity.this, LoginBySmsCodeActivity.class);
				startActivity(intent2);
			}

			break;
		}
	}

	@Override
	public void getVerticalDistance(int y) {
		// Toolbar opacity rises by 0.1 for every 30 px of scroll: y 95 gives 0.3, and 300 or more
		// is fully opaque; negative values give 0.
		if (y < 30) {
			toolbarBackground.setAlpha(0f);
		} else if (y >=30 && y < 60) {
			toolbarBackground.setAlpha(0.1f);
		} else if (y >=60 && y < 90) {
			toolbarBackground.setAlpha(0.2f);
		} else if (y >=90 && y < 120) {
			toolbarBackground.setAlpha(0.3f);
		} else if (y >=120 && y < 150) {
			toolbarBackground.setAlpha(0.4f);
		} else if (y >=150 && y < 180) {
			toolbarBackground.setAlpha(0.5f);
		} else if (y >=180 && y < 210) {
			toolbarBackground.setAlpha(0.6f);
		} else if (y >=210 && y < 240) {
			toolbarBackground.setAlpha(0.7f);
		} else if (y >=240 && y < 270) {
			toolbarBackground.setAlpha(0.8f);
		} else if (y >=270 && y < 300) {
			toolbarBackground.setAlpha(0.9f);
		} else if (y >=300) {
			toolbarBackground.setAlpha(1f);
		}
		if( y >= 300){
			toolbarBackground.setAlpha(1f);
		}
	}

	/**
	 * Unstretched header size, shared by the touch handler and resumeImage; zero means not yet
	 * measured.
	 */
	private int imgOriginWidth = 0;
	private int imgOriginHeight = 0;

	/**
	 * 	方法说明：恢复图片的缩放
	 */
	public void resumeImage(){
		// Measures lazily in case no touch has happened yet, since the target height divides by
		// the width.
		if(imgOriginWidth==0){
			imgOriginWidth = ivFuzzyBackground.getMeasuredWidth();
			imgOriginHeight = ivFuzzyBackground.getMeasuredHeight();
		}
		final ViewGroup.LayoutParams lp = ivFuzzyBackground.getLayoutParams();
		final float w = ivFuzzyBackground.getLayoutParams().width;
		final float h = ivFuzzyBackground.getLayoutParams().height;
		final float newW = sm.getWidth();
		// The target keeps the original aspect ratio at screen width.
		final float newH = sm.getWidth() * imgOriginHeight/imgOriginWidth;

		ValueAnimator anim = ObjectAnimator.ofFloat(0.0f, 1.0f).setDuration(200);
		anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

			@Override
			public void onAnimationUpdate(ValueAnimator animation) {

				float cVal = (Float) animation.getAnimatedValue();
				// Linear step from the current size to the target over 200 ms: width 1140 toward
				// 1080 is 1110 at the halfway value 0.5.
				lp.width = (int) (w - (w - newW) * cVal);
				lp.height = (int)(h - (h - newH) * cVal);

				ivFuzzyBackground.setLayoutParams(lp);
				teacherPhotos.setLayoutParams(lp);

			}
		});
		anim.start();
	}

	/**
	 * 	方法说明：设置教师对象的图片信息
	 */
	@SuppressWarnings("deprecation")
	private void setTeacherPicture() {

    	// Shows the carousel and sizes it through resumeImage to the header's proportions, then
    	// hides the blurred background behind it.
    	teacherPhotos.setVisibility(View.VISIBLE);
    	netTeacherPhotos = (NetworkImageIndicatorView) teacherPhotos
				.findViewById(R.id.imageIndicatorView);

    	resumeImage();

    	ivFuzzyBackground.setVisibility(View.INVISIBLE);

		netTeacherPhotos.setOnItemChangeListener(new ImageIndicatorView.OnItemChangeListener() {

			@Override
			public void onPosition(int position, int totalCount) {
			}
		});

		// Loads the selfie URLs with the background drawable as a fallback image, then shows the
		// carousel.
		netTeacherPhotos.setupLayoutByImageUrl(R.drawable.fuzzy_background,pictures,R.drawable.fuzzy_background);
		netTeacherPhotos.show();

		// Starts automatic looping through the photos.
		final AutoPlayManager autoBrocastManager = new AutoPlayManager(netTeacherPhotos);
		autoBrocastManager.setBroadcastEnable(true);
		autoBrocastManager.setBroadcastTimeIntevel(5000, 3000);
		autoBrocastManager.loop();
	}

	private interface LoadMoreCallback {
		void loadMore();
	}


}

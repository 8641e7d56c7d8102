/*
 * Edits the student profile that is cached as JSON under "studentInfo" in the "SYSTEM_INFORMATION"
 * preferences. init sets up the crop parameters and a header whose save button posts the form.
 * renderView then fills the form from the cache. A successful save stores the nickname, updates
 * the chat nick and calls queryStudentInfo, which refetches the profile, rewrites the cache and
 * finishes with RESULT_OK. Avatar changes go through an action sheet and CropHelper, then come
 * back through the CropHandler callbacks, which display the image and call upload. A successful
 * upload patches the new picture URL into the cached record.
 */
package com.galbebex.mobile.activity.me;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chat.EMChatManager;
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
import com.galbebex.mobile.base.BaseActivity;
import com.galbebex.mobile.base.crop.BitmapUtil;
import com.galbebex.mobile.base.crop.CropHandler;
import com.galbebex.mobile.base.crop.CropHelper;
import com.galbebex.mobile.base.crop.CropParams;
import com.galbebex.mobile.substance.ResultModel;
import com.galbebex.mobile.substance.StudentInfoModel;
import com.galbebex.mobile.tools.Constant;
import com.galbebex.mobile.tools.ResourceUtil;
import com.galbebex.mobile.tools.XUtil;
import com.galbebex.mobile.view.ActionSheet;
import com.galbebex.mobile.view.HeaderHasOtherButtonView;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 学生信息界面
 */
public class StudentInfoActivity extends BaseActivity implements CropHandler {

	public final static String TAG = "StudentInfoActivity";

	@ViewInject(R.id.header)
	private HeaderHasOtherButtonView header;

	@ViewInject(R.id.ivHeader)
	private ImageView ivHeader;
	@ViewInject(R.id.etStudentName)
	private EditText etStudentName;
	@ViewInject(R.id.etStudentMobile)
	private EditText etStudentMobile;
	@ViewInject(R.id.etSchoolName)
	private EditText etSchoolName;

	@ViewInject(R.id.llGrade)
	private RelativeLayout llGrade;
	@ViewInject(R.id.tvGrade)
	private TextView tvGrade;

	@ViewInject(R.id.llStudentSex)
	private RelativeLayout llStudentSex;
	@ViewInject(R.id.tbSex)
	private TextView tbSex;

	/**
	 * Created in init and returned to CropHelper through getCropParams. Its URI and flags are
	 * reset before each gallery or camera pick.
	 */
	private CropParams mCropParams;
	/**
	 * Stays null until ChooseGradeActivity returns RESULT_OK. Once set, its "gradeCode" takes the
	 * place of the cached yearId when saving.
	 */
	private Bundle gradeBundle = null;
	// 选择年级
	private static final int GRADE_REQUEST_CODE = 0;

	@Override
	public void onCreateImpl(Bundle savedInstanceState) {
		setContentView(R.layout.activity_student_info);
		ViewUtils.inject(this);
	}

	@Override
	public void init() {
		mCropParams = new CropParams(this);
		// Requests a 222 by 222 cropped avatar.
		mCropParams.outputX = 222;
		mCropParams.outputY = 222;

		header.setCallback(new HeaderHasOtherButtonView.HeaderCallback() {
			@Override
			public void setTitle(TextView tvTitle) {
				tvTitle.setText(ResourceUtil.getStringByID(
						StudentInfoActivity.this, R.string.self_info));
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

			@Override
			public void otherButton(TextView btnOther) {
				btnOther.setText("保存");
				btnOther.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						// The cached record is read here only to supply a fallback yearId when no
						// grade was picked in this visit.
						String studentInfoStr = baseUtil
								.getStringSharedPreferences(
										StudentInfoActivity.this,
										"SYSTEM_INFORMATION", "studentInfo",
										null);
						String yearId = null;
						if (!StringUtils.isEmpty(studentInfoStr)) {
							Gson gson = new Gson();
							StudentInfoModel studentInfo = gson.fromJson(
									studentInfoStr, StudentInfoModel.class);
							studentInfo.getSex();
							yearId = studentInfo.getYearId();
						}
						Map<String, Object> paramsMap = new HashMap<String, Object>();

						final String studentName = etStudentName.getText()
								.toString().trim();

						// The name is trimmed first, so input made only of spaces counts as empty;
						// in that case a toast is shown and nothing is sent.
						if (StringUtils.isEmpty(studentName)) {
							baseUtil.makeText(StudentInfoActivity.this,
									Constant.STUDENT_NAME_MUST_INPUT);
						} else {
							paramsMap.put("studentName", studentName);
							paramsMap.put("school", etSchoolName.getText()
									.toString().trim());

							// For example, picking a grade sends that grade's gradeCode; without a
							// pick the cached yearId is sent, and with neither a null yearId is
							// put into the map.
							if (gradeBundle != null) {
								paramsMap.put("yearId",
										gradeBundle.get("gradeCode"));
							} else {
								paramsMap.put("yearId", yearId);
							}
							paramsMap.put("mobile", etStudentMobile.getText()
									.toString().trim());
							// The label is sent as "1" when it reads 女 and "0" otherwise, which
							// mirrors renderView reading "1" as 女.
							paramsMap
									.put("sex",
											String.valueOf(tbSex.getText()
													.equals("女") ? 1 : 0));
							xUtil.sendRequestByPost(StudentInfoActivity.this,
									XUtil.setMethod("/info.action?action=info_post"),
									paramsMap, new XUtil.PostCallbackIA() {
										@Override
										public <T> void onSuccess(
												ResponseInfo<T> responseInfo) {
											String jsonData = (String) responseInfo.result;
											Gson gson = new Gson();
											ResultModel resultModel = gson
													.fromJson(jsonData,
															ResultModel.class);
											// The response code is compared as the string "200".
											// Any other code shows the server's content message
											// and keeps the screen open.
											if (resultModel.getCode().equals(
													"200")) {
												baseUtil.makeText(
														StudentInfoActivity.this,
														Constant.SAVE_SUCCESS);
												// The trimmed name becomes the stored nickname and
												// the chat nick before the refetch that closes the
												// screen.
												baseUtil.setStringSharedPreferences(StudentInfoActivity.this,
														"SYSTEM_INFORMATION",
														"selfNickname",
														studentName);
												EMChatManager
														.getInstance()
														.updateCurrentUserNick(studentName);
												queryStudentInfo();
											} else {
												baseUtil.makeText(
														StudentInfoActivity.this,
														resultModel
																.getContent());
											}
										}

										@Override
										public void onFailure(
												HttpException error, String msg) {
											baseUtil.makeText(StudentInfoActivity.this,
													Constant.NETWORK_ERROR);
										}
									});
						}
					}
				});
			}
		});
		renderView();
	}

	/**
	 * Fills the form from the cached record. When nothing is cached the fields keep their layout
	 * defaults.
	 */
	private void renderView() {
		// A cached record with an empty or missing sex shows 男 and the neutral default head.
		String studentInfoStr = baseUtil.getStringSharedPreferences(this,
				"SYSTEM_INFORMATION", "studentInfo", null);
		if (!StringUtils.isEmpty(studentInfoStr)) {
			Gson gson = new Gson();
			StudentInfoModel studentInfo = gson.fromJson(studentInfoStr,
					StudentInfoModel.class);
			studentInfo.getParentName();
			String studentName = studentInfo.getStudentName();
			String year = studentInfo.getYear();
			String school = studentInfo.getSchool();
			String mobile = studentInfo.getMobile();

			String headerPicture = studentInfo.getPic();

			etStudentName.setText(studentName);
			// Only the exact string "1" shows 女. Any other value, null included, shows 男.
			tbSex.setText(String.valueOf(1).equals(studentInfo.getSex()) ? "女"
					: "男");
			etSchoolName.setText(school);
			etStudentMobile.setText(mobile);
			tvGrade.setText(year);
			if (!StringUtils.isEmpty(headerPicture)) {
				// An empty sex is passed as -1; otherwise it is parsed, so "1" passes 1. A cached
				// sex that is not empty and not numeric makes parseInt throw.
				xUtil.displayImage(this, ivHeader, headerPicture,
						StringUtils.isEmpty(studentInfo.getSex()) ? -1
								: Integer.parseInt(studentInfo.getSex()), Constant.CLIENT_PARENT);
			}
		}
	}

	/**
	 * Fetches the profile with no parameters. On success, whether or not the code is "200", and on
	 * failure alike, it sets RESULT_OK with the SAVE_SUCCESS message and finishes, so the caller
	 * cannot tell a failed refetch apart from a good one.
	 */
	private void queryStudentInfo() {
		// 获取学生信息
		xUtil.sendRequestByPost(this, XUtil.setMethod("/info.action"), null,
				new XUtil.PostCallbackIA() {
					@Override
					public <T> void onSuccess(ResponseInfo<T> responseInfo) {
						String jsonData = (String) responseInfo.result;
						Gson gson = new Gson();
						ResultModel resultModel = gson.fromJson(jsonData,
								ResultModel.class);
						if (resultModel.getCode().equals("200")) {
							// The cast expects the payload as a map. Re-serialising it gives the
							// JSON that renderView and upload parse back as StudentInfoModel.
							StringMap datas = (StringMap) resultModel
									.getDatas();
							String datasJson = gson.toJson(datas);
							baseUtil.setStringSharedPreferences(
									StudentInfoActivity.this,
									"SYSTEM_INFORMATION", "studentInfo",
									datasJson);
						} else {
							baseUtil.makeText(StudentInfoActivity.this,
									resultModel.getContent());
						}
						Intent intent = new Intent(StudentInfoActivity.this,
								MainActivity.class);
						intent.putExtra("msg", Constant.SAVE_SUCCESS);
						StudentInfoActivity.this
								.setResult(Activity.RESULT_OK, intent);
						finish();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// The component differs from the success branch, but the caller only sees
						// the result code and the "msg" extra.
						Intent intent = new Intent(StudentInfoActivity.this,
								StudentInfoActivity.class);
						intent.putExtra("msg", Constant.SAVE_SUCCESS);
						StudentInfoActivity.this
								.setResult(Activity.RESULT_OK, intent);
						finish();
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
		// Dismisses any loading dialog still showing and empties the crop cache directory before
		// the views are released.
		xUtil.dimissLoadingDialog();
		CropHelper.clearCacheDir();
		this.header = null;
		this.etStudentName = null;
		this.etStudentMobile = null;
		this.etSchoolName = null;
		this.llGrade = null;
		this.tvGrade = null;
		this.llStudentSex = null;
		this.tbSex = null;
		this.gradeBundle = null;
		System.gc();
		super.onDestroy();
	}

	@OnClick({ R.id.ivHeader, R.id.llStudentSex, R.id.llGrade })
	public void onclick(View v) {
		switch (v.getId()) {
		case R.id.ivHeader:
			// Applies the ActionSheet style to the activity's theme just before the sheet is
			// built.
			this.setTheme(R.style.ActionSheetStyleIOS7);
			showActionSheet();
			break;
		case R.id.llStudentSex:
			this.setTheme(R.style.ActionSheetStyleIOS7);
			showSexActionSheet();
			break;
		case R.id.llGrade:
			// 跳转到年级明细界面
			Intent intent = new Intent(this, ChooseGradeActivity.class);
			// The grade chooser's answer comes back under GRADE_REQUEST_CODE (0) in
			// onActivityResult.
			startActivityForResult(intent, GRADE_REQUEST_CODE);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		// 结果返回成功
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case GRADE_REQUEST_CODE:
				// A null intent is ignored. A returned intent is expected to carry "gradeName" for
				// the label and "gradeCode" for saving.
				if (intent != null) {
					gradeBundle = intent.getExtras();
					tvGrade.setText(gradeBundle.getString("gradeName"));
				}
				break;
			// The gallery and camera codes started in showActionSheet both go to
			// CropHelper.
			case CropHelper.REQUEST_CROP:
			case CropHelper.REQUEST_CAMERA:
				// This activity is passed in as the CropHandler, so the crop outcome arrives
				// through the callbacks further down.
				CropHelper.handleResult(this, requestCode, resultCode, intent);
				if (requestCode == 1) {
					Log.e(TAG, "");
				}
				break;
			}

		}
	}

	/**
	 * Index 0 sets 男 and index 1 sets 女. Cancelling leaves the label, which is what save reads,
	 * unchanged.
	 */
	public void showSexActionSheet() {
		ActionSheet
				.createBuilder(this, getSupportFragmentManager())
				.setCancelButtonTitle("取消")
				.setOtherButtonTitles("男", "女")
				.setCancelableOnTouchOutside(true)
				.setListener(new ActionSheet.ActionSheetListener() {
					@Override
					public void onOtherButtonClick(ActionSheet actionSheet,
							int index) {
						if (index == 0) {
							tbSex.setText("男");
						} else if (index == 1) {
							tbSex.setText("女");
						}
					}

					@Override
					public void onDismiss(ActionSheet actionSheet,
							boolean isCancel) {
					}
				}).show();
	}

	public void showActionSheet() {
		ActionSheet
				.createBuilder(this, getSupportFragmentManager())
				.setCancelButtonTitle("取消")
				.setOtherButtonTitles("相册", "照相机")
				.setCancelableOnTouchOutside(true)
				.setListener(new ActionSheet.ActionSheetListener() {
					@Override
					public void onDismiss(ActionSheet actionSheet,
							boolean isCancel) {
					}

					@Override
					public void onOtherButtonClick(ActionSheet actionSheet,
							int index) {
						// A fresh output URI is taken for each pick. compress is set to false so
						// that onPhotoCropped does the display and the upload.
						mCropParams.refreshUri();
						if (index == 0) {
							mCropParams.enable = true;
							mCropParams.compress = false;
							Intent intent = CropHelper
									.buildGalleryIntent(mCropParams);
							startActivityForResult(intent, CropHelper.REQUEST_CROP);
						}
						if (index == 1) {
							mCropParams.enable = true;
							mCropParams.compress = false;
							Intent intent = CropHelper
									.buildCameraIntent(mCropParams);
							startActivityForResult(intent, CropHelper.REQUEST_CAMERA);
						}
					}
				}).show();
	}

	// ------custom callback(handle it yourself)---------------
	@Override
	public void onPhotoCropped(Uri uri) {
		Log.d(TAG, "Crop Uri in path: " + uri.getPath());
		// Because compress is false for every pick made from the sheet, this branch runs; when
		// compress is true, onCompressed does the display and upload instead, so the image is sent
		// only once.
		if (!mCropParams.compress) {
			ivHeader.setImageBitmap(BitmapUtil.decodeUriAsBitmap(this, uri));
			upload(uri);
		}

	}

	// -----------------compress it---------------------
	@Override
	public void onCompressed(Uri uri) {
		ivHeader.setImageBitmap(BitmapUtil.decodeUriAsBitmap(this, uri));
		upload(uri);
	}

	@Override
	public void onCancel() {
		Toast.makeText(this, "Crop canceled!", Toast.LENGTH_LONG).show();
	}

	@Override
	public void onFailed(String message) {
		Toast.makeText(this, "Crop failed: " + message, Toast.LENGTH_LONG)
				.show();
	}

	@Override
	public void handleIntent(Intent intent, int requestCode) {
		this.startActivityForResult(intent, requestCode);
	}

	@Override
	public CropParams getCropParams() {
		return mCropParams;
	}

	/**
	 * For a content URI, the DATA column of the first row gives the path. When the query returns
	 * no cursor, the URI's path is treated as a file path. In both cases a not-found toast is
	 * shown, but the path, possibly null, is still returned.
	 */
	public String getFilePathFromUri(Uri imgUri) {
		String[] filePathColumn = { MediaStore.Images.Media.DATA };
		Cursor cursor = getContentResolver().query(imgUri, filePathColumn,
				null, null, null);
		String strNotFind = getResources().getString(R.string.cant_find_pictures);
		String imgPath;
		if (cursor != null) {
			cursor.moveToFirst();
			int columIndex = cursor.getColumnIndex(filePathColumn[0]);
			imgPath = cursor.getString(columIndex);
			cursor.close();
			// The literal string "null" is treated the same as a missing path.
			if (imgPath == null || imgPath.equals("null")) {
				Toast toast = Toast.makeText(this, strNotFind,
						Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
		} else {
			File file = new File(imgUri.getPath());
			if (!file.exists()) {
				Toast toast = Toast.makeText(this, strNotFind,
						Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
			imgPath = file.getAbsolutePath();
		}
		return imgPath;
	}

	/**
	 * A null URI is ignored. The resolved local path is sent under "file".
	 */
	private void upload(Uri uri) {
		if (uri != null) {
			String imgPath = this.getFilePathFromUri(uri);
			Map<String, Object> paramsMap = new HashMap<String, Object>();
			paramsMap.put("file", imgPath);
			xUtil.sendRequestByPost(this,
					XUtil.setMethod("/headPicture.action"), paramsMap,
					new XUtil.PostCallbackIA() {
						@Override
						public <T> void onSuccess(ResponseInfo<T> responseInfo) {
							String jsonData = (String) responseInfo.result;
							Gson gson = new Gson();
							ResultModel resultModel = gson.fromJson(jsonData,
									ResultModel.class);
							if (resultModel.getCode().equals("200")) {
								baseUtil.makeText(StudentInfoActivity.this, "上传成功");
								StringMap datas = (StringMap) resultModel
										.getDatas();
								// The new picture URL is read from the "pic" key of the response
								// payload.
								String headPictureUrl = (String) datas
										.get("pic");
								String studentInfoStr = baseUtil
										.getStringSharedPreferences(
												StudentInfoActivity.this,
												"SYSTEM_INFORMATION",
												"studentInfo", null);
								// The cached record is patched in place so that later renders use
								// the new head picture. When nothing is cached, the server's
								// content message is shown instead and nothing is stored.
								if (!StringUtils.isEmpty(studentInfoStr)) {
									StudentInfoModel studentInfo = gson
											.fromJson(studentInfoStr,
													StudentInfoModel.class);
									studentInfo.setPic(headPictureUrl);
									String datasJson = gson.toJson(studentInfo);
									baseUtil.setStringSharedPreferences(
											StudentInfoActivity.this,
											"SYSTEM_INFORMATION", "studentInfo",
											datasJson);
								} else {
									baseUtil.makeText(
											StudentInfoActivity.this,
											resultModel.getContent());
								}
							} else {
								baseUtil.makeText(StudentInfoActivity.this,
										resultModel.getContent());
							}
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							// Shows the network error message; the image already set in ivHeader
							// stays as it is.
							baseUtil.makeText(StudentInfoActivity.this,
									Constant.NETWORK_ERROR);
						}
					});
		}
	}
}

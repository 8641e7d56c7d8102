/*
 * Shows a city picker. init sets up the back header and posts an empty parameter map to
 * /city.action, and the success callback builds three sections: the open-city grid, the
 * located-city row and the saved-city row, using the response and the application's location.
 * Every tappable city follows the same choice logic, which reads the "city" entry of the
 * "SYSTEM_INFORMATION" preferences and then stores the chosen title and code there. The injected
 * view fields are only set once onCreateImpl has run ViewUtils.inject, so init relies on running
 * after it.
 */
package com.galbebex.mobile.activity.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.internal.StringMap;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.ta.utdid2.android.utils.StringUtils;
import com.galbebex.mobile.R;
import com.galbebex.mobile.GalbeBexApplication;
import com.galbebex.mobile.activity.MainActivity;
import com.galbebex.mobile.base.BaseActivity;
import com.galbebex.mobile.substance.ResultModel;
import com.galbebex.mobile.tools.Constant;
import com.galbebex.mobile.tools.XUtil;
import com.galbebex.mobile.view.HeaderOnlyBackButtonView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 获取城市列表
 */
public class GetCityActivity extends BaseActivity {
	
	@ViewInject(R.id.header) 
	private HeaderOnlyBackButtonView header;
	@ViewInject(R.id.llGpsCity)
	private LinearLayout llGpsCity;
	@ViewInject(R.id.llCurrentCity)
	private LinearLayout llCurrentCity;
	@ViewInject(R.id.llOpenCity)
	private LinearLayout llOpenCity;
	@ViewInject(R.id.llCurrentCityTitle)
	private LinearLayout llCurrentCityTitle;
	
	/**
	 * Open cities from the response's datas list, each read by its "title" and "code" keys; grid
	 * click listeners look entries up here by index at tap time.
	 */
	private List<StringMap> mListItems;
	//定位城市
	private StringMap mapGps = new StringMap();
	//当前城市
	private StringMap mapCurrent = new StringMap();
	private TextView tvGpsCity;	//定位城市
	private TextView tvCurrentCity;	//当前城市

	@Override
	public void onCreateImpl(Bundle savedInstanceState) {
		setContentView(R.layout.activity_choice_city);
		ViewUtils.inject(this);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void init() {
		// Both rows reuse the tvCity1 id inside their own container, so each lookup is scoped to
		// that LinearLayout rather than the whole activity.
		tvGpsCity = (TextView) llGpsCity.findViewById(R.id.tvCity1);
		tvCurrentCity = (TextView) llCurrentCity.findViewById(R.id.tvCity1);
		header.setCallback(new HeaderOnlyBackButtonView.HeaderCallback() {

			@Override
			public void setTitle(TextView tvTitle) {
				tvTitle.setText("选择城市");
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

		Map<String, Object> paramsMap = new HashMap<String, Object>();

		xUtil.sendRequestByPost(this, XUtil.setMethod("/city.action"),
				paramsMap, new XUtil.PostCallbackIA() {

					@Override
					public <T> void onSuccess(ResponseInfo<T> responseInfo) {
						Gson gson = new Gson();
						String result = (String) responseInfo.result;
						ResultModel resultModel = gson.fromJson(result,
								ResultModel.class);
						// Only code "200" fills the screen; any other code leaves all three
						// sections as the layout set them and shows no message.
						if (resultModel.getCode().equals("200")) {
						
							mListItems = (List<StringMap>) resultModel.getDatas();	//已开通城市列表

							//循环展示已开通城市
							for (int i = 0, len = mListItems.size(); i < len; i++) {
								// Copied into a final local so each listener reads its own entry
								// rather than the loop variable.
								final int index = i;
								//每一行城市设三列
								if (i % 3 == 0) {
									// A new three-cell row is inflated and appended at every index
									// divisible by 3, and the lines below always fill the last
									// appended row. With 7 cities, rows start at i = 0, 3 and 6,
									// and the third row uses only tvCity1.
									LinearLayout llCity = (LinearLayout) LayoutInflater
											.from(GetCityActivity.this)
											.inflate(R.layout.item_city_label,
													null);
									llOpenCity.addView(llCity);
								}
								LinearLayout llCity = (LinearLayout) llOpenCity
										.getChildAt(llOpenCity
												.getChildCount() - 1);
								TextView tvCity = null;
								switch (i % 3) {
								case 0:
									tvCity = (TextView) llCity.findViewById(R.id.tvCity1);
									break;
								case 1:
									tvCity = (TextView) llCity.findViewById(R.id.tvCity2);
									break;
								case 2:
									tvCity = (TextView) llCity.findViewById(R.id.tvCity3);
									break;
								default:
									break;
								}
								// Only cells that receive a city are made visible; cells past the
								// end of the list keep whatever visibility item_city_label gives
								// them.
								tvCity.setVisibility(View.VISIBLE);
								tvCity.setText(mListItems.get(i).get("title") + "");
								tvCity.setOnClickListener(new View.OnClickListener() {
									
									// The saved city is read before this click stores anything, so
									// an empty value means nothing was chosen earlier and
									// MainActivity is started as a new screen. Otherwise the title
									// goes back to the caller as the "city" extra with RESULT_OK.
									// finish() does not stop this method, so the title and code
									// are still written to the preferences afterwards in both
									// cases.
									@Override
									public void onClick(View v) {
										//判断不同的传值，然后跳转到指定页面
										if(StringUtils.isEmpty(baseUtil.getStringSharedPreferences(GetCityActivity.this, "SYSTEM_INFORMATION", "city", null))){
											Intent intent = new Intent(GetCityActivity.this, MainActivity.class);																					
											startActivity(intent);			
											finish();
										}else{	
											Intent intent = new Intent(GetCityActivity.this, MainActivity.class);						
											intent.putExtra("city", ""+mListItems.get(index).get("title"));
											setResult(RESULT_OK, intent);
											finish();
										} 									
										baseUtil.setStringSharedPreferences(GetCityActivity.this, "SYSTEM_INFORMATION", "city", ""+mListItems.get(index).get("title"));
										baseUtil.setStringSharedPreferences(GetCityActivity.this, "SYSTEM_INFORMATION", "code", ""+mListItems.get(index).get("code"));
									}
								});
							}

							//获取定位信息
							//有定位信息但未定位到城市时重新定位
							if(((GalbeBexApplication)getApplicationContext()).location != null && StringUtils.isEmpty(((GalbeBexApplication)getApplicationContext()).location.getCity())){
								((GalbeBexApplication)getApplicationContext()).getPlace();
							}		
							//如果定位到城市
							if(((GalbeBexApplication)getApplicationContext()).location != null && !StringUtils.isEmpty(((GalbeBexApplication)getApplicationContext()).location.getCity())){								
								// cityName drops the last character of the located city, e.g.
								// "北京市" becomes "北京", so that it can equal an open city's "title".
								String city = ((GalbeBexApplication)getApplicationContext()).location.getCity();
								String cityName = city.substring(0, city.length() - 1);
					
								// The loop does not stop at a match; if several titles equal
								// cityName, mapGps ends as the last one, and its listener replaces
								// the earlier ones.
								for (int i = 0; i < mListItems.size(); i++) {
									if ((mListItems.get(i).get("title") + "")
											.equals(cityName)) {		//已开通城市中有该城市
										mapGps = mListItems.get(i);
										// The listener reads mapGps when tapped, so it uses
										// whatever entry the loop left there.
										tvGpsCity.setOnClickListener(new View.OnClickListener() {
											
											@Override
											public void onClick(View v) {
												//判断不同的传值，然后跳转到指定页面
												if(StringUtils.isEmpty(baseUtil.getStringSharedPreferences(GetCityActivity.this, "SYSTEM_INFORMATION", "city", null))){
													Intent intent = new Intent(GetCityActivity.this, MainActivity.class);																				
													startActivity(intent);			
													finish();
												}else{	
													Intent intent = new Intent(GetCityActivity.this, MainActivity.class);						
													intent.putExtra("city", ""+mapGps.get("title"));
													setResult(RESULT_OK, intent);
													finish();
												} 												
												baseUtil.setStringSharedPreferences(GetCityActivity.this, "SYSTEM_INFORMATION", "city", ""+mapGps.get("title")); //定位城市
												baseUtil.setStringSharedPreferences(GetCityActivity.this, "SYSTEM_INFORMATION", "code", ""+mapGps.get("code")); //定位城市
											}
										});
									}
								}							
								//GPS定位但未开通
								if(mapGps.get("title") == null){
									// mapGps starts as an empty StringMap, so a null "title" here
									// means no open city matched. The located name is then greyed,
									// tagged "(未开通)" and made non-clickable.
									tvGpsCity.setTextColor(getResources().getColor(R.color.whitegray));
									tvGpsCity.setText(cityName+"(未开通)");		
								
						    	tvGpsCity.setClickable(false);
								}else{
									tvGpsCity.setTextColor(getResources().getColor(R.color.black));
									tvGpsCity.setText(cityName);		
								
						    	tvGpsCity.setClickable(true);
								}								
							}else{
								// This branch covers two cases: there is no location object, or
								// the city is still empty after the getPlace call above.
								tvGpsCity.setTextColor(getResources().getColor(R.color.whitegray));
								tvGpsCity.setText("定位失败");		
								
						    	tvGpsCity.setClickable(false);
							}
							
							//如果有已选城市
							String CurrentCity = baseUtil.getStringSharedPreferences(GetCityActivity.this, "SYSTEM_INFORMATION", "city", null);
						
							// The current-city row shows the saved "city" preference. mapCurrent
							// is built from the saved city and code, so tapping the row writes the
							// same pair back.
							if(!StringUtils.isEmpty(CurrentCity)){
								//判断有没有保存上一次选择的城市
								String CurrentCode = baseUtil.getStringSharedPreferences(GetCityActivity.this, "SYSTEM_INFORMATION", "code", null); 
								tvCurrentCity.setText(CurrentCity);			
								mapCurrent.put("title", CurrentCity);
								mapCurrent.put("code", CurrentCode);
								tvCurrentCity.setOnClickListener(new View.OnClickListener() {
									
									@Override
									public void onClick(View v) {
										//判断不同的传值，然后跳转到指定页面
										if(StringUtils.isEmpty(baseUtil.getStringSharedPreferences(GetCityActivity.this, "SYSTEM_INFORMATION", "city", null))){
											Intent intent = new Intent(GetCityActivity.this, MainActivity.class);																				
											startActivity(intent);			
											finish();
										}else{	
											Intent intent = new Intent(GetCityActivity.this, MainActivity.class);						
											intent.putExtra("city", mapCurrent.get("title")+"");
											setResult(RESULT_OK, intent);
											finish();
										} 										
										baseUtil.setStringSharedPreferences(GetCityActivity.this, "SYSTEM_INFORMATION", "city", mapCurrent.get("title")+"");
										
										baseUtil.setStringSharedPreferences(GetCityActivity.this, "SYSTEM_INFORMATION", "code", mapCurrent.get("code")+"");
									}
								});
								
							}else{
								// Without a saved city, both the row and its title are hidden.
								llCurrentCityTitle.setVisibility(View.GONE);
								llCurrentCity.setVisibility(View.GONE);
							}
							
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// On a request failure the NETWORK_ERROR toast is shown and msg is logged;
						// the grid stays empty.
						baseUtil.makeText(GetCityActivity.this,
								Constant.NETWORK_ERROR);
						baseUtil.infoLog(msg);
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
}

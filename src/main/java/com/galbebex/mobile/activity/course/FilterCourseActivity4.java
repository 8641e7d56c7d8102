/*
 * Lets the user pick a study location for the tutor given in the "tutorId" extra and returns the
 * chosen Address to the caller. init posts the tutor id to the school teacher action, parses the
 * reply's "address" array into mListItems, and shows one text row per entry through a
 * SimpleAdapter. A tap looks up the Address at the same position, so the rows and mListItems must
 * stay in the same order.
 */
package com.galbebex.mobile.activity.course;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.internal.StringMap;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnItemClick;
import com.galbebex.mobile.R;
import com.galbebex.mobile.base.BaseActivity;
import com.galbebex.mobile.substance.Address;
import com.galbebex.mobile.substance.ResultModel;
import com.galbebex.mobile.tools.Constant;
import com.galbebex.mobile.tools.XUtil;
import com.galbebex.mobile.view.HeaderOnlyBackButtonView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FilterCourseActivity4 extends BaseActivity {
	@ViewInject(R.id.lvFilterItem)
	ListView lvFilterItem;
	@ViewInject(R.id.header)
	private HeaderOnlyBackButtonView header;

	private List<Address> mListItems;
	
	private SimpleAdapter mAdapter;


	@Override
	public void onCreateImpl(Bundle savedInstanceState) {
		setContentView(R.layout.activity_filter_single);
		ViewUtils.inject(this);
	}

	@Override
	public void init() {
		header.setCallback(new HeaderOnlyBackButtonView.HeaderCallback() {
			
			@Override
			public void setTitle(TextView tvTitle) {
				tvTitle.setText("选择学点");
			}
			
			@Override
			public void goBack(LinearLayout btnBack) {
				btnBack.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						FilterCourseActivity4.this.finish();
					}
				});
			}
		});

		// The tutor id comes from the launching Intent and is sent as "tid"; if the extra is
		// absent, getStringExtra gives null.
		String tutorId = getIntent().getStringExtra("tutorId");

		Map<String, Object> paramsMap = new HashMap<String, Object>();
		paramsMap.put("tid", tutorId);

		xUtil.sendRequestByPost(this, XUtil.setMethod("/school.action?action=teacher"),
				paramsMap, new XUtil.PostCallbackIA() {

					@Override
					public <T> void onSuccess(ResponseInfo<T> responseInfo) {
						Gson gson = new Gson();

						String jsonData = (String) responseInfo.result;

						ResultModel resultModel = gson.fromJson(jsonData, ResultModel.class);

						StringMap datas = (StringMap) resultModel.getDatas();
						// The "address" array is converted in order, so row i of the adapter built
						// below shows element i of mListItems.
						mListItems = getAddressList((ArrayList<StringMap>)datas.get("address"));
						
						List<HashMap<String, Object>> itemAll = new ArrayList<HashMap<String, Object>>();
						int len = mListItems.size();  
					      
					    for (int i = 0; i < len; i++){  
					      // Each row map holds one key, "tvName", whose text joins the location
					      // name and address with "----"; a name A and address B show as "A----B".
					      HashMap<String, Object> item = new HashMap<String, Object>();  
					      //这里put时的键要和下面adapter创建时的from一致  
					      item.put("tvName", mListItems.get(i).getAddressName()+"----"+mListItems.get(i).getAddress());  
					      
					       
					      itemAll.add(item);  
					    }  
					    
					    // The adapter binds the "tvName" value of each map to the R.id.tvName view
					    // of item_text. The list is set only after a successful reply.
					    mAdapter = new SimpleAdapter(FilterCourseActivity4.this,itemAll,  
					    		R.layout.item_text,new String[]{"tvName"},new int[]{R.id.tvName});
					  
					    lvFilterItem.setAdapter(mAdapter);  
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						baseUtil.makeText(FilterCourseActivity4.this,
								Constant.NETWORK_ERROR);
						baseUtil.infoLog(msg);
					}});
	
	}

	@Override
	public void operation() {


	}

	@Override
	protected void onStop() {
		super.onStop();
	}
	
	/**
	 * Builds one Address per JSON object, reading addressId, addressName and address as strings;
	 * an empty array gives an empty list, and a missing key gives null.
	 */
	private List<Address> getAddressList(ArrayList<StringMap> maps){
		List<Address> addressList=new ArrayList<Address>();
		for(int i=0;i<maps.size();i++){
			String addressId = (String) (maps.get(i).get("addressId"));
        	String addressName = (String) (maps.get(i).get("addressName"));
        	String address = (String) (maps.get(i).get("address"));
        	Address _address = new Address(addressId, addressName, address);
        	addressList.add(_address);
		}
		return addressList;
	}

	@OnItemClick(R.id.lvFilterItem)
	public void itemClick(AdapterView<?> parent, View view, int position, long id) {
		// 设置返回数据
		Intent intent = new Intent(this, CourseChoiceActivity.class);
		// The clicked position indexes mListItems directly, and the chosen Address is returned
		// under the "address" extra with RESULT_OK before the screen closes.
		intent.putExtra("address", mListItems.get(position));
		setResult(RESULT_OK, intent);
		finish();
	}

}

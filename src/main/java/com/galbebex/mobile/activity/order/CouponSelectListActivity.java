/*
 * Shows the coupons passed in the "couponSendList" JSON extra and returns the one chosen. The
 * adapter's callback keeps couponSend in step with the list. The OK button returns it with result
 * code 2. The first coupon is selected by default, and a callback position of -1 clears the
 * selection.
 */
package com.galbebex.mobile.activity.order;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.galbebex.mobile.R;
import com.galbebex.mobile.adapter.CouponSelectListAdapter;
import com.galbebex.mobile.base.BaseActivity;
import com.galbebex.mobile.substance.CouponSend;
import com.galbebex.mobile.tools.ResourceUtil;
import com.galbebex.mobile.view.HeaderOnlyBackButtonView;

import java.util.ArrayList;
import java.util.List;

/**选择优惠卷**/
public class CouponSelectListActivity extends BaseActivity{
	@ViewInject(R.id.header)
	private HeaderOnlyBackButtonView header; // 头部标题栏
	@ViewInject(R.id.btnBack)
	private LinearLayout btnBack;
	@ViewInject(R.id.lvCoupon)
	ListView lvCoupons;
	
	private List<CouponSend> mListItems;
	private CouponSelectListAdapter mAdapter;
	private CouponSend couponSend;
	
	/***************************************************************************
	* 
	* @param savedInstanceState
	* @see com.galbebex.mobile.base.BaseActivity#onCreateImpl(android.os.Bundle)
	***************************************************************************/
	@Override
	public void onCreateImpl(Bundle savedInstanceState) {
		setContentView(R.layout.activity_coupon_select_list);
	
		// This empty list is replaced by the parsed list in render.
		mListItems = new ArrayList<CouponSend>();
	
		ViewUtils.inject(this);
	}
	
	/**
	 * init relies on the views injected in onCreateImpl, so it must run after that method.
	 */
	@Override
	public void init() {
		header.setCallback(new HeaderOnlyBackButtonView.HeaderCallback() {
			
			@Override
			public void setTitle(TextView tvTitle) {
				tvTitle.setText(ResourceUtil.getStringByID(CouponSelectListActivity.this, R.string.coupon_select));
				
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
		
		render();
	}
	
	/**
	 * 解析传入的优惠券列表并显示
	 */
	private void render(){

		String jsonData = getIntent().getStringExtra("couponSendList");
		Gson gson = new Gson();
		mListItems = gson.fromJson(jsonData, new TypeToken<List<CouponSend>>() {}.getType());
		// Preselects the first coupon, so the extra must hold a non-empty list or get(0) throws.
		couponSend = mListItems.get(0);
		mAdapter = new CouponSelectListAdapter(CouponSelectListActivity.this, mListItems, R.layout.item_coupon_select,
				new CouponSelectListAdapter.Callback() {
					
					@Override
					public void sendData(int position) { 
						
						// -1 means nothing is selected; OK then returns a null couponSend.
						if(position==-1){
							couponSend = null;
						}else {
							couponSend = mListItems.get(position);
						}
						
					}
				});
		lvCoupons.setAdapter(mAdapter);
	}
	
	/***************************************************************************
	* 
	* @see com.galbebex.mobile.base.BaseActivity#operation()
	***************************************************************************/
	@Override
	public void operation() {
		
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// Drops view and list references before the base teardown.
		btnBack = null;
		lvCoupons = null;
		mListItems = null;
		mAdapter = null;
		System.gc();
		super.onDestroy();
	}
	
	@OnClick({R.id.btnBack,R.id.btn_ok})
	public void click(View v){
		switch (v.getId()) {
		case R.id.btnBack:
			finish();
			break;
		case R.id.btn_ok: 
			Intent intent = new Intent();
			intent.putExtra("couponSend", couponSend);
			// The result code is 2, not RESULT_OK, so the caller must test for 2. The extra may be
			// null when no coupon is selected.
			setResult(2,intent);
			finish();
			break; 
		}
	}
	
}

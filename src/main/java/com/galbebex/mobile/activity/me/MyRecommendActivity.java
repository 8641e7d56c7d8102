/*
 * Shows the user's recommend code and two lists of recommended people, students and teachers, each
 * fetched by its own POST request. onCreateImpl sets up the layout, injects the views and makes
 * empty item lists. init wires the header and builds fresh pager beans, then render fires the
 * three requests. Each success callback parses the JSON into a ResultModel and touches only its
 * own views, so the answers may come back in any order. onDestroy nulls the two ListViews, and the
 * list callbacks check for that to drop answers that arrive after the screen is gone.
 */
package com.galbebex.mobile.activity.me;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.internal.StringMap;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.galbebex.mobile.R;
import com.galbebex.mobile.adapter.RecommendAdapter;
import com.galbebex.mobile.base.BaseActivity;
import com.galbebex.mobile.substance.RecommendPagerBean;
import com.galbebex.mobile.substance.ResultModel;
import com.galbebex.mobile.tools.Constant;
import com.galbebex.mobile.tools.XUtil;
import com.galbebex.mobile.view.HeaderOnlyBackButtonView;

import java.util.ArrayList;
import java.util.List;

public class MyRecommendActivity extends BaseActivity{
	@ViewInject(R.id.header) private HeaderOnlyBackButtonView header; 
	@ViewInject(R.id.list_teac) ListView list_teac;
	@ViewInject(R.id.list_stu) ListView list_stu;
	@ViewInject(R.id.tvNoStu) TextView tvNoStu;
	@ViewInject(R.id.tvNoTeac) TextView tvNoTeac;
	@ViewInject(R.id.recommend_code) private TextView recommend_code;
	
	/**
	 * Both paths go through XUtil.setMethod before posting; they differ only in the action
	 * parameter.
	 */
	private String pathQueryTeac = "/recommend.action?action=teacher";
	private String pathQueryStu = "/recommend.action?action=student";
	//老师分页数据
	private RecommendPagerBean pagerBeanTeac;
	//学生分页数据
	private RecommendPagerBean pagerBeanStu;
	//推荐的老师列表数据
	private List<StringMap> mTeacListItems;
	/**
	 * Built anew on each successful teacher response; onDestroy drops it together with its list.
	 */
	private RecommendAdapter mTeacAdapter;
	
	/**
	 * Replaced wholesale by the list from a successful response; the empty list made in
	 * onCreateImpl only stands until then.
	 */
	private List<StringMap> mStuListItems;
	private RecommendAdapter mStuAdapter;
		
	@Override
	public void onCreateImpl(Bundle savedInstanceState){//第一个执行
		setContentView(R.layout.activity_my_recommend);
		ViewUtils.inject(this);
		mTeacListItems = new ArrayList<StringMap>();
		mStuListItems = new ArrayList<StringMap>();
	}
	
	@Override
	public void init() {
		header.setCallback(new HeaderOnlyBackButtonView.HeaderCallback() {
			
			@Override
			public void setTitle(TextView tvTitle) {
				tvTitle.setText(getResources().getText(R.string.my_recommend));				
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
		
		pagerBeanStu = new RecommendPagerBean();
		pagerBeanTeac = new RecommendPagerBean();
		// Each pager bean is reset before render reads its genRequestParams, so both requests
		// start from the bean's initial state.
		pagerBeanStu.reset();
		pagerBeanTeac.reset();
		
		render();
	}
	
	private void render(){
	
		//获取推荐码
		xUtil.sendRequestByPost(this, XUtil.setMethod("/recommend.action?"),null, new XUtil.PostCallbackIA(){
			@Override
			public <T> void onSuccess(ResponseInfo<T> responseInfo) {
				String json = (String) responseInfo.result;
				Gson gson = new Gson();
				final ResultModel resultModel = gson.fromJson(json, ResultModel.class);
				// The code field is compared as the string "200"; any other value shows the
				// server's content text as a message instead.
				if(resultModel.getCode().equals("200")){
					StringMap datas = (StringMap) resultModel.getDatas();
					recommend_code.setText((String) datas.get("recommend"));
				}
				else {
					baseUtil.makeText(MyRecommendActivity.this, resultModel.getContent());
				}
			}
			
			@Override
			public void onFailure(HttpException error, String msg) {
				baseUtil.makeText(MyRecommendActivity.this, Constant.NETWORK_ERROR);
			}
		}); 
		
		xUtil.sendRequestByPost(this, XUtil.setMethod(pathQueryStu),pagerBeanStu.genRequestParams(), new XUtil.PostCallbackIA(){
			@Override
			public <T> void onSuccess(ResponseInfo<T> responseInfo) {
				if (list_stu == null) { // the screen is gone: drop the late answer
					return;
				}
				String jsonData = (String) responseInfo.result;
				Gson gson = new Gson();
				final ResultModel resultModel = gson.fromJson(jsonData, ResultModel.class);
				// A non-200 code leaves the student views as they are and shows no message, unlike
				// the recommend-code request.
				if(resultModel.getCode().equals("200")){
					StringMap datas = (StringMap) resultModel.getDatas();
					// totalCount is matched against the string "0"; on a match the list is hidden
					// and the empty-state text is shown in its place.
					if(datas.get("totalCount").equals("0")){
						list_stu.setVisibility(View.GONE);
						tvNoStu.setVisibility(View.VISIBLE);
					}
					else{
						tvNoStu.setVisibility(View.GONE);
						list_stu.setVisibility(View.VISIBLE);
						// The response list replaces the current items, and a new adapter is set
						// each time rather than the old one being updated.
						mStuListItems = (ArrayList<StringMap>) datas.get("list"); 
						mStuAdapter = new RecommendAdapter(MyRecommendActivity.this,mStuListItems,
								R.layout.item_recommend);	
						list_stu.setAdapter(mStuAdapter);
						// Must run after setAdapter, because the height is measured from the
						// adapter's rows.
						setListViewHeightBasedOnChildren(list_stu);
					}
				}
			}
			
			@Override
			public void onFailure(HttpException error, String msg) {
				baseUtil.makeText(MyRecommendActivity.this, Constant.NETWORK_ERROR);
			}
		});
		
		xUtil.sendRequestByPost(this, XUtil.setMethod(pathQueryTeac),pagerBeanTeac.genRequestParams(), new XUtil.PostCallbackIA(){
			@Override
			public <T> void onSuccess(ResponseInfo<T> responseInfo) {
				if (list_teac == null) { // the screen is gone: drop the late answer
					return;
				}
				String jsonData = (String) responseInfo.result;
				Gson gson = new Gson();
				final ResultModel resultModel = gson.fromJson(jsonData, ResultModel.class);
				if(resultModel.getCode().equals("200")){
					StringMap datas = (StringMap) resultModel.getDatas();
					if(datas.get("totalCount").equals("0")){
						list_teac.setVisibility(View.GONE);
						tvNoTeac.setVisibility(View.VISIBLE);
					}
					else{
						tvNoTeac.setVisibility(View.GONE);
						list_teac.setVisibility(View.VISIBLE);
						mTeacListItems = (ArrayList<StringMap>) datas.get("list"); 
						mTeacAdapter = new RecommendAdapter(MyRecommendActivity.this,mTeacListItems,
								R.layout.item_recommend);	
						list_teac.setAdapter(mTeacAdapter);
						setListViewHeightBasedOnChildren(list_teac);
					}					
				}
			}
			
			@Override
			public void onFailure(HttpException error, String msg) {
				baseUtil.makeText(MyRecommendActivity.this, Constant.NETWORK_ERROR);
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
		// Closes any loading dialog still showing before the lists are let go.
		xUtil.dimissLoadingDialog();
		if(mStuListItems != null){
			mStuListItems.clear();
			mStuListItems = null;
			mStuAdapter = null;
		}
		// Nulling these lets the list callbacks see that the screen is gone and skip their work.
		list_stu = null;
		list_teac = null;
		
		if(mTeacListItems != null){
			mTeacListItems.clear();
			mTeacListItems = null;
			mTeacAdapter = null;
		}
		System.gc();
		super.onDestroy();  
	}
	
	public void onClick(View v) {
	}
	
	/**
	 * Sets the ListView's layout height so every row is laid out at once, without scrolling inside
	 * the list; it returns early when no adapter is set.
	 */
	public void setListViewHeightBasedOnChildren(ListView listView) {   
        // 获取ListView对应的Adapter    
        ListAdapter listAdapter = listView.getAdapter();   
        if (listAdapter == null) {  
            return;  
        }  
  
        int totalHeight = 0;  
        for (int i = 0, len = listAdapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目    
            // Each row is built fresh with no recycled view, then measured with unspecified size
            // (0, 0) to get its natural height.
            View listItem = listAdapter.getView(i, null, listView);  
            listItem.measure(0, 0); // 计算子项View 的宽高    
            totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度    
            // The first row counts one and a half times. Example: three rows of 100 px with a 2 px
            // divider give 100 + 50 + 100 + 100 = 350, plus 2 × 2 = 4 for the dividers, so the
            // height is 354.
            if(i == 0)
            	totalHeight += listItem.getMeasuredHeight()/2;
        }  
  
        ViewGroup.LayoutParams params = listView.getLayoutParams();  
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
                // listView.getDividerHeight()获取子项间分隔符占用的高度    
                // params.height最后得到整个ListView完整显示需要的高度    
        listView.setLayoutParams(params);  
    }  
}

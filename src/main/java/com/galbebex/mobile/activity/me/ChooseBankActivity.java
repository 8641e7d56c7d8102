/*
 * Shows a list of banks fetched from the server and returns the chosen one. init posts to the bank
 * endpoint with no parameters. A "200" reply's datas map holds a "list" of entries, and each
 * entry's "name" becomes a row keyed "tvName" in mListItems, which backs a SimpleAdapter. Tapping
 * a row returns that name as the "bank" extra and finishes the page. Any other reply code shows
 * the server's message.
 */
package com.galbebex.mobile.activity.me;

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
import com.galbebex.mobile.substance.ResultModel;
import com.galbebex.mobile.tools.Constant;
import com.galbebex.mobile.tools.ResourceUtil;
import com.galbebex.mobile.tools.XUtil;
import com.galbebex.mobile.view.HeaderOnlyBackButtonView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 选择银行页面
 * 页面样式与过滤筛选页面的单列表一样，所以复用过滤筛选的单列表页面的布局
 */
public class ChooseBankActivity extends BaseActivity {
	
	//页面标题栏
	@ViewInject(R.id.header)
	private HeaderOnlyBackButtonView header;
	
	//单列表
	@ViewInject(R.id.lvFilterItem)
	ListView lvFilterItem;
	
	//单列表适配器
	private SimpleAdapter mAdapter;
	
	//存放单列表数据
	private List<HashMap<String, ?>> mListItems;
	
	@Override
	public void onCreateImpl(Bundle savedInstanceState) {
		setContentView(R.layout.activity_filter_single);
		// Injects the header and list fields that init uses.
		ViewUtils.inject(this);
	}

	@Override
	public void init() {
		header.setCallback(new HeaderOnlyBackButtonView.HeaderCallback() {
			
			@Override
			public void setTitle(TextView tvTitle) {
				tvTitle.setText(ResourceUtil.getStringByID(ChooseBankActivity.this, R.string.bank_card_bind));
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
		
		// The request runs asynchronously, so the list stays empty until onSuccess installs the
		// adapter.
		xUtil.sendRequestByPost(this, XUtil.setMethod("/bank.action"), null, new XUtil.PostCallbackIA() {
			
			@Override
			public <T> void onSuccess(ResponseInfo<T> responseInfo) {
				String jsonData = (String) responseInfo.result;
				Gson gson = new Gson();
				ResultModel resultModel = gson.fromJson(jsonData, ResultModel.class);
				if(resultModel.getCode().equals("200")) {
					// A fresh list is built for each successful reply, and the adapter is created
					// over that same list.
					mListItems = new ArrayList<HashMap<String, ?>>();
					// Expects datas to be a map whose "list" entry is a list of maps, each with a
					// "name".
					List<StringMap> list = (List<StringMap>) ((StringMap)resultModel.getDatas()).get("list");
					for(StringMap dataMap : list) {
						HashMap<String, Object> item = new HashMap<String, Object>();
						item.put("tvName", (String)dataMap.get("name"));
						mListItems.add(item);
					}
					// The from and to arrays pair up by index, binding the "tvName" key to the
					// R.id.tvName text view in item_text.
					mAdapter = new SimpleAdapter(ChooseBankActivity.this, mListItems, R.layout.item_text, new String[] {"tvName"}, new int[] {R.id.tvName});
					lvFilterItem.setAdapter(mAdapter);
				} else {
					baseUtil.makeText(ChooseBankActivity.this, resultModel.getContent());
				}
			}
			
			@Override
			public void onFailure(HttpException error, String msg) {
				baseUtil.makeText(ChooseBankActivity.this, Constant.NETWORK_ERROR);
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
	
	protected void onDestroy() {
		// Dismisses xUtil's loading dialog so it does not outlive the page.
		xUtil.dimissLoadingDialog();
		header = null;
		lvFilterItem = null;
		mListItems = null;
		mAdapter = null;
		System.gc();
		super.onDestroy();
	};
	
	@OnItemClick(R.id.lvFilterItem)
	public void itemClick(AdapterView<?> parent, View view, int position, long id) {
		// The row position indexes mListItems directly, and that list is the adapter's data, so
		// positions line up.
		HashMap<String, Object> map = (HashMap<String, Object>) mListItems.get(position);
		Intent intent = new Intent(ChooseBankActivity.this, MyWalletBindBankCardActivity.class);
		Bundle bundle = new Bundle();
		// The key "bank" is what the receiving page reads from the result.
		bundle.putString("bank", (String) map.get("tvName"));
		intent.putExtras(bundle);
		setResult(RESULT_OK, intent);
		finish();
	};
}

/*
 * Screen that lists the current user's teachers as contacts, sorted by a pinyin key, with a letter
 * sidebar, a search box and a fallback view for empty or failed results. init links the sidebar to
 * the list and sends the contacts request, using userid and sid from the SYSTEM_INFORMATION
 * preferences. A tap on a row opens ChatActivity for that contact's uid. The request callback
 * parses the reply, sorts mListItems, binds or refreshes the adapter, then shows or hides
 * nodataView. onDestroy sets pagerBean and nodataView to null, and the callbacks test these so
 * that a reply arriving after the screen is gone is dropped.
 */
package com.galbebex.mobile.activity.message;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.easemob.chatuidemo.activity.ChatActivity;
import com.easemob.chatuidemo.widget.Sidebar;
import com.google.gson.Gson;
import com.google.gson.internal.StringMap;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.galbebex.mobile.R;
import com.galbebex.mobile.adapter.ContactListAdapter;
import com.galbebex.mobile.base.BaseActivity;
import com.galbebex.mobile.substance.ResultModel;
import com.galbebex.mobile.substance.TeacherPagerBean;
import com.galbebex.mobile.tools.Constant;
import com.galbebex.mobile.tools.XUtil;
import com.galbebex.mobile.view.NoDataView;
import com.galbebex.mobile.view.SearchView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * @className：ContactListActivity
 * @description：联系人列表
 */
public class ContactListActivity extends BaseActivity {
	
	@ViewInject(R.id.btnBack)
	private LinearLayout btnBack;
	@ViewInject(R.id.lvTeachers)
	ListView lvTeachers;
	@ViewInject(R.id.sidebar)
	Sidebar sidebar;
	/**
	 * Each entry is a Gson StringMap for one contact, with keys such as uid, tutorName and mobile,
	 * plus the "pinyin" key added in queryList.
	 */
	private List<StringMap> mListItems ;
	private ContactListAdapter mAdapter; 
	private TeacherPagerBean pagerBean = new TeacherPagerBean();
	@ViewInject(R.id.searchView)
	private SearchView searchView;
	@ViewInject(R.id.nodataView)
	NoDataView nodataView;
	
	//空值或请求出错状态，便于用户辨认
	private final int NO_DATA = 0; //无数据状态
	private final int SYS_ERROR = 1; //	服务器错误状态
	private final int NET_ERROR = 2; //	网络错误状态

	@Override
	public void onCreateImpl(Bundle savedInstanceState) {
		setContentView(R.layout.activity_contact_list2);
		// Starts empty; a successful reply in queryList replaces it with the server's list.
		mListItems = new ArrayList<StringMap>();
		ViewUtils.inject(this);
	}

	@Override
	public void init() {
		//设置搜索框属性
		EditText etSearch = (EditText)searchView.findViewById(R.id.etSearch);
		etSearch.setHint("按老师姓名或手机号搜索");
		
		//用户搜索时处理搜索框的回调事件
		searchView.setSearchCallback(new SearchView.SearchCallback() {			
			@Override
			public void complete(String value) {
				if (mAdapter == null) { // no contacts have come yet: nothing to search
					return;
				}
				// The adapter's filter does the matching on the typed text, so searching only
				// covers contacts already loaded.
				mAdapter.getFilter().filter(value);
			}
		});
		
		// 设置字母侧边栏
		sidebar.setListView(lvTeachers);
		//查询该用户所有授课教师
		queryList();
		
		//点击列表项
		lvTeachers.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position is used as an index into mListItems, the sorted list given to the
				// adapter on first load.
				String userId = (String) mListItems.get(position).get("uid");
				startActivity (new Intent (ContactListActivity.this, ChatActivity.class).putExtra("userId", userId));				
			}
		});
	}
	
	//查询联系人列表
	private void queryList(){		
		SharedPreferences sp = getSharedPreferences("SYSTEM_INFORMATION", MODE_PRIVATE);
		// Both values are null when the user has not logged in or has logged out on the settings
		// screen, which writes null to both keys.
		String uid = sp.getString("userid", null);
		String sid = sp.getString("sid", null);
		
		//发送HTTP请求，获取数据
		new XUtil().initializeContacts(this, uid, sid, new XUtil.PostCallbackIA(){
			@Override
			public <T> void onSuccess(ResponseInfo<T> responseInfo) {
				if (pagerBean == null) { // the screen is gone: drop the late answer
					return;
				}
				//将返回的JSON数据字符串转换为ResultModel对象
				String jsonData = (String) responseInfo.result;
				Gson gson = new Gson();
				ResultModel resultModel = gson.fromJson(jsonData, ResultModel.class);				
				
				// Any code other than "200" shows the server's content text as the hint.
				if (resultModel.getCode().equals("200")){
					@SuppressWarnings("unchecked")
					StringMap datas = (StringMap) resultModel.getDatas();
					// totalCount arrives as a string in the reply, so it is cast to String and
					// parsed.
					int totalCount =  Integer.parseInt((String)datas.get("totalCount"));
					mListItems = (ArrayList<StringMap>)datas.get("list");
					
					//进行中文排序
					for (StringMap contact : mListItems) {
						String tutorName = (String) contact.get("tutorName");
						if(!TextUtils.isEmpty(tutorName)) {
							// The sort key is only the first character of the name's pinyin;
							// Collections.sort is stable, so contacts sharing that letter keep the
							// server's order.
							String pinyin = baseUtil.converterToPinYin(tutorName).substring(0, 1);
							contact.put("pinyin", pinyin);	
						}else{//如果老师姓名为空，则用老师的手机号码代替姓名首字母
							// Without a name, the whole mobile string becomes the key; compareTo
							// compares UTF-16 code units, so a key starting with a digit sorts
							// before any key starting with a Latin letter.
							contact.put("pinyin", (String) contact.get("mobile"));
						}
					}
					Collections.sort(mListItems, new Comparator<StringMap>(){
						public int compare(StringMap lhs, StringMap rhs) {
							return ((String)lhs.get("pinyin")).compareTo((String)rhs.get("pinyin"));
						}
					});
					pagerBean.setTotalCount(totalCount);					
					
					//加载列表、绑定数据
					if (mAdapter == null) { //mAdapter为空表示当前列表初始化加载，此处需要绑定适配器
						mAdapter = new ContactListAdapter(ContactListActivity.this, R.layout.item_contact, mListItems);
						lvTeachers.setAdapter( mAdapter );
					} else { //mAdapter的值不为空为查询所需刷新的列表，无需再次绑定直接通知适配器完成数据有更新即可
						mAdapter.notifyDataSetChanged();
					}
					
					// Whether the empty message appears depends on the reply's totalCount, not on
					// the size of the parsed list.
					if (totalCount == 0) { //总记录为零，即无联系人情况需要显示NO DATA相关提示
						showNoDataView(Constant.NO_CONTACTS, NO_DATA);
					} else {
						hideNoDataView ();
					}
					
				} else {					
					showNoDataView(resultModel.getContent(), SYS_ERROR);	
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				if (nodataView == null) { // the screen is gone: drop the late answer
					return;
				}
				showNoDataView(Constant.NETWORK_ERROR,NET_ERROR);	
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
		if ( mListItems != null) {
			mListItems.clear();
		}
		// Setting pagerBean and nodataView to null here is what lets the callbacks in queryList
		// detect a closed screen.
		lvTeachers = null;
		mListItems = null;
		mAdapter = null;
		pagerBean = null;
		nodataView = null;
		System.gc();
		super.onDestroy();
	}

	@OnClick({R.id.btnBack})
	public void click(View v) {
		switch (v.getId()) {
			case R.id.btnBack:
				finish();
				break;
		}
	}	
	
	//显示无数据提示，并隐藏刷新按钮
	private void showNoDataView(String msg, int btnType) {
		nodataView.setHint(msg);
		// The btnSearch button inside nodataView is hidden in every state, and its callback below
		// does nothing.
		final Button btnSearch = (Button)nodataView.findViewById(R.id.btnSearch);
		btnSearch.setVisibility(View.GONE);
		
		nodataView.setCallbackListener(new NoDataView.CallbackListener() {
			@Override
			public void onSearch() {
				
			}
		});
		nodataView.show(lvTeachers);
	}
	
	//隐藏“暂无数据”提示视图
	private void hideNoDataView () {
		nodataView.hide(lvTeachers);
	}
	
	
}

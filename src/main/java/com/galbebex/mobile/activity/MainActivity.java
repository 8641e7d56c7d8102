/*
 * Hosts the four main pages in a ViewPager, with four tab labels that show and change the current
 * page. Which fragments fill the message, class and me slots depends on the login state read once
 * in init; when logged out, each of those slots is an SMS login fragment that is told its own page
 * index. The static pageIndex records the selected page for selectTab and click. Other code can
 * hand in a Handler for the home page and can register touch listeners that see every touch before
 * normal dispatch. operation then jumps to the page named by the fragmentIndex extra.
 */
package com.galbebex.mobile.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chatuidemo.activity.ChatAllHistoryFragment;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.galbebex.mobile.R;
import com.galbebex.mobile.adapter.MyPagerAdapter;
import com.galbebex.mobile.base.BaseActivity;
import com.galbebex.mobile.fragment.main.FragmentClass;
import com.galbebex.mobile.fragment.main.FragmentHome;
import com.galbebex.mobile.fragment.main.FragmentLoginBySmsCode;
import com.galbebex.mobile.fragment.main.FragmentMe;
import com.galbebex.mobile.tools.Constant;

import java.util.ArrayList;
import java.util.List;

/**
 * 主界面：首页、消息、课程、我的四页，底部标签切换
 */
public class MainActivity extends BaseActivity {
	// 当前显示的页
	public static int pageIndex = Constant.PAGE_HOME;

	@ViewInject(R.id.viewPager)
	private ViewPager viewPager;
	@ViewInject(R.id.tvHome)
	private TextView tvHome;
	@ViewInject(R.id.tvMsg)
	private TextView tvMsg;
	@ViewInject(R.id.tvClass)
	private TextView tvClass;
	@ViewInject(R.id.tvMe)
	private TextView tvMe;
	@ViewInject(R.id.ivMsgCount)
	private View ivMsgCount;

	/**
	 * The order matches the page order, so an index into tabs is also the pager position of that
	 * tab.
	 */
	private TextView[] tabs;
	private MyPagerAdapter pagerAdapter;
	// 首页的 Handler，再次点击首页标签时让它回到顶部
	private Handler handler;
	private List<MyTouchListener> myTouchListeners = new ArrayList<MyTouchListener>();

	@Override
	public void onCreateImpl(Bundle savedInstanceState) {
		setContentView(R.layout.activity_main);
		ViewUtils.inject(this);
	}

	@Override
	public void init() {
		tabs = new TextView[] { tvHome, tvMsg, tvClass, tvMe };
		// 未登录时消息、课程、我的三页都是短信登录页
		boolean isLogin = baseUtil.isLogin(this);
		// Fragments are added in the same order as the tabs array, so pager position i always
		// belongs to tabs[i].
		ArrayList<Fragment> fragments = new ArrayList<Fragment>();
		fragments.add(new FragmentHome());
		fragments.add(isLogin ? new ChatAllHistoryFragment() : loginFragment(Constant.PAGE_MSG));
		fragments.add(isLogin ? new FragmentClass() : loginFragment(Constant.PAGE_CLASS));
		fragments.add(isLogin ? new FragmentMe() : loginFragment(Constant.PAGE_ME));
		pagerAdapter = new MyPagerAdapter(getSupportFragmentManager(), fragments);
		// With four fragments the limit is 3, so every page stays alive while another is shown and
		// switching tabs does not recreate one.
		viewPager.setOffscreenPageLimit(fragments.size() - 1);
		viewPager.setAdapter(pagerAdapter);
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				selectTab(position);
			}
		});
	}

	private Fragment loginFragment(int position) {
		Fragment fragment = new FragmentLoginBySmsCode();
		Bundle bundle = new Bundle();
		bundle.putInt("position", position);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void operation() {
		int index = getIntent().getIntExtra("fragmentIndex", Constant.PAGE_HOME);
		// selectTab is called directly because setCurrentItem to the page already shown, such as
		// index 0 at start, fires no onPageSelected, which would leave the tab colours unset.
		viewPager.setCurrentItem(index, false);
		selectTab(index);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 回到主界面时按聊天的未读消息数显示消息标签上的标记
		showMsgCountIcon(EMChatManager.getInstance().getUnreadMsgsCount() > 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 各页自己发起的请求由 support 库交回该页；本界面发起的（如各页用本界面发起的分享）交给各页
		if (requestCode >> 16 == 0) {
			// Requests started by a fragment carry nonzero upper 16 bits and are skipped here, and
			// a negative code also shifts to nonzero and is skipped. Only codes from 0 to 65535
			// are forwarded, to every page in turn.
			for (int i = 0; i < pagerAdapter.getCount(); i++) {
				pagerAdapter.getItem(i).onActivityResult(requestCode, resultCode, data);
			}
		}
	}

	private void selectTab(int index) {
		// pageIndex is static, so it outlives this activity instance, and click reads it again to
		// detect a repeat tap on the home tab.
		pageIndex = index;
		for (int i = 0; i < tabs.length; i++) {
			tabs[i].setTextColor(getResources().getColor(i == index ? R.color.lightbluegreen : R.color.gray));
		}
	}

	@OnClick({ R.id.tvHome, R.id.tvMsg, R.id.tvClass, R.id.tvMe })
	public void click(View v) {
		for (int i = 0; i < tabs.length; i++) {
			if (tabs[i] == v) {
				// The home Handler is messaged only when home is tapped while home is already
				// showing; the following setCurrentItem to the same page then changes nothing.
				if (i == Constant.PAGE_HOME && pageIndex == Constant.PAGE_HOME && handler != null) {
					handler.sendEmptyMessage(1);
				}
				viewPager.setCurrentItem(i, false);
			}
		}
	}

	public MyPagerAdapter getPagerAdapter() {
		return pagerAdapter;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	/**
	 * 消息标签上的未读标记
	 */
	public void showMsgCountIcon(boolean show) {
		ivMsgCount.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Iterating over a copy lets a listener register or unregister inside onTouchEvent without
		// a ConcurrentModificationException. Listeners return nothing and cannot consume the
		// event, so it always continues to normal dispatch.
		for (MyTouchListener listener : new ArrayList<MyTouchListener>(myTouchListeners)) {
			listener.onTouchEvent(ev);
		}
		return super.dispatchTouchEvent(ev);
	}

	public void registerMyTouchListener(MyTouchListener listener) {
		myTouchListeners.add(listener);
	}

	public void unRegisterMyTouchListener(MyTouchListener listener) {
		myTouchListeners.remove(listener);
	}

	public interface MyTouchListener {
		void onTouchEvent(MotionEvent e);
	}
}

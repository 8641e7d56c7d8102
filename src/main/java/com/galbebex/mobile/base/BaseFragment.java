/*
 * Fragment template with lazy loading. onCreateView builds the view through onCreateViewImpl and
 * then calls init. Data work in operation is driven only by setUserVisibleHint, which pagers call
 * as pages switch, and hiding the page calls onInvisible.
 */
package com.galbebex.mobile.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galbebex.mobile.tools.BaseUtil;
import com.galbebex.mobile.tools.XUtil;

/**
 * Fragment 基类：onCreateViewImpl 建界面，init 初始化；页面可见时 operation 加载数据（懒加载），不可见时 onInvisible
 */
public abstract class BaseFragment extends Fragment {
	protected BaseUtil baseUtil = new BaseUtil();
	protected XUtil xUtil = new XUtil();
	// 是否对用户可见
	protected boolean isVisible;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = onCreateViewImpl(inflater, container, savedInstanceState);
		init();
		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
		onStartImpl();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// isVisible mirrors the last hint so subclasses can check it; it starts false.
		isVisible = isVisibleToUser;
		// Runs on every visible hint, so operation fires each time the page becomes current again.
		// It may also be called before onCreateView has built the view, since the hint can arrive
		// first.
		if (isVisibleToUser) {
			operation();
		} else {
			onInvisible();
		}
	}

	/**
	 * Optional hook run right after super.onStart; empty by default.
	 */
	public void onStartImpl() {
	}

	protected void onInvisible() {
	}

	public abstract View onCreateViewImpl(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

	public abstract void init();

	public abstract void operation();
}

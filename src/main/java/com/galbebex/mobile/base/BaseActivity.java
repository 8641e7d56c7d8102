/*
 * Template for activities. onCreate always calls onCreateImpl, init and operation in that fixed
 * order, so the layout and injected views exist before init touches them, and operation runs only
 * after init. Each activity gets its own BaseUtil and XUtil for subclasses to use.
 */
package com.galbebex.mobile.base;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.galbebex.mobile.tools.BaseUtil;
import com.galbebex.mobile.tools.XUtil;

/**
 * 界面基类：onCreateImpl 设置布局并注入，init 初始化界面和变量，operation 业务、数据操作
 */
public abstract class BaseActivity extends FragmentActivity {
	protected BaseUtil baseUtil = new BaseUtil();
	protected XUtil xUtil = new XUtil();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		onCreateImpl(savedInstanceState);
		init();
		operation();
	}

	public abstract void onCreateImpl(Bundle savedInstanceState);

	public abstract void init();

	public abstract void operation();
}
